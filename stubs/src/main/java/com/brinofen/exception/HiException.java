package com.brinofen.exception;

/**
 * Stand-in for the host platform's HiException: an error code, with an optional argument, as the
 * message.
 */
public class HiException extends Exception {

    public HiException(String code) {
        super(code);
    }

    public HiException(String code, String arg) {
        super(code + ":" + arg);
    }

    public HiException(Throwable cause) {
        super(cause);
    }

    public HiException(String code, String arg, Throwable cause) {
        super(code + ":" + arg, cause);
    }
}
