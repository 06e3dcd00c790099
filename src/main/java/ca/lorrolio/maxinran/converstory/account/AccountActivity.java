/*
 * Shows the signed-in user's account screen, with buttons for the friend list and logout. onCreate
 * picks the data source by the Facebook access token. With a token it shows the Facebook profile
 * name and picture, either at once or once profileTracker reports a fetched profile. Without one
 * it asks AccountKit for the current account, shows its phone number or email, and hides the
 * friend list button. Logout clears both the AccountKit and Facebook sessions and then starts
 * LoginActivity.
 */
package ca.lorrolio.maxinran.converstory.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import ca.lorrolio.maxinran.converstory.MyApplication;
import ca.lorrolio.maxinran.converstory.util.Logger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.converstory.R;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.login.LoginManager;

import java.util.Locale;

public class AccountActivity extends AppCompatActivity {
    private ImageView profileImage;
    private TextView infoLabel;
    private TextView info;
    private Button logoutButton;
    private Button friendListButton;
    /**
     * Receives profile changes through onCurrentProfileChanged, set up in onCreate, and is stopped
     * in onDestroy.
     */
    private ProfileTracker profileTracker;

    private void initViews() {
        profileImage = findViewById(R.id.profile_image);
        infoLabel = findViewById(R.id.info_label);
        info = findViewById(R.id.info);
        logoutButton = findViewById(R.id.logout_button);
        friendListButton = findViewById(R.id.friend_list_button);
    }

    /**
     * Fills the info row with the profile name and loads a 100 by 100 picture URI. It is called
     * from onCreate when a profile is already cached, and from profileTracker when one arrives
     * later.
     */
    private void showProfile(Profile profile) {
        String name = profile.getName();
        info.setText(name);
        infoLabel.setText(R.string.name_label);
        loadProfileImage(profile.getProfilePictureUri(100,100));
    }

    /**
     * Glide is bound to the application context, not this activity. The image is cropped to a
     * circle, and default_pic shows until it loads.
     */
    private void loadProfileImage(Uri imageUri) {
        Glide.with(MyApplication.getContext())
                .load(imageUri)
                .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.default_pic))
                .into(profileImage);
    }


    /**
     * Parses the number for the region of the device locale's country and returns it in national
     * format. For example, "+14165550123" with region CA becomes "(416) 555-0123". If parsing
     * throws, the stack trace is printed and the input string comes back unchanged.
     */
    private String formatPhone(String phoneNumber) {
        String result = phoneNumber;
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            result = phoneUtil.format(phoneUtil.parse(phoneNumber, Locale.getDefault().getCountry()), PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void openFriendList() {
        startActivity(new Intent(this, FriendListActivity.class));
    }

    private void openLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * view is not used. Both the AccountKit and the Facebook sessions are cleared because onCreate
     * can show an account from either one. LoginActivity is then started, and this activity is not
     * finished.
     */
    private void logout(View view) {
        AccountKit.logOut();
        LoginManager.getInstance().logOut();
        openLogin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logVerbose("LoginActivity", "Arrived.");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        initViews();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);

        friendListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFriendList();
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout(v);
            }
        });

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile old, Profile current) {
                if (current != null) {
                    showProfile(current);
                }
            }
        };

        // A Facebook access token selects the profile branch. Without one, the account is read
        // from AccountKit, which covers phone and email sign-in.
        if (AccessToken.getCurrentAccessToken() != null) {
            Profile profile = Profile.getCurrentProfile();
            if (profile != null) {
                showProfile(profile);
            } else {
                // Nothing is shown here. The text fills in only if profileTracker's onCurrentProfileChanged() is later
                // called with a non-null value.
                Profile.fetchProfileForCurrentAccessToken(); // Get the profile
            }
        } else {
            // The account arrives asynchronously through this callback, so info keeps its layout
            // text until onSuccess runs.
            AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
                @Override
                public void onSuccess(Account response) {
                    String accountInfo = "";
                    PhoneNumber phone = response.getPhoneNumber();
                    // A phone number takes precedence. The email is used only when there is no phone number.
                    if (response.getPhoneNumber() != null) {
                        // The phone's string form goes through formatPhone, which returns it
                        // unchanged if it can't be parsed.
                        accountInfo = phone.toString();
                        accountInfo = formatPhone(accountInfo);
                        info.setText(accountInfo);
                        infoLabel.setText(R.string.phone_label);
                    } else {
                        accountInfo = response.getEmail();
                        info.setText(accountInfo);
                        infoLabel.setText(R.string.email_label);
                    }
                    // FriendListActivity reads the Facebook access token's permissions, and this
                    // branch has no token, so the button is hidden.
                    friendListButton.setVisibility(View.GONE);
                }

                @Override
                public void onError(AccountKitError error) {
                    // Only the error type's message is shown, as a long toast, and the screen is
                    // left as it is.
                    String message = error.getErrorType().getMessage();
                    Toast.makeText(MyApplication.getContext(), message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // profileTracker is always assigned in onCreate, so it is non-null here.
        profileTracker.stopTracking();
    }
}
