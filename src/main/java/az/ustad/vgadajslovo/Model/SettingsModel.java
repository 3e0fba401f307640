/*
 * App configuration strings and flags, with helpers that parse the language list and test the
 * language and category selection modes.
 */
package az.ustad.vgadajslovo.Model;

import java.util.Arrays;
import java.util.List;

public class SettingsModel {

    public String AdmobBannerId;
    public String AdmobPopupId;
    public String AdmobVideoId;

    public boolean IsVisibleSettingsButton;

    public String AppLanguages;
    public String DefaultLanguage;

    public String SelectCategoryAtStart;
    public String DefaultCategory;

    public String SelectLanguageAtStart;
    public boolean SelectLanguageAtSettings;

    public boolean SelectCategoryAtSettings;
    public boolean SelectCategoryAtLogo;

    public String AppFbPageUrl;

    public String StartappAppId;

    public String AppLicenceKey;

    public String RemoteConfigUrl;

    public String WebServiceAppId;

    public String WebServiceUrl;
    public String DuelServerAddress;

    public String FBAppLink;
    public String FBImageUrl;

    public boolean CheckGamePermission = false;
    public String GameMode = "1";

    public boolean SelectGameLevel = false;


    public SettingsModel() {

    }

    /**
     * Returns null when AppLanguages is null or empty. Otherwise it uppercases the string, splits
     * on commas and trims each part in place, which Arrays.asList allows through set. Example:
     * "az, ru" becomes [AZ, RU].
     */
    public List<String> getAppLanguages() {
        List<String> langList = null;
        if (AppLanguages != null && !AppLanguages.equals("")) {
            langList = Arrays.asList(AppLanguages.toUpperCase().split(","));

            for (int i = 0; i < langList.size(); i++) {
                String item = langList.get(i).trim();
                langList.set(i, item);
            }
        }

        return langList;
    }

    /**
     * True when DefaultLanguage is null, empty, or "local" in any letter case.
     */
    public boolean IsLocalLanguage() {
        return !(DefaultLanguage != null && !DefaultLanguage.equals("")) || DefaultLanguage.toLowerCase().equals("local");
    }

    /**
     * True only for "ask_once" or "ask_always", in any letter case; null or empty gives false.
     */
    public boolean IsAskLanguage() {
        return SelectLanguageAtStart != null
                && !SelectLanguageAtStart.equals("")
                && (SelectLanguageAtStart.toLowerCase().equals("ask_once") || SelectLanguageAtStart.toLowerCase().equals("ask_always"));
    }

    /**
     * Same test as IsAskLanguage, applied to SelectCategoryAtStart.
     */
    public boolean IsAskCategory() {
        return SelectCategoryAtStart != null
                && !SelectCategoryAtStart.equals("")
                && (SelectCategoryAtStart.toLowerCase().equals("ask_once") || SelectCategoryAtStart.toLowerCase().equals("ask_always"));
    }

    public boolean IsCheckGamePermission(){
        return CheckGamePermission;
    }

}
