// Stand-in for Firebase Analytics' consent status (its package unnamed here; outside SDK, not served).
package consent;

public enum ConsentStatus {
	GRANTED, DENIED
}
