/*
 * Compound title bar that inflates its layout into itself with a left image button, a title, a
 * right image button, a right text and a new-item indicator. The two-argument constructor reads
 * the title, images and right text from XML attributes, then init hides every part whose attribute
 * is absent, with right text taking precedence over the right image. Public setters and show/hide
 * methods adjust those child views afterwards, so they need a constructor that inflated the
 * layout.
 */
package com.calmetix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmetix.R;

public class ActionBar extends RelativeLayout {

    private RelativeLayout mBarView;
    private ImageButton mLeftBtn;
    private TextView mTitle;
    private ImageButton mRightBtn;
    private Context mContext;
    private TextView mRightText;
    private Drawable leftBtnImg, rightBtnImg;
    private String title, rightText;
    private View mViewNew;

    /**
     * This constructor inflates the layout with no attributes, so every part starts hidden.
     */
    public ActionBar(Context context) {
        this(context, null);
        mContext = context;
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the layout to the ActionBar and returns the ActionBar
        // itself, so the cast holds and the lookups below search its own children.
        mBarView = (RelativeLayout) mInflater.inflate(R.layout.view_actionbar, this);
        mLeftBtn = (ImageButton) mBarView.findViewById(R.id.actionbar_left_btn);
        mRightBtn = (ImageButton) mBarView.findViewById(R.id.actionbar_right_btn);
        mTitle = (TextView) mBarView.findViewById(R.id.actionbar_title);
        mRightText = (TextView) mBarView.findViewById(R.id.actionbar_right_text);
        mViewNew=mBarView.findViewById(R.id.actionbar_view_new);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.actionbar);
        // styleable indices: title, left image, right image, right text
        title = typedArray.getString(R.styleable.actionbar_android_title);
        leftBtnImg = typedArray.getDrawable(R.styleable.actionbar_leftImg);
        rightBtnImg = typedArray.getDrawable(R.styleable.actionbar_rightImg);
        rightText = typedArray.getString(R.styleable.actionbar_rightText);
        // The attribute values are already held in fields, so the array can be released before
        // init uses them.
        typedArray.recycle();
        init();
    }

    /**
     * Unlike the other forms, this inflates no layout, leaving all child views null.
     */
    public ActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init() {
        if (!TextUtils.isEmpty(title)) {
            mTitle.setText(title);
        } else {
            mTitle.setVisibility(View.GONE);
        }
        if (leftBtnImg != null) {
            mLeftBtn.setImageDrawable(leftBtnImg);
        } else {
            mLeftBtn.setVisibility(View.GONE);
        }

        // When right text is set, the right button keeps its layout visibility and its image is
        // never applied; for example a right text plus a right image shows the text and ignores
        // the image.
        if (TextUtils.isEmpty(rightText)) {
            if (rightBtnImg != null) {
                mRightBtn.setImageDrawable(rightBtnImg);
            } else {
                mRightBtn.setVisibility(View.GONE);
            }
            mRightText.setVisibility(View.GONE);
        } else {
            mRightText.setVisibility(View.VISIBLE);
            mRightText.setText(rightText);
        }
    }

    public void setLeftBtnImg(Drawable draw) {
        if (draw != null) {
            mLeftBtn.setImageDrawable(draw);
        }
    }

    public void setRightBtnImg(Drawable draw) {
        if (draw != null) {
            mRightBtn.setImageDrawable(draw);
        }
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTitle(int rId) {
        mTitle.setText(mContext.getResources().getString(rId));
    }

    /**
     * Shows the text if it was hidden but leaves the right button's visibility unchanged.
     */
    public void setRightText(int resid) {
        if (mRightText.getVisibility() == View.GONE) {
            mRightText.setVisibility(View.VISIBLE);
        }
        mRightText.setText(resid);
    }

    public void hideRight() {
        mRightText.setVisibility(View.GONE);
        mRightBtn.setVisibility(View.GONE);
    }

    public void hideLeft() {
        mLeftBtn.setVisibility(View.GONE);
    }

    public void hideAll() {
        hideRight();
        hideLeft();
    }

    /**
     * Shows both right views whether or not either has content.
     */
    public void viewRight() {
        mRightBtn.setVisibility(View.VISIBLE);
        mRightText.setVisibility(View.VISIBLE);
    }

    public void viewLeft() {
        mLeftBtn.setVisibility(View.VISIBLE);
    }

    public void setRightBtnListener(View.OnClickListener listener) {
        if (listener != null) {
            // The target is chosen from the text at call time: set the right text first if it
            // should take clicks, otherwise the listener goes to the image button. A null listener
            // leaves any existing one in place.
            if(TextUtils.isEmpty(mRightText.getText())){
                mRightBtn.setOnClickListener(listener);
            }else{
                mRightText.setOnClickListener(listener);
            }
        }
    }

    public void setLeftBtnListener(View.OnClickListener listener) {
        if (listener != null) {
            mLeftBtn.setOnClickListener(listener);
        }
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setRightTextVisibility(int visibility) {
        mRightText.setVisibility(visibility);
    }

    /**
     * GONE removes the indicator from layout rather than only hiding it.
     */
    public void showNewView(boolean isShow){
        if(isShow){
            mViewNew.setVisibility(View.VISIBLE);
        }else{
            mViewNew.setVisibility(View.GONE);
        }
    }

}
