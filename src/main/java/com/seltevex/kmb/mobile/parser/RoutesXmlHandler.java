/*
 * A SAX handler that turns each route element into a HashMap keyed by the names of seven child
 * tags and collects the maps in a list. startDocument makes the list, and startElement opens a new
 * map at each route and sets a flag for each recognised child. characters buffers text while any
 * child flag is set. endElement stores the trimmed text under the child's key, clears the buffer
 * and appends the map when its route closes.
 */
package com.seltevex.kmb.mobile.parser;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class RoutesXmlHandler extends DefaultHandler {
    private StringBuffer text = new StringBuffer();    
    /**
     * Null until startDocument; getRoutes gives the list built by the latest parse.
     */
    ArrayList routes;
    /**
     * Child elements must sit inside a route, because this map stays null until the first route
     * opens.
     */
    HashMap currentRoute;
    
    /**
     * Each child tag name is also the key its value is stored under.
     */
    private String routesTag = "routes";
    private String routeTag = "route";
    private String interchangeTag = "interchange_area";
    private String firstRouteTag = "first_route_no";
    private String firstBoundTag = "first_bound";
    private String firstStopSeqTag = "first_stop_seq";
    private String secondRouteTag = "second_route_no";
    private String secondBoundTag = "second_bound";
    private String secondStopSeqTag = "second_stop_seq";
    
    private boolean inRoutes = false;
    private boolean inRoute = false;
    private boolean inInterchange = false;
    private boolean inFirstRoute = false;
    private boolean inFirstBound = false;
    private boolean inFirstStopSeq = false;
    private boolean inSecondRoute = false;
    private boolean inSecondBound = false;
    private boolean inSecondStopSeq = false;
    
    public ArrayList getRoutes() {
        return routes;
    }
    
    // ===========================================================
    // Methods
    // ===========================================================
    
    @Override
    public void characters(char[] ch, int start, int length) {
        // Text outside the seven child tags, such as whitespace between route elements, is
        // dropped.
        if (inInterchange || inFirstRoute || inFirstBound || inFirstStopSeq || inSecondRoute || inSecondBound || inSecondStopSeq) {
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
        if (localName.equals(routesTag)) {
            if (inRoutes) {
                inRoutes = false;
            }
        } 
        else if(localName.equals(routeTag)) {
            if (inRoute) {
                inRoute = false;
                // The map is appended only when its route closes. A route missing a child simply
                // lacks that key, and a repeated child overwrites the earlier value.
                routes.add(currentRoute);
            }
        }
        else if(localName.equals(interchangeTag)) {
            if (inInterchange) {
                inInterchange = false;
                // For example, an interchange_area element containing " Mong Kok " stores "Mong
                // Kok". Clearing the buffer afterwards keeps each field's text separate.
                currentRoute.put("interchange_area", text.toString().trim());
                text.setLength(0);
            }
        }
        else if(localName.equals(firstRouteTag)) {
            if (inFirstRoute) {
                inFirstRoute = false;
                currentRoute.put("first_route_no", text.toString().trim());
                text.setLength(0);
            }
        }
        else if(localName.equals(firstBoundTag)) {
            if (inFirstBound) {
                inFirstBound = false;
                currentRoute.put("first_bound", text.toString().trim());
                text.setLength(0);
            }
        }
        else if(localName.equals(firstStopSeqTag)) {
            if (inFirstStopSeq) {
                inFirstStopSeq = false;
                // Values stay strings even when numeric, so a stop sequence of 12 is stored as
                // "12".
                currentRoute.put("first_stop_seq", text.toString().trim());
                text.setLength(0);
            }
        }
        else if(localName.equals(secondRouteTag)) {
            if (inSecondRoute) {
                inSecondRoute = false;
                currentRoute.put("second_route_no", text.toString().trim());
                text.setLength(0);
            }
        }
        else if(localName.equals(secondBoundTag)) {
            if (inSecondBound) {
                inSecondBound = false;
                currentRoute.put("second_bound", text.toString().trim());
                text.setLength(0);
            }
        }
        else if(localName.equals(secondStopSeqTag)) {
            if (inSecondStopSeq) {
                inSecondStopSeq = false;
                currentRoute.put("second_stop_seq", text.toString().trim());
                text.setLength(0);
            }
        }
    }
    
    /** Gets be called on the following structure:
     * <tag>characters</tag> */
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        if (localName.equals(routesTag)) {
            inRoutes = true;
        } 
        else if (localName.equals(routeTag)) {
            // A fresh map for every route keeps the list entries from sharing one object.
            inRoute = true;
            currentRoute = new HashMap();
        }
        else if(localName.equals(interchangeTag)) {
            inInterchange = true;
        }
        else if(localName.equals(firstRouteTag)) {
            inFirstRoute = true;
        }
        else if(localName.equals(firstBoundTag)) {
            inFirstBound = true;
        }
        else if(localName.equals(firstStopSeqTag)) {
            inFirstStopSeq = true;
        }
        else if(localName.equals(secondRouteTag)) {
            inSecondRoute = true;
        }
        else if(localName.equals(secondBoundTag)) {
            inSecondBound = true;
        }
        else if(localName.equals(secondStopSeqTag)) {
            inSecondStopSeq = true;
        }
    }
    
    @Override
    public void startDocument() {
        // Each parse starts a new list, so a handler reused for another document no longer returns
        // the earlier routes.
        routes = new ArrayList();
    }
}
