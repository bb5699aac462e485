/*
 * Shows a paged, searchable list of signing documents split into four status tabs, and drives
 * preview, QR display, audio playback and single or batch signing from it. Most user actions first
 * pass two guards built on the stored USER record (real-name result and organisation binding),
 * then call SignPresenter, whose results come back through the ISignView callbacks and update the
 * list, the adapter filter, the tab badge or a dialog. Query state (document type, status, search
 * text, page and adapter filter) lives in fields shared by the listeners and by loadRefresh and
 * loadMore, so each request carries the latest selection. Batch mode is tracked by the batch
 * button's label and is left by its cancel click, a tab change, onPause or a successful batch
 * sign. The presenter is created in beforeSetView, and every later presenter call relies on it.
 */
package cn.com.torromex.health.mvp.ui.fragment;

import android.view.ViewGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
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
import cn.com.torromex.health.http.response.BatchSignResponse;
import cn.com.torromex.health.http.response.CertResponse;
import cn.com.torromex.health.http.response.DocTypeResponse;
import cn.com.torromex.health.http.response.SignCountResponse;
import cn.com.torromex.health.http.response.SignDatasResponse;
import cn.com.torromex.health.http.response.UserOrgResponse;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.mvp.contract.ISignContract;
import cn.com.torromex.health.mvp.presenter.SignPresenter;
import cn.com.torromex.health.mvp.ui.activity.CloudCertApplyActivity;
import cn.com.torromex.health.mvp.ui.activity.DunCertActivity;
import cn.com.torromex.health.mvp.ui.activity.MainActivity;
import cn.com.torromex.health.mvp.ui.activity.PreViewDataActivity;
import cn.com.torromex.health.mvp.ui.activity.PreViewPdfActivity;
import cn.com.torromex.health.mvp.ui.activity.QRActivity;
import cn.com.torromex.health.mvp.ui.activity.RealNameActivity;
import cn.com.torromex.health.util.UiConfigUtil;
import cn.com.torromex.health.view.DIYSpinner;
import cn.com.torromex.health.view.SccaKeyBoard;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.ErrorUtil;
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
 * Fragment acting as the sign view: listeners set query fields and call the presenter, and the
 * result callbacks render what comes back.
 */
public class SignFragment extends MVPFragment<SignPresenter> implements ISignContract.ISignView {

    /**
     * There is a single shared instance until it is destroyed; getInstance then makes a new one.
     */
    private static SignFragment mInstance;


    /**
     * Shows the chosen document type; its text is reset to the all-data label whenever
     * mQueryDocType goes back to "all".
     */
    private DIYSpinner mDIYSpinner; //文档类型
    private EditText mEtName;
    private TabLayout mTabLayout;
    private SmartRefreshLayout mRefresh;
    private ListView mListView;
    private View mListViewEmpty;
    private SignDataAdapter mSignAdapter;

    private DocTypeAdapter mDocTypeAdapter;

    /**
     * One-based page number. loadRefresh sets it to 1, loadMore pre-increments it, and
     * getSignDataResult steps it back when a later page is empty or fails, so the next loadMore
     * asks for the same page again. Example: after pages 1 and 2, loadMore requests 3; an empty
     * reply sets it back to 2.
     */
    private int mPageAt = 1;
    /**
     * Document type code sent with every list request; "all" matches the entry getDocTypeResult
     * inserts at the top of the spinner.
     */
    private String mQueryDocType = "all";
    /**
     * Trimmed search text from the edit box, or an empty string when nothing was entered.
     */
    private String mQueryContent = "";
    /**
     * Tab position plus one, so 1 to 4 across the four tabs; a value of 4 makes the fourth request
     * argument 2 instead of 1.
     */
    private int mStatus = 1;
    /**
     * Constraint passed to the adapter's filter after loads and mode changes: "-1" outside batch
     * mode, "-2" or "-3" in batch mode depending on Config.getPinFree().
     */
    private String mFilter = "-1";

    private View mSignTopRoot;
    private TextView mBatchSign;
    private View mSignBottomCheck;
    private CheckBox mCheck;
    private TextView mTvCheck;
    private TextView mTvComfirm;

