/*
 * Lists organisations by department name, sizing each row to fit the wrapped text. The UI type
 * given to the constructor chooses the text gravity. convert measures one line of 14 sp text and
 * turns the name's character count into a row height in dp. Tapping a row hands the view, position
 * and organisation to the item click listener.
 */
package cn.com.torromex.health.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.health.R;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.util.TextMeasureUtil;
import cn.com.torromex.util.DimenUtil;

public class HospitalAdapter extends BaseListAdapter<UserOrgResponse.UserOrg, HospitalAdapter.HospitalHolder> {

    /**
     * The value 1 centres the text in the row; any other value centres it only vertically.
     */
    private int mUIType;

    public HospitalAdapter(Context context, int UIType) {
        super(context);
        mUIType = UIType;
    }

    @Override
    public HospitalHolder bindHoler(int viewType, View convertView) {
        return new HospitalHolder(viewType, convertView);
    }

    @Override
    protected void convert(HospitalHolder holder, final int position, final UserOrgResponse.UserOrg item) {
        if (mUIType == 1) {
            holder.textView.setGravity(Gravity.CENTER);
        } else {
            holder.textView.setGravity(Gravity.CENTER_VERTICAL);
        }

        String deptName = item.getDeptName();
        holder.textView.setText(deptName);

        // row height grows by one text line for every 25 characters
        int count = 48;
        // A 60-character name gives ceil(60 / 25.0) = 3 lines, and an empty name gives 0.
        int textLineCount = (int) Math.ceil(deptName.length() / 25.0D);
        ViewGroup.LayoutParams layoutParams = holder.mConvertView.getLayoutParams();
        TextMeasureUtil textMeasureUtil = new TextMeasureUtil(mContext);
        textMeasureUtil.setTextSizeSp(14.0F);
        // Holds the measured height of one line of 14 sp text, converted from px to dp.
        int width = DimenUtil.px2dip(textMeasureUtil.measureTextHeight());
        // One line height is taken off the 48 dp base and one is added per line: with a 19 dp line
        // and 3 lines, 48 - 19 + 57 = 86 dp.
        count = count - width + (textLineCount * width);
        layoutParams.height = DimenUtil.dip2px(count);

        holder.mConvertView.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(v, position, item);
            }
        });

    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_hospital;
    }

    public static class HospitalHolder extends BaseViewHolder {

        private TextView textView;

        public HospitalHolder(int viewType, View convertView) {
            super(viewType, convertView);
        }

        @Override
        protected void initView(int viewType, View convertView) {
            textView = convertView.findViewById(R.id.adapter_hospital_tv_name);
        }
    }
}
