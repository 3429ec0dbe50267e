// Stand-in for the Facebook SDK's GameRequestContent (outside SDK, not served here): built from the
// renamed builder requests.RequestBuilder.
package com.facebook.share.model;

import requests.RequestBuilder;

public final class GameRequestContent {
	public final String message;
	public final String title;
	public final String filters;

	public GameRequestContent(RequestBuilder builder) {
		message = builder.message;
		title = builder.title;
		filters = String.valueOf(builder.filters).toLowerCase();
	}
}
