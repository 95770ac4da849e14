/*
 * Fills each file list row with an icon, a name and a selection checkbox, and recycles row views
 * through a FileListViewCache stored as the view tag. The checkbox's tag holds the FileItem that
 * the row currently shows. Its single listener is attached when the row is created, and it writes
 * iSelected into whichever item that tag names. Photo rows ask AsyncImageLoader for a bitmap keyed
 * by file path. The image view's tag is set to that same path so imageLoaded can find the row
 * later. Destroy forwards to the loader's Destroy.
 */
package com.teltario.wifi.go.wi_file.listItem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.wifi.go.R;
import com.teltario.wifi.go.main.AsyncImageLoader;
import com.teltario.wifi.go.main.WGCommonFunc;

import java.util.List;

import lib.com.asus.compound_control.ImageCheckBox;

public class FileItemAdapter extends ArrayAdapter<FileItem> implements AsyncImageLoader.ImageCallback
{
	private LayoutInflater	m_Inflater = null;
    private ListView 		listView;
	private AsyncImageLoader asyncImageLoader; 
	
	// 建構子
	public FileItemAdapter(Context context, int rid, List<FileItem> list, ListView listView)
	{
		super(context, rid, list);
		
		// 建立可從 layout配置黨產生 View的物件
        m_Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        this.listView = listView;
        
        // 建立背景圖
        Bitmap m_DefImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.file_folder_big); 

		// The folder bitmap is decoded only so its width and height can be passed to the loader as
		// the image size.
		asyncImageLoader = new AsyncImageLoader(m_DefImg.getWidth(), m_DefImg.getHeight(), this);        
	}
	
	public void Destroy()
	{
		if(asyncImageLoader != null)
		{
			asyncImageLoader.Destroy();
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rtnView;
		
		// assigns to the method parameter convertView,
		// we first check if it is null. 
		// If it is, we must create a new view.
		// 如果為空, 才需要創建新的 view
		if(convertView == null)
		{
			// Get the LayoutInflater object and use it to inflate the View.
			// 建立 layout檔的物件, 並利用其 inflate函式來輸出
			rtnView = m_Inflater.inflate(R.layout.list_item_file, null);
			
			// 將 CacheHolder 與 ConvertView 元件作連結
			final FileListViewCache CacheHolder = new FileListViewCache(rtnView);
			
			// 要記錄目前是對應到哪個 item
			final ImageCheckBox cbxSelect = CacheHolder.getCheckBox_Select();
			// The listener goes by this tag rather than by the captured position, because this
			// view will later be reused for other positions.
			cbxSelect.setTag(getItem(position));
			
			cbxSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
				{
					// 依照目前的選中狀態來設定對應 item 的選中項目
					FileItem element = (FileItem)CacheHolder.getCheckBox_Select().getTag();
					
					if(buttonView.isChecked()) 
					{
						// 選中狀態
						element.iSelected = 1;
					}
					else 
					{
						// 未選中狀態
						element.iSelected = 0;
					} 
				}
			});
			
			rtnView.setTag(CacheHolder);
		}
		else
		{
			rtnView = convertView;
			
			ImageCheckBox cbxSelect = ((FileListViewCache)rtnView.getTag()).getCheckBox_Select();
			// The checkbox is retargeted before setChecked runs below, so any change callback that
			// call triggers writes to the newly shown item rather than to the row's previous item.
			cbxSelect.setTag(getItem(position));
		}
		
		// 快取保持元件物件的參照
		FileListViewCache CacheHolder = (FileListViewCache)rtnView.getTag();
		
		// 取得 list item 的參照集合
		FileItem m_FileItem = getItem(position);
		
		ImageView tvType = CacheHolder.getImageView_Type();				
		String strUrl = m_FileItem.getPath();
		// Tagging with the path lets imageLoaded match a finished bitmap to this row. If the row
		// has since been reused for another path, findViewWithTag misses and the stale bitmap is
		// not shown.
		tvType.setTag(strUrl);

		// 藉由檔名的檢查, 可得到檔案類型 (0:資料夾, 1:音樂, 2:影片, 3:相片)
		int iFileType = WGCommonFunc.getInstance().GetFileType(m_FileItem);
		
		// Type 0 is a folder. A type of 3 takes the photo branch, and any unlisted nonzero type
		// falls through to the generic file icon.
		if(iFileType != 0)
		{
			if(iFileType == 3)
			{
				// 相片類檔案, 採用動態圖片顯示
				Bitmap cachedImage = asyncImageLoader.loadImage(strUrl);
				
				// Null means no bitmap is ready, so the photo placeholder shows until imageLoaded
				// supplies one for this path.
				if(cachedImage == null)
					tvType.setImageResource(R.drawable.file_photos_big);
				else
					tvType.setImageBitmap(cachedImage);
			}
			else if(iFileType == 2)
				tvType.setImageResource(R.drawable.file_video_big);
			else if(iFileType == 1)
				tvType.setImageResource(R.drawable.file_music_big);
			else
				tvType.setImageResource(R.drawable.file_file_big);
			
			CacheHolder.getCheckBox_Select().setVisibility(View.VISIBLE);
			
			// 是否已被設定為可被選取的檔案
			if(m_FileItem.iSelected == 1)
				CacheHolder.getCheckBox_Select().setChecked(true);
			else
				CacheHolder.getCheckBox_Select().setChecked(false);
		}
		else
		{
			tvType.setImageResource(R.drawable.file_folder_big);
			// INVISIBLE keeps the checkbox's space in the row layout; the checked state is not
			// touched for folders.
			CacheHolder.getCheckBox_Select().setVisibility(View.INVISIBLE);
		}
		
		TextView tvFileName = CacheHolder.getTextView_FileName();
		tvFileName.setText(m_FileItem.getName().toCharArray(), 0, m_FileItem.getName().length());
	    
		// the view must be returned to our activity
		// 需要回傳此 view 物件
		return rtnView;
	}
	
    @Override
    public void imageLoaded(Bitmap m_Img, String imageUrl) 
    {
       	// Only views currently attached to the list are searched. A null result means no visible
       	// row shows this path, and the bitmap is dropped.
       	ImageView imageViewByTag = (ImageView)listView.findViewWithTag(imageUrl);
       	
        if(imageViewByTag != null) 
        {
        	imageViewByTag.setImageBitmap(m_Img);
        }
    }	
}
