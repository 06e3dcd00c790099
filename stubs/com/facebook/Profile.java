// Stand-in for the Facebook SDK's Profile: no current profile unless set through Profile.Fake or a login.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;

public class Profile {
    private static Profile current;
    private final String id;
    private final String name;

    private Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    /** A Graph GET of /me (fields id,name) that becomes the current profile. */
    public static void fetchProfileForCurrentAccessToken() {
        if (AccessToken.getCurrentAccessToken() == null) {
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name");
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me", parameters, HttpMethod.GET, response -> {
            JSONObject json = response.getJSONObject();
            if (response.getError() == null) {
                Fake.setProfile(json.optString("id"), json.optString("name"));
            }
        }).executeAsync();
    }

    public String getName() {
        return name;
    }

    /** The Graph picture address of this profile. */
    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse(GraphRequest.baseUrl() + "/" + id + "/picture?width=" + width + "&height=" + height);
    }

    /** Profile state, set by tests and by the login stand-in; changes reach the ProfileTrackers. */
    public static final class Fake {
        /** A null id clears the profile. */
        public static Profile setProfile(String id, String name) {
            Profile old = current;
            current = id == null ? null : new Profile(id, name);
            // Trackers hear every call at once, even a null profile replaced by null, whereas the
            // SDK tells them only when the profile actually changes.
            for (ProfileTracker tracker : ProfileTracker.trackers) {
                tracker.onCurrentProfileChanged(old, current);
            }
            return current;
        }
    }
}
