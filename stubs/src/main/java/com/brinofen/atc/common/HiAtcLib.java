package com.brinofen.atc.common;

import com.brinofen.exception.HiException;
import com.brinofen.message.HiETF;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform's bean helpers: a bean's public String fields are copied to and
 * from the ETF children or Map keys of the same name in upper case.
 */
public class HiAtcLib {

    public static void setBeanPropertyFromETF(Object bean, HiETF node) throws HiException {
        for (Field f : stringFields(bean)) {
            String value = node.getChildValue(f.getName().toUpperCase());
            if (value != null) {
                set(bean, f, value);
            }
        }
    }

    public static void setBeanPropertyFromMap(Object bean, Map map) throws HiException {
        for (Field f : stringFields(bean)) {
            Object value = map.get(f.getName().toUpperCase());
            if (value != null) {
                set(bean, f, value.toString());
            }
        }
    }

    public static void setETFFromBeanProperty(Object bean, HiETF node) throws HiException {
        try {
            for (Field f : stringFields(bean)) {
                String value = (String) f.get(bean);
                if (value != null) {
                    node.setChildValue(f.getName().toUpperCase(), value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new HiException(e);
        }
    }

    private static Field[] stringFields(Object bean) {
        List<Field> fields = new ArrayList<Field>();
        for (Field f : bean.getClass().getFields()) {
            if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers())) {
                fields.add(f);
            }
        }
        return fields.toArray(new Field[0]);
    }

    private static void set(Object bean, Field f, String value) throws HiException {
        try {
            f.set(bean, value);
        } catch (IllegalAccessException e) {
            throw new HiException(e);
        }
    }
}
