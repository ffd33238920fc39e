package com.garbeno.om.sisnapi;

import com.garbeno.common.common.CSSException;
import com.garbeno.om.sisnapi.APIConsts.RequestType;

/**
 * The session hello that opens a server session on a new connection. Body after the request
 * header: hello kind, session timeout in seconds, translation code and protocol version.
 */
public class SessHelloReq extends Request
{
	private int m_helloKind;
	private int m_sessTimeout;
	private int m_transCode = APIConsts.TranslationType.TranslationUNCUTF8;

	public SessHelloReq(byte helloKind, int sessTimeoutSec)
	{
		m_helloKind = helloKind;
		m_sessTimeout = sessTimeoutSec;
		setRequestType(RequestType.TypeHello);
	}

	public void setTransCode(int transCode)
	{ m_transCode = transCode; }

	public void startRequest() throws CSSException
	{
		super.startRequest();
		writeInt( m_helloKind );
		writeInt( m_sessTimeout );
		writeInt( m_transCode );
		writeInt( APIConsts.ProtocolVersion );
		finishPacket();
	}
}
