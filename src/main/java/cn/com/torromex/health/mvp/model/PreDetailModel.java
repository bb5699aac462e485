/*
 * Holds a form-urlencoded MediaType and clears it in onDestroy; it makes no requests of its own.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.mvp.contract.IPreDetailContract;

import okhttp3.MediaType;

public class PreDetailModel implements IPreDetailContract.IPreDetaillModel{
    MediaType mMediaType = MediaType.parse("application/x-www-form-urlencoded");

    @Override
    public void onDestroy() {
        mMediaType=null;
    }
}
