/*
 * Renders certificate cards and routes three kinds of tap. The update and revoke buttons go to
 * OnItemOperaListener with an Opera value, and a tap on the card goes to the item click listener.
 * Whether a certificate has a dun username decides the card height, whether the type row shows and
 * which type label is set. The isCrude flag hides the operation row and swaps the card background
 * for each row bound after it is set.
 */
package cn.com.torromex.health.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.health.R;
import cn.com.torromex.health.entity.Cert;
import cn.com.torromex.util.DimenUtil;
import cn.com.torromex.util.TimeUtil;

public class CertAdapter extends BaseListAdapter<Cert, CertAdapter.CertHolder> {

    private OnItemOperaListener mOnItemOperaListener;

    /**
     * Read only inside convert, so changing it affects a row the next time that row is bound.
     */
    private boolean isCrude = false;

    public CertAdapter(Context context) {
        super(context);
    }

    public void setCrude(boolean crude) {
        isCrude = crude;
    }

    @Override
    public CertHolder bindHoler(int viewType, View convertView) {
        return new CertHolder(viewType, convertView);
    }

    @Override
    protected void convert(CertHolder holder, int position, Cert item) {

        ViewGroup.LayoutParams layoutParams = holder.mConvertView.getLayoutParams();
        // An item with no dun username gets the taller 248 dp card and shows the type row; with
        // one, the card is 218 dp and the type row is gone.
        layoutParams.height = DimenUtil.dip2px(TextUtils.isEmpty(item.getDunUsername()) ? 248.0F : 218.0F);
        holder.mTvCA.setText(item.getCaName());
        holder.mTvName.setText(item.getRealName());
        // Falls back to the cert serial when sn is null or empty.
        holder.mTvSn.setText(TextUtils.isEmpty(item.getSn()) ? item.getCertSn() : item.getSn());
        holder.mLlType.setVisibility(TextUtils.isEmpty(item.getDunUsername()) ? View.VISIBLE : View.GONE);
        holder.mTvType.setText(TextUtils.isEmpty(item.getDunUsername()) ? "云证书" : "移动证书");
        // Both validity bounds are strings parsed with Long.parseLong before formatting as
        // year-month-day, so a null or non-numeric value throws NumberFormatException while the
        // row is bound.
        holder.mTvVolid.setText(String.format("%s至%s",
                TimeUtil.getTime("yyyy-MM-dd", Long.parseLong(item.getNotBefore())),
                TimeUtil.getTime("yyyy-MM-dd", Long.parseLong(item.getNotAfter()))));

        // Update and revoke ignore taps until setOnItemOperaListener is called; the Opera value
        // tells the listener which button was pressed.
        holder.mTvUpdate.setOnClickListener(v -> {
            if (mOnItemOperaListener != null)
                mOnItemOperaListener.onItemOpera(item, Opera.UPDATE);
        });
        holder.mTvRevoked.setOnClickListener(v -> {
            if (mOnItemOperaListener != null)
                mOnItemOperaListener.onItemOpera(item, Opera.REVOKECERT);
        });
        holder.mConvertView.setOnClickListener(v -> {
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(v, position, item);
        });

        holder.mLlCrude.setVisibility(isCrude ? View.GONE : View.VISIBLE);
        holder.mConvertView.setBackgroundResource(isCrude ? R.drawable.ic_cert_item_crude_bg : R.drawable.ic_cert_item_bg);
    }

    public void setOnItemOperaListener(OnItemOperaListener onItemOperaListener) {
        mOnItemOperaListener = onItemOperaListener;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_cert;
    }

    public static class CertHolder extends BaseViewHolder {

        public TextView mTvName;
        public TextView mTvCA;
        public TextView mTvSn;
        public LinearLayout mLlCrude;
        public TextView mTvVolid;
        public TextView mTvUpdate;
        public TextView mTvRevoked;
        public View mLlType;
        public TextView mTvType;

        public CertHolder(int viewType, View convertView) {
            super(viewType, convertView);
        }

        @Override
        protected void initView(int viewType, View convertView) {
            mTvName = (TextView) convertView.findViewById(R.id.adapter_cert_tv_name);
            mTvCA = (TextView) convertView.findViewById(R.id.adapter_cert_tv_ca);
            mTvSn = (TextView) convertView.findViewById(R.id.adapter_cert_tv_sn);
            mLlCrude = (LinearLayout) convertView.findViewById(R.id.adapter_cert_ll_crude);
            mTvVolid = (TextView) convertView.findViewById(R.id.adapter_cert_tv_volid);
            mTvUpdate = (TextView) convertView.findViewById(R.id.adapter_cert_tv_update);
            mTvRevoked = (TextView) convertView.findViewById(R.id.adapter_cert_tv_revoked);
            mLlType = convertView.findViewById(R.id.adapter_cert_ll_type);
            mTvType = (TextView) convertView.findViewById(R.id.adapter_cert_tv_type);
        }
    }

    /**
     * Receives the tapped certificate and the operation it asks for.
     */
    public interface OnItemOperaListener {
        void onItemOpera(Cert cert, Opera opera);
    }

    /**
     * UPDATE is sent by the update button and REVOKECERT by the revoke button.
     */
    public enum Opera {
        UPDATE, REVOKECERT
    }
}
