// Stand-in for ShareDialog of the Facebook SDK, which no reachable registry serves: hands the
// quote and the link on to the Facebook app as an ACTION_SEND intent.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<ShareLinkContent> contentType) {
        return true;
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(FACEBOOK_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, content.getQuote() + " " + content.getContentUrl());
        activity.startActivity(intent);
    }
}
