package com.brinofen.atc.common;

import com.brinofen.exception.HiException;
import com.brinofen.message.HiETF;

/**
 * Stand-in for the host platform's argument helpers.
 */
public class HiArgUtils {

    /** The value of the child node name; HiException when the node has no such child. */
    public static String getStringNotNull(HiETF node, String name) throws HiException {
        String value = node.getChildValue(name);
        if (value == null) {
            throw new HiException("220320", name);
        }
        return value;
    }
}
