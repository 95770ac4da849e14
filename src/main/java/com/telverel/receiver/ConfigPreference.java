/*
 * Builds the receiver's settings screen from an XML preference resource and keeps it in step with
 * the shared values in Global. onCreate looks up the mute, input-method, keyboard and decoder
 * entries, fills their summaries from Global.mySharePreference and registers this activity as
 * their change listener. Clicks open dialogs that write through Global.editor and call into
 * Global.receiver. Audio follows the activity lifecycle: onStop pauses playback unless the back
 * key was pressed, and onResume resumes it unless mute is on.
 */
package com.telverel.receiver;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.KeyEvent;

public class ConfigPreference extends PreferenceActivity implements Preference.OnPreferenceChangeListener
{
	private Preference SSID = null;
	private Preference Mute = null;
	private Preference inputMethod = null;
	private Preference keyboardType = null;
	private Preference decodeAPI = null;
	/**
	 * Read in onResume to check the stored mute flag before resuming audio.
	 */
	private SharedPreferences SSIDSharepre = null;
	private SharedPreferences muteSharepre = null;
	private SharedPreferences inputMethodSharepre = null;
	private SharedPreferences keyboardSharepre = null;
	private SharedPreferences APISharepre = null;
	private ProgressDialog pd = null;
	/**
	 * True by default, so onStop pauses audio when the screen is hidden; the back key clears it,
	 * and onResume sets it true again.
	 */
	boolean PauseAudio = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the findPreference calls below, since the entries exist only once the
		// XML is inflated; a key missing from it makes findPreference return null.
		addPreferencesFromResource(R.xml.config_preferences);
		
		Mute = findPreference(getString(R.string.PREF_MUTE));
		muteSharepre = Mute.getSharedPreferences();
		Mute.setOnPreferenceChangeListener(this);
		
		inputMethod = findPreference(getString(R.string.PREF_INPUTMETHOD));
		inputMethodSharepre = inputMethod.getSharedPreferences();
		inputMethod.setOnPreferenceChangeListener(this);
		
		keyboardType = findPreference(getString(R.string.PREF_KEYBOARD));
		keyboardSharepre = keyboardType.getSharedPreferences();
		// Defaults to KEYBOARD_DIRECT (100) when nothing is stored; a stored value matching
		// neither constant leaves the summary from the XML.
		int keyType = Global.mySharePreference.getInt(getString(R.string.PREF_KEYBOARD), Global.KEYBOARD_DIRECT);
		if(keyType == Global.KEYBOARD_DIRECT) keyboardType.setSummary(getString(R.string.STR_IDX_DIRECTKEYBOARD));
		else if(keyType == Global.KEYBOARD_TEXTVIEW) keyboardType.setSummary(getString(R.string.STR_IDX_TEXTKEYBOARD));
		keyboardType.setOnPreferenceChangeListener(this);
		
		decodeAPI = findPreference(getString(R.string.PREF_DECODERAPI));
		APISharepre = decodeAPI.getSharedPreferences();
		decodeAPI.setSummary(Global.mySharePreference.getString("decoderapi", "FFMpeg"));
		decodeAPI.setOnPreferenceChangeListener(this);
		// The decoder choice can be changed only when Global.isInternalReceiver is set.
		if(Global.isInternalReceiver) decodeAPI.setEnabled(true);
		else decodeAPI.setEnabled(false);
		
		if(Global.isKonkaTVReceiver) { 
			inputMethod.setEnabled(false);
		} else {
			inputMethod.setEnabled(true);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Clearing PauseAudio before finish() makes the following onStop skip AudioPause; the
		// loading dialog goes into Global so onDestroy can dismiss it.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			PauseAudio = false;
			Global.globalPD = ProgressDialog.show(this, "", getString(R.string.STR_IDX_LOADING));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		Log.d(Global.szLog, "onResume()");

		// Resumes only when the stored mute flag is false and the state is not standby; resetting
		// PauseAudio arms onStop to pause again next time.
		if(!muteSharepre.getBoolean(getString(R.string.PREF_MUTE), false) && Global.mState!=Global.STATE_STANDBY) Global.receiver.AudioResume();
		PauseAudio = true;
		
		super.onResume();
	}

	@Override
	protected void onStop() {
		Log.e("receiver", "	ConfigPreference::onStop()");
		// Pauses only while playback is active and the exit did not come through the back key.
		if(Global.mState!=Global.STATE_STANDBY && PauseAudio) Global.receiver.AudioPause();
	    super.onStop();
	}
	
