/*
 * On start, sets the static app reference, initialises utilcode's Utils with this context and
 * registers BaseInterceptor's single instance with EasyHttp.
 */
package com.belvetec.ang;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.zhouyou.http.EasyHttp;

public class AngApplication extends Application {

    public static AngApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        Utils.init(this);
        EasyHttp.addInterceptor(BaseInterceptor.getInstance());
    }
}
