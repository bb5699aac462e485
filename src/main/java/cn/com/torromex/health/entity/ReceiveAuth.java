/*
 * Declares a serializable type that has no fields or methods.
 */
package cn.com.torromex.health.entity;

import java.io.Serializable;

public class ReceiveAuth implements Serializable {
}
