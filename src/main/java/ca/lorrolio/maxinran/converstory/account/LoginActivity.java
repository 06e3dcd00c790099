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
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.k0;
import com.facebook.e0;
import com.facebook.f1.g_2;
import com.facebook.h0;
import com.facebook.j0;
import com.facebook.login.g0;
import com.facebook.login.widget.LoginButton;

/**
 * Offers three sign-in routes. Any success opens AccountActivity and finishes this screen.
 */
public class LoginActivity extends AppCompatActivity {

    private LoginButton facebookLoginButton;
    private Button phoneLoginButton;
    private Button emailLoginButton;
    private e0 callbackManager;

    private void initViews() {
        facebookLoginButton = findViewById(R.id.facebook_login_button);
        phoneLoginButton = findViewById(R.id.phone_login_button);
        emailLoginButton = findViewById(R.id.email_login_button);
    }

    private void openAccount() {
        startActivity(new Intent(this, AccountActivity.class));
        // finish() drops this screen, so pressing back in AccountActivity does not return here.
        finish();
    }

    private void startEmailLogin(View view) {
        startAccountKit(k0.EMAIL);
    }

    private void startAccountKit(k0 type) {
        final Intent intent = new Intent(this, AccountKitActivity.class);
        com.facebook.accountkit.ui.b_2 configurationBuilder = new com.facebook.accountkit.ui.b_2.b_3(type, AccountKitActivity.d_2.TOKEN).a();
        intent.putExtra(AccountKitActivity.D, configurationBuilder);
        // Request code 1 is the value onActivityResult matches to read the login result.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) { super.onActivityResult(requestCode, resultCode, intent);
        // Every result reaches callbackManager first, including request code 1.
        callbackManager.a(requestCode, resultCode, intent);
        if (requestCode == 1) {
            g_2 result = intent.getParcelableExtra("account_kit_log_in_result");
            // An error from Y() takes precedence. A result with neither Y() nor e() set does
            // nothing.
            if (result.Y() != null) {
                String error = result.Y().b().c();
                Toast.makeText(MyApplication.getContext(), error, Toast.LENGTH_LONG).show();
            } else if (result.e() != null) {
                openAccount();
            }
        }
    }

    private void startPhoneLogin(View view) {
        startAccountKit(k0.PHONE);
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
        // below still runs on this instance. Otherwise u() is called, the same call logout uses.
        if (MyApplication.checkFacebookLogin()) {
            openAccount();
        } else {
            com.facebook.login.e0.k().u();
        }

        // Only "email" is requested here. FriendListActivity asks for user_friends separately when
        // it opens.
        facebookLoginButton.setReadPermissions("email");
        callbackManager = e0.b_2.a();
        facebookLoginButton.C(callbackManager, new h0<g0>() {
            @Override
            public void a(g0 result) {
                openAccount();
            }

            @Override
            public void c(j0 exception) {
                String webError = exception.getMessage();
                Toast.makeText(MyApplication.getContext(), webError, Toast.LENGTH_LONG).show();
            }

            @Override
            public void b() {
            }
        });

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
