package com.garbeno.integration.xsdcreator;

import com.garbeno.common.common.CSSMsgMgr;
import com.garbeno.eai.SiebelBusinessServiceException;
import com.garbeno.integration.common.XSDCompField;
import com.garbeno.integration.common.XSDCompKey;
import com.garbeno.integration.common.XSDComponent;
import com.garbeno.integration.common.XSDObject;
import com.garbeno.integration.util.SiebelTrace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.xml.validation.SchemaFactory;

/**
 * Builds the schema text by appending to the fields below. They only ever grow, so one instance
 * produces one schema.
 */
public class XSDCreator {
	private String m_xsdSchema = "";
	private String m_appendUserKeys = "";
	private boolean m_addedXOUserProp = false;
	private boolean m_addedFieldUserProp = false;
	private String m_parentXCXMLTag = "";
	/**
	 * Reset to "Name" after each component's user keys are built.
	 */
	private String m_UserKeyExtNameRef = "Name";
	private Hashtable<String, XSDComponent> m_components = new Hashtable<String, XSDComponent>();

	/**
	 * Creates the XSD file for the given XSDObject. Calls <code>CreateXSDString</code> with generator name "N", so no wizard user key is generated.
	 * @param xsdFileName - User defined XSD file name.
	 * @param document - XSDObject containing the definition of the Integration Object based schema definition to be generated.
	 * @throws SiebelBusinessServiceException if the schema cannot be built, written or validated.
	 */
	public void createXSD(String xsdFileName,XSDObject document) throws SiebelBusinessServiceException{
		// Only "Y" turns on the wizard-generated user key in addUserKeys, so this overload never
		// adds one.
		String xsdGeneratorName = "N";
		try {
			String xsdString = CreateXSDString(document,xsdGeneratorName);
			writeSchemaToFile(xsdFileName, xsdString);
			trace(3,"XSDCreator.createXSD",CSSMsgMgr.get(8719288));
			// Any exception from these steps, including the one for a component without user keys,
			// reaches the caller; a failed write comes as a SiebelBusinessServiceException.
			validateSchema(xsdFileName);
		} catch (IOException e) {
			throw new SiebelBusinessServiceException(e, "1", e.getMessage());
		}
	}
	/**
	 * Pass "Y" to get a generated user key for components whose configured keys all fail the field
	 * check.
	 * @throws SiebelBusinessServiceException if the schema cannot be built, written or validated.
	 */
	public void createXSD(String xsdFileName,XSDObject document, String xsdGeneratorName) throws SiebelBusinessServiceException{
		try {
			String xsdString = CreateXSDString(document,xsdGeneratorName);
			writeSchemaToFile(xsdFileName, xsdString);
			trace(3,"XSDCreator.createXSD",CSSMsgMgr.get(8719288));
			validateSchema(xsdFileName);
		} catch (IOException e) {
			throw new SiebelBusinessServiceException(e, "1", e.getMessage());
		}
	}
	/**
	 * This method accepts the XSDObject as parameter and after iterating through the XSDObject build the XSD string 
	 * @param document- XSDObject containing the definition of the Integration Object based schema definition to be generated.
	 * @return String containing the XSD.
	 */
	public String CreateXSDString(XSDObject document,String xsdGeneratorName) throws SiebelBusinessServiceException{
		try{
			trace(3,"XSDCreator.CreateXSDString","Creating XSD");

			//build the XSD string

			//build header
			m_xsdSchema += addXSDHeader(document);
			trace(3,"XSDCreator.CreateXSDString","Added header. Adding envelope");

			//build envelope
			m_xsdSchema += addXSDEnvelope(document);
			trace(3,"XSDCreator.CreateXSDString","Adding all the XSD components.");
			//add all components

			if (document.getXsdComponents() != null){
				m_xsdSchema += addXSDComponents(document.getXsdComponents(), "", xsdGeneratorName); 
			} else {
				trace(2,"XSDCreator.CreateXSDString","There are no XSD components to be added");			
			}
			// Must follow addXSDComponents. The key complex types are collected into
			// m_appendUserKeys while components are processed, and are written here at schema
			// level after all component types.
			m_xsdSchema += m_appendUserKeys;
			trace(3,"XSDCreator.CreateXSDString","Appending the user keys");
			//add the user property complex types. If added.
			if (m_addedXOUserProp){
				// The line breaks sit inside the tags, before each closing '>', which XML allows.
				m_xsdSchema += "<xsd:complexType name=\"UserProperty\"\r\n" +
						"><xsd:simpleContent\r\n" +
						"><xsd:extension base=\"xsd:string\"\r\n" +
						"/></xsd:simpleContent\r\n" +
						"></xsd:complexType\r\n>";
			}

			if (m_addedFieldUserProp){
				m_xsdSchema += "<xsd:complexType name=\"FieldUserProperty\"\r\n" +
						"><xsd:simpleContent\r\n" +
						"><xsd:extension base=\"xsd:string\"\r\n" +
						"/></xsd:simpleContent\r\n" +
						"></xsd:complexType\r\n>";
			}

			// Closes the xsd:schema start tag opened in addXSDHeader.
			m_xsdSchema += "</xsd:schema>";
			trace(3,"XSDCreator.CreateXSDString","Completed creating XSD. Now writing to the file");

		} catch (SiebelBusinessServiceException sbE) {
			trace(1,"XSDCreator.CreateXSDString",sbE.getErrorMessage());
			throw sbE;
		}
		return m_xsdSchema;
	}
	/**
	 * This method accepts the XSDObject and build part of the XSD.
	 * @param document - XSDObject containing the definition of the Integration Object based schema definition to be generated.
	 * @return String containing part of XSD.
	 */
	private String addXSDHeader(XSDObject document){
		String header = "";
		boolean bMinorVersion = false;
		boolean bMajorVersion = false;

		header = header + "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n";
		header = header + "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" ";
		// The namespace uses the base name with spaces and punctuation removed, while
		// baseIntegrationObject below keeps it as given.
		header = header + "targetNamespace=\"http://www.garbeno.com/xml/" + beautifyName(document.getBaseXOName(), false) + "\" ";
		header = header + "xmlns:xsdLocal=\"http://www.garbeno.com/xml/" + beautifyName(document.getBaseXOName(), false) + "\" ";
		header = header + "attributeFormDefault=\"unqualified\" elementFormDefault=\"qualified\" ";
		if (document.getMinorVersion() != null && !document.getMinorVersion().equals("")){
			header = header + "xsdLocal:minorVersion=\"" + document.getMinorVersion() + "\" ";
			bMinorVersion = true;
		}
		if (document.getMajorVersion() != null && !document.getMajorVersion().equals("")){
			header = header + "xsdLocal:majorVersion=\"" + document.getMajorVersion() + "\" ";
			bMajorVersion = true;
		}
		// enforceCompatibility is written only when both versions are non-empty.
		if (bMinorVersion && bMajorVersion){
			header = header + "xsdLocal:enforceCompatibility=\"true\" ";
		}
		if (document.getBaseXOName() != null && !document.getBaseXOName().equals("")){
			header = header + "xsdLocal:baseIntegrationObject=\"" + document.getBaseXOName() + "\"";
		}
		header = header + ">\r\n";
		header = header + "<xsd:annotation>\r\n";
		header = header + "<xsd:documentation>\r\n";
		header = header + "Copyright (C) 2009, Oracle. All rights reserved. Siebel XSD Generation\r\n";
		header = header + "</xsd:documentation>\r\n";
		header = header + "</xsd:annotation>";

		return header;
	}
	/**
	 * This method accepts the XSDObject and build part of the XSD.
	 * @param document - XSDObject containing the definition of the Integration Object based schema definition to be generated.
	 * @return String containing part of XSD.
	 */
	private String addXSDEnvelope(XSDObject document){
		String envelope = "";
		String XCXMLTag = "";
		String baseElemXSDType = "";
		String maxOccur = "";
		int minOccur = 0;

		envelope = envelope + "<xsd:element name=\"SiebelMessage\" type=\"xsdLocal:SiebelMessage\" />\r\n";
		envelope = envelope + "<xsd:complexType name=\"SiebelMessage\">\r\n";
		envelope = envelope + "<xsd:sequence>\r\n";
		// Uses the first component, which after buildHierarchy is the only root. The vector must
		// hold at least one component.
		XCXMLTag = document.getXsdComponents().get(0).getXmlTag();

		maxOccur = getMaxOccurs(document.getXsdComponents().get(0));

		if (XCXMLTag.toLowerCase().startsWith("listof")){
			// Drops a leading "ListOf" in any case, so "ListOfAccount" gives "Account". 6 is the
			// length of that prefix.
			baseElemXSDType = XCXMLTag.substring(6);
		} else {
			baseElemXSDType = XCXMLTag;
		}

		if (baseElemXSDType != null && !baseElemXSDType.equals("")){
			envelope = envelope + "<xsd:element name=\"" + baseElemXSDType + "\" type=\"xsdLocal:" + baseElemXSDType +"\" minOccurs=\"" + minOccur + "\" maxOccurs=\"" + maxOccur + "\" />\r\n";
		}

		envelope = envelope + addXOUserProps(document);

		envelope = envelope + "</xsd:sequence>\r\n";
		envelope = envelope + "</xsd:complexType>\r\n";
		return envelope;
	}
	/**
	 * This method accepts the XSDComponent and build part of the XSD.
	 * @param components - Vector of XSDComponent containing the user selected integration Components   
	 * @return String containing part of XSD.
	 * @throws SiebelBusinessServiceException 
	 */
	private String addXSDComponents(Vector<XSDComponent> components,String parentXC, String xsdGeneratorName) throws SiebelBusinessServiceException{
		String complexTypes = "";

		//iterate through all the child elements and add


		for (int i = 0; i < components.size(); i++){
			XSDComponent comp = components.get(i);
			// A component without an XML tag is skipped together with all its descendants, since
			// the recursion below sits inside this check.
			if (comp.getXmlTag() != null && !comp.getXmlTag().equals("")){
				//add the complexType tag of the component
				complexTypes = complexTypes + getComplexTypeBeginTag() + "name=\"" + comp.getXmlTag() + "\" externalName=\"" + comp.getXcExternalName() + "\"";
				// parentXC is the parent's XML tag. The root is called with "" and so gets no
				// parentIntegrationComponent attribute.
				if (parentXC == null || parentXC.trim().isEmpty()){
					complexTypes = complexTypes + ">\r\n";
				} else {
					complexTypes = complexTypes + " parentIntegrationComponent=\"" + parentXC + "\">\r\n";
				}
				complexTypes = complexTypes + getSequenceBeginTag() + "\r\n";

				//add the element fields in this component. these are fields that are enabled as elements and kept.
				complexTypes = complexTypes + addElementFields(comp); 

				//add the children
				complexTypes = complexTypes + addChildren(comp.getChildrenXsdComponents());			

				//add the user keys for this component
				String constructedUserKeys = addUserKeys(comp, xsdGeneratorName);
				// addElementFields may have pointed m_UserKeyExtNameRef at this component's field
				// with external name "Name". addUserKeys has read it by now, so it goes back to
				// "Name" before the next component, including this one's children, is processed.
				m_UserKeyExtNameRef = "Name";
				// An empty result means no key survived verifyKeyFields and no wizard key was
				// built, so generation stops here.
				if (constructedUserKeys.equals("")){
					trace(0,"XSDCreator.createXSD","There is no user key configured for the Integration Component : '" + comp.getXcName() + "'. Atleast one user key must be configued.");

					throw new SiebelBusinessServiceException("1", "There is no user key configured for the Integration Component : '" + comp.getXcName() + "'. Atleast one user key must be configued.");

				}
				complexTypes = complexTypes + constructedUserKeys;

				//add the User Properties coming from the Selected Fields in this component.
				complexTypes = complexTypes + addXCUserProps(comp);

				complexTypes = complexTypes + getSequenceEndTag() + "\r\n";

				//add the attribute fields in this component. These are the Fields that are selected as attributes and kept.
				complexTypes = complexTypes + addAttributeFields(comp); 

				complexTypes = complexTypes + getComplexTypeEndTag() + "\r\n";

				//now recursively call the children if there are any
				if (comp.getChildrenXsdComponents() != null){
					// Child types are written after the parent's closing tag, so all complex types
					// end up side by side at schema level in depth-first order.
					complexTypes = complexTypes + addXSDComponents(comp.getChildrenXsdComponents(), comp.getXmlTag(), xsdGeneratorName);
				}
			}
		}

		return complexTypes;
	}
	/**
	 * This method returns the XSDComponent element fields( non - attribute fields) in a String.
	 * @param comp - XSDComponent that is being parsed.
	 * @return String containing element fields.
	 */
	private String addElementFields(XSDComponent comp){
		String fieldString = "";

		Vector fields = comp.getXcFields();
		if (fields != null){
			for (int j = 0; j < fields.size(); j++){
				XSDCompField field = (XSDCompField) fields.get(j);
				if (field.getXmlStyle().equals("Element")){
					if (field.getXmlTag() != null && !field.getXmlTag().trim().isEmpty()){
						fieldString = fieldString + "<xsd:element name=\"" + field.getXmlTag() + "\" type=\"" + getXSDCompFieldType(field.getDataType());

						if (field.getExtName() != null && !field.getExtName().trim().isEmpty()){
							fieldString = fieldString + "\" externalName=\"" + field.getExtName();
							// The last element field with external name "Name" wins. addUserKeys
							// uses its XML tag for the wizard key.
							if (field.getExtName().trim().equalsIgnoreCase("Name"))
							{
								m_UserKeyExtNameRef = field.getXmlTag();
							}
						}
						if (field.getFieldType() != null && !field.getFieldType().trim().isEmpty())
						{
							fieldString = fieldString + "\"  fieldType=\"" + field.getFieldType();
						}
						fieldString = fieldString + "\" minOccurs=\"" + getMinOccurs(field) + "\" maxOccurs=\"1\"/>\r\n";

						//if the field has user properties, add that to the field string.
						fieldString = fieldString + addFieldUserProps(field);

					}

				}

			}
		}

		return fieldString;
	}
	/**
	 * This method adds the children element tags to the string which are part of the XSDComponent being processed and returns it.
	 * @param children - Vector of XSDComponent objects for which the element tags need to be added.
	 * @return String containing the element tags of all the children.
	 */
	private String addChildren(Vector<XSDComponent> children){
		String children_XML = "";

		if (children != null){
			//iterate through the children and add each child to the string
			for (int i = 0; i < children.size(); i++){
				XSDComponent comp = children.get(i);
				if (comp.getXmlTag() != null && !comp.getXmlTag().equals("")){
					children_XML = children_XML + "<xsd:element name=\"" + comp.getXmlTag() + "\" type=\"xsdLocal:" + comp.getXmlTag() + "\" minOccurs=\"" + getMinOccurs(comp) + "\" maxOccurs=\"" + getMaxOccurs(comp) + "\"/>\r\n"; 
				}
			}

		}
		return children_XML;
	}
	/**
	 * This method adds the userKeys element tags and the userKeys complex type to the string which are part of the XSDComponent being processed and returns it.
	 * @param comp - XSDComponent for which the user keys and the complex type associated with the user keys needs to be added.
	 * @return String containing the element tag of the user key and the complex type of the user key.
	 * @throws SiebelBusinessServiceException 
	 */
	private String addUserKeys(XSDComponent comp, String xsdGeneratorName) throws SiebelBusinessServiceException{
		trace(3,"XSDCreator.addUserKeys","Adding user keys...");

		String userKeys = "";

		Vector keys = comp.getXcKeys(); 
		int index = 0;

		if (comp.getXmlTag() != null && !comp.getXmlTag().equals("")){
			//add the key element to the parent 
			if (keys != null){  
				//get the initial value of sequence numbers if not set already
				int initSeqNum = genInitSeqNum(keys);
				for (int i = 0; i < keys.size(); i++){
					XSDCompKey key = (XSDCompKey) keys.get(i);
					String keyName = beautifyName(key.getKeyName(), false);
					if (key.getKeySequence() == null){
						// The assigned sequence is written back into the key, so it stays on the
						// caller's XSDCompKey and a later run keeps the same number. Example:
						// sequences "2", null, null become "2", "3", "4".
						key.setKeySequence(initSeqNum++ + "");
					}

					// Example: component "Account", key type "UserKey" and sequence "1" give the
					// type name "AccountUserKey1", with spaces and the listed punctuation removed.
					String keyRef = beautifyName((comp.getXcName() + key.getKeyType() + key.getKeySequence()), false);
					if (keyName != null && !keyName.equals("") && keyRef != null && !keyRef.equals("")){
						//if the key fields selected for this component are different than the original user keys 
						//then skip them.
						if (!verifyKeyFields(comp, key))
						{
							// A key that refers to any field not selected in this component yields
							// neither the element nor its complex type.
							continue;
						}
						userKeys = userKeys + "<xsd:element name=\"" + keyName + "\" type=\"xsdLocal:" + keyRef + "\" minOccurs=\"0\" maxOccurs=\"1\"/>\r\n";

						//the above element is added to the header. Now the complex type for this key is appended to m_appendUserKeys,
						//which is added after all the component complex types.
						appendKeys(comp, keyRef, key);
					}
				}
			}
			
			// The wizard key is built only when no configured key survived and the generator name
			// is "Y" in any case. With "N", an empty result makes addXSDComponents throw.
			if (userKeys.trim().isEmpty() && xsdGeneratorName!=null&&xsdGeneratorName.trim().equalsIgnoreCase("Y"))
			{
				String wizardUserKey = beautifyName(comp.getXcName(), false)+"UserKey0";
				Vector fields = comp.getXcFields();
				Vector fieldNames = comp.getFieldNames();
				Boolean isNamePresent = false;
				String Name = "";
				// Field names are checked for an exact "Name". Otherwise the first field whose XML
				// tag contains "name", in any case, is used.
				if (!fieldNames.contains("Name"))
				{
					for (int i = 0; fields != null && i<fields.size(); i++){
						if(((XSDCompField) fields.get(i)).getXmlTag().toLowerCase().contains("name")){
							isNamePresent = true;
							Name = ((XSDCompField) fields.get(i)).getXmlTag();
							break;
						}
					}
				}
				else
				{
					Name = "Name";
				}
				// The element name is the same for every component; only its type,
				// <XcName>UserKey0 without spaces, differs.
				userKeys = userKeys + "<xsd:element name=\"" + "V77Wizard-GeneratedUserKey" + "1" + "\" type=\"xsdLocal:" + wizardUserKey + "\" minOccurs=\"0\" maxOccurs=\"1\"/>\r\n";
				m_appendUserKeys += getComplexTypeBeginTag()+ "name=\"" + wizardUserKey + "\">\r\n" ;
				m_appendUserKeys += getSequenceBeginTag()+ "\r\n" ;
				if (isNamePresent){
					m_appendUserKeys += "<xsd:element name=\"" + Name + "\" type=\"xsd:" + "string" + "\" minOccurs=\"1\" maxOccurs=\"1\"/>\r\n";
				}
				else {
					// Reached when the field names include "Name" or when no XML tag contains
					// "name". The element is then the XML tag of the last element field with
					// external name "Name", or "Name" when there is none.
					m_appendUserKeys += "<xsd:element name=\"" + m_UserKeyExtNameRef + "\" type=\"xsd:" + "string" + "\" minOccurs=\"1\" maxOccurs=\"1\"/>\r\n";
				}
				m_appendUserKeys += getSequenceEndTag() + "\r\n";
				m_appendUserKeys += getComplexTypeEndTag() + "\r\n";
			}
		}

		return userKeys;
	}

