/*
 * Base screen for the app's activities: it wraps each subclass layout in a common frame with a
 * title bar, three action buttons, a full-screen progress overlay and an optional pull-to-refresh
 * container. Subclasses must call setContentView before using any title-bar, progress or root-view
 * method, because those views are bound only there. Progress show and dismiss requests, and
 * delayed keyboard requests, go through one main-thread Handler, so they take effect in the order
 * they were posted. Back-key handling passes through the current fragment, the progress overlay
 * and subclass hooks before the screen finishes. Activities with a non-normal type listen for an
 * app-scoped broadcast that can close groups of them at once.
 */
package com.quateren.vyuan.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.quateren.vyuan.R;
import com.quateren.vyuan.app.MyApp;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.utils.AppLog;
import com.quateren.vyuan.utils.CommonUtils;
import com.quateren.vyuan.utils.ImageOptionsUtils;
import com.quateren.vyuan.utils.RequestUtils;
import com.quateren.vyuan.utils.StringUtils;
import com.quateren.vyuan.utils.ToastUtils;
import com.quateren.vyuan.view.OnActionButtonClickListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Subclasses choose behaviour by overriding hooks such as checkLogin, getActivityType,
 * onKeyDownPrepared, onKeyDownFinish and onLoadRefreshData, and by calling the title-bar setters
 * after setContentView.
 */
public abstract class ActivityCommon extends FragmentActivity implements OnActionButtonClickListener, CommonFragmentTabListener, FragmentCommonTab.TabChangeListener {

    /**
     * Only ZOON_IN has an effect in inActivityAnim and only ZOON_OUT in outActivityAnim; NONE, or
     * either value passed to the other method, leaves the default transition.
     */
    public enum ScreenAnim {
        NONE, ZOON_IN, ZOON_OUT;
    }

    /**
     * Maps in order to actionButton1, actionButton2 and actionButton3 in getActionBarButton and
     * getActionBarButtonDevider.
     */
    public enum ActionButtonIds {
        FIRST, SECOND, THIRD;
    }

    /**
     * Activities of this type register no finish receiver, so finishAllActivity broadcasts never
     * reach them, not even with ACTIVITY_TYPE_All_PAGE.
     */
    public static final int ACTIVITY_TYPE_NORMAL = 0;

    public static final int ACTIVITY_TYPE_PAYMENT = 1;

    /**
     * A broadcast carrying this type finishes every activity that has a receiver registered,
     * whatever its own type and whatever the close-myself flag says.
     */
    public static final int ACTIVITY_TYPE_All_PAGE = 2;

    /**
     * Overwritten in onCreate with getActivityType(), so subclasses set it by overriding that
     * method; it is also compared with the broadcast type in the receiver.
     */
    protected int activityType = ACTIVITY_TYPE_NORMAL;

    private static final String TAG = "ActivityBase";

    private static final boolean DEBUG = false;

    private TextView firstTitleText;

    private TextView secondTitleText;

    private ImageView progressBarImage;

    private ImageView actionButtonBackImage;

    private ImageView actionButtonIconImage;

    private ViewGroup titleContentParentView;

    private ViewGroup titleContentView;

    private ViewGroup actionContentView;

    private ViewGroup titleRootView;

    private View.OnClickListener customFinishPreviousListener;

    private ViewGroup actionButton1;

    private View actionButton1Devider;

    private ViewGroup actionButton2;

    private View actionButton2Devider;

    private ViewGroup actionButton3;

    private View actionButton3Devider;

    private FrameLayout commonContentView;

    private FrameLayout contentView;

    private View rootView;

    private View progressView;

    private ContralBroadcastReceiver mContralReceiver;

    /**
     * Fragments added through registerFragment; getBaseFragmentForCache searches it by exact
     * class, and onDestroy clears it.
     */
    private HashSet<FragmentCommon> mFragmentCache = new HashSet<FragmentCommon>();

    /**
     * Gets the first chance at key events in onKeyDown; updated on fragment attach, registration
     * and tab change, and cleared when that same instance is unregistered.
     */
    private FragmentCommon mCurrentFragment = null;

    /**
     * When true, each setCurrentFragment call asks the new fragment to rebuild the title bar.
     */
    protected boolean mIsNeedRefreshTitleLayout = false;

    private ImageLoader mImageLoader = ImageLoader.getInstance();

    /**
     * Per-style cache for getImageOptions so the options for a style are built only once per
     * activity.
     */
    private HashMap<ImageOptionsUtils.ImageOptionsStyle, DisplayImageOptions> mAvatarOptionsSet = new HashMap<ImageOptionsUtils.ImageOptionsStyle, DisplayImageOptions>();

    /**
     * Read only by the back-key path: when false, back is consumed while the overlay shows but
     * does not dismiss it. dismissProgressDialog resets it to true.
     */
    private boolean mIsProgressDialogCancelable = true;

    /**
     * Set only by setExitAnimEnable; once true, the back key and customFinish use outAnim even
     * when the back arrow is hidden.
     */
    private boolean isOutAnimEnable = false;

    private ScreenAnim outAnim = ScreenAnim.ZOON_OUT;

    //SwipeRefreshLayout
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Read inside setContentView, so it must be set before that call to wrap the content in a
     * SwipeRefreshLayout.
     */
    private boolean isSwipeRefreshLayoutEnable = false;

    public boolean isSwipeRefreshLayoutEnable() {
        return isSwipeRefreshLayoutEnable;
    }

