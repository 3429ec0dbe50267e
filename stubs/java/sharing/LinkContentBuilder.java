// Stand-in for the Facebook SDK's renamed link share builder sharing.LinkContentBuilder (outside SDK,
// not served here).
package sharing;

import android.net.Uri;

public final class LinkContentBuilder {
	public Uri link;
}
