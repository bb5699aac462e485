/*
 * Shows a paged list of signature records that is filtered by status tab, document type and search
 * text, and lets the user open, sign, show a QR code for or play a voice clip for each record.
 * Each query goes through the presenter, and results come back through the view callbacks below,
 * which update the adapter, refresh indicators and badge. A batch mode shows checkboxes, swaps the
 * adapter filter and asks for a password before sending the checked ids. Most handlers first check
 * that the stored user is real-name verified and bound to an organisation; the select-all
 * checkbox, batch confirm and check-state listener skip that check.
 */
package cn.com.torromex.health.mvp.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.DocTypeAdapter;
import cn.com.torromex.health.adapter.SignDataAdapter;
import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.entity.SignData;
import cn.com.torromex.health.http.response.DocTypeResponse;
import cn.com.torromex.health.http.response.SignCountResponse;
import cn.com.torromex.health.http.response.SignDatasResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.mvp.contract.ISignatureContract;
import cn.com.torromex.health.mvp.presenter.SignaturePresenter;
import cn.com.torromex.health.mvp.ui.activity.AuthActivity;
import cn.com.torromex.health.mvp.ui.activity.CertApplyActivity;
import cn.com.torromex.health.mvp.ui.activity.MainActivity;
import cn.com.torromex.health.mvp.ui.activity.PreViewDataActivity;
import cn.com.torromex.health.mvp.ui.activity.PreViewPdfActivity;
import cn.com.torromex.health.mvp.ui.activity.QRActivity;
import cn.com.torromex.health.view.DIYSpinner;
import cn.com.torromex.health.view.SccaKeyBoard;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.util.DimenUtil;
import cn.com.torromex.util.MediaHelper;
import cn.com.torromex.util.OnTimerListener;
import cn.com.torromex.util.SPUtil;
import cn.com.torromex.util.TimerHelper;

import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;

/**
 * 待签名数据fragment
 */
public class SignatureFragment extends MVPFragment<SignaturePresenter> implements ISignatureContract.ISignatureView {

    //单例，销毁时释放
    private static SignatureFragment mInstance;

    /**
     * Shows the current document type label; its item list is filled by getDocTypeResult after a
     * click.
     */
    private DIYSpinner mDIYSpinner;
    private DocTypeAdapter mDocTypeAdapter;

    private EditText mEtName;

    /**
     * Four tabs are added in order, so tab positions 0 to 3 become mStatus values 1 to 4 in
     * onTabSelected.
     */
    private TabLayout mTabLayout;
    private SmartRefreshLayout mRefresh;
    private ListView mListView;
    //签名数据适配器
    private SignDataAdapter mSignDataAdapter;

    //批量签名
    private View mSignTopRoot;
    /**
     * Its text also serves as the mode flag: "批量签名" means single mode and "取消" means batch mode.
     * The tab listener and the click handler compare against these exact strings, so changing the
     * text breaks mode detection.
     */
    private TextView mBatchSign;
    private View mSignBottomCheck;
    private CheckBox mCheck;
    private TextView mTvCheck;
    private TextView mTvComfirm;
    //当前加载页数
    private int mPageAt = 1;
    //分页大小,一次加载所有
    private static final int mPageSize = 10000;
    //查询参数
    private String mQueryDocType = "all";
    /**
     * Trimmed search text; an empty string means no text condition.
     */
    private String mQueryContent = "";
    /**
     * Status sent with each query, taken from tab position + 1. When it is 4, the fourth request
     * argument changes from 1 to 2.
     */
    private int mStatus = 1;
    /**
     * Playback offset returned by TimerHelper.pause() and used when playback resumes. As a field
     * it outlives the dialog, and only the resume branch reads it.
     */
    private int mPauseTime = 0;

    /**
     * Filter string given to the adapter: "-1" in single mode, and "-2" or "-3" in batch mode
     * depending on Config.getPinFree(). getSignatureDataResult reapplies it after every load.
     */
    private String mFilter = "-1";

    /**
     * Returns the shown instance, or a new one once it has been destroyed.
     */
    public static SignatureFragment getInstance() {
        // Creates the fragment lazily; onDestroy clears the field, so the next call builds a fresh
        // one.
        if (mInstance == null) {
            mInstance = new SignatureFragment();
        }
        return mInstance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check keeps the destruction of an older instance from clearing a newer one
        // held in the field.
        if (mInstance == this) {
            mInstance = null;
        }
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // The presenter gets this fragment as its view, and its responses arrive in the *Result
        // callbacks and onError below.
        mPresenter = new SignaturePresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.fragment_signature;
    }

