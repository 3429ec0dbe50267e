// Stand-in for the Facebook SDK's HttpMethod (outside SDK, not served here).
package com.facebook;

public enum HttpMethod {
	GET
}
