/*
 * Receives incoming SMS broadcasts, decodes each PDU into a message and passes any body containing
 * the text "OTP" to the one listener registered through bindListener.
 */
package com.lorbelia.riva.Otp.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.lorbelia.riva.Otp.SmsListener;

public class SmsReceiver extends BroadcastReceiver {

    /**
     * Static so it outlives the receiver instance made for each broadcast; binding again replaces
     * the previous listener, and binding null stops delivery.
     */
    private static SmsListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();
        Object[] rawPdUs = (Object[]) data.get("pdus");
        // Each PDU is one message part, so a multi-part SMS is tested and delivered part by part.
        for (int i = 0; i < rawPdUs.length; i++) {
            SmsMessage sms = SmsMessage.createFromPdu((byte[]) rawPdUs[i]);
            String sender = sms.getDisplayOriginatingAddress();
            String message_body = sms.getMessageBody();
            // Case-sensitive: a body with only "otp" does not match.
            if (message_body.contains("OTP")) {
                if (mListener != null) {
                    mListener.messageReceived(message_body);
                }
            }
        }

    }

    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }
}
