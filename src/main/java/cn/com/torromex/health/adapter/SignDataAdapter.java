/*
 * Binds signing records to list rows, tracks a check flag on each row for batch selection, and
 * filters rows by process status. mBackData holds every loaded record, while the inherited list
 * holds what is shown. setData, addData and clear keep both lists in step; showCheck and the
 * filter replace only the shown list; the check helpers read only the shown rows. Row buttons
 * report SIGN, QR or PLAY through OnOperaListener, and each checkbox change reports through
 * OnCheckListener whether every shown row is now checked.
 */
package cn.com.torromex.health.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import cn.com.torromex.base.BaseListAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.health.R;
import cn.com.torromex.health.entity.SignData;
import cn.com.torromex.health.http.response.BatchSignResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.util.UserDunUtil;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.util.TimeUtil;
import cn.com.torromex.view.SccaText;

import java.util.ArrayList;
import java.util.List;

public class SignDataAdapter extends BaseListAdapter<SignData, SignDataAdapter.SignDataHolder> implements Filterable {

    /**
     * Actions a row can report; SIGN comes from either of the two sign buttons.
     */
    public enum OPERA {
        SIGN, QR, PLAY
    }

    public interface OnOperaListener {
        void onOpera(OPERA opera, int position, SignData signData);
    }

    private OnOperaListener mOnOperaListener;

    public interface OnCheckListener {
        void onChecked(boolean isAllCheck);
    }

    /**
     * Told after each checkbox change whether all shown rows are checked; convert calls it
     * directly, so it must be set before any checkbox state changes.
     */
    public OnCheckListener mOnCheckListener;

    public void setOnCheckListener(OnCheckListener onCheckListener) {
        this.mOnCheckListener = onCheckListener;
    }

    public void setOnOperaListener(OnOperaListener onOperaListener) {
        this.mOnOperaListener = onOperaListener;
    }

    private Filter mFilter;

    /**
     * True while rows show checkboxes; it also switches a row click from item click to toggling
     * that row's check.
     */
    private boolean isShowChecked = false;

    /**
     * Full unfiltered record list; the filter and showCheck(false) rebuild the shown list from it.
     */
    public List<SignData> mBackData;

    public SignDataAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(List<SignData> list) {
        super.setData(list);
        // Holds the same list as the full set, so later filtering starts from everything just
        // loaded.
        mBackData = list;
    }

    @Override
    public void addData(List<SignData> list) {
        super.addData(list);
        // addData can run before any setData, so the backing list is created on first use.
        if (mBackData == null) {
            mBackData = new ArrayList<>();
        }
        mBackData.addAll(list);
    }

    @Override
    public void clear() {
        // Emptied first so a later filter pass or showCheck(false) cannot bring the cleared rows
        // back.
        if (mBackData != null) {
            mBackData.clear();
        }
        super.clear();
    }

    /**
     * Entering check mode clears the check flag on every backing record and passes a new empty
     * list to the base setData; leaving it passes the full backing list, so all records show
     * again. The base setData is called directly so mBackData is not replaced.
     */
    public void showCheck(boolean isShowChecked) {
        this.isShowChecked = isShowChecked;
        List<SignData> newData = new ArrayList<>();
        if (isShowChecked) {
            if (mBackData != null && !mBackData.isEmpty()) {
                for (SignData data : mBackData) {
                    data.setChecked(false);
                }
            }
        } else {
            newData = mBackData;
        }
        super.setData(newData);
    }

    /**
     * Sets every shown row to allCheck, e.g. from a select-all control; rows hidden by the current
     * filter keep their flags.
     */
    public void setCheck(boolean allCheck) {
        for (SignData signData : list) {
            signData.setChecked(allCheck);
        }
        notifyDataSetChanged();
    }

    /**
     * Collects ids of checked rows among the shown list only, in display order; returns an empty
     * list when nothing is checked.
     */
    public List<String> getCheckIdList() {
        List<String> idList = new ArrayList<>();
        for (SignData signData : list) {
            if (signData.isChecked()) {
                idList.add(signData.getId());
            }
        }
        return idList;
    }

