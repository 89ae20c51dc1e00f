/*
 * Robolectric tests of the photo-cover editor, each one opened by tapping a template on a freshly
 * launched templates screen. Helpers write a solid-colour PNG, answer the camera and gallery
 * intents, and read back a view's background colour or its shown bitmap. With these, the tests
 * check slot selection, photo loading, filters, backgrounds, text editing, fonts, the logo, saving
 * and back navigation against exact colours and pixels. AsyncTasks run inline, and idle() drains
 * the main looper to deliver whatever they post.
 */
package com.obronor.magactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obronor.magcover.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** The editor, entered from a template tapped on the templates screen. */
@RunWith(RobolectricTestRunner.class)
public class MainMagActivityTest {
    /**
     * The colour the editor gives every unselected slot; a selected slot turns Color.GRAY instead.
     */
    static final int GAINSBORO = Color.parseColor("#DCDCDC");
    /**
     * One solid colour for every test photo, so any single pixel of a loaded or filtered image
     * shows which transformation was applied.
     */
    static final int PHOTO_COLOR = Color.rgb(200, 80, 40);

    @Before
    public void runTasksInline() {
        // Runs each AsyncTask's background work at once on the calling thread, so its results are
        // ready as soon as idle() lets the main looper deliver them;
        // saveDrawsTheCoverOnTheUiThread replaces this with a real worker thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** frame18 is a template with four slots. */
    static MainMagActivity editor() {
        // Portrait grid, position 18; returns the editor after it has been created, started and
        // resumed.
        return ChooseTypeActivityTest.openEditor(ChooseTypeActivityTest.launchTemplates(), false, 18).get();
    }

    static void idle() {
        // Runs every task queued on the main looper, including results posted by AsyncTasks and
        // posted UI work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File writePhoto(File file) throws IOException {
        // The camera path lies under a temp folder in external storage, which may not exist yet.
        file.getParentFile().mkdirs();
        // PNG is lossless, so the decoded pixels keep exactly PHOTO_COLOR whatever sample size the
        // editor picks.
        Bitmap photo = Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO_COLOR);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static int background(View view) {
        // Assumes that the view's background is a plain ColorDrawable, which is how the editor
        // marks slots; any other drawable makes the cast throw.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    static Bitmap shown(ImageView view) {
        // Photos and filtered results are shown as BitmapDrawables, so the bitmap can be compared
        // by identity or by pixel.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Answers the camera with a photo written where it was asked to save it. */
    static void takePhoto(MainMagActivity editor) throws IOException {
        editor.findViewById(R.id.main_Bt_Camera).performClick();
        // The camera button must start an image-capture intent that names its output file.
        Intent capture = shadowOf(editor).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The editor asks for temp/image.jpg under external storage, and the test writes its photo
        // exactly there.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "temp/image.jpg").getPath(),
                output.getPath());
        writePhoto(new File(output.getPath()));
        // RESULT_OK with no data, the way a camera that saved to EXTRA_OUTPUT answers; the editor
        // has to read the file it asked for.
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, null);
        // Lets the load finish, so the slot and the filter strip are filled before the caller
        // checks them.
        idle();
    }

    @Test
    public void opensTheTemplateWithGainsboroSlotsAndTodaysDate() {
        MainMagActivity editor = editor();

        // The template's image panel is inserted as the main frame's first child.
        assertSame(editor.imagePanel, editor.mainFrame.getChildAt(0));
        for (ImageView slot : new ImageView[] {editor.slotView1, editor.slotView2, editor.slotView3,
                editor.slotView4}) {
            assertEquals(GAINSBORO, background(slot));
        }
        // frame18 has four slots, so no fifth slot is bound.
        assertNull(editor.slotView5);
        SimpleDateFormat date = new SimpleDateFormat("MMM dd, yyyy");
        // The expected date uses the same pattern in PST, so the editor's date line must be
        // formatted in that zone.
        date.setTimeZone(TimeZone.getTimeZone("PST"));
        assertEquals(date.format(new Date()), editor.dateTextView.getText().toString());
    }

    @Test
    public void aSquareTemplateIsAsTallAsTheScreenIsWide() {
        MainMagActivity editor =
                ChooseTypeActivityTest.openEditor(ChooseTypeActivityTest.launchTemplates(), true, 4).get();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editor.mainFrame.getLayoutParams();
        int width = editor.getWindowManager().getDefaultDisplay().getWidth();
        assertEquals(width, params.width);
        assertEquals(width, params.height);
        // Robolectric's default screen is 470 px tall: the 321-480 margin.
        assertEquals(50, params.topMargin);
    }

