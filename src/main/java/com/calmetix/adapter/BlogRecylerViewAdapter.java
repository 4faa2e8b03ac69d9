/*
 * Binds a list of Blog posts to RecyclerView rows inflated from item_blog, filling in the avatar,
 * name, time, text, an attachment view, the location and three bottom buttons. onBindViewHolder
 * fills each row and then calls bottomBtnShow, which first calls resetBtnStyle and then applies
 * the counts and the highlighted vote. The click handlers change the shared Blog objects and
 * mBlogList in place, send like and dislike changes to BlogCenter, and call notifyDataSetChanged
 * so rows rebind from the changed data. Deleting a post runs DeleteBlogTask and, on success,
 * removes the post from both the list and the local database.
 */
package com.calmetix.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.activity.CommentActivity;
import com.calmetix.activity.LocationShareActivity;
import com.calmetix.center.BlogCenter;
import com.calmetix.common.CommonUtils;
import com.calmetix.db.BlogOperate;
import com.calmetix.entity.Blog;
import com.calmetix.task.DeleteBlogTask;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.MultimediaView;

import java.util.List;

public class BlogRecylerViewAdapter extends RecyclerView.Adapter<BlogRecylerViewAdapter.ViewHolder> {

	private Context mContext;
	private List<Blog> mBlogList;
	private BlogCenter mBlogCenter;

	public BlogRecylerViewAdapter(Context c, List<Blog> blogs, BlogCenter blogCenter) {
		mContext = c;
		mBlogList = blogs;
		mBlogCenter = blogCenter;
	}
	
	/**
	 * Only swaps the list reference and does not refresh anything, so the caller has to call
	 * notifyDataSetChanged afterwards for the rows to show the new data.
	 */
	public void setData(List<Blog> blogs){
		mBlogList = blogs;
	}

