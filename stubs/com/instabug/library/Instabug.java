// Stand-in for Instabug (crash and bug reporting), which the registry does not serve. Plain: it
// keeps nothing and shows nothing.
package com.instabug.library;

public class Instabug {
    public static void identifyUser(String name, String email) {
    }

    public static void logoutUser() {
    }
}