	/**
	 * It generate the initial sequence number for the unspecified user keys
	 * @param keys
	 * @return
	 */
	private int genInitSeqNum(Vector<XSDCompKey> keys){
		// Returns one more than the highest numeric sequence, or 0 when none is set. Example: "0",
		// "5" and null give 6, while "-3" alone gives 0. A non-numeric sequence is reported as an
		// IllegalArgumentException naming that key.
		int init = 0;
		String keySeq = null;
		XSDCompKey key = null;
		try
		{
			for (int i = 0; i<keys.size(); i++)
			{
				key = keys.get(i);
				keySeq = key.getKeySequence();
				if (keySeq != null){
					//convert this to integer
					int seq =Integer.parseInt(keySeq);
					if (seq >= init ) init =seq +1;
				}
			}
		} catch (NumberFormatException e){
			trace(0, "XSDCreator:genInitSeqNum ", e.getMessage());
			throw new IllegalArgumentException(CSSMsgMgr.get(8716826,key.getKeyName()));
		}
		return init;

	}
	/**
	 * This message checks the user keys associated with component are available as fields of the component
	 * @param comp
	 * @param key
	 * @return
	 */
	private boolean verifyKeyFields(XSDComponent comp, XSDCompKey key)
	{
		int counter = 0;
		Vector fieldNames = comp.getFieldNames();
		Vector keyFields = key.getKeyFields();
		// Key fields are matched by field name, not by XML tag. Returns true only when every key
		// field is present; a key with no fields passes.
		for (int i = 0 ; i<keyFields.size(); i++){
			String name = ((XSDCompField)keyFields.get(i)).getFieldName();
			if (fieldNames.contains(name))
				counter ++;
		}
		if (counter == keyFields.size())
			return true;
		else 
			return false;
	}
	/**
	 * This method appends the complex type definition of a user key to m_appendUserKeys. 
	 * Each key field is added with minOccurs 1.
	 * @param comp - XSDComponent for which the user keys needs to be added. 
	 * @param keyString - String containing the name of the user key complex type.
	 * @param key - XSDCompKey object associated with the XSDComponent comp.
	 */
	private void appendKeys(XSDComponent comp, String keyString, XSDCompKey key){
		m_appendUserKeys += getComplexTypeBeginTag() + "name=\"" + keyString + "\">\r\n";
		m_appendUserKeys += getSequenceBeginTag() + "\r\n";

		Vector keyFields = key.getKeyFields();
		if (keyFields != null){
			//iterate through the key fields
			for (int j = 0; j < keyFields.size(); j++){
				XSDCompField keyField = (XSDCompField) keyFields.get(j);
				//search for this field in the fields collection 
				String XMLTag[] = generateXMLTagForKeyField(comp, keyField.getFieldName());

				if (XMLTag != null){
					m_appendUserKeys += "<xsd:element name=\"" + XMLTag[0] + "\" type=\"" + XMLTag[1] + "\" minOccurs=\"1\" maxOccurs=\"1\"/>\r\n";
				}
			}

		}
		else {
			trace(2,"XSDCreator:appendKeys","No Key Fields Selected");
		}

		m_appendUserKeys += getSequenceEndTag() + "\r\n";
		m_appendUserKeys += getComplexTypeEndTag() + "\r\n";

	}
	/**
	 * This method converts the attribute style fields in the XSDComponent being currently processed to an String and returns it.
	 * @param comp - XSDComponent for which the attribute style fields needs to be added
	 * @return String containing the attribute style field tags.
	 */
	private String addAttributeFields(XSDComponent comp){
		String fieldString = "";

		Vector fields = comp.getXcFields();
		if (fields != null){
			for (int j = 0; j < fields.size(); j++){
				XSDCompField field = (XSDCompField) fields.get(j);
				if (field.getXmlStyle().equals("Attribute")){
					fieldString = fieldString + "<xsd:attribute name=\"" + field.getXmlTag() + "\" type=\"" + getXSDCompFieldType(field.getDataType());
					if (field.getExtName() != null && !field.getExtName().trim().isEmpty()){
						fieldString = fieldString + "\" externalName=\"" + field.getExtName();
					}
					if (field.getFieldType() != null && !field.getFieldType().trim().isEmpty())
					{
						fieldString = fieldString + "\" fieldType=\"" + field.getFieldType();
					}
					fieldString = fieldString + "\"/>\r\n";
					//if the field has user properties, add that to the field string.
					fieldString = fieldString + addFieldUserProps(field);
				}
			}
		}

		return fieldString;
	}
	/**
	 * This method adds User Properties of the XSDComponent being currently processed to the string and returns it.
	 * It will add an element tag to the string for each of the user properties depending on the number of key value 
	 * pairs available in the property collection for the XSDComponent.
	 * @param comp - XSDComponent for which the User Properties needs to be added 
	 * @return String containing the user properties.
	 */
	private String addXCUserProps(XSDComponent comp){
		String propertiesString = "";

		Properties props = comp.getXcUserProps();
		if (props != null){
			// Properties enumerate in no fixed order, so the order of these elements can differ
			// between runs.
			Enumeration propertyEnumerator = props.keys();
			while (propertyEnumerator.hasMoreElements()){
				String key = propertyEnumerator.nextElement().toString();
				propertiesString += "<xsd:element name=\"" + key + "\" type=\"xsdLocal:UserProperty\" minOccurs=\"1\" maxOccurs=\"1\" default=\"" + props.getProperty(key) + "\"/>\r\n";
			}
		}
		return propertiesString;
	}
	/**
	 * This method adds User Properties of the XSDObject being currently processed to the string and returns it.
	 * It will add an element tag to the string for each of the user properties depending on the number of key value 
	 * pairs available in the property collection for the XSDObject.
	 * @param doc - XSDObject for which the User Properties needs to be added 
	 * @return String containing the user properties.
	 */
	private String addXOUserProps(XSDObject doc){
		String propertiesString = "";

		Properties props = doc.getXoUserProps();
		if (props != null){
			Enumeration propertyEnumerator = props.keys();
			while (propertyEnumerator.hasMoreElements()){
				String key = propertyEnumerator.nextElement().toString();
				// Keys keep their underscores here, so "Order Type" becomes "Order_Type".
				// Component and field property keys are used unchanged.
				propertiesString += "<xsd:element name=\"" + beautifyName(key, true) + "\" type=\"xsdLocal:UserProperty\" minOccurs=\"1\" maxOccurs=\"1\" default=\"" + props.getProperty(key) + "\"/>\r\n";
				m_addedXOUserProp = true;
			}
		}
		return propertiesString;
	}
	/**
	 * This method converts the User Properties of the XSDCompField into an string and returns it.
	 * @param field - XSDCompField for which the User Properties needs to be added 
	 * @return String containing the user properties.
	 */
	private String addFieldUserProps(XSDCompField field){
		String propertiesString = "";

		Properties props = field.getFieldUserProps(); 
		if (props != null){
			Enumeration propertyEnumerator = props.keys();
			while (propertyEnumerator.hasMoreElements()){
				String key = propertyEnumerator.nextElement().toString();
				propertiesString += "<xsd:element name=\"" + key + "\" type=\"xsdLocal:FieldUserProperty\" minOccurs=\"1\" maxOccurs=\"1\" default=\"" + props.getProperty(key) + "\"/>\r\n";
				m_addedFieldUserProp = true;
			}
		}
		return propertiesString;
	}
	/**
	 * This method writes the built XSD into a file
	 * @param xsdFileName - String containing the xsd file name
	 * @throws IOException if the file cannot be created or written.
	 */
	private void writeSchemaToFile(String xsdFileName, String xsdString) throws IOException{
		// Open an output stream; it is closed once the schema is written or the write fails
		try (FileOutputStream out = new FileOutputStream(xsdFileName)) {
			// Encoded as UTF-8 to match the encoding named in the XML declaration of the header.
			out.write(xsdString.getBytes("UTF-8"));
		}
	}
	/**
	 * This method checks that a W3C XML Schema factory can be obtained. If that fails, the written XSD file
	 * is deleted and the error is rethrown.
	 * @param xsdFileName - String containing the xsd file name
	 * @throws SiebelBusinessServiceException 
	 */
	protected void validateSchema(String xsdFileName) throws SiebelBusinessServiceException {
		File f = new File(xsdFileName);
		try
		{
			SchemaFactory.newInstance(javax.xml.XMLConstants.W3C_XML_SCHEMA_NS_URI);

			trace(3,"validateSchema","Completed Validation. XSD Built Successfully");
		} 
		catch (Exception e) 
		{
			trace(1,"validateSchema","Schema validation failed. Deleting the file");
			f.delete();
			trace(1,"validateSchema",e.getMessage());
			throw new SiebelBusinessServiceException(e.getCause(),"1", e.getMessage());
		} 	
	}
	/*-------Private functions for XML Tags-------*/
	/**
	 * This private method generated the begin tag for the XSD for complexType. this method should be called whenever 
	 * a begin tag needs to be added.
	 * @return String containing the complexType begin tag.
	 */
	private String getComplexTypeBeginTag(){
		return "<xsd:complexType ";
	}
	/**
	 * This private method generated the end tag for the XSD for complexType. this method should be called whenever 
	 * a end tag needs to be added.
	 * @return String containing the complexType end tag.
	 */
	private String getComplexTypeEndTag(){
		return "</xsd:complexType>";
	}
	/**
	 * This private method generated the begin tag for the XSD for Sequence. this method should be called whenever 
	 * a begin tag needs to be added.
	 * @return String containing the Sequence begin tag.
	 */
	private String getSequenceBeginTag(){
		return "<xsd:sequence>";
	}
	/**
	 * This private method generated the end tag for the XSD for Sequence. this method should be called whenever 
	 * a end tag needs to be added.
	 * @return String containing the Sequence end tag.
	 */
	private String getSequenceEndTag(){
		return "</xsd:sequence>";
	}
	/*--Private Functions for Setting Values of the tags based on the content.----*/
	/**
	 * This function sets the maxOccurrence field of the tag for an XSDComponent. 
	 * @param comp - XSDComponent for which the maxOccurrence value needs to be determined.
	 * @return String containing the maxOccurrence value. 
	 */
	private String getMaxOccurs(XSDComponent comp){
		String maxOccurs = "";

		String cardinality = comp.getCardinality();
		// "Zero or More" and "One or More" give "unbounded"; any cardinality without "More" gives
		// "1".
		if (cardinality.contains("More"))
			maxOccurs = "unbounded";	
		else
			maxOccurs = "1";

		return maxOccurs;
	}
	/**
	 * This function sets the minOccurrence field of the tag for an XSDComponent. 
	 * @param comp - XSDComponent for which the minOccurrence value needs to be determined.
	 * @return the minOccurrence value. 
	 */
	private int getMinOccurs(XSDComponent comp){
		int minOccurs = 0;

		String cardinality = comp.getCardinality();
		// Only a cardinality containing "Zero" allows 0, so "One or More" gives 1.
		if (cardinality.contains("Zero"))
			minOccurs = 0;	
		else
			minOccurs = 1;

		return minOccurs;
	}
	/**
	 * This function sets the minOccurrence field of the tag for an XSDCompField. 
	 * @param field - XSDCompField for which the minOccurrence value needs to be determined.
	 * @return the minOccurrence value. 
	 */
	private int getMinOccurs(XSDCompField field){
		int minOccurs = 0;
		if (field.isRequired()){
			minOccurs = 1;
		} else {
			minOccurs = 0;
		}

		return minOccurs;
	}
	/**
	 * This function returns the XSD type for the given IO DataType.
	 * @param dataType - String containing data type of IO field.
	 * @return String containing the XSD type for the given datatype. 
	 */
	private String getXSDCompFieldType(String dataType){
		String type = null;
		if (dataType != null){
			if (dataType.equals("DTYPE_DATETIME") || dataType.equals("DTYPE_UTCDATETIME")){
				type = "xsd:dateTime";
			} else if (dataType.equals("DATE") || dataType.equals("DTYPE_DATE")){
				type = "xsd:date";
			} else if (dataType.equals("DTYPE_TIME")){
				type = "xsd:time";
			} else if (dataType.equals("DTYPE_BOOL")){
				type = "xsd:boolean";
			} else if (dataType.equals("DTYPE_INTEGER")){
				type = "xsd:integer";
			} else if (dataType.equals("NUMBER") || dataType.equals("DTYPE_NUMBER") || dataType.equals("DTYPE_CURRENCY")){
				type = "xsd:decimal";
			} else if (dataType.equals("DTYPE_ATTACHMENT")){
				type = "xsd:base64Binary";
			} else {
				type = "xsd:string";
			}
		}
		return type;

	}
	/*------Build Hierarchy-----*/
	/**
	 * This function builds the hierarchy of the XSDObjects(XOs) with it's children. 
	 * @param xsd - XSDObjects(XOs) 
	 */
	public XSDObject buildHierarchy(XSDObject xsd) {
		int       i=0;
		Vector    xscComponents   = xsd.getXsdComponents();
		XSDComponent parent          = null;
		XSDComponent currentComp     = null;
		String    parentXCName    = null;

		if (xscComponents == null) {
			trace(1,"XSDCreator:buildHierarchy ","XSDObject does not contain XSDComponents");
			throw new IllegalArgumentException(CSSMsgMgr.get(8716802));
		}

		for (i=0; i < xscComponents.size(); i++) {
			currentComp = (XSDComponent)xscComponents.get(i);
			validateXSDComponent(currentComp);
			// Components are keyed by XcName. A repeated name replaces the earlier entry, so
			// children then attach to the later component.
			m_components.put(currentComp.getXcName(), currentComp);
		}

		// A second pass is needed because the first one filled m_components with every component.
		// A child listed before its parent still finds that parent here.
		for (i=0; i<xscComponents.size(); i++) { 

			currentComp     = (XSDComponent)xscComponents.get(i);
			parentXCName = currentComp.getParentXCName();

			if ((parentXCName == null) || (parentXCName.equals(""))) {
				// This is the root component. 
				// Root components have no parentComp field mapped to them          
				if (parent !=null) {
					trace(0,"XSDCreator:buildHierarchy","Input XSDObject has multiple root XSDComponents");
					throw new IllegalArgumentException(CSSMsgMgr.get(8716805));
				}
				else
					parent = currentComp;
			}
			else { 			
				if (m_components.get(parentXCName) == null) {
					trace(0,"XSDCreator:buildHierarchy ","Parent XSDComponent not created for selected XSDComponent");
					throw new IllegalArgumentException(CSSMsgMgr.get(8716803));
				}
				//add it to its parent 
				m_components.get(parentXCName).addChildXSDComponent(currentComp);
			}
		}
		// The flat vector is replaced by the single root. Every other component is reachable only
		// through its parent's children.
		xsd.setXsdComponents(null);
		xsd.addXSDComponent(parent);

		return xsd;
	}

