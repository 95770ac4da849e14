/*
 * Lists the .jpg files of a directory, starting from the shot-send root in globalVariable, in a
 * custom list view. The list is sorted with directories first and then by case-insensitive name.
 * The path label holds the directory that is currently shown. The back button reads that label and
 * either refreshes the list with the parent directory or leaves the screen once the root is
 * reached. Background images are decoded in onResume and freed in onPause.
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
import android.widget.TextView;

import com.teltario.wifi.go.main.button.repeateTextButtonWG;
import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.wi_file.listItem.FileItem;
import com.teltario.wifi.go.wi_shot_send.listItem.ShotSendListView;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import lib.com.asus.common.CommonFunc;
import lib.com.asus.fileHelp.FileHelp;
import lib.com.asus.uiMaker.UIMaker;

public class ShotSendActivity extends BaseActivity implements View.OnClickListener 
{
    /**
     * Filled in onCreate and used in onResume as the target density for bitmap scaling.
     */
    private DisplayMetrics dm = new DisplayMetrics();
    
    private repeateTextButtonWG btnBack = null;
    private TextView            tvCurPath = null;
    private ShotSendListView    listShotSend = null;
    
    private RelativeLayout layoutMain = null;
    private ImageView ivBg1 = null;
    private Bitmap    bmpBg1= null;
    private ImageView ivBg2 = null;
    private Bitmap    bmpBg2= null;
    /**
     * Only looked up on extra-large screens, so it stays null elsewhere.
     */
    private ImageView ivMark= null;
    private Bitmap    bmpMark= null;

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                             WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        setContentView(R.layout.activity_shotsend);
        
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        AttachUI();
        
        // The initial listing is the shot-send root, which is also the directory at which the back
        // button stops walking up.
        String strRootDir = globalVariable.getInstance().GetShotSendDir();
        RefreshFileList(strRootDir);
    }

    public void AttachUI()
    {
        btnBack  = (repeateTextButtonWG)findViewById(R.id.shotsend_btnBack);
        btnBack.setOnClickListener(this);
        tvCurPath = (TextView)findViewById(R.id.shotsend_tvCurPath);
        
        listShotSend = (ShotSendListView)findViewById(R.id.shotsend_listFile);
        
        layoutMain = (RelativeLayout) findViewById(R.id.shotsendLayout);
        ivBg1      = (ImageView) findViewById(R.id.shotsend_ivBg1);
        ivBg2      = (ImageView) findViewById(R.id.shotsend_ivBg2);

        if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
           Configuration.SCREENLAYOUT_SIZE_XLARGE)
            ivMark     = (ImageView) findViewById(R.id.shotsend_ivMark);
    }
    
    /**
     * Clears the list, shows the directory path and adds each regular file ending in jpg, in
     * comparator order.
     */
    public void RefreshFileList(String strDirPath)
    {
        File m_File = new File(strDirPath);
        
        // A path that is not a directory returns before anything changes, leaving the old list and
        // label in place.
        if(m_File.isDirectory() == false)
            return;

        listShotSend.ClearAllItems();
        
        // The label is the only record of the current directory; onClick reads it back to decide
        // where back leads.
        tvCurPath.setText(m_File.getPath());
        
        File fileCur=new File(strDirPath);
        File[] fileFiles = fileCur.listFiles(); 
        // If listFiles fails, the method returns with the list already cleared and the label
        // already updated, so an empty list is shown for that path.
        if(fileFiles == null)
            return;
        Arrays.sort(fileFiles, fileCompbyAlphabet);
        
        // only .jpg files are listed
        for(int i=0; i < fileFiles.length; i++) 
        {
            FileItem m_FileAdd = new FileItem(fileFiles[i].getPath());
            // Directories are skipped here, so the directories-first order affects only which
            // files are visited, not what is shown.
            if(m_FileAdd.isDirectory())
                continue;

            String strExtensionName = FileHelp.getInstance().getExtensionName(m_FileAdd.getName());
            // The extension is lower-cased before the comparison, so photo.JPG is listed while
            // photo.jpeg and photo.png are not.
            if(strExtensionName.toLowerCase().compareTo("jpg") != 0)
                continue;
            listShotSend.AddItem(m_FileAdd);
        }
    }
    
    public void onClick (View v) 
    {
        if(v == btnBack)
        {
            String strCurPath = tvCurPath.getText().toString();
            String strRootDir = globalVariable.getInstance().GetShotSendDir();
            
            File m_FileCurPath= new File(strCurPath);
            File m_FileRootDir= new File(strRootDir);

            // Both sides go through File.getPath, the same form the label was set from. For
            // example, with root /sdcard/Shot and label /sdcard/Shot/a, the parent /sdcard/Shot is
            // listed, and a second press leaves the screen.
            if(m_FileCurPath.getPath().compareTo(m_FileRootDir.getPath()) == 0)
                onBackPressed();
            else
            {
                String strParentPath = m_FileCurPath.getParent();
                RefreshFileList(strParentPath);
            }
        }
    }
    
    public void onRepeat(View view, int Type, int value) 
    {
        // Forwards to onClick, so a repeat event acts as a click.
        onClick(view);
    }
    
    Comparator<? super File> fileCompbyAlphabet = new Comparator<File>() // directories first, then by lower-case name
    {  
        // Calls isDirectory on both files for every comparison. Example: Photo.jpg against
        // alpha.jpg compares photo.jpg with alpha.jpg, which is positive, so alpha.jpg sorts
        // first.
        public int compare (File file1, File file2)
        {  
            if(file1.isDirectory() && file2.isDirectory()== false) 
                return -1;
            else 
            if(file1.isDirectory() == false && file2.isDirectory())
                return 1; 
            
            return String.valueOf(file1.getName().toLowerCase()).compareTo(file2.getName().toLowerCase());  
        };  
    };  
    
	@Override
	public void onResume()
	{
	    super.onResume();

        CommonFunc.setActivity(this, 128);
        
        // Images are decoded at the default 160 dpi density and scaled to the device density, so a
        // 240 dpi screen gets them 1.5 times larger.
        BitmapFactory.Options options = new BitmapFactory.Options(); 
        options.inDensity = DisplayMetrics.DENSITY_DEFAULT; 
        options.inTargetDensity = dm.densityDpi;
        options.inScaled = true;
        
        bmpBg1 = UIMaker.getInstance().CreateImage(this, R.drawable.file_transfer_bg_top01, options);
        ivBg1.setImageBitmap(bmpBg1);
        bmpBg2 = UIMaker.getInstance().CreateImage(this, R.drawable.file_transfer_bg_middle01, options);
        ivBg2.setImageBitmap(bmpBg2);
        
        // This is the same screen-size test as in AttachUI, so ivMark is only used on screens
        // where it was found.
        if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
           Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            bmpMark = UIMaker.getInstance().CreateImage(this, R.drawable.capture_small_icon, options);
            ivMark.setImageBitmap(bmpMark);
        }
        
        layoutMain.setVisibility(RelativeLayout.VISIBLE);
	}
	
	@Override
	public void onPause()
	{
	    super.onPause();
        
	    layoutMain.setVisibility(RelativeLayout.INVISIBLE);
        
        // Each bitmap is detached from its view before it is destroyed; bmpMark is only set on
        // extra-large screens.
        if(bmpBg1 != null)
        {
            ivBg1.setImageBitmap(null);
            UIMaker.getInstance().DestroyImage(bmpBg1);
        }
        if(bmpBg2 != null)
        {
            ivBg2.setImageBitmap(null);
            UIMaker.getInstance().DestroyImage(bmpBg2);
        }
        if(bmpMark != null)
        {
            ivMark.setImageBitmap(null);
            UIMaker.getInstance().DestroyImage(bmpMark);
        }

        System.gc();
	}
	
	@Override
	public void onDestroy()
	{
	    super.onDestroy();
	}
	
    @Override
    public void onBackPressed() 
    {
        // The list view is destroyed before the activity finishes, both on the device back key and
        // on the back button at the root.
        if(listShotSend != null)
            listShotSend.Destroy();
        
        super.onBackPressed();
    }
}
