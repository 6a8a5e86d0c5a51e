/*
 * Holds one process-wide Android Context behind a lazily created singleton. setAppContext must run
 * before getAppContext, which throws IllegalStateException until then.
 */
package com.raltetix.rs.container;

import android.content.Context;

public class AppContext {
    private Context appContext;

    private static class Holder {
        private final static AppContext instance = new AppContext();

        static AppContext getInstance() {
            return instance;
        }
    }

    private AppContext() {
    }

    public static AppContext getInstance() {
        return Holder.getInstance();
    }

    public Context getAppContext() {
        if (appContext == null) {
            throw new IllegalStateException("Application Context is not initialized");
        }
        return appContext;
    }

    public void setAppContext(Context context) {
        // Keeps the application-wide context rather than the caller's, so a passed Activity is not
        // retained.
        this.appContext = context.getApplicationContext();
    }

}
