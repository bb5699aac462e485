/*
 * An empty model for the splash contract; it makes no calls and keeps no state.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.mvp.contract.ISplashContract;

public class SplashModel implements ISplashContract.ISplashModel {
    @Override
    public void onDestroy() {
    }
}
