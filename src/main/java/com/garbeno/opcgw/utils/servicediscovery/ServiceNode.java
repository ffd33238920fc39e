/*
 * Holds one service node's record from the registry: its connect string, maximum and current load,
 * server name and key list. The Jackson property names on the getters and the keys that
 * getPropertySet writes are the same five names, so a node decoded from the registry can be
 * written back in the same shape.
 */
package com.garbeno.opcgw.utils.servicediscovery;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.garbeno.data.SiebelPropertySet;

/**
 * Class which is used as a POJO for the serialized service node data stored in the Registry
 *
 */
public class ServiceNode {
	/**
	 * The strings start empty, not null, because updateServiceNode calls contains on the key list.
	 */
	private String m_connectString = "";
	private int m_maxLoad;
	private int m_currentLoad;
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
	public int getM_maxLoad() {
		return m_maxLoad;
	}
	public void setM_maxLoad(int m_maxLoad) {
		this.m_maxLoad = m_maxLoad;
	}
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
	 * The keys are held as one string, and discovery matches a filter by substring, so the filter
	 * "a" also matches "ab".
	 */
	@JsonProperty("key_list")
	public String getStructnodes() {
		return m_keys;
	}
	public void setStructnodes(String m_keys) {
		this.m_keys = m_keys;
	}
	
	
	public String toPropertySet(){
		return getPropertySet().encodeAsString();
	}
	
	
	public SiebelPropertySet getPropertySet(){
		SiebelPropertySet set = new SiebelPropertySet();
		set.setProperty("connectString",m_connectString);
		// Loads are stored as decimal strings, so a load of 5 becomes "5".
		set.setProperty("currentload", Integer.valueOf(m_currentLoad).toString());
		set.setProperty("maxload", Integer.valueOf(m_maxLoad).toString());
		set.setProperty("key_list", m_keys);
		set.setProperty("serverName", m_serverName);
		return set;
	}
	
	
}