    @Override
    protected void initView() {

        mDIYSpinner = findView(R.id.signature_spinner);
        // The label starts as "全部数据", matching the default mQueryDocType of "all".
        mDIYSpinner.setContent("全部数据");
        mDocTypeAdapter = new DocTypeAdapter(mContext);
        mDIYSpinner.setAdapter(mDocTypeAdapter);

        mEtName = findView(R.id.signature_et_name);

        mTabLayout = findView(R.id.signature_table);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.addTab(mTabLayout.newTab().setText("医生签"));
        mTabLayout.addTab(mTabLayout.newTab().setText("患者签"));
        mTabLayout.addTab(mTabLayout.newTab().setText("签署完成"));
        mTabLayout.addTab(mTabLayout.newTab().setText("废弃"));

        mRefresh = findView(R.id.signature_smart_refresh);
        mListView = findView(R.id.signature_listview);
        mSignDataAdapter = new SignDataAdapter(mContext);
        mListView.setAdapter(mSignDataAdapter);

        //批量签名
        mSignTopRoot = findView(R.id.sign_top_batch_root);
        mBatchSign = findView(R.id.sign_batch_sign);
        mSignBottomCheck = findView(R.id.sign_bottom_check);
        mCheck = findView(R.id.sign_check);
        mTvCheck = findView(R.id.sign_tv_check);
        mTvComfirm = findView(R.id.sign_tv_comfirm);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

        //选中文档
        mDocTypeAdapter.setOnItemClickListener((view, item, data) -> {
            if (!isActive()) {
                showActiveDialog();
                return;
            }
            if (!isBindOrg()) {
                toast(getString(R.string.app_login_tips));
                return;
            }
            // The spinner is closed, the chosen name shown and the code stored; loadRefresh then
            // restarts from page 1.
            mDIYSpinner.dismiss();
            mDIYSpinner.setContent(data.getName());
            mQueryDocType = data.getCode();
            loadRefresh();
        });

        //下拉组件
        mDIYSpinner.setOnClickListener(v -> {
            if (!isActive()) {
                showActiveDialog();
                return;
            }
            if (!isBindOrg()) {
                toast(getString(R.string.app_login_tips));
                return;
            }
            // The response lands in getDocTypeResult, which puts an "all" entry first.
            mPresenter.getDocType();
        });

        //签名TabLayout
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (!isActive()) {
                    showActiveDialog();
                    return;
                }
                if (!isBindOrg()) {
                    toast(getString(R.string.app_login_tips));
                    return;
                }
                // The batch bar is only shown on the first tab.
                mSignTopRoot.setVisibility(tab.getPosition() == 0 ? View.VISIBLE : View.GONE);
                // If batch mode is on, performClick runs the batch button handler's cancel branch.
                // That restores filter "-1", hides the checkboxes and re-enables refresh before
                // the new tab loads.
                if ("取消".equals(mBatchSign.getText().toString())) {
                    //已经是批量签名模式
                    mBatchSign.performClick();
                }
                // Switching tabs resets the search text and document type to their defaults. For
                // example, the third tab, at position 2, sets mStatus to 3.
                mQueryContent = "";
                mEtName.getText().clear();
                mDIYSpinner.setContent("全部数据");
                mQueryDocType = "all";
                mStatus = tab.getPosition() + 1;
                loadRefresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (!isActive()) {
                    showActiveDialog();
                    return;
                }
                loadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (!isActive()) {
                    showActiveDialog();
                    return;
                }
                loadRefresh();
            }
        });

        //点击数据列表
        mSignDataAdapter.setOnItemClickListener((view, item, data) -> {
            if (!isActive()) {
                showActiveDialog();
                return;
            }
            if (!isBindOrg()) {
                toast(getString(R.string.app_login_tips));
                return;
            }
            // Data type 1 opens the data preview and 2 opens the PDF preview; any other value does
            // nothing.
            if (1 == data.getDataType()) {
                PreViewDataActivity.start(mContext, data);
            } else if (2 == data.getDataType()) {
                PreViewPdfActivity.start(mContext, data);
            }
        });

        //图标点击监听
        mSignDataAdapter.setOnOperaListener((type, item, data) -> {
            if (!isActive()) {
                showActiveDialog();
                return;
            }
            if (!isBindOrg()) {
                toast(getString(R.string.app_login_tips));
                return;
            }
            // SIGN opens the same preview as a row tap, and QR passes only the record id. PLAY
            // downloads the audio, and downloadVoiceResult then opens the play dialog.
            switch (type) {
                case SIGN:
                    if (1 == data.getDataType()) {
                        PreViewDataActivity.start(mContext, data);
                    } else if (2 == data.getDataType()) {
                        PreViewPdfActivity.start(mContext, data);
                    }
                    break;
                case QR:
                    QRActivity.start(mContext, data.getId());
                    break;
                case PLAY:
                    mPresenter.downloadVoice(data);
                    break;
            }
        });

        //回车监听
        mEtName.setOnEditorActionListener((v, actionId, event) -> {
            if (!isActive()) {
                showActiveDialog();
                return true;
            }
            if (!isBindOrg()) {
                toast(getString(R.string.app_login_tips));
                return true;
            }
            // IME_ACTION_UNSPECIFIED has the value 0, the same as IME_NULL, which an Enter key
            // press reports. Any other action returns false so the system handles it.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                String txt = mEtName.getText().toString().trim();
                mQueryContent = TextUtils.isEmpty(txt) ? "" : txt;
                loadRefresh();
                return true;
            }
            return false;
        });

        //批量签名
        mBatchSign.setOnClickListener(v -> {
            if (!isActive()) {
                showActiveDialog();
                return;
            }
            if (!isBindOrg()) {
                toast(getString(R.string.app_login_tips));
                return;
            }
            // Only the text box is cleared. mQueryContent keeps its last value, so later loads
            // still use it until a search, tab change or initSignData resets it.
            mEtName.setText("");//清空搜索
            if ("批量签名".equals(mBatchSign.getText().toString())) {
                //批量签名模式
                mFilter = Config.getPinFree() ? "-2" : "-3";
                mBatchSign.setText("取消");
                mSignBottomCheck.setVisibility(View.VISIBLE);
                mSignDataAdapter.showCheck(true);
                mCheck.setChecked(false);
                //批量签名时，禁用刷新
                mRefresh.setEnableRefresh(false);
                mRefresh.setEnableLoadMore(false);
            } else {
                //单项签名模式
                mFilter = "-1";
                mBatchSign.setText("批量签名");
                mSignBottomCheck.setVisibility(View.GONE);
                mSignDataAdapter.showCheck(false);
                mRefresh.setEnableRefresh(true);
                mRefresh.setEnableLoadMore(true);
            }
            // The filter chosen by either branch is applied to the current list without a reload.
            mSignDataAdapter.getFilter().filter(mFilter);
        });

        //全选
        mCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The isPressed check separates a user tap from the setChecked call in the adapter's
            // check listener. Without it, every check change inside the adapter would tick or
            // untick all items.
            if (!buttonView.isPressed()) {
                return;//只判断手动点击的条目
            }
            mSignDataAdapter.setCheck(isChecked);
            mTvCheck.setText(isChecked ? "全不选" : "全选");
        });

        //确定批量操作
        mTvComfirm.setOnClickListener(v -> {
            // The ids of the checked items; a null or empty list only shows a toast.
            List<String> checks = mSignDataAdapter.getCheckIdList();
            if (checks != null && !checks.isEmpty()) {
                //密码验证
                SccaKeyBoard.create(mContext)
                        .setHidden(true).setOutSideClick(true)
                        .setTitle("请输入证照证书密码")
                        .addListener(new SccaKeyBoard.OnResultListener() {
                            @Override
                            public void result(String pwd) {
                                //批量签名
                                mPresenter.doBatchSign(checks,
                                        SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId(),
                                        pwd);
                            }

                            @Override
                            public void finish() {
                                toast("用户取消");
                            }
                        })
                        .setFinger(true, SPUtil.get(Config.getFingerPin(), String.class))
                        .setOnLineFree(Config.getPinFree())
                        .build().show();
            } else {
                toast("请先选中数据");
            }
        });

        // The adapter pushes its check state back here. The setChecked call below reaches the
        // listener at 344, which returns early because the box is not pressed.
        mSignDataAdapter.setOnCheckListener(isCheck -> {
            mTvCheck.setText(isCheck ? "全不选" : "全选");
            mCheck.setChecked(isCheck);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume resets the queries and reloads, but only when the user is bound to an
        // organisation; real-name status is not checked here.
        if (!isBindOrg()) {
            toast(getString(R.string.app_login_tips));
            return;
        }
        initSignData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the fragment always drops batch mode, so the next resume starts in single mode
        // with refresh enabled.
        mBatchSign.setText("批量签名");
        mSignBottomCheck.setVisibility(View.GONE);
        mSignDataAdapter.showCheck(false);
        mSignDataAdapter.getFilter().filter("-1");
        mFilter = "-1";
        mRefresh.setEnableRefresh(true);
        mRefresh.setEnableLoadMore(true);
    }

    public void initSignData() {
        // Resets document type, page, search text and input, then reloads; any exception is
        // printed and swallowed.
        try {
            mQueryDocType = "all";
            mDIYSpinner.setContent("全部数据");
            mPageAt = 1;
            mQueryContent = "";
            mEtName.setText("");
            loadRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // The page is pre-incremented before the request. The second call fetches the count that
        // getSignDataResult shows as a badge.
        mPresenter.getSignatureData(mQueryDocType, mStatus, mQueryContent, mStatus == 4 ? 2 : 1, ++mPageAt, mPageSize);
        mPresenter.getSignData();
    }

    /**
     * 刷新
     */
    protected void loadRefresh() {
        // The assignment inside the argument list resets mPageAt and passes 1 in a single step.
        mPresenter.getSignatureData(mQueryDocType, mStatus, mQueryContent, mStatus == 4 ? 2 : 1, mPageAt = 1, mPageSize);
        mPresenter.getSignData();
    }


    //请求签名数据回馈
    @Override
    public void getSignatureDataResult(SignDatasResponse responce) {
        // Both indicators are finished because the response does not say whether a refresh or a
        // load-more started it.
        mRefresh.finishLoadMore();
        mRefresh.finishRefresh();
        if (responce.isSuccess()) {
            SignDatasResponse.Pagination currentPage = responce.getBody();
            List<SignData> list = currentPage.getList();
            // An empty page steps mPageAt back so the next load-more asks for the same page again.
            // For example, after loadMore moves it to 2 and page 2 is empty, it returns to 1, and
            // the next loadMore requests 2 again. An empty refresh leaves it at 0.
            if (list == null || list.isEmpty()) {
                //数据加载完毕
                mPageAt--;
            }
            // The server's page number, not mPageAt, decides between replacing the list (page 1)
            // and appending to it.
            if (currentPage.getPageAt() == 1) {
                mSignDataAdapter.setData(list);
            } else {
                mSignDataAdapter.addData(list);
            }
            // Every load result applies the current mFilter, so batch mode keeps its selection
            // filter.
            mSignDataAdapter.getFilter().filter(mFilter);//重置filter
        } else {
            toast(responce.getResult_msg());
        }
    }

    //获取文档类型成功
    @Override
    public void getDocTypeResult(DocTypeResponse response) {
        if (response.isSuccess()) {
            List<DocTypeResponse.DocType> data = response.getBody();
            // A local "all" entry is added at index 0 of the returned list, matching the default
            // query type and the spinner's initial label.
            DocTypeResponse.DocType all = new DocTypeResponse.DocType();
            all.setName("全部数据");
            all.setCode("all");
            data.add(0, all);
            mDocTypeAdapter.setData(data);
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void doBatchSignResult(BaseResponse response) {
        String msg = response.getResult_msg();
        // On success the fragment leaves batch mode the same way the cancel branch does, then
        // reloads from page 1.
        if (response.isSuccess()) {
            toast(msg);
            mBatchSign.setText("批量签名");
            mSignBottomCheck.setVisibility(View.GONE);
            mSignDataAdapter.showCheck(false);
            mRefresh.setEnableRefresh(true);
            mRefresh.setEnableLoadMore(true);
            // Restores single-item mode before reloading. The load result then applies the cleared filter.
            mFilter = "-1";
            loadRefresh();
        } else {
            // A failure whose message contains the no-certificate text opens a dialog that leads
            // to certificate application; any other failure only shows a toast.
            if (msg.contains("没有可使用的证书")) {
                showNoCertDialog(msg);
            } else {
                toast(msg);
            }
        }
    }

    @Override
    public void onError(String message) {
        // Finishes both indicators so they stop spinning after a failed request.
        super.onError(message);
        mRefresh.finishLoadMore();
        mRefresh.finishRefresh();
    }

    /**
     * 播放语音对话框
     *
     * @param path 语音文件路径
     */
    private void showPlayDialog(String path) {
        // The stream is registered with MediaHelper before the dialog opens. The play button later
        // starts, pauses or resumes it by the same path.
        MediaHelper.getInstance().addStream(path);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_play, null);
        builder.setView(inflate);
        final AlertDialog dialog = builder.create();
        // The dialog cannot be cancelled, so only the confirm button closes it, and that handler
        // also stops and clears the media.
        dialog.setCanceledOnTouchOutside(false);//点击外部不消失
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(requireActivity().getDrawable(R.drawable.shape_dialog_bg));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        // The dialog is the screen width minus 40dp. For example, on a 1080px screen at density 3
        // it is 960px wide.
        attributes.width = (int) (DimenUtil.getWidth(mContext) - DimenUtil.dip2px(mContext, 40));
        window.setAttributes(attributes);
        dialog.show();

        ImageView mImgPlay = inflate.findViewById(R.id.dialog_img_play);

        // When the timer ends, playback stops and the tag is cleared, so the next tap plays from
        // the beginning.
        OnTimerListener voiceTime = new OnTimerListener() {
            @Override
            public void onFinish(boolean isKill, boolean isError, String message) {
                MediaHelper.getInstance().stop(path);
                mImgPlay.setImageResource(R.mipmap.ic_play);
                mImgPlay.setTag(null);
            }
        };

        //播放控制
        mImgPlay.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                // The tag works as a state machine. A null tag plays from 0, "start" pauses and
                // stores the elapsed time in mPauseTime, and "stop" resumes from mPauseTime.
                if ("stop".equals(v.getTag())) {
                    //暂停->开始
                    mImgPlay.setTag("start");
                    mImgPlay.setImageResource(R.mipmap.ic_pause);
                    MediaHelper.getInstance().resume(path);
                    TimerHelper.getInstance().interval(MediaHelper.getDuration(path) , mPauseTime, voiceTime);
                } else if ("start".equals(v.getTag())) {
                    //正在播放->暂停
                    mImgPlay.setTag("stop");
                    mImgPlay.setImageResource(R.mipmap.ic_play);
                    MediaHelper.getInstance().pause(path);
                    mPauseTime =  TimerHelper.getInstance().pause();
                } else {
                    //取消->播放
                    mImgPlay.setTag("start");
                    mImgPlay.setImageResource(R.mipmap.ic_pause);
                    MediaHelper.getInstance().start(path);
                    TimerHelper.getInstance().interval(MediaHelper.getDuration(path), 0, voiceTime);
                }
            }
        });

        //确定取消
        inflate.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            // The timer is paused only while it is playing, then every stream is stopped and
            // cleared.
            if ("start".equals(mImgPlay.getTag())) {
                TimerHelper.getInstance().pause();
            }
            MediaHelper.getInstance().stop();
            MediaHelper.getInstance().clear();
        });
    }

    @Override
    public void downloadVoiceResult(SignData data, String path) {
        showPlayDialog(path);
    }

    /**
     * 是否为实名认证
     */
    public boolean isActive() {
        // The user counts as verified only when a stored user exists and its live result is the
        // string "1".
        UserResponse.User info = SPUtil.get("USER", UserResponse.User.class);
        return info != null && "1".equals(info.getLiveResult());
    }

    /**
     * 是否为绑定机构
     */
    public boolean isBindOrg() {
        // A missing stored user counts as not bound.
        UserResponse.User info = SPUtil.get("USER", UserResponse.User.class);
        return info != null && info.isBind();
    }

    /**
     * 显示实名认证提醒对话框
     */
    private void showActiveDialog() {
        // Builds a dialog that cannot be cancelled; its confirm button opens AuthActivity and its
        // cancel button only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null);
        builder.setView(inflate);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(requireActivity().getDrawable(R.drawable.shape_dialog_bg));
        dialog.show();

        TextView tvContent = inflate.findViewById(R.id.dialog_tv_content);
        tvContent.setText("您未进行实名认证，请先实名认证！");

        //确定取消
        inflate.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v -> dialog.dismiss());

        inflate.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(view -> {
            dialog.dismiss();
            //界面跳转实名认证
            skip(AuthActivity.class);
        });
    }

    @Override
    public void getSignDataResult(SignCountResponse response) {
        // The badge shows the waiting count only when it is above 0, and a failed request hides
        // it. Nothing happens unless the host is MainActivity.
        if (response.isSuccess()) {
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).setBadgeView(response.getBody().getWaitMeSignDataNumber()>0,response.getBody().getWaitMeSignDataNumber());
            }
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).setBadgeView(false,0);
            }
        }
    }

    /**
     * Unlike the other dialogs, this one closes on an outside tap. Its confirm button opens
     * CertApplyActivity.
     */
    private void showNoCertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_cert, null);
        builder.setView(inflate);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(getActivity().getDrawable(R.drawable.shape_refuse_bg));
        dialog.show();
        TextView tvMsg = inflate.findViewById(R.id.dialog_tv_content);
        tvMsg.setText(message);
        //确定取消
        inflate.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v -> dialog.dismiss());

        inflate.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(view -> {
            dialog.dismiss();
            //申请证书
            skip(CertApplyActivity.class);
        });
    }
}
