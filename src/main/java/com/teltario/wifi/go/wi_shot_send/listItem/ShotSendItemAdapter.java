/*
 * Fills list rows with a type icon and file name for each FileItem. Rows are recycled through a
 * ShotSendListViewCache kept in the row's tag. Image files get thumbnails from an
 * AsyncImageLoader: a thumbnail already at hand is shown at once, otherwise a placeholder is
 * shown. When the loader calls imageLoaded, the bitmap is put on whichever ImageView in the list
 * is tagged with that path.
 */
package com.teltario.wifi.go.wi_shot_send.listItem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.wifi.go.R;
import com.teltario.wifi.go.main.AsyncImageLoader;
import com.teltario.wifi.go.main.WGCommonFunc;
import com.teltario.wifi.go.wi_file.listItem.FileItem;

import java.util.List;

public class ShotSendItemAdapter extends ArrayAdapter<FileItem> implements AsyncImageLoader.ImageCallback {
	private LayoutInflater m_Inflater = null;
	private ListView listView;
	private AsyncImageLoader asyncImageLoader;
	
	public ShotSendItemAdapter(Context m_Context, int rid, List<FileItem> lstFiles, ListView listView){
		super(m_Context, rid, lstFiles);
		m_Inflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listView = listView;
		// The default icon is decoded only to read its size, which becomes the thumbnail size the
		// loader is built with.
		Bitmap m_DefImg = BitmapFactory.decodeResource(m_Context.getResources(), R.drawable.file_file_big);
		asyncImageLoader = new AsyncImageLoader(m_DefImg.getWidth(), m_DefImg.getHeight(), this);
	}
	
	public void Destroy(){
		if(asyncImageLoader != null)
			asyncImageLoader.Destroy();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ShotSendListViewCache viewCache = null;
		// A null convertView means no row to recycle, so a new row is inflated and its cache is
		// stored in the tag. Recycled rows reuse that cache.
		if(rowView == null){
			rowView = m_Inflater.inflate(R.layout.list_item_shotsend, null);
			viewCache = new ShotSendListViewCache(rowView);
			rowView.setTag(viewCache);
		}else{
			viewCache = (ShotSendListViewCache)rowView.getTag();
		}
		
		FileItem m_FileItem = getItem(position);
		
		ImageView tvType = viewCache.getImageView_Type();
		
		String strUrl = m_FileItem.getPath();
		// Tagging the icon with the file path lets imageLoaded find it later. A recycled row gets
		// a new tag, so a late result for its old path finds no view and is dropped.
		tvType.setTag(strUrl);
		
		// Only type codes 0 and 3 get special icons; every other code shows the generic file icon.
		int iFileType = WGCommonFunc.getInstance().GetFileType(m_FileItem);
		switch(iFileType){
		case 0: // folder
			tvType.setImageResource(R.drawable.file_folder_big);
			break;
		case 3: // image
			// A null result shows the photo placeholder until imageLoaded supplies the bitmap for
			// this path.
			Bitmap cachedImage = asyncImageLoader.loadImage(strUrl);
			if(cachedImage == null){
				tvType.setImageResource(R.drawable.file_photos_big);
			}else{
				tvType.setImageBitmap(cachedImage);
			}		    
			break;
		default:
			tvType.setImageResource(R.drawable.file_file_big);
			break;
		}
		
		TextView tvFileName = viewCache.getTextView_FileName();
		tvFileName.setText(m_FileItem.getName().toCharArray(), 0, m_FileItem.getName().length());
		return rowView;
	}

	@Override
	public void imageLoaded(Bitmap m_Img, String imageUrl) {
		// findViewWithTag returns null once the row has scrolled away or been retagged, so the
		// bitmap is only applied to a row still showing that path.
		ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
		if (imageViewByTag != null) {
			imageViewByTag.setImageBitmap(m_Img);
		}
	}
}
