package com.garbeno.om.sisnapi;

import com.garbeno.common.common.CSSException;
import com.garbeno.common.common.CSSMsgMgr;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named arguments of an RPC, kept in insertion order. Encoded as a count, then each argument as
 * its name (a string) followed by its ArgSpec.
 */
public class ArgList implements IDataBlock
{
	private final LinkedHashMap<String, ArgSpec> m_args = new LinkedHashMap<String, ArgSpec>();

	public ArgList()
	{
	}

	/**
	 * An argument of the same name is replaced.
	 */
	public void addArg(String name, ArgSpec arg)
	{
		m_args.put(name, arg);
	}

	/**
	 * The argument, or null when there is none of that name.
	 */
	public ArgSpec getArg(String name)
	{
		return m_args.get(name);
	}

	public ArgSpec getArg2(String name)
	{
		return m_args.get(name);
	}

	public void addEncoded(Packet p) throws CSSException
	{
		p.writeInt(m_args.size());
		for (Map.Entry<String, ArgSpec> e : m_args.entrySet()) {
			p.writeString(e.getKey());
			p.writeDataBlock(e.getValue());
		}
	}

	public void getDecoded(Packet p) throws CSSException
	{
		m_args.clear();
		int count = p.readInt();
		if (count < 0)
			throw new ArgException(CSSMsgMgr.get(8716693, Integer.toString(count)));
		for (int i = 0; i < count; i++) {
			String name = p.readString();
			ArgSpec arg = new ArgSpec();
			p.readDataBlock(arg);
			m_args.put(name, arg);
		}
	}
}
