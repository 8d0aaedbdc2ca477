package com.seltevex.kmb.mobile.engine;

/**
 * The route that the screens hand on to the route screens: the list that opens a route sets it,
 * and the route screens and their tabs read it.
 */
public class RouteSelection
{
    /** The picked start and end areas that the search results compare a stop's area with. */
    public static String GET_ON = "";
    public static String GET_OFF = "";
    public static String START_AREA = "";
    public static String END_AREA = "";

    public static String routeNo = "";
    public static String bound = "";
    public static String startArea = "";
    public static String endArea = "";
    public static String nearestSeq = "";

    public static String selectedRouteNo = "";
    public static String selectedBound = "";
    public static String selectedStopIndex = "";

    public static String area = "";
    public static String firstRouteNo = "";
    public static String firstBound = "";
    public static String secondRouteNo = "";
    public static String secondBound = "";
    public static String thirdRouteNo = "";
    public static String thirdBound = "";
    public static String interchangeIndex = "";
    public static String firstInterchangeStop = "";

    public static String startPoint = "";
    public static String endPoint = "";
    public static String selection = "";
    public static String defaultLocale = "";

    /** Called after routeNo and bound are set: the route starts with no stop picked on it. */
    public static void refresh()
    {
        nearestSeq = "";
        selectedStopIndex = "";
        // A route opened outside the point-to-point search has no get-on/get-off areas.
        startArea = "";
        endArea = "";
    }

    /** Makes the picked route (selectedRouteNo, selectedBound) the current one. */
    public static void commitSelection()
    {
        routeNo = selectedRouteNo;
        bound = selectedBound;
        refresh();
    }
}
