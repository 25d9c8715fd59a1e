/*
 * Stores the app language and two timers in one private SharedPreferences file named by Constants.
 * Each timer keeps an on hour, on minute, off hour, off minute and an enabled flag, and a separate
 * flag marks that the timers were saved. Each setter writes one key through the shared Editor and
 * commits it synchronously, so the value is on disk when the call returns. Getters read with fixed
 * defaults, and the static putValue and getValue reach arbitrary int keys of the same file without
 * an instance.
 */
package com.telvitor.zhenda02.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvitor.zhenda02.constant.Constants;

public class SharedPreferencesUtil {
    private SharedPreferences sp;
    /**
     * One Editor, made once, is reused by every setter; since each setter commits right after its
     * single put, no edit is left pending for the next call.
     */
    private SharedPreferences.Editor editor;

    public SharedPreferencesUtil(Context context) {
        sp = context.getSharedPreferences(Constants.SHAREDPREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public void setLanguage(String value) {
        editor.putString("LANGUAGE", value);
        editor.commit();
    }

    public String getLanguage() {
        // Falls back to Constants.LANGUAGE_ENGLISH when no language has been saved.
        return sp.getString("LANGUAGE", Constants.LANGUAGE_ENGLISH);
    }

    //First Timer On
    public void setFirstTimerOnHour(int hour) {
        editor.putInt("FIRST_TIMER_ON_HOUR", hour);
        editor.commit();
    }

    public int getFirstTimerOnHour() {
        // Every timer hour and minute getter defaults to 10, so a timer that was never set reads
        // 10:10 for both its on and off times.
        return sp.getInt("FIRST_TIMER_ON_HOUR", 10);
    }

    public void setFirstTimerOnMinute(int minute) {
        editor.putInt("FIRST_TIMER_ON_MINUTE", minute);
        editor.commit();
    }

    public int getFirstTimerOnMinute() {
        return sp.getInt("FIRST_TIMER_ON_MINUTE", 10);
    }

    //First Timer Off
    public void setFirstTimerOffHour(int hour) {
        editor.putInt("FIRST_TIMER_OFF_HOUR", hour);
        editor.commit();
    }

    public int getFirstTimerOffHour() {
        return sp.getInt("FIRST_TIMER_OFF_HOUR", 10);
    }

    public void setFirstTimerOffMinute(int minute) {
        editor.putInt("FIRST_TIMER_OFF_MINUTE", minute);
        editor.commit();
    }

    public int getFirstTimerOffMinute() {
        return sp.getInt("FIRST_TIMER_OFF_MINUTE", 10);
    }

    public void setFirstTimerOnOff(boolean value) {
        // The key says FIRST_TIME_ON_OFF, not TIMER, and stored values are found only under this
        // exact string, so renaming it loses them; the same holds for SECOND_TIME_ON_OFF.
        editor.putBoolean("FIRST_TIME_ON_OFF", value);
        editor.commit();
    }

    public boolean getFirstTimerOnOff() {
        return sp.getBoolean("FIRST_TIME_ON_OFF", false);
    }

    //Second Timer On
    public void setSecondTimerOnHour(int hour) {
        editor.putInt("SECOND_TIMER_ON_HOUR", hour);
        editor.commit();
    }

    public int getSecondTimerOnHour() {
        return sp.getInt("SECOND_TIMER_ON_HOUR", 10);
    }

    public void setSecondTimerOnMinute(int minute) {
        editor.putInt("SECOND_TIMER_ON_MINUTE", minute);
        editor.commit();
    }

    public int getSecondTimerOnMinute() {
        return sp.getInt("SECOND_TIMER_ON_MINUTE", 10);
    }

    //Second Timer Off
    public void setSecondTimerOffHour(int hour) {
        editor.putInt("SECOND_TIMER_OFF_HOUR", hour);
        editor.commit();
    }

    public int getSecondTimerOffHour() {
        return sp.getInt("SECOND_TIMER_OFF_HOUR", 10);
    }

    public void setSecondTimerOffMinute(int minute) {
        editor.putInt("SECOND_TIMER_OFF_MINUTE", minute);
        editor.commit();
    }

    public int getSecondTimerOffMinute() {
        return sp.getInt("SECOND_TIMER_OFF_MINUTE", 10);
    }

    public void setSecondTimerOnOff(boolean value) {
        editor.putBoolean("SECOND_TIME_ON_OFF", value);
        editor.commit();
    }

    public boolean getSecondTimerOnOff() {
        return sp.getBoolean("SECOND_TIME_ON_OFF", false);
    }

    public void setIsTimerSaved(boolean value) {
        editor.putBoolean("IS_TIMER_SAVED", value);
        editor.commit();
    }

    public boolean getIsTimerSaved() {
        // Stays false until setIsTimerSaved(true) has been committed.
        return sp.getBoolean("IS_TIMER_SAVED", false);
    }

    public static void putValue(Context context, String key, int value) {
        // Opens the same file as the constructor, so int keys are shared both ways: putValue(ctx,
        // "FIRST_TIMER_ON_HOUR", 8) makes getFirstTimerOnHour return 8.
        SharedPreferences preferences = context.getSharedPreferences(Constants.SHAREDPREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getValue(Context context, String key, int defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(Constants.SHAREDPREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        // Returns defaultValue when the key is absent.
        return preferences.getInt(key, defaultValue);
    }
}
