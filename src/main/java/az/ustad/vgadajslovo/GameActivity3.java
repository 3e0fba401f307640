/*
 * Runs one word-guessing game, either solo or as a networked duel, chosen by the IsDuello intent
 * extra. NewGame builds a GameModel and calls Next, which loads a question into letter slots and
 * starts GameTimerTask; ToAnswer then switches to the 30-second GameTimerTask2 and an on-screen
 * keyboard. An answer, or a solo timeout, reaches isCorrectLetters. Its ProcessCorrect or
 * ProcessWrong animate the slots and, in solo play, pass to Correct, which adds EARNED to
 * TOTAL_POINTS and shows the next-word dialog or the end dialogs from EndGame and Wrong. In a
 * duel, @Subscribe listeners record opponent events in a per-question DuelloStatus, and EndDuello
 * picks the final dialog.
 */
package az.ustad.vgadajslovo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import az.ustad.milyonculibrary.Util.CircleImageView;
import az.ustad.vgadajslovo.Duello.BaseDuelloActivity;
import az.ustad.vgadajslovo.Duello.DuelloMeta;
import az.ustad.vgadajslovo.Duello.DuelloStatus;
import az.ustad.vgadajslovo.Duello.Event.AnsweredEvent;
import az.ustad.vgadajslovo.Duello.Event.CorrectEvent;
import az.ustad.vgadajslovo.Duello.Event.EndDuelloEvent;
import az.ustad.vgadajslovo.Duello.Event.IncorrectEvent;
import az.ustad.vgadajslovo.Duello.Event.LeftEvent;
import az.ustad.vgadajslovo.Duello.Event.StartedDuelloEvent;
import az.ustad.vgadajslovo.Duello.Event.TimeoutEvent;
import az.ustad.vgadajslovo.Duello.Event.UsedJokerEvent;
import az.ustad.vgadajslovo.Duello.Event.UserInfoDeliveredEvent;
import az.ustad.vgadajslovo.Duello.Event.UserInfoEvent;
import az.ustad.vgadajslovo.Model.GameModel;
import az.ustad.vgadajslovo.Model.Question;
import az.ustad.vgadajslovo.Service.AdHelper;
import az.ustad.vgadajslovo.Service.AnimationHelper;
import az.ustad.vgadajslovo.Service.AppController;
import az.ustad.vgadajslovo.Service.BillingHelper;
import az.ustad.vgadajslovo.Service.CustomAnimationDrawable;
import az.ustad.vgadajslovo.Service.GetQuestionHelper;
import az.ustad.vgadajslovo.Service.JokerHelper;
import az.ustad.vgadajslovo.Service.LocalDataHelper;
import az.ustad.vgadajslovo.Service.SoundHelper2;
import az.ustad.vgadajslovo.Service.UtilHelper;
import az.ustad.vgadajslovo.Util.ConfigHelper;
import az.ustad.vgadajslovo.Util.Constants;
import az.ustad.vgadajslovo.webmodel.PwmEnumDateInterval;
import az.ustad.vgadajslovo.webmodel.PwmEnumQuizReviewType;
import az.ustad.vgadajslovo.webmodel.PwmReqAddDuelScore;
import az.ustad.vgadajslovo.webmodel.PwmReqAddQuizReview;
import az.ustad.vgadajslovo.webmodel.PwmReqAddScore;
import az.ustad.vgadajslovo.webmodel.PwmReqGetTopRating;
import az.ustad.vgadajslovo.webmodel.PwmRespAddDuelScore;
import az.ustad.vgadajslovo.webmodel.PwmRespAddQuizReview;
import az.ustad.vgadajslovo.webmodel.PwmRespAddScore;
import az.ustad.vgadajslovo.webmodel.PwmRespGetScorePosition;
import az.ustad.vgadajslovo.webmodel.WebServiceClientVolley;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Builds on BaseDuelloActivity, which supplies the eventBus, localDataHelper, Start, IsOrganizer,
 * leaveRoom, GetUserDuelStats and Send* calls used in duel mode.
 */
public class GameActivity3 extends BaseDuelloActivity {

    //region global feats
    List<Question> Questions = null;
    /**
     * Replaced by every NewGame. It holds the question list, CURRENT_QUESTION, LEVEL, the prize
     * for the current word, Rewards, and the joker counts and flags that the rest of the class
     * reads and writes.
     */
    GameModel gameModel;
    /**
     * Stopped in onPause, released in onDestroy, and both stopped and released on a plain back
     * press.
     */
    SoundHelper2 soundHelper;
    AdHelper adHelper;

    /**
     * Built from the locale and locale2 string resources and used for every upper-case conversion,
     * so letter tags and grading follow that language's case rules.
     */
    Locale locale;

    //region UI
    //region game feat
    TextView TvInfoLevel,TvInfoTotalPoints,TvSoruTitleCorrect,TvSoruTitleWrong,TvSoruXal,TvQuestion,TvOpponentName,TvDuelloStartingMeName,TvDuelloStartingMeTotalScore,
            TvDuelloStartingMeTotalWin,TvDuelloStartingMeLocation,TvDuelloStartingOpponentName,TvDuelloStartingOpponentTotalScore,TvDuelloStartingOpponentTotalWin,
            TvDuelloStartingOpponentLocation;
    /**
     * Count labels under three jokers; each is set to an empty string rather than 0 once its count
     * runs out.
     */
    TextView TvJokerTelefonCount, TvJokerSeyirciCount, TvJokerQuestionRefreshCount;
    /**
     * Animated by mShimmerOpponentStatus, mShimmerOverlay and mShimmerDuelloStarting respectively.
     */
    ShimmerTextView TvOpponentStatus,TvOverlayText,TvDuelloStartingText;

    /**
     * Shows m:ss for the main clock and plain seconds, in red, during the answer phase.
     */
    TextView TvTime;
    /**
     * Follows whichever clock is running: Next sets its max to TIME, ToAnswer sets it to TIME2,
     * and both timer tasks push the remaining seconds into it.
     */
    private ProgressBar circularProgressBar;
    Button BtnCekil,BtnJokerSeyirci,BtnJokerTelefon,BtnJokerYuzdeElli,BtnJokerCiftCevap,BtnJokerQuestionRefresh;

    ImageButton imgbtnMoneyTree;
    LinearLayout LayoutGameMoneyTree,LnLayoutOpponentPanel;
    RelativeLayout LayoutOverlay,RelLayoutDuelloStarting;
    ImageView ImgOverlayLogo;
    CircleImageView ImgOpponentProfile,ImgDuelloStartingMe,ImgDuelloStartingOpponent;

    RelativeLayout LayoutJokerCekil,LayoutJokerSeyirci,LayoutJokerTelefon,LayoutJokerYuzdeElli,LayoutJokerCiftCevap,LayoutJokerQuestionRefresh;
    RelativeLayout RelLayoutOpponentJokerCiftCevap,RelLayoutOpponentJokerSeyirci,RelLayoutOpponentJokerYuzdeElli;

    LinearLayout LayoutJokerler;
    //endregion

    //endregion

    //region Dialogs
    Dialog dialogBonus = null, dialogImage = null;
    /**
     * The one dialog slot shared by ShowDialogNext, EndGame and Wrong; each dismisses the previous
     * one before replacing it, and getScorePosition and ShowGameOverActivity read the score view
     * from whatever it holds.
     */
    Dialog dialog = null;
    //endregion

    //region duello feat
    Boolean IsDuello = false;
    /**
     * Opponent's ID, name and picture URL, filled by UserInfoListener and sent with the duel
     * score.
     */
    DuelloMeta DUELLO_META;
    /**
     * Replaced with a fresh instance by Next for every question in a duel, so the answered flags
     * and statuses always describe the current question only.
     */
    DuelloStatus DUELLO_STATUS;
    /**
     * Per-question duel watchdog created in Next; it runs for twice CURRENT_QUESTION_TIME.
     */
    CountDownTimer duelloTimeoutTimer;
    /**
     * Created in StartedDuelloListener. It closes the screen after 18 seconds unless STARTED has
     * turned true, and in a duel ShowDialogNext, EndGame and Wrong cancel it.
     */
    CountDownTimer duelloConnectingTimeoutTimer;
    //endregion

    //endregion

    //region Game UI

    final float DEACTIVEALPHA = 0.35f;
    /**
     * True while a word is in play: Next sets it once the slots are ready, and resetValues, Cekil,
     * GameOver and checkLetters clear it. Several jokers and checkLetters test it so a tap after
     * grading does nothing; onResume and the delayed loop sound also read it.
     */
    Boolean CLICKABLE = false;
    /**
     * TIME is the main clock in seconds, set from TOTALTIME in NewGame and from
     * CURRENT_QUESTION_TIME per word when that is positive. TIME2 is the answer-phase clock, reset
     * to 30 by resetValues.
     */
    int TIME, TIME2;

    /**
     * Running total of EARNED across words; Correct adds to it, and Cekil and mode 3 pass it to
     * EndGame.
     */
    int TOTAL_POINTS = 0;
    /**
     * Words graded right and wrong. ProcessCorrect counts a fully correct word as wrong when its
     * prize has fallen to 0, and mode 3 ends the game once WRONGN reaches freeWrongAnswers.
     */
    int CORRECTN = 0, WRONGN = 0;
    /**
     * Prize for the word just graded, set in ProcessCorrect or ProcessWrong and read by Correct
     * and ShowDialogNext.
     */
    int EARNED = 0;
    /**
     * The four review counts for the current question are zeroed in isCorrectLetters and refilled
     * by the addReview response; showReview and ShowGameOverActivity use whatever they hold at
     * that moment.
     */
    private int num_of_True;
    private int num_of_False;
    private int num_of_Like;
    private int num_of_Dislike;

    //used for the first click on the letter in second step
    int last_cleared = 0;

    /**
     * Step added to both clocks on each tick: -1 normally, and 0 after onPause in solo play so the
     * clocks stand still; onResume restores -1.
     */
    int TIME_INC = -1;
    /**
     * 1 while the activity is paused or leaving by back; the delayed loop sound in Next plays only
     * when it is 0.
     */
    int PAUSED = 0;
    /**
     * PAUSE halts GameTimerTask and PAUSE2 halts GameTimerTask2. PAUSE starts as null and is first
     * set by resetValues, which Next runs before it schedules GameTimerTask, because each tick
     * unboxes it.
     */
    Boolean PAUSE, PAUSE2 = false;
    /**
     * Set by NewGame and cleared by EndGame and Wrong. It keeps NewGame from starting twice, lets
     * EndGame run once per game, and tells onBackPressed, the connecting watchdog and LeftListener
     * whether a game is under way.
     */
    Boolean STARTED = false;

    Boolean IsShowingMoneyTree = false;

    //store all countdowntimer to dispose those in onBackPressed
    List<CountDownTimer> countDownTimerList = new ArrayList<>();

    /**
     * Cleared by resetValues for each word; TimeoutListener, LeftListener and AnsweredListener
     * grade the word only when it is set.
     */
    Button LastClickedOption;
    //endregion

    //region Activity feats

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        soundHelper = new SoundHelper2(this);
        // Letter case conversions below use this locale, not the device default.
        locale = new Locale(getString(R.string.locale), getString(R.string.locale2));


        // Duel mode when the extra is true; false when it is absent.
        IsDuello = getIntent().getBooleanExtra("IsDuello", false);

        UtilHelper.LoadSettings();

        setContentView(R.layout.new_activity_game3);

        circularProgressBar = findViewById(R.id.progressBar2);

        // Must follow setContentView, since it looks up every view in that layout.
        GetUI();

        // The limit checks pass 0 here, while NewGame passes 1 to the same UtilHelper calls once a
        // game really begins.
        if (!STARTED) {
            if ((IsDuello == false && UtilHelper.isOverLimit(0))
                    || (IsDuello == true && UtilHelper.isDuelWeekOverLimit(0))
                    || (IsDuello == true && UtilHelper.isDuelDayOverLimit(0))) {
                // Over the play limit: the store opens and this screen closes instead of starting
                // a game.
                trackEvents("OverLimit");

                Intent intent = new Intent(GameActivity3.this, StoreActivity.class);
                startActivity(intent);
                finish();
            } else {
                if (IsDuello == false) {
                    // getScorePosition gets a zero score here, so its response can only show the
                    // plain weekly place, never the improvement.
                    NewGame();
                    getScorePosition(0);
                } else {
                    // Closes the screen at once when there is no connection.
                    CheckInternet();

                    countDownTimerList.add(duelloTimeoutTimer);
                    countDownTimerList.add(duelloConnectingTimeoutTimer);

                    // PreparingDuello runs first because the duel listeners triggered after Start
                    // write into the DuelloStatus and DuelloMeta it creates.
                    PreparingDuello();
                    StartDuello();
                }
            }
        }

