package com.garbeno.om.sisnapi;

import com.garbeno.common.common.CSSException;

/**
 * An element of an object list (ArgType.TypeObjList): object type (APIConsts.ObjType), object id
 * and name.
 */
public class ObjectSpec implements IDataBlock
{
	private int m_objType;
	private int m_objId;
	private String m_name;

	public ObjectSpec()
	{
	}

	public void addEncoded(Packet p) throws CSSException
	{
		p.writeInt(m_objType);
		p.writeInt(m_objId);
		p.writeString(m_name);
	}

	public void getDecoded(Packet p) throws CSSException
	{
		m_objType = p.readInt();
		m_objId = p.readInt();
		m_name = p.readString();
	}
}
