/*
 * String constants used as intent actions for connection, service-discovery, data-arrival, timeout
 * and list-refresh broadcasts; each value is the package path plus the constant's own name, so a
 * sender and a receiver match only when both use these fields.
 */
package com.telvitor.zhenda02.constant;

// 广播动作
public class Actions {

	public final static String ACTION_GATT_CONNECTED = "com.telvitor.zhenda02.constant.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.telvitor.zhenda02.constant.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.telvitor.zhenda02.constant.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_GATT_SERVICES_UNDISCOVERED = "com.telvitor.zhenda02.constant.ACTION_GATT_SERVICES_UNDISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.telvitor.zhenda02.constant.ACTION_DATA_AVAILABLE";
	/**
	 * Separate from ACTION_GATT_DISCONNECTED, so a receiver can tell a timeout apart from an
	 * ordinary disconnect.
	 */
	public final static String ACTION_GATT_CONNECT_TIMEOUT = "com.telvitor.zhenda02.constant.ACTION_GATT_CONNECT_TIMEOUT";
	public final static String ACTION_UPDATE_EDIT_LISTVIEW = "com.telvitor.zhenda02.constant.ACTION_UPDATE_EDIT_LISTVIEW";
}
