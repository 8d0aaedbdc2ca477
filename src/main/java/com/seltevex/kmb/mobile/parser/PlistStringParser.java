/*
 * A SAX handler that collects the trimmed text of every string element into a list, in document
 * order. startDocument creates a fresh list, start and end tags set and clear a flag for each tag,
 * and characters buffers text only while inside a string element. The plist and array flags are
 * tracked but do not limit which strings are kept.
 */
package com.seltevex.kmb.mobile.parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class PlistStringParser extends DefaultHandler {
    /**
     * Shared by all string elements and emptied after each one, so one value does not run into the
     * next.
     */
    private StringBuffer text = new StringBuffer();    
    ArrayList values;       
    
    private String plistTag = "plist";
    private String arrayTag = "array";
    private String stringTag = "string";
    
    private boolean inPlist = false;
    private boolean inArray = false;
    private boolean inString = false;
    
    /**
     * Null until a parse starts; each parse replaces the list.
     */
    public ArrayList getValues() {
        return values;
    }
    
    // ===========================================================
    // Methods
    // ===========================================================
    
    @Override
    public void characters(char[] ch, int start, int length) {
        if (inString) {
            text.append(ch, start, length);
        }
    }
    
    @Override
    public void endDocument() {
        // Nothing to do
    }
    
    /** Gets be called on closing tags like:
     * </tag> */
    @Override
    public void endElement(String namespaceURI, String localName, String qName) {
        if (localName.equals(plistTag)) {
            if (inPlist) {
                inPlist = false;
            }
        } 
        else if(localName.equals(arrayTag)) {
            if (inArray) {
                inArray = false;
            }
        }
        else if(localName.equals(stringTag)) {
            if (inString) {
                inString = false;
                // For example, a string element containing "  Mong Kok " adds "Mong Kok", and an
                // empty element adds "".
                values.add(text.toString().trim());
                text.setLength(0);
            }
        }
    }
    
    /** Gets be called on the following structure:
     * <tag>characters</tag> */
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        // Tags are matched on localName, so the SAX parser must be namespace-aware for localName
        // to be filled in.
        if (localName.equals(plistTag)) {
            inPlist = true;
        } 
        else if(localName.equals(arrayTag)) {
            inArray = true;
        }
        else if(localName.equals(stringTag)) {
            inString = true;
        }
    }

    @Override
    public void startDocument() {
        values = new ArrayList();
    }
}