	private void validateXSDComponent(XSDComponent xscComponent) {
		Vector xcKeys   = null;
		XSDCompKey key      = null;
		int       i=0;

		if (xscComponent.getXcFields() == null) {
			// This is just a warning -- XSDComponent without members...
			trace(2,"XSDCreator:validateXSDComponent","XSDComponent : \"" + 
					xscComponent.getXcName() + "\" does not contain fields");
		}

		if (xscComponent.getXcKeys() == null) {
			// This is just a notice -- XSDComponent without keys
			trace(3,"XSDCreator:validateXSDComponent","XSDComponent : \"" + 
					xscComponent.getXcName() + "\" does not contain keys");
		}
		else {
			xcKeys = xscComponent.getXcKeys();
			for (i=0; i<xcKeys.size(); i++) {
				key = (XSDCompKey)(xcKeys.get(i));            
				// Missing fields or keys only produce a trace. A key whose field list is null is
				// rejected, because verifyKeyFields walks that list.
				if (key.getKeyFields() == null) {
					// XSDComponent with key constraints without specifying fields --
					// return an error
					trace(1,"XSDCreator:validateXSDComponent",
							"XSDComponent : \"" + xscComponent.getXcName() + "\" contains a key without fields");

					throw new IllegalArgumentException(CSSMsgMgr.get(8716804,
							((XSDCompKey)(xcKeys.get(i))).getKeyName(), 
							xscComponent.getXcName()));            
				}
			}
		}
	}
	/**
	 * This function generates the XMLTag and the XSD type for the given IO Key Field.
	 * @param comp Field xcname and keyFieldName - XSDComponent and Key Field Name
	 * @return String containing the XMLTag and the XSD type for the given Key field. 
	 */
	private String[] generateXMLTagForKeyField(XSDComponent comp, String keyFieldName){
		Vector fields = comp.getXcFields();
		String XMLTags[] = new String[2];
		for (int j = 0; j < fields.size(); j++){
			XSDCompField field = (XSDCompField) fields.get(j);
			// Matches on field name and returns that field's XML tag and XSD type. When nothing
			// matches it throws rather than returning null.
			if (field.getFieldName().equals(keyFieldName)){  
				XMLTags[0] = field.getXmlTag();
				XMLTags[1] = getXSDCompFieldType(field.getDataType());
				return XMLTags;
			}
		}
		trace(1,"XSDCreator:generateXMLTagForKeyField","Key field " + keyFieldName + " does not exist in " + comp.getXcName());
		throw new IllegalArgumentException(CSSMsgMgr.get(8716827, keyFieldName, comp.getXcName() ));
	}
	//beautify. Replace spaces and other XML unfriendly characters ()[]{}+=! etc
	//with underbars. Unless preventUnderscore is set, the underbars are then removed.
	protected String beautifyName(String name, boolean preventUnderscore){
		String replace_chars = " ()[]{}+=!@#$%^&*\\\\/?<>,;:\\\"\\'`~|";
		// 95 is the character code of '_'.
		char underbar = (char)95;
		String beautifiedName;

		beautifiedName = name;
		for (int i = 0; i < replace_chars.length(); i++){
			beautifiedName = beautifiedName.replace(replace_chars.charAt(i), underbar);
		}

		// Dropping underscores also removes any that were already in the name. Example: "Account
		// (PRM)" becomes "Account_PRM_" and then "AccountPRM"; with preventUnderscore it stays
		// "Account_PRM_".
		if (!preventUnderscore)
		{	
			String[] parts;
			parts =  beautifiedName.split("_");
			beautifiedName ="";
			for (int i =0; i < parts.length; i++)
				beautifiedName = beautifiedName + parts[i]; 
		}

		return beautifiedName;
	}

	private void trace(int level, String caller, String s){
		SiebelTrace.getInstance().trace(null, level, caller, s);
	}
}
