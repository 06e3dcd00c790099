// Stand-in for the Facebook SDK's Profile: d() is the current profile (none unless set through w0.Fake or a login).
package com.facebook;

import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;

public class w0 {
    private static w0 current;
    private final String id;
    private final String name;

    private w0(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static w0 d() {
        return current;
    }

    /** fetchProfileForCurrentAccessToken: a Graph GET of /me (fields id,name) that becomes the current profile. */
    public static void b() {
        if (v.f() == null) {
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name");
        new p0(v.f(), "/me", parameters, t0.GET, response -> {
            JSONObject json = response.c();
            if (response.b() == null) {
                Fake.setProfile(json.optString("id"), json.optString("name"));
            }
        }).k();
    }

    /** getName */
    public String f() {
        return name;
    }

    /** getProfilePictureUri: the Graph picture address of this profile. */
    public Uri g(int width, int height) {
        return Uri.parse(p0.baseUrl() + "/" + id + "/picture?width=" + width + "&height=" + height);
    }

    /** Profile state, set by tests and by the login stand-in; changes reach the ProfileTrackers. */
    public static final class Fake {
        /** A null id clears the profile. */
        public static w0 setProfile(String id, String name) {
            w0 old = current;
            current = id == null ? null : new w0(id, name);
            for (z0 tracker : z0.trackers) {
                tracker.b(old, current);
            }
            return current;
        }
    }
}
