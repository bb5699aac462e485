/*
 * Holds a single public, reassignable static DOMAIN string for shared configuration.
 */
package cn.com.torromex.config;

public class Constant {
    public static String DOMAIN = "";
}
