/*
 * Renders an attachment either as a grid of photos (mode 2) or as a video thumbnail (mode 4),
 * building its child views once from the constructor. Photos can come as a list or as a
 * comma-separated string, and a video can come as a Video object or as a "thumbnail,filePath"
 * string. Every constructor sets mode and data before calling initView, which picks a layout by
 * mode and, for photos, by how many there are. Each photo slot gets the whole list and its own
 * index, so a tap opens a preview at that photo. A tap on the video view starts VideoActivity.
 */
package com.calmetix.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.activity.VideoActivity;
import com.calmetix.entity.Video;

import java.util.ArrayList;
import java.util.List;

public class MultimediaView extends LinearLayout {
	
	/**
	 * 2 selects the photo grid and 4 the video; with any other value initView adds no children.
	 */
	private int mode=2;
	/**
	 * Photo URLs in display order; used only in mode 2.
	 */
	private List<String> photos;
	private Context mContext;
	/**
	 * Set only in mode 4.
	 */
	private Video video;
	
	public MultimediaView(Context context,List<String> photos) {
		super(context);
		this.mContext=context;
		this.mode=2;
		this.photos=photos;
		initView();
	}
	
	public MultimediaView(Context context,String appendix,int mode) {
		super(context);
		this.mContext=context;
		this.mode=mode;
		if(mode==2){
			// Each comma-separated part becomes one photo URL in order, so "a.jpg,b.jpg" gives two
			// photos.
			String[] arr=appendix.split(",");
			photos=new ArrayList<String>();
			for (String str : arr) {
				photos.add(str);
			}
		}else if(mode==4){
			// Video appendix is "thumbnail,filePath"
			String[] arr=appendix.split(",");
			video=new Video();
			// If the string has no comma, reading arr[1] throws.
			video.setThumbnail(arr[0]);
			video.setFilePath(arr[1]);
		}
		initView();
	}
	
	public MultimediaView(Context context,Video video) {
		super(context);
		this.mContext=context;
		// The mode is fixed at 4 here, and the given Video is used as it stands.
		this.mode=4;
		this.video=video;
		initView();
	}
	
