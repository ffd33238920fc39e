package com.garbeno.opcgw.utils.serviceregistry;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.garbeno.data.SiebelPropertySet;

/*
* This class is a JavaBean for Service Node Representation
*/

public class ServiceNode 
{
	// connectionString of the Service Gateway in which Service Framework has been deployed
	private String m_connectString = "";
	
	// Maximum Load the Service can serve at a given instance
	private Integer m_maxLoad;
	
	// Current Load of the Service at a given instance
	private Integer m_currentLoad;
	
	// Name of the Application Server on which Service Framework has been deployed
	private String m_serverName = "";
	
	private String m_keys = "";
	
	@JsonProperty("connectString")
	public String getM_connectString() {
		return m_connectString;
	}
	public void setM_connectString(String m_connectString) {
		this.m_connectString = m_connectString;
	}
	
	@JsonProperty("maxload")
	public Integer getM_maxLoad() {
		return m_maxLoad;
	}
	public void setM_maxLoad(Integer m_maxLoad) {
		this.m_maxLoad = m_maxLoad;
	}
	
	/**
	 * Returns a primitive, so the load must have been set first; unboxing a null m_currentLoad
	 * throws NullPointerException.
	 */
	@JsonProperty("currentload")
	public int getM_currentLoad() {
		return m_currentLoad;
	}
	public void setM_currentLoad(int m_currentLoad) {
		this.m_currentLoad = m_currentLoad;
	}
	@JsonProperty("serverName")
	public String getM_serverName() {
		return m_serverName;
	}
	public void setM_serverName(String m_serverName) {
		this.m_serverName = m_serverName;
	}
	/**
	 * The JSON name key_list matches the property name written in getPropertySet, so both
	 * encodings carry the keys under the same name.
	 */
	@JsonProperty("key_list")
	public String getStructnodes() {
		return m_keys;
	}
	public void setStructnodes(String structnodes) {
		this.m_keys = structnodes;
	}
	
	/**
	 * Encodes this Object as String.
	 * @return string the encoded string.
	 */
	public String toPropertySet() 
	{
		return getPropertySet().encodeAsString();
	}
	
	public SiebelPropertySet getPropertySet()
	{
		SiebelPropertySet oPropSet = null;
		String maxload = null;
		String currentload = null;
		
		oPropSet = new SiebelPropertySet();
		
		// Transform the load to String.
		if (null != m_maxLoad)
		{
			maxload = m_maxLoad.toString();
		}
		
		// Loads that were never set are passed on as null rather than converted to text.
		if (null != m_currentLoad)
		{
			currentload = m_currentLoad.toString();
		}
		
		// These property names are the same as the JSON names on the getters above.
		oPropSet.setProperty("connectString", m_connectString);
		oPropSet.setProperty("currentload", currentload);
		oPropSet.setProperty("maxload", maxload);		
		oPropSet.setProperty("key_list", m_keys);
		oPropSet.setProperty("serverName", m_serverName);
		
		return oPropSet;		
	}
}
