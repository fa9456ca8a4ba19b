/*
 * A modal dialog that asks the user to rate the app, with a rate button and a no-thanks button
 * that both go to one click handler. onCreate builds the view, blocks back-press and outside-touch
 * cancelling, and registers the dialog as the listener for both buttons. A click on either button
 * marks the dialog as shown in AppSettings, logs which choice was made, may open the store page,
 * and then dismisses the dialog.
 */
package com.lorvirio.alearny.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorvirio.alearny.AppSettings;
import com.lorvirio.alearny.R;
import com.lorvirio.alearny.analytics.Tracker;
import com.lorvirio.alearny.util.SocialUtil;
import com.lorvirio.alearny.util.TextUtil;

public class RateAppDialog extends Dialog implements View.OnClickListener {
    public static final String APP_URL = "market://details?id=com.lorvirio.alearny";

    public RateAppDialog (Context context) {
        super(context);
    }

    public RateAppDialog (Context context, int theme) {
        super(context, theme);
    }

    protected RateAppDialog (Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rateapp);

        // With cancelling off, back press and outside touches do nothing, so the buttons, through
        // onClick, are the user's way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        final TextView textTitle = (TextView) findViewById(R.id.text_title);
        TextUtil.setDefaultTypeface(getContext(), textTitle);

        final TextView buttonRate = (TextView) findViewById(R.id.button_rate);
        TextUtil.setDefaultTypeface(getContext(), buttonRate);
        buttonRate.setOnClickListener(this);
        final TextView buttonNothanks = (TextView) findViewById(R.id.button_nothanks);
        TextUtil.setDefaultTypeface(getContext(), buttonNothanks);
        buttonNothanks.setOnClickListener(this);
    }

    @Override
    public void onClick (View view) {
        // Runs before the switch, so both buttons mark the dialog as shown.
        AppSettings.getInstance().setRatedialogShown();
        switch (view.getId()) {
        case R.id.button_rate:
            Tracker.logRatemePopupPressed("rate");
            // The market: URI needs an installed store app to handle it; when none exists,
            // ActivityNotFoundException leads to the web link in SocialUtil.APPLICATION_LINK
            // instead.
            try {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(APP_URL)));
            } catch (ActivityNotFoundException e) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SocialUtil.APPLICATION_LINK)));
            }
            break;
        case R.id.button_nothanks:
            Tracker.logRatemePopupPressed("cancel");
            break;
        default:
            break;
        }
        // Reached after every branch, so each click closes the dialog.
        dismiss();
    }
}
