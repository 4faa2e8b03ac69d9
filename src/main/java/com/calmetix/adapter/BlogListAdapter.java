/*
 * Renders a feed of Blog posts as cards, one row per entry of the list passed to the constructor
 * or replaced through setData. getView recycles rows through a ViewHolder tag, then showItemStyle
 * binds each post: its closed and edited state, author, time, emoji-parsed text, a MultimediaView
 * for non-text posts and an optional location link. bottomBtnShow then resets and redraws the
 * like, dislike and comment buttons. Clicks are handed off: the three bottom buttons go to the
 * CommentListener and the extra-options icon goes to the ExtOptionListener, and both must be set
 * before rows are tapped. The classify value chosen at construction decides whether tapping an
 * avatar opens that author's BlogActivity.
 */
package com.calmetix.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.activity.BlogActivity;
import com.calmetix.activity.LocationShareActivity;
import com.calmetix.center.BlogCenter;
import com.calmetix.common.CommonUtils;
import com.calmetix.entity.Blog;
import com.calmetix.utils.ExpressionUtil;
import com.calmetix.utils.ParseEmojiMsgUtil;
import com.calmetix.widget.MultimediaView;

import java.util.List;

public class BlogListAdapter extends BaseAdapter {
	
	protected static final String TAG = "BlogListAdapter";
	
	/**
	 * Used to inflate rows, read resources and start activities from the click handlers.
	 */
	private Context mContext;
	
	private List<Blog> mBlogList;
	private CommentListener mCommentListener;
	private ExtOptionListener mExtOptionListener;
	
	private boolean btnLock = true;
	private BlogCenter mBlogCenter;
	
	/**
	 * Mode value from the caller; only the value 1 is checked here, and it enables the avatar
	 * click.
	 */
	private int classify;
	
	public BlogListAdapter(int classify,Context context, List<Blog> blogList,BlogCenter blogCenter) {
		mContext = context;
		mBlogList = blogList;
		mBlogCenter = blogCenter;
		
		this.classify = classify;
	}
	
	/**
	 * Swaps the list reference only; the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setData(List<Blog> blogList) {
		mBlogList = blogList;
	}

	@Override
	public int getCount() {
		return mBlogList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the Blog, so callers that need the post must
		// index the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// With no recyclable row, the layout is inflated and every child view is looked up once;
		// otherwise the cached holder is read back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_blog, null);
			
			holder.item_blog_cardview = (CardView)convertView.findViewById(R.id.item_blog_cardview);
			
			holder.item_blog_iv_headpic = (ImageView) convertView
					.findViewById(R.id.item_blog_iv_headpic);
			holder.item_blog_tv_name = (TextView) convertView
					.findViewById(R.id.item_blog_tv_name);
			holder.item_blog_tv_time = (TextView) convertView
					.findViewById(R.id.item_blog_tv_time);
			holder.item_blog_tv_content = (TextView) convertView
					.findViewById(R.id.item_blog_tv_content);

			holder.item_blog_rl_good = (RelativeLayout) convertView
					.findViewById(R.id.item_blog_rl_good);
			holder.item_blog_rl_bad = (RelativeLayout) convertView
					.findViewById(R.id.item_blog_rl_bad);
			holder.item_blog_rl_leave = (RelativeLayout) convertView
					.findViewById(R.id.item_blog_rl_leave);
			holder.item_blog_ll_container = (LinearLayout) convertView
					.findViewById(R.id.item_blog_ll_container);
			holder.item_blog_tv_location = (TextView) convertView
					.findViewById(R.id.item_blog_tv_location);

			holder.item_blog_iv_ic_leave = (ImageView) convertView
					.findViewById(R.id.item_blog_iv_ic_leave);
			holder.item_blog_iv_ic_good = (ImageView) convertView
					.findViewById(R.id.item_blog_iv_ic_good);
			holder.item_blog_iv_ic_bad = (ImageView) convertView
					.findViewById(R.id.item_blog_iv_ic_bad);

			holder.item_blog_tv_leave = (TextView) convertView
					.findViewById(R.id.item_blog_tv_leave);
			holder.item_blog_tv_good = (TextView) convertView
					.findViewById(R.id.item_blog_tv_good);
			holder.item_blog_tv_bad = (TextView) convertView
					.findViewById(R.id.item_blog_tv_bad);
			holder.item_blog_iv_ext = (ImageView) convertView.findViewById(R.id.item_blog_iv_ext);
			holder.item_blog_tv_edit = (TextView) convertView.findViewById(R.id.item_blog_tv_edit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Only mode 1 attaches an avatar listener; the listener looks up the post by the captured
		// position when it is tapped.
		if(classify == 1){
			holder.item_blog_iv_headpic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, BlogActivity.class);
					Bundle bundle = new Bundle();
					// Opens BlogActivity in mode 4 and passes the author as a Parcelable under
					// "basis_user", the same extras the message list sends on an avatar tap.
					bundle.putInt("classify", 4);
					bundle.putParcelable("basis_user", mBlogList.get(position).getUser());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
					
				}
			});
		}
		
		final Blog blog = mBlogList.get(position);
		
		showItemStyle(holder, blog);
		
		return convertView;
	}
	
	/**
	 * Caches a row's child views so scrolling does not repeat findViewById; showItemStyle and
	 * bottomBtnShow read and write these fields.
	 */
	public class ViewHolder {
		public CardView item_blog_cardview;
		public ImageView item_blog_iv_headpic;
		public TextView item_blog_tv_name;
		public TextView item_blog_tv_time;
		public TextView item_blog_tv_content;
		public RelativeLayout item_blog_rl_good;
		public RelativeLayout item_blog_rl_bad;
		public RelativeLayout item_blog_rl_leave;
		public LinearLayout item_blog_ll_container;
		public TextView item_blog_tv_location;
		public ImageView item_blog_iv_ic_leave;
		public ImageView item_blog_iv_ic_good;
		public ImageView item_blog_iv_ic_bad;
		public TextView item_blog_tv_leave;
		public TextView item_blog_tv_good;
		public TextView item_blog_tv_bad;
		public ImageView item_blog_iv_ext;
		public TextView item_blog_tv_edit;
	}
	
