/*
 * Plays solo rounds end to end. The launcher saves the typed guest name and starts GameActivity3;
 * a right answer and then a wrong one lead to the game-over dialog and the GameOver screen. Other
 * tests check that a timeout counts a wrong answer only once and that leaving a game stops its
 * clock. timerThreads takes a snapshot of live threads named Timer-, so a test can compare
 * snapshots to find the thread a game started.
 */
package az.ustad.vgadajslovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import az.ustad.vgadajslovo.Service.LocalDataHelper;
import az.ustad.vgadajslovo.Service.UtilHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

public class SoloRoundTest extends AppTestBase {

    @Test
    public void launcherStoresNameAndPlayStartsTheGame() {
        MainActivity main = start(MainActivity.class, new Intent());
        ((EditText) main.findViewById(R.id.main_etName)).setText("Олена");
        main.findViewById(R.id.main_btnPlay).performClick();
        assertEquals(GameActivity3.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Clicking Play saves the name through LocalDataHelper.
        assertEquals("Олена", new LocalDataHelper(main).GetData(LocalDataHelper.KeyGuestName));
    }

    @Test
    public void rightThenWrongAnswer() {
        GameActivity3 game = startSolo();
        String answer = game.gameModel.CURRENT_QUESTION.Answer;
        assertEquals(game.gameModel.CURRENT_QUESTION.Text, text(game, R.id.tvQuestion));
        // The round clock shows 4:00, or 3:5x if a second has already gone by.
        assertTrue(text(game, R.id.tvTime).matches("4:00|3:5\\d"));
        assertEquals(answer.length(), slots(game).length());

        type(game, answer);
        assertEquals(answer, slots(game));
        game.findViewById(R.id.btnCheckLetters).performClick();
        idle(1000);
        Dialog next = dialog();
        assertTrue(next.isShowing());
        assertEquals(game.getString(R.string.str_correct), text(next, R.id.tvDialogStatus));
        assertEquals(1, game.CORRECTN);
        assertTrue(game.TOTAL_POINTS > 0);

        next.findViewById(R.id.btnDialogNextNext).performClick();
        idle(600);
        assertEquals(2, game.gameModel.LEVEL);
        // Dropping the first letter gives a word one letter shorter than the answer, so it cannot
        // be right. For a six-letter answer, five letters are typed, four remain after the clear,
        // and two underscores follow them.
        String wrong = game.gameModel.CURRENT_QUESTION.Answer.substring(1);
        type(game, wrong);
        game.findViewById(R.id.btnClearLastLetter).performClick();
        assertEquals(wrong.substring(0, wrong.length() - 1) + "__", slots(game));
        game.findViewById(R.id.btnCheckLetters).performClick();
        idle(1000);
        assertEquals(game.getString(R.string.str_notcorrect), text(dialog(), R.id.tvDialogStatus));
        assertEquals(1, game.WRONGN);

        dialog().findViewById(R.id.btnDialogNextEnd).performClick();
        Dialog over = dialog();
        assertTrue(over.isShowing());
        // The game-over dialog shows ToMoney of the total with its commas replaced by spaces.
        assertEquals(UtilHelper.ToMoney(game.TOTAL_POINTS).replace(',', ' '), text(over, R.id.tvDialogGameOverOdul));
        idle(800);
        assertEquals(GameOver.class, next(game).getClass());
    }

    /** A tap on OK while the timed-out answer is being revealed does not count it again. */
    @Test
    public void answerClockRunningOutEndsTheAnswerOnce() {
        GameActivity3 game = startSolo();
        type(game, game.gameModel.CURRENT_QUESTION.Answer.substring(0, 1));
        // Setting TIME2 to 1 makes the answer clock expire on its next tick, which counts the
        // single typed letter as wrong.
        game.TIME2 = 1;
        waitFor("the answer clock to run out", () -> game.WRONGN == 1);
        // This check after the timeout must not add a second wrong answer.
        game.findViewById(R.id.btnCheckLetters).performClick();
        idle(1000);
        assertEquals(1, game.WRONGN);
        assertEquals(game.getString(R.string.str_notcorrect), text(dialog(), R.id.tvDialogStatus));
    }

    @Test
    public void leavingTheGameStopsItsClock() {
        // Timer threads that already exist are removed from the later snapshot, so the game's
        // clock is the one new thread.
        Set<Thread> before = timerThreads();
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.main_btnPlay).performClick();
        ActivityController<GameActivity3> game = Robolectric.buildActivity(GameActivity3.class,
                shadowOf(main).getNextStartedActivity()).setup();
        idle(600);
        Set<Thread> clocks = timerThreads();
        clocks.removeAll(before);
        assertEquals(1, clocks.size());
        game.get().onBackPressed();
        game.pause().stop().destroy();
        // The clock thread must end after back and destroy; waitFor polls because the thread stops
        // on its own schedule.
        waitFor("the game's clock to stop", () -> clocks.stream().noneMatch(Thread::isAlive));
    }

    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Only live timer threads are collected, so ones that have ended do not count as
            // clocks.
            if (t.getName().startsWith("Timer-") && t.isAlive()) timers.add(t);
        }
        return timers;
    }
}
