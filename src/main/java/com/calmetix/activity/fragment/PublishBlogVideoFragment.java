/*
 * Offers buttons that hand video shooting and video picking to a VideoListener, and shows a single
 * preview image of the chosen video inside rl_video. The caller shows the preview with
 * showThumbnail. The close icon hides it and calls VideoListener.remove, so the caller can drop
 * its selection. Clicks call the listener directly, so they assume the fragment was built with the
 * one-argument constructor. The lifecycle overrides only log each stage.
 */
package com.calmetix.activity.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calmetix.R;
import com.calmetix.utils.LogController;

public class PublishBlogVideoFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "PublishBlogVideoFragment";

    private View mView;

    /**
     * Set only by the one-argument constructor; onClick uses it without checking for null.
     */
    private VideoListener mVideoListener;

    private Button btn_paishe;

    private Button btn_video;

    /**
     * Preview area, set to VISIBLE in showThumbnail and to GONE when the close icon is tapped.
     */
    private RelativeLayout rl_video;

    private ImageView iv_img;

    private ImageView iv_close;

    public PublishBlogVideoFragment() {
    }

    public PublishBlogVideoFragment(VideoListener videoListener) {
        mVideoListener = videoListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogController.d(TAG, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogController.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_publish_blog_video, container, false);

        // initView must run before setEvent, which attaches listeners to the views it finds.
        initView();

        setEvent();

        LogController.d(TAG, "onCreateView");
        return mView;
    }

    private void initView() {
        btn_paishe = (Button) mView.findViewById(R.id.publish_blog_video_btn_paishe);

        btn_video = (Button) mView.findViewById(R.id.publish_blog_video_btn_video);

        rl_video = (RelativeLayout) mView.findViewById(R.id.publish_blog_video_rl_video);

        iv_img = (ImageView) mView.findViewById(R.id.publish_blog_video_iv_img);

        iv_close = (ImageView) mView.findViewById(R.id.publish_blog_video_iv_close);

    }

    private void setEvent() {
        btn_paishe.setOnClickListener(this);

        btn_video.setOnClickListener(this);

        // The close icon shares onClick with both buttons; each is told apart by view id.
        iv_close.setOnClickListener(this);

    }

    @Override
    public void onStart() {
        super.onStart();
        LogController.d(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogController.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogController.d(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogController.d(TAG, "onStop");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.publish_blog_video_btn_paishe:
                mVideoListener.shootVideo();
                break;

            case R.id.publish_blog_video_btn_video:
                mVideoListener.videos();
                break;

            case R.id.publish_blog_video_iv_close:
                // Hides the preview and tells the listener to drop the selected video.
                rl_video.setVisibility(View.GONE);
                mVideoListener.remove();
                break;
            default:
                break;
        }
    }

    /**
     * 加载视频缩略图
     *
     * @param thumbnail
     */
    public void showThumbnail(Bitmap thumbnail) {
        // Needs onCreateView to have run, since rl_video and iv_img are looked up in initView. A
        // second call replaces the image, so the area holds one preview at a time.
        rl_video.setVisibility(View.VISIBLE);

        iv_img.setImageBitmap(thumbnail);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogController.d(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogController.d(TAG, "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogController.d(TAG, "onDetach");
    }

    public interface VideoListener {
        /**
         * Called for btn_paishe; videos() is called for btn_video.
         */
        void shootVideo();

        void videos();

        /**
         * Called after the preview is hidden; it takes no argument because the area holds a single
         * video.
         */
        void remove();
    }

}
