// Stand-in for Account Kit's login screen: finishes at once with a result under "account_kit_log_in_result";
// it signs in only with the value a test put in AccountKit.Fake.nextLogin, otherwise the login is cancelled.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;

public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    public enum ResponseType {
        TOKEN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountKitConfiguration configuration = (AccountKitConfiguration) getIntent().getSerializableExtra(ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
        String value = AccountKit.Fake.nextLogin;
        AccountKit.Fake.nextLogin = null;
        AccessToken token = null;
        if (value != null && configuration != null) {
            boolean phone = configuration.loginType == LoginType.PHONE;
            token = AccountKit.Fake.signIn(phone ? value : null, phone ? null : value);
        }
        // The result never carries an error, so every failure shows up as a cancelled login,
        // unlike Account Kit, whose result can hold an AccountKitError.
        setResult(token != null ? RESULT_OK : RESULT_CANCELED,
                new Intent().putExtra("account_kit_log_in_result", new AccountKitLoginResult(token, null)));
        finish();
    }
}
