/*
 * Robolectric tests of the payment order screen and the screens it leads to. The order helper
 * opens a service's price list, clicks one product row and builds ActivityPaymentPayOrder from the
 * intent it started. payBy follows one payment option to its own screen. payInfo reads the order
 * text the Alipay path writes to the log under the PayTask tag. The tests check the order details
 * shown and the toast each payment option ends with. They also check that no option makes the user
 * a member or takes coins.
 */
package com.quateren.vyuan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import com.quateren.vyuan.AppTestBase;
import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;

import backend.Billing;

public class PaymentPayTest extends AppTestBase {

    /** Opens one service's price list and clicks the product in the given row: its order screen. */
    static ActivityPaymentPayOrder order(int serviceType, int row) {
        // In these tests, type 1 lists the mail membership, 2 the VIP membership and 3 the coin
        // recharge products.
        Intent intent = new Intent().putExtra(ActivityPaymentProductPrice.SERVICE_TYPE, serviceType);
        Activity list = Robolectric.buildActivity(ActivityPaymentProductPrice.class, intent).setup().get();
        ViewGroup rows = list.findViewById(R.id.priceListView);
        // The row index is zero-based, so row 1 waits for at least two rows to be shown.
        waitFor(() -> rows.getChildCount() > row);
        rows.getChildAt(row).findViewById(R.id.itemView).performClick();
        Intent next = PaymentPriceTest.next(list);
        return Robolectric.buildActivity(ActivityPaymentPayOrder.class, next).setup().get();
    }

    /** Follows the order screen to the payment screen it starts. */
    static <T extends Activity> T payBy(ActivityPaymentPayOrder order, int viewId, Class<T> type) {
        order.findViewById(viewId).performClick();
        return Robolectric.buildActivity(type, PaymentPriceTest.next(order)).setup().get();
    }

    static String payInfo() {
        // Waits for the first PayTask log entry and returns it. A later entry in the same test is
        // never read here.
        waitFor(() -> ShadowLog.getLogsForTag("PayTask").size() > 0);
        return ShadowLog.getLogsForTag("PayTask").get(0).msg;
    }

    @Test
    public void productLeadsToItsOrderWithThePaymentMethods() {
        registerAndLogin("小明", 1);
        // The second VIP row is the 3-month product at 80.00.
        ActivityPaymentPayOrder order = order(2, 1);
        String shown = texts(order);
        assertTrue(shown, shown.contains("VIP会员3个月") && shown.contains("80.00"));
        // All four payment options are shown for a VIP product. Compare the coin recharge order
        // below, which hides the coin option.
        for (int id : new int[] { R.id.alipayView, R.id.bankCardView, R.id.mobileCardView, R.id.ybView }) {
            assertEquals(View.VISIBLE, order.findViewById(id).getVisibility());
        }
    }

    @Test
    public void alipayGetsTheOrderTextAndAnswersUnpaid() {
        registerAndLogin("小明", 1);
        ActivityPaymentPayOrder order = order(1, 0);
        order.findViewById(R.id.alipayView).performClick();
        // payInfo re-reads the log on each call, so the message and both checks use the same first
        // entry.
        assertTrue(payInfo(), payInfo().contains("写信会员1个月") && payInfo().contains("20.00"));
        assertTrue(toast(), toast().contains("未支付"));
        // After the unpaid answer, the order screen stays open so another option can be tried.
        assertFalse(order.isFinishing());
    }

    @Test
    public void coinRechargeOrderCarriesItsCoinCount() {
        registerAndLogin("小明", 1);
        ActivityPaymentPayOrder order = order(3, 1);
        // A coin recharge cannot be paid with coins, so ybView is gone for type 3.
        assertEquals(View.GONE, order.findViewById(R.id.ybView).getVisibility());
        order.findViewById(R.id.alipayView).performClick();
        assertTrue(payInfo(), payInfo().contains("50金币") && payInfo().contains("50.00"));
    }

    @Test
    public void bankCardOrderIsRefusedAndTheScreenCloses() {
        registerAndLogin("小明", 1);
        Activity bank = payBy(order(2, 0), R.id.bankCardView, ActivityPaymentBankCard.class);
        // The bank card screen closes itself after the order is refused, so the test waits for it
        // to finish before reading the toast.
        waitFor(bank::isFinishing);
        assertEquals(bank.getString(R.string.STRING_PAYMENT_PAYORDER_GEN_FAILED), toast());
    }

    @Test
    public void phoneCardFormChecksItsFieldsAndTheCardIsRefused() {
        registerAndLogin("小明", 1);
        Activity card = payBy(order(2, 0), R.id.mobileCardView, ActivityPaymentMobileCard.class);
        // The empty form stops at the card number. Once the 17-digit number is entered it stops at
        // the password. Only with both fields filled does the request run and get refused, and the
        // form stays open.
        card.findViewById(R.id.button).performClick();
        assertEquals(card.getString(R.string.STRING_PAYMENT_MOBILE_CARD_ID_HINT), toast());
        ((EditText) card.findViewById(R.id.mobileCardNoEdit)).setText("12345678901234567");
        card.findViewById(R.id.button).performClick();
        assertEquals(card.getString(R.string.STRING_PAYMENT_MOBILE_CARD_SEQ_HIT), toast());
        ((EditText) card.findViewById(R.id.mobileCardPwdEdit)).setText("987654321");
        card.findViewById(R.id.button).performClick();
        waitFor(() -> toast().equals("暂不支持支付"));
        assertFalse(card.isFinishing());
        assertTrue(card.findViewById(R.id.button).isShown());
    }

    @Test
    public void coinsNotEnoughShowsTheBalanceToast() {
        registerAndLogin("小明", 1);
        ActivityPaymentPayOrder order = order(2, 0);
        // A freshly registered user has no coins, so paying with coins stops at the balance check.
        order.findViewById(R.id.ybView).performClick();
        assertEquals(order.getString(R.string.STRING_PAYMENT_PAY_TYPE_BALANCE_LIMIT), toast());
    }

    @Test
    public void everyPayPathEndsUnpaid() {
        registerAndLogin("小明", 1);
        // With 100 coins the coin option passes the balance check and reaches the refusal toast
        // instead.
        Billing.setCoins(backend, MyApp.loginUser.getUid(), 100);
        ActivityPaymentPayOrder order = order(2, 0);
        order.findViewById(R.id.alipayView).performClick();
        waitFor(() -> toast().contains("未支付"));
        order.findViewById(R.id.ybView).performClick();
        waitFor(() -> toast().equals("暂不支持支付"));
        Activity bank = payBy(order, R.id.bankCardView, ActivityPaymentBankCard.class);
        waitFor(bank::isFinishing);
        assertFalse(order.isFinishing());
        // The member center reloads the user. When its progress view hides, the user is still not
        // VIP, still has all 100 coins, and both memberships read as not opened.
        Activity center = Robolectric.buildActivity(ActivityPaymentMemberCenter.class).setup().get();
        waitFor(() -> !center.findViewById(R.id.progressView).isShown());
        assertEquals(0, MyApp.loginUser.getIsVip());
        assertEquals(100, (int) MyApp.loginUser.getAmount());
        // Splitting with limit -1 keeps trailing empty strings, so length − 1 is the number of
        // occurrences, even at the end of the text.
        assertEquals(2, texts(center).split("未开通", -1).length - 1);
    }
}
