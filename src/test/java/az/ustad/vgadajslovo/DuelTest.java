/*
 * Plays duels between two GameActivity3 instances in one Robolectric process; each is built from
 * the intent the launcher's Duel would send, so they meet through the relay and web servers
 * AppTestBase starts. pair brings two phones to a started game: the first waits as organizer, the
 * second joins, both exchange user info, and five seconds on the looper start play. The tests then
 * answer through the on-screen keyboard and check each phone's opponent panel, level, score and
 * final dialog or GameOver intent, using run to advance looper and real time until a condition
 * holds. Every controller stays in phones until close removes it or closePhones destroys it.
 */
package az.ustad.vgadajslovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import az.ustad.vgadajslovo.Model.Question;
import az.ustad.vgadajslovo.Service.LocalDataHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Two phones in one looper, joined through the tests' stand-in relay and web service. */
public class DuelTest extends AppTestBase {
    /**
     * Controllers are kept, not just activities, so that close and closePhones can destroy the
     * phones.
     */
    private final List<ActivityController<GameActivity3>> phones = new ArrayList<>();

    @Before
    public void setName() {
        // Both phones read this one stored guest name, so each shows that name as its opponent's.
        new LocalDataHelper(RuntimeEnvironment.getApplication()).SetData(LocalDataHelper.KeyGuestName, "Олена");
    }

    @After
    public void closePhones() {
        // Phones already removed by close are no longer in the list and are not destroyed twice.
        for (ActivityController<GameActivity3> phone : phones) phone.destroy();
    }

