/*
 * Home menu where each entry opens its screen through goTo. On start, the current user is fetched
 * so the nickname can be shown and the profile kept in SpManager for later reads.
 */
package com.belvetec.ang;

import com.alibaba.fastjson.JSON;
import com.belvetec.ang.bean.UserRes;
import com.belvetec.ang.constant.SpManager;
import com.belvetec.ang.databinding.ActivityHomeBinding;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

public class HomeActivity extends BaseActivity<ActivityHomeBinding> {

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void init() {
        binding.tvUserInfo.setOnClickListener(v -> goTo(UserInfoActivity.class));
        binding.tvSetPwd.setOnClickListener(v -> goTo(SetPasswordActivity.class));
        binding.tvChangeEmail.setOnClickListener(v -> goTo(ChangeEmailStep1Activity.class));
        binding.tvLanguage.setOnClickListener(v -> goTo(SetLanguageActivity.class));
        binding.tvQa.setOnClickListener(v -> goTo(QaActivity.class));
        binding.tvAbout.setOnClickListener(v -> goTo(AboutActivity.class));
        binding.tvUnregister.setOnClickListener(v -> goTo(UnregisterActivity.class));
        getUserInfo();
    }

    private void getUserInfo() {
        // Failures are ignored, which leaves tvName as the layout set it.
        EasyHttp.get("https://api.example/app-api/user/get").execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
            }

            @Override
            public void onSuccess(String s) {
                // The reply's data object feeds both the name label and SpManager.setUserInfo,
                // which stores it as JSON.
                UserRes userRes = JSON.parseObject(s, UserRes.class);
                binding.tvName.setText(userRes.getData().getNickname());
                SpManager.setUserInfo(userRes.getData());
            }
        });
    }
}
