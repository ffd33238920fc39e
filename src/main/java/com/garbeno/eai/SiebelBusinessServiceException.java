/*
 * Carries a string error code beside the standard exception message. getErrorMessage returns the
 * same text as getMessage, and the cause constructor also chains the throwable.
 */
package com.garbeno.eai;

/**
 * Business service failure with an error code and a message.
 */
public class SiebelBusinessServiceException extends Exception {

	private final String m_errCode;

	public SiebelBusinessServiceException(String errCode, String message) {
		super(message);
		m_errCode = errCode;
	}

	public SiebelBusinessServiceException(Throwable cause, String errCode, String message) {
		super(message, cause);
		m_errCode = errCode;
	}

	public String getErrorCode() {
		return m_errCode;
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
