/*
 * Exercises the ad-free purchase end to end against the fake BillingClient, whose static state
 * (known SKU details, launched flows, purchases) outlives each test. reset clears that state,
 * MyApplication.adFree and DialogHelper's private premiumPromptShown flag, so every test starts
 * with nothing bought and no prompt shown. start registers the "ad_free" SKU and then builds
 * MainActivity. The tests click real buttons, call DialogHelper or PurchaseViewModel directly, and
 * then check which flows the fake recorded and how adFree and the views changed.
 */
package ca.lorrolio.maxinran.converstory.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import ca.lorrolio.maxinran.converstory.MyApplication;
import ca.lorrolio.maxinran.converstory.activities.MainActivity;
import ca.lorrolio.maxinran.converstory.billing.BillingClientLifecycle;
import ca.lorrolio.maxinran.converstory.components.DialogHelper;
import ca.lorrolio.maxinran.converstory.model.SearchItem;
import ca.lorrolio.maxinran.converstory.viewmodel.MainViewModel;
import ca.lorrolio.maxinran.converstory.viewmodel.PurchaseViewModel;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.converstory.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * The Robolectric application; purchaseStateMapping casts it to MyApplication, so the test run
     * must use that application class.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs both before and after each test, so a purchase or a shown prompt left by one test
     * cannot reach the next test, even one in another class.
     */
    @Before
    @After
    public void reset() throws Exception {
        BillingClient.Fake.reset();
        MyApplication.adFree = false;
        // premiumPromptShown is a private static field, so reflection is the only way to clear it;
        // set takes a null receiver because the field is static.
        Field shown = DialogHelper.class.getDeclaredField("premiumPromptShown");
        shown.setAccessible(true);
        shown.set(null, false);
    }

    /**
     * Depth-first search that returns the first Button, in child order, whose text equals the
     * given text exactly; it returns null when nothing matches, and leaf views end the loop at
     * once because the ViewGroup check is in its condition.
     */
    static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return (Button) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private MainActivity start() {
        // The SKU is added before the activity is built, so it is already known when setup starts
        // billing.
        BillingClient.Fake.addSkuDetails("ad_free", "$2.99");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CastTest.idle();
        return activity;
    }

    // The settings and ad-row buttons open the billing flow; owning "ad_free" hides them and sets adFree.
    @Test
    public void buyButtonsLaunchBillingAndPurchaseMakesAdFree() {
        MainActivity activity = start();
        // The added item gives the results list a row that carries the "Remove ads" button, and
        // the tab_control click brings up the panel with "Go ad-free"; both buttons are found
        // below.
        new ViewModelProvider(activity).get(MainViewModel.class).addItem(new SearchItem());
        activity.findViewById(R.id.tab_control).performClick();
        CastTest.idle();
        View root = activity.getWindow().getDecorView();
        Button settingsBuy = button(root, "Go ad-free");
        Button adRowBuy = button(root, "Remove ads");
        // Each click launches one billing flow, so two are recorded; index 1 is the flow from the
        // ad row.
        settingsBuy.performClick();
        CastTest.idle();
        adRowBuy.performClick();
        CastTest.idle();
        assertEquals(2, BillingClient.Fake.launched.size());
        assertEquals("ad_free", BillingClient.Fake.launched.get(1).getSkuDetails().getSku());
        assertFalse(MyApplication.adFree); // the flow was cancelled

        // The purchase arrives through the fake after launch, and idling lets it reach the app;
        // the button references found earlier show that the same views were hidden, not replaced.
        BillingClient.Fake.addPurchase("ad_free");
        CastTest.idle();
        assertTrue(MyApplication.adFree);
        assertEquals(View.GONE, settingsBuy.getVisibility());
        assertEquals(View.GONE, adRowBuy.getVisibility());
    }

    // The upgrade prompt: never for ad-free users, once per process, and its confirm button buys.
    @Test
    public void premiumPromptShowsOnceAndBuys() throws Exception {
        MainActivity activity = start();
        // While adFree is true, showPremiumUpgrade shows no dialog at all, and that call does not
        // use up the once-per-process prompt.
        MyApplication.adFree = true;
        DialogHelper.showPremiumUpgrade(activity);
        assertNull(ShadowDialog.getLatestDialog());
        MyApplication.adFree = false;
        DialogHelper.showPremiumUpgrade(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // In this dialog the negative button is the one that buys, so exactly one flow is
        // launched.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        CastTest.idle();
        assertEquals(1, BillingClient.Fake.launched.size());
        // The prompt has already been shown once, so this call adds no dialog and the shown count
        // stays 1.
        DialogHelper.showPremiumUpgrade(activity);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    // registerPurchases and PurchaseViewModel: price, ownership and when buyAdFree emits a flow.
    @Test
    public void purchaseStateMapping() {
        ((MyApplication) app).registerPurchases(Collections.singletonList(new Purchase("coins")));
        // A purchase holding only "coins" leaves adFree false; in the next call, one Purchase that
        // lists "ad_free" among several SKUs is enough to set it.
        assertFalse(MyApplication.adFree);
        ((MyApplication) app).registerPurchases(Arrays.asList(new Purchase("coins"), new Purchase("gems", "ad_free")));
        assertTrue(MyApplication.adFree);

        PurchaseViewModel model = new PurchaseViewModel(app);
        // No-op observers keep both LiveData objects active, so their values are computed; with no
        // observer, getValue could stay unset.
        model.price.observeForever(value -> { });
        model.adFreeOwned.observeForever(value -> { });
        BillingClientLifecycle billing = BillingClientLifecycle.getInstance(app);
        BillingClient.Fake.addSkuDetails("coins", "$1");
        // Only "coins" details exist, so price is "" and buyAdFree emits no purchase event. create
        // is called again after "ad_free" is added so that the details are reloaded.
        billing.create();
        CastTest.idle();
        assertEquals("", model.price.getValue());
        assertFalse(model.adFreeOwned.getValue());
        model.buyAdFree();
        CastTest.idle();
        assertNull(model.purchaseEvent.getValue());

        BillingClient.Fake.addSkuDetails("ad_free", "$2.99");
        billing.create();
        CastTest.idle();
        assertEquals("$2.99", model.price.getValue());
        model.buyAdFree();
        CastTest.idle();
        assertEquals("ad_free", model.purchaseEvent.getValue().getSkuDetails().getSku());

        // The event is cleared so the final assert can show that buyAdFree emits nothing once the
        // item is owned.
        model.purchaseEvent.setValue(null);
        BillingClient.Fake.addPurchase("ad_free");
        CastTest.idle();
        assertTrue(model.adFreeOwned.getValue());
        model.buyAdFree();
        CastTest.idle();
        assertNull(model.purchaseEvent.getValue());
    }
}
