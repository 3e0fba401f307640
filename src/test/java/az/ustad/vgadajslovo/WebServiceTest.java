/*
 * Tests that drive a solo GameActivity3 and check what it sends to and reads back from the web
 * service at UtilHelper.settings.WebServiceUrl. post talks to that same server directly, as
 * another client would, so a test can seed other players' scores and reviews and read back stored
 * totals. weekPoints and count read the outcome from the server and from the game's private
 * counters. The app's calls are asynchronous, so each check polls with waitFor instead of assuming
 * a reply has already arrived.
 */
package az.ustad.vgadajslovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;

import az.ustad.vgadajslovo.Service.UtilHelper;
import az.ustad.vgadajslovo.webmodel.PwmRespAddDuelScore;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.WebServiceServer;

/** The app's calls to its web service, against the tests' stand-in server. */
public class WebServiceTest extends AppTestBase {

    /** A call straight to the server, as another phone would make it. */
    static JsonObject post(String call, String json) {
        // Any failure becomes an AssertionError, so the calling test fails at the call: a refused
        // connection, an HTTP error status that makes getInputStream throw, or a reply that is not
        // JSON.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(UtilHelper.settings.WebServiceUrl + call).openConnection();
            // With output enabled, HttpURLConnection sends the body as a POST.
            c.setDoOutput(true);
            // The output stream is closed before the reply is read, which completes the request
            // body.
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // The reply must be one JSON object. An array or a bare value makes getAsJsonObject
            // throw, and the catch turns that into a test failure.
            return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static long weekPoints(int userId) {
        // Adding 0 points returns the user's WeekPoints without raising it, so the same call can
        // be repeated as a read.
        return post("addScore", "{\"UserId\":" + userId + ",\"AppId\":\"" + UtilHelper.GetWebServiceAppId() + "\",\"Points\":0}")
                .get("WeekPoints").getAsLong();
    }

    /** A review count the last reply left in the game. */
    static int count(GameActivity3 game, String name) {
        try {
            // getDeclaredField sees only fields declared on GameActivity3 itself. A wrong name
            // gives NoSuchFieldException, which becomes an AssertionError.
            Field f = GameActivity3.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.getInt(game);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void scoreIsSubmittedOncePerGame() {
        GameActivity3 game = startSolo();
        GameOverTest.answer(this, game);
        GameOverTest.end(this, game);
        int me = UtilHelper.GetUserId();
        // The score arrives asynchronously, so the test polls until the server's week total equals
        // the game's points.
        waitFor("the score", () -> weekPoints(me) == game.TOTAL_POINTS);
        // The game's GUID is already posted: another ending of it sends nothing.
        game.SubmitScore(game.TOTAL_POINTS);
        // The pause gives a second submission time to reach the server. An unchanged total
        // afterwards shows that nothing was added.
        sleep(500);
        assertEquals(game.TOTAL_POINTS, weekPoints(me));
    }

    @Test
    public void weeklyPlaceCountsOtherPlayers() {
        GameActivity3 game = startSolo();
        String app = UtilHelper.GetWebServiceAppId();
        // One player is seeded far ahead at 100000 points and one behind at 1 point. Place 2
        // therefore counts only the player above.
        post("addScore", "{\"UserId\":1,\"AppId\":\"" + app + "\",\"Points\":100000}");
        post("addScore", "{\"UserId\":2,\"AppId\":\"" + app + "\",\"Points\":1}");
        GameOverTest.answer(this, game);
        GameOver go = GameOverTest.end(this, game);
        View place = go.findViewById(R.id.TvDialogGameOverScorePos);
        // The place view becomes visible only after the server's reply, so the test waits for it
        // before reading the text.
        waitFor("the place", () -> place.getVisibility() == View.VISIBLE);
        assertEquals(go.getString(R.string.str_your_pos_num1) + " 2", text(go, R.id.TvDialogGameOverScorePos).trim());
    }

    @Test
    public void reviewCountsComeBackAndALikeIsSentOnce() {
        GameActivity3 game = startSolo();
        String id = game.gameModel.CURRENT_QUESTION.Id;
        // Another user's LIKE on the current question seeds the counts, so the first reply should
        // report one like.
        post("addQuizReview", "{\"UserId\":1,\"AppId\":\"" + UtilHelper.GetWebServiceAppId() + "\",\"ReviewType\":\"LIKE\",\"QuizNo\":\"" + id + "\"}");
        type(game, game.gameModel.CURRENT_QUESTION.Answer);
        game.findViewById(R.id.btnCheckLetters).performClick();
        // num_of_True reaching 1 shows that the right-answer reply has come back and been stored
        // in the game.
        waitFor("the right-answer reply", () -> count(game, "num_of_True") == 1);
        idle(1000);
        Dialog next = dialog();
        assertEquals(View.VISIBLE, next.findViewById(R.id.llDialogGameOverReview).getVisibility());
        assertEquals("1", text(next, R.id.tvDialogGameOverTrue));
        assertEquals("1", text(next, R.id.tvDialogGameOverLike));

        // The shown like count rises from 1 to 2 at once, before the server answers. Both buttons
        // are then disabled, so a question can be liked or disliked only once.
        next.findViewById(R.id.btnDialogGameOverLike).performClick();
        assertEquals("2", text(next, R.id.tvDialogGameOverLike));
        assertFalse(next.findViewById(R.id.btnDialogGameOverLike).isEnabled());
        assertFalse(next.findViewById(R.id.btnDialogGameOverDislike).isEnabled());
        waitFor("the like reply", () -> count(game, "num_of_Like") == 2);

        // The game-over screen shows the counts kept from the last reply: 2 likes, 1 right answer,
        // 0 dislikes.
        GameOver go = GameOverTest.end(this, game);
        assertEquals(View.VISIBLE, go.findViewById(R.id.llDialogGameOverReview).getVisibility());
        assertEquals("2", text(go, R.id.tvDialogGameOverLike));
        assertEquals("1", text(go, R.id.tvDialogGameOverTrue));
        assertEquals("0", text(go, R.id.tvDialogGameOverDislike));
    }

    @Test
    public void duelScoreAddsToTheDuelStats() {
        GameActivity3 game = startSolo();
        int me = UtilHelper.GetUserId();
        game.SubmitDuelScore(700, true, 42, 7);
        // The check posts to the server directly, so it does not depend on the app's own stats
        // call, which is tested next.
        waitFor("the duel score", () -> post("getUserDuelStats", "{\"UserId\":" + me + "}").get("TotalGameCounter").getAsInt() == 1);
        // The one-element array lets the callback lambda store its result, because a lambda may
        // capture only effectively final locals.
        PwmRespAddDuelScore[] stats = new PwmRespAddDuelScore[1];
        game.GetUserDuelStats(me, res -> stats[0] = res);
        waitFor("the stats", () -> stats[0] != null);
        assertEquals("700", String.valueOf(stats[0].getTotalScore()));
        assertEquals(1, (int) stats[0].getTotalWinCounter());
    }

    @Test
    public void serverDownLeavesTheGameGoing() {
        // From here on, every call the app makes to the web service fails to connect.
        web.stop();
        web = null;
        GameActivity3 game = startSolo();
        String error = game.getString(R.string.str_error_tryagain);
        // Starting the game already makes a call that fails and is reported with the
        // str_error_tryagain toast.
        waitFor("the game's error toast", () -> error.equals(ShadowToast.getTextOfLatestToast()));
        // After the reset, the next wait can only pass on a new toast raised by the game's end.
        ShadowToast.reset();
        GameOverTest.answer(this, game);
        GameOver go = GameOverTest.end(this, game);
        waitFor("the error toast", () -> error.equals(ShadowToast.getTextOfLatestToast()));
        // With no reply there is no place to show, and the game-over screen stays open instead of
        // closing.
        assertEquals(View.GONE, go.findViewById(R.id.TvDialogGameOverScorePos).getVisibility());
        assertFalse(go.isFinishing());
    }
}
