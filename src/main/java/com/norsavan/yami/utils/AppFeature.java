/*
 * Names the server modes and holds the selected one, shared statically.
 */
package com.norsavan.yami.utils;

public class AppFeature {
    public static String TESTSERVER = "test_server";
    public static String FULLSERVER = "full";
    /**
     * Non-final, so any code can switch modes; it starts as full.
     */
    public static String mProject = FULLSERVER;
}
