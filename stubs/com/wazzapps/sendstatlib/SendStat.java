package com.wazzapps.sendstatlib;

import android.app.Activity;

/**
 * Stand-in for the SendStat statistics and cross-promotion SDK, which no registry here serves and
 * which is not rebuilt: there is no server, so requestData fetches nothing and showAD shows nothing.
 */
public class SendStat {

    public SendStat(Activity activity) {
    }

    public void setDebug(boolean debug) {
    }

    public void setLayout(int layoutId) {
    }

    public void requestData() {
    }

    public void showAD(int delay) {
    }
}
