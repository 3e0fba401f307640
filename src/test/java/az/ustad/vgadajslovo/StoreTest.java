/*
 * Tests StoreActivity and the limits that send play to it: the four product buttons, an unpaid
 * purchase, the daily solo game limit, the daily and weekly duel limits, and how owned products
 * lift them. Limits and ownership are static, so a field copies DailyGameLimit when the test
 * object is built, and @After restores it and clears owned products. play opens a fresh launcher,
 * clicks Play or Duel, and returns the intent the game screen started. assertStore checks that
 * this intent targets the store; a null intent fails the check as null against the store's class
 * name.
 */
package az.ustad.vgadajslovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import az.ustad.vgadajslovo.Service.BillingHelper;
import az.ustad.vgadajslovo.Service.LocalDataHelper;
import az.ustad.vgadajslovo.Service.UtilHelper;
import az.ustad.vgadajslovo.Util.ConfigHelper;
import az.ustad.vgadajslovo.billingutil.IabHelper;

import org.junit.After;
import org.junit.Test;

public class StoreTest extends AppTestBase {

    private final int dailyGameLimit = ConfigHelper.DailyGameLimit;

    @After
    public void restore() {
        ConfigHelper.DailyGameLimit = dailyGameLimit;
        IabHelper.ClearOwnedForTest();
    }

    /** The store as the app opens it, after its billing query. */
    private StoreActivity store() {
        StoreActivity store = start(StoreActivity.class, new Intent());
        // The idle gives the store's billing query time to run, so labels and owned products are
        // up to date.
        idle(200);
        return store;
    }

    /** Play, or Duel, from a new launcher; returns what the game screen started. */
    private Intent play(int button) {
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(button).performClick();
        Activity game = next(main);
        Intent started = shadowOf(game).getNextStartedActivity();
        // The game is finished so it does not stay open into the next play call.
        game.finish();
        return started;
    }

    private void assertStore(Intent intent) {
        assertEquals(StoreActivity.class.getName(), intent == null ? null : intent.getComponent().getClassName());
    }

    @Test
    public void fourProductsAndAnUnpaidPurchase() {
        StoreActivity store = store();
        assertEquals(store.getString(R.string.str_inapp_removead_buy), text(store, R.id.store_btnRemoveAd));
        assertEquals(store.getString(R.string.str_inapp_bonus_buy), text(store, R.id.store_btnBonusVersion));
        assertEquals(store.getString(R.string.str_inapp_campaign_buy), text(store, R.id.store_btnCampaign));
        assertEquals(store.getString(R.string.str_inapp_fullduel_buy), text(store, R.id.store_btnFullDuel));

        store.findViewById(R.id.store_btnBonusVersion).performClick();
        idle(200);
        // With no payment made, the bonus purchase ends in the failed status and the product stays
        // unowned.
        assertTrue(text(store, R.id.store_tvStatus).startsWith(store.getString(R.string.str_purchase_failed)));
        assertFalse(BillingHelper.GetCurrentStatus().IsBuyBonusVersion);
    }

    @Test
    public void soloLimitSendsNewGameAndPlayToTheStore() {
        // With a limit of 1, the game started here uses up the day, so both New game on GameOver
        // and Play on the launcher go to the store.
        ConfigHelper.DailyGameLimit = 1;
        GameActivity3 game = startSolo();
        game.findViewById(R.id.btnCekil).performClick();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(800);
        GameOver gameOver = (GameOver) next(game);
        gameOver.findViewById(R.id.btnDialogGameOverNewGame).performClick();
        assertStore(shadowOf(gameOver).getNextStartedActivity());
        assertStore(play(R.id.main_btnPlay));
    }

    @Test
    public void duelLimitsSendDuelToTheStoreUntilFullDuel() {
        // Today's duels, counted as a duel's start counts them, reach the daily limit.
        for (int i = 0; i < ConfigHelper.DuelDayLimit; i++) {
            // Each pass counts one duel against both the day and the week, as starting a duel
            // does, until the day count reaches DuelDayLimit.
            UtilHelper.isDuelDayOverLimit(1);
            UtilHelper.isDuelWeekOverLimit(1);
        }
        assertStore(play(R.id.main_btnDuel));
        // Another day of the same week, with the week's other duels at the weekly limit.
        UtilHelper.localDataHelper.SetData(LocalDataHelper.KeyLimitDuelDay, "");
        // This tops the week up to DuelWeekLimit, so only the weekly limit sends Duel to the
        // store; with limits of 3 a day and 10 a week, 7 more are added.
        UtilHelper.isDuelWeekOverLimit(ConfigHelper.DuelWeekLimit - ConfigHelper.DuelDayLimit);
        // An argument of 0 checks the limit without counting a duel.
        assertFalse(UtilHelper.isDuelDayOverLimit(0));
        assertStore(play(R.id.main_btnDuel));
        // The bonus version does not lift it; full duel does.
        IabHelper.MarkOwnedForTest(UtilHelper.GetPackageName() + ".bonusversion");
        // Opening the store runs its billing query, which picks up the product just marked owned.
        store().finish();
        assertStore(play(R.id.main_btnDuel));
        IabHelper.MarkOwnedForTest(UtilHelper.GetPackageName() + ".fullduel");
        store().finish();
        // Checked as the game screen checks it, without joining a duel room.
        assertFalse(UtilHelper.isDuelDayOverLimit(0) || UtilHelper.isDuelWeekOverLimit(0));
    }

    @Test
    public void bonusVersionLiftsTheSoloLimitAndShowsThePhoneJoker() {
        ConfigHelper.DailyGameLimit = 1;
        startSolo().finish();
        IabHelper.MarkOwnedForTest(UtilHelper.GetPackageName() + ".bonusversion");
        store().finish();
        GameActivity3 game = startSolo();
        // With the bonus version, the second solo game of the day starts no store activity.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(game.LayoutJokerTelefon.isShown());
        // The phone joker row is shown, and its label shows the JOKER_TELEFON count.
        assertEquals(String.valueOf(game.gameModel.JOKER_TELEFON), game.TvJokerTelefonCount.getText().toString());
    }
}
