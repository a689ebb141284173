package com.brinofen.ics.param.info;

import com.brinofen.ics.datafmt.json.HiJSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host platform's parameter service: the store that handlers publish their
 * values in, by handler name.
 */
public class HiParamMain {
    private static final HiParamMain instance = new HiParamMain();
    final Map<String, Object> store = new ConcurrentHashMap<String, Object>();

    public static HiParamMain getInstance() {
        return instance;
    }

    public HiJSONObject getParam(String name) {
        return (HiJSONObject) store.get(name);
    }
}
