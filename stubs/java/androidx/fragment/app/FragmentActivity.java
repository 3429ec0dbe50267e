// Stand-in for androidx.fragment's FragmentActivity (an AAR that Maven Central does not serve):
// a plain android.app.Activity.
package androidx.fragment.app;

/**
 * A plain Activity here, unlike androidx's FragmentActivity, which hosts fragments.
 */
public class FragmentActivity extends android.app.Activity {}