    @Test
    public void tappingASlotSelectsItAlone() {
        MainMagActivity editor = editor();

        // Tapping slot 2 sets selectedSlot to 2 and paints that slot gray, while the other slots
        // stay gainsboro.
        editor.slotView2.performClick();
        assertEquals(2, editor.selectedSlot);
        assertEquals(Color.GRAY, background(editor.slotView2));
        assertEquals(GAINSBORO, background(editor.slotView1));

        // Selection is exclusive: choosing slot 4 returns slot 2 to gainsboro.
        editor.slotView4.performClick();
        assertEquals(GAINSBORO, background(editor.slotView2));
        assertEquals(Color.GRAY, background(editor.slotView4));
    }

    /** The gallery's answer: the picked content URI resolves to a file through the DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * The file path that the next query returns; each test sets it before delivering a pick.
         */
        static String picked;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its URI, yields one row holding only the DATA column, which is
            // all the editor needs to find the file.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {picked});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // A fixed image type; insert, delete and update are no-ops because only query is
            // exercised.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aGalleryPhotoFillsTheSelectedSlotAndTheFilterStrip() throws IOException {
        MainMagActivity editor = editor();
        // Registers the provider under the authority used in the content URI below, so resolving
        // that URI reaches Gallery.query.
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        // The photo is written into the editor's cache directory, and its path is published as the
        // one the provider returns.
        Gallery.picked = writePhoto(new File(editor.getCacheDir(), "picked.png")).getPath();

        // Slot 3 is selected first, so the picked photo must go there and not into slot 1.
        editor.slotView3.performClick();
        editor.findViewById(R.id.main_Bt_gallery).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The result carries only a content URI; the editor resolves it to a file path through the
        // provider.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.gallery/images/1")));

