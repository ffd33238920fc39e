package com.garbeno.integration.common;

import java.io.Serializable;
import java.util.Properties;
import java.util.Vector;

/**
 * Pojo class to represent an integration component of an XO.
 */
@SuppressWarnings("serial")
public class XSDComponent implements Serializable{

	private String m_xcName = null;
	private String m_parentXCName = null;
	private String m_xmlTag = null;
	private String m_xcExternalName = null;
	private String m_cardinality = null;

	private Properties m_xcUserProps = null;

	private Vector<XSDCompField> m_xcFields = null;
	private Vector<XSDCompKey> m_xcKeys = null;
	private Vector<XSDComponent> m_childrenXsdComponents = null;

	/*
	 * Full arg Constructor; a null parent name marks the root component.
	 */
	public XSDComponent(String xcName, String parentXCName, String xmlTag, String xcExternalName, String cardinality,
			Properties xcUserProps, Vector<XSDCompField> xcFields, Vector<XSDCompKey> xcKeys){

		this.m_xcName=xcName;
		this.m_parentXCName=parentXCName;
		this.m_xmlTag=xmlTag;
		this.m_xcExternalName=xcExternalName;
		this.m_cardinality=cardinality;
		this.m_xcUserProps=xcUserProps;
		this.m_xcFields=xcFields;
		this.m_xcKeys=xcKeys;
	}

	/**
	 * Add a child component; the list is created on first use.
	 */
	public void addChildXSDComponent(XSDComponent child){

		if(this.m_childrenXsdComponents==null){
			this.m_childrenXsdComponents=new Vector<XSDComponent>();
		}
		this.m_childrenXsdComponents.add(child);
	}

	/**
	 * @return the names of the fields, in order; empty when there are none
	 */
	public Vector<String> getFieldNames(){

		Vector<String> names=new Vector<String>();
		if(this.m_xcFields!=null){
			for(XSDCompField field : this.m_xcFields){
				names.add(field.getFieldName());
			}
		}
		return names;
	}

	public String getXcName() {
		return m_xcName;
	}

	public String getParentXCName() {
		return m_parentXCName;
	}

	public String getXmlTag() {
		return m_xmlTag;
	}

	public String getXcExternalName() {
		return m_xcExternalName;
	}

	public String getCardinality() {
		return m_cardinality;
	}

	public Properties getXcUserProps() {
		return m_xcUserProps;
	}

	public Vector<XSDCompField> getXcFields() {
		return m_xcFields;
	}

	public Vector<XSDCompKey> getXcKeys() {
		return m_xcKeys;
	}

	/**
	 * @return the child components, null when there are none
	 */
	public Vector<XSDComponent> getChildrenXsdComponents() {
		return m_childrenXsdComponents;
	}
}
