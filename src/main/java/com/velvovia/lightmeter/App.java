/*
 * Sets up process-wide state when the Android application starts: installs a debug logging tree,
 * opens the preferences wrapper, builds the initial metering state from it and creates the store
 * that feeds each action through the reducer. Other code reaches the store and preferences through
 * the static instance.
 */
package com.velvovia.lightmeter;

import android.app.Application;

import com.velvovia.lightmeter.preferences.AppPreferences;
import com.velvovia.lightmeter.redux.states.MeteringState;

import timber.log.Timber;

import trikita.jedux.Action;
import trikita.jedux.Store;

public class App extends Application {

    private static App _instance;
    private Store<Action, MeteringState> store;
    private AppPreferences appPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new Timber.DebugTree());
        Timber.d("onCreate()");

        appPreferences = new AppPreferences(this);
        MeteringState initialState = MeteringState.getDefault(appPreferences);
        MeteringState.Reducer reducer = new MeteringState.Reducer();
        store = new Store<Action, MeteringState>(reducer, initialState);
        // Assigned only after the store exists, so getInstance() returns null until onCreate()
        // reaches this line.
        _instance = this;
    }

    public Store<Action, MeteringState> getStore() {
        return store;
    }

    public AppPreferences getAppPreferences() {
        return appPreferences;
    }

    public static App getInstance() {
        return _instance;
    }
}
