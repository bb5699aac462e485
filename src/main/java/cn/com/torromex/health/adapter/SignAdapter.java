/*
 * Lists signature images decoded from Base64 and lets each non-default entry be deleted or made
 * the default. Button taps go, with the signature and an Opera value, to an optional
 * OnItemOperaListener set through setOnItemOperaListener. Rows themselves get no click handling
 * here.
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
import cn.com.torromex.health.http.response.SignResponse;
import cn.com.torromex.util.BitmapUtil;
import cn.com.torromex.view.SccaButton;

public class SignAdapter extends BaseListAdapter<SignResponse.Signature, SignAdapter.SignatureHolder> {

    /**
     * Optional; while it is null, button taps do nothing.
     */
    private OnItemOperaListener mOnItemOperaListener;


    public SignAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int type) {
        return R.layout.adapter_sign;
    }

    @Override
    protected void convert(SignatureHolder holder, int position, SignResponse.Signature signature) {
        // The image is decoded from Base64 again on each bind.
        holder.mImgSign.setImageBitmap(BitmapUtil.base642Bitmap(signature.getImageBase64()));
        // A defaultSeal of 1 shows the default label and hides the buttons, so the current default
        // cannot be deleted or set again from the list. Any other value does the reverse.
        if (1 == signature.getDefaultSeal()) {
            holder.mTvDefault.setVisibility(View.VISIBLE);
            holder.mOperaRoot.setVisibility(View.GONE);
        } else {
            holder.mTvDefault.setVisibility(View.GONE);
            holder.mOperaRoot.setVisibility(View.VISIBLE);
        }
        holder.mBtnCancel.setOnClickListener((view) -> {
            // The listener is checked at click time, so setting it after binding still works.
            if (mOnItemOperaListener != null) {
                mOnItemOperaListener.onItemOpera(signature, Opera.DELETE);
            }
        });
        holder.mBtnDefault.setOnClickListener((view) -> {
            if (mOnItemOperaListener != null) {
                mOnItemOperaListener.onItemOpera(signature, Opera.SETDEFAULT);
            }
        });
    }

    @Override
    public SignatureHolder bindHoler(int viewType, View v) {
        return new SignatureHolder(viewType, v);
    }

    public void setOnItemOperaListener(OnItemOperaListener onItemOperaListener) {
        mOnItemOperaListener = onItemOperaListener;
    }

    /**
     * The operation passed to the listener: SETDEFAULT comes from the default button and DELETE
     * from the cancel button.
     */
    public enum Opera {
        /**
         * 设置默认
         */
        SETDEFAULT,
        /**
         * 取消
         */
        DELETE
    }

    public static class SignatureHolder extends BaseViewHolder {
        private ImageView mImgSign;
        private TextView mTvDefault;
        private LinearLayout mOperaRoot;
        private SccaButton mBtnDefault;
        private SccaButton mBtnCancel;

        public SignatureHolder(int viewType, View v) {
            super(viewType, v);
        }

        @Override
        protected void initView(int viewType, View v) {
            mImgSign = v.findViewById(R.id.adapter_img_sign);
            mTvDefault = v.findViewById(R.id.adapter_tv_default);
            mOperaRoot = v.findViewById(R.id.adapter_opera_root);
            mBtnDefault = v.findViewById(R.id.adapter_btn_default);
            mBtnCancel = v.findViewById(R.id.adapter_btn_cancel);
        }
    }


    /**
     * Receives the signature that a button belongs to and which operation was chosen.
     */
    public interface OnItemOperaListener {
        void onItemOpera(SignResponse.Signature item, Opera opera);
    }
}
