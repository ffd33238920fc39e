/*
 * Holds one typed argument value and converts it to and from a Packet. The type tag chosen by the
 * constructor decides whether the value lives in the int field or the object field. addEncoded
 * writes the tag first and then a payload that depends on the tag, and getDecoded reverses this by
 * reading the tag and rebuilding the value. Most getters return null (false for getBool) when the
 * tag doesn't match; getInt throws instead.
 */
package com.garbeno.om.sisnapi;

import com.garbeno.common.common.CSSException;
import com.garbeno.common.common.CSSMsgMgr;
import com.garbeno.om.sisnapi.APIConsts.ArgType;

import java.util.ArrayList;
import java.util.List;

public class ArgSpec implements IDataBlock {
	/**
	 * Set only for the integer-like tags. Every other tag keeps its value in m_objVal.
	 */
	private int m_intVal;

	private Object m_objVal = null;

	private int m_type;

	public ArgSpec() {
		m_type = ArgType.TypeVoid;
	}

	public ArgSpec(int val) {
		m_intVal = val;
		m_type = ArgType.TypeInt;
	}

	/**
	 * The tag is stored without a check. addEncoded writes m_intVal for TypeInt, TypeBusObjId,
	 * TypeRequestId, TypeServiceId and TypeBusCompId.
	 */
	public ArgSpec(int val, int t) { // needed for servicetype or requesttype
		m_intVal = val;
		m_type = t;
	}

	public ArgSpec(boolean val) {
		// A boolean is stored as the int 1 or 0, so both getBool and getInt can read it back.
		m_intVal = val ? 1 : 0;
		m_type = ArgType.TypeInt;
	}

	public ArgSpec(String val) {
		m_objVal = val;
		m_type = ArgType.TypeString;
	}

	public ArgSpec(String[] val) {
		m_objVal = val;
		m_type = ArgType.TypeValList;
	}

	public ArgSpec(byte[] val) {
		m_objVal = val;
		m_type = ArgType.TypeBlob;
	}

	public ArgSpec(ObjectSpec[] val) {
		m_objVal = val;
		m_type = ArgType.TypeObjList;
	}

	public ArgSpec(FieldSpec[] val) {
		m_objVal = val;
		m_type = ArgType.TypeFldList;
	}

	public ArgSpec(ArgList val) {
		m_objVal = val;
		m_type = ArgType.TypeArgList;
	}

	/*
	 * IDataBlock implementation
	 */
	public void addEncoded(Packet p) throws CSSException {
		// The tag must come first, because getDecoded reads it to choose the parsing branch.
		p.writeInt(m_type);
		IDataBlock[] idb;
		switch (m_type) {
		case ArgType.TypeString:
			p.writeString((String) m_objVal);
			break;
		case ArgType.TypeBlob:
			p.writeBytes((byte[]) m_objVal);
			break;
		case ArgType.TypeObjList:
		// Both lists hold IDataBlock elements, so they share one encoding: a count followed by
		// each block written in order.
		case ArgType.TypeFldList:
			idb = (IDataBlock[]) m_objVal;
			int count = idb.length;
			p.writeInt(count);
			for (int i = 0; i < count; i++) {
				p.writeDataBlock(idb[i]);
			}
			break;
		case ArgType.TypeArgList:
			p.writeDataBlock((ArgList) m_objVal);
			break;
		case ArgType.TypeInt:
		case ArgType.TypeBusObjId:
		case ArgType.TypeRequestId:
		case ArgType.TypeServiceId:
		case ArgType.TypeBusCompId:
			p.writeInt(m_intVal);
			break;
		case ArgType.TypeValList:
			String[] sa = (String[]) m_objVal;
			count = sa.length;
			p.writeInt(count);
			for (int i = 0; i < count; i++) {
				p.writeString(sa[i]);
			}
			break;
		// A tag with no case above ends here with a CSSException that carries the tag as text.
		// This includes TypeVoid from the no-argument constructor, TypeDouble and TypeNotifyList.
		default:
			throw new CSSException(8716693, String
					.valueOf(m_type));
		}
	}

	public ArgList getArgList() {
		if (m_type != ArgType.TypeArgList)
			return null;
		return (ArgList) m_objVal;
	}

	/**
	 * This returns false for any tag other than TypeInt, including the ID tags that getInt
	 * accepts.
	 */
	public boolean getBool() {
		if (m_type != ArgType.TypeInt)
			return false;
		return m_intVal != 0;
	}

