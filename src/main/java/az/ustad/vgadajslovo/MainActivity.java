/*
 * Shows the start screen, saves the name and city fields as the user types, and starts
 * GameActivity3 for solo play or a random duel, or opens SettingsActivity. After a language
 * change, onResume rebuilds the whole layout so that its texts are read again in the new language.
 */
package az.ustad.vgadajslovo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import az.ustad.vgadajslovo.Service.LocalDataHelper;
import az.ustad.vgadajslovo.Service.UtilHelper;
import az.ustad.vgadajslovo.Util.BaseActivity;

/**
 * The start screen: the player's name and city, and Play, Duel and Settings.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GetUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SettingsActivity sets the flag; the screen is inflated again in the chosen language.
        if (localDataHelper.GetData(LocalDataHelper.KeyRefreshLanguage).equals("1")) {
            localDataHelper.SetData(LocalDataHelper.KeyRefreshLanguage, "");
            ApplyLanguage(this);
            GetUI();
        }
    }

    public void GetUI() {
        // Setting the layout again replaces all views, so the bindings and listeners below are
        // made again on each call.
        setContentView(R.layout.activity_main);
        BindField(findViewById(R.id.main_etName), LocalDataHelper.KeyGuestName);
        BindField(findViewById(R.id.main_etCity), LocalDataHelper.KeyUserCity);
        findViewById(R.id.main_btnPlay).setOnClickListener(this);
        findViewById(R.id.main_btnDuel).setOnClickListener(this);
        View btnSettings = findViewById(R.id.main_btnSettings);
        btnSettings.setOnClickListener(this);
        // The settings button is shown or hidden from the loaded settings, not from anything
        // stored per user.
        btnSettings.setVisibility(UtilHelper.settings.IsVisibleSettingsButton ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the value stored under key and stores every change.
     */
    void BindField(EditText editText, final String key) {
        // The text is set before the watcher is added, so loading the stored value does not write
        // it back.
        editText.setText(localDataHelper.GetData(key));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change stores the whole text; an emptied field stores "".
                localDataHelper.SetData(key, s.toString());
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_btnPlay) {
            startActivity(new Intent(this, GameActivity3.class));
        } else if (id == R.id.main_btnDuel) {
            Intent intent = new Intent(this, GameActivity3.class);
            // A duel against a random opponent, with an empty invite id.
            intent.putExtra("IsDuello", true);
            intent.putExtra("DuelloType", "Random");
            intent.putExtra("InviteId", "");
            startActivity(intent);
        } else if (id == R.id.main_btnSettings) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
    }
}
