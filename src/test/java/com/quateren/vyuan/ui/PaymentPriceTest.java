/*
 * Robolectric tests of the screens that lead to the price lists. Each test logs a user in and
 * opens a list from the Me tab, another user's profile or the visitor list. It then follows the
 * started intent with next and builds the list screen from it. The tests check which products and
 * membership status each list shows. fromMeTab, next and click are shared helpers that other
 * payment tests also call.
 */
package com.quateren.vyuan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.quateren.vyuan.AppTestBase;
import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;

import backend.Billing;

public class PaymentPriceTest extends AppTestBase {

    /** Opens the Me tab and clicks one of its rows; returns the started intent. */
    static Intent fromMeTab(int rowId) {
        // ActivityHome is built with no extras, then its settings button switches to the Me tab.
        // The row is looked up only after the tab has added it.
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        home.findViewById(R.id.setttingButton).performClick();
        waitFor(() -> home.findViewById(rowId) != null);
        home.findViewById(rowId).performClick();
        return next(home);
    }

    static Intent next(Activity activity) {
        // peek leaves the intent queued, and get then takes it, so a later call sees the next
        // started activity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Clicks the shown view whose text is the given one. */
    static boolean click(View view, String text) {
        // Only a TextView whose whole text matches is clicked. If it has no listener, performClick
        // gives false and the search goes on to the following siblings.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        // The instanceof test in the loop condition ends the walk at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void memberRowShowsBothMembershipTabsWithTheirProducts() {
        registerAndLogin("小明", 1);
        Intent next = fromMeTab(R.id.memberView);
        assertEquals(ActivityPaymentPriceAll.class.getName(), next.getComponent().getClassName());
        ActivityPaymentPriceAll all = Robolectric.buildActivity(ActivityPaymentPriceAll.class, next).setup().get();
        // Both tabs' products load asynchronously, so the test waits for one from each membership
        // before reading the text.
        waitFor(() -> texts(all).contains("写信会员3个月") && texts(all).contains("VIP会员12个月"));
        String shown = texts(all);
        // A new user sees prices with no opened status on either membership.
        assertTrue(shown, shown.contains("50元") && shown.contains("280元") && !shown.contains("已开通"));
        // Clicking the second tab header moves the pager to page index 1.
        all.tabView.getChildAt(1).performClick();
        assertEquals(1, all.viewPager.getCurrentItem());
    }

    @Test
    public void profileMemberDialogLeadsNonVipToThePriceList() {
        // The other user registers first, then the second login makes the viewer the current user.
        String other = registerAndLogin("小红", 2).getUid();
        registerAndLogin("小明", 1);
        Intent intent = new Intent().putExtra(ActivityProfileOther.EXTRA_USER_ID, other);
        Activity profile = Robolectric.buildActivity(ActivityProfileOther.class, intent).setup().get();
        // The member row shows once the profile has loaded. Clicking it opens a dialog, and its
        // button starts the price list.
        waitFor(() -> profile.findViewById(R.id.memberView).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.memberView).performClick();
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即开通"));
        Intent next = next(profile);
        assertEquals(ActivityPaymentPriceAll.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void rechargeRowOpensTheGoldCoinList() {
        registerAndLogin("小明", 1);
        Intent next = fromMeTab(R.id.rchargeView);
        // getIntExtra falls back to 0 when the extra is missing, so a missing type fails the
        // match.
        assertEquals(ActivityPaymentProductPrice.TYPE_GB_SERVICE,
                next.getIntExtra(ActivityPaymentProductPrice.SERVICE_TYPE, 0));
        Activity list = Robolectric.buildActivity(ActivityPaymentProductPrice.class, next).setup().get();
        waitFor(() -> texts(list).contains("充值100金币"));
        String shown = texts(list);
        // The coin list has its own title and coin products, and it shows no account balance line.
        assertTrue(shown, shown.contains("金币充值") && shown.contains("充值10金币") && !shown.contains("账户余额"));
    }

    @Test
    public void visitorListGateOpensTheVipList() {
        registerAndLogin("小明", 1);
        // For a user without VIP, the recent-visitors list shows a buy button. It opens the
        // VIP-only product list, which has no mail membership items.
        Intent intent = new Intent().putExtra("EXTRA_DATA_TYPE", "type_recent_visitors");
        Activity history = Robolectric.buildActivity(ActivityHistoryList.class, intent).setup().get();
        waitFor(() -> history.findViewById(R.id.buyVipButton).isShown());
        history.findViewById(R.id.buyVipButton).performClick();
        Intent next = next(history);
        assertEquals(ActivityPaymentProductPrice.TYPE_VIP_SERVICE,
                next.getIntExtra(ActivityPaymentProductPrice.SERVICE_TYPE, 0));
        Activity list = Robolectric.buildActivity(ActivityPaymentProductPrice.class, next).setup().get();
        waitFor(() -> texts(list).contains("VIP会员3个月"));
        assertFalse(texts(list).contains("写信会员"));
    }

    @Test
    public void userSetPaidByTestSeesTheOpenedStatus() {
        registerAndLogin("小明", 1);
        // These flags make the type 1 list show the mail membership as opened with an end date.
        // The reload also sets the cached user's isMms to 1.
        Billing.setPaid(backend, MyApp.loginUser.getUid(), false, true);
        Intent intent = new Intent().putExtra(ActivityPaymentProductPrice.SERVICE_TYPE, 1);
        Activity list = Robolectric.buildActivity(ActivityPaymentProductPrice.class, intent).setup().get();
        waitFor(() -> texts(list).contains("写信会员1个月"));
        String shown = texts(list);
        assertTrue(shown, shown.contains("已开通") && shown.contains("结束日期"));
        assertEquals(1, MyApp.loginUser.getIsMms());
    }
}
