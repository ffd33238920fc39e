/*
 * Wraps a log4j Logger behind four gateway log methods; getLogger builds a new wrapper on each
 * call around the log4j logger for the given class, and each method passes the message straight to
 * log4j.
 */
package com.garbeno.opcgw.cloudgateway.log;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Gateway logger over log4j.
 */
public class CloudGatewayLogger {

	private Logger m_logger;

	private CloudGatewayLogger(Logger logger) {
		m_logger = logger;
	}

	public static CloudGatewayLogger getLogger(Class<?> cls) {
		return new CloudGatewayLogger(LogManager.getLogger(cls));
	}

	public void logdebug(String msg) {
		m_logger.debug(msg);
	}

	public void loginfo(String msg) {
		m_logger.info(msg);
	}

	public void logerror(String msg) {
		m_logger.error(msg);
	}

	public void logexception(String msg, Exception e) {
		m_logger.error(msg, e);
	}
}
