/*
 * Has no requests; its only member, onDestroy, does nothing because no state is held.
 */
package cn.com.torromex.health.mvp.model;

import cn.com.torromex.health.mvp.contract.IElectApplyStateContract;

public class ElectApplyStateModel implements IElectApplyStateContract.IElectApplyStateModel {
    @Override
    public void onDestroy() {

    }
}
