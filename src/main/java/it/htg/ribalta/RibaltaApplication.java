package it.htg.ribalta;

import android.app.Application;
import android.content.Context;

import it.htg.ribalta.manager.SettingsManager;
import it.htg.ribalta.model.SettingsData;

/**
 * Application class: keeps the application context for the singletons that are built without
 * one (BordereauManager) and loads the settings at start, so every screen and service finds them
 * even when the process is recreated past SplashActivity.
 */
public class RibaltaApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        SettingsManager.getInstance(appContext).getData();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public SettingsData getData() {
        return SettingsManager.getInstance(this).getData();
    }
}
