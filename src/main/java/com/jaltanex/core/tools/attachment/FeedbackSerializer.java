/*
 * Turns any object into an XML string with XStream through PrettyXmlDriver, so indenting, the
 * header and its declared charset follow the flags passed in.
 */
package com.jaltanex.core.tools.attachment;

import com.thoughtworks.xstream.XStream;

public class FeedbackSerializer {
    public static String serialize(Object data, boolean autoFormat, boolean withHead, String charSet) {
        XStream xs = new XStream(new PrettyXmlDriver(autoFormat, withHead, charSet));
        xs.autodetectAnnotations(true);
        return xs.toXML(data);
    }
}
