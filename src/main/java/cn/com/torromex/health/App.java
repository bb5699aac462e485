/*
 * Sets up the application once per process. A static block sets the default pull-to-refresh header
 * and footer. onCreate then sets up the storage helpers, the platform domain, the HTTP layer's
 * base URL, the SM4Utils defaults, the DunService SDK and the face helper, all from resources.
 */
package cn.com.torromex.health;

import android.app.Application;

import cn.com.torromex.health.config.Config;
import cn.com.torromex.health.face.FaceHelper;
import cn.com.torromex.http.RetrofitUtils;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.util.CacheUtil;
import cn.com.torromex.util.DeviceUtil;
import cn.com.torromex.util.SPUtil;
import com.quatetix.engine.sm.SM4Utils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * The app's start: storage, the platform server's domain and the HTTP layer, before the first screen.
 */
public class App extends Application {

    static {
        // Registered in a static block so they are in place before any refresh layout is inflated.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new ClassicsHeader(context));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new ClassicsFooter(context));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SPUtil.init(this);
        DeviceUtil.init(this);
        CacheUtil.init(this);
        // Config.DOMAIN is set before RetrofitUtils and the DunService address below read it.
        Config.DOMAIN = getString(R.string.domain);
        RetrofitUtils.setDomain(Config.DOMAIN);
        SM4Utils.defaultSecretKey = getString(R.string.sm4_key);
        SM4Utils.defaultIv = getString(R.string.sm4_iv);
        DunService.getInstance().configSdkCompanyId(this, getString(R.string.shield_company_id),
                getString(R.string.shield_company_secret), getString(R.string.shield_cert_dn));
        DunService.getInstance().configSdkAddress(Config.DOMAIN, getString(R.string.shield_business_ip),
                getResources().getInteger(R.integer.shield_business_port));
        FaceHelper.getInstance().init(this);
    }
}
