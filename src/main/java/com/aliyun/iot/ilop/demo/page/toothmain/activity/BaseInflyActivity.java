/*
 * Base activity that wraps every screen's context in the stored locale before any resources are
 * read, and ties EventBus registration to the activity's lifetime. onCreate registers a screen
 * only if its class, or a superclass below this one, declares a @Subscribe method, because
 * EventBus throws when asked to register an object that has none. onDestroy unregisters the screen
 * if it was registered.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.github.jokar.multilanguages.library.MultiLanguage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * Base of the app's screens: shows them in the chosen language, and registers a screen that has
 * {@link Subscribe} methods with EventBus for as long as it lives.
 */
public class BaseInflyActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MultiLanguage.setLocal(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check avoids a second registration, which EventBus rejects with an
        // exception.
        if (hasSubscriber() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private boolean hasSubscriber() {
        // The walk goes from the runtime class up to, but not including, BaseInflyActivity, so
        // only the screen's own classes are scanned; getDeclaredMethods includes private methods
        // too.
        for (Class<?> c = getClass(); c != BaseInflyActivity.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }
}
