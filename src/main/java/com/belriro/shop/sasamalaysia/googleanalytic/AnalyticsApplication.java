package com.belriro.shop.sasamalaysia.googleanalytic;

import android.app.Application;

/** The app's Application class; screen views are logged through AppUtils.trackScreen. */
public class AnalyticsApplication extends Application {
}
