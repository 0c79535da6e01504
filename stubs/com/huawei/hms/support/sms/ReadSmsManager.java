// Stand-in for the Huawei SMS reader (HMS Core), which the registry does not serve. The services
// are missing here, so the read never starts: the task fails.
package com.huawei.hms.support.sms;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReadSmsManager {
    public static Task<Void> start(Context context) {
        return Tasks.forException(new IllegalStateException("Huawei Mobile Services are missing"));
    }
}
