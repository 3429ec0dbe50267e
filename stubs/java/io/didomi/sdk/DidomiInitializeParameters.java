// Stand-in for the Didomi SDK's DidomiInitializeParameters (outside SDK, not served here): the api
// key and notice id that Didomi.initialize reads; the other arguments are passed as null/false.
package io.didomi.sdk;

public class DidomiInitializeParameters {
	public final String apiKey;
	public final String noticeId;

	public DidomiInitializeParameters(String apiKey, String localConfigurationPath, String remoteConfigurationUrl,
			String providerId, boolean disableDidomiRemoteConfig, String languageCode, String noticeId) {
		this.apiKey = apiKey;
		this.noticeId = noticeId;
	}
}
