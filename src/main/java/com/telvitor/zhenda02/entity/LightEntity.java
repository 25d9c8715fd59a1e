/*
 * Carries one device's MAC address together with a user-chosen nickname and the name read from the
 * device itself, through plain getters and setters with no checks.
 */
package com.telvitor.zhenda02.entity;

public class LightEntity {

	private String mac;
	private String nick_name;
	private String device_name;//获取到的设备真实名字
	
	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getDevice_name() {
		return device_name;
	}

	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}

}
