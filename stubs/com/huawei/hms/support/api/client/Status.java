// Stand-in for the Huawei API status that the SMS reader's broadcast carries.
package com.huawei.hms.support.api.client;

import android.os.Parcel;
import android.os.Parcelable;

public class Status implements Parcelable {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        public Status createFromParcel(Parcel in) {
            return new Status(in.readInt());
        }

        public Status[] newArray(int size) {
            return new Status[size];
        }
    };
}
