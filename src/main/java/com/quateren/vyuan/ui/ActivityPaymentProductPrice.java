/*
 * Shows the price screen for one of three paid services, chosen by the int extra under
 * SERVICE_TYPE, and does so only when isLogin() is true. onCreate sets the matching action-bar
 * title, puts the matching FragmentPaymentPrice subclass into the container on first launch or
 * picks up the restored one after recreation, and then registers a receiver. The receiver and
 * onCreate share priceFragment: each service-change broadcast asks that fragment to reload until
 * onDestroy unregisters the receiver. Umeng analytics sessions are opened in onResume and closed
 * in onPause.
 */
package com.quateren.vyuan.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.quateren.vyuan.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 支付产品报价Activity
 *
 * @ClassName: ActivityPaymentProductPrice
 */
public class ActivityPaymentProductPrice extends ActivityCommonThread {
    /**
     * Intent extra key holding one of the TYPE_ constants; a missing extra reads as 0, which
     * matches no type and closes the screen.
     */
    public static final String SERVICE_TYPE = "service_type";

    /**
     * 彩信
     */
    public static final int TYPE_MMS_SERVICE = 0x01;
    /**
     * VIP
     */
    public static final int TYPE_VIP_SERVICE = 0X02;
    public static final int TYPE_GB_SERVICE = 0X03;

    protected int mServiceType;
    private FragmentPaymentPrice priceFragment;
    /**
     * Reloads the price fragment's data when a service-change broadcast arrives. After the
     * activity is recreated from saved state, priceFragment is the fragment the manager restored.
     */
    private BroadcastReceiver mServiceChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "action.service.change_vyuan".equals(intent.getAction())) {
                if (priceFragment != null) {
                    priceFragment.setInitData(false);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isLogin())
        {
            setContentView(R.layout.activity_payment_products_price);

            mServiceType = getIntent().getIntExtra(SERVICE_TYPE, 0);

            initActionBar(View.VISIBLE);
            setActionBarBack(true);
            // An unknown type finishes here, before any fragment is built or the receiver is
            // registered.
            switch (mServiceType) {
                case TYPE_MMS_SERVICE:
                    setActionBarSingleTitle(R.string.STRING_PAYMENT_MMS_TITLE);
                    break;
                case TYPE_VIP_SERVICE:
                    setActionBarSingleTitle(R.string.STRING_PAYMENT_VIP_TITLE);
                    break;
                case TYPE_GB_SERVICE:
                    setActionBarSingleTitle(R.string.STRING_PAYMENT_GB_TITLE);
                    break;
                default:
                    finish();
                    return;
            }

            // On first creation the fragment is built and added; after recreation the fragment
            // manager has already put the old one back into the container, so adding another would
            // stack a second copy. The inner switch needs no default because unknown types have
            // already returned above.
            if (savedInstanceState == null) {
                switch (mServiceType) {
                    case TYPE_MMS_SERVICE:
                        priceFragment = new FragmentPaymentMmsPrice();
                        break;
                    case TYPE_VIP_SERVICE:
                        priceFragment = new FragmentPaymentVipPrice();
                        break;
                    case TYPE_GB_SERVICE:
                        priceFragment = new FragmentPaymentGBPrice();
                        break;
                }

                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, priceFragment)
                        .commit();
            } else {
                // Picks up the restored fragment so the receiver still has one to reload.
                priceFragment = (FragmentPaymentPrice) getSupportFragmentManager().findFragmentById(R.id.container);
            }

            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("action.service.change_vyuan");
            registerReceiver(mServiceChangeReceiver, mIntentFilter);
        }

    }

    @Override
    protected int getActivityType() {
        return ACTIVITY_TYPE_PAYMENT;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume so Umeng can time each visit to this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Also reached when onCreate returned early for an unknown service type, which
            // likewise leaves the receiver unregistered; the catch absorbs the exception that
            // unregistering then throws.
            unregisterReceiver(mServiceChangeReceiver);
        } catch (Exception e) {
            // the receiver is not registered when the user was not logged in
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
