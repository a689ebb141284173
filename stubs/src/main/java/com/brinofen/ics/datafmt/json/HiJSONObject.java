package com.brinofen.ics.datafmt.json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host platform's JSON object: an ordered map of keys to any values.
 */
public class HiJSONObject extends LinkedHashMap<Object, Object> {

    public static HiJSONObject fromObject(Map map) {
        HiJSONObject obj = new HiJSONObject();
        obj.putAll(map);
        return obj;
    }

    public Enumeration<Object> keys() {
        return Collections.enumeration(new ArrayList<Object>(keySet()));
    }

    public HiJSONObject getJSONObject(Object key) {
        return (HiJSONObject) get(key);
    }

    public String getString(Object key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }
}
