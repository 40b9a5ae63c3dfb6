/*
 * Signs in, opens the buy-service screen and waits until its card list has loaded and holds a
 * selected card. It then presses the Alipay recharge button. The activity must neither finish nor
 * start another screen, and the selection must still be in place afterwards.
 */
package com.calnenex.snapecg.user.ui;

import static com.calnenex.snapecg.user.ui.MineTestServer.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.calnenex.snapecg.user.R;
import com.calnenex.snapecg.user.adapter.BuyServiceAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuyServiceActivityTest {

    @After
    public void tearDown() {
        MineTestServer.stop();
    }

    @Test
    public void buyingACardStopsAtTheUnpaidAnswer() throws Exception {
        // Starts the server with a signed-in user, because the card list is only loaded for a
        // logged-in account.
        MineTestServer.logIn();
        // visible() attaches the window, so the list lays out and its adapter fills as on a
        // device.
        BuyServiceActivity activity = Robolectric.buildActivity(BuyServiceActivity.class).setup().visible().get();
        ListView list = activity.findViewById(R.id.lv_buy_service);
        // All three must hold: an adapter, at least one row, and a card the adapter has already
        // selected, so the payment press below has a card to act on.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && ((BuyServiceAdapter) list.getAdapter()).selectCard != null));

        activity.findViewById(R.id.tv_alipay_recharge).performClick();
        // Here waitFor is expected to time out, returning false, because the screen stays open
        // after the unpaid answer.
        assertFalse(waitFor(activity::isFinishing));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(((BuyServiceAdapter) list.getAdapter()).selectCard);
    }
}
