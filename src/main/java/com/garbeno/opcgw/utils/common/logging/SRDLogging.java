/*
 * Holds one process-wide Log4j Logger that callers either hand in through setLogger or build
 * through configureDefaultLogger. Both setters replace the same m_logger field on the single
 * shared instance, so the last call wins for every user of getLogger. getLogger returns null until
 * one of them has run. The default setup attaches an INFO-level file appender to the
 * "GtwySvcFrmwrkLog" logger configuration.
 */
package com.garbeno.opcgw.utils.common.logging;

import java.io.File;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.status.StatusLogger;

public class SRDLogging {

  private static SRDLogging instance = null;
  private Logger m_logger = null;
  private static Object mutex = new Object();

  /**
   * Creates the instance lazily; the second null check inside the lock keeps two racing threads
   * from building two instances.
   */
  public static SRDLogging getInstance() {
    if (instance == null) {
      // Make it Thread safe
      synchronized (mutex) {
        if (instance == null) {
          instance = new SRDLogging();
        }
      }

    }
    return instance;
  }

  public synchronized void setLogger(Logger in_logger) {
    m_logger = in_logger;
  }

  public Logger getLogger() {
    return m_logger;
  }

  public synchronized void configureDefaultLogger(String logDir) {
    // Silences Log4j's own internal status messages while the configuration below is changed.
    StatusLogger.getLogger().setLevel(Level.OFF);

    String level = Level.INFO.toString();
    Level log_level = Level.toLevel(level);

    // Writes to GatewayServiceFramework.log under logDir, appending to an existing file and
    // flushing after every event.
    FileAppender.Builder appenderBuilder = FileAppender.newBuilder()
        .withName("GTWY").withFileName(logDir + File.separator + "GatewayServiceFramework.log")
        .withAppend(true).withImmediateFlush(true);
    PatternLayout.Builder layoutBuilder = PatternLayout.newBuilder();
    layoutBuilder.withPattern("%d %-5level %logger{36} : %msg%n");
    appenderBuilder.withLayout(layoutBuilder.build());

    Appender appender = appenderBuilder.build();

    LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
    // If no configuration has exactly this name, Log4j returns the nearest ancestor's
    // configuration, often the root one.
    LoggerConfig loggerConfig = ctx.getConfiguration().getLoggerConfig("GtwySvcFrmwrkLog");

    // The appender is started before it is attached so that it can accept events as soon as they
    // arrive.
    appender.start();
    loggerConfig.removeAppender("DefaultConsole-3");
    loggerConfig.addAppender(appender, log_level, null);
    Configurator.setLevel("GtwySvcFrmwrkLog", Level.INFO);

    m_logger = LogManager.getLogger("GtwySvcFrmwrkLog");

  }
}
