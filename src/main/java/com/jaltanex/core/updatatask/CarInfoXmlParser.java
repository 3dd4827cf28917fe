/*
 * Turns an XML car list into CarInfo objects with an XmlPullParser, walking its events in one
 * pass. A Cars element opens a group whose name and id are copied onto the cars that follow it;
 * each Car element starts a new record that later icon, log, txt and ecu elements fill in, and the
 * record joins the result when its Car end tag arrives. The current group and the current record
 * are the only state carried from one event to the next.
 */
package com.jaltanex.core.updatatask;

import android.text.TextUtils;
import android.util.Xml;

import com.jaltanex.core.db.CarGroup;
import com.jaltanex.core.db.CarInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class CarInfoXmlParser {

    /**
     * 解析出车型对应名称
     */
    public List<CarInfo> parseCarInfos(String str) {
        // Stays null for null or empty input. The list is created at START_DOCUMENT, and if
        // parsing throws, null is returned instead of the cars added so far.
        List<CarInfo> carInfos = null;
        if (!TextUtils.isEmpty(str)) {
            // Current record, replaced at each Car start tag and never cleared.
            CarInfo carinfo = null;
            // Current group, replaced at each Cars start tag; a Car that comes before any Cars
            // element gets no group fields.
            CarGroup aCarGroup = null;
            XmlPullParser parser = Xml.newPullParser();
            InputStream stream = new ByteArrayInputStream(str.getBytes());
            try {
                parser.setInput(stream, "UTF-8");
                int eventType = parser.getEventType();
                // Each pass handles the current event and then calls next() at the bottom; the
                // text branches below also call next() themselves, so the closing call steps past
                // the node they already consumed.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            carInfos = new ArrayList<>();
                            break;
                        case XmlPullParser.START_TAG:
                            if (parser.getName().equals("Cars")) {//车系标签
                                aCarGroup = new CarGroup();
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    if (parser.getAttributeName(i).equals("name")) {
                                        aCarGroup.setName(parser.getAttributeValue(i));
                                    } else if (parser.getAttributeName(i).equals("id")) {
                                        aCarGroup.setGroupID(parser.getAttributeValue(i));
                                    }
                                }
                            } else if (parser.getName().equals("Car")) {//车型标签
                                carinfo = new CarInfo();
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    if (parser.getAttributeName(i).equals("id")) {
                                        carinfo.setCarID(parser.getAttributeValue(i));
                                        // Group name and id are copied only when the Car has an id
                                        // attribute, and only from the latest Cars element seen.
                                        if (aCarGroup != null) {
                                            carinfo.setCarGroup(aCarGroup.getName());
                                            carinfo.setCarGroupID(aCarGroup.getGroupID());
                                        }
                                    }
                                }
                            } else if (parser.getName().equals("icon")) {
                                // Moves onto the text node inside the element. An empty element
                                // has none and leaves the path unset.
                                parser.next();
                                if (carinfo != null && parser.getEventType() == XmlPullParser.TEXT) {
                                    // replace swaps every occurrence of the letters bmp, not just
                                    // the extension: a.bmp becomes a.png.
                                    String carIconPath = parser.getText().replace("bmp", "png");
                                    carinfo.setCarIconPath(carIconPath);
                                }
                            } else if (parser.getName().equals("log")) {
                                parser.next();
                                if (carinfo != null && parser.getEventType() == XmlPullParser.TEXT) {
                                    // Only the log text is trimmed; txt and icon text keep any
                                    // surrounding whitespace.
                                    carinfo.setCarLogPath(parser.getText().trim());
                                }
                            } else if (parser.getName().equals("txt")) {
                                parser.next();
                                if (carinfo != null && parser.getEventType() == XmlPullParser.TEXT) {
                                    carinfo.setCarName(parser.getText());
                                }
                            } else if (parser.getName().equals("ecu")) {
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    if (parser.getAttributeName(i).equals("path")) {
                                        if (carinfo != null) {
                                            // The regex "\\\\" matches a single backslash, so a
                                            // path a\b becomes a/b before the importer joins it to
                                            // the data directory.
                                            carinfo.setCarDataPath(parser.getAttributeValue(i).replaceAll("\\\\", "/"));
                                        }
                                    }
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (parser.getName().equals("Car")) {//car标签
                                // Each Car end tag adds its record once; nothing checks for
                                // duplicate ids, so repeated Car elements give repeated entries.
                                if (carInfos != null && carinfo != null) {
                                    carInfos.add(carinfo);
                                }
                            }
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
                carInfos = null;
            } finally {
                try {
                    // Closed in finally so the byte stream is released whether parsing finished or
                    // threw.
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return carInfos;
    }
}
