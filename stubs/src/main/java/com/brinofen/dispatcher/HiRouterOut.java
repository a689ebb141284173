package com.brinofen.dispatcher;

import com.brinofen.exception.HiException;
import com.brinofen.message.HiMessage;

/**
 * Stand-in for the host platform's router. There are no servers to route to here: a message that
 * names its server (head item SDT) is handed back as its own reply; one that names none fails.
 */
public class HiRouterOut {

    public static HiMessage syncProcess(HiMessage msg) throws HiException {
        Object sdt = msg.getHeadItem("SDT");
        if (sdt == null || sdt.toString().trim().length() == 0) {
            throw new HiException("215019", "SDT");
        }
        return msg;
    }
}
