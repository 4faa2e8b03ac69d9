/*
 * Shows one page of the emoji panel as a GridView whose column count and items come from the
 * panel. Four-column pages use ChartleHareAdapter and the others use FaceGridViewAdapter, and a
 * tapped item's string goes to the listener held by the parent ChartletFragment. The list and the
 * column count are saved in the instance state, so a page rebuilt by the system shows the same
 * items.
 */
package com.calmetix.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calmetix.R;
import com.calmetix.adapter.ChartleHareAdapter;
import com.calmetix.adapter.FaceGridViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Transform:表情
 * FileName：FaceFragment.java
 * Description：表情某一页GridView展示界面
 */
public class FaceFragment extends Fragment {

    private View mView;

    private GridView mGridView;

    private FaceGridViewAdapter mFaceGridViewAdapter;

    private ChartleHareAdapter mChartleHareAdapter;

    /**
     * 每一页展示的表情集合
     */
    private List<String> mFaceList;

    /**
     * Default when the empty constructor runs without saved state; the panel passes 7, 5 or 4.
     */
    private int numColumns = 7;

    public FaceFragment() {
    }

    public FaceFragment(List<String> faceList, int numColumns) {
        // The list is kept by reference, and the panel fills it after this constructor returns.
        this.mFaceList = faceList;
        this.numColumns = numColumns;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A page the system makes again gets its faces and columns back from the saved state.
        if (savedInstanceState != null) {
            mFaceList = savedInstanceState.getStringArrayList("face_list");
            numColumns = savedInstanceState.getInt("num_columns");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copied into an ArrayList, the type putStringArrayList takes, since the field is declared
        // as a List.
        outState.putStringArrayList("face_list", new ArrayList<String>(mFaceList));
        outState.putInt("num_columns", numColumns);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_face, null);

        // initView must set up mGridView first, as initData gives it an adapter and setEvent adds
        // its click listener.
        initView();
        initData();
        setEvent();

        return mView;
    }

    private void setEvent() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The panel that holds this page calls back its own screen.
                ChartletFragment panel = (ChartletFragment) getParentFragment();
                // The page must sit under a ChartletFragment; a null listener drops the tap.
                if (null != panel.mFaceSelectedListener) {
                    // position is used directly as an index into mFaceList.
                    panel.mFaceSelectedListener.callback(mFaceList.get(position));
                }
            }
        });
    }

    /**
     * initView:初始化界面
     */
    private void initView() {
        mGridView = (GridView) mView.findViewById(R.id.fragment_face_gridview);
        mGridView.setNumColumns(numColumns);
    }

    /**
     * initData:初始化数据
     */
    private void initData() {
        // 四列的页面是小兔子贴图
        if (numColumns == 4) {
            mChartleHareAdapter = new ChartleHareAdapter(getActivity(), mFaceList);
            mGridView.setAdapter(mChartleHareAdapter);
        } else {
            mFaceGridViewAdapter = new FaceGridViewAdapter(getActivity(), mFaceList);
            mGridView.setAdapter(mFaceGridViewAdapter);
        }

    }

}
