package com.garbeno.om.sisnapi;

import com.garbeno.common.common.CSSException;
import com.garbeno.om.sisnapi.APIConsts.RequestType;

/**
 * An object-manager remote procedure call. Body after the request header: the RPC code
 * (APIConsts.RPCCode), the target's id type (APIConsts.ArgType, 0 for none), the target id only
 * when the id type is not 0, then the argument list.
 */
public class OMRPCRequest extends Request
{
	private int m_rpcCode;
	private int m_objIdType;
	private int m_objId;
	private ArgList m_args;

	public OMRPCRequest(int rpcCode, int objIdType, int objId, ArgList args)
	{
		m_rpcCode = rpcCode;
		m_objIdType = objIdType;
		m_objId = objId;
		m_args = args;
		setRequestType(RequestType.TypeOMRPC);
	}

	public int getRPCCode()
	{ return m_rpcCode; }

	public void startRequest() throws CSSException
	{
		super.startRequest();
		writeInt( m_rpcCode );
		writeInt( m_objIdType );
		if (m_objIdType != 0)
			writeInt( m_objId );
		// A null list is sent as an empty one.
		writeDataBlock( m_args != null ? m_args : new ArgList() );
		finishPacket();
	}
}
