/*
 * Runs a two-step sign-up screen. Step one collects a nickname and password, and step two collects
 * gender, birthday, height and city. The chosen values live in the tags of their TextViews, and
 * register() and submit() read them back from there. The submit button and the back key both check
 * which step container is visible, then either advance or validate, or step back or confirm
 * leaving. submit() sends one editRegister request; onComplate() takes the reply, logs the user in
 * and opens the main screen.
 */
package com.quateren.vyuan.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quateren.vyuan.R;
import com.quateren.vyuan.background.SystemUITranCode;
import com.quateren.vyuan.net.api.RequestApi;
import com.quateren.vyuan.net.api.RequestParams;
import com.quateren.vyuan.net.api.cgi.CGI;
import com.quateren.vyuan.net.api.cgi.CGI007;
import com.quateren.vyuan.utils.AppLog;
import com.quateren.vyuan.utils.BaiduLocation;
import com.quateren.vyuan.utils.DialogUtils;
import com.quateren.vyuan.utils.LocationUtils;
import com.quateren.vyuan.utils.ProfileUtils;
import com.quateren.vyuan.utils.SharedPreferencesUtils;
import com.quateren.vyuan.utils.UmengUtils;
import com.quateren.vyuan.utils.UserLoginUtils;
import com.quateren.vyuan.utils.ViewUtils;
import com.quateren.vyuan.view.common.BaseScrollDialog;
import com.quateren.vyuan.view.common.SingleScrollDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 注册
 */
public class ActivityRegister extends ActivityCommonThread implements View.OnClickListener {
    /**
     * Page name reported to Umeng in onResume and onPause.
     */
    private static final String TAG = "ActivityRegister";

    /**
     * Containers for the two steps. Their visibility is the only record of the current step, read
     * by onClick and goBack and set by switchSetp.
     */
    private View regSetp1View;
    private View regSetp2View;


    private Button submitButton;
    private EditText nicknameEdit, pwdEdit;
    private TextView errorNicknameText, errorPwdText;

    private View maleView;
    private View femaleView;

    private RadioButton maleRadio;
    private RadioButton femaleRadio;

    private TextView agreementText;

