package az.ustad.vgadajslovo.Service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the app's SharedPreferences.
 */
public class LocalDataHelper {

    public static String KeyGuestName = "KeyGuestName";
    public static String KeyUserCity = "KeyUserCity";
    public static String KeyUserId = "KeyUserId";
    public static String KeyLanguage = "KeyLanguage";
    public static String KeyCategory = "KeyCategory";
    public static String KeyCacheBillingStatus = "KeyCacheBillingStatus";
    public static String KeyIsUserLogin = "KeyIsUserLogin";
    public static String KeyLastGameGUID = "KeyLastGameGUID";
    public static String KeyLastPostGameGUID = "KeyLastPostGameGUID";
    public static String KeyRefreshLanguage = "KeyRefreshLanguage";
    public static String ScorePositionWeekALL = "ScorePositionWeekALL";
    public static String GameCounter = "GameCounter";

    // Play limits: the period (day or week) a count belongs to, and the count.
    public static String KeyLimitGameDay = "KeyLimitGameDay";
    public static String KeyLimitGameCount = "KeyLimitGameCount";
    public static String KeyLimitDuelDay = "KeyLimitDuelDay";
    public static String KeyLimitDuelDayCount = "KeyLimitDuelDayCount";
    public static String KeyLimitDuelWeek = "KeyLimitDuelWeek";
    public static String KeyLimitDuelWeekCount = "KeyLimitDuelWeekCount";

    private SharedPreferences preferences;

    public LocalDataHelper(Context context) {
        preferences = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
    }

    /**
     * "" when the key is unset.
     */
    public String GetData(String key) {
        return preferences.getString(key, "");
    }

    public void SetData(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * 0 when the key is unset or its value is not a number.
     */
    public int GetDataInt(String key) {
        try {
            return Integer.parseInt(GetData(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * True when both keys hold the same value (two unset keys are equal).
     */
    public boolean EqualsData(String key1, String key2) {
        return GetData(key1).equals(GetData(key2));
    }
}
