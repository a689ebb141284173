package com.brinofen.ics.tools;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.SAXValidator;
import org.dom4j.io.XMLWriter;
import org.dom4j.util.XMLErrorHandler;
import org.xml.sax.SAXException;

public class TestXml {

	public static void main(final String[] args) throws SAXException,
			DocumentException, ParserConfigurationException, IOException {

		// Exit code 8 covers both a missing argument and a false result from test; 0 only when
		// test returns true.
		if (args.length < 1) {
			System.out.println("### USAGE: testxml fileName");
			System.exit(8);
		}
		final String fileName = args[0];

		final TestXml testXml = new TestXml();
		if (!testXml.test(fileName)) {
			System.out.println("### file:[" + fileName + "] is invalid");
			System.exit(8);
		} else {
			System.out.println("### file:[" + fileName + "] is valid");
			System.exit(0);
		}
	}

	/**
	 * A blank or unset HWORKDIR falls back to ".", the process's current directory.
	 */
	public String getWorkDir() {

		// CHECK HWORKDIR
		final String hworkdir = System.getenv("HWORKDIR");

		if (StringUtils.isBlank(hworkdir)) {
			return ".";
		} else {
			return hworkdir;
		}
	}

	public boolean test(String fileName) throws SAXException,
			DocumentException, ParserConfigurationException, IOException {

		// Only a leading "/" counts as absolute. With HWORKDIR blank, "a/X_CTL.XML" becomes
		// "./a/X_CTL.XML".
		if (!fileName.startsWith("/")) {
			fileName = getWorkDir() + "/" + fileName;
		}

		// CHECK TEST FILE EXISTS
		final File testFile = new File(fileName);
		if (!testFile.exists()) {
			System.out.println("### file:[" + fileName + "] not exist");
			return false;
		}

		// CHECK SCHEMA FILE EXISTS
		final String schemaFileName = getSchemaFile(fileName);
		if (schemaFileName == null) {
			System.out.println("### file:[" + fileName
					+ "] is not CTL|ITF|PKG type");
			return false;
		}
		final File schemaFile = new File(schemaFileName);
		if (!schemaFile.exists()) {
			System.out.println("### schema file:[" + schemaFileName
					+ "] not exist");
			return false;
		}

		final XMLErrorHandler errorHandler = new XMLErrorHandler();

		// GET THE PARSER FACTORY
		final SAXParserFactory factory = SAXParserFactory.newInstance();
		// SET VALIDATING TO TRUE SO THE PARSER VALIDATES THE DOCUMENT
		factory.setValidating(true);
		// ENABLE NAMESPACE SUPPORT WHEN USING SCHEMA
		factory.setNamespaceAware(true);
		// FINALLY, GET A SAX PARSER
		final SAXParser parser = factory.newSAXParser();
		// FIRST, CREATE A READER FOR THE DOCUMENT TO BE EVALUATED
		final SAXReader xmlReader = new SAXReader();
		// DO NOT RESOLVE EXTERNAL ENTITIES WHILE READING THE DOCUMENT
		xmlReader.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
		xmlReader.setFeature(
				"http://xml.org/sax/features/external-parameter-entities", false);
		// This read does not validate. The schema check runs afterwards, when the already parsed
		// tree is replayed through the validating parser below.
		final Document xmlDocument = xmlReader.read(testFile);

		/*
		 * FOLLOWING TWO PROPERTIES EXPLICITLY ENFORCE A SPECIFIC SCHEMA
		 * LANGUAGE (W3C XML SCHEMA), AND PROVIDE A NON-DEFAULT LOCATION
		 * (NONAMESPACESCHEMALOCATION) WHERE THE SCHEMA FOR THIS DOCUMENT CAN
		 * BE FOUND.
		 */

		// SPECIFIES USE OF THE SCHEMA LABELED W/SCHEMALANGUAGE= URI
		parser
				.setProperty("http://java.sun.com/xml/jaxp/properties/schemaLanguage",
						"http://www.w3.org/2001/XMLSchema");

		// PROVIDES A DEFAULT SCHEMA LOCATION IF DOC LEVEL ATTRIBUTE DOESN'T
		// APPEAR
		parser
				.setProperty(
						"http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation",
						"file:" + schemaFileName);

		// CREATES A SAX VALIDATOR INITIALIZED VIA THE SAXPARSER
		final SAXValidator validator = new SAXValidator(parser.getXMLReader());

		// SETS THE ERRORHANDLER FOR VALIDATOR
		validator.setErrorHandler(errorHandler);

		// VALIDATES THE XMLDOCUMENT CREATED FROM THE INPUTFILE ARGUMENT
		validator.validate(xmlDocument);

		final XMLWriter writer = new XMLWriter(OutputFormat.createPrettyPrint());

		// IF ERRORS OCCURRED, RESULTS ARE FORMATTED WITH PROPER LINEBREAKS AND
		// INDENTATION
		if (errorHandler.getErrors().hasContent()) {
			System.out.println("XML文件通过XSD文件校验失败！");
			writer.write(errorHandler.getErrors());
			writer.flush();
			return false;
		} else {
			System.out.println("Good! XML文件通过XSD文件校验成功！");
		}

		return true;
	}

	public String getSchemaFile(final String fileName) {

		// The suffix match is case-sensitive, so "x_ctl.xml" yields null and is reported as not
		// CTL|ITF|PKG type. The schema always comes from the work directory, wherever the tested
		// file lives.
		if (fileName.endsWith("_CTL.XML")) {
			return getWorkDir() + "/conf/CTL_schema.xsd";
		} else if (fileName.endsWith("_ITF.XML")) {
			return getWorkDir() + "/conf/ITF_schema.xsd";
		} else if (fileName.endsWith("_PKG.XML")) {
			return getWorkDir() + "/conf/PKG_schema.xsd";
		}
		return null;

	}

}
