package az.ustad.vgadajslovo.Util;

/**
 * The remote-config flags with their defaults. No remote config is fetched, so these values are
 * the ones the app runs with.
 */
public class ConfigHelper {

    public static boolean AdmobPopup = true;
    public static boolean StartappPopup = true;
    public static boolean QRefreshAdmobPopup = true;
    public static boolean QRefreshStartappPopup = false;
    public static boolean AdmobBanner = false;

    public static int AdFrequency = 3;
    public static int DuelloAdFrequency = 2;
    public static int ShowScoreFrequency = 1;

    public static boolean IsEnableQuizReview = true;

    public static boolean PresentBonus = false;
    public static boolean PresentBonusAd = true;

    /**
     * Solo games per day, duels per day and duels per week.
     */
    public static int DailyGameLimit = 10;
    public static int DuelDayLimit = 5;
    public static int DuelWeekLimit = 20;
}
