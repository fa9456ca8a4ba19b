// Stand-in for TweetComposer of Twitter Kit, which no reachable registry serves: opens the
// tweet web intent built from the text and the url.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {

    public static class Builder {

        private final Context context;
        private String text;
        private URL url;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public void show() {
            Uri.Builder uri = Uri.parse("https://twitter.com/intent/tweet").buildUpon();
            if (text != null) {
                uri.appendQueryParameter("text", text);
            }
            if (url != null) {
                uri.appendQueryParameter("url", url.toString());
            }
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri.build()));
        }
    }
}
