package com.garbeno.om.conmgr;

/**
 * The server accepts no new session: it is at its task limit (SISNotifyType.TypeNoAccept).
 */
public class MaxTasksException extends ConMgrException
{
	public MaxTasksException(int code, String msg)
	{
		super(code, msg);
	}
}
