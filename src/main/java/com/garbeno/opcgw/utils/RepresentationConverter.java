package com.garbeno.opcgw.utils;

import com.garbeno.data.SiebelPropertySet;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Converts between property sets and JSON.
 */
public class RepresentationConverter {

	/**
	 * Puts every property of ps at the top level of json as a string and returns json.
	 */
	public JSONObject psToJSON(JSONObject json, SiebelPropertySet ps) throws JSONException {
		for (String name = ps.getFirstProperty(); !name.isEmpty(); name = ps.getNextProperty()) {
			json.put(name, ps.getProperty(name));
		}
		return json;
	}
}
