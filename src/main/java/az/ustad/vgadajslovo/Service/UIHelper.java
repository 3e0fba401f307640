/*
 * Connects two settings spinners to stored preferences. Each spinner is filled, set to the stored
 * choice without animation, and given a listener that writes a different choice back through
 * UtilHelper.localDataHelper. A new language is also applied to the activity at once and reported
 * to the OnUIHelper, if one is set; a new category is only stored.
 */
package az.ustad.vgadajslovo.Service;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import az.ustad.vgadajslovo.R;
import az.ustad.vgadajslovo.Util.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the language and category spinners and stores what the user picks. The first selection
 * callback reports the stored value, so it is not a change.
 */
public class UIHelper {

    private Activity activity;
    /**
     * Null until setOnUIHelper is called, and then language changes are stored and applied but not
     * reported.
     */
    private OnUIHelper onUIHelper = null;

    public UIHelper(Activity activity) {
        this.activity = activity;
    }

    public void setOnUIHelper(OnUIHelper eventListener) {
        this.onUIHelper = eventListener;
    }

    /**
     * The settings' languages by name; a new choice is stored, applied, and reported through
     * onLanguageChanged.
     */
    public void SetLanguageSpinner(Spinner spinner) {
        // Language codes in settings order; spinner positions are indices into this list.
        final List<String> languages = UtilHelper.settings.getAppLanguages();
        List<String> names = new ArrayList<>();
        for (String language : languages)
            names.add(language.equals("EN") ? activity.getString(R.string.str_language_en)
                    : language.equals("UK") ? activity.getString(R.string.str_language_uk) : language);

        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, names));
        spinner.setSelection(languages.indexOf(UtilHelper.GetLanguage()), false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String language = languages.get(position);
                // Picking the current language, as the first callback does, returns before
                // anything is stored.
                if (language.equals(UtilHelper.GetLanguage())) return;

                // Saved under KeyLanguage, where GetLanguage reads it back.
                UtilHelper.localDataHelper.SetData(LocalDataHelper.KeyLanguage, language);
                BaseActivity.ApplyLanguage(activity);
                // Reported only after the new language is stored and applied.
                if (onUIHelper != null) onUIHelper.onLanguageChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The categories of array_game_categories; the chosen index is stored.
     */
    public void SetCategorySpinner(Spinner spinner) {
        // Spinner positions serve as category indices: GetCategory reads them back with 0 as the
        // default, and GetQuestionHelper puts them into file names.
        String[] categories = activity.getResources().getStringArray(R.array.array_game_categories);

        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, categories));
        spinner.setSelection(UtilHelper.GetCategory(), false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored as decimal text, so position 2 stores "2".
                if (position != UtilHelper.GetCategory())
                    UtilHelper.localDataHelper.SetData(LocalDataHelper.KeyCategory, String.valueOf(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public interface OnUIHelper {
        /**
         * Called after a new language has been stored and applied.
         */
        void onLanguageChanged();
    }
}
