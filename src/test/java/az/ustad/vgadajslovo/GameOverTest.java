/*
 * Drives the GameOver screen through Robolectric, both when a real solo round in GameActivity3
 * reaches it and when it is started directly with the extras that round passes. Other test classes
 * reuse the static helpers: answer answers level 1, and end presses End, waits out the delayed
 * EndGame and returns the GameOver it started. The tests then press New game, Main, Back, Share
 * and Minimize and check what GameOver finishes, starts or shows. One test changes static
 * ConfigHelper ad settings and resets them in a finally block so later tests see the usual values.
 */
package az.ustad.vgadajslovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import az.ustad.vgadajslovo.Service.LocalDataHelper;
import az.ustad.vgadajslovo.Util.ConfigHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class GameOverTest extends AppTestBase {

    /** Ends the game with End in the next dialog: EndGame, and GameOver after 700 ms. */
    static GameOver end(AppTestBase t, GameActivity3 game) {
        t.dialog().findViewById(R.id.btnDialogNextEnd).performClick();
        // 800 ms gives the 700 ms delayed task some margin; with less, the game would not yet be
        // finishing and next() would find no started GameOver.
        t.idle(800);
        assertTrue(game.isFinishing());
        GameOver go = (GameOver) t.next(game);
        // GameOver's odul extra must equal the round's TOTAL_POINTS, so the prize it shows comes
        // straight from the ended game.
        assertEquals(game.TOTAL_POINTS, go.odul);
        return go;
    }

    /** Level 1 answered right; the next dialog shows. */
    static void answer(AppTestBase t, GameActivity3 game) {
        // Filling the slots with the stored answer makes the check succeed, and the 1000 ms idle
        // lets the result dialog appear before end() clicks in it.
        t.type(game, game.gameModel.CURRENT_QUESTION.Answer);
        game.findViewById(R.id.btnCheckLetters).performClick();
        t.idle(1000);
    }

    /** GameOver with the extras GameActivity3 passes. */
    private GameOver gameOver(int odul) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameOver.class);
        // Only odul varies between the tests; Title and QUESTION_ID are fixed so GameOver has
        // every extra it reads.
        intent.putExtra("odul", odul).putExtra("Title", "T").putExtra("QUESTION_ID", "uk0-01a");
        return start(GameOver.class, intent);
    }

    @Test
    public void newGameStartsAnotherRound() {
        GameActivity3 game = startSolo();
        answer(this, game);
        GameOver go = end(this, game);
        assertTrue(go.odul > 0);
        assertEquals(String.valueOf(go.odul), text(go, R.id.tvDialogGameOverOdul));
        assertEquals(go.getString(R.string.str_left_competition), text(go, R.id.TvDialogGameOverTitle));
        // The second game-over of the count: AdHelper asks the ad stand-ins, none is ready.
        new LocalDataHelper(go).SetData("newgame_AdCount", "1");
        // No ad is ready, so New game still finishes GameOver and starts a fresh game, which the
        // following lines check.
        go.findViewById(R.id.btnDialogGameOverNewGame).performClick();
        assertTrue(go.isFinishing());
        game = (GameActivity3) next(go);
        // The idle lets the new game load its first question; LEVEL 1 and a zero TOTAL_POINTS show
        // that nothing carried over from the ended round.
        idle(600);
        assertEquals(1, game.gameModel.LEVEL);
        assertEquals(0, game.TOTAL_POINTS);
    }

    @Test
    public void mainAndBackReturnToTheLauncher() {
        GameOver go = gameOver(0);
        // Back finishes GameOver without starting any activity, so control returns to whatever
        // lies beneath it.
        go.onBackPressed();
        assertTrue(go.isFinishing());
        assertNull(shadowOf(go).getNextStartedActivity());
        // Cekil ends a game the way the app does; Main then closes GameOver after the ad turn.
        GameActivity3 game = startSolo();
        game.findViewById(R.id.btnCekil).performClick();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // This idle covers the same delayed EndGame that end() waits for.
        idle(800);
        go = (GameOver) next(game);
        // Leaving before any answer passes an odul of 0.
        assertEquals("0", text(go, R.id.tvDialogGameOverOdul));
        go.findViewById(R.id.btnDialogGameOverMain).performClick();
        assertTrue(go.isFinishing());
        assertNull(shadowOf(go).getNextStartedActivity());
    }

    /** No ad turned on, an ad asked for every time (mode 3 uses the duel frequency): Main leaves. */
    @Test
    public void mainLeavesWithNoAdTurnedOn() {
        // The frequency is saved so the finally block can restore it even when an assertion fails;
        // the two popup flags are set back to true, not to saved values.
        int frequency = ConfigHelper.DuelloAdFrequency;
        ConfigHelper.DuelloAdFrequency = 0;
        ConfigHelper.AdmobPopup = false;
        ConfigHelper.StartappPopup = false;
        try {
            GameOver go = gameOver(0);
            go.findViewById(R.id.btnDialogGameOverMain).performClick();
            assertTrue(go.isFinishing());
        } finally {
            ConfigHelper.DuelloAdFrequency = frequency;
            ConfigHelper.AdmobPopup = true;
            ConfigHelper.StartappPopup = true;
        }
    }

    @Test
    public void shareWritesThePictureAndOffersIt() {
        GameOver go = gameOver(1500);
        go.findViewById(R.id.btnDialogGameOverShare).performClick();
        // Share writes the picture to images/image.png under the cache directory before the
        // chooser opens; a non-empty file shows the bitmap was written.
        File png = new File(go.getCacheDir(), "images/image.png");
        assertTrue(png.length() > 0);
        Intent chooser = shadowOf(go).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The streamed URI must equal what FileProvider builds for this authority and file, so the
        // shared picture is the one just written.
        assertEquals(FileProvider.getUriForFile(go, "az.ustad.vgadajslovo.fileprovider", png), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/png", send.getType());
        // The controls hidden for the picture come back.
        assertEquals(View.VISIBLE, go.findViewById(R.id.btnDialogMinimize).getVisibility());
        assertEquals(View.VISIBLE, go.findViewById(R.id.btnDialogGameOverNewGame).getVisibility());
    }

    @Test
    public void minimizeShrinksToThePanelTop() {
        GameOver go = gameOver(1500);
        // The idle lets layout run so the info panel has a measured height; with a height of 0 the
        // window-height check below would prove nothing.
        idle(100);
        View panel = go.findViewById(R.id.TvDialogGameOverInfo);
        assertTrue(panel.getHeight() > 0);
        go.findViewById(R.id.btnDialogMinimize).performClick();
        WindowManager.LayoutParams lp = go.getWindow().getAttributes();
        // Minimize sets the window height to a third of the panel by integer division, so a
        // 301-pixel panel gives 100, and pins the window to the top.
        assertEquals(panel.getHeight() / 3, lp.height);
        assertEquals(Gravity.TOP, lp.gravity);
        assertEquals(View.GONE, go.findViewById(R.id.llGameoverPoints).getVisibility());
        assertEquals(View.GONE, go.findViewById(R.id.btnDialogGameOverShare).getVisibility());
    }
}
