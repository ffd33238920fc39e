package com.garbeno.integration.common;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 *
 * Pojo class to represent XO. 
 * Main XO to XSD Serializable
 */

@SuppressWarnings("serial")
public class XSDObject implements Serializable{

	
	private String m_baseXOName = null;
	private String m_xmlTag = null;
	private String m_majorVersion = null;
	private String m_minorVersion = null;
	private String m_rowId = null;
	
	
	private Properties m_xoUserProps = null;
	
	private Vector<XSDComponent> m_xsdComponents = null;
		
	/**
	 * Indent prefixes for toString. getXSDComponent adds a tab to both for each nesting level, and
	 * getFields adds one to m_propTab while it prints a field's user properties; each takes its
	 * tab off again when done.
	 */
	private String m_tab = "";
	private String m_propTab = "	";
	
	
	/**
	 * 
	 * Default Constructor
	 */
	public XSDObject(){
	
	}
	
	/*
	 * 
	 * Full arg Constructor
	 */
	public XSDObject(String baseXOName, String xmlTag, String majorVersion, String minorVersion, Properties xoUserProps,Vector<XSDComponent> xsdComponents){
		
		this.m_baseXOName=baseXOName;
		this.m_xmlTag=xmlTag;
		this.m_majorVersion=majorVersion;
		this.m_minorVersion=minorVersion;
		this.m_xoUserProps=xoUserProps;
		this.m_xsdComponents=xsdComponents;
		
	}
	
	
	/**
	 * 
	 * Add XSD child to XO
	 * @param xsdComp
	 */
	public void addXSDComponent(XSDComponent xsdComp){
		
		// Creates the list on first use, so an object built with the default constructor can still
		// take children.
		if(this.m_xsdComponents==null){
			this.m_xsdComponents=new Vector<XSDComponent>();
		}
		this.m_xsdComponents.add(xsdComp);
	}


	/**
	 * @param baseXOName the m_baseXOName to set
	 */
	public void setBaseXOName(String baseXOName) {
		this.m_baseXOName = baseXOName;
	}


	/**
	 * @return the m_baseXOName
	 */
	public String getBaseXOName() {
		return m_baseXOName;
	}


	/**
	 * @param xmlTag the m_xmlTag to set
	 */
	public void setXmlTag(String xmlTag) {
		this.m_xmlTag = xmlTag;
	}


	/**
	 * @return the m_xmlTag
	 */
	public String getXmlTag() {
		return m_xmlTag;
	}


	/**
	 * @param majorVersion the m_majorVersion to set
	 */
	public void setMajorVersion(String majorVersion) {
		this.m_majorVersion = majorVersion;
	}


	/**
	 * @return the m_majorVersion
	 */
	public String getMajorVersion() {
		return m_majorVersion;
	}


	/**
	 * @param minorVersion the m_minorVersion to set
	 */
	public void setMinorVersion(String minorVersion) {
		this.m_minorVersion = minorVersion;
	}


	/**
	 * @return the m_minorVersion
	 */
	public String getMinorVersion() {
		return m_minorVersion;
	}


	/**
	 * @param xoUserProps the m_xoUserProps to set
	 */
	public void setXoUserProps(Properties xoUserProps) {
		this.m_xoUserProps = xoUserProps;
	}


	/**
	 * @return the m_xoUserProps
	 */
	public Properties getXoUserProps() {
		return m_xoUserProps;
	}


	/**
	 * @param xsdComponents the m_xsdComponents to set
	 */
	public void setXsdComponents(Vector<XSDComponent> xsdComponents) {
		this.m_xsdComponents = xsdComponents;
	}


	/**
	 * @return the m_xsdComponents
	 */
	public Vector<XSDComponent> getXsdComponents() {
		return m_xsdComponents;
	}
	
	
	/**
	 * Prints only the header fields when there are no user properties or components. Components
	 * are printed recursively with deeper indentation.
	 */
	@Override
	public String toString(){
	
		String strResp="";
		
		strResp+="BaseXOName : " + getBaseXOName() + "\n";
		strResp+="XmlTag : " + getXmlTag() + "\n";
		strResp+="MajorVersion : " + getMajorVersion() + "\n";
		strResp+="MinorVersion : " + getMinorVersion() + "\n";
	
		
		if(getXoUserProps()!=null){
			strResp+=getUserProperties(getXoUserProps());
		}
		
		if(getXsdComponents()!=null){
			strResp+=getXSDComponent(getXsdComponents());
		}
		
		return strResp;
	}
	
