// Stand-in for the Didomi SDK's CurrentUserStatus (outside SDK, not served here): the regulation and
// the enabled state of each purpose and vendor, as Didomi.getCurrentUserStatus reports them.
package io.didomi.sdk.models;

import io.didomi.sdk.Regulation;

import java.util.Map;

public class CurrentUserStatus {
	private final Regulation m_regulation;
	private final Map<String, PurposeStatus> m_purposes;
	private final Map<String, VendorStatus> m_vendors;

	public CurrentUserStatus(Regulation regulation, Map<String, PurposeStatus> purposes, Map<String, VendorStatus> vendors) {
		m_regulation = regulation;
		m_purposes = purposes;
		m_vendors = vendors;
	}

	public Regulation getRegulation() { return m_regulation; }
	public Map<String, PurposeStatus> getPurposes() { return m_purposes; }
	public Map<String, VendorStatus> getVendors() { return m_vendors; }

	public static class PurposeStatus {
		private final boolean m_enabled;
		public PurposeStatus(boolean enabled) { m_enabled = enabled; }
		public boolean getEnabled() { return m_enabled; }
	}

	public static class VendorStatus {
		private final boolean m_enabled;
		public VendorStatus(boolean enabled) { m_enabled = enabled; }
		public boolean getEnabled() { return m_enabled; }
	}
}
