// Stand-in for androidx.appcompat's ActionBar: hands on to the platform action bar.
package androidx.appcompat.app;

public class ActionBar {
	private final android.app.ActionBar m_bar;

	ActionBar(android.app.ActionBar bar) {
		m_bar = bar;
	}

	public void setDisplayHomeAsUpEnabled(boolean enabled) {
		m_bar.setDisplayHomeAsUpEnabled(enabled);
	}

	public void setDisplayShowHomeEnabled(boolean enabled) {
		m_bar.setDisplayShowHomeEnabled(enabled);
	}
}
