package com.garbeno.opcgw.utils;

/**
 * The node has another version. Thrown by the configuration store and answered by the web mapper of CGConfigBadVersion.
 */
public class ConfigBadVersion extends CGConfigBadVersion {

	public ConfigBadVersion() {
	}
}