        // The loaded bitmap is kept in slotBitmap3, and it is the very object the slot shows.
        assertNotNull(editor.slotBitmap3);
        assertSame(editor.slotBitmap3, shown(editor.slotView3));
        assertEquals(PHOTO_COLOR, editor.slotBitmap3.getPixel(0, 0));
        // The other slots stay empty.
        assertNull(editor.slotBitmap1);
        // Loading a photo fills the filter strip with thirteen previews.
        assertEquals(13, editor.filterList.getAdapter().getCount());
    }

    @Test
    public void aCameraPhotoFillsTheSelectedSlotAndTheFilterStrip() throws IOException {
        MainMagActivity editor = editor();

        // No slot was tapped, so the photo lands in slot 1, the editor's starting selection.
        takePhoto(editor);

        assertSame(editor.slotBitmap1, shown(editor.slotView1));
        assertEquals(PHOTO_COLOR, editor.slotBitmap1.getPixel(0, 0));
        assertEquals(13, editor.filterList.getAdapter().getCount());
    }

    @Test
    public void theBackgroundStripShowsHidesAndFillsTheSelectedSlot() {
        MainMagActivity editor = editor();

        // The first call shows the strip with its fifteen backgrounds, and a second call hides it
        // again.
        editor.BackgroundOnclick(null);
        assertEquals(View.VISIBLE, editor.backgroundList.getVisibility());
        assertEquals(15, editor.backgroundList.getAdapter().getCount());
        editor.slotView2.performClick();
        // Position 14 is the last background, wall15, and it goes to the selected slot 2.
        editor.backgroundList.performItemClick(null, 14, 14);
        Bitmap wall15 = BitmapFactory.decodeResource(editor.getResources(), R.drawable.wall15);
        // Comparing the corner pixel with a full-size decode of wall15 shows that the slot now
        // holds that drawable.
        assertEquals(wall15.getPixel(0, 0), shown(editor.slotView2).getPixel(0, 0));

        editor.BackgroundOnclick(null);
        assertEquals(View.GONE, editor.backgroundList.getVisibility());
    }

    @Test
    public void draggingAPhotoSelectsItsSlotAndOpensTheFilters() throws IOException {
        MainMagActivity editor = editor();
        takePhoto(editor);
        // Selecting slot 2 and pressing back leaves the filter panel hidden, so only the drag
        // below can reopen it.
        editor.slotView2.performClick();
        editor.onBackPressed();
        assertEquals(View.GONE, editor.filterFlipper.getVisibility());

        // A down at (40, 40), a move 50 px right and 50 px down, and an up: a drag across slot 1's
        // photo.
        long now = SystemClock.uptimeMillis();
        editor.slotView1.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 40, 0));
        editor.slotView1.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 90, 90, 0));
        editor.slotView1.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 90, 90, 0));

        // The drag selects the dragged slot and shows the filter panel again.
        assertEquals(1, editor.selectedSlot);
        assertEquals(View.VISIBLE, editor.filterFlipper.getVisibility());
    }

    @Test
    public void aFilterStartsFromTheLoadedPhotoAndWaitsForTheRunningOne() throws IOException {
        MainMagActivity editor = editor();
        takePhoto(editor);

        // Filter 3 inverts each channel, so PHOTO_COLOR (200, 80, 40) becomes (55, 175, 215).
        editor.filterList.performItemClick(null, 3, 3);
        idle();
        int negative = Color.rgb(255 - 200, 255 - 80, 255 - 40);
        assertEquals(negative, shown(editor.slotView1).getPixel(0, 0));
        // The stored bitmap keeps the original colour, so filters do not stack on one another.
        assertEquals(PHOTO_COLOR, editor.slotBitmap1.getPixel(0, 0));

        // Filter 0 gives back the original colour, which is worked out from slotBitmap1 and not
        // from the inverted image.
        editor.filterList.performItemClick(null, 0, 0);
        idle();
        assertEquals(PHOTO_COLOR, shown(editor.slotView1).getPixel(0, 0));

        // While filtering is set, a new filter request is ignored and the slot keeps its current
        // image.
        editor.filtering = true;
        editor.filterList.performItemClick(null, 3, 3);
        idle();
        assertEquals(PHOTO_COLOR, shown(editor.slotView1).getPixel(0, 0));
    }

    @Test
    public void editingATextChangesItLiveAndOkWritesIt() {
        MainMagActivity editor = editor();

        // Tapping a text opens the edit panel with that text's current content in the input.
        editor.findViewById(R.id.main_tv_2).performClick();
        assertEquals(View.VISIBLE, editor.editFlipper.getVisibility());
        assertEquals("Cover story", editor.textInput.getText().toString());
        // The text view follows the input as the user types, before OK is pressed.
        editor.textInput.setText("Summer");
        assertEquals("Summer", editor.textView2.getText().toString());

        // OK closes the panel and keeps the new text.
        editor.main_btOk_Edittext_click(null);
        assertEquals(View.GONE, editor.editFlipper.getVisibility());
        assertEquals("Summer", editor.textView2.getText().toString());
    }

    @Test
    public void theSizeBarSizesTheSelectedText() {
        MainMagActivity editor = editor();

        // Selects the date text as the one the size bar acts on.
        editor.findViewById(R.id.main_tv_date).performClick();
        // Sizes run from 0 to 60.
        assertEquals(60, editor.textSizeSeekBar.getMax());
        editor.textSizeSeekBar.setProgress(40);
        // Progress is taken as sp: a value of 40 becomes 40 times scaledDensity pixels, checked to
        // within 0.01.
        assertEquals(40 * editor.getResources().getDisplayMetrics().scaledDensity,
                editor.dateTextView.getTextSize(), 0.01f);
    }

    @Test
    public void theColourPickerColoursTheTextOnOkOnly() {
        MainMagActivity editor = editor();
        editor.findViewById(R.id.main_tv_1).performClick();
        int before = editor.textView1.getCurrentTextColor();

        // Cancel, the negative button, leaves the colour as it was.
        editor.main_bt_setColor_click(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(before, editor.textView1.getCurrentTextColor());

        editor.main_bt_setColor_click(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.BLUE, editor.textView1.getCurrentTextColor());
        assertEquals(Color.BLUE, editor.textInput.getCurrentTextColor());
    }

    @Test
    public void eachTextKeepsTheFontPickedForIt() {
        MainMagActivity editor = editor();
        // The font buttons sit two levels inside the font flipper's first child, and there are
        // thirteen of them.
        ViewGroup fonts = (ViewGroup) ((ViewGroup) editor.fontFlipper.getChildAt(0)).getChildAt(0);
        assertEquals(13, fonts.getChildCount());

        editor.findViewById(R.id.main_tv_1).performClick();
        // The font picked for text 1 is also shown in the input.
        fonts.getChildAt(2).performClick();
        assertNotNull(editor.textView1.getTypeface());
        assertSame(editor.textView1.getTypeface(), editor.textInput.getTypeface());

        editor.findViewById(R.id.main_tv_3).performClick();
        fonts.getChildAt(11).performClick();
        // Picking a font for text 3 leaves text 1's font alone.
        assertNotSame(editor.textView1.getTypeface(), editor.textView3.getTypeface());

        editor.findViewById(R.id.main_tv_1).performClick();
        // Selecting text 1 again brings its own font back into the input.
        assertSame(editor.textView1.getTypeface(), editor.textInput.getTypeface());
    }

    @Test
    public void tappingTheLogoCyclesTheFourLogos() {
        MainMagActivity editor = editor();
        ImageView logo = editor.findViewById(R.id.logo);

        // Each tap moves to the next of the four logos, and the fifth tap wraps back to logo1.
        int[] expected = {R.drawable.logo1, R.drawable.logo2, R.drawable.logo3, R.drawable.logo4, R.drawable.logo1};
        for (int id : expected) {
            logo.performClick();
            // Checks which drawable resource the logo was created from after each tap.
            assertEquals(id, shadowOf(logo.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void saveWritesAJpegAndOpensTheShareScreen() throws Exception {
        MainMagActivity editor = editor();

        // idle() lets the save task finish and post its results.
        editor.saveOnclick(null);
        idle();

        // The file name is fourteen digits followed by .jpg.
        assertTrue(MainMagActivity.savedFileName.matches("\\d{14}\\.jpg"));
        File saved = new File(new File(Environment.getExternalStorageDirectory(),
                editor.getString(R.string.pathSdcard)), MainMagActivity.savedFileName);
        assertTrue(saved.isFile());
        // The saved JPEG is as wide as the main frame, so the whole cover is drawn at view size.
        assertEquals(editor.mainFrame.getWidth(), BitmapFactory.decodeFile(saved.getPath()).getWidth());
        // The file is handed to the media scanner, and the share screen is then started.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        assertEquals(ShowBitmapActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveDrawsTheCoverOnTheUiThread() throws Exception {
        MainMagActivity editor = editor();
        // An array, so that the anonymous view can write to it; it records whether any draw ran
        // off the main looper.
        boolean[] drawnOffUiThread = { false };
        editor.mainFrame.addView(new View(editor) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawnOffUiThread[0] |= Looper.myLooper() != Looper.getMainLooper();
            }
        }, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Lays out and draws the added view once before the save starts.
        idle();
        // As on a device: the task's background work runs on a worker thread.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread worker = new Thread(task);
            worker.start();
            try {
                // join keeps the executor synchronous, so by the next idle() the background work
                // has finished and posted its result.
                worker.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });

        editor.saveOnclick(null);
        idle();

        // The cover must be drawn for the save on the UI thread, even when the task runs on a
        // worker thread.
        assertFalse(drawnOffUiThread[0]);
        assertEquals(ShowBitmapActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveThatNeitherPlaceTakesShowsTheMessage() throws Exception {
        MainMagActivity editor = editor();
        String folder = editor.getString(R.string.pathSdcard);
        // A file where each save folder should be, so neither the first save nor the retry can write.
        File first = new File(Environment.getExternalStorageDirectory(), folder);
        first.getParentFile().mkdirs();
        // createNewFile returns true only when nothing was there, so the folder path is now a
        // plain file.
        assertTrue(first.createNewFile());
        File retry = new File("mnt/sdcard2", folder);
        retry.getParentFile().mkdirs();
        assertTrue(retry.createNewFile());
        try {
            editor.saveOnclick(null);
            idle();

            // Neither write succeeded, so no share screen starts, a message is shown and the
            // waiting dialog is closed.
            assertNull(shadowOf(editor).getNextStartedActivity());
            assertEquals("Image can not saved, please test your memory", ShadowToast.getTextOfLatestToast());
            assertFalse(editor.waitingDialog.isShowing());
        } finally {
            // The relative path resolves against the working directory, so the file and the
            // folders made for it are removed to leave that directory as it was.
            retry.delete();
            retry.getParentFile().delete();
            new File("mnt").delete();
        }
    }

    @Test
    public void backClosesThePanelsInOrderThenTheEditor() {
        MainMagActivity editor = editor();
        // All three panels are opened at once to check which one back closes first.
        editor.editFlipper.setVisibility(View.VISIBLE);
        editor.filterFlipper.setVisibility(View.VISIBLE);
        editor.backgroundList.setVisibility(View.VISIBLE);

        editor.onBackPressed();
        assertEquals(View.GONE, editor.editFlipper.getVisibility());
        assertEquals(View.VISIBLE, editor.filterFlipper.getVisibility());
        editor.onBackPressed();
        assertEquals(View.GONE, editor.filterFlipper.getVisibility());
        assertEquals(View.VISIBLE, editor.backgroundList.getVisibility());
        editor.onBackPressed();
        assertEquals(View.GONE, editor.backgroundList.getVisibility());
        assertFalse(editor.isFinishing());
        // Back finishes the editor only after every panel is closed.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }
}
