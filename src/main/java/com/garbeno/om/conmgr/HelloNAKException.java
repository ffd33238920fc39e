package com.garbeno.om.conmgr;

/**
 * The server refused the session hello (a NAK, or a protocol notify), with its code and message.
 */
public class HelloNAKException extends ConMgrException
{
	public HelloNAKException(int code, String msg)
	{
		super(code, msg);
	}
}
