package com.garbeno.om.conmgr;

import com.garbeno.common.common.CSSException;

/**
 * A connection manager failure: a bad connect string, a session that could not be opened, a
 * broken connection.
 */
public class ConMgrException extends CSSException
{
	public ConMgrException(int code)
	{
		super(code);
	}

	public ConMgrException(int code, String arg)
	{
		super(code, arg);
	}

	public ConMgrException(int code, String arg, Throwable cause)
	{
		super(code, arg, cause);
	}
}
