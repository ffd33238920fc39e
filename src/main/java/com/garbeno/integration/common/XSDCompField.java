package com.garbeno.integration.common;

import java.io.Serializable;
import java.util.Properties;

/**
 * Pojo class to represent a field of an integration component.
 */
@SuppressWarnings("serial")
public class XSDCompField implements Serializable{

	private String m_fieldName = null;
	private String m_dataType = null;
	private String m_xmlStyle = null;
	private String m_xmlTag = null;
	private String m_extName = null;
	private String m_fieldType = null;
	private boolean m_required = false;

	private Properties m_fieldUserProps = null;

	/*
	 * Full arg Constructor; xmlStyle is "Element" or "Attribute", any other style leaves the field out of the schema.
	 */
	public XSDCompField(String fieldName, String dataType, String xmlStyle, String xmlTag, String extName,
			String fieldType, boolean required, Properties fieldUserProps){

		this.m_fieldName=fieldName;
		this.m_dataType=dataType;
		this.m_xmlStyle=xmlStyle;
		this.m_xmlTag=xmlTag;
		this.m_extName=extName;
		this.m_fieldType=fieldType;
		this.m_required=required;
		this.m_fieldUserProps=fieldUserProps;
	}

	public String getFieldName() {
		return m_fieldName;
	}

	public String getDataType() {
		return m_dataType;
	}

	public String getXmlStyle() {
		return m_xmlStyle;
	}

	public String getXmlTag() {
		return m_xmlTag;
	}

	public String getExtName() {
		return m_extName;
	}

	public String getFieldType() {
		return m_fieldType;
	}

	public boolean isRequired() {
		return m_required;
	}

	public Properties getFieldUserProps() {
		return m_fieldUserProps;
	}
}
