/*
 * Sets up app-wide state when the process starts: it records itself as the instance, then fills
 * UtilHelper's context, preferences helper and Gson before loading settings through them.
 */
package az.ustad.vgadajslovo.Service;

import android.app.Application;
import android.util.Log;

import com.google.gson.Gson;

/**
 * The application: sets up UtilHelper and logs tracked events (no analytics server).
 */
public class AppController extends Application {

    private static AppController mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        UtilHelper.context = getApplicationContext();
        UtilHelper.localDataHelper = new LocalDataHelper(this);
        UtilHelper.gson = new Gson();
        // Runs after context, localDataHelper and gson are set, so LoadSettings can open assets
        // and does not create its own fallbacks.
        UtilHelper.LoadSettings();
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public void trackEvent(String category, String action, String label) {
        Log.i("trackEvent", category + " | " + action + " | " + label);
    }
}