	private void initView(){
		if(mode==2){
			// Counts of 1 to 4 and 9 each get a layout with exactly that many slots; every other
			// count falls to the default five-slot layout.
			switch (photos.size()) {
			case 1:
				// Inflating with this view as root attaches the layout's children to it, so
				// findViewById below searches them.
				LayoutInflater.from(mContext).inflate(R.layout.layout_multimedia_photo1, this);
				PreviewImageView iv1=(PreviewImageView) findViewById(R.id.layout_meltimedia_photo1_iv_1);
				// The slot receives the whole list plus its own position, so a preview opened from
				// it can page through every photo.
				iv1.setData(0, photos);
				// ImageLoader fetches the image in the background using the default_headpic
				// options from MyApplication.
				ImageLoader.getInstance().displayImage(photos.get(0), iv1,MyApplication.mApp.getOptions(R.drawable.default_headpic));
				break;
			case 2:
				LayoutInflater.from(mContext).inflate(R.layout.layout_multimedia_photo2, this);
				PreviewImageView iv21=(PreviewImageView) findViewById(R.id.layout_multimedia_photo2_iv_1);
				iv21.setData(0, photos);
				ImageLoader.getInstance().displayImage(photos.get(0), iv21,MyApplication.mApp.getOptions(R.drawable.default_headpic));
				PreviewImageView iv22=(PreviewImageView) findViewById(R.id.layout_multimedia_photo2_iv_2);
				iv22.setData(1, photos);
				ImageLoader.getInstance().displayImage(photos.get(1), iv22,MyApplication.mApp.getOptions(R.drawable.default_headpic));
				break;
			case 3:
				LayoutInflater.from(mContext).inflate(R.layout.layout_multimedia_photo3, this);
				PreviewImageView iv31=(PreviewImageView) findViewById(R.id.layout_multimedia_photo3_iv_1);
				iv31.setData(0, photos);
				ImageLoader.getInstance().displayImage(photos.get(0), iv31,MyApplication.mApp.getOptions(R.drawable.default_headpic));
				PreviewImageView iv32=(PreviewImageView) findViewById(R.id.layout_multimedia_photo3_iv_2);
				iv32.setData(1, photos);
				ImageLoader.getInstance().displayImage(photos.get(1), iv32,MyApplication.mApp.getOptions(R.drawable.default_headpic));
				PreviewImageView iv33=(PreviewImageView) findViewById(R.id.layout_multimedia_photo3_iv_3);
				iv33.setData(2, photos);
				ImageLoader.getInstance().displayImage(photos.get(2), iv33,MyApplication.mApp.getOptions(R.drawable.default_headpic));
				break;
			case 4:
				LayoutInflater.from(mContext).inflate(R.layout.layout_multimedia_photo4, this);
				PreviewImageView iv41=(PreviewImageView) findViewById(R.id.layout_multimedia_photo4_iv_1);
				iv41.setData(0, photos);
				ImageLoader.getInstance().displayImage(photos.get(0), iv41,MyApplication.mApp.getOptions(R.drawable.default_headpic));
				PreviewImageView iv42=(PreviewImageView) findViewById(R.id.layout_multimedia_photo4_iv_2);
				iv42.setData(1, photos);
				ImageLoader.getInstance().displayImage(photos.get(1), iv42,MyApplication.mApp.getOptions(R.drawable.default_headpic));
				PreviewImageView iv43=(PreviewImageView) findViewById(R.id.layout_multimedia_photo4_iv_3);
				iv43.setData(2, photos);
				ImageLoader.getInstance().displayImage(photos.get(2), iv43,MyApplication.mApp.getOptions(R.drawable.default_headpic));
				PreviewImageView iv44=(PreviewImageView) findViewById(R.id.layout_multimedia_photo4_iv_4);
				iv44.setData(3, photos);
				ImageLoader.getInstance().displayImage(photos.get(3), iv44,MyApplication.mApp.getOptions(R.drawable.default_headpic));
				break;
			// Nine photos get a nine-slot layout, filled in list order.
			case 9:
				LayoutInflater.from(mContext).inflate(R.layout.layout_multimedia_photo9, this);
				PreviewImageView iv91=(PreviewImageView) findViewById(R.id.layout_multimedia_photo9_iv_1);
				iv91.setData(0, photos);
				ImageLoader.getInstance().displayImage(photos.get(0), iv91,MyApplication.mApp.getOptions(R.drawable.default_headpic));
				PreviewImageView iv92=(PreviewImageView) findViewById(R.id.layout_multimedia_photo9_iv_2);
				iv92.setData(1, photos);
				ImageLoader.getInstance().displayImage(photos.get(1), iv92,MyApplication.mApp.getOptions(R.drawable.default_headpic));
				PreviewImageView iv93=(PreviewImageView) findViewById(R.id.layout_multimedia_photo9_iv_3);
				iv93.setData(2, photos);
				ImageLoader.getInstance().displayImage(photos.get(2), iv93,MyApplication.mApp.getOptions(R.drawable.default_headpic));
				PreviewImageView iv94=(PreviewImageView) findViewById(R.id.layout_multimedia_photo9_iv_4);
				iv94.setData(3, photos);
				ImageLoader.getInstance().displayImage(photos.get(3), iv94,MyApplication.mApp.getOptions(R.drawable.default_headpic));
				PreviewImageView iv95=(PreviewImageView) findViewById(R.id.layout_multimedia_photo9_iv_5);
				iv95.setData(4, photos);
				ImageLoader.getInstance().displayImage(photos.get(4), iv95,MyApplication.mApp.getOptions(R.drawable.default_headpic));
				PreviewImageView iv96=(PreviewImageView) findViewById(R.id.layout_multimedia_photo9_iv_6);
				iv96.setData(5, photos);
				ImageLoader.getInstance().displayImage(photos.get(5), iv96,MyApplication.mApp.getOptions(R.drawable.default_headpic));
				PreviewImageView iv97=(PreviewImageView) findViewById(R.id.layout_multimedia_photo9_iv_7);
				iv97.setData(6, photos);
				ImageLoader.getInstance().displayImage(photos.get(6), iv97,MyApplication.mApp.getOptions(R.drawable.default_headpic));
				PreviewImageView iv98=(PreviewImageView) findViewById(R.id.layout_multimedia_photo9_iv_8);
				iv98.setData(7, photos);
				ImageLoader.getInstance().displayImage(photos.get(7), iv98,MyApplication.mApp.getOptions(R.drawable.default_headpic));
				PreviewImageView iv99=(PreviewImageView) findViewById(R.id.layout_multimedia_photo9_iv_9);
				iv99.setData(8, photos);
				ImageLoader.getInstance().displayImage(photos.get(8), iv99,MyApplication.mApp.getOptions(R.drawable.default_headpic));
				break;
			// Any other count, such as 5 to 8 or 10 and more, uses the five-slot layout and shows
			// only the first five photos, though each slot still holds the full list for preview.
			// An empty list also lands here, so the list must hold at least one photo.
			default:
				LayoutInflater.from(mContext).inflate(R.layout.layout_multimedia_photo5, this);
				PreviewImageView iv51=(PreviewImageView) findViewById(R.id.layout_multimedia_photo5_iv_1);
				iv51.setData(0, photos);
				ImageLoader.getInstance().displayImage(photos.get(0), iv51,MyApplication.mApp.getOptions(R.drawable.default_headpic));
				PreviewImageView iv52=(PreviewImageView) findViewById(R.id.layout_multimedia_photo5_iv_2);
				iv52.setData(1, photos);
				ImageLoader.getInstance().displayImage(photos.get(1), iv52,MyApplication.mApp.getOptions(R.drawable.default_headpic));
				PreviewImageView iv53=(PreviewImageView) findViewById(R.id.layout_multimedia_photo5_iv_3);
				iv53.setData(2, photos);
				ImageLoader.getInstance().displayImage(photos.get(2), iv53,MyApplication.mApp.getOptions(R.drawable.default_headpic));
				PreviewImageView iv54=(PreviewImageView) findViewById(R.id.layout_multimedia_photo5_iv_4);
				iv54.setData(3, photos);
				ImageLoader.getInstance().displayImage(photos.get(3), iv54,MyApplication.mApp.getOptions(R.drawable.default_headpic));
				PreviewImageView iv55=(PreviewImageView) findViewById(R.id.layout_multimedia_photo5_iv_5);
				iv55.setData(4, photos);
				ImageLoader.getInstance().displayImage(photos.get(4), iv55,MyApplication.mApp.getOptions(R.drawable.default_headpic));
				break;
			}
		}else if (mode==4) {
			LayoutInflater.from(mContext).inflate(R.layout.layout_multimedia_video, this);
			ImageView iv_thumbnail=(ImageView) findViewById(R.id.multimedia_video_iv_thumbnail);
			ImageLoader.getInstance().displayImage(video.getThumbnail(), iv_thumbnail,MyApplication.mApp.getOptions(R.drawable.default_headpic));
			// The listener is on this whole view, so a tap anywhere on it starts VideoActivity
			// with the video's path and thumbnail.
			setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext,VideoActivity.class);
					intent.putExtra("url",video.getFilePath());
					intent.putExtra("thumUrl",video.getThumbnail());
					mContext.startActivity(intent);
				}
			});
		}
	}
	
}
