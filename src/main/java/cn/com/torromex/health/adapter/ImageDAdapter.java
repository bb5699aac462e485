/*
 * Loads a preview bitmap for each image path through PreViewPdfModel on an IO thread and shows it
 * in a zoomable PhotoView on the main thread. Unlike ImageAdapter, it sets no row click listener,
 * and a failed load clears the image. Each holder keeps its subscription, so rebinding cancels the
 * earlier load.
 */
package cn.com.torromex.health.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import cn.com.torromex.base.BaseAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.health.R;
import cn.com.torromex.health.entity.PreViewImage;
import cn.com.torromex.health.mvp.model.PreViewPdfModel;

import com.github.chrisbanes.photoview.PhotoView;

import android.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * ImageDAdapter
 */
public class ImageDAdapter extends BaseAdapter<PreViewImage, ImageDAdapter.ImageHolder>{

    PreViewPdfModel mModel = new PreViewPdfModel();

    public ImageDAdapter(Context context) { super(context); }

    @Override
    public int getLayoutId(int type) {
        return R.layout.adapter_preview_d;
    }

    @Override
    public ImageHolder bindHoler(int viewType, View v) {
        return new ImageHolder(viewType,v);
    }

    @Override
    protected void convert(ImageHolder holder, int position, PreViewImage data) {

        // Cancels the load left from this holder's previous item, so that load cannot overwrite
        // the new one.
        if(holder.mDisposable!=null) holder.mDisposable.dispose();
        holder.mDisposable = mModel.getPreViewData(mContext,data.getPath())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((disposable)->{
                    // With no network, the throw reaches the error consumer below before any load
                    // starts.
                    if(isNetworkConnected()==false) throw new Exception("网络异常");
                })
                .subscribe(
                        (pc)->holder.mPhotoView.setImageBitmap((Bitmap)pc),
                        (error)->{
                            Log.e("ImageDAdapter", "preview load failed", error);
                            // Clearing the bitmap keeps a recycled view from showing the previous
                            // item's page.
                            holder.mPhotoView.setImageBitmap(null);
                        }

                );
    }

    public static class ImageHolder extends BaseViewHolder {

        private PhotoView mPhotoView;

        /**
         * Current load subscription, replaced on each bind.
         */
        private Disposable mDisposable;

        public ImageHolder(int viewType, View v) { super(viewType,v); }

        @Override
        protected void initView(int viewType, View v) {
            mPhotoView=v.findViewById(R.id.adapter_preview_d_image);

            //开启缩放功能
            mPhotoView.setZoomable(true);
        }
    }

    public boolean isNetworkConnected() {
        //判断网络监听状态
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network is treated as offline; otherwise the network's availability
        // decides.
        if (info != null) {
            return info.isAvailable();
        }
        return false;
    }

}
