/*
 * Base class for the app's data-bound screens. onCreate inflates getLayoutId into binding and runs
 * the shared setup. It then registers the activity with BaseActivityManager and calls the subclass
 * init, so binding, mContext and the disposable list are all ready inside init. Each instance also
 * owns a loading dialog that is built on first use, a list of Rx subscriptions disposed in
 * onDestroy, and a receiver for the off-line broadcast from BaseInterceptor. Its EventBus
 * subscription for LogOutEvent is live only between onResume and onPause.
 */
package com.belvetec.ang;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.belvetec.ang.constant.SpManager;
import com.belvetec.ang.events.LogOutEvent;
import com.belvetec.ang.events.OffLineReceiver;

import io.reactivex.disposables.Disposable;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseActivity<T extends ViewDataBinding> extends AppCompatActivity {

    /**
     * Assigned in onCreate before init, and used by showLoading as the dialog's context.
     */
    protected Context mContext;
    /**
     * Built on the first showLoading call and set back to null in onStop, so the dialog is rebuilt
     * after the screen returns.
     */
    private AlertDialog loadingAlert;
    public T binding;
    /**
     * Created in onCreate before init, so addDisposable works from init onward but not earlier.
     */
    private List<Disposable> disposableList;
    /**
     * Receives the off-line action that BaseInterceptor sends on a 401 reply. It is registered in
     * onCreate and unregistered in onDestroy, once per activity.
     */
    private OffLineReceiver offLineReceiver = new OffLineReceiver();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because initBase and init both read binding.
        binding = DataBindingUtil.setContentView(this, getLayoutId());
        // Any exception from setup or init is rethrown unchecked, so creation stops instead of
        // going on with a partly set up screen.
        try {
            initBase();
            mContext = this;
            disposableList = new ArrayList<>();
            // Registration happens before init, so manager calls made from init already see this
            // activity.
            BaseActivityManager.getInstance().addActivity(this);
            init();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        BarUtils.transparentStatusBar(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zx.wmt.off-line");
        // From API 26 the flags overload is used with RECEIVER_NOT_EXPORTED, so other apps cannot
        // reach the receiver. Older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(offLineReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(offLineReceiver, intentFilter);
        }
    }

    /**
     * 切换到用户协议
     */
    public void skipToProtocol() {
        // Hands the agreement page to whichever app handles ACTION_VIEW for the address.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://agreements.example/static/upload/xieyi/user.html"));
        startActivity(intent);
    }

    /**
     * 切换到隐私协议
     */
    public void skipToPrivacy() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://agreements.example/static/upload/xieyi/private.html"));
        startActivity(intent);
    }

    /**
     * 页面初始化设置
     */
    private void initBase() {
        BarUtils.setStatusBarLightMode(this, true);
        //点击空白处隐藏软键盘
        binding.getRoot().setOnClickListener(v -> {
            KeyboardUtils.hideSoftInput(v);
        });

    }

    /**
     * 跳转
     */
    public void goTo(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    /**
     * 跳转后结束本页面
     */
    public void goToWithPop(Class<?> cls) {
        // finish runs after the start call, so the new screen replaces this one in the back stack.
        goTo(cls);
        finish();
    }

    /**
     * 显示加载框
     */
    public void showLoading() {
        // Skipped while the activity is going away, because the dialog would attach to a window
        // that is closing.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // The dialog is cancelable, so the back key can close it before hideLoading is called.
        if (null == loadingAlert) {
            loadingAlert = new AlertDialog.Builder(mContext, R.style.LoadingView)
                    .setCancelable(true)
                    .setView(R.layout.loading_view)
                    .create();
        }
        loadingAlert.show();
    }

    /**
     * 隐藏加载框
     */
    public void hideLoading() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (null != loadingAlert) {
            loadingAlert.dismiss();
        }
    }

    /**
     * 添加接口请求订阅列表
     */
    public void addDisposable(Disposable disposable) {
        // Needs onCreate to have run first; before that disposableList is null.
        disposableList.add(disposable);
    }

    /**
     * 取消接口请求订阅
     */
    private void cancelSubscription() {
        // Does nothing when no subscription was added.
        if (disposableList != null && disposableList.size() > 0) {
            for (Disposable disposable : disposableList) {
                disposable.dispose();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes any loading dialog that was left open while waiting for the result.
        hideLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtils.setPortrait(this);
        // Exceptions from EventBus here, such as registering the same subscriber twice, are
        // ignored.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        // Unregistering on pause means only the resumed activity handles LogOutEvent, so the
        // logout flow runs once.
        super.onPause();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dropping the reference makes the next showLoading build a new dialog for the restarted
        // screen.
        if (null != loadingAlert) {
            loadingAlert.dismiss();
            loadingAlert = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes everything added with addDisposable, for example the email code countdown
        // timer.
        cancelSubscription();
        BaseActivityManager.getInstance().removeActivity(this);
        // Matches the registration in onCreate; each activity has its own receiver instance.
        unregisterReceiver(offLineReceiver);
    }

    /**
     * 页面初始化
     */
    public abstract void init();

    /**
     * 获取布局文件id
     *
     * @return 布局文件的id
     */
    public abstract int getLayoutId();

    private OkHttpClient getSSLOkHttpClient() throws Exception {

        // 使用系统默认的证书校验
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        final X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
        SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();


        return new OkHttpClient.Builder()
                .sslSocketFactory(sslSocketFactory, trustManager)
                .build();
    }

    /**
     * Clears preferences, opens login, then finishes every tracked activity that is not a
     * LoginActivity.
     */
    @Subscribe
    public void onLogout(LogOutEvent event) {
        SpManager.clearAll();
        goTo(LoginActivity.class);
        BaseActivityManager.getInstance().finishButOne(LoginActivity.class);
    }

    /**
     * Callback for a chosen date, passed as a string. The birthday variant also passes an age.
     */
    public interface OnChooseDateListener {
        void onChoose(String date);
    }

    public interface OnChooseBirthdayListener {
        void onChoose(String birthday, int age);
    }
}
