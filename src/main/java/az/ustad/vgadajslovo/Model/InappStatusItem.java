package az.ustad.vgadajslovo.Model;

/**
 * Purchase flags, all false until the caller sets them.
 */
public class InappStatusItem {
    public boolean IsBuyRemoveAd = false;
    public boolean IsBuyBonusVersion = false;
    public boolean IsBuyCampaign = false;
    public boolean IsBuyFullDuel = false;
}
