package com.brinofen.hilib;

import java.util.HashMap;

/**
 * Stand-in for the host platform's component arguments: name to value.
 */
public class HiATLParam extends HashMap<String, String> {

    public boolean contains(String name) {
        return containsKey(name);
    }
}
