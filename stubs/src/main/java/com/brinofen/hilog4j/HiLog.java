package com.brinofen.hilog4j;

import com.brinofen.message.HiMessage;

/**
 * Stand-in for the host platform's logger factory: one logger per trace name, and a message's
 * logger is that of its server.
 */
public class HiLog {

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public static Logger getLogger(HiMessage msg) {
        return new Logger(String.valueOf(msg.getHeadItem("SDT")));
    }
}
