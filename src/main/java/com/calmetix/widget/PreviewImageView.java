/*
 * Image view that, once setData has given it a photo list and its position in that list, opens
 * PreviewActivity on tap starting at that photo. Every constructor installs the click listener, so
 * the view behaves the same whether it is built in code or from XML.
 */
package com.calmetix.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.calmetix.activity.PreviewActivity;
import com.calmetix.entity.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class PreviewImageView extends ImageView {
	
	private List<String> photoList;
	private int index;
	private Context mContext;

	public PreviewImageView(Context context) {
		super(context);
		this.mContext=context;
		setEvent();
	}

	public PreviewImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext=context;
		setEvent();
	}

	public PreviewImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext=context;
		setEvent();
	}

	public void setData(int index,List<String> list){
		this.index=index;
		this.photoList=list;
	}
	
	private void setEvent(){
		this.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Until setData supplies a non-empty list, taps do nothing.
				if(photoList!=null&&photoList.size()!=0){
					// Each path is wrapped in an ImageItem. The list is created as an ArrayList,
					// so the cast for putParcelableArrayList holds.
					List<ImageItem> imageItemList=new ArrayList<ImageItem>();
					for (String str : photoList) {
						ImageItem imageItem=new ImageItem();
						imageItem.setPhotoPath(str);
						imageItemList.add(imageItem);
					}
					Bundle bundle=new Bundle();
					bundle.putInt("show_index", index);
					bundle.putParcelableArrayList("show_images", (ArrayList<ImageItem>)imageItemList);
					Intent intent=new Intent(mContext,PreviewActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			}
		});
	}
	
	

}
