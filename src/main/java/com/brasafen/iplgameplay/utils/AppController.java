/*
 * Application subclass that stores itself in a static field when created, subscribes to every
 * activity's lifecycle events and opens a private preferences store. Most callbacks only log;
 * resume and stop toggle a shared static visibility flag.
 */
package com.brasafen.iplgameplay.utils;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

public class AppController extends MultiDexApplication implements Application.ActivityLifecycleCallbacks{

	public static final String TAG = "AppController";
	private final int stateIdle = 0;
	private final int stateLoading = 1;
	private final int  stateDone = 2;
    /**
     * Set in onCreate, so it stays null until the application has been created.
     */
    private static AppController instance;
    private static boolean visible;

	String userType = "";
	String userId = "";

    SharedPreferences preferences;
	private String requestTag = "";

	private String stringRequestTag = "string_req";
    private String arrayRequestTag = "jarray_req";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Passing this makes the overrides below receive events from each activity in the process.
        registerActivityLifecycleCallbacks(this);
        preferences = this.getSharedPreferences("UserTypeValues", MODE_PRIVATE);
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Log.d("visible","create");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d("visible","start");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        visible = true;
        Log.d("visible","resume");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d("visible","pause");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // With several activities, this flag holds whichever of resume or stop ran last across
        // them.
        visible = false;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d("visible","destroy");
    }

}
