/*
 * Lets the user apply for a license by choosing a category and typing a certificate number.
 * initData loads the categories into mListCategory, leaving out PHARMACIST. The category dialog
 * writes the chosen item into the category TextView's tag, and submit reads that tag and the
 * number and sends them to the presenter. Success opens ElectApply1Activity with the response and
 * the category; result code "1001" opens a dialog that offers the full application form instead.
 */
package cn.com.torromex.health.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.base.SimpleTextWatcher;
import cn.com.torromex.health.R;
import cn.com.torromex.health.adapter.CategoryAdapter;
import cn.com.torromex.health.http.response.CategoryResponse;
import cn.com.torromex.health.http.response.ElectOcrResponse;
import cn.com.torromex.health.http.response.UserResponse;
import cn.com.torromex.health.mvp.contract.IElectApplyNoContract;
import cn.com.torromex.health.mvp.presenter.ElectApplyNoPresenter;
import cn.com.torromex.util.SPUtil;

import com.yc.statusbar.bar.StateAppBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ElectApplyNoActivity extends MVPActivity<ElectApplyNoPresenter> implements IElectApplyNoContract.IElectApplyNoView {

    private EditText mEtCertNo;
    private TextView mTvName;
    private TextView mTvCategory;

    /**
     * The bundle is empty; no extras are passed.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ElectApplyNoActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new ElectApplyNoPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("申请证照");
        //类型
        mTvCategory = findView(R.id.elect_apply_no_tv_category);
        //姓名
        mTvName = findView(R.id.elect_apply_no_tv_name);
        // The name comes from the cached "USER" entry; the field stays blank when there is none or
        // its name is empty.
        UserResponse.User user = SPUtil.get("USER", UserResponse.User.class);
        if (user != null && !TextUtils.isEmpty(user.getUname())) {
            mTvName.setText(user.getUname());
        }
        //证书编号
        mEtCertNo = findView(R.id.elect_apply_no_et_cert_no);
    }

    @Override
    protected void initData() {
        mPresenter.getCategory();
    }

    @Override
    protected void setListener() {
        addBackListener();
        // The current list is passed; if categories have not loaded or the request failed, the
        // dialog only shows a toast.
        findView(R.id.elect_apply_no_ll_category).setOnClickListener(v -> showCategoryDialog(mListCategory));
        findView(R.id.elect_apply_no_tv_submit).setOnClickListener(v -> {
            // The tag is where the chosen category lives; the visible text is for display only, so
            // changing one without the other breaks submit.
            CategoryResponse.Category category = (CategoryResponse.Category) mTvCategory.getTag();
            if (category == null) {
                toast("请选择证件类型");
                return;
            }
            // Only emptiness is checked, so a number made only of spaces is sent as typed.
            String certNo = mEtCertNo.getText().toString();
            if (TextUtils.isEmpty(certNo)) {
                toast("请输入证书编号");
                return;
            }
            mPresenter.getCiData(certNo, category);
        });
    }

    @Override
    public void getCiDataResult(ElectOcrResponse response, CategoryResponse.Category category) {
        if (response.isSuccess()) {
            ElectApply1Activity.start(mContext, response, category);
            // Finishing here means Back from the next step skips this form.
            finish();
        } else {
            // Code "1001" gets a dialog that leads to the full form; every other failure just
            // shows its message.
            if ("1001".equals(response.getResult_code())) {
                showErrorDialog(response.getResult_msg());
            } else {
                toast((response.getResult_msg()));
            }
        }
    }

    /**
     * Starts empty so that showCategoryDialog shows its toast until categories have loaded.
     */
    private List<CategoryResponse.Category> mListCategory = new ArrayList<>();

    @Override
    public void getCategoryResult(CategoryResponse response) {
        if (response.isSuccess()) {
            // Cleared before refilling so a repeated call does not add duplicates; a failed
            // response leaves the old contents.
            mListCategory.clear();
            for (CategoryResponse.Category category : response.getBody()) {
                // Pharmacist qualification is hidden from the choices.
                if (!"PHARMACIST".equals(category.getCode())) {//屏蔽药师资格
                    mListCategory.add(category);
                }
            }
        }
    }

    /**
     * Bottom list dialog built anew on each open, with its own adapter; typing in the query box
     * filters that adapter, and picking a row closes the dialog and stores the choice.
     */
    private void showCategoryDialog(List<CategoryResponse.Category> data) {
        if (data == null || data.isEmpty()) {
            toast("证照类型为空");
            return;
        }
        View root = LayoutInflater.from(mContext).inflate(R.layout.dialog_list, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(root);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        root.findViewById(R.id.dialog_close).setOnClickListener(v -> dialog.dismiss());
        ListView listView = root.findViewById(R.id.dialog_list_lv);
        CategoryAdapter mAdapter = new CategoryAdapter(mContext);
        listView.setAdapter(mAdapter);
        mAdapter.setData(data);
        mAdapter.setOnItemClickListener((view, id, item) -> {
            dialog.dismiss();
            mTvCategory.setText(item.getName());
            // Storing the item as the tag is what submit reads back.
            mTvCategory.setTag(item);
        });
        EditText etQuery = root.findViewById(R.id.dialog_list_et_query);
        etQuery.setHint("请输入证照名称");
        etQuery.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mAdapter.getFilter().filter(s);
            }
        });
    }

    /**
     * Shown for result code "1001". "返回核对" only closes the dialog so the user can correct the
     * input; "去申请" opens the full application form and finishes this screen.
     */
    public void showErrorDialog(String contStr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View root = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(root);
        Dialog errorDialog = builder.create();
        errorDialog.setCanceledOnTouchOutside(true);
        errorDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        errorDialog.show();

        TextView tvContent = root.findViewById(R.id.dialog_tv_content);
        tvContent.setText(contStr);

        TextView tvCancle = root.findViewById(R.id.dialog_tv_cancle);
        tvCancle.setText("返回核对");
        tvCancle.setOnClickListener(v -> errorDialog.dismiss());
        TextView tvComfirm = root.findViewById(R.id.dialog_tv_comfirm);
        tvComfirm.setText("去申请");
        // findViewById on the view itself returns that same view, so this sets the listener on
        // tvComfirm.
        tvComfirm.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            ElectApplyActivity.start(mContext);
            mContext.finish();
        });
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_elect_apply_no;
    }

}
