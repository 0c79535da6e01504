package com.lorbelia.riva.Otp.Receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.huawei.hms.support.api.client.Status

class MyBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Retrieve the sms message through the bundle extra data
        val bundle = intent!!.getExtras()
        if (null != bundle) {
            // 此处 status 可能为null
            val status: Status? = bundle.getParcelable("com.huawei.hms.auth.api.phone.EXTRA_STATUS")
            // Judge whether the message is successfully obtained (15 = timeout, 0 = success)
            if (status != null && status.getStatusCode() == 15) {
                // Request service timed out
            } else if (status != null && status.getStatusCode() == 0) {
                // Obtain the short message content and process the short message in the callback.
                if (bundle.containsKey("com.huawei.hms.auth.api.phone.EXTRA_SMS_MESSAGE")) {
                    val message = bundle.getString("com.huawei.hms.auth.api.phone.EXTRA_SMS_MESSAGE")
                    if (message != null) {
                        // Only a non-null message is relayed, under the "sms" extra; listeners
                        // must register for this action.
                        val sendIntent = Intent()
                        sendIntent.action = "service.to.activity.transfer"
                        // Restricting the broadcast to this app's package keeps the SMS text from
                        // reaching other apps' receivers.
                        sendIntent.setPackage(context!!.packageName)
                        sendIntent.putExtra("sms", message)
                        context.sendBroadcast(sendIntent)
                    }
                }
            }
        }
    }

    companion object {
        val TAG: String = MyBroadcastReceiver::class.java.simpleName
    }
}
