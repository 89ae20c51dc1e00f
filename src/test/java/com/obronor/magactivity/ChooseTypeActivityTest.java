/*
 * Robolectric tests of the templates screen. launchTemplates starts it through the app's launcher
 * intent, and openEditor taps a grid item and builds the editor from the intent that the tap
 * fires. MainMagActivityTest and ShowBitmapActivityTest reuse both helpers to reach the editor and
 * share screens the way a user does. The checks cover the two template grids, the banner, the
 * static selection the editor reads, and the back button.
 */
package com.obronor.magactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.obronor.magcover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The templates screen, started as the launcher starts the app. */
@RunWith(RobolectricTestRunner.class)
public class ChooseTypeActivityTest {

    static ChooseTypeActivity launchTemplates() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms that the manifest's launcher entry is this screen before using that intent, so
        // every test starts from the real entry point.
        assertEquals(ChooseTypeActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so the grids and the
        // banner exist when it returns.
        return Robolectric.buildActivity(ChooseTypeActivity.class, launcher).setup().get();
    }

    /** Taps a template in the portrait or square grid and starts the editor it opens. */
    static ActivityController<MainMagActivity> openEditor(ChooseTypeActivity templates, boolean square,
            int position) {
        GridView grid = templates.findViewById(square ? R.id.activity_choose_frame_vuong
                : R.id.activity_choose_frame_gridview);
        // A null view is accepted, and the position doubles as the item id; the grid's click
        // listener is what starts the editor.
        grid.performItemClick(null, position, position);
        // Takes the intent the tap started without running it; building the editor from that
        // intent carries along whatever extras the screen added.
        Intent started = shadowOf(templates).getNextStartedActivity();
        assertEquals(MainMagActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(MainMagActivity.class, started).setup();
    }

    @Test
    public void opensWithThePortraitTemplatesAndABanner() {
        ChooseTypeActivity templates = launchTemplates();

        assertEquals(View.VISIBLE, templates.frameGrid.getVisibility());
        // Thirty portrait templates are shown on launch.
        assertEquals(30, templates.frameGrid.getAdapter().getCount());
        assertEquals(View.GONE, templates.vuongGrid.getVisibility());
        LinearLayout adArea = templates.findViewById(R.id.adViewArea);
        assertTrue(adArea.getChildAt(0) instanceof AdView);
    }

    @Test
    public void switchesToTheSquareTemplatesAndBack() {
        ChooseTypeActivity templates = launchTemplates();

        templates.vuongclick(null);
        assertEquals(View.VISIBLE, templates.vuongGrid.getVisibility());
        assertEquals(9, templates.vuongGrid.getAdapter().getCount());
        assertEquals(View.GONE, templates.frameGrid.getVisibility());
        // The square grid is given an animation when it is shown.
        assertNotNull(templates.vuongGrid.getAnimation());

        templates.docclick(null);
        assertEquals(View.VISIBLE, templates.frameGrid.getVisibility());
        assertEquals(View.GONE, templates.vuongGrid.getVisibility());
    }

    @Test
    public void pickingATemplateStoresItsLayoutAndOpensTheEditor() {
        ChooseTypeActivity templates = launchTemplates();

        openEditor(templates, false, 18);
        // Position 18 in the portrait grid stores frame18, and position 4 in the square grid
        // stores vuong4, in static fields that the editor reads when it starts.
        assertEquals(R.layout.frame18, ChooseTypeActivity.selectedLayoutId);
        assertFalse(ChooseTypeActivity.isVuongSelected);

        openEditor(templates, true, 4);
        assertEquals(R.layout.vuong4, ChooseTypeActivity.selectedLayoutId);
        assertTrue(ChooseTypeActivity.isVuongSelected);
    }

    @Test
    public void backClosesTheScreen() {
        ChooseTypeActivity templates = launchTemplates();

        templates.onBackPressed();
        // Back on this screen finishes it.
        assertTrue(templates.isFinishing());
    }
}