        // JokerQuestionRefresh uses this helper for the ad popup shown before a question change.
        adHelper = new AdHelper(this);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                soundHelper.playSoundStart();
            }
        }, 1000);
    }

    /**
     * Shows the full overlay, with logo and shimmering preparing text, while the duel is set up.
     * It creates the eventBus-bound DuelloStatus and the DuelloMeta that the listeners fill; the
     * opponent's CiftCevap icon starts dimmed and YuzdeElli bright.
     */
    public void PreparingDuello() {
        trackEvents("PreparingDuello");

        DUELLO_STATUS = new DuelloStatus(eventBus);
        DUELLO_META = new DuelloMeta();

        AnimationHelper.StartBasicAlphaAnimation(RelLayoutOpponentJokerCiftCevap, 1, DEACTIVEALPHA, 50, 0);
        AnimationHelper.StartBasicAlphaAnimation(RelLayoutOpponentJokerYuzdeElli, DEACTIVEALPHA, 1, 50, 0);

        LayoutOverlay.setVisibility(RelativeLayout.VISIBLE);
        ImgOverlayLogo.setVisibility(RelativeLayout.VISIBLE);
        LayoutOverlay.setAlpha(1);
        TvOverlayText.setText(getString(R.string.str_preparingduello));
        mShimmerOverlay.start(TvOverlayText);
    }

    /**
     * Starts a duel with 12 local questions, passing their IDs, the DuelloType extra and this
     * user's ID to Start. StartedDuelloListener later rebuilds Questions from the IDs carried by
     * its event, so the list actually played comes from that event.
     */
    public void StartDuello() {
        Questions = new GetQuestionHelper(this).ListQuestionPackage(12, null);
        List<String> questionIds = new ArrayList<>();
        for (Question question : Questions) {
            questionIds.add(question.Id);
        }

        Start(questionIds, getIntent().getStringExtra("DuelloType"), UtilHelper.GetUserId());

        trackEvents("StartDuello");
    }

    /**
     * Clears PAUSED so the delayed loop sound may play again after the activity returns.
     */
    @Override
    public void onStart() {
        super.onStart();

        PAUSED = 0;
    }

    /**
     * In solo play TIME_INC becomes 0, so GameTimerTask keeps ticking but the clock does not move
     * while paused; in a duel the clock keeps counting down. PAUSED = 1 stops the delayed loop
     * sound from Next from starting.
     */
    @Override
    protected void onPause() {
        if (IsDuello == false)
            TIME_INC = 0;

        PAUSED = 1;

        soundHelper.Stop();

        UtilHelper.LoadSettings();

        super.onPause();
    }

    /**
     * Undoes onPause: the clocks count again, and the loop sound resumes only while a word is in
     * play.
     */
    @Override
    protected void onResume() {
        TIME_INC = -1;
        PAUSED = 0;

        if (CLICKABLE)
            soundHelper.Resume();

        UtilHelper.LoadSettings();

        super.onResume();
    }

    /**
     * Stops both clock Timers so no tick posts work to a destroyed activity, then frees the
     * sounds.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TimeStop();
        TimeStop2();
        soundHelper.Release();
    }

    /**
     * In a started duel, back only opens the AskDuelloExit confirmation. Otherwise an open money
     * tree is closed first; a back with the tree hidden stops and releases sound, sets PAUSED and
     * cancels every CountDownTimer in countDownTimerList before leaving.
     */
    @Override
    public void onBackPressed() {
        if (IsDuello && STARTED) {
            AlertDialog diaBox = AskDuelloExit();
            diaBox.show();

            getFragmentManager().popBackStack();
        } else {
            if (IsShowingMoneyTree)
                HideMoneyTree(null);
            else {
                soundHelper.Stop();
                soundHelper.Release();

                PAUSED = 1;

                // Entries may be null, so each one is checked before cancel.
                if (countDownTimerList != null && countDownTimerList.size() > 0) {
                    for (int i = 0; i < countDownTimerList.size(); i++) {
                        if (countDownTimerList.get(i) != null)
                            countDownTimerList.get(i).cancel();
                    }
                }

                super.onBackPressed();
            }
        }
    }

    /**
     * Forwards results to the login callback manager held by UtilHelper; any exception there is
     * swallowed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            UtilHelper.FacebookLogin.callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
        }
    }


    //endregion


    //region Game Feats

    List<Button> Letters;
    /**
     * Icons under llFreeWrongAnswers and llOpenLettersInfo, collected by updateFreeUsageRowReset
     * and dimmed by updateFreeUsageRow; freeLetterList is a subset of payedLetterList.
     */
    List<ImageView> freeWrongAnswerList, freeLetterList, payedLetterList;
    /**
     * numOfLettersOpenedTotal counts JokerOpenLetter uses across the whole game and is reset only
     * by NewGame; the other three are per word and are cleared by resetValues.
     */
    int numOfLettersOpenedTotal, numOfFreeLettersOpenedInThisWord, wordPoint, numOfFirstLettersOpenedInThisWord;

    /**
     * Rebuilds the three icon lists at game start and shows the icons again: one heart per free
     * wrong answer and one letter icon per paid letter.
     */
    public void updateFreeUsageRowReset() {

        freeWrongAnswerList = new ArrayList<>();
        freeLetterList = new ArrayList<>();
        payedLetterList = new ArrayList<>();

        LinearLayout llFreeList = findViewById(R.id.llFreeWrongAnswers);

        // The first freeWrongAnswers children become hearts, fully opaque; updateFreeUsageRow
        // later dims them from the end.
        for (int i = 0; i < gameModel.freeWrongAnswers && i <= llFreeList.getChildCount(); i++) {
            ImageView tmp = (ImageView) llFreeList.getChildAt(i);
            freeWrongAnswerList.add(tmp);
            tmp.setImageResource(R.drawable.heart2);
            tmp.setVisibility(View.VISIBLE);
            tmp.setAlpha(1);
        }

        llFreeList = findViewById(R.id.llOpenLettersInfo);

        // Paid letter icons start at alpha 0.8.
        for (int i = 0; i < gameModel.payedLetters && i <= llFreeList.getChildCount(); i++) {
            ImageView tmp = (ImageView) llFreeList.getChildAt(i);
            payedLetterList.add(tmp);
            tmp.setVisibility(View.VISIBLE);
            tmp.setAlpha(0.8f);
            tmp.setImageResource(R.drawable.info_letter2);
        }

        // The last freeLetters of the paid icons are marked free and drawn at alpha 1. With
        // payedLetters 5 and freeLetters 2, indices 3 and 4 are free. freeLetters must not exceed
        // the number of paid icons, or the start index goes negative.
        for (int i = payedLetterList.size() - gameModel.freeLetters; i < payedLetterList.size(); i++) {
            if (i <= llFreeList.getChildCount()) {
                ImageView tmp = payedLetterList.get(i);
                freeLetterList.add(tmp);
                tmp.setVisibility(View.VISIBLE);
                tmp.setAlpha(1);
                tmp.setImageResource(R.drawable.info_letter2);
            }
        }
    }

    /**
     * Dims icons to match usage so far. It recomputes everything from WRONGN and
     * numOfLettersOpenedTotal, so repeated calls give the same picture.
     */
    public void updateFreeUsageRow() {
        Animation zoomOutAnimation;
        zoomOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoomout);
        ImageView tmp;

        // One heart per wrong word, taken from the end of the list, up to freeWrongAnswers. The
        // zoom-out plays only for a heart not yet dimmed, so earlier hearts do not animate again.
        for (int i = 1; i <= WRONGN && i <= gameModel.freeWrongAnswers; i++) {
            tmp = freeWrongAnswerList.get(freeWrongAnswerList.size() - i);
            if (tmp.getAlpha() > 0.1f) tmp.startAnimation(zoomOutAnimation);
            tmp.setAlpha(0.1f);
        }

        // Free letters used so far, in list order, drop to alpha 0.6.
        for (int i = 0; i < numOfLettersOpenedTotal && i < gameModel.freeLetters; i++) {
            tmp = freeLetterList.get(i);
            tmp.setAlpha(0.6f);
        }

        // Once the free allowance is spent, the overflow dims paid icons from index 0. With
        // freeLetters 2, payedLetters 5 and 3 letters opened, free icons 3 and 4 go to 0.6 and
        // paid icon 0 goes to 0.1.
        if (numOfLettersOpenedTotal >= gameModel.freeLetters) {
            for (int i = 0; i < numOfLettersOpenedTotal - gameModel.freeLetters && i < gameModel.payedLetters; i++) {
                tmp = payedLetterList.get(i);
                tmp.setAlpha(0.1f);
            }
        }
    }

    /**
     * Binds every view field once per create and applies LatoBold to the header texts and the
     * clock; nothing here depends on game state.
     */
    public void GetUI() {
        TvInfoLevel = findViewById(R.id.tvInfoLevel);
        TvInfoTotalPoints = findViewById(R.id.tvInfoTotalPoints);
        TvSoruTitleCorrect = findViewById(R.id.tvSoruTitleCorrect);
        TvSoruTitleWrong = findViewById(R.id.tvSoruTitleWrong);
        TvSoruXal = findViewById(R.id.tvSoruXal);
        TvQuestion = findViewById(R.id.tvQuestion);
        TvTime = findViewById(R.id.tvTime);
        BtnCekil = findViewById(R.id.btnCekil);
        BtnJokerSeyirci = findViewById(R.id.btnJokerSeyirci);
        BtnJokerTelefon = findViewById(R.id.btnJokerTelefon);
        BtnJokerYuzdeElli = findViewById(R.id.btnJokerYuzdeElli);
        BtnJokerCiftCevap = findViewById(R.id.btnJokerCiftCevap);
        BtnJokerQuestionRefresh = findViewById(R.id.btnJokerQuestionRefresh);
        LayoutGameMoneyTree = findViewById(R.id.LayoutGameMoneyTree);
        imgbtnMoneyTree = findViewById(R.id.game_imgbtnMoneyTree);

        TvJokerQuestionRefreshCount = findViewById(R.id.tvJokerQuestionRefreshCount);
        TvJokerSeyirciCount = findViewById(R.id.tvJokerSeyirciCount);
        TvJokerTelefonCount = findViewById(R.id.tvJokerTelefonCount);

        TvOverlayText = findViewById(R.id.game_TvOverlayText);

        LayoutJokerler = findViewById(R.id.game_lnLayoutJokerler);

        LayoutJokerCiftCevap = findViewById(R.id.game_relLayoutJokerCiftCevap);
        LayoutJokerQuestionRefresh = findViewById(R.id.game_relLayoutJokerQuestionRefresh);
        LayoutJokerSeyirci = findViewById(R.id.game_relLayoutJokerSeyirci);
        LayoutJokerTelefon = findViewById(R.id.game_relLayoutJokerTelefon);
        LayoutJokerYuzdeElli = findViewById(R.id.game_relLayoutJokerYuzdeElli);
        LayoutJokerCekil = findViewById(R.id.game_relLayoutJokerCekil);
        LayoutOverlay = findViewById(R.id.game_relLayoutOverlay);

        LayoutJokerler.setVisibility(View.VISIBLE);

        RelLayoutOpponentJokerCiftCevap = findViewById(R.id.game_relLayoutOpponentJokerCiftCevap);
        RelLayoutOpponentJokerSeyirci = findViewById(R.id.game_relLayoutOpponentJokerSeyirci);
        RelLayoutOpponentJokerYuzdeElli = findViewById(R.id.game_relLayoutOpponentJokerYuzdeElli);
        LnLayoutOpponentPanel = findViewById(R.id.game_lnLayoutOpponentPanel);
        ImgOpponentProfile = findViewById(R.id.game_imgOpponentProfile);
        TvOpponentName = findViewById(R.id.game_tvOpponentName);
        TvOpponentStatus = findViewById(R.id.game_tvOpponentStatus);

        RelLayoutDuelloStarting = findViewById(R.id.game_relLayoutDuelloStarting);
        ImgDuelloStartingMe = findViewById(R.id.game_imgDuelloStartingMe);
        ImgDuelloStartingOpponent = findViewById(R.id.game_imgDuelloStartingOpponent);
        TvDuelloStartingMeName = findViewById(R.id.game_tvDuelloStartingMeName);
        TvDuelloStartingMeTotalScore = findViewById(R.id.game_tvDuelloStartingMeTotalScore);
        TvDuelloStartingMeTotalWin = findViewById(R.id.game_tvDuelloStartingMeTotalWin);
        TvDuelloStartingMeLocation = findViewById(R.id.game_tvDuelloStartingMeLocation);
        TvDuelloStartingOpponentName = findViewById(R.id.game_tvDuelloStartingOpponentName);
        TvDuelloStartingOpponentTotalScore = findViewById(R.id.game_tvDuelloStartingOpponentTotalScore);
        TvDuelloStartingOpponentTotalWin = findViewById(R.id.game_tvDuelloStartingOpponentTotalWin);
        TvDuelloStartingOpponentLocation = findViewById(R.id.game_tvDuelloStartingOpponentLocation);
        TvDuelloStartingText = findViewById(R.id.game_TvDuelloStartingText);
        ImgOverlayLogo = findViewById(R.id.game_imgOverlayLogo);

        // The typeface comes from UtilHelper's font set and is applied only to the six header and
        // clock views below.
        Typeface font_active = UtilHelper.GetTypeface(UtilHelper.Fonts.LatoBold);

        TvInfoLevel.setTypeface(font_active);
        TvInfoTotalPoints.setTypeface(font_active);
        TvSoruTitleCorrect.setTypeface(font_active);
        TvSoruTitleWrong.setTypeface(font_active);
        TvSoruXal.setTypeface(font_active);
        TvTime.setTypeface(font_active);

        applyLocaleNumbers();
    }

    /**
     * Only for the two packages named by package_bnmath and package_bneng, this rewrites the
     * digits of each Button label in the money tree through UtilHelper.convertNumbersToLocale;
     * other packages keep the layout text.
     */
    public void applyLocaleNumbers() {
        if (UtilHelper.GetPackageName().equals(getString(R.string.package_bnmath)) ||
                UtilHelper.GetPackageName().equals(getString(R.string.package_bneng))) {
            LinearLayout numberLayout = findViewById(R.id.LayoutGameMoneyTree);
            for (int i = 0; i < numberLayout.getChildCount(); i++) {
                View v = numberLayout.getChildAt(i);
                if (v instanceof Button) {
                    Button b = ((Button) v);
                    b.setText(UtilHelper.convertNumbersToLocale(b.getText().toString()));
                }
            }
        }
    }

    /**
     * Asks before quitting. Both buttons share one listener and only BUTTON_POSITIVE acts, so No
     * just closes the box; Yes stops the main clock and ends the game with the points earned so
     * far.
     */
    public void Cekil(View view) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        CLICKABLE = false;
                        trackScreen("leaveGame");
                        TimeStop();
                        EndGame(TOTAL_POINTS, getString(R.string.str_left_competition), false, false);
                        break;
                }
            }
        };


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.str_confirm_left_competition)).setPositiveButton(getString(R.string.str_yes), dialogClickListener)
                .setNegativeButton(getString(R.string.str_no), dialogClickListener).show();
    }

    /**
     * Starts a game once per STARTED cycle: it builds the model, resets counters and the joker
     * bar, counts the game against the limits, stamps a new game GUID and loads the first word.
     */
    public void NewGame() {

        // Guarded by STARTED, so overlapping calls from the duel start handlers or the game-over
        // dialogs start only one game.
        if (!STARTED) {
            STARTED = true;

            // Questions is null in solo play, and in a duel it is the list rebuilt from the duel's
            // question IDs.
            gameModel = new GameModel(this, BillingHelper.GetCurrentStatus().IsBuyBonusVersion, Questions, UtilHelper.settings.GameMode);
            // TIME starts at the whole-game time; resetValues replaces it per word only when the
            // model gives a positive CURRENT_QUESTION_TIME.
            TIME = gameModel.TOTALTIME;
            TOTAL_POINTS = 0;
            CORRECTN = 0;
            WRONGN = 0;
            numOfLettersOpenedTotal = 0;
            numOfFreeLettersOpenedInThisWord = 0;
            numOfFirstLettersOpenedInThisWord = 0;

            // Adds one to the model's starting counts of these two jokers.
            gameModel.JOKER_SEYIRCI++;
            gameModel.JOKER_QUESTIONREFRESH++;

            // Every joker is shown ready at the start except CiftCevap, which starts dimmed.
            AnimationHelper.StartBasicAlphaAnimation(BtnJokerSeyirci, DEACTIVEALPHA, 1, 50, 0);
            AnimationHelper.StartBasicAlphaAnimation(BtnJokerYuzdeElli, DEACTIVEALPHA, 1, 50, 0);
            AnimationHelper.StartBasicAlphaAnimation(BtnJokerTelefon, DEACTIVEALPHA, 1, 50, 0);
            AnimationHelper.StartBasicAlphaAnimation(BtnJokerCiftCevap, 1, DEACTIVEALPHA, 50, 0);
            AnimationHelper.StartBasicAlphaAnimation(BtnJokerQuestionRefresh, DEACTIVEALPHA, 1, 50, 0);
            BtnCekil.setEnabled(true);

            // Must follow the new gameModel, whose freeWrongAnswers, payedLetters and freeLetters
            // size the icon lists.
            updateFreeUsageRowReset();

            // The joker bar's weightSum tracks how many joker cells are visible. Paid players get
            // 6 with Telefon shown, others 5 without it; a solo ad-free purchase also shows
            // Telefon, and each cell hidden below subtracts one. Example: solo with no purchases
            // and no PresentBonus gives 5, minus 1 for QuestionRefresh, so 4.
            if ((IsDuello == false && BillingHelper.GetCurrentStatus().IsBuyBonusVersion) || (IsDuello && BillingHelper.GetCurrentStatus().IsBuyFullDuel)) {
                if (ConfigHelper.PresentBonus) {
                    // PresentBonus sets QuestionRefresh to 2, replacing the incremented count.
                    gameModel.JOKER_QUESTIONREFRESH = 2;
                }
                TvJokerTelefonCount.setText(String.valueOf(gameModel.JOKER_TELEFON));
                TvJokerSeyirciCount.setText(String.valueOf(gameModel.JOKER_SEYIRCI));

                // In a duel the Telefon and Seyirci counts are not shown.
                if (IsDuello)
                    TvJokerTelefonCount.setVisibility(View.GONE);

                if (IsDuello)
                    TvJokerSeyirciCount.setVisibility(View.GONE);

                TvJokerQuestionRefreshCount.setText(String.valueOf(gameModel.JOKER_QUESTIONREFRESH));

                LayoutJokerler.setWeightSum(6);
                LayoutJokerTelefon.setVisibility(View.VISIBLE);
            } else {
                TvJokerQuestionRefreshCount.setText(String.valueOf(gameModel.JOKER_QUESTIONREFRESH));
                TvJokerSeyirciCount.setText(String.valueOf(gameModel.JOKER_SEYIRCI));

                LayoutJokerler.setWeightSum(5);
                LayoutJokerTelefon.setVisibility(View.GONE);
            }

            if ((IsDuello == false && BillingHelper.GetCurrentStatus().IsBuyRemoveAd)) {
                LayoutJokerler.setWeightSum(6);
                LayoutJokerTelefon.setVisibility(View.VISIBLE);
            }

            // QuestionRefresh is hidden in every duel, and in solo play unless PresentBonus or the
            // bonus version is active.
            if ((!ConfigHelper.PresentBonus && !BillingHelper.GetCurrentStatus().IsBuyBonusVersion) || IsDuello) {
                LayoutJokerler.setWeightSum(LayoutJokerler.getWeightSum() - 1);
                LayoutJokerQuestionRefresh.setVisibility(View.GONE);
            } else {
                LayoutJokerQuestionRefresh.setVisibility(View.VISIBLE);
            }

            // A duel has no Cekil quit cell. The limit counters here get 1, unlike the checks
            // elsewhere, which pass 0.
            if (IsDuello) {
                LayoutJokerCekil.setVisibility(View.GONE);
                LayoutJokerler.setWeightSum(LayoutJokerler.getWeightSum() - 1);

                UtilHelper.isDuelDayOverLimit(1);
                UtilHelper.isDuelWeekOverLimit(1);
            } else
                UtilHelper.isOverLimit(1);


            // A fresh GUID per game. SubmitScore posts only while this differs from
            // KeyLastPostGameGUID, so each game's score is sent at most once.
            localDataHelper.SetData(LocalDataHelper.KeyLastGameGUID, UUID.randomUUID().toString());

            Next(false);
        }
    }

    /**
     * Prize shown for the current word: the model's current prize plus payedAmount for each free
     * letter and each first-letter joker used on this word. Example: LeveltoOdul 400, one free
     * letter, one first letter and payedAmount 50 give 500. Commas from ToMoney become spaces.
     */
    public void updateWordPoint() {
        wordPoint = gameModel.LeveltoOdul() + (numOfFreeLettersOpenedInThisWord + numOfFirstLettersOpenedInThisWord) * gameModel.payedAmount;
        TvSoruXal.setText(UtilHelper.convertNumbersToLocale(String.format(getString(R.string.str_prize_question2), UtilHelper.ToMoney(wordPoint)).replace(',', ' ')));
    }

    /**
     * Refreshes the correct and wrong counters, total points and level; the level is shown out of
     * a fixed 12.
     */
    public void updateRowHeader() {
        TvSoruTitleCorrect.setText(UtilHelper.convertNumbersToLocale(String.format(getString(R.string.str_correctn), String.valueOf(CORRECTN))));
        TvSoruTitleWrong.setText(UtilHelper.convertNumbersToLocale(String.format(getString(R.string.str_wrongn), String.valueOf(WRONGN))));
        TvInfoTotalPoints.setText(getString(R.string.str_info_total_ponts) + " " + String.valueOf(TOTAL_POINTS));
        TvInfoLevel.setText(getString(R.string.str_info_level) + " " + String.valueOf(gameModel.LEVEL) + "/12");
    }

    /**
     * Per-word reset run by Next before the slots are rebuilt. It also clears CLICKABLE, which
     * Next sets again once the new word is ready.
     */
    public void resetValues() {
        numOfFirstLettersOpenedInThisWord = 0;
        CLICKABLE = false;
        LastClickedOption = null;
        // Without a positive per-question time TIME is left alone, so the clock runs on across
        // words from the total set in NewGame.
        if (gameModel.CURRENT_QUESTION_TIME > 0)
            TIME = gameModel.CURRENT_QUESTION_TIME;
        PAUSE = false;
        PAUSE2 = false;
        // Each answer phase gets 30 seconds on TIME2.
        TIME2 = 30;
        EARNED = 0;
        numOfFreeLettersOpenedInThisWord = 0;
        wordPoint = 0;
    }

    public void infoLog() {
    }

    /**
     * Loads the next word, or swaps the current one when IsQuestionRefresh is true. The order
     * matters: the model moves first, then resetValues, UIReset and the header updates read the
     * new question, and only then are CLICKABLE and the clocks started.
     */
    public void Next(Boolean IsQuestionRefresh) {

        // A duel gets a fresh DuelloStatus per question and a grey "no answer yet" opponent panel.
        if (IsDuello) {
            DUELLO_STATUS = new DuelloStatus(eventBus);
            TvOpponentStatus.setText(getString(R.string.str_opponentnoanswer));
            LnLayoutOpponentPanel.setBackgroundColor(Color.rgb(68, 68, 68));
        }

        if (dialogImage != null && dialogImage.isShowing())
            dialogImage.dismiss();

        // A refresh stops the running clock first, because the word is not graded before a new
        // GameTimerTask is scheduled below; the model swaps the question and resets its prize
        // instead of advancing.
        if (IsQuestionRefresh) {
            TimeStop();
            gameModel.ChangeCurrentQuestion();
            gameModel.resetLeveltoOdul();
        } else
            gameModel.Next2();

        // Re-enables Cekil when the model reports a positive LeveltoOdul2.
        if (gameModel.LeveltoOdul2() > 0) {
            BtnCekil.setEnabled(true);
            BtnCekil.setAlpha(1);
        }

        resetValues();

        // Stops any answer-phase timer left over from the previous word.
        TimeStop2();

        UIReset();
        updateWordPoint();

        updateRowHeader();

        // m:ss format: 95 seconds shows 1:35 and 65 shows 1:05.
        int min = TIME / 60;
        int sec = TIME % 60;
        if (sec > 9) TvTime.setText(UtilHelper.convertNumbersToLocale(String.valueOf(min) + ":" + String.valueOf(sec)));
        else TvTime.setText(UtilHelper.convertNumbersToLocale(String.valueOf(min) + ":0" + String.valueOf(sec)));

        TvTime.setTextColor(Color.WHITE);
        TvSoruXal.setTextColor(ContextCompat.getColor(UtilHelper.context, R.color.game_back1));
        TvSoruXal.setBackgroundResource(R.drawable.game_question_header);

        if (!UtilHelper.settings.GameMode.equals("3"))
            circularProgressBar.setMax(TIME);

        circularProgressBar.setMax(TIME);
        // The progress bar starts full at TIME.
        circularProgressBar.setProgress(TIME);

        // The question text and picture appear half a second after the slots are set up. The
        // picture is the drawable named "a" plus ImageUrl without ".jpg", and the image button is
        // hidden when there is no picture.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TvQuestion.setText(UtilHelper.fromHtml(gameModel.CURRENT_QUESTION.Text));
                ImageView question_img = findViewById(R.id.game_imgBtnShowImage);
                if (gameModel.CURRENT_QUESTION.ImageUrl != null && !gameModel.CURRENT_QUESTION.ImageUrl.isEmpty()) {
                    question_img.setVisibility(View.VISIBLE);

                    question_img.setImageResource(getResources().getIdentifier("drawable/a" + gameModel.CURRENT_QUESTION.ImageUrl.replace(".jpg", ""), null, getPackageName()));
                } else
                    question_img.setVisibility(View.GONE);
            }
        }, 500);

        // The word becomes playable at once; only the question text is delayed.
        CLICKABLE = true;

        // The loop sound starts after 4 seconds, and only if the word is still in play, the
        // activity is not finishing and PAUSED is 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CLICKABLE && !isFinishing() && PAUSED == 0)
                    soundHelper.playSoundLoop();
            }
        }, 4000);

        // Ticks every second after a 100 ms delay; TimeStop cancels it.
        gameTimer = new Timer();
        gameTimerTask = new GameTimerTask();
        gameTimer.scheduleAtFixedRate(gameTimerTask, 100, 1000);

        // In a duel a watchdog runs for twice the question time, for example 120000 ms for a
        // 60-second question, checking every 500 ms and cancelling itself once the status is
        // Finished.
        if (IsDuello) {
            if (duelloTimeoutTimer != null) duelloTimeoutTimer.cancel();
            //timeout
            duelloTimeoutTimer = new CountDownTimer(gameModel.CURRENT_QUESTION_TIME * 1000 * 2, 500) {
                // Stops early once the question's duel status is Finished.
                public void onTick(long millisUntilFinished) {
                    if (DUELLO_STATUS.Finished)
                        duelloTimeoutTimer.cancel();
                }

                // If the status is still not Finished and this player has answered, the opponent
                // is treated as timed out through TimeoutListener.
                public void onFinish() {
                    if (!DUELLO_STATUS.Finished && DUELLO_STATUS.IsMyAnswered == true)
                        TimeoutListener(new TimeoutEvent());
                }
            }.start();

            duelloTimeoutTimer.start();
            // Recorded so that a back press can cancel it.
            countDownTimerList.add(duelloTimeoutTimer);
        }

        soundHelper.playSoundStart();

        infoLog();
    }

    /**
     * Puts the layout back into guessing mode for CURRENT_QUESTION: action buttons shown, keyboard
     * hidden, and one empty slot per answer character, each tagged with its upper-case letter,
     * with the rest of the ten slots hidden.
     */
    public void UIReset() {
        findViewById(R.id.llButtons).setVisibility(View.VISIBLE);
        findViewById(R.id.showAllLetters).setVisibility(View.GONE);
        findViewById(R.id.lettersRow).setBackgroundResource(0);

        findViewById(R.id.btnOpenLetter).setEnabled(true);
        findViewById(R.id.btnAnswer).setEnabled(true);

        Letters = new ArrayList<>();

        LinearLayout lnLetters = findViewById(R.id.letters);
        int childCount = lnLetters.getChildCount();

        // Every slot is first made visible with an empty background, so nothing from a longer
        // previous word remains.
        for (int i = 0; i < childCount; i++) {
            Button v = (Button) lnLetters.getChildAt(i);
            v.setVisibility(View.VISIBLE);
            v.setBackgroundResource(R.drawable.empty_letter);
        }

        //fetching letters from question
        for (int i = 0; i < UtilHelper.fromHtml(gameModel.CURRENT_QUESTION.Answer).toString().length(); i++) {
            // The slot count is the answer's length after HTML decoding; the layout must hold at
            // least that many slots, up to ten.
            final Button v = (Button) lnLetters.getChildAt(i);
            Letters.add(v);
        }

        // Each visible slot gets equal weight and a tenth of the screen width as its base width.
        lnLetters.setWeightSum(10);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width / 10, (int) getResources().getDimension(R.dimen.game_letterh));
        param.weight = 1;

        // Slots past the answer length are hidden; this loop assumes ten slot children.
        for (int i = Letters.size(); i < 10; i++) {
            Button v = (Button) lnLetters.getChildAt(i);
            v.setVisibility(View.GONE);
        }

        for (int i = 0; i < Letters.size(); i++) {
            if (Letters.get(i) instanceof Button) {
                Button btn = Letters.get(i);

                // Each slot fades in with a timing value that grows by 300 per position, 600 for
                // the first and 900 for the second, so the fades are staggered.
                AnimationHelper.StartBasicAlphaAnimation(btn, 0, 1, (i + 2) * 300, 60);

                btn.setLayoutParams(param);
                btn.setText("");
                btn.setTextColor(Color.BLACK);
                // The tag holds the expected letter. Grading and the jokers compare against it or
                // copy it, and the text stays empty until the slot is filled.
                btn.setTag(String.valueOf(UtilHelper.fromHtml(gameModel.CURRENT_QUESTION.Answer).toString().toUpperCase(locale).charAt(i)));
            }
        }

        lnLetters.setWeightSum(10);

        TvQuestion.setText("");
    }

    /**
     * Switches from guessing to typing: it stops the main clock, starts the 30-second answer
     * clock, remembers which slots jokers already opened, and fills the on-screen keyboard with 21
     * sorted letters, starting from every distinct letter of the answer.
     */
    public void ToAnswer(View view) {
        TimeStop();

        // GameTimerTask2 counts TIME2 down and calls GameOver at 0.
        gameTimer2 = new Timer();
        gameTimerTask2 = new GameTimerTask2();
        gameTimer2.scheduleAtFixedRate(gameTimerTask2, 100, 1000);

        TvTime.setText(UtilHelper.convertNumbersToLocale(String.valueOf(TIME2)));
        TvTime.setTextColor(Color.RED);

        circularProgressBar.setMax(TIME2);
        circularProgressBar.setProgress(TIME2);

        Boolean first_letter_to_enter = true;

        List<Character> usedLetters = new ArrayList<>();
        List<Character> showLetters = new ArrayList<>();
        openedLettersBtn = new ArrayList<>();

        // Slots that already have text were opened before typing began and go into
        // openedLettersBtn, which the clear buttons never empty. The first empty slot becomes the
        // active cursor, and its index goes to last_cleared.
        for (int i = 0; i < Letters.size(); i++) {
            if (Letters.get(i) instanceof Button) {
                Button btn = Letters.get(i);
                if (!btn.getText().equals("")) {
                    openedLettersBtn.add(btn);
                } else if (first_letter_to_enter) {
                    first_letter_to_enter = false;
                    last_cleared = i;
                    btn.setBackgroundResource(R.drawable.empty_letter_active);
                }

                // usedLetters gathers each distinct expected letter once; a word tagged A, B, B, A
                // gives A and B.
                if (!btn.getTag().equals("") && !usedLetters.contains(btn.getTag().toString().charAt(0)))
                    usedLetters.add(btn.getTag().toString().charAt(0));
            }
        }

        // The keyboard letters start with the answer's own letters.
        showLetters.addAll(usedLetters);

        // The str_sait and str_samit resources supply two pools of filler letters; only letters
        // that do not occur in the answer are kept as candidates.
        List<Character> nonusedSait = new ArrayList<>();
        List<Character> nonusedSamit = new ArrayList<>();
        List<Character> sait = new ArrayList<>();
        List<Character> samit = new ArrayList<>();

        for (Character c : getString(R.string.str_sait).toUpperCase(locale).toCharArray()) {
            sait.add(c);
        }

        for (Character c : getString(R.string.str_samit).toUpperCase(locale).toCharArray()) {
            samit.add(c);
        }

        Boolean exists = false;

        for (int i = 0; i < sait.size(); i++) {
            exists = false;

            for (int j = 0; j < Letters.size(); j++) {
                if (Letters.get(j) instanceof Button) {
                    Button btn = Letters.get(j);

                    if (!btn.getTag().equals("") && sait.get(i).toString().toUpperCase(locale).equals(btn.getTag().toString().toUpperCase(locale))) {
                        exists = true;
                        break;
                    }
                }
            }

            if (!exists)
                nonusedSait.add(sait.get(i));
        }

        for (int i = 0; i < samit.size(); i++) {
            exists = false;

            for (int j = 0; j < Letters.size(); j++) {
                if (Letters.get(j) instanceof Button) {
                    Button btn = Letters.get(j);

                    if (!btn.getTag().equals("") && samit.get(i).toString().toUpperCase(locale).equals(btn.getTag().toString().toUpperCase(locale))) {
                        exists = true;
                        break;
                    }
                }
            }

            if (!exists)
                nonusedSamit.add(samit.get(i));
        }

        Random r = new Random();
        int randomIndex;

        // Moves random sait candidates into showLetters until no more than half of the resource's
        // length remain. With an 8-letter str_sait and 2 of its letters in the answer, 6
        // candidates shrink to 4, so 2 are added.
        while (nonusedSait.size() > getString(R.string.str_sait).length() / 2) {
            randomIndex = r.nextInt(nonusedSait.size());
            if (!showLetters.contains(nonusedSait.get(randomIndex))) {
                showLetters.add(nonusedSait.get(randomIndex));
                nonusedSait.remove(randomIndex);
            }
        }

        // Then fills from the samit candidates until 21 letters are on show, so the pools must
        // hold enough letters not in the answer to reach 21.
        while (showLetters.size() < 21) {
            randomIndex = r.nextInt(nonusedSamit.size());
            if (!showLetters.contains(nonusedSamit.get(randomIndex))) {
                showLetters.add(nonusedSamit.get(randomIndex));
                nonusedSamit.remove(randomIndex);
            }
        }

        // Sorted by char value, so the keys appear in code-point order rather than shuffled.
        Collections.sort(showLetters);

        //hide buttons
        LinearLayout llButtons = findViewById(R.id.llButtons);
        // The action buttons hide while the keyboard is shown.
        llButtons.setVisibility(View.GONE);

        //show all Letters elemnts
        LinearLayout llShowAllLetters = findViewById(R.id.showAllLetters);
        llShowAllLetters.setVisibility(View.VISIBLE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        // Keyboard keys get an eighth of the screen width as base width and equal weight.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width / 8, (int) getResources().getDimension(R.dimen.game_letterh));
        param.weight = 1;

        showLetterButtons = new ArrayList<>();
        int childCount = llShowAllLetters.getChildCount();

        //fill the letter keys, skipping buttons tagged "0" or "1"
        for (int i = 0; i < childCount; i++) {
            // Walks each keyboard row in order. Keys tagged "0" or "1" keep their own text and
            // take no letter, and once showLetters runs out the remaining keys also keep their
            // text.
            View v = llShowAllLetters.getChildAt(i);
            int childCount2 = ((LinearLayout) v).getChildCount();
            for (int j = 0; j < childCount2; j++) {
                View v2 = ((LinearLayout) v).getChildAt(j);
                if (v2 instanceof Button) {
                    Button btn = (Button) v2;
                    if (showLetters.size() > 0 &&
                            (btn.getTag() == null || !(btn.getTag().equals("0") || btn.getTag().equals("1")))) {
                        showLetterButtons.add(btn);
                        btn.setText(String.valueOf(showLetters.get(0)));
                        showLetters.remove(0);
                    }

                    btn.setLayoutParams(param);
                }
            }
        }
    }

    /**
     * Called when either clock reaches 0. In a duel it reports the timeout and marks this player
     * answered with status T; in solo play the letters typed so far are graded as a normal answer.
     */
    public void GameOver() {
        if (IsDuello) {
            SendTimeout(gameModel.LEVEL);
            DUELLO_STATUS.IsMyAnswered = true;
            DUELLO_STATUS.setMyStatus("T");
        }

        // Clears CLICKABLE and stops both clocks before anything else.
        CLICKABLE = false;
        TimeStop();
        TimeStop2();

        trackEvents("Timeout");

        // Only solo play grades here.
        if (!IsDuello)
            isCorrectLetters();
    }

    /**
     * Handles a fully correct word. EARNED uses the same formula as updateWordPoint, and if the
     * prize has reached 0 the word still counts as wrong, with the wrong sound and a red header.
     * Every slot then shows its letter over a green or red frame animation, and the finish
     * callback of the last slot moves the game on.
     */
    public void ProcessCorrect() {
        EARNED = gameModel.LeveltoOdul() + (numOfFreeLettersOpenedInThisWord + numOfFirstLettersOpenedInThisWord) * gameModel.payedAmount;
        if (EARNED > 0) {
            soundHelper.playSoundCorrect();

            TvSoruXal.setBackgroundResource(R.drawable.game_question_header_green);
            CORRECTN++;
        } else {
            soundHelper.playSoundWrong();

            TvSoruXal.setBackgroundResource(R.drawable.game_question_header_red);
            WRONGN++;
        }

        updateFreeUsageRow();
        updateRowHeader();
        updateWordPoint();

        TvSoruXal.setText(UtilHelper.convertNumbersToLocale(String.format(getString(R.string.str_prize_question2), UtilHelper.ToMoney(EARNED)).replace(',', ' ')));

        // Holds up to 15 slot animations; only the one for the last slot does anything when it
        // finishes.
        final CustomAnimationDrawable[] anim = new CustomAnimationDrawable[15];
        try {
            if (Letters != null) {
                for (int i = 0; i < Letters.size(); i++) {
                    if (Letters.get(i) instanceof Button) {
                        Button btn = Letters.get(i);
                        btn.setText(btn.getTag().toString().toUpperCase(locale));

                        if (EARNED > 0)
                            btn.setBackgroundResource(R.drawable.animationcorrectletters);
                        else
                            btn.setBackgroundResource(R.drawable.animationwrongletters);

                        // The cast needs the background set just above to be an AnimationDrawable.
                        anim[i] = new CustomAnimationDrawable((AnimationDrawable) Letters.get(i).getBackground()) {
                            @Override
                            public void onAnimationFinish() {
                            }
                        };

                        // Replaces the last slot's animation with one whose finish reports the
                        // result: in a duel SendCorrect with status D after the last question or C
                        // otherwise, and in solo play Correct.
                        if ((i + 1) == Letters.size())
                            anim[i] = new CustomAnimationDrawable((AnimationDrawable) Letters.get(i).getBackground()) {
                                @Override
                                public void onAnimationFinish() {
                                    if (IsDuello) {
                                        if (gameModel.LEVEL == gameModel.QUESTIONS.size()) {
                                            SendCorrect(gameModel.LEVEL + 1);
                                            DUELLO_STATUS.setMyStatus("D");
                                        } else {
                                            SendCorrect(gameModel.LEVEL + 1);
                                            DUELLO_STATUS.setMyStatus("C");
                                        }
                                    } else
                                        Correct();
                                }
                            };
                    }
                }
            }

            for (int i = 0; i < Letters.size(); i++) {
                if (anim[i] != null)
                    anim[i].start();
            }
        } catch (Exception ex) {
            // If building or starting the animations throws, the same step runs at once, so the
            // game is not left waiting for a finish callback.
            if (IsDuello) {
                if (gameModel.LEVEL == gameModel.QUESTIONS.size()) {
                    SendCorrect(gameModel.LEVEL + 1);
                    DUELLO_STATUS.setMyStatus("D");
                } else {
                    SendCorrect(gameModel.LEVEL + 1);
                    DUELLO_STATUS.setMyStatus("C");
                }
            } else
                Correct();
        }

        // Stops the main clock here too, since isCorrectLetters can be reached through a joker
        // without the clock having been stopped.
        TimeStop();
    }

    /**
     * Handles a wrong word: it counts the word in WRONGN, dims a heart, shows the prize that
     * isCorrectLetters already lowered as EARNED, and reveals every letter over the red frame
     * animation.
     */
    public void ProcessWrong() {

        soundHelper.playSoundWrong();

        TvSoruXal.setBackgroundResource(R.drawable.game_question_header_red);
        WRONGN++;

        // These run before EARNED is set, so the header first shows wordPoint and is then
        // overwritten with EARNED below.
        updateFreeUsageRow();
        updateRowHeader();
        updateWordPoint();

        // EARNED here is the model's prize alone, with no payedAmount added back for joker
        // letters.
        EARNED = gameModel.LeveltoOdul();
        TvSoruXal.setText(UtilHelper.convertNumbersToLocale(String.format(getString(R.string.str_prize_question2), UtilHelper.ToMoney(EARNED)).replace(',', ' ')));


        final CustomAnimationDrawable[] anim = new CustomAnimationDrawable[15];
        try {
            if (Letters != null) {
                for (int i = 0; i < Letters.size(); i++) {
                    if (Letters.get(i) instanceof Button) {
                        Button btn = Letters.get(i);
                        btn.setText(btn.getTag().toString().toUpperCase(locale));

                        // Every slot gets the wrong-letter animation, whatever its own letter was.
                        btn.setBackgroundResource(R.drawable.animationwrongletters);

                        anim[i] = new CustomAnimationDrawable((AnimationDrawable) Letters.get(i).getBackground()) {
                            @Override
                            public void onAnimationFinish() {
                            }
                        };

                        // In a duel the last slot's animation reports the wrong answer with
                        // status "I". In solo play Correct() adds this EARNED, already lowered in
                        // isCorrectLetters, to TOTAL_POINTS.
                        if ((i + 1) == Letters.size())
                            anim[i] = new CustomAnimationDrawable((AnimationDrawable) Letters.get(i).getBackground()) {
                                @Override
                                public void onAnimationFinish() {
                                    if (IsDuello) {
                                        SendIncorrect(gameModel.LEVEL + 1);
                                        DUELLO_STATUS.setMyStatus("I");
                                    } else
                                        Correct();
                                }
                            };
                    }
                }
            }

            for (int i = 0; i < Letters.size(); i++) {
                if (anim[i] != null)
                    anim[i].start();
            }
        } catch (Exception ex) {
            // Same fallback as in ProcessCorrect for when the animations cannot run.
            if (IsDuello) {
                SendIncorrect(gameModel.LEVEL + 1);
                DUELLO_STATUS.setMyStatus("I");
            } else
                Correct();
        }

        TimeStop();
    }

    /**
     * Fills a dialog's review section from the num_of_* counts and wires its like and dislike
     * buttons. The counts come back from addReview asynchronously, so a dialog built before the
     * response shows the zeros set by isCorrectLetters and hides the section. Any missing view
     * ends the method through the catch.
     */
    public void showReview(Dialog dialog) {
        Log.i("nonused", String.valueOf(num_of_True) + String.valueOf(num_of_False) + String.valueOf(num_of_Like) + String.valueOf(num_of_Dislike));
        try {
            // The section is hidden while all four counts are zero.
            if (num_of_True + num_of_False + num_of_Like + num_of_Dislike < 1) {
                dialog.findViewById(R.id.llDialogGameOverReview).setVisibility(View.GONE);
            } else {
                dialog.findViewById(R.id.llDialogGameOverReview).setVisibility(View.VISIBLE);
            }

            ((TextView) dialog.findViewById(R.id.tvDialogGameOverTrue)).setText(String.valueOf(num_of_True));
            ((TextView) dialog.findViewById(R.id.tvDialogGameOverFalse)).setText(String.valueOf(num_of_False));
            ((TextView) dialog.findViewById(R.id.tvDialogGameOverLike)).setText(String.valueOf(num_of_Like));
            ((TextView) dialog.findViewById(R.id.tvDialogGameOverDislike)).setText(String.valueOf(num_of_Dislike));

            TextView tvDialogGameOverSoru = dialog.findViewById(R.id.tvDialogGameOverSoru);
            TextView tvDialogGameOverCavab = dialog.findViewById(R.id.tvDialogGameOverCavab);
            // Question text longer than 140 characters is cut to its first 138 plus "..."; texts
            // of 6 to 140 characters are shown whole, and shorter ones leave the view unchanged.
            if (gameModel.CURRENT_QUESTION.Text != null && gameModel.CURRENT_QUESTION.Text.length() > 140) {
                tvDialogGameOverSoru.setText(getString(R.string.str_question) + " " + UtilHelper.fromHtml(gameModel.CURRENT_QUESTION.Text.substring(0, 138)) + "...");
            } else if (gameModel.CURRENT_QUESTION.Text != null && gameModel.CURRENT_QUESTION.Text.length() > 5) {
                tvDialogGameOverSoru.setText(getString(R.string.str_question) + " " + UtilHelper.fromHtml(gameModel.CURRENT_QUESTION.Text));
            }

            // The answer line is HTML-decoded twice: once for the answer itself and once for the
            // whole line.
            if (gameModel.CURRENT_QUESTION.Answer != null) {
                tvDialogGameOverCavab.setText(UtilHelper.fromHtml(getString(R.string.str_answer) + " " + UtilHelper.fromHtml(gameModel.CURRENT_QUESTION.Answer)));
            }

            final Button btnDialogGameOverLike = dialog.findViewById(R.id.btnDialogGameOverLike);
            final Button btnDialogGameOverDislike = dialog.findViewById(R.id.btnDialogGameOverDislike);
            btnDialogGameOverLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both buttons lock after one vote, and the shown count becomes the stored
                    // count plus one without waiting for the server.
                    btnDialogGameOverDislike.setEnabled(false);
                    btnDialogGameOverLike.setEnabled(false);
                    btnDialogGameOverDislike.setAlpha(0.7f);
                    btnDialogGameOverLike.setAlpha(0.7f);
                    addLike();
                    ((TextView) dialog.findViewById(R.id.tvDialogGameOverLike)).setText(String.valueOf(num_of_Like + 1));
                }
            });

            btnDialogGameOverDislike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnDialogGameOverDislike.setEnabled(false);
                    btnDialogGameOverLike.setEnabled(false);
                    btnDialogGameOverDislike.setAlpha(0.7f);
                    btnDialogGameOverLike.setAlpha(0.7f);
                    addDislike();
                    ((TextView) dialog.findViewById(R.id.tvDialogGameOverDislike)).setText(String.valueOf(num_of_Dislike + 1));
                }
            });
        } catch (Exception ex) {
            Log.e("ShowReview Exception", ex.toString());
        }
    }

    /**
     * Shows the between-words dialog. With nextOrPrev true it is titled by EARNED, correct or not
     * correct; false gives the wrong-answer title used by Wrong in solo mode 3. Next moves on to
     * the next word, and End finishes the game.
     */
    private void ShowDialogNext(Boolean nextOrPrev) {
        //Create the dialog
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        // Replaces the shared dialog field, so getScorePosition and ShowGameOverActivity see this
        // dialog until EndGame or Wrong replaces it.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_next);
        dialog.setCanceledOnTouchOutside(false);

        if (nextOrPrev) {
            if (EARNED > 0) {
                dialog.setTitle(getString(R.string.str_correct));
                ((TextView) dialog.findViewById(R.id.tvDialogStatus)).setText(getString(R.string.str_correct));
            } else {
                dialog.setTitle(getString(R.string.str_notcorrect));
                ((TextView) dialog.findViewById(R.id.tvDialogStatus)).setText(getString(R.string.str_notcorrect));
            }
        } else {
            dialog.setTitle(getString(R.string.str_wrong_answer));
            ((TextView) dialog.findViewById(R.id.tvDialogStatus)).setText(getString(R.string.str_wrong_answer));
        }
        TextView tvOdul = dialog.findViewById(R.id.tvDialogNextOdul);
        Button btnNext = dialog.findViewById(R.id.btnDialogNextNext);
        Button btnEnd = dialog.findViewById(R.id.btnDialogNextEnd);

        showReview(dialog);

        // In a duel, End is hidden and the connecting watchdog is cancelled.
        if (IsDuello) {
            btnEnd.setVisibility(View.GONE);
            duelloConnectingTimeoutTimer.cancel();
        }

        // In mode 3 the prize gets a "+ " prefix while the model's prize is positive, and both
        // commas and dots become spaces; other modes replace only commas.
        if (UtilHelper.settings.GameMode.equals("3")) {
            if (gameModel.LeveltoOdul() > 0)
                tvOdul.setText("+ " + UtilHelper.convertNumbersToLocale(UtilHelper.ToMoney(EARNED).replace(',', ' ').replace('.', ' ') + " " + getString(R.string.settings_currency_shortname)));
            else
                tvOdul.setText(UtilHelper.convertNumbersToLocale(UtilHelper.ToMoney(EARNED).replace(',', ' ').replace('.', ' ') + " " + getString(R.string.settings_currency_shortname)));
        } else
            tvOdul.setText(UtilHelper.convertNumbersToLocale(UtilHelper.ToMoney(EARNED).replace(',', ' ') + " " + getString(R.string.settings_currency_shortname)));

        // Next(false) runs before dismiss, so the new word is set up behind the closing dialog.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Next(false);
                dialog.dismiss();
            }
        });

        btnEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackScreen("dialogNext_EndGame");

                dialog.dismiss();

                // In mode 3, End finishes the whole game with TOTAL_POINTS; in other modes Wrong
                // finishes it with the current LeveltoOdul.
                if (UtilHelper.settings.GameMode.equals("3"))
                    EndGame(TOTAL_POINTS, getString(R.string.str_left_competition), false, false);
                else
                    Wrong(gameModel.LeveltoOdul(), getString(R.string.str_left_competition2), false, false);

            }
        });

        // Not cancelable, so back cannot close it and leave a word with no running clock.
        dialog.setCancelable(false);

        if (!isFinishing())
            dialog.show();
    }

    /**
     * Solo continuation after a word is graded; it is called for wrong words too. It adds EARNED
     * to the total, then in mode 3 ends the game when the wrong words reach freeWrongAnswers, the
     * last question is done or the clock is under 1, and otherwise offers the next word. Example
     * in mode 3 with freeWrongAnswers 3: the third wrong word ends the game.
     */
    public void Correct() {
        try {

            TOTAL_POINTS += EARNED;
            // The wrong-word limit is checked before the last-question test, so it decides the end
            // title when both apply.
            if (UtilHelper.settings.GameMode.equals("3") && WRONGN >= gameModel.freeWrongAnswers)
                EndGame(TOTAL_POINTS, getString(R.string.str_left_competition2), false, false);
            else if (UtilHelper.settings.GameMode.equals("3") && (gameModel.LEVEL == gameModel.QUESTIONS.size() || TIME < 1)) {
                TvInfoTotalPoints.setText(getString(R.string.str_info_total_ponts) + " " + String.valueOf(TOTAL_POINTS));
                EndGame(TOTAL_POINTS, "", false, false);
            } else if (UtilHelper.settings.GameMode.equals("3")) {
                TvInfoTotalPoints.setText(getString(R.string.str_info_total_ponts) + " " + String.valueOf(TOTAL_POINTS));
                ShowDialogNext(true);
            } else if (gameModel.LEVEL == gameModel.QUESTIONS.size()) {
                // In the other modes the final question ends the game with the last Rewards entry,
                // passed through Wrong, which builds the game-over dialog for these modes.
                Wrong(gameModel.Rewards[gameModel.Rewards.length - 1], getString(R.string.str_won_grand_prize), false, true);
            } else
                ShowDialogNext(true);

        } catch (Exception ex) {

        }

        infoLog();
    }

    /**
     * Ends the game with odul as its result. It shows the game-over dialog, submits the score, and
     * 700 ms later opens the GameOver activity and finishes this one unless already finishing.
     */
    public void EndGame(final int odul, final String Title, final Boolean titleAnimation, final Boolean showUserName) {
        try {
            // STARTED makes this run once per game; the flag is cleared right away so a second
            // call returns here.
            if (!STARTED) return;

            STARTED = false;

            // The shared dialog is replaced; ShowGameOverActivity later reads the score position
            // view from it.
            if (dialog != null && dialog.isShowing()) dialog.dismiss();

            //Create the dialog
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.activity_gameover);
            dialog.setCanceledOnTouchOutside(false);

            TextView tvScorePos = dialog.findViewById(R.id.TvDialogGameOverScorePos);
            TextView tvOdul = dialog.findViewById(R.id.tvDialogGameOverOdul);
            TextView tvTitle = dialog.findViewById(R.id.TvDialogGameOverTitle);
            TextView tvTitle2 = dialog.findViewById(R.id.TvDialogGameOverTitle2);
            Button btnNewGame = dialog.findViewById(R.id.btnDialogGameOverNewGame);
            Button btnMain = dialog.findViewById(R.id.btnDialogGameOverMain);
            Button btnShare = dialog.findViewById(R.id.btnDialogGameOverShare);
            Button btnMinimize = dialog.findViewById(R.id.btnDialogMinimize);
            TextView tvTime = dialog.findViewById(R.id.TvDialogGameOverTime);

            // The score position stays hidden until a getScorePosition response makes it visible.
            tvScorePos.setVisibility(View.GONE);

            //Review
            showReview(dialog);

            // A duel reports this player done, with status D.
            if (IsDuello) {
                SendCorrect(gameModel.LEVEL + 1);
                DUELLO_STATUS.setMyStatus("D");

                btnNewGame.setText(getText(R.string.str_duello_new));

                duelloConnectingTimeoutTimer.cancel();
            }

            // EndGame always shows the guest name, whereas in Wrong showUserName decides.
            tvTitle2.setText(localDataHelper.GetData(LocalDataHelper.KeyGuestName));

            // Share appears only for an odul of 1000 or more.
            if (odul < 1000) {
                btnShare.setVisibility(View.GONE);
            } else {
                btnShare.setVisibility(View.VISIBLE);
            }

            // The timestamp uses the device's default locale, with its digits converted for the
            // app's language.
            DateFormat df = new SimpleDateFormat("HH:mm  dd-MM-yyyy");
            String date = df.format(Calendar.getInstance().getTime());
            tvTime.setText(UtilHelper.convertNumbersToLocale(date));

            tvTitle.setText(Title);
            tvOdul.setText(UtilHelper.convertNumbersToLocale(UtilHelper.ToMoney(odul).replace(',', ' ')));

            //Buttons events
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(dialog);
                }
            });

            btnMinimize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    minimize(dialog);
                }
            });

            // New game rechecks the play limits first: over the limit opens the store, a duel
            // prepares and starts a new duel, and solo play calls NewGame.
            btnNewGame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    if ((IsDuello == false && UtilHelper.isOverLimit(0))
                            || (IsDuello == true && UtilHelper.isDuelWeekOverLimit(0))
                            || (IsDuello == true && UtilHelper.isDuelDayOverLimit(0))) {
                        trackEvents("OverLimit");

                        Intent intent = new Intent(GameActivity3.this, StoreActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (IsDuello == true) {
                        PreparingDuello();
                        StartDuello();
                    } else {
                        NewGame();
                    }

                }
            });

            btnMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            //Back key event
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);

            // Back on this dialog cancels it: over the limit goes to the store, solo play starts a
            // new game, and a duel closes the screen.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    GameActivity3.this.dialog.dismiss();

                    if ((IsDuello == false && UtilHelper.isOverLimit(0))
                            || (IsDuello == true && UtilHelper.isDuelWeekOverLimit(0))
                            || (IsDuello == true && UtilHelper.isDuelDayOverLimit(0))) {
                        trackEvents("OverLimit");

                        Intent intent = new Intent(GameActivity3.this, StoreActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (IsDuello == false) {
                        NewGame();
                    } else {
                        finish();
                    }
                }
            });

            if (!isFinishing())
                dialog.show();
        } catch (Exception ex) {
            Log.e("dialogWrong error", ex.toString());
        }

        // Score submission runs even if building the dialog failed, since each step has its own
        // try.
        try {
            if (IsDuello == true) {
                SubmitDuelScore(odul, DUELLO_STATUS.MyWin, DUELLO_META.OpponentUserId, UtilHelper.Random());
            } else {
                SubmitScore(odul);
            }
        } catch (Exception ex) {
            Log.e("SubmitScore error", ex.toString());
        }

        try {
            // The GameOver activity replaces this one after 700 ms unless it is already finishing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        try {
                            ShowGameOverActivity(odul, Title, titleAnimation, showUserName);
                        } catch (Exception ex) {
                            Log.e("dialogWrong error", ex.toString());
                        }
                    }
                }
            }, 700);
        } catch (Exception ex) {
            Log.e("dialogWrong error", ex.toString());
        }

    }

    /**
     * Ends the game with odul and Title in every case except solo mode 3, and serves as the final
     * result screen for duels, solo wins and End from the next-word dialog.
     */
    public void Wrong(final int odul, final String Title, final Boolean titleAnimation, final Boolean showUserName) {
        // In solo mode "3" this only shows the next-question dialog; the game ends through EndGame.
        if (UtilHelper.settings.GameMode.equals("3") && !IsDuello)
            ShowDialogNext(false);
        else {
            // Same dialog, score submission and delayed GameOver screen as EndGame, with three
            // differences: there is no STARTED guard, no SendCorrect, and the name line is filled
            // only when showUserName is true.
            try {
                STARTED = false;

                if (dialog != null && dialog.isShowing()) dialog.dismiss();

                //Create the dialog
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.activity_gameover);
                dialog.setCanceledOnTouchOutside(false);

                TextView tvScorePos = dialog.findViewById(R.id.TvDialogGameOverScorePos);
                TextView tvOdul = dialog.findViewById(R.id.tvDialogGameOverOdul);
                TextView tvTitle = dialog.findViewById(R.id.TvDialogGameOverTitle);
                TextView tvTitle2 = dialog.findViewById(R.id.TvDialogGameOverTitle2);
                Button btnNewGame = dialog.findViewById(R.id.btnDialogGameOverNewGame);
                Button btnMain = dialog.findViewById(R.id.btnDialogGameOverMain);
                Button btnShare = dialog.findViewById(R.id.btnDialogGameOverShare);
                Button btnMinimize = dialog.findViewById(R.id.btnDialogMinimize);
                TextView tvTime = dialog.findViewById(R.id.TvDialogGameOverTime);

                tvScorePos.setVisibility(View.GONE);

                //Review
                showReview(dialog);

                if (IsDuello) {
                    btnNewGame.setText(getText(R.string.str_duello_new));
                    duelloConnectingTimeoutTimer.cancel();
                }

                // showUserName decides whether the guest name or an empty line appears.
                if (showUserName)
                    tvTitle2.setText(localDataHelper.GetData(LocalDataHelper.KeyGuestName));
                else
                    tvTitle2.setText("");

                if (odul < 1000) {
                    btnShare.setVisibility(View.GONE);
                } else {
                    btnShare.setVisibility(View.VISIBLE);
                }

                DateFormat df = new SimpleDateFormat("HH:mm  dd-MM-yyyy");
                String date = df.format(Calendar.getInstance().getTime());
                tvTime.setText(UtilHelper.convertNumbersToLocale(date));

                tvTitle.setText(Title);
                tvOdul.setText(UtilHelper.convertNumbersToLocale(UtilHelper.ToMoney(odul).replace(',', ' ')));

                //Buttons events
                btnShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        share(dialog);
                    }
                });

                btnMinimize.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        minimize(dialog);
                    }
                });

                btnNewGame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        if ((IsDuello == false && UtilHelper.isOverLimit(0))
                                || (IsDuello == true && UtilHelper.isDuelWeekOverLimit(0))
                                || (IsDuello == true && UtilHelper.isDuelDayOverLimit(0))) {
                            trackEvents("OverLimit");

                            Intent intent = new Intent(GameActivity3.this, StoreActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (IsDuello == true) {
                            PreparingDuello();
                            StartDuello();
                        } else {
                            NewGame();
                        }

                    }
                });

                btnMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

                //Back key event
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        GameActivity3.this.dialog.dismiss();

                        if ((IsDuello == false && UtilHelper.isOverLimit(0))
                                || (IsDuello == true && UtilHelper.isDuelWeekOverLimit(0))
                                || (IsDuello == true && UtilHelper.isDuelDayOverLimit(0))) {
                            trackEvents("OverLimit");

                            Intent intent = new Intent(GameActivity3.this, StoreActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (IsDuello == false) {
                            NewGame();
                        } else {
                            finish();
                        }
                    }
                });

                if (!isFinishing())
                    dialog.show();
            } catch (Exception ex) {
                Log.e("dialogWrong error", ex.toString());
            }

            try {
                if (IsDuello == true) {
                    SubmitDuelScore(odul, DUELLO_STATUS.MyWin, DUELLO_META.OpponentUserId, UtilHelper.Random());
                } else {
                    SubmitScore(odul);
                }
            } catch (Exception ex) {
                Log.e("SubmitScore error", ex.toString());
            }

            try {
                // Here the GameOver activity opens after 900 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            try {
                                ShowGameOverActivity(odul, Title, titleAnimation, showUserName);
                            } catch (Exception ex) {
                                Log.e("dialogWrong error", ex.toString());
                            }
                        }
                    }
                }, 900);
            } catch (Exception ex) {
                Log.e("dialogWrong error", ex.toString());
            }
        }
    }

    /**
     * Hands the result, the last question and answer, the review counts and the score position
     * text to the GameOver activity, then finishes this one. It assumes dialog holds the game-over
     * layout with TvDialogGameOverScorePos.
     */
    private void ShowGameOverActivity(final int odul, final String Title, final Boolean titleAnimation, final Boolean showUserName) {
        Intent intent = new Intent(GameActivity3.this, GameOver.class);
        intent.putExtra("CURRENT_QUESTION", gameModel.CURRENT_QUESTION.Text);
        intent.putExtra("CURRENT_ANSWER", gameModel.CURRENT_QUESTION.Answer);
        intent.putExtra("odul", odul);
        intent.putExtra("Title", Title);
        intent.putExtra("showUserName", showUserName);
        intent.putExtra("IsDuello", IsDuello);
        intent.putExtra("QUESTION_ID", gameModel.CURRENT_QUESTION.Id);
        intent.putExtra("num_of_True", num_of_True);
        intent.putExtra("num_of_False", num_of_False);
        intent.putExtra("num_of_Like", num_of_Like);
        intent.putExtra("num_of_Dislike", num_of_Dislike);
        intent.putExtra("ScorePosition", ((TextView) dialog.findViewById(R.id.TvDialogGameOverScorePos)).getText());

        startActivity(intent);

        finish();
    }

    //region JOKERLER

    public void JokerOpenFirstLetter(View view) {

        // Spends one JOKER_SEYIRCI use to reveal a slot, scanning from the left; with no uses left
        // it only dims the button. This joker does not touch numOfLettersOpenedTotal, so it draws
        // on neither the free nor the paid letter allowance.
        if (gameModel != null) {
            if (gameModel.JOKER_SEYIRCI <= 0) {
                view.setAlpha(0.3f);
            } else if (CLICKABLE) {
                trackScreen("JokerOpenFirstLetter");

                gameModel.JOKER_SEYIRCI--;
                TvJokerSeyirciCount.setText(String.valueOf(gameModel.JOKER_SEYIRCI));

                if (gameModel.JOKER_SEYIRCI == 0) {
                    AnimationHelper.StartBasicAlphaAnimation(BtnJokerSeyirci, 1, DEACTIVEALPHA, 150, 0);
                    TvJokerSeyirciCount.setText("");
                }

                // The opponent sees this joker as JokerSeyirci.
                if (IsDuello)
                    SendUsedJoker(Constants.JokerSeyirci);

                int openedLetters = 0;

                for (int j = 0; j < Letters.size(); j++) {
                    if (Letters.get(j) instanceof Button) {
                        Button btn = Letters.get(j);
                        if (btn.getText() != "") {
                            openedLetters += 1;
                        }
                    }
                }

                if (openedLetters != Letters.size()) {
                    for (int i = 0; i < Letters.size(); i++) {
                        if (Letters.get(i) instanceof Button) {
                            Button btn = Letters.get(i);
                            if (btn.getText() == "") {
                                btn.setText(btn.getTag().toString());


                                AnimationHelper.StartBasicAlphaAnimation(btn, 0.5f, 1, 150, 0);

                                btn.setTextColor(ContextCompat.getColor(UtilHelper.context, R.color.letter_joker));

                                // Each revealed letter lowers the model's prize, and
                                // numOfFirstLettersOpenedInThisWord then adds payedAmount back in
                                // wordPoint and EARNED.
                                gameModel.LeveltoOdulDecrease();
                                numOfFirstLettersOpenedInThisWord++;

                                break;
                            }
                        }
                    }
                }

                updateFreeUsageRow();
                updateWordPoint();

                // Grades the word at once when openedLetters, counted before this reveal, had
                // reached one less than the slot count. Otherwise, once past the free letter
                // allowance, the prize header plays a flash animation and then returns to its
                // normal background.
                if (openedLetters >= Letters.size() - 1) {
                    isCorrectLetters();
                } else if (numOfLettersOpenedTotal > gameModel.freeLetters) {
                    TvSoruXal.setBackgroundResource(R.drawable.animation_openletter);
                    CustomAnimationDrawable anim = new CustomAnimationDrawable((AnimationDrawable) TvSoruXal.getBackground()) {
                        @Override
                        public void onAnimationFinish() {
                            TvSoruXal.setBackgroundResource(R.drawable.game_question_header);
                        }
                    };

                    anim.start();
                }

                infoLog();
            }
        }
    }

    //endregion

    public void SetBarText(TextView tv, TextView tvyuzde, ProgressBar bar, int yuzde, final String Text) {

        // Labels a percentage bar. Text over 33 characters is cut to 33 plus "...", so 40
        // characters become 36, and yuzde is shown after a "%" sign and set as the bar's progress.
        tv.setText(Text.length() > 33 ? Text.substring(0, 33) + "..." : Text);
        tvyuzde.setText("%" + String.valueOf(yuzde));
        bar.setProgress(yuzde);
    }

    /**
     * Slots that already had text when ToAnswer ran; ClearLetters and ClearLastLetter leave these
     * alone.
     */
    List<Button> openedLettersBtn = null;

    /**
     * Clears every typed letter while keeping the slots in openedLettersBtn, and moves the active
     * cursor to the first empty slot. It does nothing until ToAnswer has built openedLettersBtn.
     */
    public void ClearLetters(View v) {
        try {
            Boolean first_letter_to_enter = true;

            if (Letters != null && openedLettersBtn != null) {
                for (int i = 0; i < Letters.size(); i++) {
                    if (Letters.get(i) instanceof Button) {
                        Button btn = Letters.get(i);

                        btn.setBackgroundResource(R.drawable.empty_letter);
                        if (!openedLettersBtn.contains(btn)) {
                            btn.setText("");
                        }

                        // Only the first empty slot gets the active background.
                        if (btn.getText().equals("") && first_letter_to_enter) {
                            first_letter_to_enter = false;
                            btn.setBackgroundResource(R.drawable.empty_letter_active);
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Backspace: walking from the end, it clears the last typed slot that is not in
     * openedLettersBtn and makes it the cursor. Example with slots A (opened), B (typed), empty,
     * empty: slots 3 and 2 are passed over, slot 1 is cleared, last_cleared becomes 1 and slot 1
     * turns active.
     */
    public void ClearLastLetter(View v) {
        try {
            if (Letters != null && openedLettersBtn != null) {
                for (int i = Letters.size() - 1; i >= 0; i--) {
                    if (Letters.get(i) instanceof Button) {
                        Button btn = Letters.get(i);
                        btn.setBackgroundResource(R.drawable.empty_letter);

                        // Slot 0 is cleared even when empty, so with nothing typed the cursor
                        // returns to the start. If slot 0 was opened, last_cleared keeps its
                        // previous value.
                        if (!openedLettersBtn.contains(btn) && (i == 0 || !btn.getText().equals(""))) {
                            last_cleared = i;
                            btn.setText("");
                            break;
                        }
                    }
                }

                // The cursor is drawn on last_cleared unless that slot was opened.
                Button btn = Letters.get(last_cleared);

                if (!openedLettersBtn.contains(btn)) {
                    btn.setBackgroundResource(R.drawable.empty_letter_active);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Answer button during typing. Clearing CLICKABLE first makes repeat taps do nothing, and the
     * answer clock stops before grading.
     */
    public void checkLetters(View v) {
        if (CLICKABLE == true) {
            CLICKABLE = false;

            TimeStop2();

            isCorrectLetters();
        }
    }

    /**
     * Grades the slots and routes to ProcessCorrect or ProcessWrong. It also locks the open-letter
     * and answer buttons, in a duel reports this player answered once per question and shows the
     * waiting overlay until the opponent has answered, and records a correct or wrong review for
     * the question. The result is always false.
     */
    public boolean isCorrectLetters() {

        findViewById(R.id.btnOpenLetter).setEnabled(false);
        findViewById(R.id.btnAnswer).setEnabled(false);

        // SendAnswered goes out only on the first grading of a question, guarded by IsMyAnswered.
        if (IsDuello) {
            if (!DUELLO_STATUS.IsMyAnswered) {
                DUELLO_STATUS.IsMyAnswered = true;
                if (gameModel != null)
                    SendAnswered(gameModel.LEVEL + 1);
            }

            if (!DUELLO_STATUS.IsOpponentAnswered) {
                LayoutOverlay.setVisibility(RelativeLayout.VISIBLE);
                ImgOverlayLogo.setVisibility(RelativeLayout.GONE);
                LayoutOverlay.setAlpha(0.7f);
                TvOverlayText.setText(getString(R.string.str_opponentanswerwaiting));
                mShimmerOverlay.start(TvOverlayText);
            } else {
                LayoutOverlay.setVisibility(RelativeLayout.GONE);
                mShimmerOverlay.cancel();
            }
        }

        int correctLetters = 0;

        try {
            if (Letters != null) {
                for (int i = 0; i < Letters.size(); i++) {
                    if (Letters.get(i) instanceof Button) {
                        Button btn = Letters.get(i);
                        // A slot is right when its text equals its tag ignoring case under locale;
                        // right slots turn green and the others red.
                        if (btn.getText().toString().toUpperCase(locale).equals(btn.getTag().toString().toUpperCase(locale))) {
                            correctLetters++;
                            btn.setTextColor(ContextCompat.getColor(UtilHelper.context, R.color.color_green));
                        } else {
                            btn.setTextColor(Color.RED);
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }

        // The review counts are zeroed so the dialogs do not show the previous question's numbers
        // before addReview answers.
        num_of_Dislike = 0;
        num_of_False = 0;
        num_of_Like = 0;
        num_of_True = 0;

        // Correct only when every slot matches.
        if (correctLetters >= Letters.size()) {
            addReview(PwmEnumQuizReviewType.CORRECT_ANSWER, gameModel.CURRENT_QUESTION.Id);
            ProcessCorrect();
        } else {
            addReview(PwmEnumQuizReviewType.WRONG_ANSWER, gameModel.CURRENT_QUESTION.Id);
            // A wrong answer lowers the prize twice per slot that was not opened when typing
            // began, since dividing by 0.5 doubles the count: 6 slots with 2 opened give 8 calls
            // to LeveltoOdulDecrease. Without openedLettersBtn, or with TIME at 0,
            // LeveltoOdulGameEnd is used instead.
            if (openedLettersBtn != null && TIME > 0) {
                for (int i = 0; i < (Letters.size() - openedLettersBtn.size()) / 0.5; i++) {
                    gameModel.LeveltoOdulDecrease();
                }
            } else {
                gameModel.LeveltoOdulGameEnd();
            }

            ProcessWrong();
        }

        updateRowHeader();

        return false;
    }

    /**
     * Reveals one random slot; it can be used payedLetters plus freeLetters times per game in
     * total. Reveals made while numOfLettersOpenedTotal is below freeLetters also count as free
     * for this word, which adds payedAmount back to its prize.
     */
    public void JokerOpenLetter(View view) {
        if (numOfLettersOpenedTotal + 1 <= gameModel.payedLetters + gameModel.freeLetters) {
            // The use that reaches the limit disables the button; with 2 free and 3 paid letters,
            // the fifth use disables it.
            if (numOfLettersOpenedTotal + 1 == gameModel.payedLetters + gameModel.freeLetters) {
                view.setEnabled(false);
                view.setAlpha(0.3f);
            } else {
                view.setEnabled(true);
                view.setAlpha(1);
            }

            trackScreen("JokerOpenLetter");

            // The opponent sees this joker as JokerHarfAc.
            if (IsDuello)
                SendUsedJoker(Constants.JokerHarfAc);

            int openedLetters = 0;

            for (int j = 0; j < Letters.size(); j++) {
                if (Letters.get(j) instanceof Button) {
                    Button btn = Letters.get(j);
                    if (btn.getText() != "") {
                        openedLetters += 1;
                    }
                }
            }

            Random r = new Random();
            int randomIndex;

            if (openedLetters != Letters.size()) {
                // Picks random slots, up to a million tries, until one passes the empty-text
                // check.
                for (int i = 0; i < 1000000; i++) {
                    randomIndex = r.nextInt(Letters.size());
                    if (Letters.get(randomIndex) instanceof Button) {
                        Button btn = Letters.get(randomIndex);
                        if (btn.getText() == "") {
                            btn.setText(btn.getTag().toString());

                            AnimationHelper.StartBasicAlphaAnimation(btn, 0.5f, 1, 150, 0);

                            btn.setTextColor(ContextCompat.getColor(UtilHelper.context, R.color.letter_joker));

                            gameModel.LeveltoOdulDecrease();

                            // The free test runs before the increment, so with freeLetters 2 the
                            // first two reveals of the game are free.
                            if (numOfLettersOpenedTotal < gameModel.freeLetters) {
                                numOfFreeLettersOpenedInThisWord++;
                            }

                            numOfLettersOpenedTotal++;

                            break;
                        }
                    }
                }
            }

            updateFreeUsageRow();
            updateWordPoint();

            // Same follow-up as JokerOpenFirstLetter: grade at once or flash the prize header.
            if (openedLetters >= Letters.size() - 1) {
                isCorrectLetters();
            } else if (numOfLettersOpenedTotal > gameModel.freeLetters) {
                TvSoruXal.setBackgroundResource(R.drawable.animation_openletter);
                CustomAnimationDrawable anim = new CustomAnimationDrawable((AnimationDrawable) TvSoruXal.getBackground()) {
                    @Override
                    public void onAnimationFinish() {
                        TvSoruXal.setBackgroundResource(R.drawable.game_question_header);
                    }
                };

                anim.start();
            }

            infoLog();
        }
    }

    /**
     * Keyboard key: writes the key's text into the first empty slot and marks the next empty slot
     * as the cursor. Opened and typed slots have text and are skipped, and a full word ignores the
     * tap.
     */
    public void LetterClick(View v) {
        if (Letters != null) {
            for (int i = 0; i < Letters.size(); i++) {
                if (Letters.get(i) instanceof Button) {
                    Button btn = Letters.get(i);
                    if (btn.getText().equals("")) {
                        btn.setBackgroundResource(R.drawable.empty_letter);
                        btn.setText(((Button) v).getText().toString());

                        for (int j = i + 1; j < Letters.size(); j++) {
                            Button btn1 = Letters.get(j);
                            if (btn1.getText().equals("")) {
                                btn1.setBackgroundResource(R.drawable.empty_letter_active);
                                break;
                            }
                        }

                        break;
                    }
                }
            }
        }
    }

    /**
     * One-time joker gated by JOKER_YUZDEELLI and CLICKABLE: it clears the flag, dims the button,
     * reports the joker in a duel and passes the current question to JokerHelper.YariYariya.
     */
    public void JokerYariYariya(View view) {
        if (gameModel != null && gameModel.JOKER_YUZDEELLI == true && CLICKABLE == true) {
            trackScreen("dialogHelp50/50");

            if (IsDuello)
                SendUsedJoker(Constants.JokerYuzdeElli);

            gameModel.JOKER_YUZDEELLI = false;

            AnimationHelper.StartBasicAlphaAnimation(BtnJokerYuzdeElli, 1, DEACTIVEALPHA, 150, 0);

            JokerHelper helper = new JokerHelper(this);
            helper.YariYariya(gameModel.CURRENT_QUESTION);

            int i = 0;

            List<Button> passiveButtons = new ArrayList<>();

            for (i = 0; i < passiveButtons.size(); i++) {
                Button btn = passiveButtons.get(i);
                Animation animation = AnimationHelper.SetAlphaAnimation(1, DEACTIVEALPHA, 300, 0);
                btn.startAnimation(animation);
                btn.setEnabled(false);
            }
        }

    }

    /**
     * Spends a JOKER_TELEFON use to show a dialog that reads "calling" and then the
     * JokerHelper.TelefonCevap text for the current question.
     */
    public void JokerTelefon(View view) throws InterruptedException {
        if (gameModel != null && gameModel.JOKER_TELEFON != 0 && CLICKABLE == true) {
            trackScreen("dialogHelpPhone");

            // PAUSE freezes GameTimerTask while the dialog is open, and OK clears it.
            PAUSE = true;
            gameModel.JOKER_TELEFON--;
            TvJokerTelefonCount.setText(String.valueOf(gameModel.JOKER_TELEFON));

            if (gameModel.JOKER_TELEFON == 0) {
                AnimationHelper.StartBasicAlphaAnimation(BtnJokerTelefon, 1, DEACTIVEALPHA, 150, 0);
                TvJokerTelefonCount.setText("");
            }

            final JokerHelper helper = new JokerHelper(this);

            final Dialog dialog = new Dialog(this);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_phone);
            dialog.setCanceledOnTouchOutside(false);

            // A TextSwitcher needs its two child views before setText can switch between them.
            final TextSwitcher textSwitcher = dialog.findViewById(R.id.textSwitcherDialogPhoneText);

            textSwitcher.addView(CreateTextView());
            textSwitcher.addView(CreateTextView());
            textSwitcher.setText(getString(R.string.str_calling));

            // An alpha animation from 1 to 1 changes nothing visible; it only delays the answer
            // text until its end callback.
            AlphaAnimation animation = AnimationHelper.SetAlphaAnimation(1, 1, 1200, 0);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    textSwitcher.setText("");
                    textSwitcher.setText(UtilHelper.fromHtml(helper.TelefonCevap(gameModel.CURRENT_QUESTION)));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            textSwitcher.startAnimation(animation);


            final Button btnOk = dialog.findViewById(R.id.btnDialogPhoneOk);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    PAUSE = false;
                }
            });

            if (!isFinishing())
                dialog.show();
        }
    }

    /**
     * Child view for the phone dialog's TextSwitcher: centred, white, 13 sp, multi-line, with a 20
     * px top margin.
     */
    public TextView CreateTextView() {
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(13);
        tv.setTextColor(Color.WHITE);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.setMargins(0, 20, 0, 0);
        tv.setLayoutParams(llp);

        tv.setSingleLine(false);

        return tv;
    }

    /**
     * Cancels the main clock and its task and drops both references, so a second call finds nulls
     * and does nothing; Next schedules a new pair for each word.
     */
    public void TimeStop() {
        if (gameTimer != null) {
            gameTimer.cancel();
            gameTimer = null;
        }

        if (gameTimerTask != null) {
            gameTimerTask.cancel();
            gameTimerTask = null;
        }
    }

    /**
     * The same for the answer clock and its task.
     */
    public void TimeStop2() {
        if (gameTimer2 != null) {
            gameTimer2.cancel();
            gameTimer2 = null;
        }

        if (gameTimerTask2 != null) {
            gameTimerTask2.cancel();
            gameTimerTask2 = null;
        }
    }

    /**
     * One-time joker: it clears JOKER_CIFTCEVAP, sets USEABLE_CIFTCEVAP on the model, dims the
     * button and reports the joker in a duel.
     */
    public void JokerCiftCevap(View view) {
        if (gameModel != null && gameModel.JOKER_CIFTCEVAP == true) {
            trackScreen("iconHelp2Answers");

            if (IsDuello)
                SendUsedJoker(Constants.JokerCiftCevap);

            gameModel.USEABLE_CIFTCEVAP = true;
            gameModel.JOKER_CIFTCEVAP = false;

            AnimationHelper.StartBasicAlphaAnimation(BtnJokerCiftCevap, 1, DEACTIVEALPHA, 150, 0);
        }
    }

    /**
     * Asks before spending a QuestionRefresh use. PAUSE stays true from here until the swapped
     * word's Next runs resetValues, so the clock does not move during the dialog, the ad and the
     * 1.5-second delay.
     */
    public void JokerQuestionRefresh(View view) {
        if (gameModel != null && gameModel.JOKER_QUESTIONREFRESH != 0 && CLICKABLE == true) {
            trackScreen("iconHelpChangeQ");

            PAUSE = true;

            // The dialog is built once and reused; its listeners read gameModel when clicked, so
            // they act on whichever game is current.
            if (dialogBonus == null) {
                dialogBonus = new Dialog(this);
                dialogBonus.setCancelable(false);
                dialogBonus.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogBonus.setContentView(R.layout.dialog_confirm);

                Button btnYes = dialogBonus.findViewById(R.id.dialogconfirm_btnYes);
                Button btnAdFree = dialogBonus.findViewById(R.id.dialogconfirm_btnMarket);

                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBonus.dismiss();

                        trackScreen("dialogHelpChangeQ_buttonChangeQ");

                        // The count drops only on Yes, not when the dialog opens.
                        gameModel.JOKER_QUESTIONREFRESH--;
                        TvJokerQuestionRefreshCount.setText(String.valueOf(gameModel.JOKER_QUESTIONREFRESH));
                        if (gameModel.JOKER_QUESTIONREFRESH == 0) {
                            AnimationHelper.StartBasicAlphaAnimation(BtnJokerQuestionRefresh, 1, DEACTIVEALPHA, 150, 0);
                            TvJokerQuestionRefreshCount.setText("");
                        }

                        // Without the ad-free purchase and with either popup flag set, the
                        // question changes only after the ad popup closes.
                        if (!BillingHelper.GetCurrentStatus().IsBuyRemoveAd && (ConfigHelper.QRefreshAdmobPopup || ConfigHelper.QRefreshStartappPopup)) {
                            adHelper.setAdCallback(new AdHelper.AdCallback() {
                                @Override
                                public void onPopupClosed() {
                                    ChangeQuestion();
                                    trackScreen("dialogHelpChangeQ_changed");
                                }
                            });
                            adHelper.ShowAdPopup("game", 0);
                        } else {
                            ChangeQuestion();
                            trackScreen("dialogHelpChangeQ_changed");
                        }
                    }
                });

                // The store button shows only when PresentBonusAd is on and ads were not removed,
                // and never for the package named by package_afghan.
                if (ConfigHelper.PresentBonusAd && !BillingHelper.GetCurrentStatus().IsBuyRemoveAd)
                    btnAdFree.setVisibility(View.VISIBLE);
                else
                    btnAdFree.setVisibility(View.GONE);

                if (UtilHelper.GetPackageName().equals(getString(R.string.package_afghan)))
                    btnAdFree.setVisibility(View.GONE);

                btnAdFree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackScreen("dialogHelpChangeQ_buttonStore");

                        Intent intent = new Intent(GameActivity3.this, StoreActivity.class);
                        startActivity(intent);
                    }
                });

                dialogBonus.setCanceledOnTouchOutside(false);
            }

            // Sound stops while the dialog is up.
            soundHelper.Stop();
            dialogBonus.show();
        }
    }

    /**
     * Swaps the question after 1.5 seconds through Next(true).
     */
    void ChangeQuestion() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Next(true);
            }
        }, 1500);
    }

    /**
     * Shown by giving the layout full height and hidden with height 0. IsShowingMoneyTree makes
     * back hide the tree instead of leaving.
     */
    public void ShowMoneyTree(View view) {
        final ViewGroup.LayoutParams params = LayoutGameMoneyTree.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        LayoutGameMoneyTree.setLayoutParams(params);
        AnimationHelper.StartBasicAlphaAnimation(LayoutGameMoneyTree, 0, 1, 550, 0);

        IsShowingMoneyTree = true;
    }

    /**
     * Collapses the tree to height 0 without animation and lets back leave the game again.
     */
    public void HideMoneyTree(View view) {
        final ViewGroup.LayoutParams params = LayoutGameMoneyTree.getLayoutParams();
        params.height = 0;
        LayoutGameMoneyTree.setLayoutParams(params);
        IsShowingMoneyTree = false;
    }

    /**
     * Analytics screen events, split into duel and solo categories and prefixed "sGame_".
     */
    public void trackScreen(String name) {
        if (IsDuello)
            AppController.getInstance().trackEvent("screenGameDuel", "sGame_" + name, "");
        else
            AppController.getInstance().trackEvent("screenGame", "sGame_" + name, "");
    }

    /**
     * Game events with the same duel and solo split, prefixed "eGame_".
     */
    public void trackEvents(String name) {
        if (IsDuello)
            AppController.getInstance().trackEvent("eventsGameDuel", "eGame_" + name, "");
        else
            AppController.getInstance().trackEvent("eventsGame", "eGame_" + name, "");
    }

    /**
     * Posts a solo score once per game: only when the game's GUID differs from the last one
     * posted, the device is online and the login flag is not "0". The response is ignored, and the
     * GUID is recorded as posted as soon as the request is queued, so a failed request is not sent
     * again for this game.
     */
    public void SubmitScore(final Integer score) {
        if (!localDataHelper.EqualsData(LocalDataHelper.KeyLastGameGUID, LocalDataHelper.KeyLastPostGameGUID)
                && UtilHelper.isConnected()
                && !localDataHelper.GetData(LocalDataHelper.KeyIsUserLogin).equals("0")) {

            try {
                PwmReqAddScore pwmReqAddScore = new PwmReqAddScore();
                pwmReqAddScore.setUserId(UtilHelper.GetUserId());
                pwmReqAddScore.setAppId(UtilHelper.GetWebServiceAppId());
                pwmReqAddScore.setPoints(score);
                pwmReqAddScore.setAppVersion(UtilHelper.GetPackageVersionCode());

                WebServiceClientVolley client = new WebServiceClientVolley();
                client.addScore(pwmReqAddScore, new Response.Listener<PwmRespAddScore>() {
                    @Override
                    public void onResponse(PwmRespAddScore pwmRespAddScore) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });

                localDataHelper.SetData(LocalDataHelper.KeyLastPostGameGUID, localDataHelper.GetData(LocalDataHelper.KeyLastGameGUID));
            } catch (Exception e1) {
            }

            // Answer statistics are tracked only for a nonzero score.
            if (score != 0) {
                trackEvents("TotalNumOfQ: " + String.valueOf(CORRECTN + WRONGN));
                trackEvents("True: " + String.valueOf(CORRECTN) + "   False: " + String.valueOf(WRONGN));
            }
        }
    }

    /**
     * Posts a duel result with the win flag, the opponent's ID and a game ID from
     * UtilHelper.Random, under the same GUID, connection and login conditions as SubmitScore; it
     * does not write KeyLastPostGameGUID itself.
     */
    public void SubmitDuelScore(final Integer score, final Boolean isWin, final int opponentId, final int duelGameId) {
        if (!localDataHelper.EqualsData(LocalDataHelper.KeyLastGameGUID, LocalDataHelper.KeyLastPostGameGUID)
                && UtilHelper.isConnected()
                && !localDataHelper.GetData(LocalDataHelper.KeyIsUserLogin).equals("0")) {

            try {
                PwmReqAddDuelScore pwmReqAddDuelScore = new PwmReqAddDuelScore();
                pwmReqAddDuelScore.setUserId(UtilHelper.GetUserId());
                pwmReqAddDuelScore.setAppId(UtilHelper.GetWebServiceAppId());
                pwmReqAddDuelScore.setPoints(score);
                pwmReqAddDuelScore.setAppVersion(UtilHelper.GetPackageVersionCode());
                pwmReqAddDuelScore.setIsWinner(isWin);
                pwmReqAddDuelScore.setOpponentId(opponentId);
                pwmReqAddDuelScore.setDuelGameId(duelGameId);

                WebServiceClientVolley client = new WebServiceClientVolley();
                client.addDuelScore(pwmReqAddDuelScore, new Response.Listener<PwmRespAddDuelScore>() {
                    @Override
                    public void onResponse(PwmRespAddDuelScore pwmRespAddScore) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                });
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Fetches the weekly place on every ShowScoreFrequency-th game and, when the response arrives,
     * shows it in the score view of the current dialog. A frequency of 0 turns this off; with 3,
     * games whose GameCounter is 0, 3, 6 and so on make the request.
     */
    public void getScorePosition(final Integer score) {

        if (ConfigHelper.ShowScoreFrequency != 0 && localDataHelper.GetDataInt(LocalDataHelper.GameCounter) % ConfigHelper.ShowScoreFrequency == 0) {

            // The previous weekly place, saved by the last response, is captured for comparison
            // before it is overwritten.
            final int old_pos = localDataHelper.GetDataInt(LocalDataHelper.ScorePositionWeekALL);

            if (UtilHelper.isConnected()
                    && !localDataHelper.GetData(LocalDataHelper.KeyIsUserLogin).equals("0")) {
                try {
                    PwmReqGetTopRating req = new PwmReqGetTopRating();
                    req.setAppId(UtilHelper.GetWebServiceAppId());
                    req.setUserId(UtilHelper.GetUserId());
                    req.setType(PwmEnumDateInterval.WEEK);

                    WebServiceClientVolley client = new WebServiceClientVolley();
                    client.getScorePosition(req, new Response.Listener<PwmRespGetScorePosition>() {
                        @Override
                        public void onResponse(PwmRespGetScorePosition res) {
                            // The new place is saved whatever follows, so the next comparison
                            // starts from it.
                            localDataHelper.SetData(LocalDataHelper.ScorePositionWeekALL, String.valueOf(res.getUserPlace()));
                            if (res.getUserPlace() > 0 && dialog != null) {
                                // If the current dialog has no score view, the resulting exception
                                // is caught and logged.
                                try {
                                    // A positive score with a better, that is lower, place shows
                                    // the places gained and the new place: going from 120 to 95
                                    // shows 25 and 95. Otherwise only the place is shown.
                                    if (score > 0 && res.getUserPlace() < old_pos) {
                                        TextView tvScorePos = dialog.findViewById(R.id.TvDialogGameOverScorePos);
                                        tvScorePos.setVisibility(View.VISIBLE);
                                        // Commas and dots from ToMoney are removed, leaving the
                                        // number without separators.
                                        tvScorePos.setText(UtilHelper.fromHtml(getString(R.string.str_your_pos_difference1)
                                                + " <b><big>"
                                                + UtilHelper.ToMoney(old_pos - res.getUserPlace()).replace(",", "").replace(".", "")
                                                + "</big></b> "
                                                + getString(R.string.str_your_pos_difference2)
                                                + " "
                                                + getString(R.string.str_your_pos_num1)
                                                + " <b><big>"
                                                + UtilHelper.ToMoney(res.getUserPlace()).replace(",", "").replace(".", "")
                                                + "</big></b> "
                                                + getString(R.string.str_your_pos_num2)
                                        ));
                                    } else {
                                        TextView tvScorePos = dialog.findViewById(R.id.TvDialogGameOverScorePos);
                                        tvScorePos.setVisibility(View.VISIBLE);
                                        tvScorePos.setText(UtilHelper.fromHtml(getString(R.string.str_your_pos_num1)
                                                + " <b><big>"
                                                + UtilHelper.ToMoney(res.getUserPlace()).replace(",", "").replace(".", "")
                                                + "</big></b> "
                                                + getString(R.string.str_your_pos_num2)
                                        ));
                                    }
                                } catch (Exception ex) {
                                    Log.i("excep1272", ex.toString());
                                }
                            }


                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            UtilHelper.ErrorLog(volleyError.getMessage(), getString(R.string.str_error_tryagain), true);
                        }
                    });
                } catch (Exception ex) {
                    Log.i("excep1285", ex.toString());
                }
            }
        }
    }

    /**
     * Main clock tick. Timer runs it on a background thread, so all work is posted to the UI
     * thread. While PAUSE is false, each tick checks the connection in a duel, adds TIME_INC to
     * TIME, redraws m:ss and the progress bar, and at 0 closes the question-change dialog and
     * calls GameOver, which stops this timer.
     */
    class GameTimerTask extends TimerTask {

        int min = 0, sec = 0;

        @Override
        public void run() {
            GameActivity3.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!PAUSE) {

                        if (IsDuello)
                            CheckInternet();

                        // With TIME_INC at 0 after a solo pause, the display refreshes but TIME
                        // stays put.
                        TIME = TIME + TIME_INC;

                        min = TIME / 60;
                        sec = TIME % 60;
                        if (sec > 9) TvTime.setText(UtilHelper.convertNumbersToLocale(String.valueOf(min) + ":" + String.valueOf(sec)));
                        else TvTime.setText(UtilHelper.convertNumbersToLocale(String.valueOf(min) + ":0" + String.valueOf(sec)));

                        circularProgressBar.setProgress(TIME);

                        if (TIME <= 0) {
                            if (dialogBonus != null)
                                dialogBonus.dismiss();

                            GameOver();
                        }
                    }
                }
            });
        }

    }

    /**
     * Keyboard keys that received a letter in ToAnswer.
     */
    List<Button> showLetterButtons;

    /**
     * Answer-clock tick, shown as plain seconds. When TIME2 reaches 0 it calls GameOver and sets
     * PAUSE2, so any tick already posted before the timer is cancelled does nothing more.
     */
    class GameTimerTask2 extends TimerTask {

        int min = 0, sec = 0;

        @Override
        public void run() {
            GameActivity3.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (!PAUSE2) {

                        if (IsDuello)
                            CheckInternet();

                        TIME2 = TIME2 + TIME_INC;

                        sec = TIME2;
                        TvTime.setText(UtilHelper.convertNumbersToLocale(String.valueOf(sec)));

                        circularProgressBar.setProgress(TIME2);

                        if (TIME2 <= 0) {
                            if (dialogBonus != null)
                                dialogBonus.dismiss();

                            GameOver();

                            PAUSE2 = true;
                        }
                    }
                }
            });
        }

    }

    //region Variables

    //Time
    Timer gameTimer;
    /**
     * Current Timer and task pairs for the two clocks; they are null while stopped.
     */
    GameTimerTask gameTimerTask;
    Timer gameTimer2;
    GameTimerTask2 gameTimerTask2;

    private final Object mLock = new Object();
    //endregion

    public void OnShowImage(View view) {
        // Shows the question picture enlarged in a dialog that closes on a tap. It needs
        // CURRENT_QUESTION.ImageUrl, and Next shows the image button only when that is set.
        dialogImage = new Dialog(this);
        dialogImage.setCancelable(true);
        dialogImage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogImage.setContentView(R.layout.dialog_showimage);

        ImageView img = dialogImage.findViewById(R.id.dialogshowimage_img);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height2 = metrics.heightPixels;
        int width2 = metrics.widthPixels;

        img.setImageResource(getResources().getIdentifier("drawable/a" + gameModel.CURRENT_QUESTION.ImageUrl.replace(".jpg", ""), null, getPackageName()));

        Drawable drawable = img.getDrawable();
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        // Scales by 1.5 when the screen exceeds 1.5 times the picture in both directions,
        // otherwise by 1.2 under the same test, otherwise keeps the intrinsic size. A 400 by 300
        // picture on a 1080 by 1920 screen becomes 600 by 450.
        if (height2 > height * 1.5 && width2 > width * 1.5) {
            width = (int) (width * 1.5);
            height = (int) (height * 1.5);
        } else if (height2 > height * 1.2 && width2 > width * 1.2) {
            width = (int) (width * 1.2);
            height = (int) (height * 1.2);
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        img.setLayoutParams(layoutParams);

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogImage != null && dialogImage.isShowing())
                    dialogImage.dismiss();
            }
        });

        dialogImage.show();
    }

    /**
     * One Shimmer per animated text: the overlay, the opponent status and the duel start panel.
     */
    Shimmer mShimmerOverlay = new Shimmer();
    Shimmer mShimmerOpponentStatus = new Shimmer();
    Shimmer mShimmerDuelloStarting = new Shimmer();

    /**
     * Shrinks the game-over dialog to its rating panel: share, points and review are hidden, the
     * window is resized to the panel's width and a third of its height, and the dialog moves to
     * the top of the screen.
     */
    public void minimize(final Dialog dialog) {
        trackScreen("dialogEnd_buttonMinimize");

        LinearLayout llRating = dialog.findViewById(R.id.TvDialogGameOverInfo);

        LinearLayout llGameoverPoints = dialog.findViewById(R.id.llGameoverPoints);
        LinearLayout llGameoverReview = dialog.findViewById(R.id.llDialogGameOverReview);

        dialog.findViewById(R.id.btnDialogGameOverShare).setVisibility(View.GONE);
        llGameoverPoints.setVisibility(View.GONE);
        llGameoverReview.setVisibility(View.GONE);

        dialog.getWindow().setLayout(llRating.getWidth(), llRating.getHeight() / 3);

        llRating.setGravity(Gravity.TOP);
        llRating.setPadding(0, 60, 0, 0);


        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        trackScreen("dialogEnd_buttonMinimize");

        wlp.gravity = Gravity.TOP;
        window.setAttributes(wlp);
    }

    /**
     * Builds a share picture from the game-over dialog. It hides the controls, title and review,
     * captures the rating panel as a bitmap, restores the controls, stacks the sharebar image
     * above the capture and passes the result to shareImage.
     */
    public void share(final Dialog dialog) {
        LinearLayout llRating = dialog.findViewById(R.id.TvDialogGameOverInfo);

        dialog.findViewById(R.id.btnDialogGameOverShare).setVisibility(View.GONE);
        dialog.findViewById(R.id.btnDialogGameOverNewGame).setVisibility(View.GONE);
        dialog.findViewById(R.id.btnDialogGameOverMain).setVisibility(View.GONE);
        dialog.findViewById(R.id.btnDialogMinimize).setVisibility(View.GONE);
        dialog.findViewById(R.id.TvDialogGameOverTitle).setVisibility(View.INVISIBLE);

        dialog.findViewById(R.id.llDialogGameOverReview).setVisibility(View.GONE);

        llRating.setBackgroundResource(R.drawable.background_ver);

        // The drawing cache captures the panel as it looks now; it is released at the end.
        llRating.setDrawingCacheEnabled(true);
        Bitmap img = llRating.getDrawingCache();

        dialog.findViewById(R.id.btnDialogGameOverShare).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.btnDialogGameOverNewGame).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.btnDialogGameOverMain).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.btnDialogMinimize).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.TvDialogGameOverTitle).setVisibility(View.VISIBLE);


        Bitmap bmap = BitmapFactory.decodeResource(getResources(), R.drawable.sharebar);

        try {
            llRating.setBackgroundDrawable(null);
            Canvas canvas = new Canvas(img);

            canvas.drawBitmap(img, 0, 0, null);

            int width = img.getWidth();
            int height = img.getHeight();

            img = Bitmap.createScaledBitmap(img, width, height, false);
            width = img.getWidth();
            height = img.getHeight();

            int width2 = bmap.getWidth();
            int height2 = bmap.getHeight();

            // sharebar is scaled to the panel's width, keeping its ratio: a 1200 by 200 bar over a
            // 900-pixel panel gives scale 0.75 and 900 by 150.
            float scl = (float) width / width2;

            int neww = (int) (width2 * scl);
            int newh = (int) (height2 * scl);

            bmap = Bitmap.createScaledBitmap(bmap, neww, newh, false);

            img = combineImages(bmap, img);

            // The combined image is scaled to 1080 pixels wide, keeping its ratio, so 900 by 1050
            // becomes 1080 by 1260.
            img = Bitmap.createScaledBitmap(img, 1080, 1080 * img.getHeight() / img.getWidth(), false);
        } catch (Exception ex) {
            Log.i("excep", ex.toString());
        }

        // If any step above threw, img is shared as far as it got.
        shareImage(img);

        llRating.setDrawingCacheEnabled(false);
    }

    /**
     * Writes the bitmap to images/image.png in the app cache, replacing the previous file, and
     * opens the system chooser with a FileProvider URI whose authority is the package name plus
     * ".fileprovider".
     */
    public void shareImage(Bitmap img) {
        try {
            File cachePath = new File(getCacheDir(), "images");
            cachePath.mkdirs(); // don't forget to make the directory

            FileOutputStream stream = new FileOutputStream(cachePath + "/image.png"); // overwrites this image every time
            // PNG is lossless, so the quality value 70 is ignored.
            img.compress(Bitmap.CompressFormat.PNG, 70, stream);
            stream.close();

            File imagePath = new File(getCacheDir(), "images");
            File newFile = new File(imagePath, "image.png");
            Uri contentUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", newFile);

            if (contentUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The read-permission flag lets the chosen app open the content URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

                startActivity(Intent.createChooser(shareIntent, "Choose an app"));
            }

            trackScreen("dialogEnd_buttonShare");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stacks c above s on a new ARGB_8888 bitmap that is as wide as the wider image and as tall as
     * both together; a 900 by 150 bar over a 900 by 1050 panel gives 900 by 1200.
     */
    public Bitmap combineImages(Bitmap c, Bitmap s) {
        Bitmap cs = null;

        int width, height = 0;

        if (c.getWidth() > s.getWidth()) {
            width = c.getWidth();
            height = c.getHeight() + s.getHeight();
        } else {
            width = s.getWidth();
            height = c.getHeight() + s.getHeight();
        }

        cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas comboImage = new Canvas(cs);

        comboImage.drawBitmap(c, 0f, 0f, null);
        comboImage.drawBitmap(s, 0f, c.getHeight(), null);

        return cs;
    }

    //region Duello Feat

    //region Subscribers
    @Subscribe
    public void StartedDuelloListener(StartedDuelloEvent event) {

        // Duel start event: it starts an 18-second connecting watchdog that closes the screen with
        // a disconnect message unless STARTED is true by then.
        duelloConnectingTimeoutTimer = new CountDownTimer(18000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (STARTED == true)
                    duelloConnectingTimeoutTimer.cancel();
            }

            public void onFinish() {
                if (STARTED == false) {
                    Toast.makeText(GameActivity3.this, getString(R.string.str_duello_disconnected), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        };

        duelloConnectingTimeoutTimer.start();
        countDownTimerList.add(duelloConnectingTimeoutTimer);

        // Questions is rebuilt from event.QuestionIds, replacing the list made in StartDuello,
        // before NewGame hands it to GameModel.
        Questions = new GetQuestionHelper(this).ListQuestionPackage(12, event.QuestionIds);

        // Only the player who is not the organizer sends its user info from here.
        if (IsOrganizer() == false)
            SendUserInfo();
    }

    /**
     * Dims the opponent's joker icon that matches the reported joker; JokerHarfAc maps to the
     * YuzdeElli icon.
     */
    @Subscribe
    public void UsedJokerListener(UsedJokerEvent event) {

        if (event.Joker.equals(Constants.JokerCiftCevap))
            AnimationHelper.StartBasicAlphaAnimation(RelLayoutOpponentJokerCiftCevap, 1, DEACTIVEALPHA, 350, 0);
        else if (event.Joker.equals(Constants.JokerSeyirci))
            AnimationHelper.StartBasicAlphaAnimation(RelLayoutOpponentJokerSeyirci, 1, DEACTIVEALPHA, 350, 0);
        else if (event.Joker.equals(Constants.JokerHarfAc))
            AnimationHelper.StartBasicAlphaAnimation(RelLayoutOpponentJokerYuzdeElli, 1, DEACTIVEALPHA, 350, 0);
    }

    /**
     * Opponent answered right: green panel, answered flag, level and status C; it is ignored once
     * the question's status is Finished.
     */
    @Subscribe
    public void CorrectListener(CorrectEvent event) {
        if (!DUELLO_STATUS.Finished) {
            TvOpponentStatus.setText(getString(R.string.str_opponentcorrect));
            LnLayoutOpponentPanel.setBackgroundColor(Color.rgb(5, 197, 5));

            mShimmerOpponentStatus.start(TvOpponentStatus);

            DUELLO_STATUS.IsOpponentAnswered = true;
            DUELLO_STATUS.OpponentLevel = event.QuestionIndex;
            DUELLO_STATUS.setOpponentStatus("C");
        }
    }

    /**
     * Opponent answered wrong. The red panel is skipped when this player's status is already D,
     * but the status is still recorded as I.
     */
    @Subscribe
    public void IncorrectListener(IncorrectEvent event) {
        if (!DUELLO_STATUS.Finished) {
            if (!DUELLO_STATUS.getMyStatus().equals("D")) {
                TvOpponentStatus.setText(getString(R.string.str_opponentincorrect));
                LnLayoutOpponentPanel.setBackgroundColor(Color.RED);
            }

            DUELLO_STATUS.IsOpponentAnswered = true;
            DUELLO_STATUS.OpponentLevel = event.QuestionIndex;
            DUELLO_STATUS.setOpponentStatus("I");
        }
    }

    /**
     * Opponent timed out; Next's watchdog also raises this locally. It records status T and grades
     * this player's word if LastClickedOption is set.
     */
    @Subscribe
    public void TimeoutListener(TimeoutEvent event) {
        if (!DUELLO_STATUS.Finished) {
            TvOpponentStatus.setText(getString(R.string.str_opponenttimeout));
            LnLayoutOpponentPanel.setBackgroundColor(Color.rgb(91, 91, 45));

            DUELLO_STATUS.IsOpponentAnswered = true;
            DUELLO_STATUS.setOpponentStatus("T");

            if (LastClickedOption != null)
                isCorrectLetters();
        }
    }

    /**
     * Opponent left. Before the game has started this closes the screen with a disconnect message;
     * during play it records status L.
     */
    @Subscribe
    public void LeftListener(LeftEvent event) {
        if (STARTED == false && !DUELLO_STATUS.Finished) {
            Toast.makeText(this, getString(R.string.str_duello_disconnected), Toast.LENGTH_LONG).show();
            finish();
        } else if (!DUELLO_STATUS.Finished) {
            TvOpponentStatus.setText(getString(R.string.str_opponentleft));
            LnLayoutOpponentPanel.setBackgroundColor(Color.rgb(91, 91, 45));

            DUELLO_STATUS.IsOpponentAnswered = true;
            DUELLO_STATUS.setOpponentStatus("L");

            if (LastClickedOption != null)
                isCorrectLetters();
        }
    }

    /**
     * Marks the opponent answered without a result; unlike the other listeners it has no Finished
     * check.
     */
    @Subscribe
    public void AnsweredListener(AnsweredEvent event) {

        DUELLO_STATUS.IsOpponentAnswered = true;
        TvOpponentStatus.setText(getString(R.string.str_opponentanswered));
        LnLayoutOpponentPanel.setBackgroundColor(Color.rgb(91, 91, 45));

        if (LastClickedOption != null)
            isCorrectLetters();
    }

    /**
     * Waits 2 seconds before EndDuello, so the last statuses stay on screen meanwhile.
     */
    @Subscribe
    public void EndDuelloListener(final EndDuelloEvent event) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EndDuello(event);
            }
        }, 2000);
    }

    /**
     * Turns the duel result into the next step. IsNext loads the next word; the other flags,
     * tested in this order, end the game through Wrong. Wins add Rewards[LEVEL - 2] to
     * Rewards[LEVEL - 1], so at LEVEL 3 that is Rewards[2] plus Rewards[1], and at LEVEL 1 the
     * opponent's part is 0. Losses and the plain draw use ElendiOdul, the last-question draw
     * doubles myOdul, and unlisted reasons show nothing.
     */
    public void EndDuello(final EndDuelloEvent event) {
        // LEVEL must be at least 1 here.
        int myOdul = gameModel.Rewards[gameModel.LEVEL - 1];
        int opponentOdul = 0;

        if ((gameModel.LEVEL - 2) < 0)
            opponentOdul = 0;
        else
            opponentOdul = gameModel.Rewards[gameModel.LEVEL - 2];

        int elendiOdul = gameModel.ElendiOdul();

        mShimmerOverlay.cancel();
        LayoutOverlay.setVisibility(RelativeLayout.GONE);

        if (event.IsNext) {
            Next(false);
        } else if (event.IsWin) {
            if (event.WinReason.equals("I")) {
                Wrong(myOdul + opponentOdul, getString(R.string.str_duellowin), false, true);
            } else if (event.WinReason.equals("L")) {
                Wrong(myOdul + opponentOdul, getString(R.string.str_duelloleftwin), false, true);
            } else if (event.WinReason.equals("T")) {
                Wrong(myOdul + opponentOdul, getString(R.string.str_duellotimeoutwin), false, true);
            }
        } else if (event.IsLose) {
            if (event.LoseReason.equals("I")) {
                Wrong(elendiOdul, getString(R.string.str_duelloincorrectlost), false, true);
            } else if (event.LoseReason.equals("T")) {
                Wrong(elendiOdul, getString(R.string.str_duellotimeoutlost), false, true);
            }
        } else if (event.IsDrawLast) {
            Wrong(myOdul * 2, getString(R.string.str_duellodraw), false, true);
        } else if (event.IsWinLast) {
            Wrong(myOdul + opponentOdul, getString(R.string.str_duellowin), false, true);
        } else if (event.IsDraw) {
            Wrong(elendiOdul, getString(R.string.str_duellodraw), false, true);
        }
    }

    /**
     * Opponent's profile arrived. It stores the profile in DuelloMeta, swaps the preparing overlay
     * for the start panel with both players' names, places, pictures and duel stats, and fills the
     * in-game opponent panel.
     */
    @Subscribe
    public void UserInfoListener(UserInfoEvent event) {
        DUELLO_STATUS.IsCameUserInfo = true;

        DUELLO_META.OpponentUserId = event.UserId;
        DUELLO_META.OpponentUsername = event.Username;
        DUELLO_META.OpponentImageUrl = event.ImageUrl;

        //Me
        TvDuelloStartingText.setText(getString(R.string.str_startingduello));
        mShimmerDuelloStarting.start(TvDuelloStartingText);

        LayoutOverlay.setVisibility(RelativeLayout.GONE);
        mShimmerOverlay.cancel();

        RelLayoutDuelloStarting.setVisibility(RelativeLayout.VISIBLE);
        TvDuelloStartingMeName.setText(UtilHelper.GetUsername());
        TvDuelloStartingMeLocation.setText(UtilHelper.GetUserCity());
        UtilHelper.LoadProfileImage(ImgDuelloStartingMe, UtilHelper.GetPictureUrl());

        // This player's totals come back asynchronously from GetUserDuelStats.
        GetUserDuelStats(UtilHelper.GetUserId(), new Response.Listener<PwmRespAddDuelScore>() {
            @Override
            public void onResponse(PwmRespAddDuelScore score) {
                TvDuelloStartingMeTotalScore.setText(String.format(getString(R.string.str_duello_total_score), String.valueOf(score.getTotalScore())));
                TvDuelloStartingMeTotalWin.setText(String.format(getString(R.string.str_duello_win_counter), String.valueOf(score.getTotalWinCounter())));
            }
        });

        //opponent
        TvDuelloStartingOpponentName.setText(event.Username);
        TvDuelloStartingOpponentLocation.setText(event.Location);
        UtilHelper.LoadProfileImage(ImgDuelloStartingOpponent, event.ImageUrl);
        TvDuelloStartingOpponentTotalScore.setText(String.format(getString(R.string.str_duello_total_score), String.valueOf(event.TotalScore)));
        TvDuelloStartingOpponentTotalWin.setText(String.format(getString(R.string.str_duello_win_counter), String.valueOf(event.TotalWinCounter)));

        // The game starts 5 seconds after the opponent's info has come in and this player's info
        // was delivered. Whichever of this handler and UserInfoDeliveredEvent sees both flags
        // schedules NewGame, and NewGame's STARTED check ignores a repeat.
        if (DUELLO_STATUS.IsGoneUserInfo && DUELLO_STATUS.IsCameUserInfo) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RelLayoutDuelloStarting.setVisibility(RelativeLayout.GONE);
                    mShimmerDuelloStarting.cancel();

                    NewGame();
                }
            }, 5000);
        }

        LnLayoutOpponentPanel.setVisibility(View.VISIBLE);
        TvOpponentName.setText(DUELLO_META.OpponentUsername);
        UtilHelper.LoadProfileImage(ImgOpponentProfile, DUELLO_META.OpponentImageUrl);
    }

    /**
     * Delivery receipt for this player's user info; it supplies the other half of the start
     * condition checked in UserInfoListener.
     */
    @Subscribe
    public void UserInfoDeliveredEvent(UserInfoDeliveredEvent event) {
        DUELLO_STATUS.IsGoneUserInfo = true;

        if (DUELLO_STATUS.IsGoneUserInfo && DUELLO_STATUS.IsCameUserInfo) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RelLayoutDuelloStarting.setVisibility(RelativeLayout.GONE);
                    mShimmerDuelloStarting.cancel();

                    NewGame();
                }
            }, 5000);
        }
    }

    //endregion

    private AlertDialog AskDuelloExit() {
        // Confirmation for leaving a running duel: Yes stops the main clock, leaves the room and
        // closes the screen; No only closes the box.
        AlertDialog myQuittingDialogBox =
                new AlertDialog.Builder(this)
                        // set title and message
                        .setTitle(getString(R.string.str_warning))
                        .setMessage(getString(R.string.str_duello_ask_exit))

                        .setPositiveButton(getString(R.string.str_yes), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                TimeStop();

                                leaveRoom();

                                finish();
                            }
                        })

                        .setNegativeButton(getString(R.string.str_no), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        })
                        .create();

        return myQuittingDialogBox;
    }

    /**
     * Closes the screen with a no-connection message when offline; during a duel every clock tick
     * calls it.
     */
    public void CheckInternet() {
        if (!UtilHelper.isConnected()) {
            TimeStop();

            Toast.makeText(GameActivity3.this, getString(R.string.str_noconnection), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    //endregion

    //region Quiz review

    public void addLike() {
        // Like and dislike are sent as reviews of the current question.
        addReview(PwmEnumQuizReviewType.LIKE, gameModel.CURRENT_QUESTION.Id);
    }

    public void addDislike() {
        addReview(PwmEnumQuizReviewType.DISLIKE, gameModel.CURRENT_QUESTION.Id);
    }

    /**
     * Sends a review of the given type for questionId when reviews are enabled, the device is
     * online and the login flag is not "0". The response replaces all four num_of_* counts; errors
     * are only logged.
     */
    public void addReview(final PwmEnumQuizReviewType type, final String questionId) {
        if (!ConfigHelper.IsEnableQuizReview) {
            return;
        }

        try {
            if (UtilHelper.isConnected()
                    && !localDataHelper.GetData(LocalDataHelper.KeyIsUserLogin).equals("0")) {
                PwmReqAddQuizReview pwmReqAddQuizReview = new PwmReqAddQuizReview();
                pwmReqAddQuizReview.setUserId(UtilHelper.GetUserId());
                pwmReqAddQuizReview.setAppId(UtilHelper.GetWebServiceAppId());
                pwmReqAddQuizReview.setReviewType(type);
                pwmReqAddQuizReview.setQuizNo(questionId);

                WebServiceClientVolley client = new WebServiceClientVolley();
                client.addQuizReview(pwmReqAddQuizReview, new Response.Listener<PwmRespAddQuizReview>() {
                    @Override
                    public void onResponse(PwmRespAddQuizReview res) {
                        try {
                            if (res == null) {
                                Log.e("QuizReview null ", "res=null");
                            } else {
                                num_of_Dislike = res.getDislikeCount();
                                num_of_False = res.getWrongCount();
                                num_of_Like = res.getLikeCount();
                                num_of_True = res.getCorrectCount();

                                Log.i("QuizReview nonused", String.valueOf(num_of_True) + String.valueOf(num_of_False) + String.valueOf(num_of_Like) + String.valueOf(num_of_Dislike));
                            }
                        } catch (Exception ex) {
                            Log.e("QuizReview onResponse", ex.toString());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("QuizReview Error", volleyError.toString());
                    }
                });
            }
        } catch (Exception ex) {
            Log.e("QuizReview Exception", ex.toString());
        }
    }

    //endregion
}
