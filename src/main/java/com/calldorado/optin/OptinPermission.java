/*
 * Permission constants that travel through parcels as their ordinal int.
 */
package com.calldorado.optin;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The permissions an app asks the opt-in flow to nudge for.
 */
public enum OptinPermission implements Parcelable {
    PHONE_STATE, CALL_LOG, CONTACTS, LOCATION, OVERLAY, NOTIFICATION;

    public static final Creator<OptinPermission> CREATOR = new Creator<OptinPermission>() {
        @Override
        public OptinPermission createFromParcel(Parcel in) {
            // Indexes values() with the ordinal that writeToParcel wrote. Reordering the constants
            // changes what a stored int maps to, and an out-of-range int throws
            // ArrayIndexOutOfBoundsException.
            return values()[in.readInt()];
        }

        @Override
        public OptinPermission[] newArray(int size) {
            return new OptinPermission[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
