/*
 * Opens a share sheet for plain text that puts a fixed list of installed messaging and social apps
 * in front, and falls back to the system chooser over every plain-text handler when none of them
 * is installed.
 */
package com.evrebex.studywithgurpal5;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class NativeShareHelper {
    /**
     * Package names are matched exactly against activities that accept plain-text ACTION_SEND; the
     * order of the query results, not of this array, sets the order of the targets.
     */
    private static final String[] SOCIAL_APPS = {
            "com.whatsapp",                  // WhatsApp
            "org.telegram.messenger",        // Telegram
            "com.linkedin.android",          // LinkedIn
            "com.instagram.android",         // Instagram
            "com.facebook.orca",             // Messenger
            "com.facebook.katana",           // Facebook
            "com.twitter.android",           // Twitter
            "com.sharechat",                 // ShareChat
            "com.snapchat.android",          // Snapchat
    };

    public static void shareTextToSocialApps(Context context, String shareText) {
        Intent baseIntent = new Intent(Intent.ACTION_SEND);
        baseIntent.setType("text/plain");
        baseIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        // Flag 0 returns every matching activity, so an app with several of them is added once for
        // each.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(baseIntent, 0);
        List<Intent> targetedIntents = new ArrayList<>();

        for (ResolveInfo info : resInfo) {
            String pkgName = info.activityInfo.packageName;
            for (String socialPkg : SOCIAL_APPS) {
                if (pkgName.equals(socialPkg)) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    intent.setPackage(pkgName);
                    targetedIntents.add(intent);
                }
            }
        }
        if (targetedIntents.isEmpty()) {
            Intent chooser = Intent.createChooser(baseIntent, "Share via");
            context.startActivity(chooser);
        } else {
            // The first targeted intent becomes the chooser's main target and the rest go in
            // EXTRA_INITIAL_INTENTS. Removing it first keeps it from being listed twice; with
            // three matches, one is the main target and two are initial intents.
            Intent chooser = Intent.createChooser(targetedIntents.remove(0), "Share via");
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedIntents.toArray(new Intent[0]));
            context.startActivity(chooser);
        }
    }
}
