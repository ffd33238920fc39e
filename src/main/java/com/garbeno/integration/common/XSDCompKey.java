package com.garbeno.integration.common;

import java.io.Serializable;
import java.util.Vector;

/**
 * Pojo class to represent a key (e.g. a user key) of an integration component.
 */
@SuppressWarnings("serial")
public class XSDCompKey implements Serializable{

	private String m_keyName = null;
	private String m_keyType = null;
	private String m_keySequence = null;

	private Vector<XSDCompField> m_keyFields = null;

	/*
	 * Full arg Constructor; keySequence is numeric text, or null to have one generated.
	 */
	public XSDCompKey(String keyName, String keyType, String keySequence, Vector<XSDCompField> keyFields){

		this.m_keyName=keyName;
		this.m_keyType=keyType;
		this.m_keySequence=keySequence;
		this.m_keyFields=keyFields;
	}

	public String getKeyName() {
		return m_keyName;
	}

	public String getKeyType() {
		return m_keyType;
	}

	public String getKeySequence() {
		return m_keySequence;
	}

	public void setKeySequence(String keySequence) {
		this.m_keySequence = keySequence;
	}

	public Vector<XSDCompField> getKeyFields() {
		return m_keyFields;
	}
}
