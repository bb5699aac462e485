/*
 * Shows certificate records with the holder name, certificate name, a level line and the holder
 * photo loaded over the network, and passes each row tap with its Licenses item to the inherited
 * item listener. The level line follows the category code, with separate labels for doctor and
 * nurse codes. The photo comes from a download path built from the item's photo uid.
 */
package cn.com.torromex.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.health.R;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.Licenses;
import cn.com.torromex.util.DimenUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * description 证书列表
 */
public class ScanLicencesAdapter extends BaseListAdapter<Licenses, ScanLicencesAdapter.ScanLicencesHolder> {

    public ScanLicencesAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public ScanLicencesHolder bindHoler(int position, View view) {
        return new ScanLicencesHolder(position, view);
    }

    @Override
    protected void convert(final ScanLicencesHolder holder, final int position, final Licenses list) {
        holder.mTvCertName.setText(list.getName());
        holder.mTvName.setText(list.getUserRealName());

        // equals is called on the literal, so a null category code matches neither branch instead
        // of throwing.
        if ("DOCTOR".equals(list.getCategoryCode())) {
            holder.mTvLevelTitle.setText("执业级别:");
            holder.mTvLevel.setText(list.getLevel());
        } else if ("NURSE".equals(list.getCategoryCode())) {
            holder.mTvLevelTitle.setText("技术职称:");
            holder.mTvLevel.setText(list.getQualification());
        }


        // Method calls bind tighter than +, so replace fills the uid into the path literal first
        // and Config.DOMAIN is prepended afterwards. A null photo uid makes replace throw a
        // NullPointerException.
        String UID = Config.DOMAIN + "api/medical/ci/downloadCIFile/{fileUid}".replace(
                "{fileUid}", list.getPhotoUid());

        // Both the memory and disk caches are skipped, so each bind downloads the photo again. The
        // bitmap gets 2dp corners, turned into pixels by DimenUtil.dip2px. into cancels any
        // earlier load on the reused image view, so a fast scroll does not show the previous row's
        // photo.
        Glide.with(mContext).asBitmap().load(UID)
                .skipMemoryCache(true)
                .apply(new RequestOptions().transform(new RoundedCorners(DimenUtil.dip2px(2.0F))))
                .diskCacheStrategy(DiskCacheStrategy.NONE) //不缓存
                .into(holder.mImgHeader);


        holder.mConvertView.setOnClickListener((v) -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, position, list);
            }
        });
    }


    @Override
    public int getLayoutId(int position) {
        return R.layout.adapter_scan_licences;
    }

    /**
     * The fields are public and looked up by id in initView from the adapter_scan_licences layout.
     */
    public static class ScanLicencesHolder extends BaseViewHolder {

        public TextView mTvName;
        public TextView mTvCertName;
        public TextView mTvLevelTitle;
        public TextView mTvLevel;
        public ImageView mImgHeader;

        public ScanLicencesHolder(int holderId, View convertView) {
            super(holderId, convertView);
        }

        @Override
        protected void initView(int holderId, View convertView) {
            mTvName = convertView.findViewById(R.id.adapter_scan_licences_tv_name);
            mTvCertName = convertView.findViewById(R.id.adapter_scan_licences_tv_cert_name);
            mTvLevelTitle = convertView.findViewById(R.id.adapter_scan_licences_tv_level_title);
            mTvLevel = convertView.findViewById(R.id.adapter_scan_licences_tv_level);
            mImgHeader = convertView.findViewById(R.id.adapter_scan_licences_img_header);
        }
    }
}
