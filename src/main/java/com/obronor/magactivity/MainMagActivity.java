/*
 * Lets the user fill up to five image slots of a chosen frame layout with photos from the camera,
 * the gallery or bundled backgrounds, pan and zoom each one, apply an entry from a 13-item filter
 * strip, edit four text labels and a date label (text, size, color and font), and save the whole
 * frame as a JPEG. Two shared fields route the actions. Slot taps, photo taps and matrix changes
 * set selectedSlot. The label click handlers set selectedText, and the edit panel then writes into
 * that label. New images store slotBitmapN, show it and attach a PhotoViewAttacher on first use;
 * FilterTask filters slotBitmapN off the UI thread. SaveTask snapshots mainFrame on the UI thread,
 * writes it on a worker thread, then opens ShowBitmapActivity, and onDestroy recycles the bitmaps
 * and releases the attachers.
 */
package com.obronor.magactivity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.ViewFlipper;

import com.obronor.magcover.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.hsmobile.adapter.itemFolderImage;
import com.hsmobile.ads.AdManager;
import com.hsmobile.dialog.LoadingDialog;
import com.hsmobile.listadapter.BackgroundAdapter;
import com.hsmobile.listadapter.FilterAdapter;
import com.hsmobile.listviewhorizon.HorizontalListView;
import com.hsmobile.util.AppUtils;
import com.hsmobile.util.BitmapUtils;
import com.lightbox.android.photoprocessing.PhotoProcessing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import uk.co.senab.photoview.PhotoViewAttacher;
import yuku.ambilwarna.AmbilWarnaDialog;

public class MainMagActivity extends Activity {
	/**
	 * Holds the inflated slot layout; its drawing cache is the image SaveTask writes, and onCreate
	 * resizes it to a width-by-width square for the square frame type.
	 */
	FrameLayout mainFrame;
	View imagePanel;
	LayoutInflater layoutInflater;
	Context context;
	
	private InterstitialAd interstitialAd;
	/**
	 * Set by the ad listener once the interstitial has loaded; onBackPressed clears it when it
	 * shows the ad.
	 */
	private boolean adLoaded = false;
	
	/**
	 * Thumbnails for the filter strip. Index 0 is the unfiltered thumbnail and indexes 1 to 12 are
	 * its filtered copies, so a strip position equals the filter number given to FilterTask.
	 * onDestroy recycles every entry.
	 */
	List<Bitmap> filterBitmaps;
	ViewFlipper filterFlipper, fontFlipper;
	ViewFlipper editFlipper;
	
	/**
	 * typeface1 to typeface4 and typefaceDate remember the font last picked for each label, so
	 * reopening a label restores it in textInput; they stay null, the default font, until a font
	 * is picked.
	 */
	Typeface currentTypeface, typeface1, typeface2, typeface3, typeface4, typefaceDate;
	
	ImageView slotView1, slotView2, slotView3, slotView4, slotView5;
	/**
	 * Bitmap last loaded into each slot. FilterTask reads these but stores its output in
	 * filteredBitmap, so these fields keep pointing at the loaded bitmap.
	 */
	Bitmap slotBitmap1, slotBitmap2, slotBitmap3, slotBitmap4, slotBitmap5;
	/**
	 * textView1 to textView4 are looked up only in the main_tvN_click handlers, so each stays null
	 * until its label is first tapped; dateTextView is also found in onCreate.
	 */
	TextView textView1, textView2, textView3, textView4, dateTextView;
	EditText textInput;
	
	ArrayList<String> imagePaths;
	List<itemFolderImage> folderImages;
	ArrayAdapter<itemFolderImage> itemAdapter;
	
	HorizontalListView filterList, backgroundList;
	SeekBar textSizeSeekBar;
	ImageButton galleryButton, cameraButton;
	/**
	 * Slot 1 to 5 that the next gallery, camera, background or filter result goes to; it starts at
	 * 1, so an image can be loaded before any slot is tapped.
	 */
	int selectedSlot = 1;
	/**
	 * Fifteen bundled backgrounds, indexed by the position clicked in backgroundList.
	 */
	int[] backgroundResIds  = {
			R.drawable.wall1, R.drawable.wall2, R.drawable.wall3, R.drawable.wall4, R.drawable.wall5,
			R.drawable.wall6, R.drawable.wall7, R.drawable.wall8, R.drawable.wall9, R.drawable.wall10,
			R.drawable.wall11, R.drawable.wall12, R.drawable.wall13, R.drawable.wall14, R.drawable.wall15
	};

	LoadingDialog progressDialog;

	/**
	 * Name and storage root of the most recently written JPEG, set by SaveTask; together with
	 * saveFolder they give the file's full path.
	 */
	public static String savedFileName;
	public static String storageRoot;
	public static String saveFolder = "";
	LoadingDialog waitingDialog;
	/**
	 * Output file handed to the camera app; onActivityResult reads it back for request code 0.
	 */
	File cameraFile = null;
	/**
	 * Number of the logo drawable that logo_click shows next, cycling 1 to 4.
	 */
	int logoIndex = 1;

	/**
	 * True while a FilterTask runs; strip clicks are ignored meanwhile, so only one filter job
	 * runs at a time.
	 */
	boolean filtering = false;
	/**
	 * Written by saveImageToDisk on the worker thread and read in showSaveResult; it carries the
	 * outcome because saveImageToDisk returns null on every path.
	 */
	boolean saveSucceeded = false;
	
	Bitmap filteredBitmap;
	/**
	 * Label that the edit controls act on: 1 to 4 for textView1 to textView4 and 5 for
	 * dateTextView. The start value 0 matches no case, so edits do nothing until a label is
	 * tapped.
	 */
	int selectedText;
	
	/**
	 * Created when the first image goes into each slot and reused for later ones; onDestroy calls
	 * cleanup on each one that exists.
	 */
	private PhotoViewAttacher zoomAttacher1;
	private PhotoViewAttacher zoomAttacher2;
	private PhotoViewAttacher zoomAttacher3;
	private PhotoViewAttacher zoomAttacher4;
	private PhotoViewAttacher zoomAttacher5;
	
	/**
	 * Color resource read as a string so Color.parseColor can turn it into the unselected slot
	 * background.
	 */
	String gainsboroColor;
	/**
	 * Number of slots in the chosen frame, from ChooseTypeActivity.lastFrameId; onDestroy resets
	 * the background of that many slots.
	 */
	int slotCount;

	int photoCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		
		// GET DISPLAY SIZE {width, height}
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// Raw display size in pixels; height picks fullscreen mode and the top margin, and width
		// sets the square frame side.
		Display display = wm.getDefaultDisplay();
		int height = display.getHeight();
		int width = display.getWidth();
		