	/**
	 * Recurses into child components, one tab deeper per level. Within a component the order is
	 * user properties, then fields, then keys, then children.
	 */
	private String getXSDComponent(Vector<XSDComponent> xsdComponents){
	
		String strResp="";
		
		m_tab+="	";
		m_propTab+="	";
		
		for(int i=0; i<xsdComponents.size(); i++){
			
			XSDComponent xsdComp=xsdComponents.get(i);
			
			strResp+=m_tab + "XcName : " + xsdComp.getXcName() + "\n";
			strResp+=m_tab + "ParentXCName : " + xsdComp.getParentXCName() + "\n";
			strResp+=m_tab + "XmlTag : " + xsdComp.getXmlTag() + "\n";
			
			if(xsdComp.getXcUserProps()!=null){
				strResp+= getUserProperties(xsdComp.getXcUserProps());
			}
			
			if(xsdComp.getXcFields()!=null){
				strResp+=getFields(xsdComp.getXcFields());
			}
			
			if(xsdComp.getXcKeys()!=null){
				strResp+=getKeys(xsdComp.getXcKeys());
			}
			
			if(xsdComp.getChildrenXsdComponents()!=null){
				strResp+=getXSDComponent(xsdComp.getChildrenXsdComponents());
			}
			
		}
		
		m_tab=m_tab.substring(1);
		m_propTab=m_propTab.substring(1);
		return strResp;
	}
		
	
	/**
	 * Uses keys(), so entries held only in a defaults table are not printed. The order follows the
	 * hash table, not the order of insertion.
	 */
	private String getUserProperties(Properties userProps){
		
		String strResp="";
		
		Enumeration e=userProps.keys();
		
		while(e.hasMoreElements()){
			
			String key=e.nextElement().toString();
			strResp+=m_propTab + key + " -> " + userProps.getProperty(key) + "\n";
		}
		
		return strResp;
	}
	
	/**
	 * Field lines are indented one tab beyond the current component indent.
	 */
	private String getFields(Vector<XSDCompField> xsdFields){
		
		String strResp="";
		
		for(int i=0; i<xsdFields.size(); i++){
			
			XSDCompField xsdField=xsdFields.get(i);
			
			strResp+=m_tab + "	FieldName : " + xsdField.getFieldName() + "\n";
			strResp+=m_tab + "	DataType : " + xsdField.getDataType() + "\n";
			strResp+=m_tab + "	XmlStyle : " + xsdField.getXmlStyle() + "\n";
			strResp+=m_tab + "	XmlTag : " + xsdField.getXmlTag() + "\n";
			
			if(xsdField.getFieldUserProps()!=null){
				m_propTab+="	";
				strResp+= getUserProperties(xsdField.getFieldUserProps());
				m_propTab=m_propTab.substring(1);
			}
			
		}
		
		return strResp;
	}
	
	/**
	 * A key's fields are printed through getFields, at the same depth as component fields.
	 */
	private String getKeys(Vector<XSDCompKey> xsdKeys){
		
		String strResp="";
		
		for(int i=0; i<xsdKeys.size(); i++){
			
			XSDCompKey xsdKey=xsdKeys.get(i);
			
			strResp+=m_tab + "	KeyName : " + xsdKey.getKeyName() + "\n";
			strResp+=m_tab + "	KeyType : " + xsdKey.getKeyType() + "\n";
			strResp+=m_tab + "	KeySequence : " + xsdKey.getKeySequence() + "\n";	
			
			if(xsdKey.getKeyFields()!=null){
				strResp+=getFields(xsdKey.getKeyFields());
			}
		
		}
		
		return strResp;
	}


	/**
	 * @param rowId the m_rowId to set
	 */
	public void setRowId(String rowId) {
		this.m_rowId = rowId;
	}


	/**
	 * @return the m_rowId
	 */
	public String getRowId() {
		return m_rowId;
	}

	/**
	 * 
	 * Method to merge or add user properties
	 * @param xoUserProps
	 */
	public Properties addXoUserProps(Properties xoUserProps){
		
		if(this.m_xoUserProps==null){
			this.m_xoUserProps = xoUserProps;
		}else{

			// Builds a fresh object, so neither the held Properties nor the argument is changed.
			Properties prop=new Properties();

			// propertyNames() includes defaults, so default entries become plain entries in the
			// merged result.
			Enumeration enumeration=this.m_xoUserProps.propertyNames();
			while(enumeration.hasMoreElements()){
				String name=(String)enumeration.nextElement();
				String value=this.m_xoUserProps.getProperty(name);
				prop.setProperty(name, value);
			}

			enumeration=xoUserProps.propertyNames();
			while(enumeration.hasMoreElements()){
				String name=(String)enumeration.nextElement();
				String value=xoUserProps.getProperty(name);
				prop.setProperty(name, value);
			}
			
			this.m_xoUserProps = prop;
			
		}
		
		return this.m_xoUserProps;
	}
	
}
