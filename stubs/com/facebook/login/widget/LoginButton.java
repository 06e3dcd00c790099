// Stand-in for the Facebook SDK's LoginButton: a button usable in layouts; a click logs in through the
// LoginManager stand-in and the callback registered with C gets the outcome.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.h0;
import com.facebook.login.e0;
import com.facebook.login.g0;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginButton extends Button {
    private final List<String> permissions = new ArrayList<>();
    private h0<g0> callback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(view -> e0.k().logIn(permissions, callback));
    }

    public void setReadPermissions(String... permissions) {
        this.permissions.clear();
        this.permissions.addAll(Arrays.asList(permissions));
    }

    /** registerCallback */
    public void C(com.facebook.e0 callbackManager, h0<g0> callback) {
        this.callback = callback;
    }
}
