/*
 * Runs the launch screen and reveals the start and share buttons after a five-second delay. Once
 * the statistics routing address and the icon count are known, it shows up to four promoted app
 * icons loaded from that address, and each icon opens its store page. A Handler polls for those
 * values from onResume and stops on pause, on stop or once the icons load. The start button clears
 * the shared reading, opens InfoActivity and steps the interstitial countdown.
 */
package com.dallalor.bloodsugar;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class Framework extends AppCompatActivity {

    /**
     * Package names of the promoted apps, used both for icon file names and for store links.
     */
    public static String APP1_PKG   = "";
    public static String APP2_PKG   = "";
    public static String APP3_PKG   = "";
    public static String APP4_PKG   = "";
    /**
     * A value of -1 means the count is not known yet and keeps the poller waiting. A value of 0
     * ends polling without showing any icons.
     */
    public static int  iconsAmount     = -1;


    ImageButton ib_app1, ib_app2, ib_app3, ib_app4;
    /**
     * Set once icons are requested, so that onResume no longer reposts the poller.
     */
    private boolean iconsLoaded = false;
    TextView textLoading;
    Button btn_start, btn_share;
    ProgressBar progress;


    /**
     * Icon edge sizes in pixels, used as a path segment of the icon URL.
     */
    private static final int RES_256 = 256;
    private static final int RES_128 = 128;
    private static final int RES_512 = 512;

    /**
     * Preference file and key that remember a 512 icon size once it has been chosen.
     */
    private static final String ICONS_PREFER = "ICONS_PREFER";
    private static final String ICON_SIZE    = "ICON_SIZE";

    /**
     * Scheme plus routing address, built by the poller before loadIcons runs.
     */
    private static String BASE_URL;

    /**
     * The handler is static but replaced in each init, and callbacks are removed from whichever
     * handler is current.
     */
    private static Handler handler;
    private Runnable loadIconsThread;
    private Context ctx;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        setContentView(R.layout.activity_framework);

        Stats.ex(this, "YOUR_STATS_ID", "YOUR_STATS_KEY");
        init();
    }

    private void init(){

        // The tune is created once per process. MainActivity creates it later if it is still null.
        if (!Pvariable.initialized) {
            Pvariable.initialized = true;

            try {
                Tons.tune = new Ton(R.raw.tune_w, Framework.this);
            } catch (Exception c) {

            }
        }

        ctx = this;

        ib_app1 = findViewById(R.id.ib_app1);
        ib_app2 = findViewById(R.id.ib_app2);
        ib_app3 = findViewById(R.id.ib_app3);
        ib_app4 = findViewById(R.id.ib_app4);


        handler = new Handler();

        loadIconsThread = new Runnable() {
            public void run() {

                String url = Stats.getRoutingIp(ctx);

                if (url.equals("0.0.0.0") || Framework.iconsAmount == -1){
                    handler.postDelayed(this, 100);
                }else{
                    BASE_URL = "http://" + url;
                    if (Framework.iconsAmount > 0) loadIcons();
                }
            }
        };

        setImageButtonActions();
        buttonPulseStart();


        btn_start   = findViewById(R.id.btn_start);
        btn_share   = findViewById(R.id.btn_share);
        progress    = findViewById(R.id.progressBar2);

        try {
            progress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN);
        }catch(Exception e){

        }

        textLoading = findViewById(R.id.textView);
        setButtonActions();

        // Creates the shared interstitial and starts its first load, which the start button's
        // countdown depends on.
        new InterstitialHandler(this);

        // Waits five seconds on a background thread, then switches to the UI thread to swap the
        // progress indicator for the buttons.
        Thread logoTimer = new Thread() {

            public void run() {
                try {
                    synchronized (this) {
                        wait(5000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btn_start.setVisibility(View.VISIBLE);
                                btn_share.setVisibility(View.VISIBLE);
                                progress.setVisibility(View.GONE);
                                textLoading.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        logoTimer.start();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Removing first prevents a second copy of the poller from being queued.
        stopHandler();

        try{
            if ((handler != null) && (!iconsLoaded))
                handler.postDelayed(loadIconsThread, 1);
        }catch(Exception e){}
    }

    @Override
    public void onPause()
    {
        super.onPause();
        stopHandler();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        stopHandler();
    }

    private void buttonPulseStart(){

        startPulse(ib_app1);
        startPulse(ib_app2);
        startPulse(ib_app3);
        startPulse(ib_app4);
    }

    private void startPulse(ImageButton btn){

        // Each icon scales to 95% over 850 ms and back again, repeating forever.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0.95f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0.95f);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(btn, pvhX, pvhY);
        anim.setDuration(850);
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.setRepeatMode(ObjectAnimator.REVERSE);
        anim.start();

    }

    /**
     * Removes any queued poller run, and does nothing while the handler is null.
     */
    private void stopHandler(){
        try {
            if (handler != null) handler.removeCallbacks(loadIconsThread);
        }catch (Exception e){}
    }


    private void setImageButtonActions(){

        // Each icon button opens its app's store page through an ACTION_VIEW intent.
        ib_app1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(generateStoreURL(APP1_PKG));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        ib_app2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(generateStoreURL(APP2_PKG));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        ib_app3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(generateStoreURL(APP3_PKG));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        ib_app4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(generateStoreURL(APP4_PKG));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    private void setButtonActions(){

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the string resource followed by this app's own store link.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + " " + generateStoreURL(getPackageName()));
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting counterVar to zero makes this tap show the interstitial if it is loaded
                // and the previous step did not show one. The last reading is also cleared.
                Pvariable.counterVar = 0;
                Pvariable.mgdl = 0;
                // Tells InfoActivity to skip its own countdown step, since this tap has already
                // performed one.
                Pvariable.lastActivityFramework = true;
                Intent intent = new Intent(Framework.this, InfoActivity.class);
                startActivity(intent);
                if (Pvariable.adsCounter > 0) {
                    if (InterstitialHandler.mInterstitialAd.isLoaded()) {
                        if (Pvariable.adShowed) {
                            Pvariable.adShowed = false;
                            Pvariable.counterVar = (int) (Math.random() * Pvariable.adsCounter);
                        } else {
                            if (Pvariable.counterVar == 0) {
                                InterstitialHandler.mInterstitialAd.show();
                                Pvariable.adShowed = true;
                            } else {
                                Pvariable.counterVar--;
                            }
                        }
                    } else {
                        InterstitialHandler.requestNewInterstitial();
                    }
                }
            }
        });
    }

    private void loadIcons(){

        RelativeLayout icons = findViewById(R.id.linearLayout2);
            icons.setVisibility(View.VISIBLE);

        RelativeLayout row1 = findViewById(R.id.row1);
        RelativeLayout row2 = findViewById(R.id.row2);

        // Row one holds icons 1 and 2, and row two holds icons 3 and 4. For example, a count of 3
        // shows both rows but only three buttons.
        if (iconsAmount >= 1) {

            row1.setVisibility(View.VISIBLE);

            if (iconsAmount >= 1)
                ib_app1.setVisibility(View.VISIBLE);

            if (iconsAmount >= 2)
                ib_app2.setVisibility(View.VISIBLE);
        }

        if (iconsAmount >= 3) {

            row2.setVisibility(View.VISIBLE);

            if (iconsAmount >= 3)
                ib_app3.setVisibility(View.VISIBLE);

            if (iconsAmount >= 4)
                ib_app4.setVisibility(View.VISIBLE);
        }

        SharedPreferences sp = ctx.getSharedPreferences(ICONS_PREFER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        int aval = sp.getInt(ICON_SIZE, -1);

        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // A Wi-Fi connection or a stored 512 choice selects 512 pixels. The choice is stored the
        // first time, so later launches on mobile data keep using 512.
        if ((mWifi.isConnected())||(aval == RES_512)){

            loadIconsRes(RES_512);

            if (aval != RES_512)
                editor.putInt(ICON_SIZE, RES_512).commit();

        }else {

            // Is mobile data connection device able to show High Definition images?
            Display display = this.getWindowManager().getDefaultDisplay();
            // Without Wi-Fi or a stored choice, the size follows screen area. At least 1920 x
            // 1080, which is 2073600 pixels, gets 256, while 1280 x 720, which is 921600 pixels,
            // gets 128.
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            // 1920 x 1080 pixels
            if ((width * height) >= 2073600) loadIconsRes(RES_256);
            else loadIconsRes(RES_128);
        }

        // Marks loading as done and cancels the poller, so it is not reposted on resume.
        iconsLoaded = true;
        stopHandler();
    }

    /**
     * Picasso loads each visible slot's icon asynchronously into its button.
     */
    private void loadIconsRes(int res){

        if (iconsAmount >= 1)
            Picasso.with(this).load(generateIconURL(APP1_PKG, res)).into(ib_app1);


        if (iconsAmount >= 2)
            Picasso.with(this).load(generateIconURL(APP2_PKG, res)).into(ib_app2);

        if (iconsAmount >= 3)
            Picasso.with(this).load(generateIconURL(APP3_PKG, res)).into(ib_app3);

        if (iconsAmount >= 4)
            Picasso.with(this).load(generateIconURL(APP4_PKG, res)).into(ib_app4);
    }

    /**
     * Builds BASE_URL/ic/<res>/<package with dots turned into underscores>.png. For example,
     * com.example.app at 256 gives .../ic/256/com_example_app.png. The same URL is also printed to
     * standard output.
     */
    private String generateIconURL(String pkg, int res){
        System.out.println(BASE_URL + "/ic/" + res + "/" + pkg.replace('.','_') + ".png");
        return BASE_URL + "/ic/" + res + "/" + pkg.replace('.','_') + ".png";
    }

    /**
     * Play Store web details page for the given package, used for the promoted icons and for the
     * share text.
     */
    private String generateStoreURL(String pkg){
        return "https://play.google.com/store/apps/details?id=" + pkg;
    }
}
