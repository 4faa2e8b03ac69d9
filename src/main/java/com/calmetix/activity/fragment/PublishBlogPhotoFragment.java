/*
 * Offers two buttons that hand photo capture and photo picking to a PhotoListener, and keeps a
 * horizontal row of thumbnails that the caller fills through addPhoto. Each thumbnail has its own
 * delete icon that removes it from the row and reports its path through PhotoListener.remove, so
 * the caller can keep its list of paths in step with the row. addPhoto adds to ll_constainer, so
 * the view from onCreateView must exist first. The lifecycle overrides only log each stage.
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calmetix.R;
import com.calmetix.common.ImageUtils;
import com.calmetix.utils.LogController;

public class PublishBlogPhotoFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "PublishBlogPhotoFragment";

    private View mView;

    private Button btn_paizhao;

    private Button btn_photo;

    private HorizontalScrollView hs_photos;

    private LinearLayout ll_constainer;

    /**
     * Null with the no-argument constructor; each call on it is null-checked, so the buttons then
     * do nothing.
     */
    private PhotoListener mPhotoListener;

    public PublishBlogPhotoFragment() {
    }

    public PublishBlogPhotoFragment(PhotoListener photoListener) {
        mPhotoListener = photoListener;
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
        mView = inflater.inflate(R.layout.fragment_publish_blog_photo, container, false);

        // initView must run first, because setEvent attaches listeners to the buttons it looks up.
        initView();
        setEvent();

        LogController.d(TAG, "onCreateView");
        return mView;
    }

    private void initView() {
        btn_paizhao = (Button) mView.findViewById(R.id.publish_blog_photo_btn_paizhao);

        btn_photo = (Button) mView.findViewById(R.id.publish_blog_photo_btn_photo);

        hs_photos = (HorizontalScrollView) mView.findViewById(R.id.publish_blog_photo_hs_photos);

        ll_constainer = (LinearLayout) mView.findViewById(R.id.publish_blog_photo_ll_constainer);
    }

    private void setEvent() {
        btn_paizhao.setOnClickListener(this);

        btn_photo.setOnClickListener(this);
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
            // Both buttons share this handler and are told apart by view id.
            case R.id.publish_blog_photo_btn_paizhao:
                if (mPhotoListener != null) {
                    mPhotoListener.paiZhao();
                }
                break;

            case R.id.publish_blog_photo_btn_photo:
                if (mPhotoListener != null) {
                    mPhotoListener.photos();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 添加一张本地图片
     *
     * @param photoPath
     */
    public void addPhoto(final String photoPath) {
        // The file is decoded below at a reduced size for the thumbnail. decodeFile returns null
        // when it cannot decode the file, which leaves the thumbnail empty.

        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_publish_blog_gallery_photo, null);

        ImageView iv_photo = (ImageView) view.findViewById(R.id.item_publish_blog_gallery_photo_iv);

        ImageView iv_delete = (ImageView) view.findViewById(R.id.item_publish_blog_gallery_photo_iv_close);

        Bitmap bitmap = ImageUtils.decodeFile(photoPath, thumbnailSide(iv_photo));

        iv_photo.setImageBitmap(bitmap);

        // Each item gets its own listener that captures its view and photoPath, so deleting one
        // removes exactly that thumbnail and reports exactly that path.
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_constainer.removeView(view);

                ll_constainer.invalidate();

                if (mPhotoListener != null) {
                    mPhotoListener.remove(photoPath);
                }
            }
        });

        // The item was inflated without a parent, so the layout params from its XML root were
        // dropped; these wrap_content params replace them before it joins the row.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Margins are in pixels, giving a 5 px gap after each thumbnail.
        layoutParams.rightMargin = 5;

        view.setLayoutParams(layoutParams);

        ll_constainer.addView(view);

    }

    /** The thumbnail's size from its layout, or the screen width when the layout gives none. */
    private int thumbnailSide(ImageView imageView) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // WRAP_CONTENT (-2) and MATCH_PARENT (-1) are negative, so only a fixed size counts. Width
        // 120 and height 80 give 120, while wrap_content on both gives -2, which is not positive
        // and falls back below.
        int target = params != null ? Math.max(params.width, params.height) : 0;
        // On a screen 1080 pixels wide, that fallback decodes at 1080.
        return target > 0 ? target : imageView.getResources().getDisplayMetrics().widthPixels;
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

    public interface PhotoListener {

        /**
         * Called when btn_paizhao is tapped; photos() is called for btn_photo.
         */
        void paiZhao();

        void photos();

        /**
         * Receives the same path given to addPhoto for the thumbnail whose delete icon was tapped.
         */
        void remove(String photoPath);
    }

}
