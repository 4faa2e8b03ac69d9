/*
 * Shows one user's blog list, for one classify value, in a pull-to-refresh list with a header for
 * background image and description. refreshData asks BlogCenter for blogs, and the results come
 * back as Messages to mHandler, which replaces, prepends to or appends to mBlogList and fills the
 * header; a ContentObserver reloads the list from the database when blog data changes. Adapter
 * listeners start network tasks, and their success callbacks change the Blog objects or the list
 * in place and then notify the adapter. onCreateView must run logic, initView, setEvent and
 * initData in that order, and onStart binds the IM service whose binder sends notice messages.
 */
package com.calmetix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.adapter.BlogListAdapter;
import com.calmetix.aidl.IXmppManager;
import com.calmetix.center.BlogCenter;
import com.calmetix.center.MessageCenter;
import com.calmetix.common.CommonUtils;
import com.calmetix.common.Constants;
import com.calmetix.common.ImageUtils;
import com.calmetix.entity.Blog;
import com.calmetix.entity.ImageItem;
import com.calmetix.entity.LogoInfo;
import com.calmetix.entity.UserBasic;
import com.calmetix.service.IMService;
import com.calmetix.task.BlogOperateTask;
import com.calmetix.task.DeleteBlogTask;
import com.calmetix.task.DianZanOrXuTask;
import com.calmetix.task.UploadBlogHeaderInfoTask;
import com.calmetix.utils.DirManager;
import com.calmetix.utils.LogController;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.BlogListHeaderView;
import com.calmetix.widget.EditDialog;
import com.calmetix.widget.ListDialog;
import com.calmetix.widget.ListDialog2;
import com.calmetix.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 博客的4个fragment
 *
 */
