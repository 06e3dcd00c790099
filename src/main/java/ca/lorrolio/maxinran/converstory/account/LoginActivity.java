/*
 * Offers three ways to sign in: the Facebook login button, and AccountKit phone or email login
 * started through startAccountKit. Each success path ends in openAccount, which starts
 * AccountActivity and finishes this screen. onActivityResult forwards every result to
 * callbackManager for the Facebook button, and reads request code 1 as an AccountKit result.
 * onCreate goes straight to the account screen when MyApplication reports an existing Facebook
 * login.
 */
package ca.lorrolio.maxinran.converstory.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ca.lorrolio.maxinran.converstory.MyApplication;
import ca.lorrolio.maxinran.converstory.util.Logger;

import com.converstory.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

public class LoginActivity extends AppCompatActivity {

    private LoginButton facebookLoginButton;
    private Button phoneLoginButton;
    private Button emailLoginButton;
    private CallbackManager callbackManager;

    private void initViews() {
        facebookLoginButton = findViewById(R.id.facebook_login_button);
        phoneLoginButton = findViewById(R.id.phone_login_button);
        emailLoginButton = findViewById(R.id.email_login_button);
    }

    private void openAccount() {
        startActivity(new Intent(this, AccountActivity.class));
        finish();
    }

    private void startEmailLogin(View view) {
        startAccountKit(LoginType.EMAIL);
    }

    /**
     * Asks for a token response, not an authorization code. It uses request code 1, the value
     * onActivityResult checks to recognise the AccountKit result.
     */
    private void startAccountKit(LoginType type) {
        final Intent intent = new Intent(this, AccountKitActivity.class);
        AccountKitConfiguration configuration = new AccountKitConfiguration.AccountKitConfigurationBuilder(type, AccountKitActivity.ResponseType.TOKEN).build();
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configuration);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) { super.onActivityResult(requestCode, resultCode, intent);
        // Every result is forwarded first so the Facebook button's callback receives its own. The
        // AccountKit check below runs after that.
        callbackManager.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1) {
            // intent and result are used without null checks, so a request code 1 result is
            // expected to carry this extra.
            AccountKitLoginResult result = intent.getParcelableExtra("account_kit_log_in_result");
            // An error takes precedence. A result with neither an error nor an access token does
            // nothing.
            if (result.getError() != null) {
                String error = result.getError().getErrorType().getMessage();
                Toast.makeText(MyApplication.getContext(), error, Toast.LENGTH_LONG).show();
            } else if (result.getAccessToken() != null) {
                openAccount();
            }
        }
    }

    private void startPhoneLogin(View view) {
        startAccountKit(LoginType.PHONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logVerbose("LoginActivity", "Arrived.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);

        // When already signed in, openAccount() starts AccountActivity and finishes, but the setup
        // below still runs on this instance. Otherwise logOut() is called, the same call logout uses.
        if (MyApplication.checkFacebookLogin()) {
            openAccount();
        } else {
            LoginManager.getInstance().logOut();
        }

        // Only email is requested at sign-in. FriendListActivity asks for user_friends later, when
        // it needs it.
        facebookLoginButton.setReadPermissions("email");
        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                openAccount();
            }

            @Override
            public void onError(FacebookException exception) {
                String webError = exception.getMessage();
                Toast.makeText(MyApplication.getContext(), webError, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {
            }
        });

        // The phone and email buttons differ only in the LoginType they pass to startAccountKit.
        phoneLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPhoneLogin(v);
            }
        });

        emailLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEmailLogin(v);
            }
        });

    }
}
