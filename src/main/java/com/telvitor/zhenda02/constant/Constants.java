/*
 * Shared constants: the two device-matching values, the SharedPreferences file name, the language
 * codes and the keys for data carried in broadcasts.
 */
package com.telvitor.zhenda02.constant;

/***
 * 全局常量
 */
public class Constants {
    /**
     * 下面两个变量为设备变量
     */
    public final static String MAC_ADDRESS = "44:A6:E5";
    public final static String DEVICE_NAME = "Light";

    /**
     * 定义SHAREDPREFERENCES_NAME,用于存储SharedPreferences属性
     */
    public static final String SHAREDPREFERENCES_FILE_NAME = "ZHENDA02SHARED";
    /**
     * Two-letter ISO 639-1 language codes; LANGUAGE_SPAIN holds the Spanish code "es".
     */
    public static final String LANGUAGE_ENGLISH = "en";
    public static final String LANGUAGE_GERMAN = "de";
    public static final String LANGUAGE_FRENCH = "fr";
    public static final String LANGUAGE_DUTCH = "nl";
    public static final String LANGUAGE_SPAIN = "es";

    // 传递的数据的关键字
    public static final String BROAD_EXTRA_MAC = "BROAD_EXTRA_MAC";
    /**
     * Each key's text equals its own name.
     */
    public static final String BROAD_EXTRA_DATA = "BROAD_EXTRA_DATA";
}
