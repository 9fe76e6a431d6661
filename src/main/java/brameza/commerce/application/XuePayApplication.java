/*
 * Stores the application context in a static field during onCreate, so ApiUrls, PrefsUtil and
 * HttpRequester can reach it without a caller's context; before onCreate the field is null.
 */
package brameza.commerce.application;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application. It hands its context to the static helpers.
 */
public class XuePayApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context lives as long as the process, so holding it statically keeps no
        // screen alive.
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
