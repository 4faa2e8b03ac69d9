/*
 * Shows two groups of comments for one blog in an expandable list, titled by the zan and xu
 * strings, and opens the blog detail screen for the commenter of a tapped row. onCreate reads the
 * blog id, binds the views and an adapter over two empty groups, attaches listeners, then starts
 * ZanOrXuListTask with that id. The task's success callback swaps in the loaded groups and expands
 * both; mReplyList is the state that both the adapter and the click handler read.
 */
package com.calmetix.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.calmetix.R;
import com.calmetix.adapter.ZanOrXuListAdapter;
import com.calmetix.entity.CommentBase;
import com.calmetix.entity.UserBasic;
import com.calmetix.task.ZanOrXuListTask;
import com.calmetix.widget.ActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * FileName：ZanOrXuListActivity.java
 * Description：赞或者续
 */
public class ZanOrXuListActivity extends BaseActivity {

    private ActionBar zan_xu_actionbar;

    private ExpandableListView zan_xu_listview;

    private ZanOrXuListAdapter mAdapter;

    private List<String> mTitleList;

    /**
     * Indexed [group][child] in title order; starting with two empty lists gives the adapter two
     * groups before the task returns.
     */
    private List<List<CommentBase>> mReplyList = new ArrayList<List<CommentBase>>();

    private String blogId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zan_or_xu_list);
        // getExtras() must not be null; the id feeds both the task and the detail screen.
        blogId = getIntent().getExtras().getString("blog_id");

        // Order matters: the listeners need the bound views, and the callback started by initData
        // uses mAdapter, which initView builds.
        initView();
        setEvent();
        initData();
    }

    /**
     * initView:初始化
     */
    private void initView() {
        zan_xu_actionbar = (ActionBar) findViewById(R.id.zan_xu_actionbar);
        zan_xu_listview = (ExpandableListView) findViewById(R.id.zan_xu_listview);
        mTitleList = new ArrayList<String>();
        mTitleList.add(getResources().getString(R.string.zan));
        mTitleList.add(getResources().getString(R.string.xu));
        mReplyList.add(new ArrayList<CommentBase>());
        mReplyList.add(new ArrayList<CommentBase>());

        mAdapter = new ZanOrXuListAdapter(mContext, mTitleList, mReplyList);
        zan_xu_listview.setAdapter(mAdapter);
    }

    /**
     * setEvent:设置事件
     */
    private void setEvent() {
        zan_xu_actionbar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        zan_xu_listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                // Reads the list last handed to setData, so the positions line up with what the
                // adapter shows.
                CommentBase comment = mReplyList.get(groupPosition).get(childPosition);
                Bundle bundle = new Bundle();
                bundle.putString("blog_id", blogId);
                UserBasic user = new UserBasic(comment.getUser().getUserid(),
                        comment.getUser().getNickname(),
                        comment.getUser().getHeadpic());
                bundle.putParcelable("user", user);
                redictToActivity(BlogDetailActivity.class, bundle);
                return true;
            }
        });
    }

    /**
     * initData:初始化数据
     */
    private void initData() {
        new ZanOrXuListTask(new ZanOrXuListTask.SuccessCallback() {

            @SuppressLint("NewApi")
            @Override
            public void success(List<List<CommentBase>> replyList) {
                // The result replaces the placeholders, and groups 0 and 1 are then expanded, so
                // it is expected to hold at least two groups in title order.
                mReplyList = replyList;
                mAdapter.setData(mReplyList);
                zan_xu_listview.expandGroup(0, true);
                zan_xu_listview.expandGroup(1, true);
            }
        }, new ZanOrXuListTask.FailCallback() {
            // On failure the two empty groups stay on screen.
            @Override
            public void fail() {
            }
        }).execute(blogId);
    }
}
