// Stand-in for Account Kit's AccountKitLoginResult: Y() the error, e() the access token (neither: cancelled).
package com.facebook.f1;

import android.os.Parcel;
import android.os.Parcelable;

public class g_2 implements Parcelable {
    private final a_2 accessToken;
    private final e_2 error;

    public g_2(a_2 accessToken, e_2 error) {
        this.accessToken = accessToken;
        this.error = error;
    }

    public e_2 Y() {
        return error;
    }

    public a_2 e() {
        return accessToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(accessToken == null ? null : accessToken.getToken());
        out.writeString(error == null ? null : error.b().c());
    }

    public static final Creator<g_2> CREATOR = new Creator<g_2>() {
        @Override
        public g_2 createFromParcel(Parcel in) {
            String token = in.readString();
            String message = in.readString();
            return new g_2(token == null ? null : new a_2(token), message == null ? null : new e_2(message));
        }

        @Override
        public g_2[] newArray(int size) {
            return new g_2[size];
        }
    };
}
