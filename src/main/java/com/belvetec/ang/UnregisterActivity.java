/*
 * Closes the user's account after a confirmation dialog. Confirming calls submit, which posts an
 * empty JSON object to the logout endpoint. On success it wipes stored preferences and returns to
 * the login screen.
 */
package com.belvetec.ang;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ToastUtils;
import com.belvetec.ang.constant.SpManager;
import com.belvetec.ang.databinding.ActivityUnregisterBinding;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.HashMap;
import java.util.Map;

public class UnregisterActivity extends BaseActivity<ActivityUnregisterBinding> {

    @Override
    public void init() {
        binding.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        binding.tvSave.setOnClickListener(view -> {
            // Only the positive button triggers the request; the negative button's listener is
            // empty, so cancelling just dismisses the dialog.
            new AlertDialog.Builder(mContext).setTitle(R.string.diaalog_tips).setMessage(R.string.dialog_unregister_msg).setPositiveButton(R.string.dialog_btn_sure, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    submit();
                }
            }).setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
        });
    }

    private void submit() {
        showLoading();
        Map<String, String> map = new HashMap<>();
        EasyHttp.post("https://api.example/app-api/user/logout").upJson(JSON.toJSONString(map)).execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                // Failure only hides the loading indicator; stored data and the open screens are
                // left untouched.
                hideLoading();
            }

            @Override
            public void onSuccess(String s) {
                hideLoading();
                ToastUtils.showShort(getString(R.string.toast_success));
                // Stored data is cleared before login is opened, so the login screen starts
                // without the previous user's saved values. finishButOne is then called with
                // LoginActivity so that the login screen is where the user ends up.
                SpManager.clearAll();
                goTo(LoginActivity.class);
                BaseActivityManager.getInstance().finishButOne(LoginActivity.class);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_unregister;
    }
}
