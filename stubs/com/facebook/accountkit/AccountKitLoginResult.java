// Stand-in for Account Kit's AccountKitLoginResult: the error or the access token (neither: cancelled).
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parceling keeps only the token string and the error's message, so a parcel round trip rebuilds
 * the error from that message alone.
 */
public class AccountKitLoginResult implements Parcelable {
    private final AccessToken accessToken;
    private final AccountKitError error;

    public AccountKitLoginResult(AccessToken accessToken, AccountKitError error) {
        this.accessToken = accessToken;
        this.error = error;
    }

    public AccountKitError getError() {
        return error;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(accessToken == null ? null : accessToken.getToken());
        out.writeString(error == null ? null : error.getErrorType().getMessage());
    }

    public static final Creator<AccountKitLoginResult> CREATOR = new Creator<AccountKitLoginResult>() {
        @Override
        public AccountKitLoginResult createFromParcel(Parcel in) {
            String token = in.readString();
            String message = in.readString();
            return new AccountKitLoginResult(token == null ? null : new AccessToken(token), message == null ? null : new AccountKitError(message));
        }

        @Override
        public AccountKitLoginResult[] newArray(int size) {
            return new AccountKitLoginResult[size];
        }
    };
}
