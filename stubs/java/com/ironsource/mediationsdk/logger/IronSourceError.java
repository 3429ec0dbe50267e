// Stand-in for ironSource's IronSourceError (outside SDK, not served here): why a load failed.
package com.ironsource.mediationsdk.logger;

/**
 * Has no getErrorCode or getErrorMessage, unlike ironSource's class.
 */
public class IronSourceError {
	private final int m_code;
	private final String m_message;

	public IronSourceError(int code, String message) {
		m_code = code;
		m_message = message;
	}

	@Override
	public String toString() { return "errorCode:" + m_code + ", errorMessage:" + m_message; }
}
