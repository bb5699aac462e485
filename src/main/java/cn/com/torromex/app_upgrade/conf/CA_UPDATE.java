package cn.com.torromex.app_upgrade.conf;

/**
 * How AppUpgrade offers a newer version. Only the default exists: a dialog the user may put off.
 */
public enum CA_UPDATE {
    CAUpdate_Defalut
}
