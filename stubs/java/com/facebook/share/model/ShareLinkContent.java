// Stand-in for the Facebook SDK's ShareLinkContent (outside SDK, not served here): built from the
// renamed builder sharing.LinkContentBuilder.
package com.facebook.share.model;

import android.net.Uri;

import sharing.LinkContentBuilder;

public final class ShareLinkContent {
	public final Uri link;

	public ShareLinkContent(LinkContentBuilder builder) {
		link = builder.link;
	}
}