	@Override
	public int getItemCount() {
		return mBlogList.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final Blog blog = mBlogList.get(position);
		ImageLoader.getInstance().displayImage(blog.getUser().getHeadpic(), holder.item_blog_iv_headpic, MyApplication.mApp.getOptions(R.drawable.default_headpic));
		holder.item_blog_tv_name.setText(blog.getUser().getNickname());
		holder.item_blog_tv_time.setText(CommonUtils.timestampToTime(mContext, blog.getTime()));
		// TextUtils.isEmpty treats null and "" alike, so both hide the text view instead of
		// showing an empty line.
		if (TextUtils.isEmpty(blog.getContent())) {
			holder.item_blog_tv_content.setVisibility(View.GONE);
		} else {
			holder.item_blog_tv_content.setVisibility(View.VISIBLE);
			// The literal two-character sequence "/n" in stored content becomes a real line break,
			// so "hi/nthere" shows on two lines.
			String content = blog.getContent().replace("/n", "\n");
			holder.item_blog_tv_content.setText(content);
		}
		// 解析附件内容，并加载显示
		holder.item_blog_ll_container.removeAllViews();// 防止显示错乱
		// Only type 1 hides the attachment area. Every other type gets a new MultimediaView built
		// from the appendix and type, added to the container that was emptied just above.
		if (blog.getType() != 1) {
			holder.item_blog_ll_container.setVisibility(View.VISIBLE);
			MultimediaView multimediaView = new MultimediaView(mContext, blog.getAppendix(), blog.getType());
			holder.item_blog_ll_container.addView(multimediaView);
		} else {
			holder.item_blog_ll_container.setVisibility(View.GONE);
		}

		// The close button appears only when the author's user id equals the logged-in user's id.
		// The else branch must hide it, because a recycled holder may have last shown one of the
		// user's own posts.
		if (blog.getUser().getUserid().equals(MyApplication.mUser.getUserid())) {
			holder.item_blog_iv_close.setVisibility(View.VISIBLE);
			holder.item_blog_iv_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The task is executed with the post id. Local state changes only inside the
					// success callback, so a failed delete leaves the row in place.
					new DeleteBlogTask(new DeleteBlogTask.SuccessCallback() {
						@Override
						public void success() {
							// Removal goes by the captured Blog object rather than the bound
							// position, so it still finds the right entry if the list has shifted
							// since binding.
							mBlogList.remove(blog);// 从本地数据源中移除
							new BlogOperate(mContext).deleteById(blog.getId());// 从数据库中移除
							notifyDataSetChanged();// 通知其更新视图
						}
					}, new DeleteBlogTask.FailCallback() {
						@Override
						public void fail() {
							ToastUtil.getToast(mContext, R.string.toast_delete_blog_fail).show();
						}
					}).execute(blog.getId());
				}

			});
		} else {// 否则隐藏关闭按钮
			holder.item_blog_iv_close.setVisibility(View.GONE);
		}

		// Must run after the fields above. It rebinds all button labels, styles and listeners for
		// this holder.
		bottomBtnShow(blog, holder);

		// The location line shows only when location info exists and its address is non-empty.
		// Otherwise it is hidden, so a recycled row never keeps an earlier post's address.
		if (blog.getLocationInfo() != null && !TextUtils.isEmpty(blog.getLocationInfo().getAddress())) {
			holder.item_blog_tv_location.setVisibility(View.VISIBLE);
			holder.item_blog_tv_location.setText(blog.getLocationInfo().getAddress());
			holder.item_blog_tv_location.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, LocationShareActivity.class);
					// Coordinates travel as one comma-joined string extra, for example latitude
					// 31.2 and longitude 121.5 give "31.2,121.5".
					intent.putExtra("latlng", blog.getLocationInfo().getLatitude() + "," + blog.getLocationInfo().getLongitude());
					mContext.startActivity(intent);
				}
			});
		} else {
			holder.item_blog_tv_location.setVisibility(View.GONE);
		}
	}

	/*************************** 底部button事件处理区域 ********************************/

	private void resetBtnStyle(ViewHolder holder) {
		// Restores the default colors, icons and plain labels. This is needed because
		// bottomBtnShow only overwrites labels when a count is above zero and only highlights when
		// operate is 1 or 2.
		holder.item_blog_tv_good.setTextColor(mContext.getResources().getColor(R.color.item_blog_bottom_btn));
		holder.item_blog_tv_bad.setTextColor(mContext.getResources().getColor(R.color.item_blog_bottom_btn));
		holder.item_blog_iv_ic_good.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dp_good));
		holder.item_blog_iv_ic_bad.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dp_bad));
		holder.item_blog_tv_good.setText(mContext.getResources().getString(R.string.btn_good));
		holder.item_blog_tv_bad.setText(mContext.getResources().getString(R.string.btn_bad));
		holder.item_blog_tv_leave.setText(mContext.getResources().getString(R.string.btn_leave));
	}

	/**
	 * 底部按钮样式改变
	 */
	private void bottomBtnShow(final Blog blog, ViewHolder holder) {
		// Resetting first makes a count of 0 show the bare label and operate 0 show no highlight,
		// even on a holder that showed another post. For example laud 3 gives "label(3)" and laud
		// 0 gives just "label".
		resetBtnStyle(holder);
		// 点赞
		if (blog.getLaud() > 0)
			holder.item_blog_tv_good.setText(mContext.getResources().getString(R.string.btn_good) + "(" + blog.getLaud() + ")");
		// 点衰
		if (blog.getHiss() > 0)
			holder.item_blog_tv_bad.setText(mContext.getResources().getString(R.string.btn_bad) + "(" + blog.getHiss() + ")");
		// 留言
		if (blog.getComment() > 0)
			holder.item_blog_tv_leave.setText(mContext.getResources().getString(R.string.btn_leave) + "(" + blog.getComment() + ")");

		// Like and dislike are exclusive states of the same operate field, so at most one of the
		// two buttons is highlighted.
		if (blog.getOperate() == 1) {// 说明点过赞，设置该按钮样式为点亮样式
			holder.item_blog_tv_good.setTextColor(mContext.getResources().getColor(R.color.item_blog_bottom_btn_selected));
			holder.item_blog_iv_ic_good.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dp_good_s));
		} else if (blog.getOperate() == 2) {// 说明点过衰，设置该按钮样式为点亮样式
			holder.item_blog_tv_bad.setTextColor(mContext.getResources().getColor(R.color.item_blog_bottom_btn_selected));
			holder.item_blog_iv_ic_bad.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dp_bad_s));
		}

		// 绑定按钮事件
		holder.item_blog_rl_good.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dianZanOrXu receives the post id, 1 for the like button, 2 when withdrawing or 1
				// when adding, and the new like count. Trace: laud 5, hiss 3, operate 2, then a
				// tap gives laud 6, hiss 2, operate 1 and a call with (id, 1, 1, 6). Only the like
				// count is passed.
				if (blog.getOperate() == 1) {// 判断是否已经点过赞，如果点过赞，则数量减一
					blog.setLaud(blog.getLaud() - 1);
					blog.setOperate(0);
					mBlogCenter.dianZanOrXu(blog.getId(), 1, 2, blog.getLaud());
				} else {// 否则数量加一
					blog.setLaud(blog.getLaud() + 1);
					// 同时取消点衰
					if (blog.getOperate() == 2) {
						blog.setHiss(blog.getHiss() - 1);
					}
					// 点赞
					blog.setOperate(1);
					mBlogCenter.dianZanOrXu(blog.getId(), 1, 1, blog.getLaud());
				}
				// Rebinds every row, so this row's labels and highlight are redrawn from the
				// changed Blog through bottomBtnShow.
				notifyDataSetChanged();
			}
		});
		holder.item_blog_rl_bad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors the like handler with 2 as the button argument and the dislike count as
				// the value. Switching from a like lowers laud locally, but only hiss is passed to
				// dianZanOrXu.
				if (blog.getOperate() == 2) {// 判断是否已经点过衰，如果点过衰，则数量减一
					blog.setHiss(blog.getHiss() - 1);
					blog.setOperate(0);
					mBlogCenter.dianZanOrXu(blog.getId(), 2, 2, blog.getHiss());
				} else {// 否则数量加一
					// 同时设置曾为赞数量减一
					if (blog.getOperate() == 1) {
						blog.setLaud(blog.getLaud() - 1);
					}
					blog.setOperate(2);
					blog.setHiss(blog.getHiss() + 1);
					mBlogCenter.dianZanOrXu(blog.getId(), 2, 1, blog.getHiss());
				}
				notifyDataSetChanged();
			}
		});
		holder.item_blog_rl_leave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转至评论详情
				Intent intent = new Intent(mContext, CommentActivity.class);
				Bundle bundle = new Bundle();
				// CommentActivity receives the post id under the key "dev_id" in the extras
				// bundle.
				bundle.putString("dev_id", blog.getId());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});

	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The view is inflated against the parent with attachToRoot false, so the item layout gets
		// the parent's layout params while RecyclerView attaches the view itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blog, parent, false);
		return new ViewHolder(view);
	}

	/**
	 * Looks up every child view once per inflated row, so binding only sets values and never
	 * searches the view tree again.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		private ImageView item_blog_iv_headpic;
		private TextView item_blog_tv_name;
		private TextView item_blog_tv_time;
		private TextView item_blog_tv_content;
		private RelativeLayout item_blog_rl_good;
		private RelativeLayout item_blog_rl_bad;
		private RelativeLayout item_blog_rl_leave;
		private LinearLayout item_blog_ll_container;
		private TextView item_blog_tv_location;
		private ImageView item_blog_iv_ic_leave;
		private ImageView item_blog_iv_ic_good;
		private ImageView item_blog_iv_ic_bad;
		private TextView item_blog_tv_leave;
		private TextView item_blog_tv_good;
		private TextView item_blog_tv_bad;
		private ImageView item_blog_iv_close;

		public ViewHolder(View itemView) {
			super(itemView);

			item_blog_iv_headpic = (ImageView) itemView.findViewById(R.id.item_blog_iv_headpic);
			item_blog_tv_name = (TextView) itemView.findViewById(R.id.item_blog_tv_name);
			item_blog_tv_time = (TextView) itemView.findViewById(R.id.item_blog_tv_time);
			item_blog_tv_content = (TextView) itemView.findViewById(R.id.item_blog_tv_content);
			item_blog_rl_good = (RelativeLayout) itemView.findViewById(R.id.item_blog_rl_good);
			item_blog_rl_bad = (RelativeLayout) itemView.findViewById(R.id.item_blog_rl_bad);
			item_blog_rl_leave = (RelativeLayout) itemView.findViewById(R.id.item_blog_rl_leave);
			item_blog_ll_container = (LinearLayout) itemView.findViewById(R.id.item_blog_ll_container);
			item_blog_tv_location = (TextView) itemView.findViewById(R.id.item_blog_tv_location);
			item_blog_iv_ic_leave = (ImageView) itemView.findViewById(R.id.item_blog_iv_ic_leave);
			item_blog_iv_ic_good = (ImageView) itemView.findViewById(R.id.item_blog_iv_ic_good);
			item_blog_iv_ic_bad = (ImageView) itemView.findViewById(R.id.item_blog_iv_ic_bad);
			item_blog_tv_leave = (TextView) itemView.findViewById(R.id.item_blog_tv_leave);
			item_blog_tv_good = (TextView) itemView.findViewById(R.id.item_blog_tv_good);
			item_blog_tv_bad = (TextView) itemView.findViewById(R.id.item_blog_tv_bad);
			// The close button field is filled from the view with id item_blog_iv_ext.
			item_blog_iv_close = (ImageView) itemView.findViewById(R.id.item_blog_iv_ext);
		}

	}

}
