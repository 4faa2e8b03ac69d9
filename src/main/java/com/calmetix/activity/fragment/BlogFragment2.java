/*
 * Shows a list of blog posts in a RecyclerView with pull-to-refresh and loads older posts when the
 * list is scrolled to the bottom. refreshData asks BlogCenter for one of three query types, and
 * each reply comes back to mHandler as a message whose what is that type and whose data holds a
 * "blog_list": the first load replaces the list, newer posts are put at the front and older ones
 * at the end. A ContentObserver on the blog list URI reloads the whole list from the local
 * database whenever it changes; it is registered when the view is built and removed in onStop.
 * classify and basis choose whose list is shown, and both survive recreation through the saved
 * state.
 */
package com.calmetix.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.adapter.BlogRecylerViewAdapter;
import com.calmetix.center.BlogCenter;
import com.calmetix.common.Constants;
import com.calmetix.entity.Blog;
import com.calmetix.utils.LogController;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.MultiSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Transform:帖子fragment
 * FileName：BlogFragment2.java
 * Description：根据用户选择的类型显示各种帖子
 */
public class BlogFragment2 extends Fragment {

    /**
     * The id sent with each query; the first load compares it with the logged-in user's id, so it
     * must not be null.
     */
    private String basis;

    private static final String TAG = "BlogFragment";

    private RecyclerView mRecyclerView;

    private RecyclerView.LayoutManager mLayoutManager;

    private BlogRecylerViewAdapter mAdapter;

    private MultiSwipeRefreshLayout mSwipeRefresh;

    private Context mContext;

    private List<Blog> mBlogList = new ArrayList<Blog>();

    private BlogCenter mBlogCenter;

    /**
     * 帖子更新监听
     */
    private ContentObserver mRefreshObserver;

    /**
     * 根据哪种帖子列表查询
     */
    private int classify = 1;

    /**
     * These codes also serve as message what values; the handler's switch compiles only because
     * they differ from Constants.HANDLER_NO_DATA and HANDLER_DATA_GET_FAIL.
     */
    public static final int HANDLER_BLOG_TYPE_FIRST = 0;
    public static final int HANDLER_BLOG_TYPE_NEW_BLOG = 1;
    public static final int HANDLER_BLOG_TYPE_OLD_BLOG = 2;

    /**
     * 当前Fragment容器
     */
    private View mView;

    /**
     * 获取旧数据锁定
     */
    private boolean oldDataLock = false;

    /**
     * Used when the system recreates the fragment; onAttach and onCreate give back the rest.
     */
    public BlogFragment2() {
    }

    /**
     * Shows the current user's own list (classify 1).
     */
    public BlogFragment2(Context mContext) {
        this.mContext = mContext;
        mBlogCenter = new BlogCenter(mContext);
        this.basis = MyApplication.mUser.getUserid();
    }

    public BlogFragment2(Context mContext, int classify, String basis) {
        mBlogCenter = new BlogCenter(mContext);
        this.mContext = mContext;
        this.classify = classify;
        this.basis = basis;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Always rebuilt from the activity, whichever constructor ran.
        mContext = activity;
        mBlogCenter = new BlogCenter(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // classify and basis come back from the saved state when the system recreates the fragment.
        if (savedInstanceState != null) {
            classify = savedInstanceState.getInt("classify");
            basis = savedInstanceState.getString("basis");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("classify", classify);
        outState.putString("basis", basis);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_blog, container, false);

        // logic needs mContext to register the observer, and initView must build mAdapter before
        // initData, whose results are applied to it.
        logic();
        initView();
        setEvent();
        initData();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty list repeats the first load; otherwise only newer posts are fetched.
        if (mBlogList == null || mBlogList.size() == 0) {
            refreshData(HANDLER_BLOG_TYPE_FIRST);
        } else {
            refreshData(HANDLER_BLOG_TYPE_NEW_BLOG);
        }
    }

    /**
     * logic:逻辑需要的数据
     */
    private void logic() {
        mRefreshObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                // Reloads synchronously from the database; mAdapter is checked because logic
                // registers this observer before initView creates the adapter.
                mBlogList = mBlogCenter.dbQueryBlogList();
                if (mAdapter != null) {
                    mAdapter.setData(mBlogList);
                    mAdapter.notifyDataSetChanged();
                }
                super.onChange(selfChange);
            }
        };

