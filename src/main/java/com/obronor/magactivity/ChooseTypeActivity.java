/*
 * Shows two grids of thumbnails, thirty "frame" styles and nine "vuong" styles, and turns a tap
 * into a layout resource id before starting MainMagActivity. Each grid's click listener uses the
 * tapped position as an index into the layout array paired with that grid's thumbnail array. The
 * pick is handed on through static fields rather than Intent extras, so it persists across
 * activity instances. The two button handlers swap which grid is shown with slide animations, and
 * both request an interstitial on every press.
 */
package com.obronor.magactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.obronor.magcover.R;
import com.hsmobile.adapter.VuongAdapter;
import com.hsmobile.adapter.FrameAdapter;
import com.hsmobile.ads.AdManager;

public class ChooseTypeActivity extends Activity {
    public static int lastFrameId = 0;
    /**
     * Layout resource of the last tapped thumbnail, taken from frameLayouts or vuongLayouts
     * depending on the grid; it is static so it stays readable after this activity is gone, since
     * the Intent carries nothing.
     */
    public static int selectedLayoutId = 0;
    /**
     * Records which array selectedLayoutId came from; both click listeners set it together with
     * selectedLayoutId.
     */
    static Boolean isVuongSelected = false;

    GridView frameGrid;
    GridView vuongGrid;

    /**
     * Entry i pairs with frameLayouts[i], so the two arrays must keep the same order and length
     * (thirty each); otherwise a tap opens the wrong layout or indexes past the end.
     */
    int[] frameThumbs = {
            R.drawable.style0,
            R.drawable.style1,
            R.drawable.style2,
            R.drawable.style3,
            R.drawable.style4,
            R.drawable.style5,
            R.drawable.style6,
            R.drawable.style7,
            R.drawable.style8,
            R.drawable.style9,
            R.drawable.style10,
            R.drawable.frame11,
            R.drawable.frame12,
            R.drawable.frame13,
            R.drawable.frame14,
            R.drawable.frame15,
            R.drawable.frame16,
            R.drawable.frame17,
            R.drawable.f18_mag,
            R.drawable.f19_mag,
            R.drawable.f20_mag,
            R.drawable.f21_mag,
            R.drawable.f22_mag,
            R.drawable.f23_mag,
            R.drawable.f24_mag,
            R.drawable.f25_mag,
            R.drawable.f26_mag,
            R.drawable.f27_mag,
            R.drawable.f28_mag,
            R.drawable.f29_mag

    };

    int[] frameLayouts = {
            R.layout.frame0,
            R.layout.frame1,
            R.layout.frame2,
            R.layout.frame3,
            R.layout.frame4,
            R.layout.frame5,
            R.layout.frame6,
            R.layout.frame7,
            R.layout.frame8,
            R.layout.frame9,
            R.layout.frame10,
            R.layout.frame11,
            R.layout.frame12,
            R.layout.frame13,
            R.layout.frame14,
            R.layout.frame15,
            R.layout.frame16,
            R.layout.frame17,
            R.layout.frame18,
            R.layout.frame19,
            R.layout.frame20,
            R.layout.frame21,
            R.layout.frame22,
            R.layout.frame23,
            R.layout.frame24,
            R.layout.frame25,
            R.layout.frame26,
            R.layout.frame27,
            R.layout.frame28,
            R.layout.frame29

    };

    /**
     * Nine layouts matched by index to vuongThumbs, e.g. a tap at position 4 in the vuong grid
     * selects R.layout.vuong4.
     */
    int[] vuongLayouts = {
            R.layout.vuong0,
            R.layout.vuong1,
            R.layout.vuong2,
            R.layout.vuong3,
            R.layout.vuong4,
            R.layout.vuong5,
            R.layout.vuong6,
            R.layout.vuong7,
            R.layout.vuong8
    };
    int[] vuongThumbs = {
            R.drawable.vuong0,
            R.drawable.vuong1,
            R.drawable.vuong2,
            R.drawable.vuong3,
            R.drawable.vuong4,
            R.drawable.vuong5,
            R.drawable.vuong6,
            R.drawable.vuong7,
            R.drawable.vuong8
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Display height in pixels, used only to choose the window style below.
        int screenHeight = ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay().getHeight();

        // On small screens hide the title bar and go fullscreen
        if (screenHeight <= 480) {
            // requestWindowFeature must be called before setContentView or Android throws, which
            // is why this check comes ahead of inflating the layout.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_styles);
        frameGrid = (GridView) findViewById(R.id.activity_choose_frame_gridview);
        vuongGrid = (GridView) findViewById(R.id.activity_choose_frame_vuong);

        // The adapters receive only thumbnail ids; the positions they report on click are mapped
        // back to layouts by the listeners below.
        FrameAdapter frameAdapter = new FrameAdapter(this, frameThumbs);
        VuongAdapter vuongAdapter = new VuongAdapter(this, vuongThumbs);

        frameGrid.setAdapter(frameAdapter);
        vuongGrid.setAdapter(vuongAdapter);

        frameGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Cleared explicitly so a frame pick made after an earlier vuong pick is not
                // reported as vuong.
                isVuongSelected = false;
                selectedLayoutId = frameLayouts[position];
                launchMainActivity();
            }
        });

        vuongGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                isVuongSelected = true;
                selectedLayoutId = vuongLayouts[position];
                launchMainActivity();
            }
        });


        // The banner container is looked up in activity_styles, so this has to run after
        // setContentView.
        AdManager.showBanner((LinearLayout) findViewById(R.id.adViewArea));


    }

   @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_choose_type, menu);
        return true;
    }

    /**
     * Starts MainMagActivity with a bare Intent; the choice travels only through the static fields
     * set just before this call. AdManager.goHome is reset to false here, while
     * ShowBitmapActivity's home button sets it to true.
     */
    public void launchMainActivity() {
        AdManager.goHome = false;
        Intent intent = new Intent(this, MainMagActivity.class);
        startActivity(intent);
    }


    /**
     * Brings in the vuong grid. The interstitial is requested on every press, but the grids swap
     * only when the vuong grid is GONE, so pressing again while it is shown does nothing more.
     */
    public void vuongclick(View v) {
        AdManager.showInterstitial(this);
        if (vuongGrid.getVisibility() == View.GONE) {
            frameGrid.setVisibility(View.GONE);
            frameGrid.setAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.slide_out_right2));
            vuongGrid.setVisibility(View.VISIBLE);
            vuongGrid
                    .setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left2));
        }

    }





    /**
     * Mirror of vuongclick: shows the frame grid and hides the vuong grid, again only when the
     * frame grid is currently GONE.
     */
    public void docclick(View v) {
        AdManager.showInterstitial(this);
        if (frameGrid.getVisibility() == View.GONE) {
            vuongGrid.setVisibility(View.GONE);
            vuongGrid.setAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.slide_out_left));
            frameGrid.setVisibility(View.VISIBLE);
            frameGrid.setAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.slide_in_right2));
        }

    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