    /** A phone that pressed Duel on the launcher. */
    private GameActivity3 duel() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity3.class)
                .putExtra("IsDuello", true).putExtra("DuelloType", "Random").putExtra("InviteId", "");
        ActivityController<GameActivity3> phone = Robolectric.buildActivity(GameActivity3.class, intent).setup();
        phones.add(phone);
        return phone.get();
    }

    /** Closes a finished phone as the device would. */
    private void close(GameActivity3 game) {
        // The loop returns right after remove, so the list is never iterated once it has changed.
        for (ActivityController<GameActivity3> phone : phones) {
            if (phone.get() == game) {
                phones.remove(phone);
                phone.destroy();
                return;
            }
        }
    }

    /** Runs the looper's clock and real time in 50 ms steps until the condition holds. */
    private void run(String what, BooleanSupplier condition) {
        // At most 600 steps of 50 ms: 30 seconds of looper time and about 3 seconds of real sleep
        // before the test fails.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out waiting for " + what, i < 600);
            sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Two paired phones with question 1 on both. */
    private GameActivity3[] pair() {
        GameActivity3 a = duel();
        // b starts only once a is waiting with its connecting timer, and the assertion below
        // checks that this leaves a as organizer.
        run("an organizer waiting", () -> a.duelloConnectingTimeoutTimer != null);
        GameActivity3 b = duel();
        // User info must have been both sent and received on both phones before the starting
        // screen is checked.
        run("user info both ways", () -> a.DUELLO_STATUS.IsGoneUserInfo && a.DUELLO_STATUS.IsCameUserInfo
                && b.DUELLO_STATUS.IsGoneUserInfo && b.DUELLO_STATUS.IsCameUserInfo);
        assertTrue(a.IsOrganizer());
        assertEquals(View.VISIBLE, b.RelLayoutDuelloStarting.getVisibility());
        assertEquals("Олена", text(b, R.id.game_tvDuelloStartingOpponentName));
        assertFalse(a.STARTED || b.STARTED);
        // Neither phone has started yet; five seconds on the looper's clock are enough for both to
        // start, as asserted next.
        idle(5000);
        assertTrue(a.STARTED && b.STARTED);
        return new GameActivity3[]{a, b};
    }

    private void answer(GameActivity3 game) {
        // The current question's answer is typed exactly, then Check is pressed.
        type(game, game.gameModel.CURRENT_QUESTION.Answer);
        game.findViewById(R.id.btnCheckLetters).performClick();
    }

    private static List<String> ids(GameActivity3 game) {
        List<String> ids = new ArrayList<>();
        for (Question q : game.gameModel.QUESTIONS) ids.add(q.Id);
        return ids;
    }

    @Test
    public void twoPhonesPlayTheSameQuestions() {
        GameActivity3[] p = pair();
        GameActivity3 a = p[0], b = p[1];
        // Both phones hold the same 12 questions in the same order.
        assertEquals(12, ids(a).size());
        assertEquals(ids(a), ids(b));
        assertEquals("Олена", text(a, R.id.game_tvOpponentName));
        assertEquals(1, a.gameModel.LEVEL);

        // After a answers correctly, b sees it on its panel but stays on level 1; only when b
        // answers too do both move to question 2, each with one correct answer.
        answer(a);
        run("a's answer on b's panel", () -> text(b, R.id.game_tvOpponentStatus).equals(b.getString(R.string.str_opponentcorrect)));
        assertEquals(1, b.gameModel.LEVEL);
        answer(b);
        run("question 2 on both", () -> a.gameModel.LEVEL == 2 && b.gameModel.LEVEL == 2);
        assertEquals(a.gameModel.CURRENT_QUESTION.Id, b.gameModel.CURRENT_QUESTION.Id);
        assertEquals(1, a.CORRECTN);
        assertEquals(1, b.CORRECTN);
    }

    @Test
    public void wrongAnswerLosesToTheRightOne() {
        GameActivity3[] p = pair();
        GameActivity3 a = p[0], b = p[1];
        answer(a);
        // Dropping the first letter makes a wrong answer one letter short.
        type(b, b.gameModel.CURRENT_QUESTION.Answer.substring(1));
        b.findViewById(R.id.btnCheckLetters).performClick();
        // STARTED turning false on both phones marks the duel as over.
        run("the result on both", () -> !a.STARTED && !b.STARTED);
        assertEquals(a.getString(R.string.str_opponentincorrect), text(a, R.id.game_tvOpponentStatus));
        assertEquals(a.getString(R.string.str_duellowin), text(a.dialog, R.id.TvDialogGameOverTitle));
        assertEquals(b.getString(R.string.str_duelloincorrectlost), text(b.dialog, R.id.TvDialogGameOverTitle));
    }

    @Test
    public void opponentLeavingGivesTheWin() {
        GameActivity3[] p = pair();
        GameActivity3 a = p[0], b = p[1];
        // Back asks for confirmation, and only after its positive button is a finishing.
        a.onBackPressed();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // a is destroyed as the system would after it finishes, and b's panel then reports that
        // the opponent left.
        close(a);
        run("the leave on b's panel", () -> text(b, R.id.game_tvOpponentStatus).equals(b.getString(R.string.str_opponentleft)));

        answer(b);
        // With the opponent gone, b's answer ends its game by starting GameOver, whose Title tells
        // of a win by leaving, instead of showing the result dialog.
        run("b's game over", () -> shadowOf(b).peekNextStartedActivity() != null);
        Intent over = shadowOf(b).getNextStartedActivity();
        assertEquals(GameOver.class.getName(), over.getComponent().getClassName());
        assertEquals(b.getString(R.string.str_duelloleftwin), over.getStringExtra("Title"));
    }

    @Test
    public void noOpponentWithin18Seconds() {
        GameActivity3 a = duel();
        run("an organizer waiting", () -> a.duelloConnectingTimeoutTimer != null);
        // After 15 seconds of looper time a is still open; 3 more seconds pass the 18-second
        // limit, and a finishes with the disconnected toast.
        idle(15000);
        assertFalse(a.isFinishing());
        idle(3000);
        assertTrue(a.isFinishing());
        assertEquals(a.getString(R.string.str_duello_disconnected), ShadowToast.getTextOfLatestToast());
    }

    /** The last question ends the duel on both; one leaving from its result leaves the other's. */
    @Test
    public void fullDuelEndsInTheSameResultOnBoth() {
        GameActivity3[] p = pair();
        GameActivity3 a = p[0], b = p[1];
        // Both phones answer every question correctly; after each of the first 11 the loop waits
        // for both to reach the next level, and after the 12th the duel ends instead.
        for (int level = 1; level <= 12; level++) {
            answer(a);
            answer(b);
            int next = level + 1;
            if (level < 12) run("question " + next, () -> a.gameModel.LEVEL == next && b.gameModel.LEVEL == next);
        }
        run("the result on both", () -> !a.STARTED && !b.STARTED);
        // The same answers on all 12 questions end in a draw on both phones.
        assertEquals(a.getString(R.string.str_duellodraw), text(a.dialog, R.id.TvDialogGameOverTitle));
        assertEquals(b.getString(R.string.str_duellodraw), text(b.dialog, R.id.TvDialogGameOverTitle));

        // b leaves its result dialog for the main screen and is destroyed; the wait also stops if
        // a merely finishes, and the null check then tells that apart from a starting GameOver
        // with the draw title.
        b.dialog.findViewById(R.id.btnDialogGameOverMain).performClick();
        close(b);
        run("a's game over", () -> shadowOf(a).peekNextStartedActivity() != null || a.isFinishing());
        Intent over = shadowOf(a).getNextStartedActivity();
        assertNotNull("a closed without its result", over);
        assertEquals(GameOver.class.getName(), over.getComponent().getClassName());
        assertEquals(a.getString(R.string.str_duellodraw), over.getStringExtra("Title"));
    }
}