public class BlogFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * These request codes are matched in onActivityResult; any other request code that returns
     * RESULT_OK is treated as an edited-blog result carrying "old_blog_id" and "blog".
     */
    private static final int REQUEST_CODE_PHOTO = 1000;
    private static final int REQUEST_CODE_CAMERA = 1001;
    // 调用裁剪图片的请求码
    private static final int REQUEST_CODE_CLIP = 1002;
    private final static String TAG = "BlogFragment";
    /**
     * Blocks a second like or dislike while one DianZanOrXuTask is running: zan and xu clear it
     * before starting, and both task callbacks set it back.
     */
    protected boolean btnClickable = true;//按钮是否可点击
    private Activity mActivity;
    private View mView;
    private PullToRefreshListView mPullRefreshListView;
    private ContentObserver mRefreshObserver;
    private BlogCenter mBlogCenter;
    /**
     * Kept newest first: refreshData sends the id at index 0 to fetch newer blogs and the id of
     * the last element to fetch older ones.
     */
    private List<Blog> mBlogList = new ArrayList<Blog>();
    private LoadingDialog mLoadingDialog;
    private BlogListHeaderView mBlogListHeaderView;
    private BlogListAdapter mAdapter;
    private MessageCenter mMessageCenter;
    private ListDialog mListDialog;

    private UserBasic basisUser;
    /**
     * Selects the header layout (2 and 3 add a description) and is sent with queries and
     * operations; header uploads send 4 as "1".
     */
    private int classify = 1;
    private boolean oldDataLock = false;
    /**
     * The first three values are passed to BlogCenter.netQueryBlogList as the query type, and
     * mHandler matches them again as msg.what.
     */
    public static final int HANDLER_BLOG_TYPE_FIRST = 0;
    public static final int HANDLER_BLOG_TYPE_NEW_BLOG = 1;
    public static final int HANDLER_BLOG_TYPE_OLD_BLOG = 2;
    public static final int HANDLER_UPDATA_BLOG_HEADER_INFO = 3;
    private View fragment_blog_view;
    private EditDialog mEditDialog;
    private LogoInfo mLogoInfo;
    private IXmppManager mXmppManager;
    private XMPPServiceConnection mXMPPServiceConnection = new XMPPServiceConnection();
    /**
     * The camera writes its picture to this path, and onActivityResult reads it back after
     * REQUEST_CODE_CAMERA. It is built once per fragment instance.
     */
    private String tempPhotoPath = new DirManager().getTmpImgDir() + "temp_img" + ".jpg";
    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment, so the
     * list and header are changed on that thread. Each message carries its data under "blog_list"
     * and "logo_info".
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_BLOG_TYPE_FIRST:
                    // First load replaces the whole list and the header info, so initHeaderData
                    // can read mLogoInfo only after this assignment.
                    mBlogList = msg.getData().getParcelableArrayList("blog_list");
                    mLogoInfo = msg.getData().getParcelable("logo_info");
                    initHeaderData();
                    mAdapter.setData(mBlogList);
                    mAdapter.notifyDataSetChanged();
                    break;
                case HANDLER_BLOG_TYPE_NEW_BLOG:
                    List<Blog> newData = msg.getData().getParcelableArrayList("blog_list");
                    // Newer blogs go in at index 0, which keeps the first element the newest id
                    // for the next pull-down.
                    mBlogList.addAll(0, newData);
                    mAdapter.notifyDataSetChanged();
                    break;
                case HANDLER_BLOG_TYPE_OLD_BLOG:
                    List<Blog> oldData = msg.getData().getParcelableArrayList("blog_list");
                    // Older blogs are appended, so the last element stays the oldest id for the
                    // next pull-up.
                    mBlogList.addAll(oldData);
                    mAdapter.notifyDataSetChanged();
                    oldDataLock = false;
                    break;
                case HANDLER_UPDATA_BLOG_HEADER_INFO:
                    ToastUtil.getToast(mActivity, R.string.toast_no_new_data).show();
                    oldDataLock = false;
                    mLogoInfo = msg.getData().getParcelable("logo_info");
                    initHeaderData();
                    break;
                case Constants.HANDLER_NO_DATA:
                    ToastUtil.getToast(mActivity, R.string.toast_no_new_data).show();
                    oldDataLock = false;
                    break;
                case Constants.HANDLER_DATA_GET_FAIL:
                    ToastUtil.getToast(mActivity, R.string.toast_data_get_fail).show();
                    oldDataLock = false;
                    break;
            }
            // Runs after every message, including unknown what values, so the pull indicator stops
            // whatever the outcome.
            mPullRefreshListView.onRefreshComplete();
        }
    };

    public BlogFragment() {
    }

    /**
     * classify and basisUser must be set before onCreateView, because refreshData reads
     * basisUser's id. Only basisUser is saved in onSaveInstanceState, so a fragment rebuilt with
     * the no-argument constructor gets classify back as 1.
     */
    public BlogFragment(int classify, UserBasic basisUser) {
        this.classify = classify;
        this.basisUser = basisUser;
    }

    /**
     * Must be called before the view is created for the values to reach the adapter and the first
     * query.
     */
    public void setData(int classify, UserBasic basisUser) {
        this.classify = classify;
        this.basisUser = basisUser;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept as the Context for the center, dialogs, tasks, toasts and started
        // activities.
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the user saved under "basis_user" by onSaveInstanceState.
        if (savedInstanceState != null) {
            basisUser = savedInstanceState.getParcelable("basis_user");
        }
        LogController.d(TAG, "onCreate tempPhotoPath:"+tempPhotoPath);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_blog, container, false);
        // logic creates mBlogCenter, which initView passes to the adapter; setEvent needs mAdapter
        // from initView; initData queries last.
        logic();
        initView();
        setEvent();
        initData();
        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("basis_user", basisUser);
        super.onSaveInstanceState(outState);
    }

    /**
     * Creates the objects initView and onStart need; the observer is built here but registered
     * only in onStart.
     */
    private void logic() {
        mBlogCenter = new BlogCenter(mActivity);
        mLoadingDialog = new LoadingDialog(mActivity);
        // Reloads the whole list from the local database whenever anything under BLOG_LIST_URI
        // changes, including descendant URIs. The observer is registered in onStart and removed in
        // onStop.
        mRefreshObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                mBlogList = mBlogCenter.dbQueryBlogList();
                if (mAdapter != null) {
                    mAdapter.setData(mBlogList);
                    mAdapter.notifyDataSetChanged();
                }
                super.onChange(selfChange);
            }
        };
    }

    private void initView() {
        mPullRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.fragment_blog_prlistview);
        fragment_blog_view = mView.findViewById(R.id.fragment_blog_view);
        // BOTH enables pull-down (onPullDownToRefresh, newer blogs) and pull-up
        // (onPullUpToRefresh, older blogs).
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(this);
        mAdapter = new BlogListAdapter(classify, mActivity, mBlogList, mBlogCenter);
        mPullRefreshListView.setAdapter(mAdapter);
        mBlogListHeaderView = new BlogListHeaderView(mActivity);
        // The header sits above the blog rows and stays empty until initHeaderData runs on the
        // first query result.
        mPullRefreshListView.getRefreshableView().addHeaderView(mBlogListHeaderView);
    }

    public void setEvent() {
        // Builds one of two menus: the blog's author gets delete, edit, close or open, and
        // close-all; others get hide, lock out and shield.
        mAdapter.setExtOptionListener(new BlogListAdapter.ExtOptionListener() {
            @Override
            public void showDialog(final Blog blog, View view) {
                int[] items;
                ListDialog2.OnItemClickListener onItemClickListener;
                if (blog.getUser().getUserid().equals(MyApplication.mUser.getUserid())) {
                    // closed 0 means open, so the third item is offered as "close" for an open
                    // blog and "open" for a closed one.
                    int popHint = blog.getClosed() == 0 ? R.string.dialog_close_blog : R.string.dialog_open_blog;
                    items = new int[]{R.string.dialog_delete_blog, R.string.dialog_edit_blog, popHint, R.string.dialog_close_all_blog};
                    onItemClickListener = new ListDialog2.OnItemClickListener() {
                        @Override
                        public void itemClick(Dialog dialog, int index) {
                            // The index follows the order of items: 0 delete, 1 edit, 2 toggle
                            // closed, 3 close all.
                            switch (index) {
                                case 0:// 删除
                                    new DeleteBlogTask(new DeleteBlogTask.SuccessCallback() {
                                        @Override
                                        public void success() {
                                            // Only after the server confirms is the blog removed
                                            // locally; on failure the list is left as it was.
                                            mBlogList.remove(blog);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }, new DeleteBlogTask.FailCallback() {
                                        @Override
                                        public void fail() {
                                            ToastUtil.getToast(mActivity, R.string.toast_operate_fail).show();
                                        }
                                    }).execute(blog.getId());
                                    break;
                                case 1:// 编辑
                                    Intent intent = new Intent(mActivity, EditBlogActivity.class);
                                    intent.putExtra("blog", blog);
                                    mActivity.startActivity(intent);
                                    break;
                                case 2:
                                    // Operation type 1 closes the blog and 2 reopens it;
                                    // blogOperate sets closed to match once the request succeeds.
                                    if (blog.getClosed() == 0) {
                                        blogOperate(blog, 1);
                                    } else {
                                        blogOperate(blog, 2);
                                    }
                                    break;
                                case 3:
                                    blogOperate(blog, 7);
                                    break;
                            }
                            dialog.dismiss();
                        }
                    };
                } else {
                    items = new int[]{R.string.dialog_hide_blog, R.string.dialog_lockout_blog, R.string.dialog_shield};
                    onItemClickListener = new ListDialog2.OnItemClickListener() {
                        @Override
                        public void itemClick(Dialog dialog, int index) {
                            // Types 3, 4 and 5: hide removes only this blog, while lockout and
                            // shield send the author's id and remove all of that author's blogs.
                            switch (index) {
                                case 0:
                                    blogOperate(blog, 3);
                                    break;
                                case 1:
                                    blogOperate(blog, 4);
                                    break;
                                case 2:
                                    blogOperate(blog, 5);
                                    break;
                            }
                            dialog.dismiss();
                        }
                    };
                }
                new ListDialog2(mActivity, items, view, onItemClickListener).show();
            }
        });

        mAdapter.setCommentListener(new BlogListAdapter.CommentListener() {
            @Override
            public void zan(final Blog blog) {
                if (!btnClickable) {
                    return;
                }
                btnClickable = false;
                // code 1 is a like; type 2 is sent instead of 1 when the blog already has operate
                // 1, e.g. liking an already liked blog sends code 1 and type 2.
                int code = 1;
                int type = 1;
                if (blog.getOperate() == 1) {
                    type = 2;
                }
                dianZanOrXu(blog, code, type);
            }

            @Override
            public void xu(final Blog blog) {
                if (!btnClickable) {
                    return;
                }
                btnClickable = false;
                // code 2 is a dislike; type becomes 2 when operate is already 2, otherwise 1.
                int code = 2;
                int type = 1;
                if (blog.getOperate() == 2) {
                    type = 2;
                }
                dianZanOrXu(blog, code, type);
            }

            @Override
            public void reply(Blog blog) {
                // The blog travels as a Parcelable extra under "blog" to CommentActivity.
                Intent intent = new Intent(mActivity, CommentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("blog", blog);
                intent.putExtras(bundle);
                mActivity.startActivity(intent);

            }

        });
    }

    /**
     * Sends the vote, and on success updates operate (0 none, 1 liked, 2 disliked) and the
     * counters in place. For example, with operate 2, laud 3 and hiss 5, a like gives operate 1,
     * laud 4 and hiss 4; liking again gives operate 0 and laud 3.
     */
    public void dianZanOrXu(final Blog blog, final int code, final int type) {
        new DianZanOrXuTask(new DianZanOrXuTask.SuccessCallback() {
            @Override
            public void success() {
                btnClickable = true;
                if (code == 1) {
                    if (blog.getOperate() == 0) {
                        blog.setOperate(1);
                        blog.setLaud(blog.getLaud() + 1);
                    } else if (blog.getOperate() == 1) {
                        blog.setOperate(0);
                        blog.setLaud(blog.getLaud() - 1);
                    } else if (blog.getOperate() == 2) {
                        blog.setOperate(1);
                        blog.setLaud(blog.getLaud() + 1);
                        blog.setHiss(blog.getHiss() - 1);
                    }
                } else if (code == 2) {
                    if (blog.getOperate() == 0) {
                        blog.setOperate(2);
                        blog.setHiss(blog.getHiss() + 1);
                    } else if (blog.getOperate() == 1) {
                        blog.setOperate(2);
                        blog.setHiss(blog.getHiss() + 1);
                        blog.setLaud(blog.getLaud() - 1);
                    } else if (blog.getOperate() == 2) {
                        blog.setOperate(0);
                        blog.setHiss(blog.getHiss() - 1);
                    }
                }
                // Sends the notice before redrawing, using the code for the action just applied.
                sendMessage(blog, code);
                mAdapter.notifyDataSetChanged();
            }
        }, new DianZanOrXuTask.FailCallback() {

            @Override
            public void fail() {
                btnClickable = true;
            }
        }).execute(blog.getId(), MyApplication.mUser.getUserid(), code + "", type + "");
    }

    private void sendMessage(Blog blog, int code) {
        // Notices are sent only when the current user is not the blog's author.
        if (!MyApplication.mUser.getUserid().equals(blog.getUser().getUserid())) {
            if (mMessageCenter == null) {
                mMessageCenter = new MessageCenter();
            }
            UserBasic user = blog.getUser();
            // Content is code and blog type joined by commas, plus the blog text when type is 1:
            // code 1 on a type 1 blog with text "hi" gives "1,1,hi", and on a type 2 blog gives
            // "1,2".
            com.calmetix.entity.Message message = new com.calmetix.entity.Message(user.getUserid(), user.getNickname(),
                    user.getHeadpic(), Constants.MESSAGE_TYPE_BLOG_REPLY, Constants.MESSAGE_CONTENT_TYPE_DEFAULT,
                    code + "," + blog.getType() + (blog.getType() == 1 ? "," + blog.getContent() : ""), false, blog.getId());
            message.setModule(Constants.MESSAGE_FOR_BLOG);
            // The local time is shifted by MyApplication.timeOffset before it is stamped on the
            // message.
            message.setTime(CommonUtils.getCurrentTime() + MyApplication.timeOffset);
            String hashBase = message.getOtherSideId() + message.getTime() + message.getContent();
            // The mark is built from the other side's id, the time and the content, so two notices
            // that differ in any of these get different input strings.
            message.setMark(Math.abs(hashBase.hashCode()) + "");
            message.setRecordUserId(message.getOtherSideId());
            // mXmppManager is the binder set by XMPPServiceConnection, and it is null until the IM
            // service connects.
            mMessageCenter.sendMsg(mActivity, message, mXmppManager, null);
        }
    }

    private void blogOperate(final Blog blog, final int type) {
        String operateId = blog.getId();
        // Lockout (4) and shield (5) act on the author, so they send the author's user id instead
        // of the blog id.
        if (type == 4 || type == 5) {
            operateId = blog.getUser().getUserid();
        }
        new BlogOperateTask(new BlogOperateTask.SuccessCallback() {
            @Override
            public void success() {
                ToastUtil.getToast(mActivity, R.string.toast_operate_succ).show();
                // Local state changes only after the server reports success; every branch ends
                // with the same adapter refresh.
                switch (type) {
                    case 1:
                        blog.setClosed(1);
                        break;
                    case 2:
                        blog.setClosed(0);
                        break;
                    case 3:
                        mBlogList.remove(blog);
                        break;
                    case 4:
                        deleteByUid(blog.getUser().getUserid());
                        break;
                    case 5:
                        deleteByUid(blog.getUser().getUserid());
                        break;
                    case 7:
                        closeAllBlog();
                        break;

                }
                mAdapter.notifyDataSetChanged();
            }
        }, new BlogOperateTask.FailCallback() {
            @Override
            public void fail() {
                ToastUtil.getToast(mActivity, R.string.toast_operate_fail).show();
            }
        }).execute(MyApplication.mUser.getUserid(), operateId, type + "", classify + "");
    }

    /**
     * Marks only the current user's blogs as closed (1), which matches what operation type 7 asked
     * the server to do.
     */
    private void closeAllBlog() {
        for (Blog blog : mBlogList) {
            if (blog.getUser().getUserid().equals(MyApplication.mUser.getUserid())) {
                blog.setClosed(1);
            }
        }
    }

    /**
     * Matches are collected first and removed in a second loop, because removing inside the
     * for-each over mBlogList would throw ConcurrentModificationException.
     */
    private void deleteByUid(String uid) {
        List<Blog> tempList = new ArrayList<Blog>();
        for (Blog blog : mBlogList) {
            if (blog.getUser().getUserid().equals(uid)) {
                tempList.add(blog);
            }
        }
        for (Blog blog : tempList) {
            mBlogList.remove(blog);
        }
    }

    public void initData() {
        refreshData(HANDLER_BLOG_TYPE_FIRST);
    }

    /**
     * FIRST always starts from id "0". NEW sends the newest id, or "0" when the list is empty. OLD
     * makes no request when the list is empty.
     */
    private void refreshData(int queryType) {
        switch (queryType) {
            case HANDLER_BLOG_TYPE_FIRST:
                mBlogCenter.netQueryBlogList(queryType, basisUser.getUserid(), "0", classify, mHandler);
                break;
            case HANDLER_BLOG_TYPE_NEW_BLOG:
                if (mBlogList == null || mBlogList.size() == 0) {
                    mBlogCenter.netQueryBlogList(queryType, basisUser.getUserid(), "0", classify, mHandler);
                } else {
                    mBlogCenter.netQueryBlogList(queryType, basisUser.getUserid(), mBlogList.get(0).getId(), classify, mHandler);
                }
                break;
            case HANDLER_BLOG_TYPE_OLD_BLOG:
                if (mBlogList != null && mBlogList.size() > 0) {
                    mBlogCenter.netQueryBlogList(queryType, basisUser.getUserid(), mBlogList.get(mBlogList.size() - 1).getId(), classify, mHandler);
                }
                break;
        }
    }

    private void initHeaderData() {
        // Classify 2 and 3 get a header with an editable description; every other value shows the
        // user's own header. Both use the same background upload.
        if (classify != 2 && classify != 3) {
            // mLogoInfo must already be set by mHandler from "logo_info" before this runs.
            mBlogListHeaderView.setData(mLogoInfo.getBgUrl(), basisUser, mLogoInfo.isHost(), new BlogListHeaderView.BGImgBtnListener() {
                @Override
                public void uploadBG() {
                    showListDialog();
                }
            });
        } else {
            mBlogListHeaderView.setData(mLogoInfo.getBgUrl(), mLogoInfo.getDesc(), mLogoInfo.isHost(), new BlogListHeaderView.BGImgBtnListener() {
                @Override
                public void uploadBG() {
                    showListDialog();
                }
            }, new BlogListHeaderView.DescBtnListener() {
                @Override
                public void uploadDesc() {
                    showEditDialog();
                }
            });
        }
    }

    protected void showEditDialog() {
        // The dialog is created once and reused, so its listener keeps using the same mEditDialog.
        if (mEditDialog == null) {
            mEditDialog = new EditDialog(mActivity, new EditDialog.OnDailogBtnClick() {
                @Override
                public void onClick(int btnCode) {
                    switch (btnCode) {
                        case 1:
                            // Button code 1 uploads only non-empty text and leaves the dialog open
                            // when the text is empty; any other code just dismisses it.
                            if (!TextUtils.isEmpty(mEditDialog.getEditText())) {
                                uploadLogoDesc(mEditDialog.getEditText());
                                mEditDialog.dismiss();
                            }
                            break;
                        default:
                            mEditDialog.dismiss();
                            break;
                    }
                }
            });
        }
        mEditDialog.show();
    }

    // 拍照、相册
    private void showListDialog() {
        // Created once; index 0 takes a photo and index 1 opens the album, and both end in
        // onActivityResult.
        if (mListDialog == null) {
            mListDialog = new ListDialog(mActivity, R.style.Theme_sheet_dialog, new int[]{R.string.photograph, R.string.photo_album},
                    new ListDialog.OnItemClickListener() {

                        @Override
                        public void itemClick(int index) {
                            Bundle bundle;
                            switch (index) {
                                case 0:// 拍照
                                    // The camera result has no path in the Intent;
                                    // onActivityResult reads tempPhotoPath instead.
                                    CommonUtils.photograph(mActivity, BlogFragment.this, tempPhotoPath, REQUEST_CODE_CAMERA);
                                    mListDialog.dismiss();
                                    break;
                                case 1:// 相册
                                    bundle = new Bundle();
                                    // operate_code 4 is passed to AlbumActivity, and its result is
                                    // expected to carry the chosen file under "img_path".
                                    bundle.putInt("operate_code", 4);
                                    Intent intent = new Intent(mActivity, AlbumActivity.class);
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, REQUEST_CODE_PHOTO);
                                    mListDialog.dismiss();
                                    break;
                            }

                        }
                    });
        }
        mListDialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // notifyForDescendants is true, so changes under any child of BLOG_LIST_URI also reload
        // the list.
        mActivity.getContentResolver().registerContentObserver(Constants.BLOG_LIST_URI, true, mRefreshObserver);
        // Every start reloads from the first page; on the first start this follows the query
        // already sent by initData in onCreateView.
        refreshData(HANDLER_BLOG_TYPE_FIRST);
        // Binding through the application object keeps the binding from depending on the hosting
        // activity; onStop unbinds with the same connection.
        MyApplication.mApp.bindService(new Intent(mActivity, IMService.class), mXMPPServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        // The observer was registered in onStart.
        mActivity.getContentResolver().unregisterContentObserver(mRefreshObserver);
        super.onStop();
        MyApplication.mApp.unbindService(mXMPPServiceConnection);
    }

    /**
     * Both pull directions delegate to refreshData, and mHandler always ends the refresh animation
     * when a result message arrives.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshData(HANDLER_BLOG_TYPE_NEW_BLOG);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshData(HANDLER_BLOG_TYPE_OLD_BLOG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK is ignored for all three request kinds.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_PHOTO) {// 相册
                // The album path goes through ImageUtils.imageHanlder, and the resulting photo
                // path is uploaded as the header background.
                ImageItem imageItem = ImageUtils.imageHanlder(data.getStringExtra("img_path"));
                uploadLogoBGImg(imageItem.getPhotoPath());
            } else if (requestCode == REQUEST_CODE_CAMERA) {
                LogController.d(TAG, "onActivityResult tempPhotoPath:"+tempPhotoPath);
                ImageItem imageItem = ImageUtils.imageHanlder(tempPhotoPath);
                uploadLogoBGImg(imageItem.getPhotoPath());
            } else {
                // When the id matches more than one blog, only the last match is removed; the new
                // blog is then put at index 0.
                String oldBlogId = data.getStringExtra("old_blog_id");
                Blog tempBlog = null;
                for (Blog blog : mBlogList) {
                    if (blog.getId().equals(oldBlogId)) {
                        tempBlog = blog;
                    }
                }
                if (tempBlog != null) {
                    mBlogList.remove(tempBlog);
                }
                Blog newBlog = data.getParcelableExtra("blog");
                mBlogList.add(0, newBlog);
            }
        }
    }

    /**
     * Arguments are user id, image path, empty description and classify, with 4 sent as "1";
     * success shows the returned file URL as the header background.
     */
    private void uploadLogoBGImg(String photoPath) {
        new UploadBlogHeaderInfoTask(new UploadBlogHeaderInfoTask.SuccessCallback() {
            @Override
            public void success(final String fileUrl) {
                mBlogListHeaderView.setBgImg(fileUrl);
            }
        }, new UploadBlogHeaderInfoTask.FailCallback() {
            @Override
            public void fail() {
                mLoadingDialog.dismiss();
            }
        }).execute(basisUser.getUserid(), photoPath, "", classify == 4 ? "1" : (classify + ""));
    }

    /**
     * The loading dialog is shown first and dismissed in both callbacks; the path argument is
     * empty because only the description changes.
     */
    private void uploadLogoDesc(final String content) {
        mLoadingDialog.show();
        new UploadBlogHeaderInfoTask(new UploadBlogHeaderInfoTask.SuccessCallback() {
            @Override
            public void success(String fileUrl) {
                mBlogListHeaderView.setDesc(content);
                mLoadingDialog.dismiss();
            }
        }, new UploadBlogHeaderInfoTask.FailCallback() {

            @Override
            public void fail() {
                mLoadingDialog.dismiss();
            }
        }).execute(basisUser.getUserid(), "", content, classify == 4 ? "1" : (classify + ""));
    }

    /**
     * Holds the IM service binder in mXmppManager while the service is bound, for sendMessage to
     * use.
     */
    private class XMPPServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mXmppManager = IXmppManager.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service connection is lost; mXmppManager is null until
            // onServiceConnected runs again.
            mXmppManager = null;
        }
    }
}