	/**
	 * Most views here are set in both states (colour, visibility, text) because the row may have
	 * been recycled from a different post.
	 */
	private void showItemStyle(ViewHolder holder,final Blog blog){
		// A closed value of 1 tints the card with item_blog_close_bg; any other value uses white.
		if(blog.getClosed() == 1){
			holder.item_blog_cardview.setCardBackgroundColor(mContext.getResources().getColor(R.color.item_blog_close_bg));
		}else{
			holder.item_blog_cardview.setCardBackgroundColor(mContext.getResources().getColor(R.color.white));
		}
		
		if(blog.getEdited() == 1){
			holder.item_blog_tv_edit.setVisibility(View.VISIBLE);
		}else{
			holder.item_blog_tv_edit.setVisibility(View.GONE);
		}
		
		ImageLoader.getInstance().displayImage(blog.getUser().getHeadpic(),
				holder.item_blog_iv_headpic,
				MyApplication.mApp.getOptions(R.drawable.default_headpic));
		holder.item_blog_tv_name.setText(blog.getUser().getNickname());
		holder.item_blog_tv_time.setText(CommonUtils.timestampToTime(
				mContext, blog.getTime()));
		
		if (TextUtils.isEmpty(blog.getContent())) {
			holder.item_blog_tv_content.setVisibility(View.GONE);
		} else {
			holder.item_blog_tv_content.setVisibility(View.VISIBLE);
			// Stored text marks line breaks with the two characters "/n", which become real
			// newlines before parsing; e.g. "hi/nthere" shows on two lines.
			String content = blog.getContent().replace("/n", "\n");
			// Emoji are applied in two passes: ParseEmojiMsgUtil builds a SpannableString, and
			// ExpressionUtil then adds its expression spans to that result.
			SpannableString spanStr = ParseEmojiMsgUtil.getExpressionString(mContext, content);
		    holder.item_blog_tv_content.setText(ExpressionUtil.getExpressionString(mContext, spanStr,0));
		}
		
		// Turns web URLs into links, and LinkMovementMethod makes taps on them work; both are
		// applied even when the content view is hidden.
		holder.item_blog_tv_content.setAutoLinkMask(Linkify.WEB_URLS);
		holder.item_blog_tv_content.setMovementMethod(LinkMovementMethod.getInstance());
		// Clears any media view left by a recycled row before deciding whether to add one.
		holder.item_blog_ll_container.removeAllViews();
		// Type 1 posts have no attachment; any other type gets a new MultimediaView built from the
		// appendix and the type on every bind.
		if (blog.getType() != 1) {
			holder.item_blog_ll_container.setVisibility(View.VISIBLE);
			MultimediaView multimediaView = new MultimediaView(
					mContext, blog.getAppendix(), blog.getType());
			holder.item_blog_ll_container.addView(multimediaView);
		} else {
			holder.item_blog_ll_container.setVisibility(View.GONE);
		}
		
				holder.item_blog_iv_ext.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Passes both the post and the tapped view, and relies on
						// mExtOptionListener having been set through setExtOptionListener.
						mExtOptionListener.showDialog(blog,v);
					}
				});
				bottomBtnShow(blog,holder);
		
		// The location row shows only when location info exists and has a non-empty address.
		if (blog.getLocationInfo() != null
				&& !TextUtils.isEmpty(blog.getLocationInfo().getAddress())) {
			holder.item_blog_tv_location.setVisibility(View.VISIBLE);
			holder.item_blog_tv_location.setText(blog.getLocationInfo()
					.getAddress());
			holder.item_blog_tv_location.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, LocationShareActivity.class);
					// Sends the coordinates as one "latitude,longitude" string, e.g. 31.2 and
					// 121.5 give "31.2,121.5".
					intent.putExtra("latlng", new StringBuilder().append(blog.getLocationInfo().getLatitude()).append(",").append(blog.getLocationInfo().getLongitude()).toString());
					mContext.startActivity(intent);
					
				}
			});
		} else {
			holder.item_blog_tv_location.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Restores the unselected colours, icons and plain labels on the three bottom buttons, so a
	 * recycled row shows none of the previous post's counts or selection.
	 */
	private void resetBtnStyle(ViewHolder holder){
		holder.item_blog_tv_good.setTextColor(mContext
				.getResources().getColor(
						R.color.item_blog_bottom_btn));
		holder.item_blog_tv_bad
				.setTextColor(mContext.getResources()
						.getColor(
								R.color.item_blog_bottom_btn));
		holder.item_blog_iv_ic_good
				.setImageDrawable(mContext
						.getResources()
						.getDrawable(
								R.drawable.dp_good));
		holder.item_blog_iv_ic_bad
				.setImageDrawable(mContext
						.getResources()
						.getDrawable(
								R.drawable.dp_bad));
		
		holder.item_blog_tv_good.setText(mContext
				.getResources()
				.getString(R.string.btn_good));
		holder.item_blog_tv_bad
				.setText(mContext
						.getResources()
						.getString(R.string.btn_bad));
		holder.item_blog_tv_leave.setText(mContext
				.getResources()
				.getString(R.string.btn_leave));
	}
	
	private void bottomBtnShow(final Blog blog,final ViewHolder holder){
		resetBtnStyle(holder);
		
		// A count of zero keeps the bare label; e.g. laud 5 shows the label followed by "(5)". The
		// dislike and comment counts below follow the same rule.
		if (blog.getLaud() > 0) {
			holder.item_blog_tv_good
					.setText(new StringBuilder(mContext
							.getResources()
							.getString(
									R.string.btn_good))
							.append("(")
							.append(blog.getLaud())
							.append(")")
							.toString());
		}
		
		if (blog.getHiss() > 0) {
			holder.item_blog_tv_bad
					.setText(new StringBuilder(mContext
							.getResources()
							.getString(
									R.string.btn_bad))
							.append("(")
							.append(blog.getHiss())
							.append(")")
							.toString());
		}

		if (blog.getComment() > 0) {
			holder.item_blog_tv_leave
					.setText(new StringBuilder(mContext
							.getResources()
							.getString(
									R.string.btn_leave))
							.append("(")
							.append(blog.getComment())
							.append(")")
							.toString());
		}

		// operate: 1 = liked, 2 = disliked
		if (blog.getOperate() == 1) {
			holder.item_blog_tv_good
					.setTextColor(mContext.getResources()
							.getColor(
									R.color.item_blog_bottom_btn_selected));
			holder.item_blog_iv_ic_good
					.setImageDrawable(mContext
							.getResources()
							.getDrawable(
									R.drawable.dp_good_s));
		} else if (blog.getOperate() == 2) {
			holder.item_blog_tv_bad
					.setTextColor(mContext.getResources()
							.getColor(
									R.color.item_blog_bottom_btn_selected));
			holder.item_blog_iv_ic_bad
					.setImageDrawable(mContext
							.getResources()
							.getDrawable(
									R.drawable.dp_bad_s));
		}
		
		// Listeners are replaced on every bind, so each acts on the blog passed to this call;
		// mCommentListener must be set before any tap.
		holder.item_blog_rl_good.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCommentListener.zan(blog);
			}
		});
		holder.item_blog_rl_bad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCommentListener.xu(blog);
			}
		});
		holder.item_blog_rl_leave
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mCommentListener.reply(blog);
					}
				});
	}


	/**
	 * Callbacks for the bottom buttons: zan for the like button, xu for the dislike button and
	 * reply for the comment button, each given the post of the tapped row.
	 */
	public interface CommentListener {
		public void zan(Blog blog);

		public void xu(Blog blog);

		public void reply(Blog blog);
	}


	public interface ExtOptionListener {
		public void showDialog(Blog blog,View v);
	}

	public void setExtOptionListener(ExtOptionListener extOptionListener) {
		this.mExtOptionListener = extOptionListener;
	}

	public void setCommentListener(CommentListener commentListener) {
		mCommentListener = commentListener;
	}
}
