/*
 * Hands the application context to the utility library once, at process start.
 */
package com.bravivio.Xiancaiwang;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);

    }
}
