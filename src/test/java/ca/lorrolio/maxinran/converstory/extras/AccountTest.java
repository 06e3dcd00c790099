/*
 * Drives the account screens under Robolectric, using the Fake hooks of LoginManager, AccountKit
 * and AccessToken and a local HTTP server that answers Graph requests. Before each test, setUp
 * resets the fakes and starts the server on a free port; tearDown stops it and clears the
 * property. await polls the main looper until a condition holds, and next builds the activity a
 * screen just started, so each test walks the app screen by screen.
 */
package ca.lorrolio.maxinran.converstory.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import ca.lorrolio.maxinran.converstory.account.AccountActivity;
import ca.lorrolio.maxinran.converstory.account.FriendListActivity;
import ca.lorrolio.maxinran.converstory.account.LoginActivity;
import ca.lorrolio.maxinran.converstory.activities.MainActivity;

import com.converstory.R;
import com.facebook.AccessToken;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.login.LoginManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * A local server answering Graph paths, created fresh for each test and stopped in tearDown.
     */
    private HttpServer graph;

    @Before
    public void setUp() throws Exception {
        // The fakes are reset before as well as after each test, so a login queued by an earlier
        // test cannot be used here.
        LoginManager.Fake.reset();
        AccountKit.Fake.reset();
        // The Graph API stand-in: "/me" and "/me/friends" for user 42's token, an error otherwise.
        graph = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        graph.createContext("/", exchange -> {
            // String.valueOf turns a missing query into the text null, which holds no token and so
            // gets the error body.
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            // token-42 on /me/friends gets the one-friend list, token-42 on any other path gets
            // Ann Lee's profile, and any other query gets the error.
            String body = !query.contains("access_token=token-42") ? "{\"error\":{\"message\":\"Invalid token\"}}"
                    : exchange.getRequestURI().getPath().equals("/me/friends")
                    ? "{\"data\":[{\"id\":\"7\",\"name\":\"Bo Chen\",\"picture\":{\"data\":{\"url\":\"http://127.0.0.1:9/7.png\"}}}]}"
                    : "{\"id\":\"42\",\"name\":\"Ann Lee\"}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The body is UTF-8, so the header carries the byte count, not the character count.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        graph.start();
        // Publishes the chosen port as graph.base.url for the code under test.
        System.setProperty("graph.base.url", "http://127.0.0.1:" + graph.getAddress().getPort());
    }

    @After
    public void tearDown() {
        graph.stop(0);
        System.clearProperty("graph.base.url");
        LoginManager.Fake.reset();
        AccountKit.Fake.reset();
    }

    /**
     * Runs up to 100 rounds of idling the main looper and sleeping 30 ms, about 3 s in all; the
     * final assert fails the test if the condition never held.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Builds the activity the given one started last. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each call yields the following
        // start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Menu "Account" -> Facebook login -> account name -> friends from "/me/friends" -> logout.
    @Test
    public void facebookLoginShowsAccountFriendsAndLogsOut() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_account);
        assertEquals("Account", item.getTitle());
        main.onOptionsItemSelected(item);
        LoginActivity login = next(main, LoginActivity.class);
        // The login is queued before the click, so the button's login completes at once as user
        // 42.
        LoginManager.Fake.nextLogin("42", "Ann Lee");
        login.findViewById(R.id.facebook_login_button).performClick();
        // The login screen hands off to AccountActivity and closes itself.
        assertTrue(login.isFinishing());
        AccountActivity account = next(login, AccountActivity.class);
        assertEquals("Ann Lee", text(account, R.id.info));
        assertEquals("Name", text(account, R.id.info_label));

        LoginManager.Fake.nextLogin("42", "Ann Lee"); // grants user_friends when the list asks for it
        account.findViewById(R.id.friend_list_button).performClick();
        FriendListActivity friends = next(account, FriendListActivity.class);
        RecyclerView list = friends.findViewById(R.id.friends_list);
        // The list fills only after the friends request returns, so the test polls for its single
        // row.
        await(() -> list.getChildCount() == 1);
        assertEquals("Bo Chen", ((TextView) list.getChildAt(0).findViewById(R.id.friend_name)).getText().toString());

        account.findViewById(R.id.logout_button).performClick();
        // Logout clears the current token and reopens LoginActivity, which stays open because no
        // one is signed in.
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(next(account, LoginActivity.class).isFinishing());
    }

    /**
     * Plays a whole Account Kit round trip. It clicks the button with a queued value and runs
     * AccountKitActivity on the request intent. It then feeds that activity's result code and data
     * back to the login screen and returns the AccountActivity that follows.
     */
    private AccountActivity accountKitLogin(int button, String value) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AccountKit.Fake.nextLogin = value;
        login.findViewById(button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        ShadowActivity kit = shadowOf(Robolectric.buildActivity(AccountKitActivity.class, request.intent).setup().get());
        shadowOf(login).receiveResult(request.intent, kit.getResultCode(), kit.getResultIntent());
        return next(login, AccountActivity.class);
    }

    // Phone and email logins show the number (national format) or address and hide the friend list.
    @Test
    public void accountKitLoginsShowPhoneOrEmail() {
        AccountActivity phone = accountKitLogin(R.id.phone_login_button, "+15145550123");
        // A +1 number is shown in national format, so +15145550123 becomes (514) 555-0123.
        assertEquals("(514) 555-0123", text(phone, R.id.info));
        assertEquals("Phone", text(phone, R.id.info_label));
        assertEquals(View.GONE, phone.findViewById(R.id.friend_list_button).getVisibility());
        // Signs the phone session out, so the email login starts signed out.
        AccountKit.logOut();
        AccountActivity email = accountKitLogin(R.id.email_login_button, "ann@example.com");
        assertEquals("ann@example.com", text(email, R.id.info));
        assertEquals("Email", text(email, R.id.info_label));
    }

    // A signed-in start skips the login screen; a token without profile fetches "/me";
    // a refused friends permission closes the list with a message; a Graph error is shown.
    @Test
    public void signedInBranchesAndGraphErrors() throws Exception {
        // Signs in as user 42 with only the email permission, so the friend list opened later is
        // refused.
        AccessToken.Fake.signIn("42", "email");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        AccountActivity account = next(login, AccountActivity.class);
        // Only a token is present, so the name appears after the /me request returns.
        await(() -> text(account, R.id.info).equals("Ann Lee"));

        FriendListActivity refused = Robolectric.buildActivity(FriendListActivity.class).setup().get();
        assertTrue(refused.isFinishing());
        assertEquals("The friend list needs the friends permission.", ShadowToast.getTextOfLatestToast());

        // User 99 holds user_friends, but the server serves only token-42, so the friends request
        // gets the Invalid token error, which a toast shows.
        AccessToken.Fake.signIn("99", "user_friends");
        FriendListActivity failed = Robolectric.buildActivity(FriendListActivity.class).setup().get();
        await(() -> "Invalid token".equals(ShadowToast.getTextOfLatestToast()));
        // The error leaves the list open, unlike the refused permission.
        assertFalse(failed.isFinishing());
    }
}