    /**
     * Held so showCertDialog can refuse to open a second certificate dialog while one is still
     * showing.
     */
    private AlertDialog mCertDialog;


    /**
     * Returns the shared instance, creating it on the first call or after onDestroy has cleared
     * it.
     */
    public static SignFragment getInstance() {
        if (mInstance == null) {
            mInstance = new SignFragment();
        }
        return mInstance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only clears the shared reference when this object is it, so destroying another instance
        // leaves the shared one in place.
        if (mInstance == this) {
            mInstance = null;
        }
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // Created before the view is set up; every listener and load method calls through
        // mPresenter.
        mPresenter = new SignPresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.fragment_signature;
    }

    @Override
    protected void initView() {
        mDIYSpinner = findView(R.id.signature_spinner);
        mDIYSpinner.setContent("全部数据");
        // The adapter is kept in a field so setListener can attach the item click that applies a
        // chosen type.
        mDIYSpinner.setAdapter(mDocTypeAdapter = new DocTypeAdapter(mContext));

        mEtName = findView(R.id.signature_et_name);

        mTabLayout = findView(R.id.signature_table);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Tab order matters: positions 0 to 3 become mStatus 1 to 4, and only position 0 shows the
        // batch-sign bar.
        mTabLayout.addTab(mTabLayout.newTab().setText("医生签"));
        mTabLayout.addTab(mTabLayout.newTab().setText("患者签"));
        mTabLayout.addTab(mTabLayout.newTab().setText("签署完成"));
        mTabLayout.addTab(mTabLayout.newTab().setText("废弃"));

        mRefresh = findView(R.id.signature_smart_refresh);
        mListViewEmpty = findView(R.id.list_empty);
        mListView = findView(R.id.signature_listview);
        mListView.setAdapter(mSignAdapter = new SignDataAdapter(mContext));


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
        mStatus = 1;
        // mStatus is set directly so it matches the first tab even if selecting it triggers no
        // onTabSelected call.
        mTabLayout.selectTab(mTabLayout.getTabAt(0));
    }

