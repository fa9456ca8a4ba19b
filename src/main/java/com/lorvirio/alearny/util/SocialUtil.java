/*
 * Shares a story as plain text through the system chooser. The share_message_url resource is
 * filled with the story title, its text and APPLICATION_SHORT_LINK.
 */
package com.lorvirio.alearny.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lorvirio.alearny.R;
import com.lorvirio.alearny.model.Story;

public class SocialUtil {

    public static final String APPLICATION_SHORT_LINK = "https://goo.gl/yQeF66";
    public static final String APPLICATION_LINK = "https://play.google.com/store/apps/details?id=com.lorvirio.alearny";

    public static void share(Context context, Story story) {
        String shareBody;

        shareBody = String.format(context.getString(R.string.share_message_url),
                story.getTitle(), story.getStory(), APPLICATION_SHORT_LINK);

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        // From API 21 the share target opens as its own document in recents. Older versions use
        // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET, so relaunching the task from home drops the share
        // screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        } else {
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        String chooserTitle = "How do you want to share?";
        context.startActivity(Intent.createChooser(sendIntent, chooserTitle));
    }

}
