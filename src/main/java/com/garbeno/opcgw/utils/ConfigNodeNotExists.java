package com.garbeno.opcgw.utils;

/**
 * The node does not exist. Thrown by the configuration store and answered by the web mapper of CGConfigNodeNotExits.
 */
public class ConfigNodeNotExists extends CGConfigNodeNotExits {

	public ConfigNodeNotExists() {
	}
}
