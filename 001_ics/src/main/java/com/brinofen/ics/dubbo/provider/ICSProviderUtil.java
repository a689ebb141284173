/*
 * Converts between the Dubbo JSON types and dom4j XML, turning JSON objects into nested elements
 * under a Root element and back again. JSONToXml walks the JSON recursively, and XmlToJSON
 * rebuilds nested JSONObjects from the element tree; main prints a sample conversion.
 */
package com.brinofen.ics.dubbo.provider;

import com.alibaba.dubbo.common.json.JSONArray;
import com.alibaba.dubbo.common.json.JSONObject;

import java.util.Iterator;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ICSProviderUtil {
    
    public static String JSONToXmlStr(JSONObject entity) {
        Element root = DocumentHelper.createElement("Root");
        root = JSONToXml(entity, root);        
        return root.asXML();
    }
    
    /**
     * Adds children to root in place and returns that same element. Values that are not objects,
     * arrays or strings, such as numbers or null, add no element.
     */
    public static Element JSONToXml(JSONObject entity,Element root){
        String key;
        Object obj;        
        for (Iterator<String> iter = entity.keys(); iter.hasNext(); ){
            key = iter.next();
            obj = entity.get(key);
            if(obj instanceof JSONObject){
                JSONToXml((JSONObject)obj,root.addElement(key));                
            }
            else if(obj instanceof JSONArray){
                JSONArray arr = (JSONArray)obj;
                // Each array member becomes its own sibling element under the same key, so
                // {"Item":[{...},{...}]} yields two Item elements, which XmlToJSON gathers back
                // into an array.
                for(int i = 0; i < arr.length(); i++){
                    JSONToXml(arr.getObject(i),root.addElement(key));    
                }
            }
            else if(obj instanceof String){
                root.addElement(key).setText((String)obj);
            }
        }
        return root;
    }
    
    /**
     * The inverse of JSONToXmlStr: the children of the root element become the keys, e.g.
     * <Root><Head><CertId>12</CertId></Head></Root> becomes {"Head":{"CertId":"12"}}.
     */
    public JSONObject XmlStrToJSON(String data) throws DocumentException {
        return XmlToJSON(DocumentHelper.parseText(data).getRootElement());
    }
    
    /**
     * An element with children becomes a JSONObject and one without becomes its text; repeated
     * siblings of one name are gathered into a JSONArray.
     */
    private static JSONObject XmlToJSON(Element root) {
        JSONObject entity = new JSONObject();
        for (Iterator<Element> iter = root.elementIterator(); iter.hasNext(); ) {
            Element el = iter.next();
            // A leaf element always comes back as a string, which is empty when the element has no
            // text.
            Object obj = el.elements().isEmpty() ? el.getText() : XmlToJSON(el);
            Object old = entity.get(el.getName());
            if (old instanceof JSONArray) {
                ((JSONArray) old).add(obj);
            } else if (old != null) {
                JSONArray arr = new JSONArray();
                arr.add(old);
                arr.add(obj);
                entity.put(el.getName(), arr);
            } else {
                entity.put(el.getName(), obj);
            }
        }
        return entity;
    }
    
    public static void main(String[] args) {
        JSONObject obj = new JSONObject();
        JSONObject headObj = new JSONObject();
        headObj.put("TransType", "11");
        headObj.put("CertId", "12");
        headObj.put("SignTyp", "13");
        headObj.put("Signature", "14");
        
        obj.put("Head", headObj);
        
        JSONObject bodyObj = new JSONObject();
        bodyObj.put("MerchantId", "21");
        bodyObj.put("InMerchantId", "22");
        bodyObj.put("TermId", "23");
        
        obj.put("Body",bodyObj);
        System.out.println(ICSProviderUtil.JSONToXmlStr(obj));
    }
}
