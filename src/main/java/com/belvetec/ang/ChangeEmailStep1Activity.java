/*
 * First step of changing the account email. The user asks for a code, types it, and a successful
 * server check returns a uuid, which is passed as the "uuid" extra to ChangeEmailStep2Activity.
 * The code button stays disabled while its request is in flight and during a 60 second countdown.
 * The check request is wrapped in BaseActivity's loading dialog.
 */
package com.belvetec.ang;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ToastUtils;
import com.belvetec.ang.bean.VerifyEmailRes;
import com.belvetec.ang.databinding.ActivityUpdateEmailStep1Binding;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.PostRequest;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ChangeEmailStep1Activity extends BaseActivity<ActivityUpdateEmailStep1Binding> {

    /**
     * Holds the uuid from the last successful check; it is also sent in the intent.
     */
    String uuid = "";


    @Override
    public int getLayoutId() {
        return R.layout.activity_update_email_step1;
    }

    @Override
    public void init() {
        binding.ivBack.setOnClickListener(v -> finish());

        binding.tvSave.setOnClickListener(v -> {
            // Only a blank check is made. An empty or whitespace-only code shows a toast and sends
            // no request.
            if (binding.etCode.getText().toString().trim().isEmpty()) {
                ToastUtils.showShort(R.string.verify_invalid_pwd);
                return;
            }
            varify();
        });
        binding.tvGetCode.setOnClickListener(v -> getEmailCode());
    }

    private void getEmailCode() {
        // Disabled at once to block repeated taps. It is enabled again on error or when the
        // countdown ends.
        binding.tvGetCode.setEnabled(false);
        // No fields are added, so the request body is an empty JSON object.
        Map<String, Object> params = new HashMap<>();
        String url = "https://api.example/app-api/user/send-email-code";
        PostRequest request = EasyHttp.post(url)
                .upJson(JSON.toJSONString(params));
        request.execute(new SimpleCallBack<String>() {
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

    private Disposable countDis;

    private void startCount() {
        // Ticks 0, 1, 2… every second on the io scheduler and is handled on the main thread. The
        // label shows 60 minus the tick: tick 0 shows "60s" and tick 59 shows "1s". At tick 60 the
        // label briefly reads "0s", is replaced by the get-code text, the button is enabled and
        // the timer is disposed.
        countDis = Flowable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(final Long aLong) throws Exception {
                        binding.tvGetCode.setText((60 - aLong) + "s");
                        if (aLong > 59) {
                            binding.tvGetCode.setText(R.string.login_email_get_code);
                            binding.tvGetCode.setEnabled(true);
                            countDis.dispose();
                        }
                    }
                });
        // Added to the base list, so onDestroy stops a countdown that is still running.
        addDisposable(countDis);
    }

    private void varify() {
        showLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("code", binding.etCode.getText().toString().trim());
        String url = "https://api.example/app-api/user/check-change-email";
        PostRequest request = EasyHttp.post(url)
                .upJson(JSON.toJSONString(params));
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                hideLoading();
            }

            @Override
            public void onSuccess(String t) {
                hideLoading();
                // A parse failure or a reply without data throws here and is swallowed, so nothing
                // opens and no message is shown.
                try {
                    VerifyEmailRes res = JSON.parseObject(t, VerifyEmailRes.class);
                    uuid = res.getData().getUuid();
                    Intent intent = new Intent(mContext, ChangeEmailStep2Activity.class);
                    intent.putExtra("uuid", uuid);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }

        });
    }

}
