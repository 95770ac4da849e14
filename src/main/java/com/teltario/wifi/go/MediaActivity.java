/*
 * Runs a remote media-playback screen: it asks the far side over the media socket port for
 * renderers, playlists and media lists, shows them, and sends play, seek, volume and renderer
 * choices back. Outgoing requests are packets serialized and passed to WGSktCollection on
 * iMediaPort, and every reply comes back through update(), which reads the command id from the
 * header and fills the playlist vectors, the combo boxes, the media list or the shared
 * m_CurMediaStatus. The refresh helpers and onClick all read m_CurMediaStatus, and bUpdateStatus
 * keeps status reports from repainting the panel while a list is still loading. The observer is
 * registered in onCreate before the first requests go out, and it is removed on leaving or
 * destroy. On screens that are not xlarge the list and the control panel are two stages that the
 * back key steps between.
 */
package com.teltario.wifi.go;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltario.wifi.go.main.button.TextRadioButtonWG;
import com.teltario.wifi.go.main.button.repeateTextButtonWG;
import com.teltario.wifi.go.main.combobox.cbxInfo;
import com.teltario.wifi.go.main.combobox.cbxNormal;
import com.teltario.wifi.go.main.packet.WGPktHeaderEx;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.main.volatileSpace.VolatileSpace;
import com.teltario.wifi.go.wi_media.combobox.cbxPlaylist;
import com.teltario.wifi.go.wi_media.combobox.cbxRender;
import com.teltario.wifi.go.wi_media.dialog.dlgVolume;
import com.teltario.wifi.go.wi_media.listItem.MediaListView;
import com.teltario.wifi.go.wi_media.packet.WGPktErrorMsg;
import com.teltario.wifi.go.wi_media.packet.WGPktMediaInfo;
import com.teltario.wifi.go.wi_media.packet.WGPktMediaList;
import com.teltario.wifi.go.wi_media.packet.WGPktMediaStatus;
import com.teltario.wifi.go.wi_media.packet.WGPktPlaylistInfo;
import com.teltario.wifi.go.wi_media.packet.WGPktRenderInfo;
import com.teltario.wifi.go.wi_media.packet.WGPktVolumeStatus;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import lib.com.asus.button.repeateButton;
import lib.com.asus.common.CommonFunc;
import lib.com.asus.dialog.CDialogFactory;
import lib.com.asus.dialog.CDialogResultBase;
import lib.com.asus.socket.NIOSocket.NIONotifyInfo;
import lib.com.asus.uiMaker.UIMaker;

