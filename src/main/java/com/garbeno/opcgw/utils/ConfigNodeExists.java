package com.garbeno.opcgw.utils;

/**
 * The node already exists. Thrown by the configuration store and answered by the web mapper of CGConfigNodeExists.
 */
public class ConfigNodeExists extends CGConfigNodeExists {

	public ConfigNodeExists() {
	}
}
