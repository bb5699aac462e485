/*
 * Binds certificate records into list rows and decides, for each row, which labels, status markers
 * and tap targets show. convert fills the views held by LicensesHolder from each Licenses item,
 * choosing the level label by category code and the markers by the photo status and the base-info
 * status. Taps on the cancel and update texts go to the OnOperaListener with an OPERA value. The
 * detail tap goes to the inherited item listener, through either the show image or the whole row
 * depending on the display type set with setType. Because row views are reused, each status branch
 * sets every view it touches, so nothing from a row bound earlier carries over.
 */
package cn.com.torromex.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.health.R;
import cn.com.torromex.health.entity.Licenses;

/**
 * description 证书列表
 */
public class LicensesAdapter extends BaseListAdapter<Licenses, LicensesAdapter.LicensesHolder> {

    /**
     * Display type. Types 1 and 2 show the operation row and make the show image the detail tap
     * target, while type 3 hides both and makes the whole row the target. It starts at 1, so rows
     * have the operation row until setType changes it.
     */
    private int mType = 1;
    /**
     * Receiver of cancel and update taps; while it is null those taps do nothing.
     */
    private OnOperaListener mOnOperaListener;

    public LicensesAdapter(Context mContext) {
        super(mContext);
    }

    /**
     * Only rows bound after this call use the new type; rows already on screen keep their setup
     * until they are bound again.
     */
    public void setType(int mType) {
        this.mType = mType;
    }

    @Override
    public LicensesHolder bindHoler(int position, View view) {
        return new LicensesHolder(position, view);
    }

    @Override
    protected void convert(final LicensesHolder holder, final int position, final Licenses list) {
        holder.mTvCertName.setText(list.getName());
        holder.mTvName.setText(list.getUserRealName());

        // The label and the field shown as the level depend on the category code. Calling equals
        // on the literal means a null code matches none of the codes instead of throwing.
        if ("DOCTOR".equals(list.getCategoryCode())) {
            holder.mTvLevelTitle.setText("执业级别:");
            holder.mTvLevel.setText(list.getLevel());
        } else if ("NURSE".equals(list.getCategoryCode())) {
            holder.mTvLevelTitle.setText("技术职称:");
            holder.mTvLevel.setText(list.getQualification());
        } else if ("PHARMACIST".equals(list.getCategoryCode())) {
            holder.mTvLevelTitle.setText("执业类别:");
            holder.mTvLevel.setText(list.getType());
        } else {
            holder.mTvLevelTitle.setText("");
            holder.mTvLevel.setText("");
        }

        // A photo status of 3 shows the cancel marker; any other value hides it.
        if (3 == list.getPhotoStatus()) {
            holder.mImgCancelVolid.setVisibility(View.VISIBLE);
        } else {
            holder.mImgCancelVolid.setVisibility(View.GONE);
        }

        // Status 1 shows the status text, 3 shows the update marker, and any other value hides
        // both. If reading the status throws, for example because getBaseInfo() returns null, the
        // catch hides both as well. The status text uses INVISIBLE rather than GONE so it keeps
        // its space in the row.
        try {
            int status = list.getBaseInfo().getStatus();
            if (1 == status) {
                holder.mImgUpdateVolid.setVisibility(View.GONE);
                holder.mTvStatus.setVisibility(View.VISIBLE);
            } else if (3 == status) {
                holder.mImgUpdateVolid.setVisibility(View.VISIBLE);
                holder.mTvStatus.setVisibility(View.INVISIBLE);
            } else {
                holder.mImgUpdateVolid.setVisibility(View.GONE);
                holder.mTvStatus.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            holder.mImgUpdateVolid.setVisibility(View.GONE);
            holder.mTvStatus.setVisibility(View.INVISIBLE);
        }

        // Both listeners are set again on every bind so they capture this row's position and item
        // instead of those of the row the view showed last.
        holder.mTvCancel.setOnClickListener((v) -> {
            if (mOnOperaListener != null) {
                mOnOperaListener.onOpera(OPERA.CANCEL, position, list);
            }
        });
        holder.mTvUpdate.setOnClickListener((v) -> {
            if (mOnOperaListener != null) {
                mOnOperaListener.onOpera(OPERA.UPDATE, position, list);
            }
        });

        switch (mType) {
            case 1:
            case 2:
                holder.mOperaRoot.setVisibility(View.VISIBLE);
                holder.mImgShow.setVisibility(View.VISIBLE);
                holder.mImgShow.setOnClickListener((v) -> {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position, list);
                    }
                });

                // Clearing the row listener matters when the type was 3 for an earlier bind,
                // because a reused view would otherwise still open details on a whole-row tap.
                holder.mConvertView.setOnClickListener(null);
                break;
            case 3:
                holder.mOperaRoot.setVisibility(View.GONE);
                holder.mImgShow.setVisibility(View.GONE);
                // The image listener is removed as well as hidden, so a view reused from type 1 or
                // 2 holds no callback for its earlier row.
                holder.mImgShow.setOnClickListener(null);

                holder.mConvertView.setOnClickListener((v) -> {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position, list);
                    }
                });
                break;
        }

    }

    public void setOnOperaListener(OnOperaListener mOnOperaListener) {
        this.mOnOperaListener = mOnOperaListener;
    }


    /**
     * Called with CANCEL or UPDATE, the row position and that row's item when the matching text is
     * tapped.
     */
    public interface OnOperaListener {
        void onOpera(OPERA operaType, int position, Licenses licenses);
    }

    public enum OPERA {
        CANCEL, UPDATE
    }

    /**
     * Every row uses the same layout whatever its position.
     */
    @Override
    public int getLayoutId(int position) {
        return R.layout.adapter_licenses;
    }

    /**
     * Holds the row's views, looked up by id in initView and then filled by convert for each item
     * the row shows. The fields are public so convert can reach them directly.
     */
    public static class LicensesHolder extends BaseViewHolder {

        public TextView mTvName;
        public TextView mTvCertName;
        public TextView mTvStatus;
        public ImageView mImgCancelVolid;
        public ImageView mImgUpdateVolid;
        public TextView mTvLevelTitle;
        public TextView mTvLevel;
        public View mOperaRoot;
        public TextView mTvUpdate;
        public TextView mTvCancel;
        public ImageView mImgShow;

        public LicensesHolder(int holderId, View convertView) {
            super(holderId, convertView);
        }

        @Override
        protected void initView(int holderId, View convertView) {
            mTvName = convertView.findViewById(R.id.adapter_licenses_tv_name);
            mTvCertName = convertView.findViewById(R.id.adapter_licenses_tv_cert_name);
            mTvStatus = convertView.findViewById(R.id.adapter_licenses_tv_status);
            mImgCancelVolid = convertView.findViewById(R.id.adapter_licenses_img_cancel_volid);
            mImgUpdateVolid = convertView.findViewById(R.id.adapter_licenses_img_update_volid);
            mTvLevelTitle = convertView.findViewById(R.id.adapter_licenses_tv_level_title);
            mTvLevel = convertView.findViewById(R.id.adapter_licenses_tv_level);
            mOperaRoot = convertView.findViewById(R.id.adapter_licenses_opera_root);
            mTvUpdate = convertView.findViewById(R.id.adapter_licenses_tv_update);
            mTvCancel = convertView.findViewById(R.id.adapter_licenses_tv_cancel);
            mImgShow = convertView.findViewById(R.id.adapter_licenses_img_show);
        }
    }
}
