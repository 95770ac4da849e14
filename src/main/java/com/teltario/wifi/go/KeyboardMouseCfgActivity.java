/*
 * Screen for tuning three mouse values through seek bars that read from and write to the shared
 * MouseSettings instance, using index 0 for move speed, 1 for scroll sensitivity and 2 for move
 * sensitivity. On resume it loads the stored settings, copies them into the bars through
 * RefreshBarValue, and loads its images. On pause it releases those images. A bar's value goes
 * back to MouseSettings only when the user lets go of it, and Save follows every write. The
 * default button resets the settings and reloads the bars.
 */
package com.teltario.wifi.go;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.teltario.wifi.go.main.button.repeateTextButtonWG;
import com.teltario.wifi.go.wi_keyboard_mouse.mouseCtrl.MouseSettings;

import lib.com.asus.common.CommonFunc;
import lib.com.asus.uiMaker.UIMaker;

public class KeyboardMouseCfgActivity extends BaseActivity
		implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	
	// Windows Information
	private DisplayMetrics dm = new DisplayMetrics();
	
	// Views
	private SeekBar sbarMSpeed = null;
	private SeekBar sbarScrSens = null;
	private SeekBar sbarMSens = null;
	private repeateTextButtonWG btnDefault;
	private RelativeLayout layoutMain = null;
	private ImageView ivBg1 = null;
	private Bitmap bmpBg1 = null;
	private ImageView ivMark = null;
	private Bitmap bmpMark = null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Keeps the display awake while this screen is in front.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	// Set the content view for the activity
       	setContentView(R.layout.activity_keyboard_mouse_cfg);
       	// Get window size
       	getWindowManager().getDefaultDisplay().getMetrics(dm);
       	// Initialize UI View
       	AttachUI();
	}
	
	public void AttachUI() {
		
		// Link the seekbars
		sbarMSpeed = (SeekBar)findViewById(R.id.kmcfg_sbarMSpeed);
		sbarMSpeed.setOnSeekBarChangeListener(this);
		sbarScrSens = (SeekBar)findViewById(R.id.kmcfg_sbarScrSens);
		sbarScrSens.setOnSeekBarChangeListener(this);
		sbarMSens = (SeekBar)findViewById(R.id.kmcfg_sbarMSens);
		sbarMSens.setOnSeekBarChangeListener(this);
		
		btnDefault = (repeateTextButtonWG)findViewById(R.id.kmcfg_btnDefault);
		btnDefault.setOnClickListener(this);

        layoutMain = (RelativeLayout)findViewById(R.id.kmCfgLayout);
        
        ivBg1 = (ImageView)findViewById(R.id.kmcfg_ivBg1);
       	// ivMark is looked up only on extra-large screens and stays null elsewhere. onResume and
       	// onPause touch it only under the same size test or when bmpMark was created.
       	if((getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
       		ivMark = (ImageView)findViewById(R.id.kmcfg_ivMark);
       	}
	}
	
	/**
	 * get and update setting data and view.
	 * */	
	public void RefreshBarValue() {
		// Get Mouse Move SENS from Mouse Setting
		if (sbarMSens != null) {
			// setProgress calls onProgressChanged, which is empty, and onStopTrackingTouch runs
			// only after a touch drag. So filling the bars here never writes back into
			// MouseSettings.
			sbarMSens.setProgress(MouseSettings.getInstance_2().GetValue_UI(2));
		}
		// Get Mouse Move SPEED from Mouse Setting
		if (sbarMSpeed != null) {
			sbarMSpeed.setProgress(MouseSettings.getInstance_2().GetValue_UI(0));
		}
		// Get Mouse Scroll SENS from Mouse Setting
		if (sbarScrSens != null) {
			sbarScrSens.setProgress(MouseSettings.getInstance_2().GetValue_UI(1));
		}
		// Persists whatever was just shown, which matters after SetToDefault in onClick.
		MouseSettings.getInstance_2().Save();
	}
	
	public void onClick(View v) {

		if(v == btnDefault) {
			MouseSettings.getInstance_2().SetToDefault();
			RefreshBarValue();
		}
	}
	
	/**
	 * Each repeat event acts like a click, so a held default button resets and saves again on
	 * every repeat.
	 */
	public void onRepeat(View v, int repCount, int Type){
		onClick(v);
	}
	
	@Override 
	public void onResume() { 
		super.onResume(); 
		CommonFunc.setActivity(this, 98);
		
		// These options scale from the default density of 160 dpi to the device's dpi, so on a 320
		// dpi device the mark is drawn twice as large. The background is requested with null
		// options instead.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
    	options.inTargetDensity = dm.densityDpi;
    	options.inScaled = true;
    	
    	bmpBg1 = UIMaker.getInstance().CreateImage(this, R.drawable.ipad_bg01, null);
    	ivBg1.setImageBitmap(bmpBg1);
        if((getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
        	bmpMark = UIMaker.getInstance().CreateImage(this, R.drawable.keyboard_small_icon, options);
        	ivMark.setImageBitmap(bmpMark); 
        }
		// The layout is shown only after the images are set, and onPause hides it again.
		layoutMain.setVisibility(View.VISIBLE);
		
		// Read current setting data
		MouseSettings.getInstance_2().Load();
		// update UI view
		RefreshBarValue();
	}
 
	@Override 
	public void onPause() { 
		super.onPause(); 
		layoutMain.setVisibility(View.INVISIBLE);
		if(bmpBg1 != null) {
			ivBg1.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpBg1);
		}
		if(bmpMark != null) {
			ivMark.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpMark);
		}
		// Asks the VM to reclaim the released bitmaps right away rather than waiting for the next
		// collection.
		System.gc();
	}
	
	@Override 
	public void onDestroy() { 
		super.onDestroy(); 
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Each bar writes to the same index it is read from in RefreshBarValue. A bar that matches
		// none of the three still triggers the Save below.
		if(seekBar == sbarMSens) {
			MouseSettings.getInstance_2().SetValue(2, sbarMSens.getProgress());
		}
		
		if(seekBar == sbarMSpeed) {
			MouseSettings.getInstance_2().SetValue(0, sbarMSpeed.getProgress());
		}
		
		if(seekBar == sbarScrSens) {
			MouseSettings.getInstance_2().SetValue(1, sbarScrSens.getProgress());
		}
		
		MouseSettings.getInstance_2().Save();
	}

}
