package com.brinofen.parse;

import org.dom4j.Element;

/**
 * Stand-in for the host platform's pre-treatment of configuration XML; it leaves the tree as it is.
 */
public class HiPretreatment01 {

    public static void process(Element root) {
    }
}
