/*
 * Shows one image per login type and reports a tapped row, with its position and LoginType, to the
 * item click listener when one is set.
 */
package cn.com.torromex.health.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.com.torromex.base.BaseAdapter;
import cn.com.torromex.base.BaseViewHolder;
import cn.com.torromex.base.SccaOnClickListener;
import cn.com.torromex.health.R;
import cn.com.torromex.health.entity.LoginType;

import java.util.ArrayList;
import java.util.List;

//适配器
public class LoginAdapter extends BaseAdapter<LoginType, LoginAdapter.LoginHolder> {

    private List<LoginType> mLoginTypes = new ArrayList<>();

    public LoginAdapter(Context context){
        super(context);
    }

    @Override
    public int getLayoutId(int type) {
        return R.layout.adapter_login_type;  //绑定到adapter_login_type文件
    }

    @Override
    public LoginHolder bindHoler(int viewType, View v) {
        return new LoginHolder(viewType,v);
    }

    //为子项绑定数据的方法中
    @Override
    protected void convert(LoginHolder holder, int position, LoginType loginType) {
        // A failure while setting the image, such as an invalid resource id, is printed and
        // skipped, so the click listener below is still attached.
        try{
            holder.imageView.setImageResource(loginType.getResId());
        }catch (Exception e){
            e.printStackTrace();
        }
        // A fresh listener on each bind captures this row's position and type.
        holder.mConvertView.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void onSccaClick(View view) {
                // The listener is read at click time, so it can be set after binding.
                if(mOnItemClickListener!=null)
                    mOnItemClickListener.onItemClick(view,position,loginType);
            }
        });
    }

    public static class LoginHolder extends BaseViewHolder {

        private ImageView imageView;

        public LoginHolder(int viewType, View v) {
            super(viewType,v);
        }

        @Override
        protected void initView(int viewType, View v) {
            imageView = (ImageView) v.findViewById(R.id.adapter_login_type_img);
        }


    }
}
