/*
 * Shows the end-of-game result screen. It reads the score, title, question, answer and review
 * counts from the launching intent, fills the panel and wires its buttons. The New game and
 * main-menu buttons both go through an ad popup, and the popup's close callback does the actual
 * navigation. New game first checks play limits and may open the store instead. Like and dislike
 * post a review to the web service, a weekly score position is fetched every ShowScoreFrequency
 * games to show rank changes, and Share renders the panel into a PNG with a banner for the system
 * chooser.
 */
package az.ustad.vgadajslovo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import az.ustad.vgadajslovo.Duello.BaseDuelloActivity;
import az.ustad.vgadajslovo.Duello.DuelloMeta;
import az.ustad.vgadajslovo.Duello.DuelloStatus;
import az.ustad.vgadajslovo.Service.AdHelper;
import az.ustad.vgadajslovo.Service.AppController;
import az.ustad.vgadajslovo.Service.LocalDataHelper;
import az.ustad.vgadajslovo.Service.UtilHelper;
import az.ustad.vgadajslovo.Util.ConfigHelper;
import az.ustad.vgadajslovo.webmodel.PwmEnumDateInterval;
import az.ustad.vgadajslovo.webmodel.PwmEnumQuizReviewType;
import az.ustad.vgadajslovo.webmodel.PwmReqAddQuizReview;
import az.ustad.vgadajslovo.webmodel.PwmReqGetTopRating;
import az.ustad.vgadajslovo.webmodel.PwmRespAddQuizReview;
import az.ustad.vgadajslovo.webmodel.PwmRespGetScorePosition;
import az.ustad.vgadajslovo.webmodel.WebServiceClientVolley;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GameOver extends BaseDuelloActivity {
    /**
     * Score of the finished game; it is shown formatted and also passed to getScorePosition, and
     * defaults to 0 when the intent has no such extra.
     */
    int odul;
    String Title;
    /**
     * Whether the finished game was a duel; it selects the duel play limits, the duel button label
     * and the extras given to the next game.
     */
    Boolean IsDuello = false;
    Boolean showUserName;
    DuelloMeta DUELLO_META;
    DuelloStatus DUELLO_STATUS;
    AdHelper adHelper;
    String CURRENT_QUESTION;
    String CURRENT_ANSWER;
    String QUESTION_ID;

    /**
     * Answer and review counts for the current question, taken from the intent; a like or dislike
     * overwrites them with the server's figures when the review call returns.
     */
    private int num_of_True;
    private int num_of_False;
    private int num_of_Like;
    private int num_of_Dislike;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before the layout exists; missing string extras stay null, which
        // showReview checks for before using the question and answer.
        CURRENT_QUESTION  = getIntent().getStringExtra("CURRENT_QUESTION");
        CURRENT_ANSWER  = getIntent().getStringExtra("CURRENT_ANSWER");
        odul  = getIntent().getIntExtra("odul",0);
        Title  = getIntent().getStringExtra("Title");
        showUserName  = getIntent().getBooleanExtra("showUserName",false);
        IsDuello  = getIntent().getBooleanExtra("IsDuello",false);
        QUESTION_ID  = getIntent().getStringExtra("QUESTION_ID");

        num_of_True  = getIntent().getIntExtra("num_of_True",0);
        num_of_False  = getIntent().getIntExtra("num_of_False",0);
        num_of_Like  = getIntent().getIntExtra("num_of_Like",0);
        num_of_Dislike  = getIntent().getIntExtra("num_of_Dislike",0);

        // Settings are loaded first because UtilHelper.settings.GameMode is read later when
        // leaving the screen.
        UtilHelper.LoadSettings();
        setContentView(R.layout.activity_gameover);

        adHelper=new AdHelper(this);

        // Init hides the score-position line, so getScorePosition has to run after it to be able
        // to show that line again.
        Init();
        showReview();
        getScorePosition(odul);

    }
    @Override
    public void onBackPressed() {
        // Back acts like the main-menu button: an ad popup may appear first, and the activity
        // finishes from the popup callback.
        MainScreen();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    public void showReview(){
        try{
            // The review panel is hidden only when the four counts add up to zero, e.g. 0+0+0+0
            // gives 0 < 1; any count of 1 or more makes it visible.
            if ((num_of_True+num_of_False+num_of_Like+num_of_Dislike)<1)
                findViewById(R.id.llDialogGameOverReview).setVisibility(View.GONE);
            else
                findViewById(R.id.llDialogGameOverReview).setVisibility(View.VISIBLE);

            ((TextView)findViewById(R.id.tvDialogGameOverTrue)).setText(String.valueOf(num_of_True));
            ((TextView)findViewById(R.id.tvDialogGameOverFalse)).setText(String.valueOf(num_of_False));
            ((TextView)findViewById(R.id.tvDialogGameOverLike)).setText(String.valueOf(num_of_Like));
            ((TextView)findViewById(R.id.tvDialogGameOverDislike)).setText(String.valueOf(num_of_Dislike));


            TextView tvDialogGameOverSoru= findViewById(R.id.tvDialogGameOverSoru);
            TextView tvDialogGameOverCavab= findViewById(R.id.tvDialogGameOverCavab);
            // Questions longer than 140 characters are cut to their first 138 and given an
            // ellipsis; null questions, or those of 5 characters or fewer, leave the text view as
            // laid out.
            if (CURRENT_QUESTION!=null && CURRENT_QUESTION.length() > 140 ){
                tvDialogGameOverSoru.setText(getString(R.string.str_question)+" "+ UtilHelper.fromHtml(CURRENT_QUESTION.substring(0,138))+"...");
            }else if (CURRENT_QUESTION!=null && CURRENT_QUESTION.length() > 5 ){
                tvDialogGameOverSoru.setText(getString(R.string.str_question)+" "+ UtilHelper.fromHtml(CURRENT_QUESTION));
            }
            if (CURRENT_ANSWER!=null)
                tvDialogGameOverCavab.setText(getString(R.string.str_answer)+ " "+UtilHelper.fromHtml(CURRENT_ANSWER));

            final Button btnDialogGameOverLike = findViewById(R.id.btnDialogGameOverLike);
            final Button btnDialogGameOverDislike = findViewById(R.id.btnDialogGameOverDislike);

            // Both buttons are disabled and dimmed on the first tap, so only one of the two
            // reviews can be sent from this screen.
            btnDialogGameOverLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnDialogGameOverDislike.setEnabled(false);
                    btnDialogGameOverLike.setEnabled(false);
                    btnDialogGameOverDislike.setAlpha(.7f);
                    btnDialogGameOverLike.setAlpha(.7f);
                    // The shown count is the intent value plus one, set at once; the server
                    // response arrives later and only updates the fields, not this text.
                    addLike();
                    ((TextView)findViewById(R.id.tvDialogGameOverLike)).setText(String.valueOf( num_of_Like + 1));

                }
            });
            btnDialogGameOverDislike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnDialogGameOverDislike.setEnabled(false);
                    btnDialogGameOverLike.setEnabled(false);
                    btnDialogGameOverDislike.setAlpha(.7f);
                    btnDialogGameOverLike.setAlpha(.7f);
                    // Same as the like path: the local count is bumped right away, independent of
                    // whether the request succeeds.
                    addDislike();
                    ((TextView)findViewById(R.id.tvDialogGameOverDislike)).setText(String.valueOf( num_of_Dislike + 1));
                }
            });

        }catch (Exception e){
            // Any failure here, such as a missing view, is only logged, and the parts already set
            // stay as they are.
            Log.e("ShowReview Exception",e.toString() );

        }

    }


    private void NewGame()
    {

        // Non-duel games check the general limit and duel games the weekly or daily duel limit;
        // hitting a limit opens the store and closes this screen instead of starting a game.
        if (!IsDuello&&(UtilHelper.isOverLimit(0)) || (IsDuello&&(UtilHelper.isDuelWeekOverLimit(0) || UtilHelper.isDuelDayOverLimit(0)) ))
        {
            trackScreen("OverLimit");
            Intent intent = new Intent(this, StoreActivity.class);
            startActivity(intent);
            finish();
        }
        else
        {
            // Both intents target the same game activity with the same extras; the ad callback
            // picks one by GameMode.
            final Intent intent = new Intent(this, GameActivity3.class);
            final Intent intent3 = new Intent(this, GameActivity3.class);
            if (IsDuello){
                // A duel replay starts a random duel with an empty invite id.
                Bundle b=new Bundle();
                b.putBoolean("IsDuello",true);
                b.putString("DuelloType", "Random");
                b.putString("InviteId","");
                intent.putExtras(b);
                intent3.putExtras(b);
            }
            trackScreen("NewGame clicked");

            // The callback is set before ShowAdPopup, so starting the next game and finishing this
            // screen happen in the callback when the popup closes.
            adHelper.setAdCallback(new AdHelper.AdCallback() {
                @Override
                public void onPopupClosed() {
                    if (UtilHelper.settings.GameMode.equals("3"))
                        startActivity(intent3);
                    else
                        startActivity(intent);
                    trackScreen("NewGame adClosed");

                    finish();
                }
            });
            // GameMode "3" uses the duel ad frequency; every other mode uses the normal one.
            if (UtilHelper.settings.GameMode.equals("3"))
                adHelper.ShowAdPopup("newgame", ConfigHelper.DuelloAdFrequency);
            else
                adHelper.ShowAdPopup("newgame", ConfigHelper.AdFrequency);
        }

    }

    /**
     * As in NewGame, finish is called inside the ad callback and not directly.
     */
    private void MainScreen()
    {
        trackScreen("MainScreen clicked");

        adHelper.setAdCallback(new AdHelper.AdCallback() {
            @Override
            public void onPopupClosed() {
                finish();
                trackScreen("MainScreen adClosed");

            }
        });
        if (UtilHelper.settings.GameMode.equals("3"))
            adHelper.ShowAdPopup("newgame", ConfigHelper.DuelloAdFrequency);
        else
            adHelper.ShowAdPopup("newgame", ConfigHelper.AdFrequency);
    }


    /**
     * Fills the fixed parts of the panel and attaches the button listeners. Any exception ends the
     * rest of the setup silently, so views after a failing step keep their layout defaults and no
     * listeners.
     */
    public  void  Init() {
        try{
            final TextView tvScorePos = findViewById(R.id.TvDialogGameOverScorePos);
            TextView tvOdul = findViewById(R.id.tvDialogGameOverOdul);
            TextView tvTitle = findViewById(R.id.TvDialogGameOverTitle);
            TextView tvTitle2 = findViewById(R.id.TvDialogGameOverTitle2);
            Button btnNewGame = findViewById(R.id.btnDialogGameOverNewGame);
            Button btnMain = findViewById(R.id.btnDialogGameOverMain);
            Button btnShare = findViewById(R.id.btnDialogGameOverShare);
            Button btnMinimize = findViewById(R.id.btnDialogMinimize);
            TextView tvTime = findViewById(R.id.TvDialogGameOverTime);

            // Stays hidden until getScorePosition receives a positive place from the server.
            tvScorePos.setVisibility(View.GONE);


            if (IsDuello)
                btnNewGame.setText(getText(R.string.str_duello_new));

            // The guest name under the title appears only when the intent asked for it; otherwise
            // the line is cleared.
            if (showUserName)
                tvTitle2.setText(localDataHelper.GetData(LocalDataHelper.KeyGuestName));
            else
                tvTitle2.setText("");

            btnShare.setVisibility(View.VISIBLE);

            // Stamps the moment the screen opened in hour:minute then day-month-year order, with
            // the digits converted for the locale.
            DateFormat df = new SimpleDateFormat("HH:mm  dd-MM-yyyy");
            String date = df.format(Calendar.getInstance().getTime());
            tvTime.setText(UtilHelper.convertNumbersToLocale(date));

            tvTitle.setText(Title);
            // Any commas in the ToMoney output are replaced by spaces before locale digit
            // conversion.
            tvOdul.setText(UtilHelper.convertNumbersToLocale(UtilHelper.ToMoney(odul).replace(',',' ')));

            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });
            btnMinimize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    minimize();
                }
            });

            btnNewGame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewGame();
                }
            });
            btnMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainScreen();
                }
            });

        }catch (Exception ignored)	{

        }
    }

    public void trackScreen(String scrn) {
        AppController.getInstance().trackEvent("screenGameOver", "sGameOver_" + scrn, "");
    }
    /**
     * Shrinks the window to a top-aligned strip a third of the panel's current height, e.g. a 900
     * px tall panel gives a 300 px window, and hides share, points and review. It uses the size
     * measured at click time, so the panel has to be laid out already.
     */
    public void minimize(){
        LinearLayout llRating = findViewById(R.id.TvDialogGameOverInfo);
        LinearLayout llGameoverPoints = findViewById(R.id.llGameoverPoints);
        LinearLayout llGameoverReview = findViewById(R.id.llDialogGameOverReview);

        findViewById(R.id.btnDialogGameOverShare).setVisibility(View.GONE);
        llGameoverPoints.setVisibility(View.GONE);
        llGameoverReview.setVisibility(View.GONE);
        getWindow().setLayout(llRating.getWidth(), (llRating.getHeight()/3));
        llRating.setGravity(Gravity.TOP);
        llRating.setPadding(0, 60, 0, 0);
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        trackScreen("dialogEnd_buttonMinimize");
        wlp.gravity = Gravity.TOP;
        window.setAttributes(wlp);
    }
    /**
     * Captures the result panel without its buttons, title and review, puts those back, then
     * stacks the share banner, scaled to the panel's width, above the capture, scales the result
     * to 1080 px wide and passes it to shareImage.
     */
    @SuppressLint("NewApi")
    public void share(){
        Bitmap bmap;
        Bitmap img;
        LinearLayout llRating = findViewById(R.id.TvDialogGameOverInfo);
        // Review visibility is saved because it may already be GONE; restoring it to VISIBLE would
        // show a review block that had been hidden.
        int reviewVisibility = findViewById(R.id.llDialogGameOverReview).getVisibility();

        // hide the controls while the result panel is rendered into a bitmap
        findViewById(R.id.btnDialogGameOverShare).setVisibility(View.GONE);
        findViewById(R.id.btnDialogGameOverNewGame).setVisibility(View.GONE);
        findViewById(R.id.btnDialogGameOverMain).setVisibility(View.GONE);
        findViewById(R.id.btnDialogMinimize).setVisibility(View.GONE);
        // The title becomes INVISIBLE rather than GONE, so its space stays in the captured image.
        findViewById(R.id.TvDialogGameOverTitle).setVisibility(View.INVISIBLE);
        findViewById(R.id.llDialogGameOverReview).setVisibility(View.GONE);
        llRating.setBackgroundResource(R.drawable.background_ver);
        llRating.setDrawingCacheEnabled(true);

        img = llRating.getDrawingCache();
        findViewById(R.id.btnDialogGameOverShare).setVisibility(View.VISIBLE);
        findViewById(R.id.btnDialogGameOverNewGame).setVisibility(View.VISIBLE);
        findViewById(R.id.btnDialogGameOverMain).setVisibility(View.VISIBLE);
        findViewById(R.id.btnDialogMinimize).setVisibility(View.VISIBLE);
        findViewById(R.id.TvDialogGameOverTitle).setVisibility(View.VISIBLE);
        findViewById(R.id.llDialogGameOverReview).setVisibility(reviewVisibility);
        bmap = BitmapFactory.decodeResource(getResources(), R.drawable.sharebar);
        try {

            llRating.setBackground(null);

            Canvas canvas = new Canvas(img);
            canvas.drawBitmap(img, 0, 0, null);
            int width =img.getWidth();
            int height = img.getHeight();
            img = Bitmap.createScaledBitmap(img, width, height, false);
            width =img.getWidth();
            height = img.getHeight();


            int width2 = bmap.getWidth();
            int height2 = bmap.getHeight();
            // Scale factor that fits the banner to the panel width, e.g. a 720 px panel and a
            // 1440x200 banner give 0.5 and a 720x100 banner.
            float scl = (float)width/width2;
            int neww = (int)(width2*scl);
            int newh = (int)(height2*scl);

            bmap = Bitmap.createScaledBitmap(bmap, neww, newh, false);
            // Banner on top, panel capture below it.
            img=combineImages(bmap,img);
            Bitmap tmpImg ;
            try{
                // Height keeps the aspect ratio: a 720x1300 image becomes 1080x1950
                // (1080*1300/720). If this call throws an exception, an 800 px width is tried
                // instead.
                tmpImg = Bitmap.createScaledBitmap(img, 1080, (1080 * img.getHeight() / img.getWidth()), false);
            }
            catch (Exception e) {
                tmpImg = Bitmap.createScaledBitmap(img, 800, (800 * img.getHeight() / img.getWidth()), false);
            }

            img = tmpImg;
        } catch (Exception e) {
            // After a failure, img holds whatever stage was reached last (the raw capture or the
            // combined bitmap), and that is what gets shared.
            Log.i("excep", e.toString());
        }

        shareImage(img);
        // The drawing cache is turned off only after shareImage has written img, which may still
        // be the cache bitmap itself.
        llRating.setDrawingCacheEnabled(false);
    }

    public void shareImage(Bitmap img){

        try {
            // The image goes to images/image.png in the cache directory and replaces any earlier
            // share; the FileProvider authority is the package name plus ".fileprovider", which
            // has to match the provider's declared authority.
            File cachePath = new File(this.getCacheDir(), "images");
            cachePath.mkdirs(); // don't forget to make the directory
            try (FileOutputStream stream = new FileOutputStream(cachePath + "/image.png")) { // overwrites this image every time
                // PNG is lossless, so the quality value 70 has no effect on the output.
                img.compress(Bitmap.CompressFormat.PNG, 70, stream);
            }

            File imagePath = new File(this.getCacheDir(), "images");

            File newFile = new File(imagePath, "image.png");
            Uri contentUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", newFile);

            if (contentUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The read grant lets the receiving app open the content URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                startActivity(Intent.createChooser(shareIntent, "Choose an app"));
            }

            // The share event is tracked even when no URI was produced and no chooser was shown.
            this.trackScreen("dialogEnd_buttonShare");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stacks c above s in a new ARGB_8888 bitmap as wide as the wider input and as tall as both
     * together, e.g. 720x100 over 720x1300 gives 720x1400; a narrower input is left-aligned with
     * the rest of its row left transparent.
     */
    public Bitmap combineImages(Bitmap c, Bitmap s) {
        Bitmap cs = null;
        int width, height = 0;
        if(c.getWidth() > s.getWidth()) {
            width = c.getWidth();
            height = c.getHeight() + s.getHeight();
        } else {
            width = s.getWidth();
            height = c.getHeight() + s.getHeight();
        }
        cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(cs);
        comboImage.drawBitmap(c, 0f, 0f, null);
        comboImage.drawBitmap(s, 0f,c.getHeight(), null);
        return cs;
    }

    /// send review


    public void addLike(){
        addReview(PwmEnumQuizReviewType.LIKE,QUESTION_ID);
    }

    public void addDislike(){
        addReview(PwmEnumQuizReviewType.DISLIKE,QUESTION_ID);
    }

    /**
     * Sends only when connected and the stored login flag is not "0"; otherwise it returns
     * silently, although the click handler has already changed the shown count.
     */
    public void addReview(PwmEnumQuizReviewType type , final String questionId){
        try{
            if (!(UtilHelper.isConnected() && !localDataHelper.GetData(LocalDataHelper.KeyIsUserLogin).equals("0") ) )
                return;
            PwmReqAddQuizReview pwmReqAddQuizReview =new PwmReqAddQuizReview();
            pwmReqAddQuizReview.setUserId(UtilHelper.GetUserId());
            pwmReqAddQuizReview.setAppId(UtilHelper.GetWebServiceAppId());
            pwmReqAddQuizReview.setReviewType(type);
            pwmReqAddQuizReview.setQuizNo(questionId);

            WebServiceClientVolley client=new WebServiceClientVolley();
            client.addQuizReview(pwmReqAddQuizReview, new Response.Listener<PwmRespAddQuizReview>() {
                @Override
                public void onResponse(PwmRespAddQuizReview res) {
                    try{

                        if (res==null)
                            Log.e("QuizReview null ","res=null");
                        else
                        {
                            // Only the fields change here; the text views keep the values set by
                            // the click handler.
                            num_of_Dislike=res.getDislikeCount();
                            num_of_False=res.getWrongCount();
                            num_of_Like=res.getLikeCount();
                            num_of_True=res.getCorrectCount();
                            Log.i("QuizReview","en");
                        }

                    }
                    catch (Exception e)
                    {
                        Log.e("QuizReview onResponse",e.toString());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("QuizReview Error",volleyError.toString());
                }
            });


        }
        catch (Exception e)
        {
            Log.e("QuizReview Exception",e.toString());
        }

    }


    /**
     * Runs only when ShowScoreFrequency is non-zero and the stored game counter is a multiple of
     * it, e.g. frequency 5 runs at counts 0, 5 and 10; checking for zero first avoids a division
     * by zero in the modulo.
     */
    public void getScorePosition(final Integer score){
        if((ConfigHelper.ShowScoreFrequency != 0 ) && (localDataHelper.GetDataInt(LocalDataHelper.GameCounter) % ConfigHelper.ShowScoreFrequency== 0 )){
            // The previous weekly place is read before the request, so the response can be
            // compared with it.
            final int old_pos = localDataHelper.GetDataInt(LocalDataHelper.ScorePositionWeekALL);
            if ( (UtilHelper.isConnected() && !localDataHelper.GetData(LocalDataHelper.KeyIsUserLogin).equals("0") ) ){
                try {
                    PwmReqGetTopRating req = new PwmReqGetTopRating();
                    req.setAppId(UtilHelper.GetWebServiceAppId());
                    req.setUserId(UtilHelper.GetUserId());
                    req.setType(PwmEnumDateInterval.WEEK);
                    WebServiceClientVolley client = new WebServiceClientVolley();
                    client.getScorePosition(req,
                            new Response.Listener<PwmRespGetScorePosition>() {

                                @Override
                                public void onResponse(PwmRespGetScorePosition res) {
                                    // The new place is stored whatever its value, so the next
                                    // comparison starts from it.
                                    localDataHelper.SetData(LocalDataHelper.ScorePositionWeekALL, String.valueOf(res.getUserPlace()));
                                    if (res.getUserPlace() > 0){
                                        try{

                                            // A lower place number is a better rank: with a
                                            // positive score, an old place of 40 and a new one of
                                            // 25, the text shows a gain of 15 and place 25;
                                            // otherwise it shows only the place.
                                            if (score >0 && res.getUserPlace() < old_pos)
                                            {
                                                final TextView tvScorePos = findViewById(R.id.TvDialogGameOverScorePos);
                                                tvScorePos.setVisibility(View.VISIBLE);
                                                tvScorePos.setText(
                                                        UtilHelper.fromHtml(
                                                                getString(R.string.str_your_pos_difference1) +
                                                                        " <b><big>" +
                                                                        UtilHelper.ToMoney(old_pos - res.getUserPlace()).replace(",","").replace(".","") +
                                                                        "</big></b> " +
                                                                        getString(R.string.str_your_pos_difference2) +
                                                                        " " +
                                                                        getString(R.string.str_your_pos_num1) +
                                                                        " <b><big>" +
                                                                        UtilHelper.ToMoney(res.getUserPlace()).replace(",","").replace(".","") +
                                                                        "</big></b> " +
                                                                        getString(R.string.str_your_pos_num2)
                                                        ));

                                            }
                                            else
                                            {
                                                final TextView tvScorePos = findViewById(R.id.TvDialogGameOverScorePos);
                                                tvScorePos.setVisibility(View.VISIBLE);
                                                tvScorePos.setText(
                                                        UtilHelper.fromHtml(
                                                                getString(R.string.str_your_pos_num1) +
                                                                        " <b><big>" +
                                                                        UtilHelper.ToMoney(res.getUserPlace()).replace(",","").replace(".","") +
                                                                        "</big></b> " +
                                                                        getString(R.string.str_your_pos_num2)
                                                        ));
                                            }
                                        }catch (Exception e){ Log.i("excep1272",e.toString());}

                                    }
                                }
                            }
                            , new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    // Request errors go to UtilHelper.ErrorLog with the try-again
                                    // message.
                                    UtilHelper.ErrorLog(volleyError.getMessage(), getString(R.string.str_error_tryagain), true);
                                }
                            }
                    );
                }
                catch (Exception e){Log.i("excep1285",e.toString());}


            }


        }

    }


}
