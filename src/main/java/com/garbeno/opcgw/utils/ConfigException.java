package com.garbeno.opcgw.utils;

/**
 * Failure of a configuration store operation that is not an I/O failure.
 */
public class ConfigException extends Exception {

	public ConfigException() {
	}
}
