package com.brinofen.message;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's ETF tree: a node with a name, a text value and ordered
 * children.
 */
public class HiETF {
    private final String name;
    private String value;
    private final List<HiETF> children = new ArrayList<HiETF>();

    public HiETF(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public List<HiETF> getChildNodes() {
        return children;
    }

    public HiETF getChildNode(String name) {
        for (HiETF child : children) {
            if (child.name.equals(name)) {
                return child;
            }
        }
        return null;
    }

    public HiETF appendNode(String name) {
        HiETF child = new HiETF(name);
        children.add(child);
        return child;
    }

    public HiETF appendNode(String name, String value) {
        HiETF child = appendNode(name);
        child.value = value;
        return child;
    }

    public void setChildValue(String name, String value) {
        HiETF child = getChildNode(name);
        if (child == null) {
            appendNode(name, value);
        } else {
            child.value = value;
        }
    }

    public String getChildValue(String name) {
        HiETF child = getChildNode(name);
        return child == null ? null : child.value;
    }

    /** Value of a dotted path below this node, such as GWA.AC_DT; null when a step is missing. */
    public String getGrandChildValue(String path) {
        HiETF node = this;
        for (String step : path.split("\\.")) {
            node = node.getChildNode(step);
            if (node == null) {
                return null;
            }
        }
        return node.value;
    }
}
