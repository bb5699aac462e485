/*
 * Shows a horizontal strip of preview images handed over through start(). beforeSetView reads the
 * selected image and the full list from the Intent extras, and initData gives the list to
 * ImageDAdapter, which initView attaches to the RecyclerView.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.ImageDAdapter;
import cn.com.torromex.health.entity.PreViewImage;
import cn.com.torromex.health.mvp.contract.IPreDetailContract;
import cn.com.torromex.health.mvp.presenter.PreDetailPresenter;

import java.util.ArrayList;

public class PreDetailActivity extends MVPActivity<PreDetailPresenter>
        implements IPreDetailContract.IPreDetailView {
    /**
     * Extra key for the single selected image; TAG1 below is the key for the whole list.
     */
    private static final String TAG="PreDetailActivity";
    private RecyclerView mRecycle;
    private static final String TAG1="PreDetailActivity1";
    private ImageDAdapter mAdapter;
    private PreViewImage mPreViewImage;

    private ArrayList<PreViewImage> mList;
    /**
     * Both values travel as Serializable extras, so PreViewImage must be Serializable.
     */
    public static void start(Context context, PreViewImage previewImage, ArrayList<PreViewImage> list){
        Intent intent=new Intent(context,PreDetailActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable(TAG,previewImage);
        bundle.putSerializable(TAG1,list);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter=new PreDetailPresenter(this);
        // An exception while reading either extra finishes the activity.
        try {
            mPreViewImage=(PreViewImage) getIntent().getExtras().getSerializable(TAG);
            mList=(ArrayList<PreViewImage>) getIntent().getExtras().getSerializable(TAG1);
        }catch (Exception e){
            finish();
        }
    }

    @Override
    protected void initView() {
        mRecycle=findView(R.id.preview_d_recycleview);
        LinearLayoutManager manager=new LinearLayoutManager(mContext);
        // Horizontal orientation makes the images scroll side by side.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecycle.setLayoutManager(manager);
        mRecycle.setAdapter(mAdapter=new ImageDAdapter(mContext));
    }

    @Override
    protected void initData() {
        mAdapter.setData(mList);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_pre_view_detail;
    }
}
