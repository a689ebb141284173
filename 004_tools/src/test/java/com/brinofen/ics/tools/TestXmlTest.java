/*
 * Checks that TestXml validates work-directory XML files against a schema chosen from the file
 * name's suffix. A good _CTL file passes and a bad one fails; a missing file, a schema file and an
 * _ITF file all fail.
 */
package com.brinofen.ics.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TestXmlTest {
    private final TestXml testXml = new TestXml();

    @Test
    public void validFilePassesAndInvalidFileFails() throws Exception {
        assertTrue(testXml.test("GOOD_CTL.XML"));
        assertFalse(testXml.test("BAD_CTL.XML"));
    }

    @Test
    public void missingFileWrongTypeAndMissingSchemaFail() throws Exception {
        assertFalse(testXml.test("NONE_CTL.XML"));
        assertFalse(testXml.test("conf/CTL_schema.xsd"));
        assertFalse(testXml.test("GOOD_ITF.XML"));
        String dir = testXml.getWorkDir();
        // For /x/A_PKG.XML the PKG suffix maps to conf/PKG_schema.xsd under the work directory.
        // Lowercase a_ctl.xml gets no schema, so the suffix match is case-sensitive.
        assertEquals(dir + "/conf/PKG_schema.xsd", testXml.getSchemaFile("/x/A_PKG.XML"));
        assertNull(testXml.getSchemaFile("a_ctl.xml"));
    }
}
