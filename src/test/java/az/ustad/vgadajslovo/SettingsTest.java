/*
 * Checks that choices made in SettingsActivity reach both the launcher and the next game.
 * openSettings clicks Settings on a live launcher, checks the intent, pauses the launcher and
 * builds SettingsActivity from that intent. pick selects a spinner position and idles, and
 * closeAndPlay tears settings down, resumes the launcher and starts a game from it. The launcher
 * stays one ActivityController for the whole test, so its labels can be checked after each resume.
 */
package az.ustad.vgadajslovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsTest extends AppTestBase {

    /** The launcher's Settings, as the device starts it; the launcher is paused meanwhile. */
    private ActivityController<SettingsActivity> openSettings(ActivityController<MainActivity> main) {
        main.get().findViewById(R.id.main_btnSettings).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // The launcher is paused before settings is set up, as on a device, so the resume in
        // closeAndPlay completes a real pause and resume.
        main.pause();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    }

    private void pick(SettingsActivity settings, int spinnerId, int position) {
        ((Spinner) settings.findViewById(spinnerId)).setSelection(position);
        // The idle lets the spinner's selection callback run before the test reads the screen.
        idle(100);
    }

    /** Settings closed, the launcher back on top, then Play. */
    private GameActivity3 closeAndPlay(ActivityController<SettingsActivity> settings, ActivityController<MainActivity> main) {
        assertTrue(settings.get().isFinishing());
        // Settings goes through pause, stop and destroy before the launcher resumes, in the order
        // a device uses.
        settings.pause().stop().destroy();
        main.resume();
        main.get().findViewById(R.id.main_btnPlay).performClick();
        GameActivity3 game = (GameActivity3) next(main.get());
        idle(600);
        return game;
    }

    @Test
    public void englishReachesTheLauncherAndTheNextGame() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<SettingsActivity> settings = openSettings(main);
        // As the assertions that follow show, position 1 of the language spinner gives English and
        // position 0 gives Ukrainian.
        pick(settings.get(), R.id.settings_spinnerLanguage, 1);
        // The settings screen is inflated again in English.
        assertEquals("Close", text(settings.get(), R.id.settings_btnCancel));
        settings.get().findViewById(R.id.settings_btnCancel).performClick();
        GameActivity3 game = closeAndPlay(settings, main);
        assertEquals("Play", text(main.get(), R.id.main_btnPlay));
        // The question id prefix shows which language and category the game drew from: en0- here
        // and uk0- after switching back.
        assertTrue(game.gameModel.CURRENT_QUESTION.Id, game.gameModel.CURRENT_QUESTION.Id.startsWith("en0-"));
        assertEquals(game.gameModel.CURRENT_QUESTION.Text, text(game, R.id.tvQuestion));
        assertEquals("Answer", text(game, R.id.btnAnswer));
        // The game is finished so it does not stay open when settings opens again over the same
        // launcher.
        game.finish();

        // Ukrainian again, and the launcher follows.
        settings = openSettings(main);
        pick(settings.get(), R.id.settings_spinnerLanguage, 0);
        settings.get().onBackPressed();
        game = closeAndPlay(settings, main);
        assertEquals("Грати", text(main.get(), R.id.main_btnPlay));
        assertTrue(game.gameModel.CURRENT_QUESTION.Id.startsWith("uk0-"));
    }

    @Test
    public void secondCategoryReachesTheNextGame() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<SettingsActivity> settings = openSettings(main);
        // Category position 1 leads to ids starting with uk1-, with the language unchanged.
        pick(settings.get(), R.id.settings_spinnerCategory, 1);
        settings.get().onBackPressed();
        GameActivity3 game = closeAndPlay(settings, main);
        assertTrue(game.gameModel.CURRENT_QUESTION.Id, game.gameModel.CURRENT_QUESTION.Id.startsWith("uk1-"));
        assertEquals(game.gameModel.CURRENT_QUESTION.Text, text(game, R.id.tvQuestion));
    }
}