    public void setSwipeRefreshLayoutEnable(boolean isSwipeRefreshLayoutEnable) {
        this.isSwipeRefreshLayoutEnable = isSwipeRefreshLayoutEnable;
    }

    // BroadCast Field
    private static final String ACTION_FINISH_ACTIVITY = "action_finish_activity_vyuan";

    /**
     * Extras of the finish broadcast built in finishAllActivity and read in
     * ContralBroadcastReceiver.
     */
    private static final String EXTRA_HASH_CODE = "extra_hash_code";

    private static final String EXTRA_IS_CLOSE_MYSELF = "extra_is_close_myself";

    private static final String EXTRA_ACTIVITY_TYPE = "extra_activity_type";

    /**
     * When the subclass requires login and no user is stored in MyApp, the screen opens the
     * welcome activity and finishes; the clear-top check and receiver registration are then
     * skipped. Subclass onCreate code after super.onCreate still runs in that case.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (checkLogin() && !isLogin()) {
            Intent intent = new Intent(this, ActivityWelcome.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // 初始化Extra Intent
            clearTopFinish(getIntent());
            // getActivityType() is overridable, so the type is fixed here once, before deciding
            // whether a receiver is needed.
            activityType = getActivityType();
            if (activityType != ACTIVITY_TYPE_NORMAL) {
                mContralReceiver = new ContralBroadcastReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_FINISH_ACTIVITY);
                registerReceiver(mContralReceiver, filter);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 初始化Extra Intent
        clearTopFinish(intent);
    }

    /**
     * Intent带有清除栈顶结束标记时，结束当前Activity
     *
     * @param intent
     * @return 是否已结束
     */
    private boolean clearTopFinish(Intent intent) {
        // Both onCreate and onNewIntent call this, so the flag works whether the target activity
        // is recreated or receives the intent again through FLAG_ACTIVITY_CLEAR_TOP.
        boolean result = false;
        if (intent != null) {
            boolean finishFlag = intent.getBooleanExtra("extra_clear_top_finish", false);
            if (finishFlag) {
                finish();
                result = true;
            }
        }
        return result;
    }

    /**
     * Login state is only whether MyApp.loginUser is non-null.
     */
    protected final boolean isLogin() {
        return MyApp.loginUser != null;
    }

    /**
     * Default true means every subclass needs a logged-in user unless it overrides this to return
     * false.
     */
    protected boolean checkLogin() {
        return true;
    }

    /**
     * Runs after the common layout has been set on the window, so findViewById can reach the title
     * bar and progress views.
     */
    private void initBaseView() {
        titleRootView = (ViewGroup) findViewById(R.id.titleRootView);

        actionButton1 = (ViewGroup) titleRootView.findViewById(R.id.actionButton1);
        actionButton2 = (ViewGroup) titleRootView.findViewById(R.id.actionButton2);
        actionButton3 = (ViewGroup) titleRootView.findViewById(R.id.actionButton3);

        actionButton1Devider = titleRootView.findViewById(R.id.actionButton1Devider);
        actionButton2Devider = titleRootView.findViewById(R.id.actionButton2Devider);
        actionButton3Devider = titleRootView.findViewById(R.id.actionButton3Devider);

        titleContentParentView = (ViewGroup) titleRootView.findViewById(R.id.titleContentParentView);

        actionContentView = (ViewGroup) titleRootView.findViewById(R.id.actionContentView);

        actionButtonBackImage = (ImageView) titleRootView.findViewById(R.id.actionButtonBackImage);
        actionButtonIconImage = (ImageView) titleRootView.findViewById(R.id.actionButtonIconImage);

        titleContentView = (ViewGroup) titleRootView.findViewById(R.id.titleContentView);
        firstTitleText = (TextView) titleRootView.findViewById(R.id.firstTitleText);
        secondTitleText = (TextView) titleRootView.findViewById(R.id.secondTitleText);

        progressView = findViewById(R.id.progressView);
        // Returning true consumes every touch on the overlay, so while progress is showing, taps
        // never reach the content below it.
        progressView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        progressBarImage = (ImageView) findViewById(R.id.progressBarImage);
    }

