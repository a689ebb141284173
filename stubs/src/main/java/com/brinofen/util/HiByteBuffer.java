package com.brinofen.util;

/**
 * Stand-in for the host platform's byte buffer of a message body; it holds text.
 */
public class HiByteBuffer {
    private final StringBuilder buf = new StringBuilder();

    public HiByteBuffer append(String data) {
        buf.append(data);
        return this;
    }

    public String toString() {
        return buf.toString();
    }
}
