/*
 * Callback to which SmsReceiver passes the body of each matching SMS.
 */
package com.lorbelia.riva.Otp;

public interface SmsListener {
    void messageReceived(String messageText);
}
