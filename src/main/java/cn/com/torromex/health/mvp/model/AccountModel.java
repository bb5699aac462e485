/*
 * Empty model for the account screen; its onDestroy hook does nothing.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.mvp.contract.IAccountContract;

public class AccountModel implements IAccountContract.IAccountModel {
    @Override
    public void onDestroy() {

    }
}