    private TextView errorSexText;
    private TextView birthdayText;
    private TextView errorBirthdayText;
    private TextView heightText;
    private TextView errorHeightText;
    private TextView cityText;
    private TextView errorCityText;
    /**
     * Height choices loaded in findData. The height dialog shows them and searches them for its
     * starting index.
     */
    private String[] mHeightSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_fast);

        initActionBar(View.VISIBLE);
        setActionBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // The "1/2" suffix matches the title that switchSetp(1) sets.
        setActionBarSingleTitle(getString(R.string.STRING_ACCOUNT_REGISTER) + "   1/2");

        findViews();

        setListeners();

        findData();
    }

    @Override
    public boolean onKeyDownFinish(int keyCode, KeyEvent event) {
        // Acts only on the first ACTION_DOWN of a key press, so holding back does not fire goBack
        // repeatedly. It returns true whatever the key.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                goBack();
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and is closed by the matching onPageEnd/onPause calls in
        // onPause.
        MobclickAgent.onPageStart(TAG); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }


    @Override
    protected boolean checkLogin() {
        // Overrides the base class's login check to answer false for this sign-up screen.
        return false;
    }


    private void findViews() {
        this.regSetp1View = findViewById(R.id.regSetp1View);
        this.regSetp2View = findViewById(R.id.regSetp2View);

        this.submitButton = (Button) findViewById(R.id.submitButton);

        this.nicknameEdit = (EditText) findViewById(R.id.nicknameEdit);
        this.errorNicknameText = (TextView) findViewById(R.id.errorNicknameText);
        this.errorSexText = (TextView) findViewById(R.id.errorSexText);
        this.errorBirthdayText = (TextView) findViewById(R.id.errorBirthdayText);
        this.errorHeightText = (TextView) findViewById(R.id.errorHeightText);
        this.errorCityText = (TextView) findViewById(R.id.errorCityText);


        this.agreementText = (TextView) findViewById(R.id.agreementText);
        this.maleView = findViewById(R.id.maleView);
        this.femaleView = findViewById(R.id.femaleView);
        this.maleRadio = (RadioButton) findViewById(R.id.maleRadio);
        this.femaleRadio = (RadioButton) findViewById(R.id.femaleRadio);

        this.birthdayText = (TextView) findViewById(R.id.birthdayText);
        this.heightText = (TextView) findViewById(R.id.heightText);
        this.cityText = (TextView) findViewById(R.id.cityText);

        this.errorPwdText = (TextView) findViewById(R.id.errorPwdText);
        this.pwdEdit = (EditText) findViewById(R.id.pwdEdit);


        // Underlines only the text between the first 《 and the 》, excluding both brackets; the
        // string must contain them in that order. For "同意《用户协议》", 《 is at 2, so start is 3, end is
        // 7, and 用户协议 is underlined.
        String agreenmentString = agreementText.getText().toString();
        SpannableString ssClause = new SpannableString(agreenmentString);
        int start = agreenmentString.indexOf("《") + 1;
        int end = agreenmentString.indexOf("》");
        ssClause.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(ssClause);
    }

    private void findData() {
        // Prefills the city only when location succeeded and both the code and its full name are
        // non-empty. The tag holds the city code that register() checks and submit() sends.
        if (BaiduLocation.getInstance().mIsLocateSuccess) {
            LocationUtils locationUtils = new LocationUtils();
            String defaultCityCode = BaiduLocation.getInstance().mCityCode;
            String defaultCityName = locationUtils.getCityAllNameByCityNum(defaultCityCode);
            if (!TextUtils.isEmpty(defaultCityCode) && !TextUtils.isEmpty(defaultCityName)) {
                cityText.setText(defaultCityName);
                cityText.setTag(defaultCityCode);
                // This colour marks a field that holds a chosen value, the same one every picker
                // applies.
                cityText.setTextColor(0xff888271);
            }
        }
        // The height click handler reads this array, so it must be filled here during onCreate.
        mHeightSet = ProfileUtils.getHeightArray(false, false);
    }

    private void setListeners() {
        this.submitButton.setOnClickListener(this);
        this.agreementText.setOnClickListener(this);
        this.maleView.setOnClickListener(this);
        this.femaleView.setOnClickListener(this);
        this.maleRadio.setOnClickListener(this);
        this.femaleRadio.setOnClickListener(this);
        this.birthdayText.setOnClickListener(this);
        this.heightText.setOnClickListener(this);
        this.cityText.setOnClickListener(this);


        // Editing either field hides its error message at once, so a stale error does not linger
        // while the user retypes.
        this.nicknameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                errorNicknameText.setVisibility(View.GONE);
            }
        });
        this.pwdEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                errorPwdText.setVisibility(View.GONE);
            }
        });
    }

    /**
     * ==================================================== <br>
     * 事件处理方法 <br>
     * ====================================================
     */

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.birthdayText: {
                errorBirthdayText.setVisibility(View.GONE);

                // The default picker date is 1 January 1994; Calendar months are zero-based, so 0
                // is January.
                int defYear = 1994;
                int defMonth = 0;
                int defDay = 1;

                Calendar cal = Calendar.getInstance();
                // The tag holds the bare date written by onDateChanged in the same format, so
                // parsing it reopens the picker at the last choice. If parsing fails, the 1994
                // defaults stay.
                if (birthdayText.getTag() != null) {
                    try {
                        Date date = new SimpleDateFormat(getString(R.string.STRING_COMMON_DATE_FORMAT_ZH)).parse((String) birthdayText.getTag());
                        cal.setTime(date);
                        defYear = cal.get(Calendar.YEAR);
                        defMonth = cal.get(Calendar.MONTH);
                        defDay = cal.get(Calendar.DAY_OF_MONTH);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //设置默认日期
                cal.set(Calendar.YEAR, defYear);
                cal.set(Calendar.MONTH, defMonth);
                cal.set(Calendar.DAY_OF_MONTH, defDay);
                // The dialog title uses the same date pattern plus " E", which adds the weekday
                // name.
                DialogUtils.buildDateWheelDialog(this, true, new SimpleDateFormat(getString(R.string.STRING_COMMON_DATE_FORMAT_ZH) + " E").format(cal.getTime()), defYear, defMonth, defDay,
                        new BaseScrollDialog.OnWheelDateChangedListener() {

                            @Override
                            public void onDateChanged(int year, int monthOfYear, int dayOfMonth) {
                                // Starts from the current time and overwrites only the date
                                // fields; the time of day never reaches the formatted string.
                                Calendar cal = Calendar.getInstance();
                                cal.set(Calendar.YEAR, year);
                                cal.set(Calendar.MONTH, monthOfYear);
                                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                String iBirthday = new SimpleDateFormat(getString(R.string.STRING_COMMON_DATE_FORMAT_ZH)).format(cal.getTime());
                                birthdayText.setText(iBirthday + " (" + ProfileUtils.date2Constellation(cal) + ")");
                                // The tag keeps the plain date without the constellation suffix
                                // shown in the text, so it can be parsed again here and in
                                // submit().
                                birthdayText.setTag(iBirthday);
                                birthdayText.setTextColor(0xff888271);
                            }
                        }).show();
            }
            break;
            case R.id.heightText: {
                errorHeightText.setVisibility(View.GONE);

                // With no height chosen yet, the default follows gender: 160 if female is checked,
                // otherwise 170, which includes the case where no gender is picked.
                String defaultHeight = (String) heightText.getTag();
                if (TextUtils.isEmpty(defaultHeight)) {
                    if (femaleRadio.isChecked()) {
                        defaultHeight = "160";
                    } else {
                        defaultHeight = "170";
                    }
                }

                // Finds the default's position in mHeightSet. If the value is not in the array,
                // the picker opens at index 0.
                int defaultValue = 0;
                for (int i = 0; i < mHeightSet.length; i++) {
                    if (defaultHeight.equals(mHeightSet[i])) {
                        defaultValue = i;
                        break;
                    }
                }

                DialogUtils.buildSingleDialog(this, getString(R.string.STRING_PROFILE_HEIGHT), "厘米",
                        mHeightSet, defaultValue, new SingleScrollDialog.OnSingleWheelChangeListener() {

                            @Override
                            public void onSingleWheelChangeListener(int index, String value) {
                                // The text shows the value with its unit added, while the tag
                                // keeps the raw value that submit() sends as the height.
                                heightText.setText(ProfileUtils.addHeightUnit(value));
                                heightText.setTag(value);
                                heightText.setTextColor(0xff888271);
                            }
                        }).show();
            }
            break;
            case R.id.cityText: {
                errorCityText.setVisibility(View.GONE);

                // The picker starts from the city already chosen; failing that, from the located
                // city if location succeeded; otherwise it gets null.
                String defaultCityCode = (String) cityText.getTag();
                if (BaiduLocation.getInstance().mIsLocateSuccess && TextUtils.isEmpty(defaultCityCode))
                    defaultCityCode = BaiduLocation.getInstance().mCityCode;

                DialogUtils.buildCityDialog(this, getString(R.string.STRING_PROFILE_LIVING_IN), defaultCityCode, new BaseScrollDialog.OnCitySettingListener() {

                    @Override
                    public void onCitySetting(String provinceCode, String provinceName, String cityCode, String cityName) {
                        // Shows province plus city, except for 海外 or when both names are the same,
                        // where only the city name is shown. The tag stores only the city code.
                        String str = provinceName + cityName;
                        if ("海外".equals(provinceName) || provinceName.equals(cityName)) {
                            str = cityName;
                        }
                        cityText.setText(str);
                        cityText.setTag(cityCode);
                        cityText.setTextColor(0xff888271);
                    }
                }).show();
            }
            break;
            case R.id.submitButton:
                // The same button advances from step one and registers from step two, chosen by
                // which container is visible.
                if (regSetp1View.getVisibility() == View.VISIBLE) {
                    // Both errors are cleared first, so only the first failing check below shows a
                    // message.
                    errorNicknameText.setVisibility(View.GONE);
                    errorPwdText.setVisibility(View.GONE);

                    // Nickname checks run in order: empty, shorter than 2 characters, then
                    // ProfileUtils.isName. The first failure shows its message, shakes it, focuses
                    // the field and returns without advancing. "a" fails the length check, and
                    // "ab" goes on to isName.
                    String iNickname = nicknameEdit.getText().toString();
                    if (TextUtils.isEmpty(iNickname)) {
                        errorNicknameText.setText(R.string.STRING_ACCOUNT_ERROR_NICKNAME_EMPTY);
                        errorNicknameText.setVisibility(View.VISIBLE);
                        ViewUtils.viewShakeHorizontal(this, errorNicknameText);
                        nicknameEdit.requestFocus();
                        return;
                    } else if (iNickname.length() < 2) {
                        errorNicknameText.setText(R.string.STRING_ACCOUNT_ERROR_NICKNAME_SHORT);
                        errorNicknameText.setVisibility(View.VISIBLE);
                        ViewUtils.viewShakeHorizontal(this, errorNicknameText);
                        nicknameEdit.requestFocus();
                        return;
                    } else if (!ProfileUtils.isName(iNickname)) {
                        errorNicknameText.setText(R.string.STRING_ACCOUNT_ERROR_NICKNAME_TEXT);
                        errorNicknameText.setVisibility(View.VISIBLE);
                        ViewUtils.viewShakeHorizontal(this, errorNicknameText);
                        nicknameEdit.requestFocus();
                        return;
                    }

                    // Password checks run only after the nickname passes: empty, then shorter than
                    // 6 characters. "12345" fails and "123456" passes.
                    String iPwd = pwdEdit.getText().toString();
                    if (TextUtils.isEmpty(iPwd)) {
                        errorPwdText.setText(R.string.STRING_ACCOUNT_ERROR_PWD_EMPTY);
                        errorPwdText.setVisibility(View.VISIBLE);
                        ViewUtils.viewShakeHorizontal(this, errorPwdText);
                        pwdEdit.requestFocus();
                        return;
                    } else if (iPwd.length() < 6) {
                        errorPwdText.setText(R.string.STRING_ACCOUNT_ERROR_PWD_SHORT);
                        errorPwdText.setVisibility(View.VISIBLE);
                        ViewUtils.viewShakeHorizontal(this, errorPwdText);
                        pwdEdit.requestFocus();
                        return;
                    }
                    // Step two is shown only after every step-one check passes, and the step-one
                    // completion event is logged after the switch.
                    switchSetp(2);

                    UmengUtils.onEvent(this, UmengUtils.EventCount.ActReg, UmengUtils.EventCount.RegOtherS1Complate);
                } else if (regSetp2View.getVisibility() == View.VISIBLE) {
                    // register() validates step two and may only show a confirmation dialog. The
                    // step-two event below is logged on every click, whether validation passes or
                    // not.
                    register();

                    UmengUtils.onEvent(this, UmengUtils.EventCount.ActReg, UmengUtils.EventCount.RegOtherS2Complate);
                }
                break;
            case R.id.agreementText:
                // Shows the terms in an alert with a single OK button and no action attached.
                DialogUtils.buildAlertDialog(this, 0, getString(R.string.law_title), getString(R.string.law_content),
                        getString(R.string.STRING_COMMON_OK), null, null, null).show();
                break;
            case R.id.maleView:
            case R.id.maleRadio:
                // Each radio is set by hand so exactly one stays checked, since the row views and
                // the radios all route here. Picking either one clears the gender error.
                errorSexText.setVisibility(View.GONE);
                maleRadio.setChecked(true);
                femaleRadio.setChecked(false);
                break;
            case R.id.femaleView:
            case R.id.femaleRadio:
                errorSexText.setVisibility(View.GONE);
                femaleRadio.setChecked(true);
                maleRadio.setChecked(false);
                break;
        }
    }

    /**
     * On step one, leaving needs confirmation, and the activity closes only on OK, which also logs
     * the cancel event. On step two, it returns to step one without a dialog. If neither container
     * is visible, nothing happens.
     */
    private void goBack() {
        if (regSetp1View.getVisibility() == View.VISIBLE) {
            DialogUtils.buildAlertDialog(ActivityRegister.this, 0,
                    getString(R.string.STRING_COMMON_COMFIRM),
                    getString(R.string.STRING_ACCOUNT_REG_CANCEL),
                    getString(R.string.STRING_COMMON_OK),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            finish(ActivityCommon.ScreenAnim.ZOON_OUT);

                            UmengUtils.onEvent(ActivityRegister.this, UmengUtils.EventCount.ActReg, UmengUtils.EventCount.RegCancel);
                        }
                    }, getString(R.string.STRING_COMMON_CANCEL),
                    null
            ).show();
        } else if (regSetp2View.getVisibility() == View.VISIBLE) {
            switchSetp(1);
        }
    }

    /**
     * Sets which container is visible, the title suffix and the button label, then plays an
     * animation on both containers. Step 1 labels the button "next" and step 2 "register". Any
     * other value only hides the keyboard.
     */
    private void switchSetp(int setp) {

        switch (setp) {
            case 1:
                regSetp1View.setVisibility(View.VISIBLE);
                regSetp2View.setVisibility(View.GONE);

                setActionBarSingleTitle(getString(R.string.STRING_ACCOUNT_REGISTER) + "   1/2");
                this.submitButton.setText(R.string.STRING_ACCOUNT_NEXT);

                Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.n_activity_out_horizontal_1);
                Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.n_activity_out_horizontal_2);
                regSetp2View.startAnimation(animation1);
                regSetp1View.startAnimation(animation2);
                break;
            case 2:
                regSetp2View.setVisibility(View.VISIBLE);
                regSetp1View.setVisibility(View.GONE);

                setActionBarSingleTitle(getString(R.string.STRING_ACCOUNT_REGISTER) + "   2/2");
                this.submitButton.setText(R.string.STRING_ACCOUNT_REGISTER);

                Animation animation01 = AnimationUtils.loadAnimation(this, R.anim.n_activity_in_horizontal_1);
                Animation animation02 = AnimationUtils.loadAnimation(this, R.anim.n_activity_in_horizontal_2);
                regSetp1View.startAnimation(animation01);
                regSetp2View.startAnimation(animation02);
                break;
        }

        hideKeyboard();
    }


    /**
     * ==================================================== <br>
     * 网络数据处理 <br>
     * ====================================================
     */

    private void register() {
        // Step-two checks run in order: gender, birthday, height, then city. Each of the last
        // three passes only if its TextView tag has been set by a picker or by the city prefill.
        // Only the first missing item shows an error.
        if (!this.maleRadio.isChecked() && !this.femaleRadio.isChecked()) {
            errorSexText.setText(R.string.STRING_PROFILE_UNSELECT_AGE);
            errorSexText.setVisibility(View.VISIBLE);
            ViewUtils.viewShakeHorizontal(this, errorSexText);
        } else if (birthdayText.getTag() == null) {
            errorBirthdayText.setText(R.string.STRING_PROFILE_UNSELECT_BIRTHDAY);
            errorBirthdayText.setVisibility(View.VISIBLE);
            ViewUtils.viewShakeHorizontal(this, errorBirthdayText);
        } else if (heightText.getTag() == null) {
            errorHeightText.setText(R.string.STRING_PROFILE_UNSELECT_HEIGHT);
            errorHeightText.setVisibility(View.VISIBLE);
            ViewUtils.viewShakeHorizontal(this, errorHeightText);
        } else if (cityText.getTag() == null) {
            errorCityText.setText(R.string.STRING_PROFILE_UNSELECT_LIVINGIN);
            errorCityText.setVisibility(View.VISIBLE);
            ViewUtils.viewShakeHorizontal(this, errorCityText);
        } else {
            // When all items are present, a dialog warns that basic information cannot be changed
            // later, and submit() runs only on OK.
            DialogUtils.buildAlertDialog(this, 0,
                    getString(R.string.STRING_COMMON_COMFIRM),
                    getString(R.string.STRING_ACCOUNT_REG_BASIC_INFO_CANT_MODIFY),
                    getString(R.string.STRING_COMMON_OK),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            submit();
                        }
                    }, getString(R.string.STRING_COMMON_CANCEL),
                    null
            ).show();
        }
    }

    private void submit() {
        // Uses the same 1994-01-01 defaults and parsing as the birthday picker. register() makes
        // sure the tag is set, so the defaults apply only if parsing fails.
        int year = 1994;
        int month = 0;
        int day = 1;

        Calendar cal = Calendar.getInstance();
        if (birthdayText.getTag() != null) {
            try {
                Date date = new SimpleDateFormat(getString(R.string.STRING_COMMON_DATE_FORMAT_ZH)).parse((String) birthdayText.getTag());
                cal.setTime(date);
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH);
                day = cal.get(Calendar.DAY_OF_MONTH);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Defaults to SEX_BOY and switches only when female is checked; register() has already
        // made sure one of the two is checked.
        int sex = ProfileUtils.SEX_BOY;
        if (femaleRadio.isChecked()) {
            sex = ProfileUtils.SEX_GIRL;
        }

        // Parameters go as alternating key/value strings. The month is sent as month + 1 because
        // Calendar counts from zero, so March is 2 and is sent as "3". City and height are the raw
        // tag values, not the displayed text.
        requestData(RequestApi.editRegister,
                CGI007.class,
                RequestParams.regType.get(), "simple",
                RequestParams.gender.get(), String.valueOf(sex),
                RequestParams.year.get(), String.valueOf(year),
                RequestParams.month.get(), String.valueOf(month + 1),
                RequestParams.day.get(), String.valueOf(day),
                RequestParams.workCity.get(), (String) cityText.getTag(),
                RequestParams.nickname.get(), nicknameEdit.getText().toString(),
                RequestParams.password.get(), pwdEdit.getText().toString(),
                RequestParams.height.get(), (String) heightText.getTag()
        );
        // The progress dialog opened here is dismissed in onComplate's finally block once the
        // reply for this request arrives.
        showProgressDialog();
    }

    /**
     * ==================================================== <br>
     * 网络返回 <br>
     * ====================================================
     */

    @Override
    public void onComplate(CGI cgi) {
        // The base handler runs for every reply; only the editRegister reply is handled below.
        super.onComplate(cgi);
        if (cgi.getThreadId() == RequestApi.editRegister.id()) {
            try {
                // On a failed result, this method does nothing beyond dismissing the progress
                // dialog.
                if (cgi.isRetSuccess()) {
                    showToast(cgi.getMemo());
                    CGI007 mCgi007 = (CGI007) cgi;
                    // Fills uid and password onto the reply object before it is passed to login.
                    // If the server returns no password, the one the user typed is used.
                    mCgi007.setUid(mCgi007.getExtras().getUid());
                    if (TextUtils.isEmpty(mCgi007.getExtras().getPwd())) {
                        mCgi007.setPwd(pwdEdit.getText().toString());
                    } else {
                        mCgi007.setPwd(mCgi007.getExtras().getPwd());
                    }
                    mCgi007.setRememberPassword(true);
                    mCgi007.setAutoCreatePwd(false);

                    UserLoginUtils.getInatance().login(mCgi007);

                    // Stores a true flag under this key after a successful sign-up.
                    SharedPreferencesUtils.put(SharedPreferencesUtils.getIdKey("ID__REGISTER_NEED_COMPLATE_PRIFILE"), true);

                    Intent toMainActivity = ActivityWelcome.gotoMainActivityIntent(this);
                    // Any sex that ProfileUtils.isBoy rejects adds the TRAN_CODE_NOTHING extra to
                    // the main-screen intent; boys get the intent unchanged.
                    if (!ProfileUtils.isBoy(mCgi007.getExtras().getSex())) {
                        toMainActivity.putExtra("extra_activity_from", SystemUITranCode.TRAN_CODE_NOTHING);
                    }
                    startActivity(toMainActivity);
                }
            } catch (Exception e) {
                // Any exception during handling, such as a failed cast or missing extras, is
                // logged here, and the finally block still dismisses the progress dialog.
                AppLog.e("register error:", e);
            } finally {
                dismissProgressDialog();
            }
        }
    }
}
