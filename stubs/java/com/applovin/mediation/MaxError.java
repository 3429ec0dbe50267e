// Stand-in for AppLovin MAX's MaxError (outside SDK, not served here): why a load or display failed.
package com.applovin.mediation;

public class MaxError {
	private final int m_code;
	private final String m_message;

	public MaxError(int code, String message) {
		m_code = code;
		m_message = message;
	}

	/**
	 * No getCode here, unlike MAX's MaxError.
	 */
	public String getMessage() { return m_message; }

	@Override
	public String toString() { return "MaxError{code=" + m_code + ", message=" + m_message + "}"; }
}
