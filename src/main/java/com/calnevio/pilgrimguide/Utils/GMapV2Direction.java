/*
 * getDocument builds a Directions XML URL from two points and a travel mode, sends it through
 * GlobalData.rewriteUrl, and parses the answer into a DOM document. getDirection walks that
 * document's step elements in order and collects their start and end points. It uses getLocation
 * to read each point's lat and lng text. A failed fetch gives a null document, and getDirection
 * turns that into an empty list.
 */
package com.calnevio.pilgrimguide.Utils;

import com.calnevio.pilgrimguide.GlobalData;
import com.google.android.gms.maps.model.LatLng;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Route between two points from the Directions API in XML. getDocument does network I/O, so it
 * must run off the main thread.
 */
public class GMapV2Direction {

    /** The Directions answer, or null when it cannot be fetched or parsed. */
    public Document getDocument(LatLng start, LatLng end, String mode) {
        // The coordinates are joined with Double's default text form, and mode is added as given,
        // without URL encoding.
        String url = "https://maps.googleapis.com/maps/api/directions/xml?"
                + "origin=" + start.latitude + "," + start.longitude
                + "&destination=" + end.latitude + "," + end.longitude
                + "&sensor=false&units=metric&mode=" + mode;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(GlobalData.rewriteUrl(url)).openConnection();
            try {
                InputStream in = connection.getInputStream();
                try {
                    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                } finally {
                    // The stream is closed, and in the outer finally the connection is
                    // disconnected, even when parsing throws.
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any failure, from network errors or an HTTP error status raised by getInputStream to
            // an XML parse error, ends in null.
            e.printStackTrace();
            return null;
        }
    }

    /** The route's points in order, from each step's start and end; empty without a route. */
    public ArrayList<LatLng> getDirection(Document doc) {
        ArrayList<LatLng> points = new ArrayList<>();
        if (doc == null) {
            return points;
        }
        NodeList steps = doc.getElementsByTagName("step");
        for (int i = 0; i < steps.getLength(); i++) {
            Element step = (Element) steps.item(i);
            LatLng start = getLocation(step, "start_location");
            LatLng last = points.isEmpty() ? null : points.get(points.size() - 1);
            // A step's start is skipped when it equals the previous end: steps A→B and B→C give
            // [A, B, C] rather than [A, B, B, C].
            if (last == null || last.latitude != start.latitude || last.longitude != start.longitude) {
                points.add(start);
            }
            points.add(getLocation(step, "end_location"));
        }
        return points;
    }

    private LatLng getLocation(Element step, String name) {
        // Reads the first element of that name under the step; the text is trimmed because
        // whitespace around the number would make parseDouble fail.
        Element location = (Element) step.getElementsByTagName(name).item(0);
        double lat = Double.parseDouble(location.getElementsByTagName("lat").item(0).getTextContent().trim());
        double lng = Double.parseDouble(location.getElementsByTagName("lng").item(0).getTextContent().trim());
        return new LatLng(lat, lng);
    }
}
