/*
 * Dialog with a 24-hour time picker preset to the hour and minute it is built with. The OK button
 * reads the picked time and hands it, with the given TextView, to FunctionActivity.setTimerValue
 * before closing; cancel closes without reporting anything. The picker is set up in onCreate, so
 * the initial values are applied when the dialog is first shown.
 */
package com.telvitor.zhenda02.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telvitor.zhenda02.R;

public class TimePickerDialog extends Dialog implements View.OnClickListener {

    private FunctionActivity mContext;
    private TimePicker mTimePicker;
    private Button mBtnOk, mBtnCancel;
    private int hour = 0;
    private int minute = 0;
    private TextView mTextView;

    /**
     * textView is not changed here; it is only passed back with the chosen time.
     */
    public TimePickerDialog(FunctionActivity context, TextView textView, int hour, int minute) {
        super(context);
        this.mContext = context;
        this.hour = hour;
        this.minute = minute;
        mTextView = textView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_time_picker);
        initView();
    }

    private void initView() {
        mTimePicker = findViewById(R.id.function_dialog_time_picker);
        mTimePicker.setIs24HourView(true);
        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minute);
        mBtnOk = findViewById(R.id.function_dialog_btn_sure);
        mBtnCancel = findViewById(R.id.function_dialog_btn_cancel);
        mBtnOk.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.function_dialog_btn_sure:
                updateTimerValue();
                dismiss();
                break;

            case R.id.function_dialog_btn_cancel:
                dismiss();
                break;

            default:
                break;
        }

    }

    private void updateTimerValue() {
        // The picker is read at click time, and in 24-hour view the hour is in 0 to 23.
        int hour = mTimePicker.getCurrentHour();
        int minute = mTimePicker.getCurrentMinute();
        mContext.setTimerValue(mTextView, hour, minute);
    }

}
