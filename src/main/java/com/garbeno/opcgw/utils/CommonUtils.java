/*
 * Static helpers that probe a TCP port, test whether a string parses as an int, and look up
 * SIEBEL_CONFIG_HOME.
 */
package com.garbeno.opcgw.utils;

import com.garbeno.opcgw.cloudgateway.CGConfig;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.util.Properties;

public class CommonUtils {
	
	public static boolean isPortInUse(String host, int port)
	{
	    // Assume no connection is possible.
	    boolean result = false;

	    // Connecting and at once closing succeeds only if something accepts on host and port; any
	    // failure, such as an unknown host, leaves false.
	    try 
	    {
	        (new Socket(host, port)).close();
	        
	        result = true;
	    }
	    catch(Exception e)
	    {
	        // Could not connect.
	    }

	    return result;
	}
	public static boolean isInteger(String s) {
	    try { 
	        Integer.parseInt(s); 
	    } catch(NumberFormatException e) { 
	        return false; 
	    } catch(NullPointerException e) {
	        return false;
	    }
	    // only got here if we didn't return false
	    return true;
	}
	
	public static String getSiebelHome()
	{
		try {
			// If the file named by CGConfig can't be opened or loaded, the environment variable is
			// used. A readable file without the key returns null instead.
			String fileName = CGConfig.getInstance().GetPropFileName();
			try (InputStream is = new FileInputStream(fileName)) {
				Properties prop = new Properties();
				prop.load(is);
				return prop.getProperty("SIEBEL_CONFIG_HOME");
			}
		} catch (Exception e) 
		{
			return System.getenv("SIEBEL_CONFIG_HOME");
		} 
		
	}
}
