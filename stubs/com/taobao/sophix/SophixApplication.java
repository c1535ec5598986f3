/* Stand-in for the Sophix hot-fix SDK's SophixApplication (not served by any registry). Like the SDK, the
 * subclass's attachBaseContext runs first (patch setup); then onCreate creates the application class named
 * by the @SophixEntry annotation on a nested class of the subclass, attaches the same base context to it
 * and runs its onCreate. */
package com.taobao.sophix;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Method;

public class SophixApplication extends Application {

    private Application realApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        for (Class<?> nested : getClass().getDeclaredClasses()) {
            SophixEntry entry = nested.getAnnotation(SophixEntry.class);
            if (entry != null) {
                realApplication = createRealApplication(entry.value(), getBaseContext());
                realApplication.onCreate();
                return;
            }
        }
    }

    private static Application createRealApplication(Class<? extends Application> type, Context base) {
        try {
            Application application = type.getDeclaredConstructor().newInstance();
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            attach.invoke(application, base);
            return application;
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }
}
