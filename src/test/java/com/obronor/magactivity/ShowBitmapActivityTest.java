/*
 * Robolectric tests of the share screen, reached through a real chain: the templates screen is
 * launched, frame18 is opened in the editor and saved, and the share screen is built from the
 * intent the save started. The fields keep all three screens, so a test can pause and resume the
 * editor. installSender fakes an installed app that accepts image/jpeg sends. The tests check the
 * chooser that such an app gets, the message shown when no app can take the image, and that Home
 * closes both the share screen and the editor.
 */
package com.obronor.magactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.obronor.magcover.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The share screen, opened by a real save in the editor. */
@RunWith(RobolectricTestRunner.class)
public class ShowBitmapActivityTest {
    ChooseTypeActivity templates;
    ActivityController<MainMagActivity> editor;
    ShowBitmapActivity share;

    @Before
    public void saveACover() {
        // AsyncTasks run inline, as in MainMagActivityTest, so the save has finished once the
        // looper is idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        templates = ChooseTypeActivityTest.launchTemplates();
        editor = ChooseTypeActivityTest.openEditor(templates, false, 18);
        editor.get().saveOnclick(null);
        MainMagActivityTest.idle();
        Intent started = shadowOf(editor.get()).getNextStartedActivity();
        // The share screen is given the intent that the save started, with whatever that intent
        // carries.
        share = Robolectric.buildActivity(ShowBitmapActivity.class, started).setup().get();
    }

    /** Installs an app with an activity that takes image/jpeg sends. */
    void installSender(String packageName, String activity) {
        ShadowPackageManager packages = shadowOf(share.getPackageManager());
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        // The package is reported as installed, and an image/jpeg ACTION_SEND resolves to the
        // named activity in it, which is how the share screen can find a sender.
        packages.installPackage(app);
        ResolveInfo sender = new ResolveInfo();
        sender.activityInfo = new ActivityInfo();
        sender.activityInfo.packageName = packageName;
        sender.activityInfo.name = activity;
        // Only intents with this action and this type resolve to the sender.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), sender);
    }

    @Test
    public void twitterSharesTheSavedCoverThroughItsSenders() {
        installSender("com.twitter.android", "com.twitter.composer.ComposerActivity");

        share.twitter_onclick(null);
        MainMagActivityTest.idle();

        // The share goes through a system chooser that wraps an intent aimed at the installed
        // app's package.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", target.getPackage());
        // The attached stream is the saved JPEG at storageRoot/saveFolder/savedFileName, and the
        // attached text begins with MagCover.
        File saved = new File(MainMagActivity.storageRoot + "/" + MainMagActivity.saveFolder,
                MainMagActivity.savedFileName);
        assertTrue(saved.isFile());
        assertEquals(Uri.fromFile(saved), target.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(target.getStringExtra(Intent.EXTRA_TEXT).startsWith("MagCover"));
    }

    @Test
    public void sharingToAMissingAppSaysToInstallIt() {
        share.twitter_onclick(null);
        // With no sender installed, the screen only shows an install message.
        assertEquals("Install Twitter to share your image", ShadowToast.getTextOfLatestToast());

        // A sender from a different package does not count: the mail button still finds nothing,
        // starts nothing and shows its own install message.
        installSender("com.instagram.android", "com.instagram.share.ShareActivity");
        share.Gmail_onclick(null);
        MainMagActivityTest.idle();
        assertNull(shadowOf(share).getNextStartedActivity());
        assertEquals("Install gmail to share your image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeClosesTheShareScreenAndTheEditor() {
        share.Home_onclick(null);
        assertTrue(share.isFinishing());

        // Pausing and resuming the editor after Home makes it finish, through the AdManager.goHome
        // flag, while the templates screen stays open.
        editor.pause().resume();
        assertTrue(editor.get().isFinishing());
        assertFalse(templates.isFinishing());
    }
}
