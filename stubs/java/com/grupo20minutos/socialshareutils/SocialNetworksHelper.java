// Stand-in for the maker's social share helper library (not served here), written for this app;
// not the library's own code. It starts a real share intent.
package com.grupo20minutos.socialshareutils;

import android.content.Context;
import android.content.Intent;

/**
 * Shares a title and link as plain text through the system chooser.
 */
public class SocialNetworksHelper {

    private final String chooserTitle;
    private final String message;
    private final Context context;

    public SocialNetworksHelper(String chooserTitle, String message, Context context) {
        this.chooserTitle = chooserTitle;
        this.message = message;
        this.context = context;
    }

    /**
     * Opens the chooser with the title as subject and "message title url" as text. The chooser
     * is started as a new task, since the context may be the application context.
     */
    public void shareButtonClickHandler(String title, String url) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, message + " " + title + " " + url);

        Intent chooser = Intent.createChooser(send, chooserTitle);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
