// Stand-in for the Insider user: plain.
package com.useinsider.insider;

public class InsiderUser {
    public void logout() {
    }
}
