package com.quatetix.lightjce;

/**
 * 版本号，打印系统信息
 * This class for get jni version infomation.
 */

public class Version {

    /**
     * get the version number
     *
     * @return the version number
     */
    public static native int get_version();

    /**
     * get the version text
     *
     * @return the version text
     */
    public static native String get_lib_version_text();

    /**
     * print system info
     */
    public static native void print_sys_info();
}
