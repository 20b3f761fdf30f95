/*
 * Registers an account from an email, an emailed code and a password typed twice, then hands the
 * email back to the screen that started it. Requesting a code disables its button. Either the
 * request's error or the end of a 60-second countdown enables it again. Length hints appear under
 * each password field while typing, and the save handler checks every field in turn before posting
 * the registration.
 */
package com.belvetec.ang;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.belvetec.ang.databinding.ActivityRegisterBinding;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class RegisterActivity extends BaseActivity<ActivityRegisterBinding> {

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    /**
     * Current countdown subscription; replaced by each startCount() call and disposed by its own
     * last tick.
     */
    private Disposable countDis;

    @Override
    public void init() {
        binding.ivBack.setOnClickListener(view -> finish());
        // Both length hints start hidden and appear only once the user types into the matching
        // field.
        binding.tvTips1.setVisibility(View.GONE);
        binding.tvTips2.setVisibility(View.GONE);
        // The button is disabled first, and the name field is sent trimmed, without the email
        // check the save handler applies.
        binding.tvGetCode.setOnClickListener(view -> {
            binding.tvGetCode.setEnabled(false);
            getEmailCode();
        });
        binding.etNewPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String pwd = binding.etNewPwd.getText().toString().trim();
                // The hint shows while the trimmed text is shorter than 6 characters, e.g. "abc12"
                // shows it and "abc123" hides it; typing is never blocked.
                if (pwd.length() < 6) {
                    binding.tvTips1.setVisibility(View.VISIBLE);
                } else {
                    binding.tvTips1.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        binding.etNewPwdConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same 6-character rule for the confirmation, judged on its own text, not on
                // whether it matches.
                String pwd = binding.etNewPwdConfirm.getText().toString().trim();
                if (pwd.length() < 6) {
                    binding.tvTips2.setVisibility(View.VISIBLE);
                } else {
                    binding.tvTips2.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        binding.tvSave.setOnClickListener(view -> {
            // Checks run in order: valid email, non-empty code, both passwords non-empty (each
            // toast reuses the field's hint), then equality. The first failure toasts and stops.
            if (!RegexUtils.isEmail(binding.etName.getText().toString().trim())) {
                ToastUtils.showShort(R.string.regex_email);
                return;
            }
            if (binding.etCode.getText().toString().trim().isEmpty()) {
                ToastUtils.showShort(R.string.verify_invalid_pwd);
                return;
            }
            if (binding.etNewPwd.getText().toString().trim().isEmpty()) {
                ToastUtils.showShort(binding.etNewPwd.getHint().toString());
                return;
            }
            if (binding.etNewPwdConfirm.getText().toString().trim().isEmpty()) {
                ToastUtils.showShort(binding.etNewPwdConfirm.getHint().toString());
                return;
            }
            if (!binding.etNewPwd.getText().toString().trim().equals(binding.etNewPwdConfirm.getText().toString().trim())) {
                ToastUtils.showShort(R.string.pwd_not_same);
                return;
            }
            String newPwd = binding.etNewPwd.getText().toString().trim();
            // A matching password under 6 characters stops here without a toast; the visible
            // length hint is the only feedback.
            if (newPwd.length() < 6) {
                return;
            }

            showLoading();

            HashMap<String, String> map = new HashMap<>();
            map.put("email", binding.etName.getText().toString().trim());
            map.put("code", binding.etCode.getText().toString().trim());
            map.put("pwd1", binding.etNewPwd.getText().toString().trim());
            map.put("pwd2", binding.etNewPwdConfirm.getText().toString().trim());

            EasyHttp.post("https://api.example/app-api/auth/register")
                    .upJson(JSON.toJSONString(map))
                    .execute(new SimpleCallBack<String>() {
                        @Override
                        public void onError(ApiException e) {
                            hideLoading();
                        }

                        @Override
                        public void onSuccess(String data) {
                            // The trimmed email is returned with RESULT_OK; LoginActivity's
                            // onActivityResult puts it into the account field.
                            hideLoading();
                            ToastUtils.showShort(getString(R.string.toast_success));
                            Intent intent = new Intent();
                            intent.putExtra("email", binding.etName.getText().toString().trim());
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });
        });
    }

    /**
     * Success starts the countdown; an error restores the label and re-enables the button the
     * click handler disabled.
     */
    private void getEmailCode() {
        String emailStr = binding.etName.getText().toString().trim();

        HashMap<String, String> map = new HashMap<>();
        map.put("email", emailStr);

        EasyHttp.post("https://api.example/app-api/auth/send-email-code")
                .upJson(JSON.toJSONString(map))
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        binding.tvGetCode.setText(R.string.login_email_get_code);
                        binding.tvGetCode.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(String data) {
                        startCount();
                    }
                });
    }

    /**
     * Same countdown as the login screen. Value 0 shows "60s", and value 60 passes along > 59,
     * restoring the label, enabling the button and disposing, about 60 seconds after the code was
     * sent.
     */
    private void startCount() {
        countDis = Flowable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long along) throws Exception {
                        binding.tvGetCode.setText(60 - along + "s");

                        if (along > 59) {
                            binding.tvGetCode.setText(R.string.login_email_get_code);
                            binding.tvGetCode.setEnabled(true);
                            countDis.dispose();
                        }
                    }
                });
        addDisposable(countDis);
    }

}
