/*
 * Volume dialog that mirrors a remote volume status and reports user changes through
 * VolumeChangedListener. SetVolume loads each incoming status into m_CurVolumeStatus and redraws
 * the mute button and the seek bar. The mute button and a finished seek-bar drag each build a new
 * status from m_CurVolumeStatus, change one field and hand it to the listener, leaving
 * m_CurVolumeStatus as it was. What the dialog shows only changes when a later SetVolume call
 * arrives, and SetVolume does nothing until onCreate has found the views.
 */
package com.teltario.wifi.go.wi_media.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltario.wifi.go.R;
import com.teltario.wifi.go.main.button.repeateTextButtonWG;
import com.teltario.wifi.go.wi_media.packet.WGPktVolumeStatus;

import lib.com.asus.button.repeateButton;

public class dlgVolume extends Dialog implements View.OnClickListener, repeateButton.RepeatListener, SeekBar.OnSeekBarChangeListener, DialogInterface.OnShowListener, DialogInterface.OnDismissListener 
{
	public interface VolumeChangedListener 
	{
		public void OnVolumeChanged(int iButtonID, WGPktVolumeStatus volumeStat);
	}
	
	private VolumeChangedListener m_VolumeChangedListener = null;
	
	private DisplayMetrics dm = new DisplayMetrics();
	
	private Activity m_parentActivity = null;
	
	private repeateTextButtonWG btnMute = null;
    private SeekBar sbarVolume = null;
    private TextView tvVolume = null;
    
    /**
     * Last status given to SetVolume; it is the base for every outgoing change.
     */
    WGPktVolumeStatus m_CurVolumeStatus = null;

   public dlgVolume(Context context, int theme) 
   {  
       super(context, theme);
       
       m_parentActivity = (Activity)context;
       
       WindowManager WM = (WindowManager) context.getSystemService("window" );
       WM.getDefaultDisplay().getMetrics(dm);
       
       m_CurVolumeStatus = new WGPktVolumeStatus();
   }  
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.dlg_volume);
    	
    	btnMute = (repeateTextButtonWG) findViewById(R.id.media_volume_btnMute);
    	btnMute.setOnClickListener(this);
    	
    	sbarVolume = (SeekBar) findViewById(R.id.media_volume_sbarVolume);
    	sbarVolume.setOnSeekBarChangeListener(this);
    	
    	tvVolume = (TextView) findViewById(R.id.media_volume_tvVolume);
    	tvVolume.setText("0");
    	tvVolume.setVisibility(View.INVISIBLE);
    }
    
    public void setVolumeChangedListener(VolumeChangedListener l)
    {
    	m_VolumeChangedListener = l;
    }
    
    boolean bIsUpdateBar = true;
    /**
     * Number of incoming SetVolume calls that may not move the seek bar yet; a finished drag sets
     * it to 3.
     */
    private int iSkipUpdateBar = 0;
    public void SetVolume(WGPktVolumeStatus m_VolumeStatus)
    {
    	if(btnMute==null || sbarVolume==null)
    		return;
    	
    	// Round-trips the status through its byte form so the fields land in m_CurVolumeStatus,
    	// rather than keeping a reference to the caller's object.
    	byte[] pbtVolumeStat = m_VolumeStatus.serialize();
    	m_CurVolumeStatus.Deserialize(pbtVolumeStat);
    	// Any iMute value other than 1 or 2 leaves the button background as it was.
    	if(m_CurVolumeStatus.iMute == 1)	// muted
    		btnMute.setBackgroundResource(R.color.media_mute_btn_selector);
    	else if(m_CurVolumeStatus.iMute == 2)	// not muted
    		btnMute.setBackgroundResource(R.color.media_volume_btn_selector);
    	
    	// Example: after a drag sets the counter to 3, the next three calls count it down 3, 2, 1
    	// to 0 without touching the bar, and the fourth call applies iValue. Setting it back to 0
    	// also clamps a negative count.
    	if(iSkipUpdateBar <= 0)
    	{
    		sbarVolume.setProgress(m_CurVolumeStatus.iValue);
    		iSkipUpdateBar = 0;
    	}
    	else
    		iSkipUpdateBar--;
    }
    
	@Override
	public void onClick(View v) 
	{
		if(v == btnMute)
		{
			WGPktVolumeStatus m_VolumeStatusNew = new WGPktVolumeStatus();
	    	byte[] pbtVolumeStat = m_CurVolumeStatus.serialize();
	    	m_VolumeStatusNew.Deserialize(pbtVolumeStat);
	    	
	    	// Toggles between 1 and 2; any other value is sent unchanged.
	    	if(m_VolumeStatusNew.iMute == 1)	// muted
	    	{
	    		m_VolumeStatusNew.iMute = 2;		// unmute it
	    	}
	    	else if(m_VolumeStatusNew.iMute == 2)	// not muted	
	    	{
	    		m_VolumeStatusNew.iMute = 1;		// mute it
	    	}
	    	
	    	if(m_VolumeChangedListener != null)
	    	{
	    		// The listener receives 1320 from this mute path and 1321 from the seek-bar path.
	    		m_VolumeChangedListener.OnVolumeChanged(1320, m_VolumeStatusNew);
	    	}
		}
	}
	
	// Event from repeateButton.RepeatListener
    @Override
	public void onRepeat(View view, final int Type, final int value) 
    {
    	// A repeat event on the mute button toggles it again, so each repeat sends another mute
    	// change.
    	onClick(view);
	}

	// Event from DialogInterface.OnShowListener
	@Override
	public void onShow(DialogInterface dialog) 
	{
	}

	// Event from DialogInterface.OnDismissListener
	@Override
	public void onDismiss(DialogInterface dialog) 
	{
	}
	
	// Event from SeekBar.OnSeekBarChangeListener
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) 
	{
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) 
	{
		bIsUpdateBar = false;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) 
	{
		// Only the final position is sent, once per drag, because onProgressChanged does nothing.
		int progress = seekBar.getProgress();
		
		tvVolume.setText(Integer.toString(progress));
		
    	// send out changed
    	WGPktVolumeStatus m_VolumeStatusNew = new WGPktVolumeStatus();
    	byte[] pbtVolumeStat = m_CurVolumeStatus.serialize();
    	m_VolumeStatusNew.Deserialize(pbtVolumeStat);
		m_VolumeStatusNew.iValue = progress;
    	if(m_VolumeChangedListener != null)
    	{
    		m_VolumeChangedListener.OnVolumeChanged(1321, m_VolumeStatusNew);
    	}
    	
    	// skip the next few incoming status updates before moving the Volume bar again
    	bIsUpdateBar = true;
    	// The bar stays where the user left it for the next three SetVolume calls, whatever iValue
    	// those calls carry.
    	iSkipUpdateBar = 3;
	}
}
