package com.garbeno.common.common.objdef;

import java.util.Hashtable;

/**
 * Business service definition: the service's user properties, name to value, as the object manager sends them.
 */
public class CSSServiceDef {
	public Hashtable<String, String> m_userPropMap = new Hashtable<String, String>();
}
