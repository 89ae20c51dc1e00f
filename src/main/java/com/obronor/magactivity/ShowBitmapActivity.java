/*
 * Lets the user send the saved cover image to one chosen app. onCreate builds the file path from
 * static fields of MainMagActivity, and each button handler starts a ShareTask with a key naming
 * the target. The task shows a non-cancelable loading dialog, opens a chooser limited to
 * activities whose package or class name contains that key, and then dismisses the dialog.
 * Failures inside shareToApp reach the user only through the static shareError flag, which
 * shareToApp sets and showResult reads and resets.
 */
package com.obronor.magactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obronor.magcover.R;
import com.hsmobile.ads.AdManager;
import com.hsmobile.dialog.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowBitmapActivity extends Activity {
    /**
     * Joined from storageRoot, saveFolder and savedFileName with "/" between them, e.g. root R,
     * folder F and file N give R/F/N.
     */
    String imagePath = "";
    LoadingDialog progressDialog;

    // Set to 1 when sharing failed, reported after the share task finishes
    public static int shareError = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_mag);
        imagePath = MainMagActivity.storageRoot + "/" + MainMagActivity.saveFolder + "/" + MainMagActivity.savedFileName;
        AdManager.showBanner((LinearLayout) findViewById(R.id.adViewArea));

    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Checks that the target package is installed before starting the task; otherwise it only
     * shows a toast.
     */
    public void twitter_onclick(View view) {
        if (isAppInstalled("com.twitter.android")) {
            new ShareTask().execute("twitter");

        } else {
            showToast("Install Twitter to share your image");
        }

    }

    /**
     * No install check here; if no activity matches the key, shareToApp sets shareError and
     * showResult reports it.
     */
    public void Gmail_onclick(View view) {
        new ShareTask().execute("gmail");
    }

    public void facebook_onclick(View view) {
        // Either of the two package names counts as installed.
        if (isAppInstalled("com.facebook.android") || isAppInstalled("com.facebook.katana")) {
            new ShareTask().execute("facebook");
        } else {
            showToast("Install Facebook to share your image");
        }
    }

    /**
     * Sets AdManager.goHome to true before closing; ChooseTypeActivity.launchMainActivity sets it
     * back to false.
     */
    public void Home_onclick(View view) {
        AdManager.goHome=true;
        onDestroy();
        finish();
    }

    public void instaGram_onclick(View view) {
        if (isAppInstalled("com.instagram.android")) {
            new ShareTask().execute("instagram");
        } else {
            showToast("Install Instagram to share your image");
        }
    }

    /**
     * getApplicationInfo serves as a probe: it returns for an installed package and throws
     * NameNotFoundException otherwise, which maps to false.
     */
    private boolean isAppInstalled(String packageName) {
        boolean installed;
        try {
            getPackageManager().getApplicationInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Queries every activity that accepts ACTION_SEND with image/jpeg and keeps one explicit
     * intent for each whose lowercased package or class name contains packageName, so the key must
     * be lowercase to match. Matching is by substring, and several activities from one package
     * each get their own intent. Any exception sets shareError to 1.
     */
    private void shareToApp(String packageName, String filePath, String description) {
        try {
            Intent dummy = new Intent(Intent.ACTION_SEND);
            dummy.setType("image/jpeg");
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(dummy, 0);
            if (!resInfo.isEmpty()) {
                List<Intent> targetedShareIntents = new ArrayList<Intent>();
                for (ResolveInfo info : resInfo) {
                    Intent targeted = new Intent(Intent.ACTION_SEND);
                    targeted.setType("image/jpeg");
                    if (info.activityInfo.packageName.toLowerCase().contains(packageName) || info.activityInfo.name.toLowerCase().contains(packageName)) {

                        targeted.putExtra(Intent.EXTRA_TEXT, description);
                        targeted.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                        targeted.setPackage(info.activityInfo.packageName);
                        targetedShareIntents.add(targeted);
                    }
                }
                // The first kept intent becomes the chooser's main target and the rest go into
                // EXTRA_INITIAL_INTENTS. With no matches the list is empty, remove(0) throws
                // IndexOutOfBoundsException, no chooser starts and the catch sets shareError. With
                // exactly one match the initial-intents array is empty.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                startActivity(chooserIntent);
            }
        } catch (Exception e) {
            shareError = 1;
        }

    }

    public void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }


    /**
     * Runs one share per execute call, taking params[0] as the key; sharedApp keeps that key for
     * the message shown afterwards.
     */
    private class ShareTask extends AsyncTask<String, Void, Void> {


        String sharedApp;

        /**
         * Holds the outer activity so the loading dialog attaches to its window.
         */
        Context context = ShowBitmapActivity.this;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Errors while creating or showing the dialog are swallowed; showResult wraps the
            // dismiss in its own try, so a missing dialog does not stop the result step.
            try {
                progressDialog = new LoadingDialog(context, "Please wait...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
            }

        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // Each branch stores the key in sharedApp and passes the same key to shareToApp as
                // the match substring, with one shared description text; a key matching no branch
                // leaves sharedApp null and shares nothing.
                if (params[0].equals("twitter")) {
                    sharedApp = "twitter";
                    shareToApp("twitter", imagePath, "MagCover: https://play.google.com/store/apps/details?id=com.example.coverapp");
                } else if (params[0].equals("facebook")) {
                    sharedApp = "facebook";
                    shareToApp("facebook", imagePath, "MagCover: https://play.google.com/store/apps/details?id=com.example.coverapp");
                } else if (params[0].equals("gmail")) {
                    sharedApp = "gmail";
                    shareToApp("gmail", imagePath, "MagCover: https://play.google.com/store/apps/details?id=com.example.coverapp");
                } else if (params[0].equals("mms")) {
                    sharedApp = "mms";
                    shareToApp("mms", imagePath, "MagCover: https://play.google.com/store/apps/details?id=com.example.coverapp");

                } else if (params[0].equals("instagram")) {
                    sharedApp = "instagram";
                    shareToApp("instagram", imagePath, "MagCover: https://play.google.com/store/apps/details?id=com.example.coverapp");

                } else if (params[0].equals("googleplus")) {
                    sharedApp = "googleplus";
                    shareToApp("googleplus", imagePath, "MagCover: https://play.google.com/store/apps/details?id=com.example.coverapp");
                }
            } catch (Exception e) {
                showToast("Can not share your image");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showResult(result);
        }

        /**
         * Runs on the UI thread after doInBackground. It dismisses the dialog, then reports and
         * clears shareError, e.g. a failed "mms" share shows "Install mms to share your image".
         * Resetting the flag to 0 keeps one failure from being reported again on the next share.
         */
        protected void showResult(Void result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
                if (shareError == 1) {
                    showToast("Install " + sharedApp + " to share your image");
                    shareError = 0;
                }
            } catch (Exception e) {
            }
        }


    }
}