	@Override
	protected void onPause() {
		Log.e("receiver", "	ConfigPreference::onPause()");

		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		Log.e("receiver", "	ConfigPreference::onDestroy()");
		// The dialog exists only after a back-key exit, hence the null check.
		if(Global.globalPD!=null) Global.globalPD.dismiss(); 
		super.onDestroy();
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
		
		// keyboard type
		if(preference.getKey().equals(getString(R.string.PREF_KEYBOARD))) {
	    	// Item order fixes the mapping in onClick: index 0 stores KEYBOARD_DIRECT (100) and
	    	// index 1 stores KEYBOARD_TEXTVIEW (101), so picking the second item commits 101.
	    	final String [] item = {getString(R.string.STR_IDX_DIRECTKEYBOARD), getString(R.string.STR_IDX_TEXTKEYBOARD)};
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	
	    	builder.setTitle(getString(R.string.STR_IDX_CURKEYBOARDTYPE)).setItems(item, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		        	   int value = 0;
		        	   if(which == 0) {
		        		   value = Global.KEYBOARD_DIRECT;
		        	   }
		        	   else if(which == 1) {
		        		   value = Global.KEYBOARD_TEXTVIEW;
		        	   }
		        	   
		        	   Global.editor.putInt(getString(R.string.PREF_KEYBOARD), value);
		        	   Global.editor.commit();
		        	   
		        	   keyboardType.setSummary(item[which]);
		           }
		    });
	    	builder.show();	
		}
		
		else if (preference.getKey().equals(getString(R.string.PREF_DECODERAPI))) {		
			
			// While anything plays, the chooser is not shown; the user can only stop playback and
			// must tap the entry again to pick a decoder.
			if(Global.mState != Global.STATE_STANDBY) {//check whether there is an image or video is playing
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.STR_IDX_INFORMATION)).setMessage(getString(R.string.STR_IDX_ASKSTOP)).setPositiveButton(getString(R.string.STR_IDX_STOPLAYIAMGE), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int which) {
			        	   Global.receiver.StopPlayImage();
			           }
			    }).setNegativeButton(getString(R.string.STR_IDX_CANCEL),  null).show();
			}
			else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("Decoder API")
		        .setItems(Global.decodeJPGItem, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	// Stores the chosen name, updates Global.curJPGDecodeMethod for the rest
		            	// of the receiver and refreshes the summary before the confirmation
		            	// dialog.
		            	Global.editor.putString(getString(R.string.PREF_DECODERAPI), Global.decodeJPGItem[which]);
		            	Global.editor.commit();
		            	
		            	Global.curJPGDecodeMethod = Global.decodeJPGItem[which];
		            	decodeAPI.setSummary(Global.decodeJPGItem[which]);
		            	
		        		AlertDialog.Builder builderKonkaReceiver = new AlertDialog.Builder(ConfigPreference.this)
		        		.setMessage("Decoder is "+Global.decodeJPGItem[which]+" now ")
		        		.setNeutralButton(getString(R.string.STR_IDX_OK) ,new DialogInterface.OnClickListener()
		        		{
		        			@Override
		        			public void onClick(DialogInterface dialog, int which)
		        			{
		        				if(Global.curJPGDecodeMethod.contains("AmLogic") || Global.curJPGDecodeMethod.contains("QVOD")) {
		        					
		        				}
		        			}
		        			
		        		});			
		        		builderKonkaReceiver.show();		            	
		            }
		        }); 
			
				builder.show();
			}
		}
		else if(preference.getKey().equals(getString(R.string.PREF_INPUTMETHOD))) {
			Receiver.panel.imm.showInputMethodPicker();
		}
		
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference.getKey().equals(getString(R.string.PREF_MUTE))) {
			Log.i(Global.szLog, "PreferenceChange::audio mute = "+newValue);
			if(String.valueOf(newValue)=="true") Global.receiver.AudioPause();
			else Global.receiver.AudioResume();
		}
		else if (preference.getKey().equals(getString(R.string.PREF_DECODERAPI))) {
			// Full-screen JPG is turned on only when the new value names either listed decoder,
			// while SetPrefer264(false) runs on every decoder change.
			if(String.valueOf(newValue).contains("AmLogic") || String.valueOf(newValue).contains("QVOD")) Global.receiver.SetJPGFullScreen(true);
			Global.receiver.SetPrefer264(false);
		}
		// Returning true lets the framework store the new value.
		return true;
	}
}
