/*
 * Settings screen that shows a language picker and a category picker only when the loaded settings
 * allow them, and for categories only when the category array is non-empty. UIHelper sets up both
 * spinners. When UIHelper reports a language change, the layout is inflated again and GetUI binds
 * the new views. Each pause sets the refresh-language flag in local data.
 */
package az.ustad.vgadajslovo;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import az.ustad.vgadajslovo.Service.LocalDataHelper;
import az.ustad.vgadajslovo.Service.UIHelper;
import az.ustad.vgadajslovo.Service.UtilHelper;
import az.ustad.vgadajslovo.Util.BaseActivity;

public class SettingsActivity extends BaseActivity {
    Spinner spinnerLanguage;
    Spinner spinnerCategory;
    LinearLayout linearLayoutLanguage;
    LinearLayout linearLayoutCategory;
    UIHelper uiHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilHelper.LoadSettings();
        setContentView(R.layout.activity_settings);
        uiHelper=new UIHelper(this);
        uiHelper.setOnUIHelper(new UIHelper.OnUIHelper() {
            @Override
            public void onLanguageChanged() {
                // Inflating the layout again replaces every view, so GetUI has to run again to
                // bind the fields and spinners to the new ones.
                setContentView(R.layout.activity_settings);
                GetUI();
            }
        });

        GetUI();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The flag is set on every pause, whether or not anything was changed.
        UtilHelper.localDataHelper.SetData(LocalDataHelper.KeyRefreshLanguage,"1");
        super.onPause();
    }
    public void GetUI(){
        linearLayoutLanguage=findViewById(R.id.settings_linearlayoutLanguage);
        linearLayoutCategory=findViewById(R.id.settings_linearlayoutCategory);
        spinnerLanguage = findViewById(R.id.settings_spinnerLanguage);
        spinnerCategory = findViewById(R.id.settings_spinnerCategory);
        if (UtilHelper.settings.getAppLanguages() != null && UtilHelper.settings.SelectLanguageAtSettings){
            linearLayoutLanguage.setVisibility(View.VISIBLE);
            uiHelper.SetLanguageSpinner(spinnerLanguage);
        }
        else {
            linearLayoutLanguage.setVisibility(View.GONE);
        }

        String[] categories= getResources().getStringArray(R.array.array_game_categories);
        // The category row needs both a non-empty category array and the SelectCategoryAtSettings
        // setting; if either is missing, the row is removed from the layout.
        if (categories != null && categories.length>0  && UtilHelper.settings.SelectCategoryAtSettings){

            linearLayoutCategory.setVisibility(View.VISIBLE);
            uiHelper.SetCategorySpinner(spinnerCategory);
        }
        else
            linearLayoutCategory.setVisibility(View.GONE);

    }



    /**
     * Closes the screen; onPause still sets the refresh-language flag on the way out.
     */
    public void onCancelClick(View v){

        finish();
    }


}
