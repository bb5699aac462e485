/*
 * Meets the password contract with only an empty onDestroy, so it makes no requests.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.mvp.contract.IPasswordContract;

public class PasswordModel implements IPasswordContract.IPasswordModel{

    @Override
    public void onDestroy() {

    }

}
