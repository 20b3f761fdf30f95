/*
 * Shows the installed app version, opens the user agreement page, and handles logout by clearing
 * stored preferences, opening the login screen and finishing every other tracked activity.
 */
package com.belvetec.ang;

import com.blankj.utilcode.util.AppUtils;
import com.belvetec.ang.constant.SpManager;
import com.belvetec.ang.databinding.ActivityAboutBinding;

public class AboutActivity extends BaseActivity<ActivityAboutBinding>{
    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void init() {
        binding.ivBack.setOnClickListener(v -> finish());

        binding.tvVer.setText(AppUtils.getAppVersionName());
        binding.llMinePwd.setOnClickListener(v -> skipToProtocol());

        // Same logout flow as onLogout in BaseActivity. finishButOne finishes every tracked
        // activity whose class is not LoginActivity, and that includes this screen.
        binding.llExit.setOnClickListener(v -> {
            SpManager.clearAll();
            goTo(LoginActivity.class);
            BaseActivityManager.getInstance().finishButOne(LoginActivity.class);
        });
    }

}
