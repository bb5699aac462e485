package cn.com.torromex.app_upgrade.listener;

/**
 * Answer of AppUpgrade.hasNewApp, on the main thread. hasNew is false also when the upgrade file
 * cannot be read.
 */
public interface UpdateCallBack {
    void success(boolean hasNew);
}
