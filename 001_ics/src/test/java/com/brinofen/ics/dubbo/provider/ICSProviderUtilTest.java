/*
 * Checks that ICSProviderUtil turns a JSON message into XML and back again, and that its main
 * prints XML. The one sample covers each shape the converter handles: a nested object, an array of
 * objects and plain string values. Going to XML and back must give the same Head and Body values.
 */
package com.brinofen.ics.dubbo.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.dubbo.common.json.JSON;
import com.alibaba.dubbo.common.json.JSONArray;
import com.alibaba.dubbo.common.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ICSProviderUtilTest {

    /**
     * Head holds one field. Body holds an Item array of two objects, where the second has a nested
     * Sub object, plus a plain Amt value.
     */
    private static JSONObject sample() throws Exception {
        return (JSONObject) JSON.parse("{\"Head\":{\"CertId\":\"12\"},"
                + "\"Body\":{\"Item\":[{\"No\":\"1\"},{\"No\":\"2\",\"Sub\":{\"A\":\"x\"}}],\"Amt\":\"9\"}}");
    }

    @Test
    public void jsonToXmlWritesNestedObjectsAndRepeatedSiblings() throws Exception {
        String xml = ICSProviderUtil.JSONToXmlStr(sample());
        assertTrue(xml, xml.startsWith("<Root>") && xml.endsWith("</Root>"));
        assertTrue(xml, xml.contains("<Head><CertId>12</CertId></Head>"));
        // Array elements are expected as consecutive sibling Item elements in array order, with no
        // element wrapping them.
        assertTrue(xml, xml.contains("<Item><No>1</No></Item><Item><No>2</No><Sub><A>x</A></Sub></Item>"));
        assertTrue(xml, xml.contains("<Amt>9</Amt>"));
    }

    @Test
    public void xmlToJsonIsTheInverse() throws Exception {
        JSONObject back = new ICSProviderUtil().XmlStrToJSON(ICSProviderUtil.JSONToXmlStr(sample()));
        assertEquals("12", back.getObject("Head").getString("CertId"));
        JSONObject body = back.getObject("Body");
        assertEquals("9", body.getString("Amt"));
        // The two sibling Item elements are expected to read back as one JSONArray under the key
        // Item, not as separate keys.
        JSONArray items = body.getArray("Item");
        assertEquals(2, items.length());
        assertEquals("1", items.getObject(0).getString("No"));
        assertEquals("x", items.getObject(1).getObject("Sub").getString("A"));
        // A single Head element reads back as an object rather than a one-element array, and Root
        // does not appear as a key in the result.
        assertEquals("{\"Head\":{\"CertId\":\"12\"}}", JSON.json(new ICSProviderUtil()
                .XmlStrToJSON("<Root><Head><CertId>12</CertId></Head></Root>")));
    }

    @Test
    public void mainPrintsTheSampleAsXml() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush is on so each println reaches buf; the finally block restores the real
        // System.out even if main throws.
        System.setOut(new PrintStream(buf, true));
        try {
            ICSProviderUtil.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String xml = buf.toString().trim();
        assertTrue(xml, xml.contains("<Head>") && xml.contains("<CertId>12</CertId>")
                && xml.contains("<MerchantId>21</MerchantId>"));
    }
}
