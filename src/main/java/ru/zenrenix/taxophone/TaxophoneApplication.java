/*
 * Keeps the running application in a static field and starts the analytics tracker when the app is
 * created.
 */
package ru.zenrenix.taxophone;

import android.app.Application;

import ru.zenrenix.taxophone.managers.analytics.tracker.AnalyticsTracker;

/**
 * The application object. Code without a context of its own reaches resources and files through
 * instance(), which is null until the app is created.
 */
public class TaxophoneApplication extends Application {

    private static TaxophoneApplication instance;

    public static TaxophoneApplication instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else in onCreate runs, so instance() is already set when the
        // tracker starts.
        instance = this;
        AnalyticsTracker.start(this);
    }
}
