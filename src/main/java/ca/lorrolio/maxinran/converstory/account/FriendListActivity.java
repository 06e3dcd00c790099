/*
 * Lists the user's Facebook friends. onCreate checks whether the current access token holds
 * user_friends. If it does, friends load at once. If not, that permission is requested through
 * LoginManager, friends load after success, and the screen closes on cancel. loadFriends sends an
 * asynchronous Graph request for /me/friends. Its callback turns the JSON into Friend objects,
 * installs a FriendAdapter, and reveals empty_text when nothing was parsed.
 */
package ca.lorrolio.maxinran.converstory.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.lorrolio.maxinran.converstory.MyApplication;

import com.converstory.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView emptyText;
    private RecyclerView friendsList;
    private CallbackManager callbackManager;

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        emptyText = findViewById(R.id.empty_text);
        friendsList = findViewById(R.id.friends_list);
    }

    /**
     * Asks for the id, name and picture of up to 100 friends. Only this first response is read, so
     * at most 100 are shown.
     */
    private void loadFriends() {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture");
        parameters.putInt("limit", 100);
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/friends",
                parameters,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        // On a Graph error only a toast is shown, and the list is left without an
                        // adapter.
                        if (response.getError() != null) {
                            Toast.makeText(MyApplication.getContext(), response.getError().getErrorMessage(), Toast.LENGTH_LONG).show();
                            return;
                        }
                        List<Friend> friends = new ArrayList();
                        JSONObject json = response.getJSONObject();
                        try {
                            // Each item has the form {id, name, picture: {data: {url}}}. A missing
                            // key throws JSONException, which ends the loop but keeps the friends
                            // parsed so far. For example, a bad third entry leaves two friends
                            // shown.
                            JSONArray data = json.getJSONArray("data");
                            for (int i = 0; i < data.length(); ++i) {
                                JSONObject friendObj = data.getJSONObject(i);
                                String id = friendObj.getString("id");
                                String name = friendObj.getString("name");
                                friendObj = friendObj.getJSONObject("picture").getJSONObject("data");
                                String picUrl = friendObj.getString("url");
                                friends.add(new Friend(id, name, picUrl));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        FriendAdapter adapter = new FriendAdapter(friends);

                        LinearLayoutManager layoutManager = new LinearLayoutManager(MyApplication.getContext());
                        friendsList.setLayoutManager(layoutManager);
                        friendsList.setAdapter(adapter);
                        // This test also holds when parsing failed on the very first item.
                        if (friends.size() == 0) {
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    }
                }
        ).executeAsync();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to callbackManager, which is registered through registerCallback() in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firend_list);
        initViews();
        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);

        // Must exist before any login request so that onActivityResult has somewhere to forward
        // the result.
        callbackManager = CallbackManager.Factory.create();
        // token is used without a null check, so this screen expects a Facebook sign-in.
        // AccountActivity hides its button in the non-Facebook case.
        AccessToken token = AccessToken.getCurrentAccessToken();
        // The permission request is skipped when the granted permissions already hold user_friends.
        if (token.getPermissions().contains("user_friends")) {
            loadFriends();
        } else {
            LoginManager loginManager = LoginManager.getInstance();
            loginManager.registerCallback(
                    callbackManager,
                    new FacebookCallback<LoginResult>() {
                        // On success LoginManager updates the current access token, and
                        // loadFriends then reads that token.
                        public void onSuccess(LoginResult result) {
                            loadFriends();
                        }

                        public void onError(FacebookException exception) {
                        }

                        // Without user_friends there is nothing to list, so the user is told why
                        // and the screen closes.
                        public void onCancel() {
                            String permission = getResources().getString(R.string.permission_message);
                            Toast.makeText(MyApplication.getContext(), permission, Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
            );
            // The callback is registered before logInWithReadPermissions() starts the request, so the result coming back
            // through onActivityResult has a handler.
            loginManager.logInWithReadPermissions(this, Arrays.asList("user_friends"));
        }
    }
}
