/*
 * Shows the splash layout for half a second, then opens the login screen and closes itself. If the
 * task was merely brought to the front, it closes at once instead.
 */
package com.belvetec.ang;

import android.content.Intent;

import com.belvetec.ang.databinding.ActivitySplashBinding;

public class SplashActivity extends BaseActivity<ActivitySplashBinding> {

    @Override
    public void init() {
        boolean isFromRecent = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
        if (isFromRecent) {
            finish();
            return;
        }

        binding.tvTips.postDelayed(() -> {
            if (isFinishing() || isDestroyed()) return;
            goTo(LoginActivity.class);
            finish();
        }, 500);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }
}
