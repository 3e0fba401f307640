/*
 * Holds one twelve-question game: the question list, the 1-based LEVEL, the current question and
 * its time, joker counts and flags, and per-level prize tables. The constructor chooses tables by
 * game mode and loads the questions. Next or Next2 then advance LEVEL and log each shown question
 * through DBOperations. The prize methods read or change Rewards in place at the entry for the
 * current level, so later reads see those edits.
 */
package az.ustad.vgadajslovo.Model;

import android.app.Activity;

import az.ustad.vgadajslovo.Service.DBOperations;
import az.ustad.vgadajslovo.Service.GetQuestionHelper;

import java.util.List;

public class GameModel {
    Activity activity;

    public Question CURRENT_QUESTION;
    public List<Question> QUESTIONS;
    public int CURRENT_QUESTION_TIME;

    public int LEVEL;
    /**
     * Prize per level, indexed by LEVEL - 1. Each instance gets its own array, which mode "3"
     * overwrites.
     */
    public int[] Rewards = new int[]{
            500,
            1000,
            2000,
            3000,
            5000,
            7500,
            15000,
            30000,
            60000,
            125000,
            250000,
            1000000
    };
    /**
     * Checkpoint levels read by ElendiOdul; zero entries are skipped.
     */
    public int[] BARAJLEVELS = new int[]{2, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0,0};

    public int freeWrongAnswers = 2;
    public int freeLetters=7;
    public int payedLetters=7;
    public int payedAmount = 100;
    public final int[] Rewards2 = new int[]{
            400,
            400,
            500,
            500,
            600,
            600,
            700,
            700,
            800,
            800,
            900,
            1000
    };
    public final int[] BARAJLEVELS2 = new int[]{
            1,2,3,4,5,6,7,8,9,10,11,12
    };

    public final int TOTALTIME = 240;
    public Boolean JOKER_YUZDEELLI;
    public int JOKER_SEYIRCI;
    public int JOKER_TELEFON;
    public int JOKER_QUESTIONREFRESH;
    public Boolean JOKER_CIFTCEVAP;
    public Boolean USEABLE_CIFTCEVAP;
    private final int QUESTIONCOUNT = 12;
    private GetQuestionHelper QuestionDataService;
    DBOperations db;

    public GameModel(Activity activity,boolean IsBonusVersion, List<Question> questions, String GameMode) {

        this.activity=activity;
        // The 12-entry tables are copied element by element, so Rewards2 stays unchanged as the
        // source for resetLeveltoOdul.
        if(GameMode!=null&& GameMode.equals("3")){
            System.arraycopy(Rewards2, 0, Rewards, 0, Rewards2.length);
            System.arraycopy(BARAJLEVELS2, 0, BARAJLEVELS, 0, BARAJLEVELS2.length);
        }

        QuestionDataService = new GetQuestionHelper(activity);
        LEVEL = 0;
        JOKER_YUZDEELLI = true;
        JOKER_SEYIRCI = 1;
        JOKER_TELEFON = 1;
        JOKER_QUESTIONREFRESH = 1;
        JOKER_CIFTCEVAP = false;
        USEABLE_CIFTCEVAP = false;

        // A supplied list needs at least 12 entries, or Next fails on get at a later level.
        if (questions == null)
            QUESTIONS = QuestionDataService.ListQuestionPackage(QUESTIONCOUNT, null);
        else
            QUESTIONS = questions;

        db = new DBOperations(this.activity);
    }

    /**
     * Moves LEVEL from 0..11 to 1..12 and returns that question. It returns null, with no state
     * change, once LEVEL is 12. Levels 8 and above get a time of 70; earlier levels get 45.
     */
    public Question Next() {


        if (LEVEL == QUESTIONCOUNT) {
            return null;
        }

        LEVEL = LEVEL + 1;
        CURRENT_QUESTION = QUESTIONS.get(LEVEL - 1);

        // Cleared on each advance so it never carries over into the next question.
        USEABLE_CIFTCEVAP = false;
        if (LEVEL == 8) {
            JOKER_CIFTCEVAP = true;
        }
        if(LEVEL >=8){
            CURRENT_QUESTION_TIME = 70;
        }
        else {
            CURRENT_QUESTION_TIME = 45;
        }

        db.insertAnsweredQuestion(CURRENT_QUESTION.Id, String.valueOf(LEVEL));

        return CURRENT_QUESTION;
    }

    /**
     * Same advance as Next, except that CURRENT_QUESTION_TIME is always 0.
     */
    public Question Next2() {


        if (LEVEL == QUESTIONCOUNT) {
            return null;
        }

        LEVEL = LEVEL + 1;
        CURRENT_QUESTION = QUESTIONS.get(LEVEL - 1);

        USEABLE_CIFTCEVAP = false;
        if (LEVEL == 8) {
            JOKER_CIFTCEVAP = true;
        }

        CURRENT_QUESTION_TIME = 0;

        db.insertAnsweredQuestion(CURRENT_QUESTION.Id, String.valueOf(LEVEL));

        return CURRENT_QUESTION;
    }

    /**
     * Replaces only CURRENT_QUESTION; the entry in QUESTIONS is left as it was.
     */
    public void ChangeCurrentQuestion() {
        CURRENT_QUESTION = QuestionDataService.GetRandomQuestion(LEVEL);
    }

    /**
     * Returns 0 before the first Next. Example: with the default table, LEVEL 3 gives Rewards[2] =
     * 2000.
     */
    public int LeveltoOdul() {
        return LEVEL - 1 < 0 ? 0 : Rewards[LEVEL - 1];
    }

    /**
     * Copies the Rewards2 value in whatever the mode. LEVEL must be at least 1, or the index -1
     * throws.
     */
    public void resetLeveltoOdul() {

        Rewards[LEVEL - 1] = Rewards2[LEVEL - 1];
    }

    /**
     * Each call takes payedAmount (100) off the current prize; it does nothing before the first
     * Next.
     */
    public void LeveltoOdulDecrease() {
        if (LEVEL - 1 >= 0)
            Rewards[LEVEL - 1] = Rewards[LEVEL - 1]- payedAmount;
    }

    /**
     * Negates the current prize, so a second call restores it; needs LEVEL of at least 1.
     */
    public void LeveltoOdulGameEnd() {
        Rewards[LEVEL - 1] = -Rewards[LEVEL - 1];
    }

    public int LeveltoOdul2() {
        return LEVEL - 2 < 0 ? 0 : Rewards[LEVEL - 2];
    }

    /**
     * Returns the prize of the last checkpoint below the current level, or 0 if none qualifies.
     * Example: defaults {2, 7} with LEVEL 9 give 8 >= 7, so Rewards[6] = 15000 is returned. With
     * LEVEL 2 nothing matches, and the result is 0.
     */
    public int ElendiOdul() {
        int odulindex = -1;
        for (int i = 0; i < BARAJLEVELS.length; i++) {
            if (BARAJLEVELS[i] != 0 && LEVEL - 1 >= BARAJLEVELS[i])
                odulindex = BARAJLEVELS[i];
        }

        return odulindex == -1 ? 0 : Rewards[odulindex - 1];
    }
}