		// Screens 480 px tall or less drop the title bar and go fullscreen. requestWindowFeature
		// must run before setContentView, so this block has to stay above it.
		if(height <= 480) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		setContentView(R.layout.frame_main_mag);
		
		slotCount = ChooseTypeActivity.lastFrameId;
		mainFrame = (FrameLayout)findViewById(R.id.mainFrame);
		layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		folderImages = new ArrayList<itemFolderImage>();
		
		// setupImageSlots needs layoutInflater and mainFrame, which are both assigned just above.
		setupImageSlots();
		setupBackgroundList();
		
		galleryButton = (ImageButton)findViewById(R.id.main_Bt_gallery);
		cameraButton = (ImageButton)findViewById(R.id.main_Bt_Camera);
		
		filterBitmaps = new ArrayList<Bitmap>();
		progressDialog = new LoadingDialog(this.context, "");
		
		gainsboroColor = getString(R.color.Gainsboro);
		
		// SETUP LAYAOUT
		try{
			// For the square frame type, mainFrame becomes width by width pixels with a top margin
			// chosen by screen height; for example an 800 px screen gets 80 px and a 1280 px
			// screen gets 90 px. The margins are set after the params are attached, which still
			// takes effect because no layout pass has run yet in onCreate.
			if(ChooseTypeActivity.isVuongSelected) {
				// get set mainFrame params				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
				mainFrame.setLayoutParams(params);
				
				if(height <= 320)
					params.setMargins(0, 40, 0, 0);
				else if(height <= 480)
					params.setMargins(0, 50, 0, 0);
				else if(height <= 800)
					params.setMargins(0, 80, 0, 0);
				else
					params.setMargins(0, 90, 0, 0);
			}
			
			// set current date
			try{
				// Pre-fills the date label with today's date from formatDisplayDate. A failure
				// here is swallowed so the rest of the setup still runs.
				String formattedDate = formatDisplayDate(); 
				dateTextView = (TextView)findViewById(R.id.main_tv_date);
				dateTextView.setText(formattedDate);
			}catch (Exception e) {
			}
			
			// initialize variable
			saveFolder = getString(R.string.pathSdcard);
			// Non-cancelable, so Back cannot close it while a save is in progress.
			waitingDialog = new LoadingDialog(context, "Waitting ...");
			waitingDialog.setCancelable(false);
			photoCount = ChooseTypeActivity.lastFrameId;
			
			textInput = (EditText)findViewById(R.id.main_et);
			filterFlipper = (ViewFlipper)findViewById(R.id.mainviewFAddFilter);
			fontFlipper = (ViewFlipper)findViewById(R.id.mainViewFAddFonts);
			View v = layoutInflater.inflate(R.layout.view_font,	null);
			// The font buttons' view becomes a child of fontFlipper; its buttons call the fontN
			// handlers below.
			fontFlipper.addView(v);
			
			editFlipper = (ViewFlipper)findViewById(R.id.mainViewFEditText);
			textSizeSeekBar = (SeekBar)findViewById(R.id.main_seekBar_textsize);
			// Progress 0 to 60 is used directly as the label size in scaled pixels, so progress 24
			// sets 24 sp.
			textSizeSeekBar.setMax(60);
			textSizeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Resizes only the label chosen by selectedText and sets its current text
					// again as SPANNABLE; with selectedText 0 the bar changes nothing.
					switch (selectedText) {
					case 1:
						textView1.setTextSize(progress);
						textView1.setText(textView1.getText(), BufferType.SPANNABLE);
						break;
					case 2:
						textView2.setTextSize(progress);		
						textView2.setText(textView2.getText(), BufferType.SPANNABLE);
						break;
					case 3:
						textView3.setTextSize(progress);
						textView3.setText(textView3.getText(), BufferType.SPANNABLE);
						break;
					case 4:
						textView4.setTextSize(progress);
						textView4.setText(textView4.getText(), BufferType.SPANNABLE);
						break;
					case 5:
						dateTextView.setTextSize(progress);
						dateTextView.setText(dateTextView.getText(), BufferType.SPANNABLE);
						break;
					default:
						break;
					}
				}
			});
			
			// All three callbacks copy textInput into the selected label, so the label follows
			// each keystroke. beforeTextChanged runs before the edit lands and copies the old
			// text, which the two later callbacks then overwrite.
			this.textInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					updateSelectedText();
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					updateSelectedText();
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					updateSelectedText();
				}
			});
			
		}catch (Exception e) {
		}
		// CREATE ADVIEW
		AdManager.showBanner((LinearLayout)findViewById(R.id.adViewArea));
		
		// The interstitial is requested at startup and only flagged when it loads; it is shown
		// later, when leaving with Back or after a save.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.ADMOBIDFULL));
		interstitialAd.setAdListener(new AdListener() {
			public void onAdLoaded()
			{
				adLoaded = true;
			}
			public void onAdFailedToLoad(int errorCode)
			{
			}
		});
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}
	
	public void setupImageSlots(){
		try{
			// Inflates the layout chosen in ChooseTypeActivity and wires its image views. Each
			// slot lookup has its own try, so a layout with fewer than five image views leaves the
			// absent slots' fields null without stopping the others.
			imagePanel = layoutInflater.inflate(ChooseTypeActivity.selectedLayoutId, null);
			
			setupImageSlot(1);
			setupImageSlot(2);
			setupImageSlot(3);
			setupImageSlot(4);
			setupImageSlot(5);
			
			mainFrame.addView(imagePanel);
		}catch (Exception e) {
		}
	}
	
	/**
	 * Finds image view N in imagePanel, gives it the unselected background and makes it clickable;
	 * numbers outside 1 to 5 are ignored. A view missing from the layout throws inside the try and
	 * leaves slotViewN null.
	 */
	public void setupImageSlot(int slot){
		switch (slot) {
		case 1: {
			try {
				slotView1 = (ImageView)imagePanel.findViewById(R.id.image1);
				slotView1.setBackgroundColor(Color.parseColor(getString(R.color.Gainsboro)));
				slotView1.setClickable(true);
			} catch (Exception e) {
			}
		}
			break;
		case 2: {
			try {
				slotView2 = (ImageView)imagePanel.findViewById(R.id.image2);
				slotView2.setBackgroundColor(Color.parseColor(getString(R.color.Gainsboro)));
				slotView2.setClickable(true);
			} catch (Exception e) {
			}
		}
			break;
		case 3: {
			try {
				slotView3 = (ImageView)imagePanel.findViewById(R.id.image3);
				slotView3.setBackgroundColor(Color.parseColor(getString(R.color.Gainsboro)));
				slotView3.setClickable(true);
			} catch (Exception e) {
			}
		}
			break;
		case 4: {
			try {
				slotView4 = (ImageView)imagePanel.findViewById(R.id.image4);
				slotView4.setBackgroundColor(Color.parseColor(getString(R.color.Gainsboro)));
				slotView4.setClickable(true);
			} catch (Exception e) {
			}
		}
			break;
		case 5: {
			try {
				slotView5 = (ImageView)imagePanel.findViewById(R.id.image5);
				slotView5.setBackgroundColor(Color.parseColor(getString(R.color.Gainsboro)));
				slotView5.setClickable(true);
			} catch (Exception e) {
			}
		}
			break;
		default:
			break;
		}
	}
	
	public void setupFilterList(Bitmap _bitmap){
		// Each call builds a new list that replaces the previous one; with a null bitmap the strip
		// is shown empty.
		filterBitmaps = new ArrayList<Bitmap>();
		
		if(_bitmap != null){
			filterBitmaps.add(_bitmap);
			
			// Filters 1 to 12 are each applied to a fresh 70x70 copy of the thumbnail, which gives
			// 13 entries with the unfiltered one first.
			for (int i = 1; i < 13; i++) {
				filterBitmaps.add(
						PhotoProcessing.filterPhoto(scaleBitmap(_bitmap, 70, 70), i, false));
			}
		}
		filterList = (HorizontalListView)findViewById(R.id.main_lv_horizon_filter);
		filterList.attachAdapter(new FilterAdapter(context, filterBitmaps));
		filterList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index,
					long id) {
			
				// Clicks are dropped while a filter job runs; the clicked position becomes the
				// filter number.
				if(!filtering) {
					new FilterTask().execute(new Integer[] { index });
				}
			}
		});
	}

	public void setupBackgroundList(){
		backgroundList = (HorizontalListView)findViewById(R.id.main_lv_horizon_bacground);
		backgroundList.attachAdapter(new BackgroundAdapter(context));
		backgroundList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
			
				// Decodes the clicked background at the selected slot's view size into
				// slotBitmapN, so a later filter also works on a background.
				switch (selectedSlot){
				case 1:
					slotBitmap1 = 
						     AppUtils.decodeResourceForView(getResources(), backgroundResIds[index], slotView1);
					slotView1.setImageBitmap(slotBitmap1);
					
					// The first image in a slot creates its attacher and registers the matrix
					// change and photo tap listeners. Later images reuse that attacher and call
					// update() on it instead.
					if(zoomAttacher1 == null) {
						zoomAttacher1 = new PhotoViewAttacher(slotView1);
						zoomAttacher1.setOnMatrixChangeListener(new Slot1MatrixChangeListener());
						zoomAttacher1.setOnPhotoTapListener(new Slot1PhotoTapListener());
						zoomAttacher1.setScaleType(ScaleType.CENTER_CROP);
					}else{
						zoomAttacher1.update();
					}
					
					break;
				case 2:
					slotBitmap2 = 
						AppUtils.decodeResourceForView(getResources(), backgroundResIds[index], slotView2);
					slotView2.setImageBitmap(slotBitmap2);				
					
					if(zoomAttacher2 == null) {
						zoomAttacher2 = new PhotoViewAttacher(slotView2);
						zoomAttacher2.setOnMatrixChangeListener(new Slot2MatrixChangeListener());
						zoomAttacher2.setOnPhotoTapListener(new Slot2PhotoTapListener());						
						zoomAttacher2.setScaleType(ScaleType.CENTER_CROP);
					}else{
						zoomAttacher2.update();					
					}
					
					break;
				case 3:
					 slotBitmap3 = 
					     AppUtils.decodeResourceForView(getResources(), backgroundResIds[index], slotView3);
					slotView3.setImageBitmap(slotBitmap3);					
					
					if(zoomAttacher3 == null) {
						zoomAttacher3 = new PhotoViewAttacher(slotView3);
						zoomAttacher3.setOnMatrixChangeListener(new Slot3MatrixChangeListener());
						zoomAttacher3.setOnPhotoTapListener(new Slot3PhotoTapListener());
						zoomAttacher3.setScaleType(ScaleType.CENTER_CROP);
					}else{
						zoomAttacher3.update();	
					}
					
					break;
				case 4:
					 slotBitmap4 = 
					     AppUtils.decodeResourceForView(getResources(), backgroundResIds[index], slotView4);
					slotView4.setImageBitmap(slotBitmap4);
					
					if(zoomAttacher4 == null) {
						zoomAttacher4 = new PhotoViewAttacher(slotView4);
						zoomAttacher4.setOnMatrixChangeListener(new Slot4MatrixChangeListener());
						zoomAttacher4.setOnPhotoTapListener(new Slot4PhotoTapListener());
						zoomAttacher4.setScaleType(ScaleType.CENTER_CROP);
					}else{
						zoomAttacher4.update();				
					}
										
					break;
				case 5:
					 slotBitmap5 = 
					     AppUtils.decodeResourceForView(getResources(), backgroundResIds[index], slotView5);
					slotView5.setImageBitmap(slotBitmap5);					
					
					if(zoomAttacher5 == null) {
						zoomAttacher5 = new PhotoViewAttacher(slotView5);
						zoomAttacher5.setOnMatrixChangeListener(new Slot5MatrixChangeListener());
						zoomAttacher5.setOnPhotoTapListener(new Slot5PhotoTapListener());
						zoomAttacher5.setScaleType(ScaleType.CENTER_CROP);
					}else{
						zoomAttacher5.update();	
					}
					
					break;
				default:break;
				}
			}
		});
	}
	
	public void BackgroundOnclick(View v) {
		// Toggles the background strip, sliding it in from the top when it is gone and out
		// otherwise; an INVISIBLE strip counts as shown and becomes GONE.
		if (backgroundList.getVisibility() == View.GONE) {
			backgroundList.setVisibility(View.VISIBLE);
			backgroundList.setAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_top));
		} else {
			backgroundList.setVisibility(View.GONE);
			backgroundList.setAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_top));
		}
	}
	
	public void GalleryOnclick(View v){
		try{
			// Request code 1 marks a gallery pick for onActivityResult.
			Intent galIntent = new Intent(Intent.ACTION_GET_CONTENT);
			galIntent.setType("image/*");
			startActivityForResult(galIntent, 1);
		}catch (Exception e) {
		}
	}
	
	public void CameraOnclick(View v){
		launchCamera();
	}
	
	public void imageOnClick1(View v) {
		selectedSlot = 1;
		
		selectSlot(slotView1);
	}
	
	public void imageOnClick2(View v){
		selectedSlot = 2;
		
		selectSlot(slotView2);
	}
	
	public void imageOnClick3(View v){
		selectedSlot = 3;
		
		selectSlot(slotView3);
	}
	
	public void imageOnClick4(View v){
		selectedSlot = 4;
		
		selectSlot(slotView4);
	}
	
	public void imageOnClick5(View v){
		selectedSlot = 5;
		
		selectSlot(slotView5);
	}

	public void selectSlot(ImageView _selectedSlot) {
		AppUtils.notifySelection(context);
		// Shakes the camera and gallery buttons in opposite directions over 300 ms, moving 10 px
		// each way and back to 0.
		ObjectAnimator.ofFloat(cameraButton, "translationX", 0F, -10F, 10F, 0F).setDuration(300L).start();
		ObjectAnimator.ofFloat(galleryButton, "translationX", 0F, 10F, -10F, 0F).setDuration(300L).start();
		resetSlotBackgrounds(_selectedSlot);
	}
	
	public void saveOnclick(View v) {
		// Passes an empty String array; AsyncTask gives that same array to doInBackground, which
		// casts it back to String[].
		new SaveTask().execute(new String[0]);
	}
	
	private void launchCamera() {
		try {
			// Captures go to a fixed temp/image.jpg on external storage, so each capture
			// overwrites the previous one; request code 0 marks it for onActivityResult.
			File file = new File(Environment.getExternalStorageDirectory().toString()
					+ "/temp/");
			file.mkdirs();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraFile = new File(file.toString() + "/image.jpg");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			startActivityForResult(intent, 0);
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == 0) { // chup anh bang camera
				if (resultCode == RESULT_OK) {
					// cameraFile is the field set in launchCamera; if it is null the call throws,
					// and the catch shows the load error.
					if (cameraFile.exists()) {
						// The slot gets a decode sized to its view, while the filter strip gets a
						// separate 70x70 decode of the same file.
						loadSlotImage(cameraFile.getPath());

						Bitmap bitmap = BitmapUtils.decodeScaledFile(cameraFile.getPath(), 70, 70);
						if(bitmap != null)
							setupFilterList(bitmap);
					}
				}
			} else if (requestCode == 1) { // chon tu thu vien
				// The picked URI is resolved to a file path through the DATA
				// column. A null cursor or a missing column throws, and the exception is caught
				// below.
				if (data != null && resultCode == RESULT_OK) {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn,
							null, null, null);
					String picturePath;
					try {
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

						picturePath = cursor.getString(columnIndex);
					} finally {
						cursor.close();
					}
					
					// Same two decodes as the camera branch, using the path read from the cursor.
					loadSlotImage(picturePath);
					
					Bitmap bitmap = BitmapUtils.decodeScaledFile(picturePath, 70, 70);
					if(bitmap != null)
						setupFilterList(bitmap);
				}
			}
		} catch (Exception exception) {
			AppUtils.showMessage(context, "Image can not be loaded");
		}
	}
	
	/**
	 * Decodes path to fit the selected slot's view, stores it as that slot's bitmap and shows it.
	 * It then either creates the slot's attacher and listeners or calls update() so the existing
	 * attacher takes in the new drawable. A selectedSlot outside 1 to 5 does nothing.
	 */
	public void loadSlotImage (String path){
		switch (selectedSlot) {
		case 1:
			slotBitmap1 = 
				BitmapUtils.decodeFileForView(path, slotView1);
			slotView1.setImageBitmap(slotBitmap1);
			
			if(zoomAttacher1 == null) {
				zoomAttacher1 = new PhotoViewAttacher(slotView1);
				zoomAttacher1.setOnMatrixChangeListener(new Slot1MatrixChangeListener());
				zoomAttacher1.setOnPhotoTapListener(new Slot1PhotoTapListener());
	            zoomAttacher1.setScaleType(ScaleType.CENTER_CROP);
			}else{
				zoomAttacher1.update();
			}
			break;
		case 2:
			slotBitmap2 = 
				BitmapUtils.decodeFileForView(path, slotView2);
			slotView2.setImageBitmap(slotBitmap2);
			
			if(zoomAttacher2 == null) {
				zoomAttacher2 = new PhotoViewAttacher(slotView2);
				zoomAttacher2.setOnMatrixChangeListener(new Slot2MatrixChangeListener());
				zoomAttacher2.setOnPhotoTapListener(new Slot2PhotoTapListener());
	            zoomAttacher2.setScaleType(ScaleType.CENTER_CROP);
			}else{
				zoomAttacher2.update();
			}
			break;
		case 3:
			slotBitmap3 = 
				BitmapUtils.decodeFileForView(path, slotView3);
			slotView3.setImageBitmap(slotBitmap3);
			
			if(zoomAttacher3 == null) {
				zoomAttacher3 = new PhotoViewAttacher(slotView3);
				zoomAttacher3.setOnMatrixChangeListener(new Slot3MatrixChangeListener());
				zoomAttacher3.setOnPhotoTapListener(new Slot3PhotoTapListener());
	            zoomAttacher3.setScaleType(ScaleType.CENTER_CROP);
			}else{
				zoomAttacher3.update();
			}
			break;
		case 4:
			slotBitmap4 = 
				BitmapUtils.decodeFileForView(path, slotView4);
			slotView4.setImageBitmap(slotBitmap4);
			
			if(zoomAttacher4 == null) {
				zoomAttacher4 = new PhotoViewAttacher(slotView4);
				zoomAttacher4.setOnMatrixChangeListener(new Slot4MatrixChangeListener());
				zoomAttacher4.setOnPhotoTapListener(new Slot4PhotoTapListener());
	            zoomAttacher4.setScaleType(ScaleType.CENTER_CROP);
			}else{
				zoomAttacher4.update();
			}
			break;
		case 5:
			slotBitmap5 = 
				BitmapUtils.decodeFileForView(path, slotView5);
			slotView5.setImageBitmap(slotBitmap5);
			
			if(zoomAttacher5 == null) {
				zoomAttacher5 = new PhotoViewAttacher(slotView5);
				zoomAttacher5.setOnMatrixChangeListener(new Slot5MatrixChangeListener());
				zoomAttacher5.setOnPhotoTapListener(new Slot5PhotoTapListener());
	            zoomAttacher5.setScaleType(ScaleType.CENTER_CROP);
			}else{
				zoomAttacher5.update();
			}
			break;
		default: break;
		}
	}
	
	/**
	 * Gives every existing slot the unselected color and then turns the chosen one gray, so one
	 * slot is highlighted. A null argument throws after the reset, and the catch leaves no slot
	 * highlighted.
	 */
	public void resetSlotBackgrounds(ImageView _selectedSlot) {
		try{
			if (slotView1 != null) slotView1.setBackgroundColor(Color.parseColor(gainsboroColor));
			if (slotView2 != null) slotView2.setBackgroundColor(Color.parseColor(gainsboroColor));
			if (slotView3 != null) slotView3.setBackgroundColor(Color.parseColor(gainsboroColor));
			if (slotView4 != null) slotView4.setBackgroundColor(Color.parseColor(gainsboroColor));
			if (slotView5 != null) slotView5.setBackgroundColor(Color.parseColor(gainsboroColor));

			_selectedSlot.setBackgroundColor(Color.GRAY);
		} catch (Exception e) {
		}
	}
	
	public void logo_click(View v){
		ImageView logoView = (ImageView)findViewById(R.id.logo);
		
		// logoIndex names the logo shown on this click: from the start value 1, clicks show logo1,
		// logo2, logo3, logo4 and then logo1 again.
		if(logoIndex == 1){
			logoView.setImageResource(R.drawable.logo1);
			logoIndex = 2;
		}else if(logoIndex == 2){
			logoView.setImageResource(R.drawable.logo2);
			logoIndex = 3;
		}else if(logoIndex == 3){
			logoView.setImageResource(R.drawable.logo3);
			logoIndex = 4;
		}else if(logoIndex == 4){
			logoView.setImageResource(R.drawable.logo4);
			logoIndex = 1;
		}
	}
	
	/**
	 * Copies the whole of textInput into the label chosen by selectedText; selectedText 0 copies
	 * nothing.
	 */
	public void updateSelectedText(){		
		switch (selectedText) {
		case 1:
			textView1.setText(textInput.getText().toString()); 
			break;
		case 2:
			textView2.setText(textInput.getText().toString());
			break;
		case 3:
			textView3.setText(textInput.getText().toString());
			break;
		case 4:
			textView4.setText(textInput.getText().toString());
			break;
		case 5:
			dateTextView.setText(textInput.getText().toString());
			break;
		default:break;
		}
	}
	
	@Override
	protected void onResume() {
		// When AdManager.goHome is set, the activity finishes as soon as it comes back to the
		// foreground; super.onResume still runs, as the platform requires.
		if(AdManager.goHome) 	finish();		
		
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		// Each Back press closes one panel, checked in the order edit panel, filter panel,
		// background strip. Only when none is visible does it show a loaded interstitial once and
		// finish.
		if(editFlipper != null && editFlipper.getVisibility() == View.VISIBLE) {
			editFlipper.setVisibility(View.GONE);
		}
		else if(filterFlipper != null && filterFlipper.getVisibility() == View.VISIBLE) {
			filterFlipper.setVisibility(View.GONE);
		}
		else if(backgroundList != null && backgroundList.getVisibility() == View.VISIBLE) {
			backgroundList.setVisibility(View.GONE);
		}else{
			if(adLoaded)
			{
				adLoaded=false;
				interstitialAd.show();
			}
			finish();
		}
		return;
	}
	
	public void showFilterPanel(){
		// Swaps the text edit panel for the filter panel; each half acts only if its panel is in
		// the opposite state.
		hideWithAnimation(editFlipper, R.anim.fade_out);
		showWithAnimation(filterFlipper, R.anim.fade_in);
	}
	
	public void main_tv1_click(View v){
		try{
			// Hides the filter panel without animation, so only the edit panel shows.
			filterFlipper.setVisibility(View.GONE);
			
			selectedText = 1;
			showWithAnimation(editFlipper, R.anim.fade_in);
			// The label is looked up before textInput.setText because setText fires the
			// TextWatcher, which writes into the label for selectedText. typeface1 restores the
			// font last picked for this label, or the default if none was picked.
			textView1 = (TextView)imagePanel.findViewById(R.id.main_tv_1);
			textInput.setText(textView1.getText().toString());
			textInput.setTypeface(typeface1);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void main_tv2_click(View v){
		try{			
			filterFlipper.setVisibility(View.GONE);
			
			selectedText = 2;
			showWithAnimation(editFlipper, R.anim.fade_in);
			textInput.setTypeface(typeface2);
			textView2 = (TextView)imagePanel.findViewById(R.id.main_tv_2);
			textInput.setText(textView2.getText().toString());
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void main_tv3_click(View v){
		try{			
			filterFlipper.setVisibility(View.GONE);
			
			selectedText = 3;
			showWithAnimation(editFlipper, R.anim.fade_in);
			textInput.setTypeface(typeface3);
			textView3 = (TextView)imagePanel.findViewById(R.id.main_tv_3);
			textInput.setText(textView3.getText().toString());
		}catch (Exception e) {
		}
	}
	
	public void main_tv4_click(View v){
		try{
			filterFlipper.setVisibility(View.GONE);
			
			selectedText = 4;
			showWithAnimation(editFlipper, R.anim.fade_in);
			textInput.setTypeface(typeface4);
			textView4 = (TextView)imagePanel.findViewById(R.id.main_tv_4);
			textInput.setText(textView4.getText().toString());			
		}catch (Exception e) {
		}
	}
	
	public void main_tv_date_click(View v){
		try{
			filterFlipper.setVisibility(View.GONE);
			
			selectedText = 5;
			showWithAnimation(editFlipper, R.anim.fade_in);
			textInput.setTypeface(typefaceDate);
			// Looks the date label up in imagePanel, replacing the reference found in onCreate.
			dateTextView = (TextView)imagePanel.findViewById(R.id.main_tv_date);
			textInput.setText(dateTextView.getText().toString());			
		}catch (Exception e) {
		}
	}
	
	public void main_btOk_Edittext_click(View v){
		// Closes the edit panel and the keyboard, then writes textInput into the selected label
		// once more; the TextWatcher has normally done this already.
		editFlipper.setVisibility(View.GONE);
		
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
		
		switch (selectedText) {
		case 1:
			textView1.setText(textInput.getText().toString());
			break;
		case 2:
			textView2.setText(textInput.getText().toString());
			break;
		case 3:
			textView3.setText(textInput.getText().toString());
			break;
		case 4:
			textView4.setText(textInput.getText().toString());
			break;
		case 5:
			dateTextView.setText(textInput.getText().toString());
			break;
		default:break;
		}
	}
	
	public void showWithAnimation(ViewFlipper _flipper, int animId) {
		// Only a GONE flipper is shown and animated, so calling this on a visible one does not
		// restart the animation; an INVISIBLE flipper is left as it is.
		if(_flipper.getVisibility() == View.GONE) {
			_flipper.setVisibility(View.VISIBLE);
			_flipper.startAnimation(AnimationUtils.loadAnimation(context, animId));
		}
	}
	
	public void hideWithAnimation(ViewFlipper _flipper, int animId) {
		// Mirror of showWithAnimation: only a VISIBLE flipper is hidden and animated.
		if(_flipper.getVisibility() == View.VISIBLE) {
			_flipper.setVisibility(View.GONE);
			_flipper.startAnimation(AnimationUtils.loadAnimation(context, animId));
		}
	}
	
	private void setSelectedTextColor(int color) {
		// textInput takes the color too, so the edit field previews it; selectedText 0 colors only
		// the field.
		textInput.setTextColor(color);
		
		switch (selectedText) {
		case 1:
			textView1.setTextColor(color);
			break;
		case 2:
			textView2.setTextColor(color);
			break;
		case 3:
			textView3.setTextColor(color);
			break;
		case 4:
			textView4.setTextColor(color);
			break;
		case 5:
			dateTextView.setTextColor(color);
			break;
		default:break;
		}
	}
	
	public void openColorPicker() {
		// The picker opens on blue rather than the label's current color; Cancel leaves everything
		// unchanged.
		AmbilWarnaDialog colorPicker = new AmbilWarnaDialog(this, Color.BLUE, 
				new AmbilWarnaDialog.OnAmbilWarnaListener() {
			@Override
			public void onCancel(AmbilWarnaDialog dialog) {
			}
			
			@Override
			public void onOk(AmbilWarnaDialog dialog, int color) {
				setSelectedTextColor(color);
			}
		});
		
		colorPicker.show();
	}
	
	public void main_bt_setColor_click(View v) {
		openColorPicker();
	}
	
	@SuppressLint("SimpleDateFormat")
	private static final String currentTimestamp() {
		// Pacific-zone time as year-month-day_hour:minute:second with a 12-hour hour; SaveTask
		// uses it only to build the file name.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd_hh:mm:ss");
		df.setTimeZone(TimeZone.getTimeZone("PST"));
		return df.format(new Date());
	}  
	
	public static String stripChar(String s, char strip) { 
		int nextPos = 0;
		// keeps the original length; the unused tail stays filled with '\0'
	    StringBuffer result = new StringBuffer(s.length());
	    result.setLength(s.length());
	    // Copies every character except strip to the front of a buffer the length of s; for
	    // example, stripChar("a-b", '-') gives "ab" plus one padding character, so callers must
	    // trim the result.
	    for (int i=0; i < s.length(); i++ ) { 
	        char ch = s.charAt(i);
	        if (ch != strip) { 
	            result.setCharAt(nextPos++, ch);
	        } 
	    } 
	    return result.toString();
	}
	
	private final static String formatDisplayDate(){
		// Month abbreviation, two-digit day and four-digit year in the Pacific zone, used to
		// pre-fill the date label.
		DateFormat df = new SimpleDateFormat("MMM dd, yyyy");
		df.setTimeZone(TimeZone.getTimeZone("PST"));
		return df.format(new Date());
	}
	
	public void font1_agency_fb (View v) {
		// Each font button loads its font file from assets again on every click and passes it to
		// applyTypeface.
		currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/font1_agency_fb.ttf");
		applyTypeface(currentTypeface);
	}
	
	public void font2_ankecalligraph (View v) {
		currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/font2_ankecalligraph.ttf");
		applyTypeface(currentTypeface);
	}
	
	public void font3_bradleyhanditc (View v) {
		currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/font3_bradleyhanditc.ttf");
		applyTypeface(currentTypeface);
	}
	
	public void font4_calibri (View v) {		
		currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/font4_calibri.ttf");
		applyTypeface(currentTypeface);
	}
	
	public void font5_papyrus (View v) {
		currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/font5_papyrus.ttf");
		applyTypeface(currentTypeface);
	}
	
	public void font6_utmbanque (View v) {
		currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/font6_utmbanque.ttf");
		applyTypeface(currentTypeface);
	}
	
	public void font7_utmcafeta (View v) {
		currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/font7_utmcafeta.ttf");
		applyTypeface(currentTypeface);
	}
	
	public void font8_utmcaviar (View v) {
		currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/font8_utmcaviar.ttf");
		applyTypeface(currentTypeface);
	}
	
	public void font9_utmfrenchvanilla (View v) {
		currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/font9_utmfrenchvanilla.ttf");
		applyTypeface(currentTypeface);
	}
	
	public void font10_utmswashes (View v) {
		currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/font10_utmswashes.ttf");
		applyTypeface(currentTypeface);
	}
	
	public void font11_utmthanhnhac (View v) {
		currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/font11_utmthanhnhac.ttf");
		applyTypeface(currentTypeface);
	}
	
	public void font12_utmyentu (View v) {
		currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/font12_utmyentu.ttf");
		applyTypeface(currentTypeface);
	}
	
	public void font13_uvnbale (View v) {
		currentTypeface = Typeface.createFromAsset(getAssets(), "fonts/font13_uvnbale.ttf");
		applyTypeface(currentTypeface);
	}
	
	/**
	 * Sets the font on textInput and on the selected label, and remembers it in that label's
	 * typeface field so main_tvN_click can restore it later; selectedText 0 changes only
	 * textInput.
	 */
	private void applyTypeface(Typeface _type) {
		textInput.setTypeface(_type);
		
		switch (selectedText) {
		case 1:
			textView1.setTypeface(_type);
			typeface1 = _type;
			break;
		case 2:
			textView2.setTypeface(_type);
			typeface2 = _type;
			break;
		case 3:
			textView3.setTypeface(_type);
			typeface3 = _type;
			break;
		case 4:
			textView4.setTypeface(_type);
			typeface4 = _type;
			break;
		case 5:
			dateTextView.setTypeface(_type);
			typefaceDate = _type;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Saves the frame in three steps: the snapshot on the UI thread, the JPEG write on a worker
	 * thread, and result handling back on the UI thread. Because the AsyncTask is raw, values pass
	 * as Object and each step casts them.
	 */
	private class SaveTask extends AsyncTask {
		Bitmap snapshot;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			waitingDialog.show();

			// The saved image is the drawing cache of mainFrame, so it holds the slots, texts
			// and background exactly as laid out. It is drawn here, on the UI thread; the cache
			// is destroyed in onPostExecute before the result opens.
			mainFrame.setDrawingCacheEnabled(true);
			snapshot = mainFrame.getDrawingCache();
		}

		@Override
		protected Object doInBackground(Object... args) {
			// args is the String[] given to execute, so the cast holds.
			return saveImageToDisk((String[])args);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			showSaveResult((Void)result);
		}

		@SuppressLint("NewApi")
		protected Void saveImageToDisk(String ...arg) {
			try {
				storageRoot = Environment.getExternalStorageDirectory().toString();
				// The folder under external storage is created on the first save.
				File file = new File(storageRoot + "/" + saveFolder + "/");
				if (!file.exists()) file.mkdirs();

				// The name is the timestamp without '-', '_' and ':'. Its 19 characters lose 5,
				// leaving 14 digits followed by 5 padding characters from stripChar, which trim()
				// removes before .jpg is added.
				savedFileName = currentTimestamp();
				savedFileName = MainMagActivity.stripChar(savedFileName, '-');
				savedFileName = MainMagActivity.stripChar(savedFileName, '_');
				savedFileName = MainMagActivity.stripChar(savedFileName, ':');
				savedFileName = savedFileName.trim() + ".jpg";

				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// A quality-100 JPEG is built in memory first and then written in one call; the
				// stream is closed even if the write fails.
				snapshot.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

				File f = new File(file, savedFileName);
				f.createNewFile();
				FileOutputStream fo = new FileOutputStream(f);
				try {
					fo.write(bytes.toByteArray());
				} finally {
					fo.close();
				}
				
				// FOR REFILLING THE GALLERY
				String[] filesToScan = { storageRoot + "/" + saveFolder + "/" + savedFileName };
				String[] mimeTypes	 = { "image/*" };
				
				// Asks the media scanner to index the new file so gallery apps list it; the null
				// callback means completion is not waited for.
				MediaScannerConnection.scanFile(context, filesToScan, mimeTypes, null);
				
				// Reached only when every step above succeeded.
				saveSucceeded = true;
				
			} catch (Exception e) {
				saveSucceeded = false;
			}
			
			return null;
		}
		
		/**
		 * Runs on the UI thread after saveImageToDisk. On success it waits, frees the snapshot
		 * cache, closes the dialog and opens ShowBitmapActivity. On failure it repeats the whole
		 * save under mnt/sdcard2 and shows the memory message only if that also fails.
		 */
		protected void showSaveResult(Void _result) {
			super.onPostExecute(_result);
			
			try {
				if(saveSucceeded) {
					// This sleep runs on the UI thread, so the screen stays on the waiting dialog
					// for 2.5 s.
					Thread.sleep(2500);
					// Freeing the cache here is safe for the write because this method runs only
					// after doInBackground has finished with the snapshot.
					mainFrame.destroyDrawingCache();
					
					waitingDialog.dismiss();
					Intent intent = new Intent(context, ShowBitmapActivity.class);
					startActivity(intent);
					
					// SHOW INTERSTITIALADS AFTER OPEN NEW ACTIVITY
					if(adLoaded) {
						interstitialAd.show();
					}
				}else{
					try{
						// The retry reuses the snapshot from onPreExecute but builds a new file
						// name from its own timestamp.
						storageRoot = "mnt/sdcard2";
						File file = new File(storageRoot + "/" + saveFolder + "/");
						if (!file.exists()) file.mkdirs();
						
						savedFileName = currentTimestamp();
						savedFileName = MainMagActivity.stripChar(savedFileName, '-');
						savedFileName = MainMagActivity.stripChar(savedFileName, '_');
						savedFileName = MainMagActivity.stripChar(savedFileName, ':');
						savedFileName = savedFileName.trim() + ".jpg";
						
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						snapshot.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
						
						try{
							File f = new File(file, savedFileName);
							f.createNewFile();
							FileOutputStream fo = new FileOutputStream(f);
							try {
								fo.write(bytes.toByteArray());
							} finally {
								fo.close();
							}
						}catch (Exception e2) {
							throw e2;
						}
						
						String[] filesToScan = { storageRoot + "/" + saveFolder + "/" + savedFileName };
						String[] mimeTypes	 = { "image/*" };
						
						MediaScannerConnection.scanFile(context, filesToScan, mimeTypes, null);
						
						Thread.sleep(2500);
						waitingDialog.dismiss();
						
						mainFrame.destroyDrawingCache();
						Intent intent = new Intent(context, ShowBitmapActivity.class);
						startActivity(intent);
						
						// SHOW INTERSTITIALADS AFTER OPEN NEW ACTIVITY
						if(adLoaded) {
							interstitialAd.show();
						}
					}catch (Exception e) {
						// Covers any failure of the retry, including the rethrown write error.
						waitingDialog.dismiss();
						AppUtils.showMessage(
								MainMagActivity.this.context,
								"Image can not saved, please test your memory"
						);
					}
				}
			} catch (Exception e) {			
			}
		}
	}
	
	/**
	 * Filters the selected slot's bitmap off the UI thread behind a non-cancelable dialog;
	 * filtering blocks new jobs from onPreExecute until showFilteredResult clears it.
	 */
	private class FilterTask extends AsyncTask {
		int filterIndex;
		LoadingDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			filtering = true;
			// This task's own progressDialog, separate from the activity field of the same name.
			progressDialog = new LoadingDialog(context, "");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object... params) {
			return applyFilter((Integer[])params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			showFilteredResult((String)result);
		}

		protected String applyFilter(Integer... arg) {			
			// The filter number is the clicked strip position, 0 to 12. Slot 0 is treated as slot
			// 1, the output goes to the shared filteredBitmap field, and the task result is null
			// on every path.
			filterIndex = arg[0];
			
			switch (selectedSlot) {
			case 0:
			case 1:
				filteredBitmap = PhotoProcessing.filterPhoto(slotBitmap1, filterIndex, false);
				break;
			case 2:
				filteredBitmap = PhotoProcessing.filterPhoto(slotBitmap2, filterIndex, false);
				break;
			case 3:
				filteredBitmap = PhotoProcessing.filterPhoto(slotBitmap3, filterIndex, false);
				break;
			case 4:
				filteredBitmap = PhotoProcessing.filterPhoto(slotBitmap4, filterIndex, false);
				break;
			case 5:
				filteredBitmap = PhotoProcessing.filterPhoto(slotBitmap5, filterIndex, false);
				break;
			default:			
				break;
			}
			
			return null;
		}
		
		protected void showFilteredResult(String result) {
			super.onPostExecute(result);
			
			// selectedSlot is read again here. Only the view gets the filtered image; slotBitmapN
			// keeps the loaded bitmap, while a save captures the view as shown.
			switch (selectedSlot) {
			case 1:
				slotView1.setImageBitmap(filteredBitmap);
				break;
			case 2:			
				slotView2.setImageBitmap(filteredBitmap);
				break;
			case 3:
				slotView3.setImageBitmap(filteredBitmap);
				break;
			case 4:
				slotView4.setImageBitmap(filteredBitmap);
				break;
			case 5:
				slotView5.setImageBitmap(filteredBitmap);
				break;
			default:
				break;
			}
									
			progressDialog.dismiss();
			filtering = false;
		}		
	}
	
	/**
	 * Dragging, zooming or tapping a slot's photo selects the slot and opens the filter panel.
	 * Each slot has its own pair of listeners with its number fixed.
	 */
	private class Slot1MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {
		@Override
		public void onMatrixChanged(RectF arg0) {
			selectedSlot = 1;
			// showFilterPanel animates only when the panel is hidden, so repeated matrix callbacks
			// during a drag do not restart its fade; it also closes the text edit panel.
			showFilterPanel();
		}
	}
	
	private class Slot1PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {		
		@Override
		public void onPhotoTap(View arg0, float arg1, float arg2) {
			selectedSlot = 1;
			showFilterPanel();
		}		
	}
	
	private class Slot2MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {
		@Override
		public void onMatrixChanged(RectF arg0) {
			selectedSlot = 2;
			showFilterPanel();
		}
	}
	
	private class Slot2PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {		
		@Override
		public void onPhotoTap(View arg0, float arg1, float arg2) {
			selectedSlot = 2;
			showFilterPanel();
		}		
	}	
	
	private class Slot3MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {
		@Override
		public void onMatrixChanged(RectF arg0) {
			selectedSlot = 3;
			showFilterPanel();
		}
	}
	
	private class Slot3PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {		
		@Override
		public void onPhotoTap(View arg0, float arg1, float arg2) {
			selectedSlot = 3;
			showFilterPanel();
		}		
	}
	
	private class Slot4MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {
		@Override
		public void onMatrixChanged(RectF arg0) {
			selectedSlot = 4;
			showFilterPanel();
		}
	}
	
	private class Slot4PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {		
		@Override
		public void onPhotoTap(View arg0, float arg1, float arg2) {
			selectedSlot = 4;
			showFilterPanel();
		}		
	}
	
	private class Slot5MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {
		@Override
		public void onMatrixChanged(RectF arg0) {
			selectedSlot = 5;
			showFilterPanel();
		}
	}
	
	private class Slot5PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {		
		@Override
		public void onPhotoTap(View arg0, float arg1, float arg2) {
			selectedSlot = 5;
			showFilterPanel();
		}		
	}
	
	@Override
	protected void onDestroy() {
		// Releases resources in this order: thumbnails, slot bitmaps, lists, attachers, then slot
		// backgrounds. A throw at any step is printed and skips the rest of the block, but
		// System.gc still runs.
		super.onDestroy();
		
		try{
			if(filterBitmaps != null) {
				for (int i = 0; i < filterBitmaps.size(); i++) {
					// Entry 0 is the thumbnail passed to setupFilterList, so it is recycled too.
					filterBitmaps.get(i).recycle();
				}
				filterBitmaps.clear();
			}
			
			if(slotBitmap1 != null) {
				slotBitmap1.recycle();
				slotBitmap1 = null;
			}
			if(slotBitmap2 != null) {
				slotBitmap2.recycle();
				slotBitmap2 = null;
			}
			if(slotBitmap3 != null) {
				slotBitmap3.recycle();
				slotBitmap3 = null;
			}
			if(slotBitmap4 != null) {
				slotBitmap4.recycle();
				slotBitmap4 = null;
			}
			if(slotBitmap5 != null) {
				slotBitmap5.recycle();
				slotBitmap5 = null;
			}
			
			if(imagePaths != null) {
				imagePaths.clear();
				imagePaths = null;
			}
			if(itemAdapter != null) {
				itemAdapter.clear();
				itemAdapter = null;
			}
			if(folderImages != null) {
				folderImages.clear();
				folderImages = null;
			}
			
			if(zoomAttacher1 != null) zoomAttacher1.cleanup();
			if(zoomAttacher2 != null) zoomAttacher2.cleanup();
			if(zoomAttacher3 != null) zoomAttacher3.cleanup();
			if(zoomAttacher4 != null) zoomAttacher4.cleanup();
			if(zoomAttacher5 != null) zoomAttacher5.cleanup();
			
			// Resets the backgrounds of the first slotCount slots; a count larger than the slots
			// in the layout reaches a null view, which the catch absorbs because this is the last
			// step.
			switch (slotCount) {
			case 1:
				slotView1.setBackgroundColor(Color.parseColor(gainsboroColor));
				break;
			case 2:
				slotView1.setBackgroundColor(Color.parseColor(gainsboroColor));
				slotView2.setBackgroundColor(Color.parseColor(gainsboroColor));
				break;
			case 3:
				slotView1.setBackgroundColor(Color.parseColor(gainsboroColor));
				slotView2.setBackgroundColor(Color.parseColor(gainsboroColor));
				slotView3.setBackgroundColor(Color.parseColor(gainsboroColor));
				break;
			case 4:
				slotView1.setBackgroundColor(Color.parseColor(gainsboroColor));
				slotView2.setBackgroundColor(Color.parseColor(gainsboroColor));
				slotView3.setBackgroundColor(Color.parseColor(gainsboroColor));
				slotView4.setBackgroundColor(Color.parseColor(gainsboroColor));
				break;
			case 5:
				slotView1.setBackgroundColor(Color.parseColor(gainsboroColor));
				slotView2.setBackgroundColor(Color.parseColor(gainsboroColor));
				slotView3.setBackgroundColor(Color.parseColor(gainsboroColor));
				slotView4.setBackgroundColor(Color.parseColor(gainsboroColor));
				slotView5.setBackgroundColor(Color.parseColor(gainsboroColor));				
				break;
			default:break;
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}
	
	/**
	 * Stretches bitmap to wantedWidth by wantedHeight without keeping its aspect ratio; for
	 * example, 140x100 to 70x70 uses factors 0.5 and 0.7. Passing true to createBitmap turns on
	 * bilinear filtering.
	 */
	Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		Matrix m = new Matrix();
		m.postScale(
				((float)wantedWidth / (float)width), ((float)wantedHeight/(float)height));
		Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
		System.gc();
		return b;
	}
	
}
