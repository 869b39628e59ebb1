package com.dallalor.bloodsugar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.RatingBar;

/**
 * Rating dialog that MainActivity.make_star2 shows once: picking stars opens this app's store page,
 * when an app handles market links, and closes the dialog. Back closes it too.
 */
public class StarsDialog extends Dialog {

    private Activity activity;

    public StarsDialog(Activity activity, Context ctx) {
        super(ctx);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_stars);

        RatingBar stars = findViewById(R.id.ratingBar);
        stars.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                }
                dismiss();
            }
        });
    }
}
