/*
 * Checks the member center screen. An unpaid user sees two services marked 未开通, and each row opens
 * the price list for its service type. A user made paid for both services sees dated periods and
 * is marked VIP.
 */
package com.quateren.vyuan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.quateren.vyuan.AppTestBase;
import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;

import backend.Billing;

public class MemberCenterTest extends AppTestBase {

    @Test
    public void unpaidUserSeesBothServicesClosedAndEachRowOpensItsList() {
        registerAndLogin("小明", 1);
        Activity center = Robolectric.buildActivity(ActivityPaymentMemberCenter.class).setup().get();
        waitFor(() -> !center.findViewById(R.id.progressView).isShown());
        String shown = texts(center);
        // split with limit -1 keeps trailing empty pieces, so the count of 未开通 is the piece count
        // minus one even when the text ends with it; "a未开通b未开通" splits into three pieces, giving
        // 2.
        assertEquals(shown, 2, shown.split("未开通", -1).length - 1);
        center.findViewById(R.id.mmsView).performClick();
        // mmsView asks for service type 1 and vipView for 2; 0 would mean the extra is missing.
        assertEquals(1, PaymentPriceTest.next(center).getIntExtra(ActivityPaymentProductPrice.SERVICE_TYPE, 0));
        center.findViewById(R.id.vipView).performClick();
        assertEquals(2, PaymentPriceTest.next(center).getIntExtra(ActivityPaymentProductPrice.SERVICE_TYPE, 0));
    }

    @Test
    public void userSetPaidByTestSeesBothPeriods() {
        registerAndLogin("小明", 1);
        Billing.setPaid(backend, MyApp.loginUser.getUid(), true, true);
        Activity center = Robolectric.buildActivity(ActivityPaymentMemberCenter.class, new Intent()).setup().get();
        // %tF formats today as year-month-day, the form each period's start is expected to take.
        String today = String.format("%tF", Calendar.getInstance());
        waitFor(() -> texts(center).contains(today + " 至 "));
        assertTrue(texts(center), !texts(center).contains("未开通"));
        // Loading the center also refreshes the logged-in user, which now reads as VIP.
        assertEquals(1, MyApp.loginUser.getIsVip());
    }
}
