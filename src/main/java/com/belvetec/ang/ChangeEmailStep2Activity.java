/*
 * This is the second step of changing the account email. The user first asks for a code for the
 * new address, then submits the address, the code and the uuid taken from the starting intent.
 * Asking for a code disables tvGetCode until the request fails or a 60-second countdown ends. A
 * successful save finishes both this screen and ChangeEmailStep1Activity.
 */
package com.belvetec.ang;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.belvetec.ang.databinding.ActivityUpdateEmailStep2Binding;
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

public class ChangeEmailStep2Activity extends BaseActivity<ActivityUpdateEmailStep2Binding> {

    @Override
    public int getLayoutId() {
        return R.layout.activity_update_email_step2;
    }

    @Override
    public void init() {
        binding.ivBack.setOnClickListener(v -> finish());

        binding.tvGetCode.setOnClickListener(v -> {
            // Both buttons check the trimmed address with RegexUtils.isEmail, so an invalid
            // address never reaches the server.
            if (!RegexUtils.isEmail(binding.etEmail.getText().toString().trim())) {
                ToastUtils.showShort(R.string.regex_email);
                return;
            }
            getEmailCode();
        });
        binding.tvSave.setOnClickListener(v -> {
            if (!RegexUtils.isEmail(binding.etEmail.getText().toString().trim())) {
                ToastUtils.showShort(R.string.regex_email);
                return;
            }
            // The code is only checked for being non-empty; whether it is correct is left to the
            // server.
            if (binding.etCode.getText().toString().trim().isEmpty()) {
                ToastUtils.showShort(R.string.verify_invalid_pwd);
                return;
            }
            save();
        });
    }

    private void getEmailCode() {
        // The button is disabled before the request, so repeated taps send only one request. It
        // comes back on error, or after the countdown on success.
        binding.tvGetCode.setEnabled(false);
        Map<String, Object> params = new HashMap<>();
        params.put("email", binding.etEmail.getText().toString().trim());
        EasyHttp.post("https://api.example/app-api/auth/send-email-code")
                .upJson(JSON.toJSONString(params))
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        binding.tvGetCode.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(String t) {
                        startCount();
                    }
                });
    }

    /**
     * Kept in a field so the tick callback can dispose its own subscription once the countdown
     * ends.
     */
    private Disposable countDis;

    private void startCount() {
        // The first tick comes at once and then one every second on the io scheduler, each handled
        // on the main thread. Tick n shows 60 - n, so the first tick shows 60s.
        countDis = Flowable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(final Long aLong) throws Exception {
                        binding.tvGetCode.setText((60 - aLong) + "s");
                        // Tick 60 arrives after 60 seconds: it briefly sets 0s, then restores the
                        // label, re-enables the button and stops the timer.
                        if (aLong > 59) {
                            binding.tvGetCode.setText(R.string.login_email_get_code);
                            binding.tvGetCode.setEnabled(true);
                            countDis.dispose();
                        }
                    }
                });
        addDisposable(countDis);
    }

    private void save() {
        showLoading();
        Map<String, Object> params = new HashMap<>();
        // getStringExtra gives null when the intent has no uuid extra.
        params.put("uuid", getIntent().getStringExtra("uuid"));
        params.put("email", binding.etEmail.getText().toString().trim());
        params.put("code", binding.etCode.getText().toString().trim());
        EasyHttp.post("https://api.example/app-api/user/change-email")
                .upJson(JSON.toJSONString(params))
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(String t) {
                        hideLoading();
                        ToastUtils.showShort(getString(R.string.toast_success));
                        // Asks BaseActivityManager to finish the first step as well as this
                        // screen.
                        BaseActivityManager.getInstance().finishOne(ChangeEmailStep1Activity.class);
                        finish();
                    }
                });
    }
}