        mContext.getContentResolver().registerContentObserver(Constants.BLOG_LIST_URI, true, mRefreshObserver);
    }

    /**
     * initView:初始化VIEW
     */
    private void initView() {
        mSwipeRefresh = (MultiSwipeRefreshLayout) mView.findViewById(R.id.fragment_blog_swiperefresh);
        // 设置刷新进度条的颜色
        mSwipeRefresh.setColorScheme(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
        mSwipeRefresh.setSwipeableChildren(R.id.fragment_blog_recycler);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.fragment_blog_recycler);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new BlogRecylerViewAdapter(mContext, mBlogList, mBlogCenter);
        mRecyclerView.setAdapter(mAdapter);
    }

    public void setEvent() {
        // SwipeRefreshLayout刷新状态监听
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // 下拉刷新
                refreshData(HANDLER_BLOG_TYPE_NEW_BLOG);
            }
        });

        // RecyclerView滚动监听，滚动到底部时加载旧帖子
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 20 items and item 19 visible while scrolling down, 19 >= 19 starts
                // one load of older posts.
                int lastVisibleItem = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                if (lastVisibleItem >= totalItemCount - 1 && dy > 0 && !oldDataLock) {
                    LogController.d(TAG, "lastVisibleItem:" + lastVisibleItem
                            + "--totalItemCount:" + totalItemCount
                            + "--dy:" + dy);
                    // The lock stops repeated loads while scrolling; it is cleared by the
                    // older-posts, no-data and failure replies.
                    oldDataLock = true;
                    refreshData(HANDLER_BLOG_TYPE_OLD_BLOG);
                }
            }
        });

    }

    /**
     * Always starts with a first load, which replaces any list already held.
     */
    public void initData() {
        refreshData(HANDLER_BLOG_TYPE_FIRST);
    }

    /**
     * 根据类型加载帖子
     * 1、HANDLER_BLOG_TYPE_FIRST    是Fragment第一次显示也就是刚进入（查询的是最新的帖子）。
     * 2、HANDLER_BLOG_TYPE_NEW_BLOG 查询的是最新的帖子
     * 3、HANDLER_BLOG_TYPE_OLD_BLOG 查询的是旧的帖子
     */
    private void refreshData(int queryType) {
        switch (queryType) {
            case HANDLER_BLOG_TYPE_FIRST:
                // Only the user's own list with classify 1 comes from the local database; every
                // other list starts from the network with "0" as the id.
                if (classify == 1 && basis.equals(MyApplication.mUser.getUserid())) {
                    mBlogCenter.dbQueryBlogList(mHandler);
                } else {
                    mBlogCenter.netQueryBlogList(queryType, basis, "0", classify, mHandler);
                }
                break;
            case HANDLER_BLOG_TYPE_NEW_BLOG:
                if (mBlogList == null || mBlogList.size() == 0) {
                    mBlogCenter.netQueryBlogList(queryType, basis, "0", classify, mHandler);
                } else {
                    // Index 0 is the newest post: with ids [10, 9, 8] this sends 10, and a load of
                    // older posts sends 8.
                    mBlogCenter.netQueryBlogList(queryType, basis, mBlogList.get(0).getId(), classify, mHandler);
                }
                break;
            case HANDLER_BLOG_TYPE_OLD_BLOG:
                // Needs a non-empty list, as it reads the last item's id.
                mBlogCenter.netQueryBlogList(queryType, basis, mBlogList.get(mBlogList.size() - 1).getId(), classify, mHandler);
                break;
        }
    }

    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_BLOG_TYPE_FIRST:
                    // The first load replaces mBlogList and hands it to the adapter; the later
                    // cases change that list in place and only notify.
                    mBlogList = msg.getData().getParcelableArrayList("blog_list");
                    mAdapter.setData(mBlogList);
                    mAdapter.notifyDataSetChanged();
                    break;
                case HANDLER_BLOG_TYPE_NEW_BLOG:
                    List<Blog> newData = msg.getData().getParcelableArrayList("blog_list");
                    // Newer posts go to the front: [12, 11] added to [10, 9, 8] gives [12, 11, 10,
                    // 9, 8].
                    mBlogList.addAll(0, newData);
                    mAdapter.notifyDataSetChanged();
                    break;
                case HANDLER_BLOG_TYPE_OLD_BLOG:
                    List<Blog> oldData = msg.getData().getParcelableArrayList("blog_list");
                    mBlogList.addAll(oldData);
                    mAdapter.notifyDataSetChanged();
                    oldDataLock = false;
                    break;
                // 没有新数据
                case Constants.HANDLER_NO_DATA:
                    ToastUtil.getToast(mContext, R.string.toast_no_new_data).show();
                    oldDataLock = false;
                    break;
                // 数据获取失败
                case Constants.HANDLER_DATA_GET_FAIL:
                    ToastUtil.getToast(mContext, R.string.toast_data_get_fail).show();
                    oldDataLock = false;
                    break;
            }
            // Every message, including unknown codes, ends the refresh spinner.
            onRefreshComplete();
        }
    };

    /**
     * 刷新完成
     */
    public void onRefreshComplete() {
        this.mSwipeRefresh.setRefreshing(false);
    }

    @Override
    public void onStop() {
        // Pairs with the registration in logic, which runs in onCreateView.
        mContext.getContentResolver().unregisterContentObserver(mRefreshObserver);
        super.onStop();
    }

}
