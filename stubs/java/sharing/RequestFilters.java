// Stand-in for the Facebook SDK's renamed game request filters sharing.RequestFilters (outside SDK,
// not served here).
package sharing;

public enum RequestFilters {
	APP_NON_USERS
}
