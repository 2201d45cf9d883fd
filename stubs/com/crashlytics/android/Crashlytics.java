// Stand-in for Crashlytics (crash reporting service, not served by any registry): keeps the user
// name that the app sets and reports nothing.
package com.crashlytics.android;

public class Crashlytics {
    static String userName = "";

    public static void setUserName(String name) {
        userName = name;
    }
}