public class MediaActivity extends BaseActivity implements View.OnClickListener,
		repeateButton.RepeatListener	, Observer	, CDialogFactory.DialogListener	, SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener,
		cbxRender.RenderSelectedListener	, cbxPlaylist.PlaylistSelectedListener	, MediaListView.MediaSelectedListener	, dlgVolume.VolumeChangedListener, MediaListView.MediaLongSelectedListener, cbxNormal.OnCbxItemSelectedListener	{
	/**
	 * Filled once in onCreate; density turns dp into pixels for padding and dialog placement, and
	 * densityDpi is the target density for bitmap scaling in onResume.
	 */
	private DisplayMetrics dm = new DisplayMetrics();

    // Stage
    protected final int STAGEID_LIST					= 0x0001;
    protected final int STAGEID_CONTROL_PANEL			= 0x0002;
    /**
     * Decides what onBackPressed does: in the control panel stage it returns to the list, and in
     * the list stage it leaves the screen. It only changes when both stage layouts were found, so
     * on xlarge screens it stays STAGEID_LIST.
     */
    protected int iCurStageID							= STAGEID_LIST;
    
    /**
     * Looked up only on screens that are not xlarge; on xlarge these stay null, which turns
     * GotoListStage and GotoControlPanelStage into no-ops.
     */
    protected RelativeLayout layoutList					= null;
    protected RelativeLayout layoutControlPanel			= null;
    private TextView tvMediaName						= null;
    private TextView tvErrorMsg							= null;
    private cbxRender cbsRender							= null;           
    private cbxPlaylist cbsPlaylist						= null;
    /**
     * Each flag is set when the last playlist packet of its media type arrives. When all three are
     * true, update() hides the wait dialog and checks the music tab.
     */
    private boolean bIsGetAllMusic						= false;
    private boolean bIsGetAllVideo						= false;
    private boolean bIsGetAllPhoto						= false;
    /**
     * Playlists cached per media type (1 music, 2 video, 3 photo) as they arrive; onCheckedChanged
     * copies the matching vector into the playlist combo each time the tab changes.
     */
    private Vector<WGPktPlaylistInfo> vecMusic			= null;
    private Vector<WGPktPlaylistInfo> vecVideo			= null;
    private Vector<WGPktPlaylistInfo> vecPhoto			= null;
    private RadioGroup rdiogMedia						= null;
    private TextRadioButtonWG radioMusic						= null;
    private TextRadioButtonWG radioVideo						= null;
    private TextRadioButtonWG radioPhoto						= null;
    private MediaListView listMedia						= null;
    private TextView tvResolutionMsg					= null;
    
    private SeekBar sbarMediaTime						= null;
    
    private repeateTextButtonWG btnPrevious							= null;
    private repeateTextButtonWG btnPlay								= null;
    private repeateTextButtonWG btnStop								= null;
    private repeateTextButtonWG btnNext								= null;
    private repeateTextButtonWG btnRepeat							= null;
    private repeateTextButtonWG btnShuffle							= null;
    private repeateTextButtonWG btnVolume							= null;
    
    private TextView tvTrackPos							= null;
    private TextView tvDuration							= null;
    
    private dlgVolume dlgVol							= null;
    private cbxNormal cbxResolution						= null;
    
    // Session
    private WGPktMediaStatus m_CurMediaStatus				= null;
    /**
     * Status packets are always deserialized into m_CurMediaStatus, but the panel is refreshed
     * from it only while bUpdateStatus is true. It is false from a playlist request until the last
     * chunk of that media list arrives.
     */
    private boolean bUpdateStatus							= true;
    // UI
	private RelativeLayout layoutMain					= null;
    /**
     * The three background images and the mark exist only on xlarge screens. Their bitmaps are
     * created in onResume and released in onPause, so the bmp fields stay null on other sizes and
     * the null checks in onPause skip them.
     */
    private ImageView ivBg1								= null;
    private Bitmap bmpBg1								= null;
    private ImageView ivBg2								= null;
    private Bitmap bmpBg2								= null;
    private ImageView ivBg3								= null;
    private Bitmap bmpBg3								= null;
    private ImageView ivMark							= null;
    private Bitmap bmpMark								= null;
    private ImageView ivIcon							= null;
    private Bitmap bmpIcon								= null;
    private ImageView ivListBg							= null;
    private Bitmap bmpListBg							= null;
    private ImageView ivControlPanelBg					= null;
    private Bitmap bmpControlPanelBg					= null;
    
    /**
     * Copied from VolatileSpace in onCreate; only the major byte is read, in IsSupportResolution.
     */
    private byte btWiFiGOMajorVersion					= 0;
    private byte btWiFiGOSubMajorVersion				= 0;
    private byte btWiFiGOMinorVersion					= 0;
    
    /**
     * Row of the last long press, kept so that the resolution picked later in OnCbxItemSelected is
     * applied to that row.
     */
    private int iLastLongSelPos							= 0;
    /**
     * False while the user drags the seek bar. iSkipUpdateTime then counts status reports whose
     * position is ignored after a seek, so the thumb does not jump back to a position reported
     * before the seek took effect.
     */
    private boolean bIsUpdateSeek						= true;
    private int iSkipUpdateTime							= 0;
    /**
     * Lets the renderer picker open by itself at most once, after the first complete media list,
     * when renderers exist but none is selected.
     */
    private boolean bIsShowSelRender					= true;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        // Keeps the display awake while this window is in front, since playback is controlled from
        // here.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_media);
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        btWiFiGOMajorVersion = VolatileSpace.getInstance().getWiFiGOMajorVersion();
        btWiFiGOSubMajorVersion = VolatileSpace.getInstance().getWiFiGOSubMajorVersion();
        btWiFiGOMinorVersion = VolatileSpace.getInstance().getWiFiGOMinorVersion();
        
        AttachUI();  
        // Disables every control until a renderer is chosen. m_CurMediaStatus is still null at
        // this point, which the false branch allows because it never reads it.
        updatePanelEnableStat(false, m_CurMediaStatus);        
        
        // Created before the observer is registered on the next step, because update()
        // deserializes status packets into this same object in place.
        m_CurMediaStatus = new WGPktMediaStatus();
        // Send Media Common Data
        WGSktCollection.getInstance().AddObserver(WGSktCollection.getInstance().iMediaPort, this);
        
        SendMediaCmd(1297);        
        // The vectors must exist before the playlist requests below go out, because update()
        // appends every playlist reply to them.
        vecMusic = new Vector<WGPktPlaylistInfo>();
        vecVideo = new Vector<WGPktPlaylistInfo>();
        vecPhoto = new Vector<WGPktPlaylistInfo>();
        vecMusic.clear();
        vecVideo.clear();
        vecPhoto.clear();
        // The dialog stays until all three media types report their last playlist. bUpdateStatus
        // is cleared so status reports that arrive meanwhile do not touch the panel.
        ShowWaitDialog();
        bUpdateStatus = false;
        
        // Get Media
        SendMediaCmd(1329);
        SendMediaCmd(1330);
        SendMediaCmd(1331);
    }
    
    /**
     * Looks up the views and wires their listeners. Which views exist depends on the screen size
     * class: the stage layouts and their backgrounds only off xlarge, the top images and the mark
     * only on xlarge. It must run before any update method touches a view.
     */
    public void AttachUI()
    {
    	// The size class is the screenLayout bits under SCREENLAYOUT_SIZE_MASK; the same test is
    	// repeated wherever views differ by size.
    	if((getResources().getConfiguration().screenLayout &
	             Configuration.SCREENLAYOUT_SIZE_MASK) !=
	             Configuration.SCREENLAYOUT_SIZE_XLARGE) {
    		layoutList = (RelativeLayout)findViewById(R.id.mediaListLayout);
        	layoutControlPanel = (RelativeLayout)findViewById(R.id.mediaControlPanelLayout);
        
    		ivListBg = (ImageView)findViewById(R.id.media_ivListBg);
    		ivControlPanelBg = (ImageView)findViewById(R.id.media_ivControlPanelBg);
    	}
    	
        ivIcon = (ImageView)findViewById(R.id.media_ivIcon);
        tvMediaName = (TextView)findViewById(R.id.media_tvMediaName);        
        tvErrorMsg = (TextView)findViewById(R.id.media_tvErrorMsg);
        cbsRender = (cbxRender)findViewById(R.id.media_cbxRender);
        cbsRender.setRenderSelectedListener(this);
        cbsPlaylist = (cbxPlaylist)findViewById(R.id.media_cbxPlaylist);
        cbsPlaylist.setPlaylistSelectedListener(this);
        rdiogMedia = (RadioGroup)findViewById(R.id.media_radiogMedia);
        rdiogMedia.setOnCheckedChangeListener(this);
        radioMusic = (TextRadioButtonWG)findViewById(R.id.media_radioMusic);
        radioVideo = (TextRadioButtonWG)findViewById(R.id.media_radioVideo);
        radioPhoto = (TextRadioButtonWG)findViewById(R.id.media_radioPhoto);
        listMedia = (MediaListView)findViewById(R.id.media_listMedia);
        listMedia.setMediaSelectedListener(this);
        tvResolutionMsg = (TextView)findViewById(R.id.media_tvResolutionMsg);
        // Hidden by default; onCheckedChanged shows it only for the video tab and only when
        // IsSupportResolution is true.
        tvResolutionMsg.setVisibility(View.INVISIBLE);
        
        sbarMediaTime = (SeekBar)findViewById(R.id.media_sbarMediaTime);
        sbarMediaTime.setOnSeekBarChangeListener(this);
        tvTrackPos = (TextView)findViewById(R.id.media_tvTrackPos);
        tvDuration = (TextView)findViewById(R.id.media_tvDuration);
        
        btnPrevious = (repeateTextButtonWG)findViewById(R.id.media_btnPrevious);
        btnPrevious.setOnClickListener(this);
        btnPlay = (repeateTextButtonWG)findViewById(R.id.media_btnPlay);
        btnPlay.setOnClickListener(this);
        btnStop = (repeateTextButtonWG)findViewById(R.id.media_btnStop);
        btnStop.setOnClickListener(this);
        btnNext = (repeateTextButtonWG)findViewById(R.id.media_btnNext);
        btnNext.setOnClickListener(this);
        btnRepeat = (repeateTextButtonWG)findViewById(R.id.media_btnRepeat);
        btnRepeat.setOnClickListener(this);
        btnShuffle = (repeateTextButtonWG)findViewById(R.id.media_btnShuffle);
        btnShuffle.setOnClickListener(this);
        btnVolume = (repeateTextButtonWG)findViewById(R.id.media_btnVolume);
        btnVolume.setOnClickListener(this);
        
        // Built in code rather than from the layout, and refilled with resolution choices on each
        // long press.
        cbxResolution = new cbxNormal(this, getString(R.string.media_select_resolution));
        cbxResolution.setCbxItemSelectedListener(this);
        
        // dlgVolume
        if((getResources().getConfiguration().screenLayout &
		         Configuration.SCREENLAYOUT_SIZE_MASK) !=
		             Configuration.SCREENLAYOUT_SIZE_XLARGE) {
    		// Only the style differs by screen size; the dialog is placed next to the volume
    		// button each time it opens in onClick.
    		dlgVol = new dlgVolume(this, R.style.VolumeDialogPhone);
    	} else {
    		dlgVol = new dlgVolume(this, R.style.VolumeDialog);
    	}
        dlgVol.setCanceledOnTouchOutside(true);
        dlgVol.setVolumeChangedListener(this);        
        
        // UI
		layoutMain = (RelativeLayout)findViewById(R.id.mediaLayout);
         if((getResources().getConfiguration().screenLayout &
             Configuration.SCREENLAYOUT_SIZE_MASK) ==
             Configuration.SCREENLAYOUT_SIZE_XLARGE) {
        	 ivBg1 = (ImageView)findViewById(R.id.media_ivBg1);
        	 ivBg2 = (ImageView)findViewById(R.id.media_ivBg2);
        	 ivBg3 = (ImageView)findViewById(R.id.media_ivBg3);
        	 
        	 ivMark = (ImageView)findViewById(R.id.media_ivMark);
         }
    }
    
    /**
     * Hides the control panel and shows the list. It does nothing on xlarge screens, where the
     * layouts are null.
     */
    public void GotoListStage()
    {
    	if(      layoutList != null &&
    			 layoutControlPanel != null)
    	{
    		layoutControlPanel.setVisibility(View.INVISIBLE);
    		layoutList.setVisibility(View.VISIBLE);
    		
    		iCurStageID = STAGEID_LIST;
    	}
    }
    
    /**
     * Picks the header icon from the checked tab before swapping the visible layout; with no tab
     * checked the icon keeps its previous background.
     */
    public void GotoControlPanelStage()
    {
    	if(      layoutList != null &&
    			 layoutControlPanel != null)
    	{
    		if(radioMusic.isChecked())
        	{
        		ivIcon.setBackgroundResource(R.drawable.media_icon_music_01);
        	}
        	else if(radioVideo.isChecked())
        	{
        		ivIcon.setBackgroundResource(R.drawable.media_icon_movie_01);
        	}
        	else if(radioPhoto.isChecked())
        	{
        		ivIcon.setBackgroundResource(R.drawable.media_icon_pic_01);
        	}
    		
    		layoutList.setVisibility(View.INVISIBLE);
    		layoutControlPanel.setVisibility(View.VISIBLE);
    		
    		iCurStageID = STAGEID_CONTROL_PANEL;
    	}
    }
    
    // Send Media Data
    public void SendMediaCmd(int iCmd)
    {
    	// A header-only packet: just the command id is set, and the full serialized length is
    	// passed with the bytes.
    	WGPktHeaderEx[] p_SrcHdrEx = new WGPktHeaderEx[1];
    	p_SrcHdrEx[0] = new WGPktHeaderEx();
        p_SrcHdrEx[0].iCmdID = iCmd;
        byte[] pbtHdrEx = p_SrcHdrEx[0].serialize();
        WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iMediaPort, pbtHdrEx.length, pbtHdrEx);
        p_SrcHdrEx = null;
        System.gc();
    }
    
    /**
     * Clears the shown list, then asks for the media of one playlist. The command id follows the
     * media type (1 gives 1313, 2 gives 1314, 3 gives 1315), and any other type keeps whatever
     * iCmdID the packet already had. The replies come back in chunks through update().
     */
    public void GetMediaData(WGPktPlaylistInfo m_PlaylistInfo)
    {
    	listMedia.ClearAllItems();
    	if(m_PlaylistInfo.iMediaType == 1)
    	{
    		m_PlaylistInfo.iCmdID = 1313;
    	}
    	else if(m_PlaylistInfo.iMediaType == 2)
    	{
    		m_PlaylistInfo.iCmdID = 1314;
    	}
    	else if(m_PlaylistInfo.iMediaType == 3)
    	{
    		m_PlaylistInfo.iCmdID = 1315;
    	}
    	// The playlist packet is sent back whole, carrying the chosen command id.
    	byte[] pbtPlaylistInfo = m_PlaylistInfo.serialize();
    	WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iMediaPort, pbtPlaylistInfo.length, pbtPlaylistInfo);
    }
    
    /**
     * Sends the media as command 1316 only when a renderer is selected. Without a renderer it
     * opens the renderer picker and drops the request, so the user must select the media again.
     * With a renderer but null media, nothing is sent.
     */
    public void PlayNewMedia(WGPktMediaInfo m_MediaInfo)
    {
    	if(cbsRender.GetSelectedItem() != null)
    	{
    		if(m_MediaInfo != null)
        	{
        		m_MediaInfo.iCmdID = 1316;
        		byte[] pbtMedia = m_MediaInfo.serialize();
    	    	WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iMediaPort, pbtMedia.length, pbtMedia);
        	}
    	}
    	else
    	{
    		// No renderer chosen yet: open the renderer list
    		cbsRender.onClick(null);
    	}    	
    }
    
    /**
     * Serializes and sends the whole status packet; callers set iCmdID and the fields that matter
     * first.
     */
    public void SendMediaStatus(WGPktMediaStatus m_MediaStatus)
    {
    	byte[] pbtMediaStat = m_MediaStatus.serialize();
    	WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iMediaPort, pbtMediaStat.length, pbtMediaStat);
    }
    
    /**
     * True for major versions below 2. When true, the video tab shows the resolution hint and
     * enables long press to choose a resolution.
     */
    public boolean IsSupportResolution()
    {
    	return (btWiFiGOMajorVersion < 2	);
    }
    
    /**
     * Rebuilds the playlist combo from the cached vector of the checked tab and clears the media
     * list. On devices with resolution support it switches the hint and long-press listener, and
     * off xlarge it sets the list padding and background. It then selects the first playlist.
     */
    @Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
    	listMedia.ClearAllItems();
    	cbsPlaylist.ClearAllItems();
    	if(radioMusic.isChecked())
    	{
    		if(IsSupportResolution())
    		{
    			tvResolutionMsg.setVisibility(View.INVISIBLE);
    			listMedia.setMediaLongSelectedListener(null);
    		}
    		
    		if((getResources().getConfiguration().screenLayout &
	             Configuration.SCREENLAYOUT_SIZE_MASK) !=
	             Configuration.SCREENLAYOUT_SIZE_XLARGE) {
	    		// Padding is given in dp and converted with the display density: at density 2.0, 5
	    		// dp becomes 10 px here, and 27 dp in the video branch becomes 54 px.
	    		listMedia.setPadding(0, (int) (5*dm.density), 0, 0);
	    		ivListBg.setBackgroundResource(R.drawable.dlna_bg03_android);
    		}
    		
    		for(int i = 0;i <vecMusic.size();i++)
    		{
    			cbsPlaylist.AddItem(vecMusic.get(i));
    		}
    	}
    	else if(radioVideo.isChecked())
    	{
    		if(IsSupportResolution())
    		{
    			tvResolutionMsg.setVisibility(View.VISIBLE);
    			listMedia.setMediaLongSelectedListener(this);
    		}
    		
    		if((getResources().getConfiguration().screenLayout &
	             Configuration.SCREENLAYOUT_SIZE_MASK) !=
	             Configuration.SCREENLAYOUT_SIZE_XLARGE) {
	    		listMedia.setPadding(0, (int) (27*dm.density), 0, 0);
	    		ivListBg.setBackgroundResource(R.drawable.dlna_bg01_android);
    		}
			
    		for(int i = 0;i <vecVideo.size();i++)
    		{
    			cbsPlaylist.AddItem(vecVideo.get(i));
    		}
    	}
    	else if(radioPhoto.isChecked())
    	{
    		if(IsSupportResolution())
    		{
    			tvResolutionMsg.setVisibility(View.INVISIBLE);
    			listMedia.setMediaLongSelectedListener(null);
    		}
    		
    		if((getResources().getConfiguration().screenLayout &
	             Configuration.SCREENLAYOUT_SIZE_MASK) !=
	             Configuration.SCREENLAYOUT_SIZE_XLARGE) {
	    		listMedia.setPadding(0, (int) (5*dm.density), 0, 0);
	    		ivListBg.setBackgroundResource(R.drawable.dlna_bg03_android);
    		}
    		
    		for(int i = 0;i <vecPhoto.size();i++)
    		{
    			cbsPlaylist.AddItem(vecPhoto.get(i));
    		}
    	}
    	
    	// Runs even when the vector was empty, so index 0 is requested on an empty combo in that
    	// case.
    	cbsPlaylist.SetSelected(0);
	}

	/**
	 * Clears bUpdateStatus so the panel is not refreshed from status reports while the new media
	 * list loads. The last chunk of that list hides the dialog and sets the flag again.
	 */
	@Override
	public void OnPlaylistSelected(AdapterView<?> parent, View view, int position,
			long id) {
		bUpdateStatus = false;
		WGPktPlaylistInfo m_Playlist = cbsPlaylist.GetItem(position);
		GetMediaData(m_Playlist);
		
		ShowWaitDialog();
	}

	/**
	 * Dispatches on the identity of the pressed view. Play sends 1317 when the last reported mode
	 * is 1 or 2; otherwise it replays the media the list marks as playing, or warns when there is
	 * none. Stop, previous and next are plain header commands.
	 */
	@Override
	public void onClick(View v) {
		if(v == btnPlay)
		{
			// Playing or paused: toggle pause
			if(m_CurMediaStatus.iMediaMode == 1 ||
					m_CurMediaStatus.iMediaMode == 2)
			{
				SendMediaCmd(1317);
			}
			else
			{
				WGPktMediaInfo m_PlayingMedia = listMedia.GetPlayingMedia();
				if(m_PlayingMedia != null)
		    	{
		    		PlayNewMedia(m_PlayingMedia);
		    	}
		    	else
		    	{
			    	// Identifier 0 is not handled in OnDialogNotify, so closing this warning has
			    	// no further effect.
			    	CDialogFactory m_DlgFactory = new CDialogFactory(this	);
					m_DlgFactory.CreateMsgDialog(	this, 0		, 
													getString(R.string.main_warning), 
													"Please select media first.", 
													1	).show();
					
					m_DlgFactory = null;
		    	}
			}
    	}
    	else if(v == btnStop)
    	{
    		SendMediaCmd(1318);
    	}
    	else if(v == btnPrevious)
    	{
    		SendMediaCmd(1326);
    	}
    	else if(v == btnNext)
    	{
    		SendMediaCmd(1325);
    	}
    	else if(v == btnRepeat	|| 
    			v == btnShuffle	)
    	{
    		// A fresh packet starts from the last reported setting and flips one bit. For example,
    		// with setting 3 (both on), pressing repeat sends 3 & ~1 = 2. The buttons only change
    		// look when the next status report reaches updateBtnStat.
    		WGPktMediaStatus m_MediaStat = new WGPktMediaStatus();
    		m_MediaStat.iCmdID = 1322;
    		m_MediaStat.iMediaSetting = m_CurMediaStatus.iMediaSetting;
    		
    		// Bit 1 is repeat, bit 2 is shuffle
    		if(v == btnRepeat)
        	{
    			// Testing the bit and then clearing or setting it is a toggle, the same as XOR
    			// with 1.
    			if((m_MediaStat.iMediaSetting & 1) == 1)
    			{
    				m_MediaStat.iMediaSetting &= ~1;
    			}
    			else
    			{
    				m_MediaStat.iMediaSetting |= 1;
    			}
        	}
    		else if(v == btnShuffle)
        	{
        		if((m_MediaStat.iMediaSetting & 2) == 2)
    			{
    				m_MediaStat.iMediaSetting &= ~2;
    			}
    			else
    			{
    				m_MediaStat.iMediaSetting |= 2;
    			}
        	}
    		SendMediaStatus(m_MediaStat);
    		m_MediaStat = null;
    		System.gc();
    	}
    	else if(v == btnVolume	)
    	{
    		if(dlgVol != null)
        	{
        		Window mWindow = dlgVol.getWindow();
        		android.view.WindowManager.LayoutParams lp = mWindow.getAttributes();
        		// The offsets are measured from the screen centre, where the dialog sits by
        		// default. At density 2.0 on a 1080x1920 screen, with the button at left 900 and
        		// top 1500, x = 900 - 540 + 40 = 400 and y = 1500 - 960 - 60 = 480.
        		lp.x = btnVolume.getLeft() - dm.widthPixels/2 + (int) (20 * dm.density + 0.5f);
        		lp.y = btnVolume.getTop() - dm.heightPixels/2 - (int) (30*dm.density + 0.5f);
        		dlgVol.onWindowAttributesChanged(lp);
        		dlgVol.show();
        	}
    	}
	}
	
	/**
	 * A valid renderer first gets a stop (1318) for the current playback, then its own info as
	 * command 1298, and the panel is enabled from the last known status. A negative position or a
	 * missing item disables the panel.
	 */
	@Override
	public void OnRenderSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if(position >= 0)
		{
			WGPktRenderInfo m_RenderInfo = cbsRender.GetItem(position);
			if(m_RenderInfo != null)
			{
				// The stop is sent before the renderer switch so that playback is halted first.
				SendMediaCmd(1318);
				m_RenderInfo.iCmdID = 1298;
				byte[] pbtRender = m_RenderInfo.serialize();
				WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iMediaPort, pbtRender.length, pbtRender);
				updatePanelEnableStat(true, m_CurMediaStatus);
			}
			else
			{
				updatePanelEnableStat(false, m_CurMediaStatus);
			}
		}
		else
		{
			updatePanelEnableStat(false, m_CurMediaStatus);
		}
		
	}

	/**
	 * Switches to the control panel before playing. If no renderer is chosen, PlayNewMedia opens
	 * the picker instead and nothing plays.
	 */
	@Override
	public void OnMediaSelected(AdapterView<?> parent, View view, int position,
			long id) {
		GotoControlPanelStage();
		WGPktMediaInfo m_MediaInfo = listMedia.GetItem(position);
		PlayNewMedia(m_MediaInfo);
	}
	
	/**
	 * Only reachable when the video tab set this listener. It fills the resolution combo with
	 * three entries from the row's media layers, marks the one equal to iSelLayer, and remembers
	 * the row for OnCbxItemSelected.
	 */
	@Override
	public void OnMediaLongSelected(AdapterView<?> parent, View view, int position,
			long id) {
		WGPktMediaInfo m_MediaInfo = listMedia.GetItem(position);
		
		cbxResolution.ClearAllItems();
		for(int i = 0;i < 3;i++)
		{
			cbxInfo m_Info = new cbxInfo();
			
			if(i == m_MediaInfo.iSelLayer)
			{
				m_Info.iSelected = 1;
			}
			else
			{
				m_Info.iSelected = 0;
			}
			
			// Copies iResolutionLen chars of each layer's resolution into the entry name. The
			// layer array therefore needs at least three entries, and each length must fit both
			// arrays.
			System.arraycopy(m_MediaInfo.p_MediaLayer[i].wszResolution, 0, 
								m_Info.wszName, 0, m_MediaInfo.p_MediaLayer[i].iResolutionLen);
			m_Info.iNameLen = m_MediaInfo.p_MediaLayer[i].iResolutionLen;
			
			cbxResolution.AddItem(m_Info);			
		}
		
		// Saved before the dialog opens, because the selection callback only receives the index
		// inside the combo.
		iLastLongSelPos = position;
		cbxResolution.showDlg();
	}
	
	/**
	 * Stores the picked index as the row's selected layer in the local list only; nothing is sent
	 * until that media is played.
	 */
	@Override
	public void OnCbxItemSelected(cbxNormal m_Cbx, cbxInfo m_cbxInfo, int iPos) {
		if(m_Cbx == cbxResolution	)
		{
			listMedia.SetMediaSelLayer(iLastLongSelPos, iPos);
		}
	}

	/**
	 * Builds a status packet that carries only mute and value, with the command id chosen by the
	 * volume dialog. A null status from the dialog sends nothing.
	 */
	@Override
	public void OnVolumeChanged(int iCmd, WGPktVolumeStatus m_VolumeStatus) {
		if(m_VolumeStatus != null)
		{
			WGPktMediaStatus m_MediaStatus = new WGPktMediaStatus();
			m_MediaStatus.iCmdID = iCmd;
			m_MediaStatus.m_VolumeStatus.iMute = m_VolumeStatus.iMute;
			m_MediaStatus.m_VolumeStatus.iValue = m_VolumeStatus.iValue;
			byte[] pbtMediaStat = m_MediaStatus.serialize();
	    	WGSktCollection.getInstance().SendData(WGSktCollection.getInstance().iMediaPort, pbtMediaStat.length, pbtMediaStat);
	    	
	    	m_MediaStatus = null;
		}			
	}
	
	/**
	 * Progress changes during a drag are not sent; the new time goes out once, on release, in
	 * onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
		
	}

	/**
	 * Keeps status reports from moving the thumb while the user holds it.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		bIsUpdateSeek = false;
	}

	/**
	 * Progress is in seconds, because updateSeekBarStat sets the maximum from the total time in
	 * seconds. It is formatted back to hh:mm:ss: 125 gives "00:02:05", length 8, sent with command
	 * 1319.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int iTime = seekBar.getProgress(); 
		String strTime = ConvertTimeToString(iTime);
		WGPktMediaStatus m_MediaStat = new WGPktMediaStatus();
		m_MediaStat.iCmdID = 1319;
		m_MediaStat.iCurrentTrackPosLen = strTime.length();
		m_MediaStat.wszCurrentTrackPos = strTime.toCharArray();
		
		SendMediaStatus(m_MediaStat);
		m_MediaStat = null;
		// Resume seek updates, skipping the next few status reports
		bIsUpdateSeek = true;
		iSkipUpdateTime = 3;
		System.gc();
	}
	
	/**
	 * A held button repeats as extra clicks, so holding next or previous sends that command again
	 * on each repeat.
	 */
	@Override
	public void onRepeat(View view, int Type, int value) {
		onClick(view);
	}

	/**
	 * The parameter hides the field of the same name. False resets the seek bar and disables every
	 * control. True enables the seek bar according to bit value 8 of iResult2 (always when the
	 * status is null), always enables play, repeat, shuffle and volume, and enables previous, next
	 * and stop only in modes 1 and 2.
	 */
	public void updatePanelEnableStat(boolean bIsSelRender, WGPktMediaStatus m_CurMediaStatus)
	{
		if(bIsSelRender == false)
		{
			sbarMediaTime.setProgress(0);
			changeViewEnableStat(sbarMediaTime, false);
			changeViewEnableStat(btnPrevious, false);
			changeViewEnableStat(btnPlay, false);
			changeViewEnableStat(btnStop, false);
			changeViewEnableStat(btnNext, false);
			changeViewEnableStat(btnRepeat, false);
			changeViewEnableStat(btnShuffle, false);
			changeViewEnableStat(btnVolume, false);
		}
		else
		{
			// With no status yet, the seek bar is enabled without a check.
			if(m_CurMediaStatus != null)
			{
				// Bit 8 of iResult2 marks a seekable media
				if((m_CurMediaStatus.iResult2 & 8) == 8)
				{
					changeViewEnableStat(sbarMediaTime, true);
				}
				else
				{
					changeViewEnableStat(sbarMediaTime, false);
				}
			}
			else
			{
				changeViewEnableStat(sbarMediaTime, true);
			}			
			
			changeViewEnableStat(btnPlay, true);
			changeViewEnableStat(btnRepeat, true);
			changeViewEnableStat(btnShuffle, true);
			changeViewEnableStat(btnVolume, true);
			
			// Previous and next share the same mode test as stop, which follows it.
			if(m_CurMediaStatus.iMediaMode == 1 ||
					m_CurMediaStatus.iMediaMode == 2)
			{
				changeViewEnableStat(btnPrevious, true);
				changeViewEnableStat(btnNext, true);
			}
			else
			{
				changeViewEnableStat(btnPrevious, false);
				changeViewEnableStat(btnNext, false);
			}
			
			if(m_CurMediaStatus.iMediaMode == 1 ||
					m_CurMediaStatus.iMediaMode == 2)
			{
				changeViewEnableStat(btnStop, true);
			}
			else
			{
				changeViewEnableStat(btnStop, false);
			}
		}		
	}
	
	/**
	 * Play shows the pause look only in mode 1; every other mode, including 2, shows play. Repeat
	 * and shuffle follow bits 1 and 2 of iMediaSetting.
	 */
	public void updateBtnStat()
	{
		if(m_CurMediaStatus.iMediaMode == 1)
		{
			btnPlay.setBackgroundResource(R.color.media_pause_btn_selector);
		}
		else
		{
			btnPlay.setBackgroundResource(R.color.media_play_btn_selector);
		}
		
		if((m_CurMediaStatus.iMediaSetting & 1) == 1)
		{
			btnRepeat.setBackgroundResource(R.color.media_loop_on_btn_selector);
		}
		else
		{
			btnRepeat.setBackgroundResource(R.color.media_loop_off_btn_selector);
		}
		
		if((m_CurMediaStatus.iMediaSetting & 2) == 2)
		{
			btnShuffle.setBackgroundResource(R.color.media_random_on_btn_selector);
		}
		else
		{
			btnShuffle.setBackgroundResource(R.color.media_random_off_btn_selector);
		}
	}
	
	/**
	 * Parses the reported position and total as hh:mm:ss strings. For example, "00:03:30" of
	 * "00:04:00" gives progress 210 of max 240. The maximum is set on every report, while the
	 * progress moves only when no drag is active and no skip count remains.
	 */
	public void updateSeekBarStat()
	{
		String strCurTrack = String.valueOf(m_CurMediaStatus.wszCurrentTrackPos, 0, m_CurMediaStatus.iCurrentTrackPosLen);
		String strTotalTrack = String.valueOf(m_CurMediaStatus.wszTotalTrackPos, 0, m_CurMediaStatus.iTotalTrackPosLen);
		int iCurTrack = ConvertTimeToSecond(strCurTrack);
		int iTotalTrack = ConvertTimeToSecond(strTotalTrack);
		sbarMediaTime.setMax(iTotalTrack);
		// After a seek the count starts at 3, so the next three reports only count down and the
		// fourth moves the thumb.
		if(bIsUpdateSeek)
		{
			if(iSkipUpdateTime <= 0)
			{
				sbarMediaTime.setProgress(iCurTrack);
				iSkipUpdateTime = 0;
			}
			else
			{
				iSkipUpdateTime--;
			}
		}
		
		// The labels are reformatted from the parsed seconds and update even while dragging or
		// skipping.
		tvTrackPos.setText(ConvertTimeToString(iCurTrack));
		tvDuration.setText(ConvertTimeToString(iTotalTrack));
	}
	
	/**
	 * Does nothing while the volume button is disabled, which updatePanelEnableStat has just
	 * settled for this report. iMute 1 shows the mute look and 2 the volume look; other values
	 * leave the button as it is.
	 */
	public void updateVolumeStat()
	{
		if(btnVolume.isEnabled() &&
				dlgVol != null)
		{
			dlgVol.SetVolume(m_CurMediaStatus.m_VolumeStatus);
			if(m_CurMediaStatus.m_VolumeStatus.iMute == 1)
			{
				btnVolume.setBackgroundResource(R.color.media_mute_btn_selector);
			}
			else if(m_CurMediaStatus.m_VolumeStatus.iMute == 2)
			{
				btnVolume.setBackgroundResource(R.color.media_volume_btn_selector);
			}
		}
	}
	
	/**
	 * Marks the playing row only when the playlist that is playing has the same name as the one
	 * selected in the combo. The row is found by the GUID from the status. This needs a selected
	 * playlist in the combo.
	 */
	public void updatePlayStat()
	{
		String strCurPlaylistName = String.valueOf(m_CurMediaStatus.wszPlaylistName, 0, m_CurMediaStatus.iPlaylistNameLen);
		WGPktPlaylistInfo m_PlaylistInfo = cbsPlaylist.GetSelectedItem();
		String strSelPlaylistName = String.valueOf(m_PlaylistInfo.wszName, 0, m_PlaylistInfo.iNameLen);
		
		// compareTo returning 0 means an exact, case-sensitive match.
		if(strCurPlaylistName.compareTo(strSelPlaylistName) == 0)
		{
			String strMediaGUID = String.valueOf(m_CurMediaStatus.wszGUID, 0, m_CurMediaStatus.iGUIDLen);
			listMedia.SetPlayMedia(strMediaGUID);
		}
	}
	
	/**
	 * Mode 4 shows the wait dialog and any other mode hides it. ShowWaitDialog checks for an
	 * existing dialog, so repeated mode-4 reports do not stack dialogs.
	 */
	public void updateWaitingDlg()
	{
		if(m_CurMediaStatus.iMediaMode == 4)
		{
			ShowWaitDialog();
		}
		else
		{
			HideWaitDialog();
		}
	}
	
	/**
	 * Calls setEnabled only when the state actually changes, so a refresh on every status report
	 * does not touch views that are already right.
	 */
	public void changeViewEnableStat(View v, boolean bValue)
	{
		if(v.isEnabled() != bValue)
		{
			v.setEnabled(bValue);
		}
	}

	/**
	 * Only notify type 1 carries a packet. The header is deserialized first to read the command
	 * id, and then the same bytes are deserialized again as the packet type that id selects.
	 */
	@Override
	public void update(Observable o, final Object arg) {
		
		// The cast assumes every observed notification is an NIONotifyInfo.
		NIONotifyInfo m_Notify = (NIONotifyInfo)arg;
		if(m_Notify.btNotifyType == 1)
		{	
			WGPktHeaderEx m_PktHdrEx = new WGPktHeaderEx();
			m_PktHdrEx.Deserialize(m_Notify.pbtData);
			
			// This command closes the screen via onBackPressed, from the list stage so that it
			// leaves even when the control panel is showing.
			if(m_PktHdrEx.iCmdID == 20224)
			{
				GotoListStage();
				onBackPressed();
			}
			else if(m_PktHdrEx.iCmdID == 17681 ||
					m_PktHdrEx.iCmdID == 17682)
			{
				// Renderer added or removed
				WGPktRenderInfo m_RenderInfo = new WGPktRenderInfo();
        		m_RenderInfo.Deserialize(m_Notify.pbtData);
        		if(m_PktHdrEx.iCmdID == 17681)
        		{
	        		cbsRender.AddItem(m_RenderInfo);
        		}
        		else
        		{
        			cbsRender.RemoveItem(m_RenderInfo);
        		}        		
        		m_RenderInfo = null;
			}
			else if(m_PktHdrEx.iCmdID == 17729 ||
					m_PktHdrEx.iCmdID == 17730 ||
					m_PktHdrEx.iCmdID == 17731)
        	{
				// Playlist info for music, video or photo
        		WGPktPlaylistInfo m_PlaylistInfo = new WGPktPlaylistInfo();
        		m_PlaylistInfo.Deserialize(m_Notify.pbtData);
        		
        		if(m_PlaylistInfo.iMediaType == 1)
        		{
        			vecMusic.add(m_PlaylistInfo);
        			// A type ends when its total is 0 or the current index reaches the total. With
        			// iTotal 3, the packet with iCurrent 3 sets the flag. A packet with iTotal 0
        			// is still added to the vector.
        			if(m_PlaylistInfo.iTotal == 0 || m_PlaylistInfo.iTotal == m_PlaylistInfo.iCurrent)
        			{
        				bIsGetAllMusic = true;
        			}
        		}
        		else if(m_PlaylistInfo.iMediaType == 2)
        		{
        			vecVideo.add(m_PlaylistInfo);
        			if(m_PlaylistInfo.iTotal == 0 || m_PlaylistInfo.iTotal == m_PlaylistInfo.iCurrent)
        			{
        				bIsGetAllVideo = true;
        			}
        		}
        		else if(m_PlaylistInfo.iMediaType == 3)
        		{
        			vecPhoto.add(m_PlaylistInfo);
        			if(m_PlaylistInfo.iTotal == 0 || m_PlaylistInfo.iTotal == m_PlaylistInfo.iCurrent)
        			{
        				bIsGetAllPhoto = true;
        			}
        		}
        		
        		if(bIsGetAllMusic	&& 
        				bIsGetAllVideo	&& 
        				bIsGetAllPhoto	)
        		{
        			// Checking the music tab fires onCheckedChanged through the RadioGroup, which
        			// fills the playlist combo from the vectors just completed.
        			HideWaitDialog();
        			radioMusic.setChecked(true);
        		}
        	}
			else if(m_PktHdrEx.iCmdID == 17705 ||
					m_PktHdrEx.iCmdID == 17706 ||
					m_PktHdrEx.iCmdID == 17707)
        	{
				// Media list; only accepted for the currently checked media type
				boolean bValidType = false;
				if(m_PktHdrEx.iCmdID == 17705 &&
						radioMusic.isChecked())
				{
					bValidType = true;
				}
        		else if(m_PktHdrEx.iCmdID == 17706 &&
						radioVideo.isChecked())
				{
        			bValidType = true;
				}
        		else if(m_PktHdrEx.iCmdID == 17707 &&
						radioPhoto.isChecked())
				{
        			bValidType = true;
				}
				
				if(bValidType)
				{
	        		WGPktMediaList m_MediaList = new WGPktMediaList();
	        		m_MediaList.Deserialize(m_Notify.pbtData);
	        		
	        		for(int i = 0;i < m_MediaList.iThisNum;i++)
	        		{
	    				listMedia.AddItem(m_MediaList.mediaList[i]);
	        		}
	        		
	        		// The list is complete when index plus count reaches the total. For a total of
	        		// 45 sent in chunks of 20, the chunks start at 0, 20 and 40, and the last
	        		// gives 40 + 5 = 45. Status refresh then resumes, and the renderer picker may
	        		// open once.
	        		if(m_MediaList.iThisIndex + m_MediaList.iThisNum >= m_MediaList.iTotalNum)
	        		{
	        			HideWaitDialog();
	        			bUpdateStatus = true;
	        			// Opens the picker only on the first complete list, only when renderers
	        			// are known, and only when none is selected yet.
	        			if(bIsShowSelRender	&&
	        					cbsRender	!= null	&&
	        					cbsRender.GetItemNum() > 0	&&
	        					cbsRender.GetSelectedItem() == null)
	        			{
	        				bIsShowSelRender = false;
	        				cbsRender.onClick(null);
	        			}
	        		}
        		}
        	}
			else if(m_PktHdrEx.iCmdID == 17703)
			{
				// Current playback status
				m_CurMediaStatus.Deserialize(m_Notify.pbtData);
				// The status is stored even while refresh is paused, so onClick still sees the
				// latest mode.
				if(bUpdateStatus	)
				{
					String strMediaName = String.valueOf(m_CurMediaStatus.wszName, 0, m_CurMediaStatus.iNameLen);
					if(tvMediaName.getText().toString().compareTo(strMediaName) != 0)
					{
						tvMediaName.setText(strMediaName);
					}
					// Order matters: the panel enable state is settled before the volume refresh,
					// which checks whether the volume button is enabled.
					updateWaitingDlg();
					updatePanelEnableStat(true, m_CurMediaStatus);
					updateBtnStat();
					updateSeekBarStat();
					updateVolumeStat();
					updatePlayStat();
				}
			}
			else if(m_PktHdrEx.iCmdID == 17704	)
			{
				// Updates the playable state of the one list row this packet names.
				WGPktMediaInfo m_MediaInfo = new WGPktMediaInfo();
				m_MediaInfo.Deserialize(m_Notify.pbtData);
				listMedia.SetPlayableStatus(m_MediaInfo);
			}
			else if(m_PktHdrEx.iCmdID == 17712		)
			{
				WGPktErrorMsg m_ErrorMsg = new WGPktErrorMsg();
				m_ErrorMsg.Deserialize(m_Notify.pbtData);
				String strErrorMsg = String.valueOf(m_ErrorMsg.wszMsg, 0, m_ErrorMsg.iMsgLen);
				// The message is shown as received, limited to iMsgLen chars.
				tvErrorMsg.setText(strErrorMsg);
			}
			else if(m_PktHdrEx.iCmdID == 17695	)
			{
				// A zero result shows a warning with identifier 4102; its OK button is handled in
				// OnDialogNotify.
				if(m_PktHdrEx.iResult1 == 0) 
				{
					CDialogFactory m_DlgFactory = new CDialogFactory(this	);
					m_DlgFactory.CreateMsgDialog(	this, 4102		, 
													getString(R.string.main_warning), 
													getString(R.string.media_upnp_server_not_be_found), 
													1	).show();
					
					m_DlgFactory = null;
				}
			}
			m_PktHdrEx = null;
			System.gc();
		}
	}
	
	/**
	 * Only OK on the 4102 warning acts. It sends 1311 and then goes back, which leaves the screen
	 * from the list stage but only returns to the list from the control panel stage.
	 */
	public void OnDialogNotify(CDialogResultBase m_dialogResult)
	{
		if(m_dialogResult.iIdentify == 4102)
		{
			if(m_dialogResult.btResult == CDialogResultBase.RESULT_OK)
			{
				SendMediaCmd(1311	);
				
				onBackPressed();
			}
		}
	}
	
	/**
	 * Recreates the bitmaps released in onPause, scaled from a 160 dpi baseline to the device
	 * density. On a 320 dpi device a 100 px drawable loads as 200 px. The main layout is made
	 * visible only after the images are set.
	 */
	@SuppressWarnings("deprecation")
	@Override
    public void onResume(	)	
    {
		super.onResume();
	    CommonFunc.setActivity(this, 64	);
		
	    BitmapFactory.Options options = new BitmapFactory.Options();
		// With inScaled set, inDensity and inTargetDensity give the scale factor densityDpi / 160.
		options.inDensity = 160;
		options.inTargetDensity = dm.densityDpi;
		options.inScaled		= true;
		
        if((getResources().getConfiguration().screenLayout &
             Configuration.SCREENLAYOUT_SIZE_MASK) ==
             Configuration.SCREENLAYOUT_SIZE_XLARGE) {
        	 bmpBg1 = UIMaker.getInstance().CreateImage(this, R.drawable.top_line, options);
             ivBg1.setImageBitmap(bmpBg1);
             bmpBg2 = UIMaker.getInstance().CreateImage(this, R.drawable.top_bg01, options);
             ivBg2.setImageBitmap(bmpBg2);
             bmpBg3 = UIMaker.getInstance().CreateImage(this, R.drawable.control_bar_bg01, options);
             ivBg3.setImageBitmap(bmpBg3);
        
             bmpMark = UIMaker.getInstance().CreateImage(this, R.drawable.midea_sall_icon, options);
             ivMark.setImageBitmap(bmpMark);
        }
        
        bmpIcon = UIMaker.getInstance().CreateImage(this, R.drawable.media_icon_music_01, options);
        ivIcon.setImageBitmap(bmpIcon);
        
        if((getResources().getConfiguration().screenLayout &
	         Configuration.SCREENLAYOUT_SIZE_MASK) !=
	             Configuration.SCREENLAYOUT_SIZE_XLARGE) {
	        bmpListBg = UIMaker.getInstance().CreateImage(this, R.drawable.dlna_bg03_android, options);
			ivListBg.setImageBitmap(bmpListBg);
			
			bmpControlPanelBg = UIMaker.getInstance().CreateImage(this, R.drawable.ipad_bg01, options);
			ivControlPanelBg.setImageBitmap(bmpControlPanelBg);
		}
        
        // Pairs with onPause, which hides the layout before releasing the images.
        layoutMain.setVisibility(View.VISIBLE);
    }
    
	/**
	 * Hides the layout and then releases every bitmap that exists. The null checks skip views that
	 * are not on this screen size.
	 */
	@SuppressWarnings("deprecation")
	@Override
    public void onPause(	)	
    {
    	super.onPause();
    	
		layoutMain.setVisibility(View.INVISIBLE	);
        
    	if(bmpBg1 != null) {
    		// The view is detached from the bitmap before DestroyImage, so it no longer refers to
    		// a released bitmap.
    		ivBg1.setImageBitmap(null);
    		UIMaker.getInstance().DestroyImage(bmpBg1);
    	}
        
        if(bmpBg2 != null) {
        	ivBg2.setImageBitmap(null);
        	UIMaker.getInstance().DestroyImage(bmpBg2);
        }
        
        if(bmpBg3 != null) {
        	ivBg3.setImageBitmap(null);
        	UIMaker.getInstance().DestroyImage(bmpBg3);
        }
        
        if(bmpMark != null) {
        	ivMark.setImageBitmap(null);
        	UIMaker.getInstance().DestroyImage(bmpMark);
        }
		 
		if(bmpIcon != null) {
			ivIcon.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpIcon);
		}
		
		if(bmpListBg != null) {
			ivListBg.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpListBg);
		}
		
		if(bmpControlPanelBg != null) {
			ivControlPanelBg.setImageBitmap(null);
			UIMaker.getInstance().DestroyImage(bmpControlPanelBg);
		}
    	
    	System.gc();
    }
    
    /**
     * Clears the combos and the media list, then drops view and data references. onDestroy removes
     * the socket observer first, so no later update() call reaches the nulled fields.
     */
    protected void ForceFreeResource()
    {
        dm						= null;
        tvErrorMsg				= null;
        if(cbsRender != null	)
        {
        	cbsRender.ClearAllItems();
        	cbsRender = null;
        }        
        if(cbsPlaylist != null	)
        {
        	cbsPlaylist.ClearAllItems();
        	cbsPlaylist = null;
        }
        vecMusic 				= null;
        vecVideo 				= null;
        vecPhoto 				= null;
        rdiogMedia 				= null;
        radioMusic 				= null;
        radioVideo 				= null;
        radioPhoto 				= null;
        if(listMedia != null	)
        {
        	listMedia.ClearAllItems();
        	listMedia = null;
        }
        tvResolutionMsg				= null;
        sbarMediaTime				= null;
        btnPrevious					= null;
        btnPlay 					= null;
        btnStop 					= null;
        btnNext 					= null;
        btnRepeat 					= null;
        btnShuffle 					= null;
        btnVolume 					= null;
        tvTrackPos 					= null;
        tvDuration 					= null;
        dlgVol 						= null;
        cbxResolution				= null;
        m_CurMediaStatus			= null;
        System.gc();
    }
    
    @Override
    public void onDestroy()	
    {
    	// Removed before ForceFreeResource, because update() reads fields that the next call sets
    	// to null.
    	WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iMediaPort, this);
    	ForceFreeResource();
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() 
    {
    	// Back is two steps on screens with both stages: first back to the list, then out of the
    	// screen.
    	if(iCurStageID == STAGEID_CONTROL_PANEL)
		{
    		GotoListStage();
		}
    	else
    	{
    		// Delete Media Common Data
        	WGSktCollection.getInstance().DeleteObserver(WGSktCollection.getInstance().iMediaPort, this);
        	// Leaving the screen also disconnects the media port after stopping observation, so no
        	// reply arrives for a closed screen.
        	WGSktCollection.getInstance().Disconnect(WGSktCollection.getInstance().iMediaPort);
        	
    		super.onBackPressed();
    	}
    }
    
    /**
     * Non-null exactly while a wait dialog made here is showing; ShowWaitDialog and HideWaitDialog
     * keep this in step.
     */
    ProgressDialog m_DlgProgress = null;
    
    private void ShowWaitDialog(	)
    {
    	// Creating only when none exists keeps a single dialog however many times loading starts.
    	if(m_DlgProgress == null	)
        {
    		CDialogFactory m_DlgFactory = new CDialogFactory(this	);
    		m_DlgProgress = (ProgressDialog)m_DlgFactory.CreateWaitDialog(	this, 8193		, 
    																		getString(R.string.media_please_wait), true, 
    																		0	);
			m_DlgProgress.show();
			m_DlgFactory = null;
        }
    }
    
    private void HideWaitDialog(	)
    {
    	if(m_DlgProgress	!= null	)
        {
	   		// Cleared after dismiss so the next ShowWaitDialog creates a new dialog.
	   		m_DlgProgress.dismiss();
	   		m_DlgProgress = null;
        }
    }
    
    /**
     * Accepts hh:mm:ss with optional fractional seconds, which are truncated: "01:02:03.75" gives
     * 3600 + 120 + 3 = 3723. A string that does not split into exactly three parts gives 0.
     */
    private int ConvertTimeToSecond(String strTime)
    {
    	int iTime = 0;
		String[] pstrSpliteTime = strTime.split(":");
		
		if(pstrSpliteTime.length == 3)
		{
			Log.e("WiFi GO!", strTime);
			int iHours = Integer.valueOf(pstrSpliteTime[0]);
			Log.e("WiFi GO!", "Hour:" + iHours);
			int iMinutes = Integer.valueOf(pstrSpliteTime[1]);
			Log.e("WiFi GO!", "Minutes:" + iMinutes);
			int iSeconds = 0;
			// Only the seconds part may carry a fraction; it is parsed as a float and cut to an
			// int.
			if(pstrSpliteTime[2].contains("."))
			{
				iSeconds = (int)Float.valueOf(pstrSpliteTime[2]).floatValue();
			}
			else
			{
				iSeconds = Integer.valueOf(pstrSpliteTime[2]);
			}
			
			Log.e("WiFi GO!", "Seconds:" + iSeconds);
			iTime = iHours * 60 * 60 + iMinutes * 60 + iSeconds;
		}
		
		return iTime;
    }
    
    /**
     * Splits seconds into hours, minutes and seconds: 3723 gives 1 hour, then 123 left, 2 minutes,
     * then 3 seconds.
     */
    private String ConvertTimeToString(int iTime)
    {
    	int iTimeBuf = iTime;
    	int iHour = iTimeBuf/ 3600;
    	
    	iTimeBuf = iTimeBuf - iHour * 3600;
    	int iMin = iTimeBuf / 60;
    	
    	iTimeBuf = iTimeBuf - iMin * 60;
    	int iSec = iTimeBuf;
    	
    	// %02d pads to at least two digits without limiting the width, so 3723 gives "01:02:03"
    	// and 100 hours gives "100:00:00".
    	return String.format("%02d:%02d:%02d", iHour, iMin, iSec);
    }
}
