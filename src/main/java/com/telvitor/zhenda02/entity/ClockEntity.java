/*
 * Holds a device's MAC address plus two independent time slots, each made of an on/off flag and a
 * start and end hour and minute. The constructor sets a known starting state, and plain getters
 * and setters then read or overwrite each value one at a time. Nothing ties the two slots together
 * or checks that a start comes before an end.
 */
package com.telvitor.zhenda02.entity;

public class ClockEntity {

	/**
	 * Identifies the device the slots belong to, and is the only value the constructor takes from
	 * its caller.
	 */
	private String mac;
	
	/**
	 * Slot one is this flag plus the four ints below it, and the second slot mirrors it field for
	 * field.
	 */
	private boolean first_on_off;
	private int first_start_hour;
	private int first_start_minute;
	private int first_end_hour;
	private int first_end_minute;
	
	private boolean second_on_off;
	private int second_start_hour;
	private int second_start_minute;
	private int second_end_hour;
	private int second_end_minute;
	
	/**
	 * Starts both slots switched off with every hour and minute at 10, so a fresh entity reads
	 * 10:10 to 10:10 in both slots until setters change it.
	 */
	public ClockEntity(String mac) {
		super();
		this.mac = mac;
		
		this.first_on_off = false;
		this.first_start_hour = 10;
		this.first_start_minute = 10;
		this.first_end_hour = 10;
		this.first_end_minute = 10;
		
		this.second_on_off = false;
		this.second_start_hour = 10;
		this.second_start_minute = 10;
		this.second_end_hour = 10;
		this.second_end_minute = 10;
	}

	/**
	 * Prints every field in declaration order, giving the whole state on one line for logging.
	 */
	@Override
	public String toString() {
		return "ClockEntity [mac=" + mac + ", first_on_off=" + first_on_off
				+ ", first_start_hour=" + first_start_hour
				+ ", first_start_minute=" + first_start_minute
				+ ", first_end_hour=" + first_end_hour + ", first_end_minute="
				+ first_end_minute + ", second_on_off=" + second_on_off
				+ ", second_start_hour=" + second_start_hour
				+ ", second_start_minute=" + second_start_minute
				+ ", second_end_hour=" + second_end_hour + ", second_end_minute="
				+ second_end_minute + "]";
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public boolean isFirst_on_off() {
		return first_on_off;
	}

	public void setFirst_on_off(boolean first_on_off) {
		this.first_on_off = first_on_off;
	}

	public int getFirst_start_hour() {
		return first_start_hour;
	}

	/**
	 * Every setter stores any int as given, with no check that hours fall in 0–23 or minutes in
	 * 0–59, so callers must supply valid values.
	 */
	public void setFirst_start_hour(int first_start_hour) {
		this.first_start_hour = first_start_hour;
	}

	public int getFirst_start_minute() {
		return first_start_minute;
	}

	public void setFirst_start_minute(int first_start_minute) {
		this.first_start_minute = first_start_minute;
	}

	public int getFirst_end_hour() {
		return first_end_hour;
	}

	public void setFirst_end_hour(int first_end_hour) {
		this.first_end_hour = first_end_hour;
	}

	public int getFirst_end_minute() {
		return first_end_minute;
	}

	public void setFirst_end_minute(int first_end_minute) {
		this.first_end_minute = first_end_minute;
	}

	public boolean isSecond_on_off() {
		return second_on_off;
	}

	public void setSecond_on_off(boolean second_on_off) {
		this.second_on_off = second_on_off;
	}

	public int getSecond_start_hour() {
		return second_start_hour;
	}

	public void setSecond_start_hour(int second_start_hour) {
		this.second_start_hour = second_start_hour;
	}

	public int getSecond_start_minute() {
		return second_start_minute;
	}

	public void setSecond_start_minute(int second_start_minute) {
		this.second_start_minute = second_start_minute;
	}

	public int getSecond_end_hour() {
		return second_end_hour;
	}

	public void setSecond_end_hour(int second_end_hour) {
		this.second_end_hour = second_end_hour;
	}

	public int getSecond_end_minute() {
		return second_end_minute;
	}

	public void setSecond_end_minute(int second_end_minute) {
		this.second_end_minute = second_end_minute;
	}

}
