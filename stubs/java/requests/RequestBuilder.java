// Stand-in for the Facebook SDK's renamed game request builder requests.RequestBuilder (outside SDK,
// not served here): the fields of a game request.
package requests;

import sharing.RequestFilters;

public final class RequestBuilder {
	public String message;
	public String title;
	public RequestFilters filters;

	public RequestBuilder(int defaults, boolean unused) {}
}
