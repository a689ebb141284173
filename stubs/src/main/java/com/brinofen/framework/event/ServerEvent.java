package com.brinofen.framework.event;

import com.brinofen.hilog4j.Logger;

/**
 * Stand-in for the host platform's server event: it carries the server's logger.
 */
public class ServerEvent {
    private final Logger log;

    public ServerEvent(Logger log) {
        this.log = log;
    }

    public Logger getLog() {
        return log;
    }
}
