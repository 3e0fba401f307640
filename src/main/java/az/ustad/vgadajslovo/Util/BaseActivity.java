package az.ustad.vgadajslovo.Util;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import az.ustad.vgadajslovo.Service.LocalDataHelper;
import az.ustad.vgadajslovo.Service.UtilHelper;

import java.util.Locale;

/**
 * Base of the app's activities: local data and the chosen language.
 */
public class BaseActivity extends Activity {

    protected LocalDataHelper localDataHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        localDataHelper = new LocalDataHelper(this);
        ApplyLanguage(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets the stored language ("UK" Ukrainian, "EN" English) on the activity's and the
     * application's resources.
     */
    public static void ApplyLanguage(Activity activity) {
        Locale locale = UtilHelper.GetLanguage().equals("EN") ? new Locale("en", "US") : new Locale("uk", "UA");
        for (Resources resources : new Resources[]{activity.getResources(), activity.getApplicationContext().getResources()}) {
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