	public byte[] getBytes() {
		if (m_type != ArgType.TypeBlob)
			return null;
		return (byte[]) m_objVal;
	}

	public void getDecoded(Packet p) throws CSSException {
		m_type = p.readInt();
		int count;
		switch (m_type) {
		case ArgType.TypeString:
			m_objVal = p.readString();
			break;
		case ArgType.TypeBlob:
			m_objVal = p.readBytes();
			break;
		case ArgType.TypeInt:
		case ArgType.TypeBusObjId:
		case ArgType.TypeRequestId:
		case ArgType.TypeServiceId:
		case ArgType.TypeBusCompId:
			m_intVal = p.readInt();
			break;
		case ArgType.TypeObjList:
			// readCount rejects a negative count before the loop runs, and a count of 0 yields an
			// empty array.
			count = readCount(p);
			List<ObjectSpec> ol = new ArrayList<ObjectSpec>();
			for (int i = 0; i < count; i++) {
				ObjectSpec o = new ObjectSpec();
				p.readDataBlock(o);
				ol.add(o);
			}
			// Passing an array sized to the list makes toArray fill it exactly.
			m_objVal = ol.toArray(new ObjectSpec[ol.size()]);
			break;
		case ArgType.TypeFldList:
			count = readCount(p);
			List<FieldSpec> fl = new ArrayList<FieldSpec>();
			for (int i = 0; i < count; i++) {
				FieldSpec f = new FieldSpec();
				p.readDataBlock(f);
				fl.add(f);
			}
			m_objVal = fl.toArray(new FieldSpec[fl.size()]);
			break;
		case ArgType.TypeValList:
			count = readCount(p);
			List<String> sl = new ArrayList<String>();
			for (int i = 0; i < count; i++) {
				sl.add(p.readString());
			}
			m_objVal = sl.toArray(new String[sl.size()]);
			break;
		case ArgType.TypeNotifyList:
			count = readCount(p);
			List<NotifySpec> nl = new ArrayList<NotifySpec>();
			for (int i = 0; i < count; i++) {
				NotifySpec n = new NotifySpec();
				p.readDataBlock(n);
				nl.add(n);
			}
			m_objVal = nl.toArray(new NotifySpec[nl.size()]);
			break;
		case ArgType.TypeArgList:
			// The nested ArgList is created empty and then filled in place by readDataBlock.
			m_objVal = new ArgList();
			p.readDataBlock((ArgList) m_objVal);
			break;
		// Decoding fails with ArgException, whereas encoding throws CSSException. Tags TypeVoid
		// and TypeDouble also end here.
		default:
			throw new ArgException(CSSMsgMgr.get(8716693,
					Integer.toString(m_type)));
		}
	}

	/**
	 * Reads a list length and checks it. For example, -1 raises ArgException with the text "-1".
	 */
	private static int readCount(Packet p) throws CSSException {
		int count = p.readInt();
		if (count < 0)
			throw new ArgException(CSSMsgMgr.get(8716693,
					Integer.toString(count)));
		return count;
	}

	public FieldSpec[] getFieldList() {
		if (m_type != ArgType.TypeFldList)
			return null;
		return (FieldSpec[]) m_objVal;
	}

	/**
	 * Unlike the other getters, which return null or false on a tag mismatch, this one throws
	 * ArgException.
	 */
	public int getInt() {
		if (m_type != ArgType.TypeInt && m_type != ArgType.TypeBusObjId
				&& m_type != ArgType.TypeBusCompId
				&& m_type != ArgType.TypeServiceId
				&& m_type != ArgType.TypeRequestId)
			throw new ArgException(CSSMsgMgr.get(8716690));
		return m_intVal;
	}

	public NotifySpec[] getNotifyList() {
		if (m_type != ArgType.TypeNotifyList)
			return null;
		return (NotifySpec[]) m_objVal;
	}

	public ObjectSpec[] getObjectList() {
		if (m_type != ArgType.TypeObjList)
			return null;
		return (ObjectSpec[]) m_objVal;
	}

	public String getString() {
		if (m_type != ArgType.TypeString)
			return null;
		return (String) m_objVal;
	}

	public int getType() {
		return m_type;
	}

	public String[] getValues() {
		if (m_type != ArgType.TypeValList)
			return null;
		return (String[]) m_objVal;
	}
}
