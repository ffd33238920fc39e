package com.garbeno.om.sisnapi;

import com.garbeno.common.common.CSSException;

/**
 * An element of a field list (ArgType.TypeFldList): field name and value.
 */
public class FieldSpec implements IDataBlock
{
	private String m_name;
	private String m_value;

	public FieldSpec()
	{
	}

	public void addEncoded(Packet p) throws CSSException
	{
		p.writeString(m_name);
		p.writeString(m_value);
	}

	public void getDecoded(Packet p) throws CSSException
	{
		m_name = p.readString();
		m_value = p.readString();
	}
}
