/*
 * Lets the user change their password. Two text watchers show a hint under each new-password field
 * while it is shorter than six characters. The save button validates the form, then posts the old,
 * new and confirmed passwords as JSON to the change-password endpoint. A loading indicator covers
 * the request, and the screen closes only on success.
 */
package com.belvetec.ang;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ToastUtils;
import com.belvetec.ang.databinding.ActivitySetPwdBinding;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.HashMap;
import java.util.Map;

public class SetPasswordActivity extends BaseActivity<ActivitySetPwdBinding> {

    @Override
    public void init() {
        binding.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Hints start hidden, so an empty form shows no length warning until the user types.
        binding.tvTips1.setVisibility(View.GONE);
        binding.tvTips2.setVisibility(View.GONE);

        binding.etNewPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Length is measured after trim, matching the trimmed values that are validated
                // and sent. For example, "12345 " counts as 5 and keeps the hint visible.
                if (binding.etNewPwd.getText().toString().trim().length() < 6) {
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
                if (binding.etNewPwdConfirm.getText().toString().trim().length() < 6) {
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
            // The old password is required only when its row is visible; if the row is hidden, the
            // empty old value is still sent as password. Checks run in the order old, new,
            // confirm, match, length, and the first failure stops the save.
            if (binding.etOldPwd.getText().toString().trim().isEmpty() && binding.llOldPwd.getVisibility() == View.VISIBLE) {
                // An empty field is reported by toasting that field's own hint text.
                ToastUtils.showShort(binding.etOldPwd.getHint().toString());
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
            // No toast here, because the too-short case relies on the hint the watcher already
            // shows under the field.
            if (binding.etNewPwd.getText().toString().trim().length() < 6) {
                return;
            }
            showLoading();
            Map<String, String> map = new HashMap<>();
            map.put("password", binding.etOldPwd.getText().toString().trim());
            map.put("newPassword", binding.etNewPwd.getText().toString().trim());
            map.put("confirmNewPassword", binding.etNewPwdConfirm.getText().toString().trim());
            EasyHttp.post("https://api.example/app-api/user/change-password").upJson(JSON.toJSONString(map)).execute(new SimpleCallBack<String>() {
                @Override
                public void onError(ApiException e) {
                    hideLoading();
                }

                @Override
                public void onSuccess(String s) {
                    hideLoading();
                    ToastUtils.showShort(getString(R.string.toast_success));
                    finish();
                }
            });
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_pwd;
    }
}