    @Override
    protected void setListener() {
        //文档类型
        mDocTypeAdapter.setOnItemClickListener((view, index, bean) -> {
            // Guard order used throughout: without a real-name result of "1" a dialog leading to
            // RealNameActivity opens; without an organisation binding only a toast appears.
            if (!isActive()) {
                showActiveDialog();
                return;
            }
            if (!isBindOrg()) {
                toast(getString(R.string.app_login_tips));
                return;
            }
            mDIYSpinner.dismiss();
            mDIYSpinner.setContent(bean.getName());
            // Choosing a type stores its code and reloads from page 1.
            mQueryDocType = bean.getCode();
            loadRefresh();
        });
        mDIYSpinner.setOnClickListener(view -> {
            if (!isActive()) {
                showActiveDialog();
                return;
            }
            if (!isBindOrg()) {
                toast(getString(R.string.app_login_tips));
                return;
            }
            // Only requests the type list; the spinner entries are filled in getDocTypeResult.
            mPresenter.getDocType();
        });

        //类型选择
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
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

                // Batch mode turns refresh and load-more off, so a tab switch turns them back on.
                mRefresh.setEnableRefresh(true);
                mRefresh.setEnableLoadMore(true);
                mSignTopRoot.setVisibility(tab.getPosition() == 0 ? View.VISIBLE : View.GONE);

                // The button text reading the cancel label means batch mode is on; the simulated
                // click leaves it through the button's own handler, which restores the bottom bar,
                // check boxes and filter.
                if ("取消".equals(mBatchSign.getText().toString())) {
                    mBatchSign.performClick();
                }

                mQueryContent = "";
                mEtName.getText().clear();
                mDIYSpinner.setContent("全部数据");
                mQueryDocType = "all";
                // Position to status, for example the third tab (position 2) gives status 3 and
                // request flag 1, the fourth gives status 4 and flag 2.
                mStatus = tab.getPosition() + 1;
                loadRefresh();
                mSignAdapter.clear();
                mSignAdapter.showCheck(false);
                mFilter = "-1";
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //下拉刷新
        mRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Refresh and load-more check only the real-name guard, not the organisation
                // binding.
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

        //列表item点击
        mSignAdapter.setOnItemClickListener((view, index, bean) -> {
            if (!isActive()) {
                showActiveDialog();
                return;
            }
            if (!isBindOrg()) {
                toast(getString(R.string.app_login_tips));
                return;
            }
            // Data type 1 opens the data preview, 2 the PDF preview; any other value does nothing.
            if (1 == bean.getDataType()) {
                PreViewDataActivity.start(mContext, bean);
            } else if (2 == bean.getDataType()) {
                PreViewPdfActivity.start(mContext, bean);
            }
        });

        mSignAdapter.setOnOperaListener((opera, position, bean) -> {
            if (!isActive()) {
                showActiveDialog();
                return;
            }
            if (!isBindOrg()) {
                toast(getString(R.string.app_login_tips));
                return;
            }
            // SIGN opens the same previews as tapping the row, QR passes only the item id, and
            // PLAY downloads the audio, whose path arrives in downloadVoiceResult.
            switch (opera) {
                case SIGN:
                    if (1 == bean.getDataType()) {
                        PreViewDataActivity.start(mContext, bean);
                    } else if (2 == bean.getDataType()) {
                        PreViewPdfActivity.start(mContext, bean);
                    }
                    break;
                case QR://二维码
                    QRActivity.start(mContext, bean.getId());
                    break;
                case PLAY://播放音频
                    mPresenter.downloadVoice(bean);
                    break;
            }
        });

        //查询
        mEtName.setOnEditorActionListener((view, actionId, event) -> {
            if (!isActive()) {
                showActiveDialog();
                // Returns true even when blocked so the editor action counts as handled.
                return true;
            }
            if (!isBindOrg()) {
                toast(getString(R.string.app_login_tips));
                return true;
            }
            // IME_NULL covers the enter key, so both the search key and enter run the query.
            if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_NULL)) {

                String content = mEtName.getText().toString().trim();
                // Text made only of spaces trims to empty and clears the search term.
                mQueryContent = TextUtils.isEmpty(content) ? "" : content;
                loadRefresh();
                return true;
            }
            return false;
        });


        mBatchSign.setOnClickListener(view -> {
            if (!isActive()) {
                showActiveDialog();
                return;
            }
            if (!isBindOrg()) {
                toast(getString(R.string.app_login_tips));
                return;
            }
            // While Config.getBanCert() is true the button neither enters nor leaves batch mode.
            if (Config.getBanCert()) {
                toast(getString(R.string.ban_cert));
                return;
            }

            mEtName.setText("");

            // The label is the mode flag: the batch-sign label means enter batch mode, anything
            // else means leave it.
            if ("批量签名".equals(mBatchSign.getText().toString())) {
                mFilter = Config.getPinFree() ? "-2" : "-3";
                mBatchSign.setText("取消");
                mSignBottomCheck.setVisibility(View.VISIBLE);
                mSignAdapter.showCheck(true);
                mCheck.setChecked(false);
                // Pull-to-refresh and load-more stay off for as long as batch mode lasts.
                mRefresh.setEnableRefresh(false);
                mRefresh.setEnableLoadMore(false);
            } else {
                mFilter = "-1";
                mBatchSign.setText("批量签名");
                mSignBottomCheck.setVisibility(View.GONE);
                mSignAdapter.showCheck(false);
                mRefresh.setEnableRefresh(true);
                mRefresh.setEnableLoadMore(true);
            }

            // Re-filters the rows already loaded; no new request is made.
            mSignAdapter.getFilter().filter(mFilter);
        });

        mCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only a user's press counts, so the programmatic setChecked calls (entering batch
            // mode and mirroring the adapter's all-checked state) do not re-run select-all.
            if (!buttonView.isPressed()) {
                return;
            }
            mSignAdapter.setCheck(isChecked);
            mTvCheck.setText(isChecked ? "全不选" : "全选");
        });

        mTvComfirm.setOnClickListener(view -> {
            if (Config.getBanCert()) {
                toast(getString(R.string.ban_cert));
                return;
            }
            // Mobile-certificate signing first checks the certificate through getCertUn,
            // continuing in getCertUnResult; otherwise a PIN keyboard collects the PIN and signs
            // the checked ids directly.
            if (UiConfigUtil.isMobileCert()) {

                BatchSignResponse batchSignResponse = mSignAdapter.getCheckIdDunList();
                // An empty selection stops here with a toast.
                if (batchSignResponse.getBody().isEmpty()) {
                    toast("请先选中数据");
                    return;
                }

                // The first selected entry's dun user name is used for the whole batch.
                mPresenter.getCertUn(batchSignResponse.getBody().get(0).getDunUserName(), batchSignResponse);

            } else {
                List<String> checkIds = mSignAdapter.getCheckIdList();
                if (checkIds == null || checkIds.isEmpty()) {
                    toast("请先选中数据");
                    return;
                }
                // The keyboard gets its biometric switches and stored finger, face and certificate
                // PINs from SPUtil under keys from Config, plus the online-free flag.
                SccaKeyBoard.create(mContext)
                        .setHidden(true)
                        .setOutSideClick(true)
                        .setTitle("请输入证照证书密码")
                        .addListener(new SccaKeyBoard.OnResultListener() {
                            @Override
                            public void result(String pin) {
                                // The organisation id is read from the stored USERORG record at
                                // the moment the PIN is entered.
                                mPresenter.doBatchSign(checkIds, SPUtil.get("USERORG", UserOrgResponse.UserOrg.class).getId(), pin);
                            }

                            @Override
                            public void finish() {
                                toast("用户取消");
                            }
                        })
                        .setFinger(UiConfigUtil.isBiometricSign(), SPUtil.get(Config.getFingerPin(), String.class))
                        .setFace(UiConfigUtil.isBiometricSign(), SPUtil.get(Config.getFacePin(), String.class))
                        .setOnLineFree(Config.getPinFree())
                        .setDefault(SPUtil.get(Config.getCertPin(), String.class))
                        .build()
                        .show();
            }


        });

        // The adapter reports whether every row is checked; the check box and its label mirror
        // that, and the isPressed guard keeps the mirroring from triggering select-all.
        mSignAdapter.setOnCheckListener(isAll -> {
            mTvCheck.setText(isAll ? "全不选" : "全选");
            mCheck.setChecked(isAll);
        });

    }


    @Override
    public void onResume() {
        super.onResume();

        // Each resume reloads from page 1 when bound; when not bound only a toast shows and the
        // list stays as it was.
        if (!isBindOrg()) {
            toast(getString(R.string.app_login_tips));
            return;
        }

        initSignData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen always drops batch mode directly, without the button click, so no
        // guards apply and the filter returns to "-1".
        mBatchSign.setText("批量签名");
        mSignBottomCheck.setVisibility(View.GONE);
        mSignAdapter.showCheck(false);
        mSignAdapter.getFilter().filter(mFilter = "-1");
        mRefresh.setEnableRefresh(true);
        mRefresh.setEnableLoadMore(true);
    }

    /**
     * Resets type, search text and page, then reloads. Any exception is printed and swallowed, for
     * example a NullPointerException if this runs before initView has found the views.
     */
    public void initSignData() {
        try {
            //数据类型
            mQueryDocType = "all";
            mDIYSpinner.setContent("全部数据");

            //刷新
            mPageAt = 1;
            mQueryContent = "";
            mEtName.setText("");

            loadRefresh();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getSignCountResult(SignCountResponse response) {

        // A pending count above zero shows the badge with that number, for example 3; zero or a
        // failed reply hides it. Only a MainActivity host is updated.
        if (response.isSuccess()) {
            FragmentActivity mainActivity = getActivity();
            if (mainActivity instanceof MainActivity) {
                ((MainActivity) mainActivity).setBadgeView(response.getBody().getWaitMeSignDataNumber() > 0, response.getBody().getWaitMeSignDataNumber());
            }
        } else {
            FragmentActivity mMainActivity = getActivity();
            if (mMainActivity instanceof MainActivity) {
                ((MainActivity) mMainActivity).setBadgeView(false, 0);
            }
        }
    }

    private void loadMore() {
        // Pre-increment advances the page before the request; pages hold 20 items, and the badge
        // count is refreshed with every load.
        mPresenter.getSignData(mQueryDocType, mStatus, mQueryContent, (4 == mStatus ? 2 : 1), ++mPageAt, 20);
        mPresenter.getSignCount();
    }

    protected void loadRefresh() {
        // The assignment inside the call resets the page to 1 before the request, so
        // getSignDataResult treats the reply as a fresh first page.
        mPresenter.getSignData(mQueryDocType, mStatus, mQueryContent, (4 == mStatus ? 2 : 1), mPageAt = 1, 20);
        mPresenter.getSignCount();
    }


    @Override
    public void getSignDataResult(SignDatasResponse response) {

        // Both indicators are finished whichever gesture started the load.
        mRefresh.finishLoadMore();
        mRefresh.finishRefresh();

        if (response.isSuccess()) {
            // Page 1 replaces the whole list, or shows the empty view when nothing came back.
            if (mPageAt == 1) {
                if (response.getBody().getList() == null || response.getBody().getList().isEmpty()) {
                    mListViewEmpty.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mListViewEmpty.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mSignAdapter.setData(response.getBody().getList());
                    // Every successful load applies the current filter, so batch mode keeps its
                    // selection filter.
                    mSignAdapter.getFilter().filter(mFilter);
                }
            } else {
                // A later page keeps the list visible; an empty page only steps mPageAt back.
                mListView.setVisibility(View.VISIBLE);
                if (response.getBody().getList() == null || response.getBody().getList().isEmpty()) {
                    mPageAt--;
                } else {
                    mSignAdapter.addData(response.getBody().getList());
                    mSignAdapter.getFilter().filter(mFilter);
                }
            }

        } else {
            // On failure the message is shown; page 1 falls back to the empty view, while a later
            // page steps back, for example from 3 to 2.
            toast(response.getResult_msg());
            if (mPageAt == 1) {
                mListViewEmpty.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            } else {
                mPageAt--;
                mListView.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void getDocTypeResult(DocTypeResponse response) {
        if (response.isSuccess()) {
            // The all-data entry with code "all" is inserted at index 0 of the returned list, so
            // the spinner always starts with it.
            List<DocTypeResponse.DocType> body = response.getBody();
            DocTypeResponse.DocType type1 = new DocTypeResponse.DocType();
            type1.setName("全部数据");
            type1.setCode("all");
            body.add(0, type1);
            mDocTypeAdapter.setData(body);

        } else {
            toast(response.getResult_msg());
        }
    }


    @Override
    public void doBatchSignResult(BaseResponse response) {

        // On success batch mode is left, the filter returns to "-1" and page 1 reloads.
        String msg = response.getResult_msg();
        if (response.isSuccess()) {
            toast(msg);
            mBatchSign.setText("批量签名");
            mSignBottomCheck.setVisibility(View.GONE);
            mSignAdapter.showCheck(false);
            mRefresh.setEnableRefresh(true);
            mRefresh.setEnableLoadMore(true);
            // The refreshed response then applies the cleared filter, completing the exit from
            // batch mode.
            mFilter = "-1";
            loadRefresh();
        } else {
            // A failure message containing the no-usable-certificate text opens a dialog offering
            // certificate application; other failures are only toasted.
            if (msg.contains("没有可使用的证书")) {
                showNoCertDialog(msg);
            } else {
                toast(msg);
            }
        }

    }


    @Override
    public void onError(String msg) {
        super.onError(msg);

        // Network errors also end the refresh and load-more animations.
        mRefresh.finishLoadMore();
        mRefresh.finishRefresh();

    }

    @Override
    public void downloadVoiceResult(SignData bean, String audioPath) {

        // Opens the player for the downloaded audio path.
        showPlayDialog(audioPath);
    }

    /**
     * Timer position saved when playback is paused, passed back to TimerHelper on resume. It is a
     * field, so it outlives a dialog; a fresh start passes 0 but leaves the field unchanged.
     */
    private int mPauseTime = 0;

    private void showPlayDialog(String audioPath) {

        // The stream is registered with MediaHelper before any control can start it.
        MediaHelper.getInstance().addStream(audioPath);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_play, null, false);
        builder.setView(mView);
        AlertDialog mPlayDialog = builder.create();
        mPlayDialog.setCanceledOnTouchOutside(false);
        // Not cancelable, so only the confirm button closes it, and that button also stops
        // playback.
        mPlayDialog.setCancelable(false);
        Window window = mPlayDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        // The full width is then narrowed to the screen width minus 40dp. For example, on a 1080px
        // screen at 3x density this gives 1080 - 120 = 960px.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams params = mPlayDialog.getWindow().getAttributes();
        params.width = (int) (DimenUtil.getWidth() - DimenUtil.dip2px(40));
        window.setAttributes(params);
        mPlayDialog.show();

        ImageView mImgPlay = mView.findViewById(R.id.dialog_img_play);
        // At the end of the timer the stream stops, the play icon returns and the tag is cleared,
        // so the next tap starts from the beginning.
        OnTimerListener listener = new OnTimerListener() {
            @Override
            public void onFinish(boolean isFinish, boolean isRepeat, String info) {

                MediaHelper.getInstance().stop(audioPath);
                mImgPlay.setImageResource(R.mipmap.ic_play);
                mImgPlay.setTag(null);
            }
        };
        mImgPlay.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View v) {
                // Tag state machine: no tag starts from 0 and sets "start", "start" pauses and
                // sets "stop", "stop" resumes from mPauseTime and sets "start".
                if ("stop".equals(v.getTag())) {
                    mImgPlay.setTag("start");
                    mImgPlay.setImageResource(R.mipmap.ic_pause);
                    MediaHelper.getInstance().resume(audioPath);
                    TimerHelper.getInstance().interval(MediaHelper.getDuration(audioPath), mPauseTime, listener);
                } else if ("start".equals(v.getTag())) {
                    mImgPlay.setTag("stop");
                    mImgPlay.setImageResource(R.mipmap.ic_play);
                    MediaHelper.getInstance().pause(audioPath);
                    mPauseTime = TimerHelper.getInstance().pause();
                } else {
                    mImgPlay.setTag("start");
                    mImgPlay.setImageResource(R.mipmap.ic_pause);
                    MediaHelper.getInstance().start(audioPath);
                    TimerHelper.getInstance().interval(MediaHelper.getDuration(audioPath), 0, listener);
                }
            }
        });
        mView.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            mPlayDialog.dismiss();
            // The timer is paused only while playing, since the tag is "start" only then.
            if ("start".equals(mImgPlay.getTag())) {
                TimerHelper.getInstance().pause();
            }
            // Stops playback and clears MediaHelper's registered streams once the dialog closes.
            MediaHelper.getInstance().stop();
            MediaHelper.getInstance().clear();
        });
    }


    public boolean isActive() {

        // Reads the stored USER record on each call; a missing record or a live result other than
        // "1" yields false.
        UserResponse.User user = SPUtil.get("USER", UserResponse.User.class);
        if (user == null || !"1".equals(user.getLiveResult()))
            return false;
        return true;
    }


    public boolean isBindOrg() {
        // Same stored record; a missing record or an unbound user yields false.
        UserResponse.User user = SPUtil.get("USER", UserResponse.User.class);
        if (user == null || !user.isBind())
            return false;
        return true;
    }

    /**
     * Blocking dialog: cancel closes it, confirm opens RealNameActivity.
     */
    private void showActiveDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(mView);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();

        TextView mTvContent = mView.findViewById(R.id.dialog_tv_content);
        mTvContent.setText("您未进行实名认证，请先实名认证！");
        //取消
        mView.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v -> dialog.dismiss());
        //实名认证
        mView.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            skip(RealNameActivity.class);
        });
    }

    /**
     * Can be dismissed by an outside touch; confirm opens CloudCertApplyActivity.
     */
    private void showNoCertDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_cert, null, false);
        builder.setView(mView);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_refuse_bg);
        dialog.show();

        TextView mTvContent = mView.findViewById(R.id.dialog_tv_content);
        mTvContent.setText(msg);
        //取消
        mView.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v -> dialog.dismiss());
        mView.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            //申请证照
            dialog.dismiss();
            skip(CloudCertApplyActivity.class);
        });

    }


    @Override
    public void getCertUnResult(CertResponse certResponse, BatchSignResponse batchSignResponse) {

        // Checks run in order: no certificates or an expired first one ("1") open the certificate
        // dialog, a ban toasts and stops, and an updated flag of "1" only warns before the PIN
        // keyboard opens.
        if (certResponse.isSuccess()) {

            boolean hasCert = certResponse.getBody() != null && !certResponse.getBody().isEmpty();
            if (!hasCert) {
                showCertDialog("未检测到有效证书，请前往申请或更新证书");
                return;
            }

            if (Config.getBanCert()) {
                toast(getString(R.string.ban_cert));
                return;
            }

            if ("1".equals(certResponse.getBody().get(0).getExpired())) {
                showCertDialog("未检测到有效证书，请前往申请或更新证书");
                return;
            }

            if ("1".equals(certResponse.getBody().get(0).getUpdated())) {
                toast("证书即将过期,请前往更新证书");
            }


            SccaKeyBoard.create(mContext)
                    .setHidden(true)
                    .setOutSideClick(true)
                    .setTitle("请输入证照证书密码")
                    .addListener(new SccaKeyBoard.OnResultListener() {
                        @Override
                        public void result(String pin) {
                            // With online-free mode and an empty PIN, a second keyboard asks for
                            // the PIN, checks it against the first entry's dun user name with SM2,
                            // and signs only when the check returns "true".
                            if (Config.getPinFree() && TextUtils.isEmpty(pin)) {
                                SccaKeyBoard.create(mContext)
                                        .setHidden(true)
                                        .setOutSideClick(true)
                                        .setTitle("请输入证书密码")
                                        .addListener(new SccaKeyBoard.OnResultListener() {
                                            @Override
                                            public void result(String pin) {
                                                DunService.getInstance().pinCheckWithUsername(batchSignResponse.getBody().get(0).getDunUserName(), SCCACertAlgType.SM2(), pin, new CallBack() {

                                                    @Override
                                                    public void onSuccess(String res) {
                                                        if ("true".equals(res)) {
                                                            // The verified PIN is stored under
                                                            // Config.getCertPin(), which later keyboards read as
                                                            // their default.
                                                            SPUtil.put(Config.getCertPin(), pin);
                                                            mPresenter.doBatchDunSign(batchSignResponse, pin);
                                                        } else {
                                                            toast("密码错误");
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(String error) {
                                                        toast(ErrorUtil.getErrorMsg(error));
                                                    }
                                                });

                                            }

                                            @Override
                                            public void finish() {
                                                toast("用户取消");
                                            }
                                        })
                                        .build()
                                        .show();

                            } else {
                                // Otherwise the keyboard's PIN, possibly a stored or biometric
                                // one, is passed straight to the batch dun sign.
                                mPresenter.doBatchDunSign(batchSignResponse, pin);
                            }
                        }

                        @Override
                        public void finish() {
                            toast("用户取消");
                        }
                    })
                    .setFinger(UiConfigUtil.isBiometricSign(), SPUtil.get(Config.getFingerPin(), String.class))
                    .setFace(UiConfigUtil.isBiometricSign(), SPUtil.get(Config.getFacePin(), String.class))
                    .setOnLineFree(Config.getPinFree())
                    .setDefault(SPUtil.get(Config.getCertPin(), String.class))
                    .build()
                    .show();

        } else {
            // Any failed certificate query ends the flow here with a toast.
            toast("校验证书有效性失败");
        }


    }


    public void showCertDialog(String msg) {

        // Returns early while a certificate dialog is already showing, so repeated failures do not
        // stack dialogs.
        if (mCertDialog != null && mCertDialog.isShowing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_apply, null, false);
        builder.setView(mView);
        mCertDialog = builder.create();
        mCertDialog.setCanceledOnTouchOutside(false);
        mCertDialog.setCancelable(false);
        mCertDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        mCertDialog.show();

        TextView mTvContent = mView.findViewById(R.id.dialog_tv_content);
        mTvContent.setText(msg);

        //取消
        mView.findViewById(R.id.dialog_tv_cancle).setOnClickListener(v -> mCertDialog.dismiss());
        //申请证照
        mView.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            mCertDialog.dismiss();
            // Confirm closes the dialog and opens DunCertActivity with a plain intent.
            mContext.startActivity(new Intent(mContext, DunCertActivity.class));
        });
    }


}
