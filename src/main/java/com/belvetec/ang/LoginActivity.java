/*
 * Runs the login screen: the user switches between two input modes, can request an email code,
 * ticks an agreement box and submits a company name with account and password. Submitting is a
 * chain of calls. login() validates and locks the button, getCompanyId() turns the company name
 * into an id, and telLogin() posts the credentials. On success telLogin() stores the token,
 * account and password and opens HomeActivity. Every failure along the chain hides the loading
 * view and re-enables the login button.
 */
package com.belvetec.ang;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.belvetec.ang.bean.BaseResLogin;
import com.belvetec.ang.bean.CompanyRes;
import com.belvetec.ang.constant.SpManager;
import com.belvetec.ang.databinding.ActivityLoginBinding;
import com.belvetec.ang.util.Utils;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LoginActivity  extends BaseActivity<ActivityLoginBinding> {
    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * Handle of the running code countdown; startCount() stores a new one and the countdown's own
     * last tick disposes it.
     */
    private Disposable countDis;

    private TextView tv_title, tv_get_code, tv_login, tv_change;

    private EditText et_account, et_pwd;

    private ImageView iv_check;

    /**
     * Besides the hints and input types set by the tv_change listener, this value only picks which
     * empty-password toast login() shows; telLogin() sends the same fields in both modes.
     */
    private int loginType = 0;//0 邮箱登录 1 手机号登录

    @Override
    public void init() {

        BarUtils.setStatusBarLightMode(this, false);

        tv_title = findViewById(R.id.tv_title);
        et_account = findViewById(R.id.et_account);
        et_pwd = findViewById(R.id.et_pwd);
        tv_get_code = findViewById(R.id.tv_get_code);
        tv_login = findViewById(R.id.tv_login);
        tv_change = findViewById(R.id.tv_change);
        iv_check = findViewById(R.id.iv_check);

        // These starting input types last only until the callOnClick below, which runs the mode-1
        // branch and replaces them.
        et_account.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        et_pwd.setInputType(InputType.TYPE_CLASS_NUMBER);
        tv_change.setOnClickListener(v -> {
            // The button takes the title's current text before the title changes, so each press
            // swaps the two labels.
            tv_change.setText(tv_title.getText().toString().trim());
            if (loginType == 0) {
                loginType = 1;
                tv_title.setText(getString(R.string.login_change_btn_tips));
                et_account.setHint(getString(R.string.login_phone_hint));
                et_pwd.setHint(getString(R.string.login_phone_hint_code));
                et_pwd.setText("");
                tv_get_code.setVisibility(View.GONE);

                et_account.setInputType(InputType.TYPE_CLASS_TEXT);
                et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                loginType = 0;
                tv_title.setText(getString(R.string.login_email_logintype));
                et_account.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                et_account.setHint(getString(R.string.login_account_hint));
                et_pwd.setHint(getString(R.string.login_email_hint_code));
                et_pwd.setText("");
                tv_get_code.setVisibility(View.VISIBLE);

                et_pwd.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        });
        // Running the listener once moves loginType from 0 to 1, so the screen opens in mode 1
        // with the phone hints, the code button hidden and a password-style second field.
        tv_change.callOnClick();

        // The agreement box starts ticked; login() goes on to getCompanyId() only while it is
        // selected.
        iv_check.setSelected(true);
        iv_check.setOnClickListener(v -> iv_check.setSelected(!iv_check.isSelected()));

        tv_get_code.setOnClickListener(v -> {
            // The trimmed address must pass RegexUtils.isEmail before any request. The button
            // stays disabled until getEmailCode()'s error path or the end of the countdown enables
            // it, so no second request can start meanwhile.
            String e = binding.etAccount.getText().toString().trim();
            if (RegexUtils.isEmail(e)) {
                tv_get_code.setEnabled(false);
                getEmailCode();
            } else {
                ToastUtils.showShort(R.string.regex_email);
            }
        });

        tv_login.setOnClickListener(v -> login());

        binding.tvPrivacy.setOnClickListener(view -> skipToPrivacy());
        binding.tvProtocol.setOnClickListener(view -> skipToProtocol());
        binding.etAccount.setText(SpManager.getAccount());
        binding.etPwd.setText(SpManager.getPwd());
        binding.etCompany.setText(SpManager.getCompanyName());
        // A stored token counts as logged in: HomeActivity opens and this screen finishes without
        // any network call, after the fields above were prefilled.
        if (!SpManager.getToken().isEmpty()) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else {
            try {
                // Without a token the service is stopped through Utils; any exception from that
                // call is ignored so the login screen still opens.
                Utils.INSTANCE.stopVServiceSilence(mContext);
            } catch (Exception e) {}
        }
        // Request code 101 is not checked in onActivityResult; any RESULT_OK carrying an email
        // extra fills the account field.
        binding.btnRegister.setOnClickListener(view -> startActivityForResult(new Intent(this, RegisterActivity.class), 101));
    }

    /**
     * Second step of the chain, reached only from login() with the button disabled and loading
     * shown. It looks the company up by the untrimmed name text. A non-empty data value is saved
     * as company id, along with the name, and then telLogin() runs. An empty result, a parse
     * exception or a request error ends the chain and restores the button.
     */
    private void getCompanyId() {
        Map<String, String> params = new HashMap<>();
        params.put("name", binding.etCompany.getText().toString());
        EasyHttp.get("https://api.example/app-api/system/tenant/get-id-by-name")
                .params(params)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        ToastUtils.showShort(e.getMessage());
                        hideLoading();
                        tv_login.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            CompanyRes companyId = JSON.parseObject(s, CompanyRes.class);
                            if (!StringUtils.isEmpty(companyId.getData())) {
                                SpManager.setCompanyId(companyId.getData());
                                SpManager.setCompanyName(binding.etCompany.getText().toString());
                                telLogin();
                            } else {
                                hideLoading();
                                tv_login.setEnabled(true);
                                ToastUtils.showShort("获取企业信息失败");
                            }
                        } catch (Exception e) {
                            hideLoading();
                            tv_login.setEnabled(true);
                            ToastUtils.showShort(e.getMessage());
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                // The extra defaults to an empty string, so a result without an email key clears
                // the account field.
                String email = data.getExtras().getString("email", "");
                binding.etAccount.setText(email);
            }
        }
    }

    /**
     * Sends the trimmed account text as email; success starts the countdown, failure restores the
     * label and enables the button the click handler disabled.
     */
    private void getEmailCode() {
        String emailStr = et_account.getText().toString().trim();

        HashMap<String, String> map = new HashMap<>();
        map.put("email", emailStr);

        EasyHttp.post("https://api.example/app-api/auth/send-email-code")
                .upJson(JSON.toJSONString(map))
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        tv_get_code.setText(R.string.login_email_get_code);
                        tv_get_code.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(String data) {
                        startCount();
                    }
                });
    }

    /**
     * Ticks on the main thread once per second. interval(0, 1) emits 0 at once, showing "60s".
     * Value 60 sets "0s", then passes along > 59, which restores the label, enables the button and
     * disposes the subscription, about 60 seconds after the code was sent.
     */
    private void startCount() {
        countDis = Flowable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long along) throws Exception {
                        tv_get_code.setText(60 - along + "s");

                        if (along > 59) {
                            tv_get_code.setText(R.string.login_email_get_code);
                            tv_get_code.setEnabled(true);
                            countDis.dispose();
                        }
                    }
                });
        addDisposable(countDis);
    }

    /**
     * Checks run in order account, company name, password, and each failure returns before the
     * button is touched; the password toast depends on loginType.
     */
    private void login() {

        if (StringUtils.isEmpty(binding.etAccount.getText().toString().trim())) {
            ToastUtils.showShort(R.string.varify_account_input);
            return;
        }
        if (StringUtils.isEmpty(binding.etCompany.getText().toString().trim())) {
            ToastUtils.showShort("请输入企业名称");
            return;
        }
        if (StringUtils.isEmpty(binding.etPwd.getText().toString().trim())) {
            if (loginType == 0) {
                ToastUtils.showShort(R.string.verify_invalid_pwd);
            } else {
                ToastUtils.showShort(R.string.verify_invalid_code);
            }
            return;
        }

        // The button is locked and loading shown before the agreement check, so the unticked
        // branch must undo both itself.
        tv_login.setEnabled(false);
        showLoading();

        if (iv_check.isSelected()) {
            getCompanyId();
        } else {
            ToastUtils.showShort(R.string.tips_agree);
            hideLoading();
            tv_login.setEnabled(true);
        }
    }

    /**
     * Final step, reached only after getCompanyId() stored a company id. The account text goes out
     * as "mobile" and the second field as "password" in either mode.
     */
    private void telLogin() {

        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", et_account.getText().toString().trim());
        map.put("password", et_pwd.getText().toString().trim());

        EasyHttp.post("https://api.example/app-api/member/auth/login")
                .upJson(JSON.toJSONString(map))
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        hideLoading();
                        tv_login.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(String data) {
                        hideLoading();
                        try {
                            // A body that cannot be parsed or has no data throws here; the catch
                            // shows the message and nothing is saved, so the token is stored only
                            // when the whole chain succeeds.
                            BaseResLogin resLogin = JSON.parseObject(data, BaseResLogin.class);

                            SpManager.setToken(resLogin.getData().getAccessToken());
                            // Account and password are saved from the fields so that init() can
                            // prefill them on the next launch.
                            SpManager.setAccount(binding.etAccount.getText().toString().trim());
                            SpManager.setPwd(binding.etPwd.getText().toString().trim());

                            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                            finish();
                        } catch (Exception e) {
                            ToastUtils.showShort(e.getMessage());
                        }
                        tv_login.setEnabled(true);
                    }
                });

    }

}
