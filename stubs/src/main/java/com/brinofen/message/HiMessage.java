package com.brinofen.message;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Stand-in for the host platform's message: head items and a body.
 */
public class HiMessage implements Serializable {
    private final HashMap<String, Object> head = new HashMap<String, Object>();
    private Object body;

    public HiMessage(String svr, String msgTyp) {
        head.put("SVR", svr);
        head.put("MSG_TYP", msgTyp);
    }

    public void setHeadItem(String name, Object value) {
        head.put(name, value);
    }

    public Object getHeadItem(String name) {
        return head.get(name);
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public Object getBody() {
        return body;
    }
}
