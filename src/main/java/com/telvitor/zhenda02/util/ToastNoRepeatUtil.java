/*
 * Keeps one static Toast, so each show replaces the text and duration of the current toast instead
 * of queueing another.
 */
package com.telvitor.zhenda02.util;

import android.content.Context;
import android.widget.Toast;

public class ToastNoRepeatUtil {
    private static Toast mToast;

    public static void show(Context context, String text, int duration){
        if(mToast == null){
            // Only the first call's context is used; later calls reuse this Toast.
            mToast = Toast.makeText(context, text, duration);
        }else{
            mToast.setText(text);
            mToast.setDuration(duration);
        }
        mToast.show();

    }

    public static void show(Context context, int id, int duration){
        if(mToast == null){
            // The int is shown as its digits, so 42 shows "42".
            mToast = Toast.makeText(context, id+"", duration);
        }else{
            mToast.setText(id+"");
            mToast.setDuration(duration);
        }
        mToast.show();
    }

    public static void CancelToast(){
        if(mToast != null){
            mToast.cancel();
        }
    }
}
