package com.garbeno.opcgw.cloudgateway;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * Configuration of this gateway. The gateway property file is named by the system property
 * opcgw.gateway.properties; it holds SIEBEL_CONFIG_HOME and the registry connect information.
 */
public class CGConfig {

	public static final String PROPFILE_SETTING = "opcgw.gateway.properties";
	private static final CGConfig m_instance = new CGConfig();

	private CGConfig() {
	}

	public static CGConfig getInstance() {
		return m_instance;
	}

	/**
	 * Path of the gateway property file, or null when the setting is absent.
	 */
	public String GetPropFileName() {
		return System.getProperty(PROPFILE_SETTING);
	}

	/**
	 * The SSL context for calls to other gateways: the JVM's default, made from the
	 * javax.net.ssl key and trust store settings.
	 */
	public SSLContext getSSLContext() {
		try {
			return SSLContext.getDefault();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
