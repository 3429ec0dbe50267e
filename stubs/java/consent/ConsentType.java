// Stand-in for Firebase Analytics' consent type (its package unnamed here; outside SDK, not served).
package consent;

public enum ConsentType {
	ANALYTICS_STORAGE, AD_STORAGE, AD_USER_DATA, AD_PERSONALIZATION
}
