package com.brinofen.message;

import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.util.HiICSProperty;

import java.util.HashMap;

/**
 * Stand-in for the host platform's message context: the current message, the paras the host
 * fills for a component, and the database of the setting ics.db.url.
 */
public class HiMessageContext {
    private static final ThreadLocal<HiMessageContext> current = new ThreadLocal<HiMessageContext>();
    private final HashMap<String, Object> paras = new HashMap<String, Object>();
    private HiMessage currentMsg;
    private HiDataBaseUtil dbUtil;

    public static void setCurrentMessageContext(HiMessageContext ctx) {
        current.set(ctx);
    }

    public void setCurrentMsg(HiMessage msg) {
        currentMsg = msg;
    }

    public HiMessage getCurrentMsg() {
        return currentMsg;
    }

    public void setPara(String name, Object value) {
        paras.put(name, value);
    }

    public Object getPara(String name) {
        return paras.get(name);
    }

    public HiDataBaseUtil getDataBaseUtil() {
        if (dbUtil == null) {
            dbUtil = new HiDataBaseUtil(HiICSProperty.getProperty("ics.db.url"));
        }
        return dbUtil;
    }
}
