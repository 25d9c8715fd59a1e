package com.telvitor.zhenda02.util;

/**
 * 	app语言的切换的工具类
 */

public class LanguageSwitchUtil {
	
}
