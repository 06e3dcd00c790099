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
import com.facebook.e0;
import com.facebook.h0;
import com.facebook.j0;
import com.facebook.login.g0;
import com.facebook.p0;
import com.facebook.s0;
import com.facebook.t0;
import com.facebook.v;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists friends from "/me/friends". When the current grant lacks user_friends, it asks for that
 * permission first.
 */
public class FriendListActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView emptyText;
    private RecyclerView friendsList;
    private e0 callbackManager;

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        emptyText = findViewById(R.id.empty_text);
        friendsList = findViewById(R.id.friends_list);
    }

    private void loadFriends() {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture");
        // Asks for up to 100 entries. Only the data array of this single response is read.
        parameters.putInt("limit", 100);
        new p0(
                v.f(),
                "/me/friends",
                parameters,
                t0.GET,
                new p0.b_2() {
                    public void a(s0 response) {
                        // On an error a toast is shown, and the list and empty text are left
                        // untouched.
                        if (response.b() != null) {
                            Toast.makeText(MyApplication.getContext(), response.b().d(), Toast.LENGTH_LONG).show();
                            return;
                        }
                        List<Friend> friends = new ArrayList();
                        JSONObject json = response.c();
                        // A JSONException stops parsing at the failing entry, and friends parsed
                        // before it are still shown. A missing "data" array gives an empty list.
                        try {
                            JSONArray data = json.getJSONArray("data");
                            for (int i = 0; i < data.length(); ++i) {
                                JSONObject friendObj = data.getJSONObject(i);
                                String id = friendObj.getString("id");
                                String name = friendObj.getString("name");
                                // The URL sits at picture.data.url. An entry without it throws and
                                // ends the loop.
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
                        // This code only ever makes emptyText visible, never hides it.
                        if (friends.size() == 0) {
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    }
                }
        ).k();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to callbackManager, which is registered through y() in onCreate.
        callbackManager.a(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firend_list);
        initViews();
        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);

        callbackManager = e0.b_2.a();
        v token = v.f();
        // The permission request is skipped when the set from r() already holds user_friends.
        if (token.r().contains("user_friends")) {
            loadFriends();
        } else {
            com.facebook.login.e0 loginManager = com.facebook.login.e0.k();
            loginManager.y(
                    callbackManager,
                    new h0<g0>() {
                        public void a(g0 result) {
                            loadFriends();
                        }

                        public void c(j0 exception) {
                        }

                        // A cancel shows the permission message and closes the screen without
                        // loading anything.
                        public void b() {
                            String permission = getResources().getString(R.string.permission_message);
                            Toast.makeText(MyApplication.getContext(), permission, Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
            );
            // The callback is registered before t() starts the request, so the result coming back
            // through onActivityResult has a handler.
            loginManager.t(this, Arrays.asList("user_friends"));
        }
    }
}
