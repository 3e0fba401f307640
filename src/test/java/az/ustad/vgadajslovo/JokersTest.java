/*
 * Exercises the jokers of a solo game in GameActivity3: open letter, first letter, fifty-fifty,
 * phone, double answer and change question, along with leaving, the answer clock and picture
 * questions. Some jokers appear only with the bonus version, so ownBonusVersion marks that product
 * owned through IabHelper's test hook and polls until BillingHelper reports it. The @After method
 * clears ownership so no later test inherits it. Clock-driven behaviour runs on real timer threads
 * as well as the main looper, so run advances both in 50 ms steps until a condition holds or its
 * deadline passes. answerRight answers the current level correctly and moves on to the next.
 */
package az.ustad.vgadajslovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import az.ustad.vgadajslovo.Model.Question;
import az.ustad.vgadajslovo.Service.BillingHelper;
import az.ustad.vgadajslovo.Service.DBOperations;
import az.ustad.vgadajslovo.Service.JokerHelper;
import az.ustad.vgadajslovo.Service.LocalDataHelper;
import az.ustad.vgadajslovo.Service.UtilHelper;
import az.ustad.vgadajslovo.billingutil.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public class JokersTest extends AppTestBase {

    @After
    public void ownNothing() {
        // Owned products are static state in IabHelper; clearing them after each test stops one
        // test's purchase from changing which jokers the next test sees.
        IabHelper.ClearOwnedForTest();
    }

    /** The phone and change-question jokers show only with the bonus version. */
    private void ownBonusVersion() {
        // A MainActivity gives BillingHelper an activity to run against, and its status is read
        // through the static GetCurrentStatus, so it still holds for the game started afterwards.
        MainActivity main = start(MainActivity.class, new Intent());
        IabHelper.MarkOwnedForTest(UtilHelper.GetPackageName() + ".bonusversion");
        new BillingHelper(main);
        // The status is polled rather than read once, because the constructor returning does not
        // by itself show the owned product has been picked up.
        waitFor("bonus version owned", () -> BillingHelper.GetCurrentStatus().IsBuyBonusVersion);
    }

    /** Real time and the looper's clock together until the condition holds. */
    private void run(String what, long maxMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + maxMs;
        // Each pass sleeps 50 ms of wall time and then idles the looper by 50 ms, so timer threads
        // and posted Runnables both move forward; the assertion fails the test once maxMs passes
        // without the condition holding.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private void sleepWithLooper(long ms) {
        long end = System.currentTimeMillis() + ms;
        // The extra 5000 ms only guards the deadline; the condition ends the wait as soon as ms of
        // real time have passed.
        run("time", ms + 5000, () -> System.currentTimeMillis() >= end);
    }

    private void answerRight(GameActivity3 game) {
        type(game, game.gameModel.CURRENT_QUESTION.Answer);
        game.findViewById(R.id.btnCheckLetters).performClick();
        idle(1000);
        // Checking the status here fails the test at the level that went wrong, instead of at a
        // later level check.
        assertEquals(game.getString(R.string.str_correct), text(game.dialog, R.id.tvDialogStatus));
        game.dialog.findViewById(R.id.btnDialogNextNext).performClick();
        idle(600);
    }

    @Test
    public void openLetterUntilTheCap() {
        GameActivity3 game = startSolo();
        Button open = game.findViewById(R.id.btnOpenLetter);
        // cap is the total number of letters the button may open, the free ones plus the paid
        // ones. The loop runs across questions: when opened letters lead to a result dialog, Next
        // moves on and the count carries over.
        int opens = 0, checked = 0, cap = game.gameModel.freeLetters + game.gameModel.payedLetters;
        while (opens < cap) {
            int level = game.gameModel.LEVEL;
            // Rewards2 is indexed from 0 while LEVEL starts at 1, so level 1 reads Rewards2[0].
            int base = game.gameModel.Rewards2[level - 1];
            String answer = game.gameModel.CURRENT_QUESTION.Answer;
            open.performClick();
            opens++;
            if (opens == 1) {
                String shown = slots(game);
                // After the first open, every slot but one is an underscore, so stripping the
                // underscores leaves the one letter; the answer must hold that same letter at that
                // slot's index.
                String letter = shown.replace("_", "");
                assertEquals(1, letter.length());
                assertEquals(answer.charAt(shown.indexOf(letter)), letter.charAt(0));
                assertEquals(base, game.wordPoint);
                // A free letter leaves the prize at base and dims its icon to an alpha of 0.6.
                assertEquals(0.6f, game.freeLetterList.get(0).getAlpha(), 0.01);
            }
            if (opens == 8) {
                // The first paid letter: the prize drops and the first icon fades.
                assertEquals(base - game.gameModel.payedAmount, game.wordPoint);
                assertEquals(0.1f, game.payedLetterList.get(0).getAlpha(), 0.01);
            }
            // The open that reaches the cap disables the button (a next question enables it).
            if (opens == cap) assertFalse(open.isEnabled());
            // The idle lets a completed word raise its result dialog, which Next dismisses so the
            // loop can keep opening letters on the next question.
            idle(1000);
            if (game.dialog != null && game.dialog.isShowing()) {
                checked++;
                game.dialog.findViewById(R.id.btnDialogNextNext).performClick();
                idle(600);
            }
        }
        assertEquals(cap, game.numOfLettersOpenedTotal);
        // A click past the cap leaves the opened count unchanged.
        open.performClick();
        assertEquals(cap, game.numOfLettersOpenedTotal);
        // checked > 0 shows that opened letters alone finished at least one word, and CORRECTN > 0
        // shows that it counted as right.
        assertTrue(checked > 0 && game.CORRECTN > 0);
    }

    @Test
    public void openFirstLetterTwice() {
        GameActivity3 game = startSolo();
        String answer = game.gameModel.CURRENT_QUESTION.Answer;
        Button first = game.findViewById(R.id.btnJokerSeyirci);
        // The joker starts with a count of 2. For a five-letter answer, the first use shows the
        // first letter followed by four underscores, and the second use shows two letters followed
        // by three underscores; the third click changes nothing once the count label is empty.
        assertEquals("2", text(game, R.id.tvJokerSeyirciCount));
        first.performClick();
        assertEquals(answer.charAt(0) + "_".repeat(answer.length() - 1), slots(game));
        assertEquals("1", text(game, R.id.tvJokerSeyirciCount));
        first.performClick();
        first.performClick();
        assertEquals(answer.substring(0, 2) + "_".repeat(answer.length() - 2), slots(game));
        assertEquals("", text(game, R.id.tvJokerSeyirciCount));
    }

    @Test
    public void fiftyFiftyOnceAndTheMoneyTree() {
        GameActivity3 game = startSolo();
        game.findViewById(R.id.btnJokerYuzdeElli).performClick();
        // One use clears JOKER_YUZDEELLI, which the test takes as the joker being spent for the
        // round.
        assertFalse(game.gameModel.JOKER_YUZDEELLI);

        View tree = game.findViewById(R.id.LayoutGameMoneyTree);
        game.findViewById(R.id.game_imgbtnMoneyTree).performClick();
        // Opening the money tree stretches its layout to MATCH_PARENT, a tap on the tree collapses
        // it to height 0, and IsShowingMoneyTree follows both states.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, tree.getLayoutParams().height);
        assertTrue(game.IsShowingMoneyTree);
        tree.performClick();
        assertEquals(0, tree.getLayoutParams().height);
        assertFalse(game.IsShowingMoneyTree);
    }

    @Test
    public void phoneHoldsTheClockUntilOk() {
        ownBonusVersion();
        GameActivity3 game = startSolo();
        assertEquals("1", text(game, R.id.tvJokerTelefonCount));
        game.findViewById(R.id.btnJokerTelefon).performClick();
        Dialog phone = dialog();
        TextSwitcher words = phone.findViewById(R.id.textSwitcherDialogPhoneText);
        assertEquals(game.getString(R.string.str_calling), ((TextView) words.getCurrentView()).getText().toString());
        // TIME is read before the wait so that after 2100 ms the test can show the game clock did
        // not move while the phone dialog was open.
        int time = game.TIME;
        sleepWithLooper(2100);
        String said = ((TextView) words.getCurrentView()).getText().toString();
        // By now the switcher has replaced the calling text with a non-empty reply.
        assertNotEquals(game.getString(R.string.str_calling), said);
        assertTrue(said.length() > 0);
        assertEquals(time, game.TIME);
        assertEquals("", text(game, R.id.tvJokerTelefonCount));

        phone.findViewById(R.id.btnDialogPhoneOk).performClick();
        assertFalse(phone.isShowing());
        // Once OK closes the dialog the clock runs again, so after another 2100 ms TIME is lower.
        sleepWithLooper(2100);
        assertTrue(game.TIME < time);
    }

    /** The friend speaks the game's language, a wrong word in its letters; English after the switch. */
    @Test
    public void phoneRepliesInTheGamesLanguage() {
        // Each row holds a language code and the pattern every reply must match; String.matches
        // requires the whole reply to match.
        String[][] replies = {
                {"UK", "Думаю, це [А-ЯҐЄІЇ]+|Вибач, я не знаю\\.|Може, [А-ЯҐЄІЇ]+\\?"},
                {"EN", "I think it is [A-Z]+|Sorry, I don't know\\.|Maybe [A-Z]+\\?"}};
        for (String[] language : replies) {
            UtilHelper.localDataHelper.SetData(LocalDataHelper.KeyLanguage, language[0]);
            GameActivity3 game = startSolo();
            // A Question built from the current answer goes straight to TelefonCevap, so a reply
            // can be drawn many times without spending the joker.
            Question question = new Question(12, "", null, game.gameModel.CURRENT_QUESTION.Answer);
            JokerHelper helper = new JokerHelper(game);
            for (int i = 0; i < 100; i++) {
                // The reply is HTML, so fromHtml turns it into plain text before it is matched;
                // 100 draws give each reply form many chances to appear.
                String said = UtilHelper.fromHtml(helper.TelefonCevap(question)).toString();
                assertTrue(said, said.matches(language[1]));
            }
            // Finishing this game before the next language leaves just one game screen running at
            // a time.
            game.finish();
        }
    }

    @Test
    public void doubleAnswerAtLevelEightOnce() {
        GameActivity3 game = startSolo();
        Button x2 = game.findViewById(R.id.btnJokerCiftCevap);
        // Pressed before level 8, the joker does not become usable.
        x2.performClick();
        assertFalse(game.gameModel.USEABLE_CIFTCEVAP);
        while (game.gameModel.LEVEL < 8) answerRight(game);
        assertTrue(game.gameModel.JOKER_CIFTCEVAP);
        x2.performClick();
        assertTrue(game.gameModel.USEABLE_CIFTCEVAP);
        answerRight(game);
        // After one answer at level 8 with the joker, a second press does not arm it again.
        x2.performClick();
        assertFalse(game.gameModel.USEABLE_CIFTCEVAP);
    }

    @Test
    public void changeQuestionAfterTheAd() {
        ownBonusVersion();
        GameActivity3 game = startSolo();
        Question old = game.gameModel.CURRENT_QUESTION;
        assertEquals("2", text(game, R.id.tvJokerQuestionRefreshCount));
        game.findViewById(R.id.btnJokerQuestionRefresh).performClick();
        // This joker first opens dialogBonus: its Market button starts StoreActivity, and Yes
        // spends the joker.
        Dialog confirm = game.dialogBonus;
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.dialogconfirm_btnMarket).performClick();
        assertEquals(StoreActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        confirm.findViewById(R.id.dialogconfirm_btnYes).performClick();
        assertFalse(confirm.isShowing());
        assertEquals("1", text(game, R.id.tvJokerQuestionRefreshCount));
        // The 2200 ms idle covers the delay before the new question loads; the replacement stays
        // at level 1, and the question text and slot count follow it.
        idle(2200);
        Question now = game.gameModel.CURRENT_QUESTION;
        assertNotEquals(old.Id, now.Id);
        assertEquals(1, now.Level);
        assertEquals(1, game.gameModel.LEVEL);
        assertEquals(now.Text, text(game, R.id.tvQuestion));
        assertEquals(now.Answer.length(), slots(game).length());
    }

    @Test
    public void leaveEndsWithThePointsSoFar() {
        GameActivity3 game = startSolo();
        answerRight(game);
        int points = game.TOTAL_POINTS;
        assertTrue(points > 0);
        game.findViewById(R.id.btnCekil).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertTrue(game.isFinishing());
        Activity over = next(game);
        assertTrue(over instanceof GameOver);
        // Leaving shows GameOver with the points earned so far and the left-competition title.
        assertEquals(String.valueOf(points), text(over, R.id.tvDialogGameOverOdul));
        assertEquals(game.getString(R.string.str_left_competition), text(over, R.id.TvDialogGameOverTitle));
    }

    @Test
    public void answerClockRunsOutAndTheTypedWordCounts() {
        GameActivity3 game = startSolo();
        type(game, game.gameModel.CURRENT_QUESTION.Answer);
        // After typing, the time label shows 30; run then waits up to 40 s of real and looper time
        // for the clock to expire, and the typed word is still judged correct.
        assertEquals("30", text(game, R.id.tvTime));
        run("the answer clock", 40000, () -> game.dialog != null && game.dialog.isShowing());
        assertEquals(game.getString(R.string.str_correct), text(game.dialog, R.id.tvDialogStatus));
        assertEquals(1, game.CORRECTN);
    }

    @Test
    public void imageQuestionOpensLarge() {
        DBOperations db = new DBOperations(RuntimeEnvironment.getApplication());
        // Marking these two questions as answered leaves uk0-01a as the first question drawn, and
        // that question has a picture.
        db.insertAnsweredQuestion("uk0-01b", "1");
        db.insertAnsweredQuestion("uk0-01c", "1");
        GameActivity3 game = startSolo();
        assertEquals("uk0-01a", game.gameModel.CURRENT_QUESTION.Id);
        ImageView picture = game.findViewById(R.id.game_imgBtnShowImage);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertNotNull(picture.getDrawable());
        picture.performClick();
        assertTrue(game.dialogImage.isShowing());
        assertNotNull(((ImageView) game.dialogImage.findViewById(R.id.dialogshowimage_img)).getDrawable());
    }
}
