/*
 * Loads a preview bitmap for each image path through PreViewDataModel on an IO thread and shows it
 * in a non-zoomable PhotoView on the main thread. Each holder keeps its load subscription, so a
 * rebind cancels the previous load before starting a new one. Tapping a row reports the position
 * and image to the item click listener.
 */
package cn.com.torromex.health.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;

import cn.com.torromex.base.BaseAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.health.R;
import cn.com.torromex.health.entity.PreViewImage;
import cn.com.torromex.health.mvp.model.PreViewDataModel;

import com.github.chrisbanes.photoview.PhotoView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * ImageAdapter
 */
public class ImageAdapter extends BaseAdapter<PreViewImage, ImageAdapter.ImageHolder>{

    PreViewDataModel mModel = new PreViewDataModel();

    public ImageAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int type) {
        return R.layout.adapter_preview;
    }

    @Override
    public ImageHolder bindHoler(int viewType, View v) {
        return new ImageHolder(viewType,v);
    }

    @Override
    protected void convert(ImageHolder holder, int position, PreViewImage data) {

        // Disposing first stops a slower earlier load from drawing an old image into a recycled
        // holder.
        if(holder.mLoad!=null) holder.mLoad.dispose();
        holder.mLoad = mModel.getPreViewData(mContext,data.getPath())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((disposable)->{
                    // With no network, throwing here sends the stream to the error consumer, so no
                    // load is attempted.
                    if(isNetworkConnected()==false) throw new Exception("网络异常");
                })
                .subscribe(
                        (pc)->holder.mPhotoView.setImageBitmap((Bitmap)pc),
                        (error)->{
                            // Errors are only logged, and the view keeps whatever bitmap it showed
                            // before.
                            Log.e("info","ERROR:"+error);
                        }

                );

        holder.mConvertView.setOnClickListener((view)->{
                if(mOnItemClickListener!=null){
                    mOnItemClickListener.onItemClick(view,position,data);
                }
            }
        );
    }

    public static class ImageHolder extends BaseViewHolder {

        private PhotoView mPhotoView;

        /**
         * Subscription for the holder's current load, replaced on every bind.
         */
        private Disposable mLoad;

        public ImageHolder(int viewType, View v) { super(viewType,v); }

        @Override
        protected void initView(int viewType, View v) {
            mPhotoView=v.findViewById(R.id.adapter_preview_image);

            //关闭缩放功能
            mPhotoView.setZoomable(false);
        }
    }

    public boolean isNetworkConnected() {
        //判断网络监听状态
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A missing active network counts as disconnected.
        if (info != null) {
            return info.isAvailable();
        }
        return false;
    }
}
