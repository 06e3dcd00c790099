// Stand-in for Account Kit's login screen: finishes at once with a result under "account_kit_log_in_result";
// it signs in only with the value a test put in c_2.Fake.nextLogin, otherwise the login is cancelled.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.f1.a_2;
import com.facebook.f1.c_2;
import com.facebook.f1.g_2;

public class AccountKitActivity extends Activity {
    /** The configuration extra. */
    public static final String D = "AccountKitConfiguration";

    /** ResponseType */
    public enum d_2 {
        TOKEN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b_2 configuration = (b_2) getIntent().getSerializableExtra(D);
        String value = c_2.Fake.nextLogin;
        c_2.Fake.nextLogin = null;
        a_2 token = null;
        if (value != null && configuration != null) {
            boolean phone = configuration.loginType == k0.PHONE;
            token = c_2.Fake.signIn(phone ? value : null, phone ? null : value);
        }
        setResult(token != null ? RESULT_OK : RESULT_CANCELED,
                new Intent().putExtra("account_kit_log_in_result", new g_2(token, null)));
        finish();
    }
}
