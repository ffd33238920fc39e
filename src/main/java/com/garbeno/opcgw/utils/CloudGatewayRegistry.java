package com.garbeno.opcgw.utils;

import com.garbeno.opcgw.cloudgateway.CGConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Registry connect information of this gateway, kept in the gateway property file under
 * RegistryConnectString, RegistryUserName and RegistryUserPassword.
 */
public class CloudGatewayRegistry {

	public static final String REGCONNECTSTRING = "RegistryConnectString";
	public static final String REGUSERNAME = "RegistryUserName";
	public static final String REGUSERPASSWORD = "RegistryUserPassword";

	/**
	 * Returns null when there is no property file or it holds no connect string.
	 */
	public RegistryConnectInfo getCGRegistryConnectString() throws IOException {
		String fileName = CGConfig.getInstance().GetPropFileName();
		if (fileName == null || !new java.io.File(fileName).isFile())
			return null;
		Properties prop = new Properties();
		try (InputStream is = new FileInputStream(fileName)) {
			prop.load(is);
		}
		if (prop.getProperty(REGCONNECTSTRING) == null)
			return null;
		RegistryConnectInfo rci = new RegistryConnectInfo();
		rci.setConnectString(prop.getProperty(REGCONNECTSTRING));
		rci.setUserName(prop.getProperty(REGUSERNAME));
		rci.setUserPassword(prop.getProperty(REGUSERPASSWORD));
		return rci;
	}
}
