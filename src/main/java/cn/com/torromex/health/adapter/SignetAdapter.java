/*
 * Lists saved seal images; each non-default seal offers delete and set-default buttons that report
 * back through OnItemOperaListener, while a default seal shows a marker instead of the buttons.
 */
package cn.com.torromex.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.health.R;
import cn.com.torromex.health.http.response.SignetResponse;
import cn.com.torromex.util.BitmapUtil;
import cn.com.torromex.view.SccaText;

public class SignetAdapter extends BaseListAdapter<SignetResponse.Signet, SignetAdapter.SignetHolder> {

    private OnItemOperaListener mOnItemOperaListener;

    public SignetAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_sign;
    }

    @Override
    public SignetHolder bindHoler(int position, View convertView) {
        return new SignetHolder(position, convertView);
    }

    @Override
    protected void convert(SignetHolder holder, final int position, SignetResponse.Signet signet) {
        // The seal image is decoded from the record's base64 text each time the row binds.
        holder.mImgSign.setImageBitmap(BitmapUtil.base642Bitmap(signet.getImageBase64()));
        // Only defaultSeal == 1 counts as default; any other value, e.g. 0, shows the operation
        // buttons. Both views are set on every bind because rows are reused.
        if (signet.getDefaultSeal() == 1) {
            holder.mTvDefault.setVisibility(View.VISIBLE);
            holder.mOperaRoot.setVisibility(View.GONE);
        } else {
            holder.mTvDefault.setVisibility(View.GONE);
            holder.mOperaRoot.setVisibility(View.VISIBLE);
        }
        // Clicks made before a listener is set are ignored; the cancel button reports DELETE and
        // the default button reports SETDEFAULT, each with this row's seal.
        holder.mBtnCancel.setOnClickListener(v -> {
            if (mOnItemOperaListener != null) {
                mOnItemOperaListener.onItemOpera(signet, Opera.DELETE);
            }
        });
        holder.mBtnDefault.setOnClickListener(v -> {
            if (mOnItemOperaListener != null) {
                mOnItemOperaListener.onItemOpera(signet, Opera.SETDEFAULT);
            }
        });
    }

    public static class SignetHolder extends BaseViewHolder {

        private ImageView mImgSign;
        private TextView mTvDefault;
        private LinearLayout mOperaRoot;
        private SccaText mBtnDefault;
        private SccaText mBtnCancel;

        public SignetHolder(int position, View convertView) {
            super(position, convertView);
        }

        @Override
        protected void initView(int position, View convertView) {
            mImgSign = convertView.findViewById(R.id.adapter_img_sign);
            mTvDefault = convertView.findViewById(R.id.adapter_tv_default);
            mOperaRoot = convertView.findViewById(R.id.adapter_opera_root);
            mBtnDefault = convertView.findViewById(R.id.adapter_btn_default);
            mBtnCancel = convertView.findViewById(R.id.adapter_btn_cancel);
        }
    }

    /**
     * The two actions a seal row can report.
     */
    public enum Opera {
        SETDEFAULT, DELETE;
    }

    public interface OnItemOperaListener {
        void onItemOpera(SignetResponse.Signet signet, Opera opera);
    }

    /**
     * Can be set or replaced at any time, since each click reads the field when it happens.
     */
    public void setOnItemOperaListener(OnItemOperaListener onItemOperaListener) {
        this.mOnItemOperaListener = onItemOperaListener;
    }
}
