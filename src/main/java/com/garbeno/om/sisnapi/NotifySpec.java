package com.garbeno.om.sisnapi;

import com.garbeno.common.common.CSSException;
import com.garbeno.common.common.CSSMsgMgr;

/**
 * An element of a notify list (ArgType.TypeNotifyList): notify type (APIConsts.NotifyType), the
 * id of the object it concerns and its values.
 */
public class NotifySpec implements IDataBlock
{
	private int m_type;
	private int m_objId;
	private String[] m_values = new String[0];

	public NotifySpec()
	{
	}

	public void addEncoded(Packet p) throws CSSException
	{
		p.writeInt(m_type);
		p.writeInt(m_objId);
		p.writeInt(m_values.length);
		for (int i = 0; i < m_values.length; i++)
			p.writeString(m_values[i]);
	}

	public void getDecoded(Packet p) throws CSSException
	{
		m_type = p.readInt();
		m_objId = p.readInt();
		int n = p.readInt();
		// Each value takes at least its 4 length bytes, so a larger count cannot be real.
		if (n < 0 || n > p.remaining() / 4)
			throw new ArgException(CSSMsgMgr.get(8716693, Integer.toString(n)));
		m_values = new String[n];
		for (int i = 0; i < n; i++)
			m_values[i] = p.readString();
	}
}
