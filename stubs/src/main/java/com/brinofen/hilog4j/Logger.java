package com.brinofen.hilog4j;

import java.util.logging.Level;

/**
 * Stand-in for the host platform's trace logger; it writes through java.util.logging.
 */
public class Logger {
    private final java.util.logging.Logger log;

    Logger(String name) {
        log = java.util.logging.Logger.getLogger(name);
    }

    public boolean isInfoEnabled() {
        return log.isLoggable(Level.INFO);
    }

    public void info(String msg) {
        log.info(msg);
    }

    public void error(String msg) {
        log.severe(msg);
    }

    public void error(String msg, Throwable t) {
        log.log(Level.SEVERE, msg, t);
    }
}
