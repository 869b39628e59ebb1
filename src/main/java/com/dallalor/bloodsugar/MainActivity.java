/*
 * Runs the scan screen. Holding a finger on the field starts a line moving down it with sound and
 * vibration. When the line reaches the bottom, a random reading is stored in Pvariable.mgdl and
 * the activity restarts itself to display it. Releasing early resets the line. The screen also
 * toggles sound, handles the rating buttons and steps the shared interstitial countdown on
 * creation.
 */
package com.dallalor.bloodsugar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends AppCompatActivity {





    /**
     * Scan state shared by the touch listener and runnableLight: thisY is the line's current top,
     * yMax is the stop position and thisPosY is the start position restored on release.
     */
    private static int thisY, yMax, maxLastY;
    private final static Handler row_listener = new Handler();
    /**
     * Stays false until the first press after each onCreate, so yMax and thisPosY are captured
     * from the line's initial layout only once.
     */
    private static boolean listen_tostart;
    private ImageView k_row, k_field;
    private static int thisPosY;
    private Typeface style_f;
    private Vibrator vib;
    private Context this_context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_main);



        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        this_context = this;

        try{
            if (!Pvariable.lastActivityFramework) {
                if (Pvariable.adsCounter > 0) {
                    if (InterstitialHandler.mInterstitialAd.isLoaded()) {
                        if (Pvariable.adShowed) {
                            Pvariable.adShowed = false;
                            Pvariable.counterVar = (int) (Math.random() * Pvariable.adsCounter);
                        } else {
                            if (Pvariable.counterVar == 0) {
                                InterstitialHandler.mInterstitialAd.show();
                                Pvariable.adShowed = true;
                            } else
                                Pvariable.counterVar--;
                        }
                    } else {
                        InterstitialHandler.requestNewInterstitial();
                    }
                }
            }
            Pvariable.lastActivityFramework = false;
        }
        catch (Exception e) {
            try{
                new InterstitialHandler(this);
            }
            catch (Exception e2)
            {

            }
        }



        // The scan fields are static and outlive the restarted activity, so this reset makes the
        // next press capture fresh positions.
        listen_tostart = false;

        vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);


        k_field = findViewById(R.id.imageView);
        k_row   = findViewById(R.id.imageView12);

        k_field.setOnTouchListener(touch);

        ImageView soundOn = findViewById(R.id.soundOn);
        if (Pvariable.soundTurnOff) soundOn.setImageResource(R.drawable.tune_stop);
        else soundOn.setImageResource(R.drawable.tune_start);
        TextView k_text1 = findViewById(R.id.textView);
        TextView k_text2 = findViewById(R.id.textView1);


        // A failure to load the font or to apply it is ignored, which leaves the default typeface
        // in place.
        try {
            style_f = Typeface.createFromAsset(getAssets(), "fonts/digit.ttf");
        }catch (Exception ex){}

        try {
            k_text2.setTypeface(style_f);
        }catch (Exception ex){}

        try {
            k_text1.setTypeface(style_f);
        }catch (Exception ex){}

        // Shows mg/dL and mmol/L, using integer division by 18; for example, 85 is shown as 4.
        k_text2.setText(Pvariable.mgdl + " ");
        k_text1.setText((Pvariable.mgdl / 18) + " ");

    }

    public void alertF(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set the message text
        builder.setTitle(getString(R.string.app_info1title));
        builder.setMessage(getString(R.string.app_info3msg));

        // Add a button
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int i) {
            }
        }).show();
    }

    /**
     * Flips the sound flag and restarts the activity with its own intent, so onCreate redraws the
     * sound icon.
     */
    public void playSoundOnOff(View view) {

        Pvariable.soundTurnOff = !Pvariable.soundTurnOff;

        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Opens the market listing until OPENTIMES has been stored as 1, and after that only shows the
     * info alert. The market intent is started only if some app can handle it.
     */
    public void make_star(View view){
        try{
            SharedPreferences sp = this_context.getSharedPreferences(Pvariable.RATEIT, Context.MODE_PRIVATE);

            if (sp.getInt(Pvariable.OPENTIMES, 0) != 1)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
            else alertF();

        }catch(Exception e){

        }

    }

    /**
     * Stores OPENTIMES as 1 before showing StarsDialog, so any later tap on either rating button
     * falls through to the info alert.
     */
    public void make_star2(View view){
        try{

            SharedPreferences sp = this_context.getSharedPreferences(Pvariable.RATEIT, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            if (sp.getInt(Pvariable.OPENTIMES, 0) != 1) {
                editor.putInt(Pvariable.OPENTIMES, 1).commit();

                StarsDialog dialog = new StarsDialog(MainActivity.this, this_context);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }else alertF();
        }catch(Exception e){

        }

    }

    private View.OnTouchListener touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Lets the view run its own touch handling first. Returning true below consumes the
            // gesture, so the later UP or CANCEL event reaches this listener.
            v.onTouchEvent(event);

            if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){

                row_listener.removeCallbacks(runnableLight);
                k_field.setImageResource(R.drawable.field_structure);
                k_row.setVisibility(View.INVISIBLE);
                // Releasing before the bottom, or a cancelled gesture, cancels the scan and puts the
                // line back at its first recorded position.
                k_row.setY(thisPosY);

                    try {
                        if (Tons.tune == null)
                            Tons.tune = new Ton(R.raw.tune_w, MainActivity.this.this_context);
                        if (!Pvariable.soundTurnOff)
                            Tons.tune.stopPlaying();
                    } catch (Exception c) {
                    }

            }else if (event.getAction() == MotionEvent.ACTION_DOWN) {


                k_field.setImageResource(R.drawable.field_structure_clicked);
                k_row.setVisibility(View.VISIBLE);

                // maxLastY is where the line's top sits when its bottom touches the field's
                // bottom. For example, a field bottom of 900 and a line height of 20 give 880.
                thisY = k_row.getTop();
                maxLastY = k_field.getBottom() - k_row.getHeight();


                if (!listen_tostart){
                    yMax = maxLastY;
                    listen_tostart = true;
                    thisPosY = thisY;
                }

                // Starts the stepping loop at 20 ms per pixel, so 300 pixels of travel take about
                // six seconds.
                row_listener.postDelayed(runnableLight, 1);

                try {
                    if (Tons.tune == null)
                        Tons.tune = new Ton(R.raw.tune_w, MainActivity.this.this_context);
                    if (!Pvariable.soundTurnOff)
                        Tons.tune.playNote();
                } catch (Exception c) {
                }


                // Vibration follows the same sound flag as the tune.
                if (!Pvariable.soundTurnOff)
                    vib.vibrate(100);

            }

            return true;
        }
    };

    private final Runnable runnableLight = new Runnable() {
        public void run() {

            // Moves the line down one pixel on each run.
            thisY++;

            if (thisY >= yMax){

                if (!Pvariable.soundTurnOff)
                    vib.vibrate(100);


                try {

                        if (Tons.tune == null)
                            Tons.tune = new Ton(R.raw.tune_w, MainActivity.this.this_context);
                        if (!Pvariable.soundTurnOff)
                            Tons.tune.stopPlaying();

                } catch (Exception c) {}


                if (Pvariable.mode == 0 ) {
                    // Math.round gives 0 to 1000 and integer division by 100 gives 0 to 10. Mode 0
                    // therefore yields 80 to 90, mode 1 yields 180 to 190, and any other mode
                    // yields 130 to 140.
                    Pvariable.mgdl = (int)(Math.round(Math.random() * 1000) / 100) + 80;
                }else if (Pvariable.mode == 1){
                    Pvariable.mgdl = (int)(Math.round(Math.random() * 1000) / 100) + 180;
                }else {
                    Pvariable.mgdl = (int)(Math.round(Math.random() * 1000) / 100) + 130;
                }
                // Restarting with the same intent makes onCreate show the new value and reset the
                // scan state.
                Intent intent = getIntent();
                finish();
                startActivity(intent);

            }else {
                k_row.setY(thisY);
                // Reschedules itself until yMax is reached, and the touch listener removes it on
                // release.
                row_listener.postDelayed(this, 20);
            }
        }
    };
}
