package com.garbeno.opcgw.utils;

/**
 * The node still has children. Thrown by the configuration store and answered by the web mapper of CGConfigNotEmpty.
 */
public class ConfigNotEmpty extends CGConfigNotEmpty {

	public ConfigNotEmpty() {
	}
}
