package az.ustad.vgadajslovo.Service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import az.ustad.vgadajslovo.Model.SettingsModel;
import az.ustad.vgadajslovo.R;
import az.ustad.vgadajslovo.Util.ConfigHelper;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.CallbackManager;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * App-wide state and helpers. AppController sets context, localDataHelper and gson and loads
 * the settings when the app starts.
 */
public class UtilHelper {

    public static SettingsModel settings;
    public static LocalDataHelper localDataHelper;
    public static Gson gson;
    public static Context context;

    private static RequestQueue requestQueue;
    private static HashMap<String, Typeface> typefaces = new HashMap<>();

    public static class Fonts {
        public static final String LatoBold = "fonts/Lato-Bold.ttf";
    }

    public static class FacebookLogin {
        public static CallbackManager callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Reads assets/settings.json into settings, once: the file ships with the app and does not change.
     */
    public static void LoadSettings() {
        if (localDataHelper == null) localDataHelper = new LocalDataHelper(context);
        if (gson == null) gson = new Gson();
        if (settings != null) return;
        try (Reader reader = new InputStreamReader(context.getAssets().open("settings.json"), StandardCharsets.UTF_8)) {
            settings = gson.fromJson(reader, SettingsModel.class);
        } catch (Exception e) {
            ErrorLog("LoadSettings: " + e, "", false);
        }
    }

    public static String GetPackageName() {
        return context.getPackageName();
    }

    /**
     * 0 when the package info cannot be read.
     */
    public static int GetPackageVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(GetPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String GetWebServiceAppId() {
        return settings.WebServiceAppId;
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A random positive id, made on the first call and stored.
     */
    public static int GetUserId() {
        int id = localDataHelper.GetDataInt(LocalDataHelper.KeyUserId);
        if (id <= 0) {
            id = Random();
            localDataHelper.SetData(LocalDataHelper.KeyUserId, String.valueOf(id));
        }
        return id;
    }

    /**
     * The stored name, or the guest name when none is stored.
     */
    public static String GetUsername() {
        String name = localDataHelper.GetData(LocalDataHelper.KeyGuestName);
        if (name.isEmpty()) name = context.getString(R.string.str_guest);
        return name;
    }

    public static String GetUserCity() {
        return localDataHelper.GetData(LocalDataHelper.KeyUserCity);
    }

    /**
     * No sign-in here, so there is no profile picture.
     */
    public static String GetPictureUrl() {
        return "";
    }

    /**
     * The default image when url is null or empty, or when the request fails.
     */
    public static void LoadProfileImage(final ImageView imageView, String url) {
        imageView.setImageResource(android.R.drawable.ic_menu_myplaces);
        if (url == null || url.isEmpty()) return;

        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorLog("LoadProfileImage: " + error, "", false);
            }
        }));
    }

    public static void ErrorLog(String log, String toast, boolean showToast) {
        Log.e("ErrorLog", String.valueOf(log));
        if (showToast) Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * A random positive int.
     */
    public static int Random() {
        return new java.util.Random().nextInt(Integer.MAX_VALUE - 1) + 1;
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Digits grouped by ',': 1000 gives "1,000", -500 gives "-500".
     */
    public static String ToMoney(int amount) {
        return String.format(Locale.US, "%,d", amount);
    }

    /**
     * ASCII digits become the digits of the app's locale (string "locale").
     */
    public static String convertNumbersToLocale(String text) {
        char zero = DecimalFormatSymbols.getInstance(new Locale(context.getString(R.string.locale))).getZeroDigit();
        StringBuilder sb = new StringBuilder(text);
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            if (c >= '0' && c <= '9') sb.setCharAt(i, (char) (zero + (c - '0')));
        }
        return sb.toString();
    }

    public static Typeface GetTypeface(String name) {
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), name);
            typefaces.put(name, typeface);
        }
        return typeface;
    }

    /**
     * Adds n to today's solo game count (a game, n greater than 0, also counts into GameCounter)
     * and tells whether the daily limit is reached. The bonus version lifts the limit.
     */
    public static boolean isOverLimit(int n) {
        int count = AddToCount(LocalDataHelper.KeyLimitGameDay, LocalDataHelper.KeyLimitGameCount, LocalDate.now().toString(), n);
        if (n > 0)
            localDataHelper.SetData(LocalDataHelper.GameCounter, String.valueOf(localDataHelper.GetDataInt(LocalDataHelper.GameCounter) + n));
        return count >= ConfigHelper.DailyGameLimit && !BillingHelper.GetCurrentStatus().IsBuyBonusVersion;
    }

    /**
     * Adds n to today's duel count and tells whether the daily duel limit is reached. Full duel
     * lifts the limit.
     */
    public static boolean isDuelDayOverLimit(int n) {
        int count = AddToCount(LocalDataHelper.KeyLimitDuelDay, LocalDataHelper.KeyLimitDuelDayCount, LocalDate.now().toString(), n);
        return count >= ConfigHelper.DuelDayLimit && !BillingHelper.GetCurrentStatus().IsBuyFullDuel;
    }

    /**
     * Adds n to this ISO week's duel count and tells whether the weekly duel limit is reached.
     * Full duel lifts the limit.
     */
    public static boolean isDuelWeekOverLimit(int n) {
        LocalDate today = LocalDate.now();
        String week = today.get(IsoFields.WEEK_BASED_YEAR) + "-W" + today.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
        int count = AddToCount(LocalDataHelper.KeyLimitDuelWeek, LocalDataHelper.KeyLimitDuelWeekCount, week, n);
        return count >= ConfigHelper.DuelWeekLimit && !BillingHelper.GetCurrentStatus().IsBuyFullDuel;
    }

    /**
     * The count stored for period plus n; a count stored for another period starts again at 0.
     */
    private static int AddToCount(String periodKey, String countKey, String period, int n) {
        int count = period.equals(localDataHelper.GetData(periodKey)) ? localDataHelper.GetDataInt(countKey) : 0;
        if (n != 0) {
            count += n;
            localDataHelper.SetData(periodKey, period);
            localDataHelper.SetData(countKey, String.valueOf(count));
        }
        return count;
    }

    /**
     * The stored language code ("UK", "EN"), by default the first of the settings' languages.
     */
    public static String GetLanguage() {
        String language = localDataHelper.GetData(LocalDataHelper.KeyLanguage);
        List<String> languages = settings.getAppLanguages();
        if (language.isEmpty() && languages != null) language = languages.get(0);
        return language;
    }

    /**
     * The stored category index, 0 by default.
     */
    public static int GetCategory() {
        return localDataHelper.GetDataInt(LocalDataHelper.KeyCategory);
    }
}
