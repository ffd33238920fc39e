/*
 * Builds a checked exception whose text comes from the CSSMsgMgr catalogue and keeps an ordered
 * stack of ErrorMsg entries. The code-taking constructors put their own code and catalogue text
 * first, then append the entries of a CSSException cause, so entry 0 is the outermost error.
 * getErrorCode and getMessage read entry 0, and toString renders the whole stack.
 */
package com.garbeno.common.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Checked error carrying a catalogue error code and a stack of error messages; entry 0 is the primary error.
 */
public class CSSException extends Exception {

	private static final int DEFAULT_MAJOR_CODE = 0x1000;

	private final List<ErrorMsg> m_errors = new ArrayList<ErrorMsg>();

	public CSSException() {
		super();
	}

	public CSSException(int code) {
		this(code, null, null);
	}

	/**
	 * The argument is substituted into the catalogue message of the code (%1).
	 */
	public CSSException(int code, String arg) {
		this(code, arg, null);
	}

	public CSSException(int code, String arg, Throwable cause) {
		super(arg == null ? CSSMsgMgr.get(code) : CSSMsgMgr.get(code, arg), cause);
		// super.getMessage() is needed because the overridden getMessage reads m_errors, which is
		// still empty here and would give "".
		m_errors.add(new ErrorMsg(code, super.getMessage()));
		// Only a CSSException cause adds entries: a cause holding two entries gives three, in the
		// order outer, cause's first, cause's second.
		if (cause instanceof CSSException)
			m_errors.addAll(((CSSException) cause).m_errors);
	}

	public int getErrorCode() {
		// The no-argument constructor leaves the stack empty, so this gives 0 and getMessage gives
		// "" instead of failing.
		return m_errors.isEmpty() ? 0 : m_errors.get(0).getErrorCode();
	}

	public int getMajorCode() {
		return DEFAULT_MAJOR_CODE;
	}

	public String getErrorMessage() {
		return getMessage();
	}

	public String getMessage() {
		return m_errors.isEmpty() ? "" : m_errors.get(0).getErrorMsg();
	}

	public int getErrorCount() {
		return m_errors.size();
	}

	public ErrorMsg getErrorMsgAt(int i) {
		return m_errors.get(i);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (ErrorMsg e : m_errors)
			sb.append("<Error><ErrorCode>").append(e.getErrorCode()).append("</ErrorCode><ErrMsg>")
					.append(e.getErrorMsg()).append("</ErrMsg></Error>\n");
		return sb.toString();
	}

	/**
	 * One entry of the error stack.
	 */
	public static class ErrorMsg implements java.io.Serializable {
		private final int m_code;
		private final String m_msg;

		public ErrorMsg(int code, String msg) {
			m_code = code;
			m_msg = msg;
		}

		public int getErrorCode() {
			return m_code;
		}

		public String getErrorMsg() {
			return m_msg;
		}
	}
}
