/*
 * Percent-encodes spaces and newlines in text, and replaces each literal test_id with a given id.
 */
package com.ixnobex.developer.idcard.util;

public class ContentReplace {

    public String replaceSpace(String s) {
        return s.replaceAll(" ", "%20").replaceAll("\n", "%0A");
    }

    public String replaceLocationid(String str, String locationid) {
        return str.replaceAll("test_id", locationid);
    }
}
