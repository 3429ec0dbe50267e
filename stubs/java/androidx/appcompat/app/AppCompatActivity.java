// Stand-in for androidx.appcompat's AppCompatActivity (an AAR that Maven Central does not
// serve): the platform action bar serves as the support action bar.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
	public ActionBar getSupportActionBar() {
		android.app.ActionBar bar = getActionBar();
		// A new wrapper is made on each call, while AppCompat keeps one.
		return bar == null ? null : new ActionBar(bar);
	}
}
