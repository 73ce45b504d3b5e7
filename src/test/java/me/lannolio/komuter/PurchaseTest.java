/*
 * Checks the buy button against PlayBillingService, which reports that billing is supported, that
 * nothing is owned and that every buy request was cancelled, and checks the purchases-changed
 * broadcast. Start.waitForCheckout runs after the activity is built, so Checkout's inventory
 * answer has reached the main looper before the button is checked.
 */
package me.lannolio.komuter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.android.vending.PlayBillingService;

import me.lannolio.komuter.adapter.KomuterBlurEtaAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void buyButtonAsksForProAndTheUnpaidAnswerKeepsRowsLocked() throws Exception {
        // This records the SKU and type of the buy request, and the override still returns the
        // parent's cancelled response.
        String[] asked = new String[2];
        new PlayBillingService() {
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                asked[0] = sku;
                asked[1] = type;
                return super.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
            }
        }.serve(application);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Start.waitForCheckout(application);
        MainActivityTest.trip(activity, "Batu Caves", "Kajang", 1);
        assertTrue(activity.buyButton.isEnabled());
        assertEquals(application.getString(R.string.buy_button_text), activity.buyButton.getText().toString());

        activity.buyButton.performClick();
        // The request is made on Checkout's thread, so the main looper is idled until the request
        // is seen. Checkout is then waited on again so the cancellation is delivered.
        Start.idleUntil(() -> asked[0] != null);
        Start.waitForCheckout(application);
        assertEquals("me.lannolio.komuter.pro.24", asked[0]);
        assertEquals("inapp", asked[1]);
        // A cancelled purchase leaves the ETA adapter in place and the button visible.
        assertTrue(activity.upcomingTrainsGridView.getAdapter() instanceof KomuterBlurEtaAdapter);
        assertEquals(View.VISIBLE, activity.buyButton.getVisibility());
    }

    @Test
    public void withoutBillingTheButtonIsDisabled() throws Exception {
        // No billing service is registered in this test, so the button ends up disabled with the
        // unavailable text.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Start.waitForCheckout(application);
        MainActivityTest.trip(activity, "Batu Caves", "Kajang", 1);
        assertFalse(activity.buyButton.isEnabled());
        assertEquals("Unavailable to purchase", activity.buyButton.getText().toString());
    }

    @Test
    public void purchasesChangedShowsToast() {
        // No activity is built here, so the toast must come from a receiver that works without
        // one.
        application.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(application.getString(R.string.purchases_changed), ShadowToast.getTextOfLatestToast());
    }
}
