/*
 * SAX handler base that collects AFData objects while a document is parsed. startDocument replaces
 * the list with a fresh empty one, so getObjects returns null before any parse and a new list
 * after each parse starts. The element and text callbacks are abstract, and the protected tagName,
 * currentObject and totalNum fields are there for them to use.
 */
package com.torrilin.network;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class AFXMLParser extends DefaultHandler implements AFParser{
	
	protected ArrayList<AFData> objects=null;
	protected AFData currentObject;
	
	public ArrayList<AFData> getObjects() {
		return objects;
	}

	@Override
	public void startDocument() throws SAXException {
		objects = new ArrayList<AFData>();
	}
	
	protected int totalNum;
	public int getTotalNum() {
		return totalNum;
	}

	protected String tagName;
	
	@Override
	public abstract void characters(char[] ch, int start, int length);
	
	@Override
	public abstract void endElement(String uri, String localName, String qName);
	
	@Override
	public abstract void startElement(String uri, String localName,
			String qName, Attributes att);
	
	
}