    /**
     * These listeners call the overridable onXxxActionButtonClick hooks; a listener passed to
     * setActionBarImageButton or setActionBarTextButton later replaces the one on that button.
     */
    private void setBaseListener() {
        actionButton1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onFirstActionButtonClick(v);
            }
        });

        actionButton2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSecondActionButtonClick(v);
            }
        });

        actionButton3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onThirdActionButtonClick(v);
            }
        });
    }

    /**
     * Inflating with a null parent means the layout's root layout params are dropped; the View
     * overload then applies MATCH_PARENT in both directions.
     */
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(view, params);
    }

    /**
     * The subclass view is placed inside layout_common. With swipe enabled, it sits in the swipe
     * layout's inner frame; otherwise it goes straight into commonContentView. The same params are
     * used for the swipe layout, the subclass view and the root.
     */
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        rootView = getLayoutInflater().inflate(R.layout.layout_common, null);
        commonContentView = (FrameLayout) rootView.findViewById(R.id.commonContentView);
        if (isSwipeRefreshLayoutEnable()) {
            View rootSwipeLayout = getLayoutInflater().inflate(R.layout.layout_common_swipe_content_view, null);
            commonContentView.addView(rootSwipeLayout, params);
            swipeRefreshLayout = (SwipeRefreshLayout) rootSwipeLayout.findViewById(R.id.swipeRefreshLayout);
            contentView = (FrameLayout) rootSwipeLayout.findViewById(R.id.swipeContent);
            // The arguments are colour resource ids, and each pull-to-refresh gesture is forwarded
            // to onLoadRefreshData.
            swipeRefreshLayout.setColorScheme(
                    R.color.swipe_refresh_color_1,
                    R.color.swipe_refresh_color_2,
                    R.color.swipe_refresh_color_3,
                    R.color.swipe_refresh_color_4);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onLoadRefreshData();
                }
            });
        } else {
            // Without swipe, contentView and commonContentView are the same frame, so
            // setContentViewVisible and getContentView affect the same view.
            contentView = commonContentView;
        }
        contentView.addView(view, params);
        // Order matters: the root must be on the window before initBaseView looks up title-bar
        // views, and setBaseListener needs those views to be non-null.
        super.setContentView(rootView, params);
        initBaseView();
        setBaseListener();
    }

    /**
     * Hides only the subclass content frame (INVISIBLE keeps its space); the title bar and
     * progress overlay stay as they are.
     */
    public void setContentViewVisible(boolean isVisible) {
        contentView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from clearing or unregistering is ignored, so teardown continues even when
        // the receiver cannot be unregistered.
        try {
            mAvatarOptionsSet.clear();
            mFragmentCache.clear();
            if (mContralReceiver != null) {
                unregisterReceiver(mContralReceiver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 在处理KEYCODE_BACK时的首先执行，如果需要在CommonActivity中自己处理KEYCODE_BACK事件,请重写该方法<br/>
     * 执行时机在CommonActivity装饰对KEYCODE_BACK处理之前
     *
     * @param keyCode
     * @param event
     * @return 是否被消费处理
     */
    public boolean onKeyDownPrepared(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Called only for the first ACTION_DOWN of a key, after the progress overlay check and before
     * the back-to-finish step; return true to stop the default finish.
     */
    public boolean onKeyDownFinish(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Order: the current fragment's onKeyDonw, then onKeyDownPrepared, then for a first press the
     * progress overlay, onKeyDownFinish and the back-to-finish step; anything left goes to the
     * framework.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mCurrentFragment == null || !mCurrentFragment.onKeyDonw(keyCode)) {
            if (onKeyDownPrepared(keyCode, event)) {
                return true;
            }
            // Repeat events and other actions skip the overlay and finish steps and go straight to
            // super.onKeyDown.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                // While the overlay shows, every first key press is consumed. Only BACK with the
                // cancelable flag set dismisses it; other keys are simply swallowed.
                if (isProgressDialogShown()) {
                    // 按下返回键取消正在显示的progressDialog
                    if (keyCode == KeyEvent.KEYCODE_BACK && isProgressDialogCancelable()) {
                        dismissProgressDialog();
                    }
                    return true;
                }
                if (onKeyDownFinish(keyCode, event)) {
                    return true;
                }
                // Activity Finish
                if (keyCode == KeyEvent.KEYCODE_BACK && isCustomFinishAble()) {
                    // Back finishes here only when the back arrow is visible or setExitAnimEnable
                    // was called; otherwise the framework's default back handling applies.
                    customFinish();
                    return true;
                }
            }
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Each FragmentCommon attached becomes the current fragment, so the most recently attached one
     * receives key events.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment != null && fragment instanceof FragmentCommon) {
            setCurrentFragment((FragmentCommon) fragment);
        }
    }

    protected void setCurrentFragment(FragmentCommon currentFragment) {
        this.mCurrentFragment = currentFragment;
        // The title-bar refresh runs only when the subclass has set mIsNeedRefreshTitleLayout, and
        // not at all for a null fragment.
        if (mIsNeedRefreshTitleLayout) {
            // 用于处理TitleBar的View是否可更新
            if (mCurrentFragment != null) {
                mCurrentFragment.onRefreshTitleBar();
            }
        }
    }

    /**
     * Looks the fragment up in the registered cache by exact class; if none matches, the current
     * fragment is left unchanged.
     */
    protected void setCurrentFragment(Class<?> cls) {
        FragmentCommon fragment = getBaseFragmentForCache(cls);
        if (fragment != null) {
            setCurrentFragment(fragment);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////Activity Function Extends/////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**************************************************************
     * <p/>
     * 覆盖动画
     */
    // 进入Activity动画
    public void inActivityAnim(ScreenAnim anim) {
        // Must be called right after startActivity so the transition applies to that launch;
        // values other than ZOON_IN are ignored.
        switch (anim) {
            case ZOON_IN:
                overridePendingTransition(R.anim.n_activity_in_horizontal_2, R.anim.n_activity_in_horizontal_1);
                break;
        }
    }

    // 退出Activity动画
    public void outActivityAnim(ScreenAnim anim) {
        // Must follow finish(); values other than ZOON_OUT are ignored.
        switch (anim) {
            case ZOON_OUT:
                overridePendingTransition(R.anim.n_activity_out_horizontal_2, R.anim.n_activity_out_horizontal_1);
                break;
        }
    }

    /**
     * 带有界面退出特效的finish
     *
     * @param anim 退出的特效
     */
    public void finish(ScreenAnim... anim) {
        // The finish listener fires before the framework finish. Calls to the no-argument finish()
        // resolve to Activity.finish() and skip both the listener and the animation.
        if (onActivityFinishListener != null) {
            onActivityFinishListener.onActivityFinish();
        }
        super.finish();

        // A null array, as passed by the broadcast receiver's finish(null), or an empty one leaves
        // the default transition.
        if (anim != null && anim.length > 0) {
            outActivityAnim(anim[0]);
        }
    }

    /**
     * Launches the target with CLEAR_TOP and the clear-top-finish extra. Activities above the
     * target are cleared, and the target then finishes itself in clearTopFinish, so the stack
     * drops back to whatever was below the target.
     */
    public void finishActivityClearTop(Class<? extends Activity> to) {
        Intent intent = new Intent(this, to);
        intent.putExtra("extra_clear_top_finish", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        gotoActivity(intent);
    }

    /**
     * Only the first animation argument is used; further values are ignored.
     */
    public void gotoActivity(Context from, Class<? extends Activity> to, ScreenAnim... anim) {
        Intent intent = new Intent(from, to);
        startActivity(intent);
        if (anim != null && anim.length > 0) {
            inActivityAnim(anim[0]);
        }
    }

    public void gotoActivity(Intent intent, ScreenAnim... anim) {
        startActivity(intent);
        if (anim != null && anim.length > 0) {
            inActivityAnim(anim[0]);
        }
    }

    /**
     * Uses the no-argument finish(), so the finish listener is not called; the isFinishing check
     * avoids a second finish when one is already under way.
     */
    public void gotoActivityAndFinish(Context from, Class<? extends Activity> to, ScreenAnim... anim) {
        Intent intent = new Intent(from, to);
        startActivity(intent);
        if (anim != null && anim.length > 0) {
            inActivityAnim(anim[0]);
        }
        if (!isFinishing()) {
            finish(); // 销毁本身
        }
    }

    public void gotoActivityAndFinish(Intent intent, ScreenAnim... anim) {
        startActivity(intent);
        if (anim != null && anim.length > 0) {
            inActivityAnim(anim[0]);
        }
        if (!isFinishing()) {
            finish(); // 销毁本身
        }
    }

    /**
     * The result comes back through onActivityResult with this requestCode; the animation rule is
     * the same as in gotoActivity.
     */
    public void gotoActivityForResult(Context from, Class<? extends Activity> to, int requestCode, ScreenAnim... anim) {
        Intent intent = new Intent(from, to);
        startActivityForResult(intent, requestCode);
        if (anim != null && anim.length > 0) {
            inActivityAnim(anim[0]);
        }
    }

    public void gotoActivityForResult(Intent intent, int requestCode, ScreenAnim... anim) {
        startActivityForResult(intent, requestCode);
        if (anim != null && anim.length > 0) {
            inActivityAnim(anim[0]);
        }
    }

    public void showToast(String tipsInfo) {
        ToastUtils.showToast(tipsInfo);
    }

    public void showToast(int resId) {
        ToastUtils.showToast(resId);
    }

    public void hideKeyboard() {
        // Uses the root view's window token, so it only has effect after setContentView; any
        // exception, including a missing service or root view, is ignored.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        } catch (Exception e) {
        }

    }

    /**
     * 显示键盘
     *
     * @param isDelay 是否需要被延迟处理<br>
     *                如果isDelay为true,则延迟150毫秒执行<br>
     *                否则，立即执行
     */
    public void showKeyboard(View view, boolean isDelay) {
        try {
            // The view travels in msg.obj and is handled in mBaseUIHandler; for example isDelay
            // true posts the request 150 ms later, false posts it with no delay but still after
            // messages already queued.
            Message msg = mBaseUIHandler.obtainMessage();
            msg.what = HANDLER_SHOW_INPUT_METHOD;
            msg.obj = view;
            mBaseUIHandler.sendMessageDelayed(msg, isDelay ? 150 : 0);
        } catch (Exception e) {
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////Activity Wrap Function Extends//////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public FragmentCommon getCurrentFragment() {
        return mCurrentFragment;
    }

    public ImageLoader getImageLolder() {
        return this.mImageLoader;
    }

    /**
     * Each style's options are fetched from ImageOptionsUtils on first use and cached; a null
     * result is not cached, so it is fetched again on the next call.
     */
    public DisplayImageOptions getImageOptions(ImageOptionsUtils.ImageOptionsStyle style) {
        DisplayImageOptions options = mAvatarOptionsSet.get(style);
        if (options == null) {
            options = ImageOptionsUtils.getInstance().getAvatarOptions(style);
            if (options != null) {
                mAvatarOptionsSet.put(style, options);
            }
        }
        return options;
    }

    /**
     * The listener pauses the shared ImageLoader while the list scrolls or flings, as the two
     * flags choose. It replaces any scroll listener already on the list.
     */
    public void applyScrollListener(ListView lv, boolean pauseOnScroll, boolean pauseOnFling) {
        if (lv != null) {
            lv.setOnScrollListener(new PauseOnScrollListener(mImageLoader, pauseOnScroll, pauseOnFling));
        }
    }

    public void showProgressDialog(int resId, boolean isCancelable) {
        // The cancelable flag is set at once, but the show is queued. A dismiss resets the flag to
        // true when it is called, so a show that follows it keeps its own flag.
        showProgressDialog(StringUtils.getString(resId));
        setProgressDialogCancelable(isCancelable);
    }

    public void showProgressDialog(String msg, boolean isCancelable) {
        showProgressDialog(msg);
        setProgressDialogCancelable(isCancelable);
    }

    public void showProgressDialog(int resId) {
        showProgressDialog(StringUtils.getString(resId));
    }

    /**
     * Only queues the request; the overlay becomes visible when mBaseUIHandler handles it. The
     * text is stored in the message, but the show branch never reads msg.obj.
     */
    public void showProgressDialog(String text) {
        Message msg = mBaseUIHandler.obtainMessage();
        msg.what = HANDLER_PROGRESSDIALOG_SHOW;
        msg.obj = text;
        mBaseUIHandler.sendMessage(msg);
    }

    /**
     * Passes a null text and, like the other overloads, sets the cancelable flag right after
     * queuing.
     */
    public void showProgressDialog(boolean isCancelable) {
        showProgressDialog((String) null);
        setProgressDialogCancelable(isCancelable);
    }

    public void showProgressDialog() {
        showProgressDialog((String) null);
    }

    /**
     * The flag is reset at once, but hiding is queued, so a show posted before this call is still
     * handled first and then hidden.
     */
    public void dismissProgressDialog() {
        setProgressDialogCancelable(true);
        mBaseUIHandler.sendEmptyMessage(HANDLER_PROGRESSDIALOG_DISMISS);
    }

    /**
     * Reads the view's current visibility, so right after showProgressDialog, before the queued
     * message runs, this still returns false.
     */
    public boolean isProgressDialogShown() {
        if (progressView.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isProgressDialogCancelable() {
        return mIsProgressDialogCancelable;
    }

    private void setProgressDialogCancelable(boolean cancelable) {
        this.mIsProgressDialogCancelable = cancelable;
    }

    /**
     * Installed by setActionBarBack: runs the optional previous listener first, then finishes the
     * screen.
     */
    private View.OnClickListener customFinishListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (customFinishPreviousListener != null) {
                customFinishPreviousListener.onClick(v);
            }
            customFinish();
        }
    };

    /**
     * Called from the back key only when finishing is allowed, where it uses outAnim; from the
     * back arrow it may run with the arrow hidden and isOutAnimEnable false, and then finishes
     * with no animation.
     */
    private void customFinish() {
        // 当前Activity可自定义finish，有NavigationBack以及支持按键BACK的EnableFlag
        if (isCustomFinishAble()) {
            finish(outAnim);
        } else {
            finish(ScreenAnim.NONE);
        }
    }

    /**
     * Reads the back arrow view, so it is valid only after setContentView has bound it.
     */
    private boolean isCustomFinishAble() {
        return (actionButtonBackImage.getVisibility() == View.VISIBLE || isOutAnimEnable);
    }

    /**
     * Making the bar visible also resets it: all three buttons GONE, the back arrow INVISIBLE, and
     * the icon and both titles GONE. Any other visibility leaves the children as they are.
     */
    public void initActionBar(int visibility) {
        if (visibility == View.VISIBLE) {
            setActionBarButtonVisible(ActionButtonIds.FIRST, View.GONE);
            setActionBarButtonVisible(ActionButtonIds.SECOND, View.GONE);
            setActionBarButtonVisible(ActionButtonIds.THIRD, View.GONE);
            // An INVISIBLE arrow fails the VISIBLE test in isCustomFinishAble, so after this reset
            // back only finishes through the activity if setExitAnimEnable was called.
            actionButtonBackImage.setVisibility(View.INVISIBLE);
            actionButtonIconImage.setVisibility(View.GONE);
            firstTitleText.setVisibility(View.GONE);
            secondTitleText.setVisibility(View.GONE);
        }
        titleRootView.setVisibility(visibility);
    }

    /**
     * Starts the zoom-out animation and sets GONE in the same step; setActionBarZoonIn does the
     * reverse with VISIBLE.
     */
    public void setActionBarZoonOut() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.n_title_bar_zoon_out);
        titleRootView.startAnimation(animation);
        titleRootView.setVisibility(View.GONE);
    }

    public void setActionBarZoonIn() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.n_title_bar_zoon_in);
        titleRootView.startAnimation(animation);
        titleRootView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the arrow and makes the whole action area finish the screen through
     * customFinishListener.
     */
    public void setActionBarBack(boolean... isAnimation) {
        actionButtonBackImage.setVisibility(View.VISIBLE);
        actionContentView.setOnClickListener(customFinishListener);
        actionContentView.setTag(customFinishListener);// 当设置背景时，如果包含该tag而不设置
        // Only an explicit false as the first flag clears the tag again; no flags, or true, keeps
        // the listener as the tag. The click listener stays in both cases.
        if (isAnimation != null && isAnimation.length > 0 && isAnimation[0] == false) {
            actionContentView.setTag(null);
        }
    }

    /**
     * The given listener is kept in a field and runs before every later back-arrow finish until it
     * is replaced.
     */
    public void setActionBarBack(View.OnClickListener previousFinishListener, boolean... isAnimation) {
        this.customFinishPreviousListener = previousFinishListener;
        setActionBarBack(isAnimation);
    }

    /**
     * Replaces the finish listener entirely, so clicks do not finish the screen unless the
     * listener does so itself. The visible arrow still lets the back key finish through
     * isCustomFinishAble.
     */
    public void setActionBarBack(View.OnClickListener clickListener) {
        actionButtonBackImage.setVisibility(View.VISIBLE);
        actionContentView.setOnClickListener(clickListener);
    }

    public void setActionBarButtonVisible(ActionButtonIds actionButtonIds, int visibility) {
        getActionBarButton(actionButtonIds).setVisibility(visibility);
    }

    /**
     * Horizontal padding comes from the action_button_padding dimension and vertical padding is
     * zero, replacing any padding the background would supply.
     */
    public void setActionBarBackgroundSelector(ActionButtonIds actionButtonIds, int resId) {
        ViewGroup ab = getActionBarButton(actionButtonIds);
        if (ab != null) {
            ab.setBackgroundResource(resId);
            int padding = getResources().getDimensionPixelSize(R.dimen.action_button_padding);
            ab.setPadding(padding, 0, padding, 0);
        }
    }

    /**
     * 根据ID获取该控件
     *
     * @param actionButtonIds
     * @return
     */
    public ViewGroup getActionBarButton(ActionButtonIds actionButtonIds) {
        ViewGroup ab = null;
        switch (actionButtonIds) {
            case FIRST:
                ab = actionButton1;
                break;
            case SECOND:
                ab = actionButton2;
                break;
            case THIRD:
                ab = actionButton3;
                break;
        }
        return ab;
    }

    /**
     * 获取每个ActionButton旁的分割线控件
     *
     * @param actionButtonIds
     * @return
     */
    public View getActionBarButtonDevider(ActionButtonIds actionButtonIds) {
        View devider = null;
        switch (actionButtonIds) {
            case FIRST:
                devider = actionButton1Devider;
                break;
            case SECOND:
                devider = actionButton2Devider;
                break;
            case THIRD:
                devider = actionButton3Devider;
                break;
        }
        return devider;
    }

    public void setActionBarImageButton(ActionButtonIds actionButtonIds, int resId) {
        setActionBarImageButton(actionButtonIds, resId, null);
    }

    /**
     * Replaces the button's children with a single centred image. A null listener keeps the
     * current one, by default the base listener that calls onXxxActionButtonClick.
     */
    public void setActionBarImageButton(ActionButtonIds actionButtonIds, int resId, View.OnClickListener onClickListener) {
        ViewGroup ab = getActionBarButton(actionButtonIds);
        if (ab != null) {
            setActionBarButtonVisible(actionButtonIds, View.VISIBLE);
            ab.removeAllViews();
            ab.addView(getActionButtonImage(resId));
            if (onClickListener != null) {
                ab.setOnClickListener(onClickListener);
            }
        }
    }

    public void setActionBarTextButton(ActionButtonIds actionButtonIds, int textId) {
        setActionBarTextButton(actionButtonIds, 0, StringUtils.getString(textId), null);
    }

    public void setActionBarTextButton(ActionButtonIds actionButtonIds, String text) {
        setActionBarTextButton(actionButtonIds, 0, text, null);
    }

    public void setActionBarTextButton(ActionButtonIds actionButtonIds, int iconId, int textId) {
        setActionBarTextButton(actionButtonIds, iconId, StringUtils.getString(textId), null);
    }

    public void setActionBarTextButton(ActionButtonIds actionButtonIds, int textId, View.OnClickListener onClickListener) {
        setActionBarTextButton(actionButtonIds, 0, StringUtils.getString(textId), onClickListener);
    }

    public void setActionBarTextButton(ActionButtonIds actionButtonIds, String text, View.OnClickListener onClickListener) {
        setActionBarTextButton(actionButtonIds, 0, text, onClickListener);
    }

    public void setActionBarTextButton(ActionButtonIds actionButtonIds, int iconId, int textId, View.OnClickListener onClickListener) {
        setActionBarTextButton(actionButtonIds, iconId, StringUtils.getString(textId), onClickListener);
    }

    /**
     * iconId 0 means text only, because getActionButtonText adds a left icon only for ids above
     * zero; the listener rule is the same as for image buttons.
     */
    public void setActionBarTextButton(ActionButtonIds actionButtonIds, int iconId, String text, View.OnClickListener onClickListener) {
        ViewGroup ab = getActionBarButton(actionButtonIds);
        if (ab != null) {
            setActionBarButtonVisible(actionButtonIds, View.VISIBLE);
            ab.removeAllViews();
            ab.addView(getActionButtonText(iconId, text));
            if (onClickListener != null) {
                ab.setOnClickListener(onClickListener);
            }
        }
    }

    public void setActionBarSingleTitle(int resId) {
        setActionBarSingleTitle(StringUtils.getString(resId));
    }

    /**
     * Uses the single-title size; the second title is not touched, so text set earlier by
     * setActionBarDoubleTitle stays visible.
     */
    public void setActionBarSingleTitle(String text) {
        firstTitleText.setVisibility(View.VISIBLE);
        firstTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_single_textSize));
        firstTitleText.setText(text);
    }

    public void setActionBarDoubleTitle(int firstResId, int secondResId) {
        setActionBarDoubleTitle(StringUtils.getString(firstResId), StringUtils.getString(secondResId));
    }

    /**
     * Shows both lines, each with its own size dimension, in place of the single-title size.
     */
    public void setActionBarDoubleTitle(String first, String second) {
        firstTitleText.setVisibility(View.VISIBLE);
        firstTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_first_textSize));
        firstTitleText.setText(first);
        secondTitleText.setVisibility(View.VISIBLE);
        secondTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_secondary_textSize));
        secondTitleText.setText(second);
    }

    public void setActionBarIcon(int resId) {
    }

    /**
     * Wrap-content, centred in the button's FrameLayout, scaled with CENTER_INSIDE so the icon
     * never exceeds the button.
     */
    private ImageView getActionButtonImage(int resId) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        ImageView img = new ImageView(this);
        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        img.setImageResource(resId);
        img.setLayoutParams(params);
        return img;
    }

    /**
     * MATCH_PARENT height plus centre gravity keeps the text vertically centred in the action
     * button.
     */
    private TextView getActionButtonText(int iconResId, String string) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;

        TextView tv = new TextView(this);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.action_button_textSize));// 设该TextView的字体大小
        tv.setTextColor(getResources().getColor(R.color.action_button_text_color));
        tv.setSingleLine();// 设置单行显示
        tv.setGravity(Gravity.CENTER);// 设置对齐方式为居中对齐
        tv.setLayoutParams(params);
        tv.setText(string);
        // Resource ids are positive, so 0 or any negative value adds no icon; for example iconId 0
        // from setActionBarTextButton(id, "Save") gives plain text.
        if (iconResId > 0) {
            tv.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.action_button_drawable_padding));
            tv.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);// 设置icon
        }
        return tv;
    }

    /**
     * Message codes for mBaseUIHandler: show the progress overlay, hide it, and show the soft
     * keyboard for the view in msg.obj.
     */
    private static final int HANDLER_PROGRESSDIALOG_SHOW = 0x001;

    private static final int HANDLER_PROGRESSDIALOG_DISMISS = 0x002;

    private static final int HANDLER_SHOW_INPUT_METHOD = 0x003;

    /**
     * Created with no Looper argument, so it runs on the thread that built the activity; show,
     * dismiss and keyboard requests run there in posting order.
     */
    private Handler mBaseUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            boolean isVisible;
            switch (msg.what) {
                case HANDLER_PROGRESSDIALOG_SHOW:
                    // The keyboard is hidden first so it does not stay over the overlay.
                    hideKeyboard();
                    isVisible = false;
                    // isVisible records whether the overlay was already showing; a second show
                    // while visible leaves the running spin untouched.
                    if (progressView.getVisibility() != View.VISIBLE) {
                        progressView.setVisibility(View.VISIBLE);
                    } else {
                        // already shown
                        isVisible = true;
                    }
                    // The spin animation is loaded once and kept in the image's tag, so later
                    // shows and the dismiss branch reuse the same instance.
                    if (progressBarImage.getTag() == null) {
                        progressBarImage.setTag(AnimationUtils.loadAnimation(ActivityCommon.this, R.anim.n_custom_round_loop_anim));
                    }
                    // On a fresh show the animation is cancelled, set to repeat without end from
                    // the start, and restarted.
                    if (!isVisible) {
                        Animation anim = (Animation) progressBarImage.getTag();
                        anim.cancel();
                        anim.setRepeatCount(Animation.INFINITE);
                        anim.setRepeatMode(Animation.RESTART);
                        progressBarImage.startAnimation(anim);
                    }
                    break;
                case HANDLER_PROGRESSDIALOG_DISMISS:
                    // Cancelling the tagged animation stops the spin; the overlay is then GONE, so
                    // isProgressDialogShown returns false.
                    if (progressBarImage != null && progressBarImage.getTag() != null) {
                        Animation anim = (Animation) progressBarImage.getTag();
                        anim.cancel();
                    }
                    progressView.setVisibility(View.GONE);
                    break;
                // Any exception from the service or the cast of msg.obj is ignored, so a failed
                // keyboard request has no effect.
                case HANDLER_SHOW_INPUT_METHOD:
                    try {
                        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.showSoftInput((View) msg.obj, 0);
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };

    // 注册FragmentCommon对象，便于对KeyDown的处理以及setCurrentFragment
    public void registerFragment(FragmentCommon fragment) {
        // The fragment always becomes current, even if registered before; the tab listener is
        // attached only the first time it enters the cache.
        try {
            setCurrentFragment(fragment);
            // Membership uses the fragment's equals and hashCode, so registering the same instance
            // again adds nothing.
            if (false == mFragmentCache.contains(fragment)) {
                mFragmentCache.add(fragment);
                if (fragment instanceof FragmentCommonTab) {
                    // 注册TabListener
                    ((FragmentCommonTab) fragment).setOnTabChangeListener(this);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 注销FragmentCommon对象
     *
     * @param fragment
     */
    public void unregisterFragment(FragmentCommon fragment) {
        // Clears the current fragment only when it is this same instance, so key events stop going
        // to a fragment that has left.
        mFragmentCache.remove(fragment);
        if (mCurrentFragment == fragment) {
            mCurrentFragment = null;
        }
    }

    /**
     * Returns null for a null class or no match; if several cached fragments share the class,
     * which one is returned depends on HashSet iteration order.
     */
    public FragmentCommon getBaseFragmentForCache(Class<?> cls) {
        if (cls == null) {
            return null;
        }
        try {
            Iterator<FragmentCommon> iterator = mFragmentCache.iterator();
            while (iterator.hasNext()) {
                FragmentCommon fragment = iterator.next();
                // Exact class equality, so a subclass instance does not match a request for its
                // parent class.
                if (cls.equals(fragment.getClass())) {
                    return fragment;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Tab changes in a FragmentCommonTab come back here and are handled as a fresh registration,
     * so the new tab becomes the current fragment.
     */
    @Override
    public void onBaseFragmentChange(FragmentCommon fragment) {
        registerFragment(fragment);
    }

    /**
     * Delegates to the RequestUtils singleton with an explicit HTTP method and returns the CGI
     * result it builds.
     */
    public CGI requestDataSync(RequestApi api, String reqestMethod, Class<? extends CGI> cgi, String... params) {
        return RequestUtils.getInstance().requestDataSync(api, reqestMethod, cgi, params);
    }

    /**
     * Same request with the method fixed to "POST".
     */
    public CGI requestDataSync(RequestApi api, Class<? extends CGI> cgi, String... params) {
        return requestDataSync(api, "POST", cgi, params);
    }

    /**
     * Registered only for non-normal activity types. It ignores broadcasts without this app's
     * package name in the "app" extra, because the action string alone can come from any sender.
     */
    private class ContralBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (!CommonUtils.getPackageName().equals(intent.getStringExtra("app"))) {
                return;
            }
            String action = intent.getAction();
            if (ACTION_FINISH_ACTIVITY.equals(action)) {
                // Missing extras default to close-myself true, hash 0 and type -1.
                boolean isFinishMySelf = intent.getBooleanExtra(EXTRA_IS_CLOSE_MYSELF, true);
                int hashCode = intent.getIntExtra(EXTRA_HASH_CODE, 0);
                int activityType = intent.getIntExtra(EXTRA_ACTIVITY_TYPE, -1);
                // Worked case: a PAYMENT activity calls finishAllActivity(ACTIVITY_TYPE_PAYMENT,
                // false); every other PAYMENT receiver sees a different hash and finishes, the
                // sender matches its own hash and stays, and activities of other types ignore it.
                if (ACTIVITY_TYPE_All_PAGE == activityType) {
                    finish(null);
                } else if (activityType == ActivityCommon.this.activityType) {
                    // With closeMyself true, every activity of the matching type finishes,
                    // including the sender.
                    if (isFinishMySelf || hashCode != ActivityCommon.this.hashCode()) {
                        finish(null);
                    }
                }
            }
        }
    }

    /**
     * Called only from finish(ScreenAnim...), so finishes through the no-argument
     * Activity.finish() do not reach it.
     */
    public void setOnActivityFinishListener(ActivityFinishListener onActivityFinishListener) {
        this.onActivityFinishListener = onActivityFinishListener;
    }

    public static interface ActivityFinishListener {
        void onActivityFinish();
    }

    /**
     * Only one listener is held; setting another replaces the previous one.
     */
    private ActivityFinishListener onActivityFinishListener;

    /**
     * Acts on the common root layout, so the colour shows behind both the title bar and the
     * content.
     */
    public void setRootViewBackgroundColor(int color) {
        rootView.setBackgroundColor(color);
    }

    public void setRootViewBackgroundResource(int resid) {
        rootView.setBackgroundResource(resid);
    }

    /**
     * Also enables back-key finishing through customFinish; nothing in this class sets
     * isOutAnimEnable back to false.
     */
    public void setExitAnimEnable(ScreenAnim outAnim) {
        isOutAnimEnable = true;
        this.outAnim = outAnim;
    }

    /**
     * Default no-op hooks reached through the base listeners set in setBaseListener, while no
     * custom listener replaces them.
     */
    @Override
    public void onFirstActionButtonClick(View v) {
    }

    @Override
    public void onSecondActionButtonClick(View v) {

    }

    @Override
    public void onThirdActionButtonClick(View v) {

    }

    /**
     * Override to return a non-normal type so onCreate registers the finish receiver for this
     * activity.
     */
    protected int getActivityType() {
        return activityType;
    }

    /**
     * 获取Activity的内容{@link View}，不包含Root视图
     *
     * @return
     */
    protected View getContentView() {
        // Returns the outer frame; with swipe enabled it holds the swipe layout rather than the
        // subclass view directly.
        return commonContentView;
    }

    /**
     * 关闭所有Activity．可自行选择，所有的Activity或者除当前Activity以外的Activity　
     *
     * @param activityType
     * @param closeMyself
     */
    protected void finishAllActivity(final int activityType, boolean closeMyself) {
        // Sent with sendBroadcast, so every registered ContralBroadcastReceiver in the app gets it
        // and applies the type and hash rules.
        Intent intent = new Intent(ACTION_FINISH_ACTIVITY);
        // The sender's identity hash lets a receiver skip itself when closeMyself is false.
        intent.putExtra(EXTRA_HASH_CODE, ActivityCommon.this.hashCode());
        intent.putExtra(EXTRA_IS_CLOSE_MYSELF, closeMyself);
        intent.putExtra(EXTRA_ACTIVITY_TYPE, activityType);
        // Receivers compare this with their own package name and drop the broadcast on a mismatch.
        intent.putExtra("app", CommonUtils.getPackageName());
        sendBroadcast(intent);
    }
    //SwipeRefreshLayout

    /**
     * 加载下拉刷新数据
     */
    protected void onLoadRefreshData() {

    }

    /**
     * No-op when swipe was not enabled before setContentView, because no SwipeRefreshLayout exists
     * then.
     */
    public void setRefreshing(boolean refreshing) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    /**
     * Reports false whenever no SwipeRefreshLayout was created.
     */
    public boolean isRefreshing() {
        return swipeRefreshLayout != null ? swipeRefreshLayout.isRefreshing() : false;
    }
}