    /**
     * Builds a batch signing request holding the device id, the org id from the saved USERORG
     * entry, and one entry per checked shown row with its data id and the user name UserDunUtil
     * returns for its caId. The saved org must exist, since its id is read directly.
     */
    public BatchSignResponse getCheckIdDunList() {
        BatchSignResponse body = new BatchSignResponse();
        body.setDeviceId(DeviceUtil.getDeviceID());
        UserOrgResponse.UserOrg userOrg = SPUtil.get("USERORG", UserOrgResponse.UserOrg.class);
        body.setOrgId(userOrg.getId());
        List<BatchSignResponse.Original> originals = new ArrayList<>();
        body.setBody(originals);
        for (SignData data : list) {
            if (data.isChecked()) {
                BatchSignResponse.Original original = new BatchSignResponse.Original();
                original.setDataId(data.getId());
                original.setDunUserName(UserDunUtil.getUserName(data.getCaId()));
                originals.add(original);
            }
        }
        return body;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.adapter_sign_data;
    }

    @Override
    public SignDataHolder bindHoler(int position, View convertView) {
        return new SignDataHolder(position, convertView);
    }

    @Override
    protected void convert(SignDataHolder labHolder, final int position, SignData signData) {
        labHolder.mTvName.setText(signData.getFileName());
        labHolder.mTvPatientName.setText(signData.getPatientName());
        // Sex code "1" shows 男; any other value, including null, shows 女.
        labHolder.mTvPatientSex.setText("1".equals(signData.getPatientSex()) ? "男" : "女");
        labHolder.mTvPatientAge.setText(String.format("%s岁", signData.getPatientAge()));
        labHolder.mTvType.setText(signData.getDocTypeName());
        // updateTime must hold a decimal long string, or parseLong throws and the row fails to
        // bind.
        labHolder.mTvVolid.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", Long.parseLong(signData.getUpdateTime())));

        // Every action button starts hidden because row views are reused; the switch below then
        // shows at most one of them.
        labHolder.mTvQr.setVisibility(View.GONE);

        labHolder.mTvSign.setVisibility(View.GONE);
        labHolder.mTvSign1.setVisibility(View.GONE);
        labHolder.mTvSign2.setVisibility(View.GONE);
        labHolder.mTvPlay.setVisibility(View.GONE);
        // Sign status 1 picks a sign button by process status (1 or 3 show mTvSign1, 2 shows
        // mTvSign, other values show none). Status 2 shows QR, status 3 may show play, and any
        // other status leaves every button hidden.
        switch (signData.getSignStatus()) {
            case 1:
                switch (signData.getProcessStatus()) {
                    case 1:
                        labHolder.mTvSign1.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        labHolder.mTvSign.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        labHolder.mTvSign1.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            case 2:
                labHolder.mTvQr.setVisibility(View.VISIBLE);
                labHolder.mTvSign2.setVisibility(View.GONE);
                break;
            case 3:
                // the play button is only offered when audio files are attached
                List<String> audioFileUid = signData.getAudioFileUid();
                if (audioFileUid == null || audioFileUid.isEmpty()) {
                    labHolder.mTvPlay.setVisibility(View.GONE);
                } else {
                    labHolder.mTvPlay.setVisibility(View.VISIBLE);
                }
                labHolder.mTvQr.setVisibility(View.GONE);
                break;
        }
        // Listeners are rebound on every bind so a reused view reports this position and record;
        // both sign buttons report SIGN.
        labHolder.mTvSign.setOnClickListener(v -> mOnOperaListener.onOpera(OPERA.SIGN, position, signData));
        labHolder.mTvSign1.setOnClickListener(v -> {
            mOnOperaListener.onOpera(OPERA.SIGN, position, signData);
        });
        labHolder.mTvQr.setOnClickListener(v -> {
            mOnOperaListener.onOpera(OPERA.QR, position, signData);
        });
        labHolder.mTvPlay.setOnClickListener(v -> {
            mOnOperaListener.onOpera(OPERA.PLAY, position, signData);
        });
        // Outside check mode a row click goes to the item listener; in check mode it flips the
        // record and the checkbox instead, and the checkbox listener then reports the new state.
        labHolder.mConvertView.setOnClickListener(v -> {
            if (mOnItemClickListener != null && !isShowChecked) {
                mOnItemClickListener.onItemClick(v, position, signData);
            }

            if (isShowChecked) {
                boolean checked = signData.isChecked();
                signData.setChecked(!checked);
                labHolder.mCheck.setChecked(!checked);
            }
        });
        labHolder.mCheck.setVisibility(isShowChecked ? View.VISIBLE : View.GONE);
        // The listener is replaced before setChecked below, so setting the box for this record
        // fires this record's listener, not one left from the view's previous record.
        labHolder.mCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            signData.setChecked(isChecked);
            // Unchecking reports false at once; checking scans the shown rows and reports true
            // only if none is unchecked. Example: three rows with two checked, checking the third
            // reports true.
            if (!isChecked) {
                mOnCheckListener.onChecked(false);
            } else {
                for (SignData data : list) {
                    if (!data.isChecked()) {
                        mOnCheckListener.onChecked(false);
                        return;
                    }
                }
                mOnCheckListener.onChecked(true);
            }
        });
        labHolder.mCheck.setChecked(signData.isChecked());
    }

    /**
     * Looks up the row's views once so convert can reuse them.
     */
    public static class SignDataHolder extends BaseViewHolder {

        private TextView mTvName;
        private TextView mTvPatientName;
        private TextView mTvPatientSex;
        private TextView mTvPatientAge;
        private TextView mTvType;
        private TextView mTvVolid;
        private SccaText mTvQr;
        private SccaText mTvSign;
        private SccaText mTvSign1;
        private SccaText mTvSign2;
        private SccaText mTvPlay;
        private CheckBox mCheck;

        public SignDataHolder(int position, View convertView) {
            super(position, convertView);
        }

        @Override
        protected void initView(int position, View convertView) {
            mCheck = convertView.findViewById(R.id.adapter_sign_check);
            mTvName = convertView.findViewById(R.id.adapter_sign_data_name);
            mTvPatientName = convertView.findViewById(R.id.adapter_sign_data_tv_patient_name);
            mTvPatientSex = convertView.findViewById(R.id.adapter_sign_data_tv_patient_sex);
            mTvPatientAge = convertView.findViewById(R.id.adapter_sign_data_tv_patient_age);
            mTvType = convertView.findViewById(R.id.adapter_sign_data_tv_type);
            mTvVolid = convertView.findViewById(R.id.adapter_sign_data_tv_patient_volid);
            mTvSign = convertView.findViewById(R.id.adapter_sign_data_tv_sign);
            mTvSign1 = convertView.findViewById(R.id.adapter_sign_data_tv_sign1);
            mTvSign2 = convertView.findViewById(R.id.adapter_sign_data_tv_sign2);
            mTvQr = convertView.findViewById(R.id.adapter_sign_data_tv_qr);
            mTvPlay = convertView.findViewById(R.id.adapter_sign_data_tv_play);
        }
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused afterwards.
        if (mFilter == null) {
            mFilter = new SignDataFilter();
        }
        return mFilter;
    }

    public class SignDataFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<SignData> filterList = new ArrayList<>();
            if (TextUtils.isEmpty(constraint)) {
                filterList.addAll(mBackData);
            } else if ("-1".equals(constraint)) {
                filterList.addAll(mBackData);
            } else if ("-2".equals(constraint)) {
                for (SignData data : mBackData) {
                    if (data.isAppAllowedNoPin()) {
                        if ("2".equals(String.valueOf(data.getProcessStatus()))) {
                            filterList.add(data);
                        }
                    }
                }
            } else if ("-3".equals(constraint)) {
                for (SignData data : mBackData) {
                    if ("2".equals(String.valueOf(data.getProcessStatus()))) {
                        filterList.add(data);
                    }
                }
            } else {
                for (SignData data : mBackData) {
                    if (String.valueOf(data.getProcessStatus()).equals(constraint)) {
                        filterList.add(data);
                    }
                }
            }
            results.values = filterList;
            results.count = filterList.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and swaps the shown list without touching mBackData; an empty
            // result invalidates the view instead of refreshing it.
            list = (List<SignData>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }

}
