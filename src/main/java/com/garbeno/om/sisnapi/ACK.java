package com.garbeno.om.sisnapi;

import com.garbeno.common.common.CSSException;

/**
 * A positive server reply. After the general header comes the reply header (the request type it
 * answers, session id, sequence, status), then the body: an argument list, or nothing.
 */
public class ACK extends Packet
{
	private ArgList m_argList = new ArgList();

	public ACK()
	{
	}

	/**
	 * Loads a received reply and decodes its reply header and body.
	 */
	public void setData(byte[] data) throws CSSException
	{
		super.setData(data);
		readInt();				// request type
		setSessionId(readInt());
		setSequence(readInt());
		readInt();				// status
		readBody();
	}

	/**
	 * Decodes the body. An empty body gives an empty argument list.
	 */
	protected void readBody() throws CSSException
	{
		if (remaining() > 0)
			readDataBlock(m_argList);
	}

	/**
	 * The reply's arguments; never null.
	 */
	public ArgList getArgList()
	{ return m_argList; }
}
