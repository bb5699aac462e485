/*
 * Binds two kinds of rows, chosen by each item's type. Type 1 shows a certificate with a name, a
 * level line and a rounded image fetched from the server. Type 2 shows a CA entry with its
 * validity period. The item type is also the view type, so layout choice, holder field lookup and
 * binding all branch on the same value, and any row tap goes to the item click listener.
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
import cn.com.torromex.health.entity.ScanAuthData;
import cn.com.torromex.util.DimenUtil;
import cn.com.torromex.util.TimeUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class ScanAuthAdapter extends BaseListAdapter<ScanAuthData, ScanAuthAdapter.ScanAuthHolder> {

    public ScanAuthAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Using the data type as the view type makes recycled holders match the fields that
        // initView looked up.
        return list.get(position).getType();
    }

    @Override
    public int getLayoutId(int type) {
        // Type 1 uses the first layout; every other type, including 2, falls back to the second.
        if (type == 1) {
            return R.layout.adapter_scan_auth1;
        }
        return R.layout.adapter_scan_auth2;
    }

    @Override
    public ScanAuthHolder bindHoler(int viewType, View v) {
        return new ScanAuthHolder(viewType, v);
    }

    @Override
    protected void convert(ScanAuthHolder holder, int position, ScanAuthData data) {
        if (data.getType() == 1) {
            holder.mTvCertName.setText(data.getCertName());
            holder.mTvName.setText(data.getName());
            // DOCTOR shows the practice level and NURSE shows the qualification; any other code
            // leaves both views untouched.
            if ("DOCTOR".equals(data.getCategoryCode())) {
                holder.mTvLevelTitle.setText("执业级别:");
                holder.mTvLevel.setText(data.getLevel());
            } else if ("NURSE".equals(data.getCategoryCode())) {
                holder.mTvLevelTitle.setText("技术职称:");
                holder.mTvLevel.setText(data.getQualification());
            }
            // The placeholder is replaced inside the path before DOMAIN is prepended, so fileUid
            // "abc" gives DOMAIN + "api/medical/ci/downloadCIFile/abc". A null fileUid would
            // throw.
            String url = Config.DOMAIN + "api/medical/ci/downloadCIFile/{fileUid}".replace("{fileUid}", data.getFileUid());
            // Memory and disk caching are both off, so the image is fetched again on every bind.
            // Corners are rounded by 2dp converted to pixels.
            Glide.with(mContext)
                    .asBitmap()
                    .load(url)// 图片数据
                    .skipMemoryCache(true)
                    .apply(new RequestOptions().transform(new RoundedCorners(DimenUtil.dip2px(mContext, 2f))))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(holder.mImgHeader);
        } else if (data.getType() == 2) {
            holder.mTvCAName.setText(data.getCaName());
            holder.mTvName.setText(data.getName());
            // Both bounds must be numeric strings, or parseLong throws. They are formatted as
            // dates and joined by the character 至.
            holder.mTvVolid.setText(TimeUtil.getTime("yyyy-MM-dd", Long.parseLong(data.getNotBefore()))+ "至" +
                    TimeUtil.getTime("yyyy-MM-dd", Long.parseLong(data.getNotAfter())));
        }
        holder.mConvertView.setOnClickListener((view) -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, position, data);
            }
        });
    }

    public static class ScanAuthHolder extends BaseViewHolder {
        public TextView mTvName;
        public TextView mTvCertName;
        public TextView mTvLevelTitle;
        public TextView mTvLevel;
        public ImageView mImgHeader;
        public TextView mTvCAName;
        public TextView mTvVolid;

        public ScanAuthHolder(int viewType, View v) {
            super(viewType, v);
        }

        @Override
        protected void initView(int type, View v) {
            // Only the fields for this view type are looked up and the rest stay null, so convert
            // must branch on the same type.
            if (type == 1) {
                //顶部
                mTvName = v.findViewById(R.id.adapter_scan_auth_tv_name);
                mTvCertName = v.findViewById(R.id.adapter_scan_auth_tv_cert_name);
                mTvLevelTitle = v.findViewById(R.id.adapter_scan_auth_tv_level_title);
                mTvLevel = v.findViewById(R.id.adapter_scan_auth_tv_level);
                mImgHeader = v.findViewById(R.id.adapter_scan_auth_img_header);
            }
            if (type == 2) {
                //底部CA列表
                mTvName = v.findViewById(R.id.adapter_scan_auth_tv_name);
                mTvCAName = v.findViewById(R.id.adapter_scan_auth_tv_ca);
                mTvVolid = v.findViewById(R.id.adapter_scan_auth_tv_volid);
            }
        }
    }
}
