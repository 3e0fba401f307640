package az.ustad.vgadajslovo.Util;

/**
 * Joker names. They travel in duel messages, so they hold no ',' or '#'.
 */
public class Constants {

    public static final String JokerSeyirci = "Seyirci";
    public static final String JokerHarfAc = "HarfAc";
    public static final String JokerYuzdeElli = "YuzdeElli";
    public static final String JokerCiftCevap = "CiftCevap";
}
