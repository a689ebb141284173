package com.brinofen.util;

/**
 * Stand-in for the host platform's settings: a setting is a system property (-Dname=value), and
 * the work dir is the environment variable HWORKDIR ("." when it is blank).
 */
public class HiICSProperty {

    public static String getProperty(String name) {
        return System.getProperty(name);
    }

    public static String getWorkDir() {
        String dir = System.getenv("HWORKDIR");
        return dir == null || dir.trim().length() == 0 ? "." : dir;
    }
}
