package com.garbeno.om.sisnapi;

import com.garbeno.common.common.CSSException;
import com.garbeno.om.sisnapi.APIConsts.RequestType;

/**
 * Ends the server session named by the session id in the header. It has no body.
 */
public class LogoffRequest extends Request
{
	public LogoffRequest()
	{
		setRequestType(RequestType.TypeLogoff);
	}

	public void startRequest() throws CSSException
	{
		super.startRequest();
		finishPacket();
	}
}
