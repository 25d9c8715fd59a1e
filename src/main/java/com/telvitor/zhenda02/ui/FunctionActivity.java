/*
 * Lets the user pick a lighting effect, a dimmer level, a colour position and two on/off timers,
 * and sends each choice as a byte command to every connected Bluetooth device through
 * BluetoothUtil. Mode clicks go through onClick to sendModeData, which chooses a MessageUtil
 * command and sends it, and then to updateCheckedMode, which highlights the chosen view and
 * enables the dimmer radios or the colour seek bar. Timer text starts from the ClockDB record of
 * the first connected device. Time picks come back through setTimerValue, which records changed
 * views. Saving writes them to SharedPreferencesUtil and ClockDB, sends two clock commands per
 * device and broadcasts an update. mMode, mBrightness and mProgress keep the last sent settings
 * for MusicActivity.
 */
package com.telvitor.zhenda02.ui;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telvitor.zhenda02.R;
import com.telvitor.zhenda02.constant.Actions;
import com.telvitor.zhenda02.db.ClockDB;
import com.telvitor.zhenda02.entity.ClockEntity;
import com.telvitor.zhenda02.util.BluetoothUtil;
import com.telvitor.zhenda02.util.MessageUtil;
import com.telvitor.zhenda02.util.SharedPreferencesUtil;
import com.telvitor.zhenda02.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * All view clicks except the music entry, the toggle buttons and the radio group come to this
 * activity's onClick and are told apart by view id.
 */
public class FunctionActivity extends Activity implements android.view.View.OnClickListener
{

	private TextView mTvCombination;
	private TextView mTvInWaves;
	private TextView mTvSequential;
	private TextView mTvSloGlo;
	private TextView mTvChasing;
	private TextView mTvSlowFade;
	private TextView mTvTwinkleFlash;
	private TextView mTvSteady;
	private TextView mTvOff;
	private TextView mTvColorSelfChange;
	private TextView mTvColorSelfTunable;
	private SeekBar mSeekColor;
	private TextView mTvFirstTimeOn;
	private TextView mTvFirstTimeOff;
	private TextView mTvSecondTimeOn;
	private TextView mTvSecondTimeOff;
	private TextView mTvBack;
	private TextView mTvSave;
	private TextView mTvTitle;
	private TextView mTvChooseTitle;
	private TextView mTvDimmerTitle;
	private TextView mTvTimerTitle;
	private TextView mTvSettingTitle;
	private TextView mTvTurnOnTitle;
	private TextView mTvTurnOffTitle;
	private ToggleButton mTbtnFirstOnOff;
	private ToggleButton mTbtnSecondOnOff;
	private RadioGroup mRadioGroup;
	private RadioButton mRadio100;
	private RadioButton mRadio75;
	private RadioButton mRadio50;
	private RadioButton mRadio25;

	/**
	 * Obtained in onCreate before initView, which needs it to read the connected devices; it is
	 * used both to list devices and to send commands.
	 */
	private BluetoothUtil mBluetoothUtil;

	/**
	 * 选中的模式。
	 */
	private int mCheckedMode = -1;
	/**
	 * 功能模式TextView集合。
	 */
	private List<TextView> mFunctionModeTextViews = new ArrayList<TextView>();
	/**
	 * 定时器时间值已经被改变的TextView集合。
	 */
	private List<TextView> mValueChangedTextViews = new ArrayList<TextView>();
	/**
	 * Last dimmer percentage (100, 75, 50 or 25). It is set only while sendModeData builds the
	 * steady (8) command and is passed to MusicActivity.
	 */
	private int mBrightness;
	/**
	 * Colour position last sent for mode 22, kept as a byte; the seek range 0..29 always fits.
	 */
	private byte mProgress;
	/**
	 * Code of the last mode sent: 1 to 9, 21 or 22, and 0 until the user picks one.
	 */
	private int mMode;
	/**
	 * Receives timer hours, minutes and switch flags when the user saves.
	 */
	private SharedPreferencesUtil sp;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_function);
		mBluetoothUtil = BluetoothUtil.getInstance(this);
		sp = new SharedPreferencesUtil(this);
		// Runs last because it reads mBluetoothUtil and registers listeners that use sp.
		initView();
	}

	/*-------------------------------------------------------------------------------------*/
	private void initView()
	{
		//进入音乐模式
		TextView tvMusic = findViewById(R.id.function_tv_music);
		tvMusic.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Passes the last sent mode, brightness and colour position; before any selection
				// these are the field defaults of 0.
				Intent intent = new Intent(FunctionActivity.this, MusicActivity.class);
				intent.putExtra("Mode", mMode);
				intent.putExtra("Brightness", mBrightness);
				intent.putExtra("Progress", mProgress);
				startActivity(intent);
			}
		});
		mTvCombination = findViewById(R.id.function_tv_combination);
		mTvInWaves = findViewById(R.id.function_tv_in_waves);
		mTvSequential = findViewById(R.id.function_tv_sequential);
		mTvSloGlo = findViewById(R.id.function_tv_slo_glo);
		mTvChasing = findViewById(R.id.function_tv_chasing_flash);
		mTvSlowFade = findViewById(R.id.function_tv_slow_fade);
		mTvTwinkleFlash = findViewById(R.id.function_tv_twinkle_flash);
		mTvSteady = findViewById(R.id.function_tv_steady);
		mTvOff = findViewById(R.id.function_tv_off);
		mTvColorSelfChange = findViewById(R.id.function_tv_color_self_change);
		mTvColorSelfTunable = findViewById(R.id.function_tv_color_self_tunable);
		mSeekColor = findViewById(R.id.function_seekbar_color);
		// Stays disabled until colour-tunable mode is chosen. setMax(29) gives positions 0..29,
		// the value later written into one byte of the mode-22 command.
		mSeekColor.setEnabled(false);
		mSeekColor.setMax(29);
		mSeekColor.setOnSeekBarChangeListener(seekBarChangeListener);
		mTvFirstTimeOn = findViewById(R.id.function_tv_timer_first_on);
		mTvFirstTimeOff = findViewById(R.id.function_tv_timer_first_off);
		mTvSecondTimeOn = findViewById(R.id.function_tv_timer_second_on);
		mTvSecondTimeOff = findViewById(R.id.function_tv_timer_second_off);

		mTvBack = findViewById(R.id.function_tv_back);
		mTvSave = findViewById(R.id.function_tv_save);

		mTvTitle = findViewById(R.id.function_tv_title);
		mTvChooseTitle = findViewById(R.id.function_tv_choose_title);
		mTvDimmerTitle = findViewById(R.id.function_tv_dimmer_title);
		mTvTimerTitle = findViewById(R.id.function_tv_timer_title);
		mTvSettingTitle = findViewById(R.id.function_tv_setting_title);
		mTvTurnOnTitle = findViewById(R.id.function_tv_timer_turn_on_title);
		mTvTurnOffTitle = findViewById(R.id.function_tv_timer_turn_off_title);

		mTbtnFirstOnOff = findViewById(R.id.function_tbtn_first_on_off);
		mTbtnSecondOnOff = findViewById(R.id.function_tbtn_second_on_off);
		//亮度设置
		mRadioGroup = findViewById(R.id.function_radiogroup_dimmer);
		mRadio100 = findViewById(R.id.function_radiobutton_dimmer_100);
		mRadio75 = findViewById(R.id.function_radiobutton_dimmer_75);
		mRadio50 = findViewById(R.id.function_radiobutton_dimmer_50);
		mRadio25 = findViewById(R.id.function_radiobutton_dimmer_25);
		// Checked before the listener is attached further down, so starting the screen sends no
		// mode-8 command.
		mRadioGroup.check(R.id.function_radiobutton_dimmer_100);

		// The order here only matters for the highlighting loop in updateCheckedMode, which walks
		// every view in this list.
		mFunctionModeTextViews.add(mTvCombination);
		mFunctionModeTextViews.add(mTvInWaves);
		mFunctionModeTextViews.add(mTvSequential);
		mFunctionModeTextViews.add(mTvSloGlo);
		mFunctionModeTextViews.add(mTvChasing);
		mFunctionModeTextViews.add(mTvSlowFade);
		mFunctionModeTextViews.add(mTvTwinkleFlash);
		mFunctionModeTextViews.add(mTvSteady);
		mFunctionModeTextViews.add(mTvOff);
		mFunctionModeTextViews.add(mTvColorSelfChange);
		mFunctionModeTextViews.add(mTvColorSelfTunable);

		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/laok.ttf");
		mTvBack.setTypeface(typeface);
		mTvChasing.setTypeface(typeface);
		mTvCombination.setTypeface(typeface);
		mTvFirstTimeOff.setTypeface(typeface);
		mTvFirstTimeOn.setTypeface(typeface);
		mTvInWaves.setTypeface(typeface);
		mTvSave.setTypeface(typeface);
		mTvSecondTimeOff.setTypeface(typeface);
		mTvSecondTimeOn.setTypeface(typeface);
		mTvSequential.setTypeface(typeface);
		mTvSloGlo.setTypeface(typeface);
		mTvSlowFade.setTypeface(typeface);
		mTvSteady.setTypeface(typeface);
		mTvTwinkleFlash.setTypeface(typeface);

		mTvTitle.setTypeface(typeface);
		mTvChooseTitle.setTypeface(typeface);
		mTvDimmerTitle.setTypeface(typeface);
		mTvTimerTitle.setTypeface(typeface);
		mTvSettingTitle.setTypeface(typeface);
		mTvTurnOnTitle.setTypeface(typeface);
		mTvTurnOffTitle.setTypeface(typeface);

		mTvCombination.setOnClickListener(this);
		mTvInWaves.setOnClickListener(this);
		mTvSequential.setOnClickListener(this);
		mTvSloGlo.setOnClickListener(this);
		mTvChasing.setOnClickListener(this);
		mTvSlowFade.setOnClickListener(this);
		mTvTwinkleFlash.setOnClickListener(this);
		mTvSteady.setOnClickListener(this);
		mTvOff.setOnClickListener(this);
		mTvColorSelfChange.setOnClickListener(this);
		mTvColorSelfTunable.setOnClickListener(this);
		mTvFirstTimeOn.setOnClickListener(this);
		mTvFirstTimeOff.setOnClickListener(this);
		mTvSecondTimeOn.setOnClickListener(this);
		mTvSecondTimeOff.setOnClickListener(this);
		mTvBack.setOnClickListener(this);
		mTvSave.setOnClickListener(this);
		// Click rather than checked-change listeners react only to user taps. The setChecked calls
		// below, which restore saved state, therefore neither run this logic nor enable Save.
		mTbtnFirstOnOff.setOnClickListener(tbtnCheckedChangeListener);
		mTbtnSecondOnOff.setOnClickListener(tbtnCheckedChangeListener);
		mRadioGroup.setOnCheckedChangeListener(radioGroupCheckChangeListener);

		// When no device is connected, a ClockEntity built from null supplies the times and switch
		// flags shown.
		ClockEntity clockEntity = new ClockEntity(null);// 如果没有连接任何设备，哪里就设置为空的
		// Only the first connected device's record is displayed, although saving writes to every
		// connected device.
		List<BluetoothDevice> bluetoothDevices = mBluetoothUtil.getConnectedDevices();
		if (bluetoothDevices.size() > 0)
		{
			String mac = bluetoothDevices.get(0).getAddress();
			//如果连接了设备，则去查询数据库中对应mac的clock记录，并且显示
			ClockDB clockDB = new ClockDB(this);
			clockEntity = clockDB.selectClockByMac(mac);
			clockDB.close();
		}

		// Times must stay in HH:MM form, because the picker, setTimerValue and saveCurrentTimer
		// read the hour from characters 0–2 and the minute from 3–5.
		mTvFirstTimeOn.setText(StringUtil.addZeroString(clockEntity.getFirst_start_hour()) + ":" + StringUtil.addZeroString(clockEntity.getFirst_start_minute()));
		mTvFirstTimeOff.setText(StringUtil.addZeroString(clockEntity.getFirst_end_hour()) + ":" + StringUtil.addZeroString(clockEntity.getFirst_end_minute()));
		mTvSecondTimeOn.setText(StringUtil.addZeroString(clockEntity.getSecond_start_hour()) + ":" + StringUtil.addZeroString(clockEntity.getSecond_start_minute()));
		mTvSecondTimeOff.setText(StringUtil.addZeroString(clockEntity.getSecond_end_hour()) + ":" + StringUtil.addZeroString(clockEntity.getSecond_end_minute()));

		// A timer's two time views are clickable only while its switch is on, the same rule that
		// tbtnCheckedChangeListener applies.
		if (clockEntity.isFirst_on_off())
		{
			mTbtnFirstOnOff.setChecked(true);
			mTvFirstTimeOn.setEnabled(true);
			mTvFirstTimeOff.setEnabled(true);
		}
		else
		{
			mTbtnFirstOnOff.setChecked(false);
			mTvFirstTimeOn.setEnabled(false);
			mTvFirstTimeOff.setEnabled(false);
		}
		if (clockEntity.isSecond_on_off())
		{
			mTbtnSecondOnOff.setChecked(true);
			mTvSecondTimeOn.setEnabled(true);
			mTvSecondTimeOff.setEnabled(true);
		}
		else
		{
			mTbtnSecondOnOff.setChecked(false);
			mTvSecondTimeOn.setEnabled(false);
			mTvSecondTimeOff.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.function_tv_back:
				finish();
				break;
			//模式
			case R.id.function_tv_combination:
				// Each mode sends first and only then records mMode, so mMode matches the command
				// just sent. The codes 1–9, 21 and 22 are the ones sendModeData switches on.
				sendModeData(1);
				mMode = 1;
				updateCheckedMode(mTvCombination);
				break;
			case R.id.function_tv_in_waves:
				sendModeData(2);
				mMode = 2;
				updateCheckedMode(mTvInWaves);
				break;
			case R.id.function_tv_sequential:
				sendModeData(3);
				mMode = 3;
				updateCheckedMode(mTvSequential);
				break;
			case R.id.function_tv_slo_glo:
				sendModeData(4);
				mMode = 4;
				updateCheckedMode(mTvSloGlo);
				break;
			case R.id.function_tv_chasing_flash:
				sendModeData(5);
				mMode = 5;
				updateCheckedMode(mTvChasing);
				break;
			case R.id.function_tv_slow_fade:
				sendModeData(6);
				mMode = 6;
				updateCheckedMode(mTvSlowFade);
				break;
			case R.id.function_tv_twinkle_flash:
				sendModeData(7);
				mMode = 7;
				updateCheckedMode(mTvTwinkleFlash);
				break;
			case R.id.function_tv_steady:
				// The steady command also carries the level of whichever dimmer radio is checked
				// at this moment.
				sendModeData(8);
				mMode = 8;
				updateCheckedMode(mTvSteady);
				break;
			case R.id.function_tv_off:
				sendModeData(9);
				mMode = 9;
				updateCheckedMode(mTvOff);
				break;
			case R.id.function_tv_color_self_change:
				sendModeData(21);
				mMode = 21;
				updateCheckedMode(mTvColorSelfChange);
				break;
			case R.id.function_tv_color_self_tunable:
				sendModeData(22);
				mMode = 22;
				updateCheckedMode(mTvColorSelfTunable);
				break;
			case R.id.function_tv_timer_first_on:
				// Disabled time views receive no clicks, so the picker opens only while that
				// timer's switch is on.
				showTimePickerDialog(mTvFirstTimeOn);
				break;
			case R.id.function_tv_timer_first_off:
				showTimePickerDialog(mTvFirstTimeOff);
				break;
			case R.id.function_tv_timer_second_on:
				showTimePickerDialog(mTvSecondTimeOn);
				break;
			case R.id.function_tv_timer_second_off:
				showTimePickerDialog(mTvSecondTimeOff);
				break;
			case R.id.function_tv_save:
				saveCurrentTimer();
				break;
		}
	}

	/**
	 * 向灯发送模式data
	 * @param type 模式编号
	 */
	private void sendModeData(int type)
	{
		// Starts with the mode-1 command, which is what gets sent for any type not matched below.
		byte[] data = MessageUtil.SEND_NINE_TYPE_ONE;
		switch (type)
		{
			case 1:
				data = MessageUtil.SEND_NINE_TYPE_ONE;
				break;
			case 2:
				data = MessageUtil.SEND_NINE_TYPE_TWO;
				break;
			case 3:
				data = MessageUtil.SEND_NINE_TYPE_THREE;
				break;
			case 4:
				data = MessageUtil.SEND_NINE_TYPE_FOUR;
				break;
			case 5:
				data = MessageUtil.SEND_NINE_TYPE_FIVE;
				break;
			case 6:
				data = MessageUtil.SEND_NINE_TYPE_SIX;
				break;
			case 7:
				data = MessageUtil.SEND_NINE_TYPE_SEVEN;
				break;
			case 8:
				// Maps the checked radio to its command: 100→BRIGHT_THREE, 75→BRIGHT_TWO,
				// 50→BRIGHT_ONE, 25→BRIGHT_ZERO. With no radio checked (id -1), nothing matches,
				// the default command stays and mBrightness is unchanged.
				switch (mRadioGroup.getCheckedRadioButtonId())
				{
					case R.id.function_radiobutton_dimmer_100:
						mBrightness = 100;
						data = MessageUtil.SEND_NINE_TYPE_EIGHT_BRIGHT_THREE;
						break;
					case R.id.function_radiobutton_dimmer_75:
						mBrightness = 75;
						data = MessageUtil.SEND_NINE_TYPE_EIGHT_BRIGHT_TWO;
						break;
					case R.id.function_radiobutton_dimmer_50:
						mBrightness = 50;
						data = MessageUtil.SEND_NINE_TYPE_EIGHT_BRIGHT_ONE;
						break;
					case R.id.function_radiobutton_dimmer_25:
						mBrightness = 25;
						data = MessageUtil.SEND_NINE_TYPE_EIGHT_BRIGHT_ZERO;
						break;
				}
				break;
			case 9:
				data = MessageUtil.SEND_COMMON_LIGHT_OFF;
				break;
			case 21://自动变色
				data = MessageUtil.SEND_COLOR_TYPE_ONE;
				break;
			case 22://设置色彩
				data = MessageUtil.SEND_COLOR_TYPE_TWO;
				// The seek position goes into index 3 of the command array. For example, progress
				// 17 sends 17 there and also leaves mProgress at 17.
				data[3] = (byte) mSeekColor.getProgress();
				mProgress = data[3];
				break;
		}

		// Sends the same array to each device in the BLE service's current list. With none
		// connected nothing is sent, but callers still update mMode and the highlight.
		for (BluetoothDevice bluetoothDevice : mBluetoothUtil.getBleService().getConnectedDevices())
		{
			mBluetoothUtil.send(bluetoothDevice.getAddress(), data, true);
		}
	}

	/**
	 * 当滑块被改变的时候
	 */
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			// Fires only for user drags because of the fromUser check, so programmatic progress
			// changes send nothing. Each drag step re-sends the full mode-22 command, so one slide
			// can send many commands.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if (fromUser)//只有滑动条被滑动时
				{
					sendModeData(22);
					mMode = 22;
				}
			}
		};

	/**
	 * 定时器开关
	 */
	private View.OnClickListener tbtnCheckedChangeListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View buttonView)
			{
				// Either switch enables or disables its own pair of time views and then enables
				// Save, so a switch change alone can be saved without any time being edited.
				switch (buttonView.getId())
				{
					case R.id.function_tbtn_first_on_off:
						if (mTbtnFirstOnOff.isChecked())
						{
							mTvFirstTimeOn.setEnabled(true);
							mTvFirstTimeOff.setEnabled(true);
						}
						else
						{
							mTvFirstTimeOn.setEnabled(false);
							mTvFirstTimeOff.setEnabled(false);
						}
						mTvSave.setEnabled(true);
						break;
					case R.id.function_tbtn_second_on_off:
						if (mTbtnSecondOnOff.isChecked())
						{
							mTvSecondTimeOn.setEnabled(true);
							mTvSecondTimeOff.setEnabled(true);
						}
						else
						{
							mTvSecondTimeOn.setEnabled(false);
							mTvSecondTimeOff.setEnabled(false);
						}
						mTvSave.setEnabled(true);
						break;
				}
			}
		};

	/**
	 * dimmer
	 */
	private RadioGroup.OnCheckedChangeListener radioGroupCheckChangeListener = new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
			{
				// Any dimmer change re-sends steady mode at the new level and sets mMode to 8, but
				// it leaves the mode highlight untouched.
				sendModeData(8);
				mMode = 8;
			}
		};

	/*------------------------------------------------------------------------------------------------*/

	/**
	 * 打开dialog 然后调用setTimerValue回调设置时间
	 */
	private void showTimePickerDialog(TextView textView)
	{
		// The 10:10 fallback is used only when the view is none of the four timer views.
		int initHour = 10;
		int initMinute = 10;
		if (textView.equals(mTvFirstTimeOn))
		{
			// Parses HH:MM: for "08:05", substring(0,2) gives 8 and substring(3,5) gives 5. Text
			// of any other shape makes parseInt or substring throw.
			initHour = Integer.parseInt(mTvFirstTimeOn.getText().toString().substring(0, 2));
			initMinute = Integer.parseInt(mTvFirstTimeOn.getText().toString().substring(3, 5));
		}
		else if (textView.equals(mTvFirstTimeOff))
		{
			initHour = Integer.parseInt(mTvFirstTimeOff.getText().toString().substring(0, 2));
			initMinute = Integer.parseInt(mTvFirstTimeOff.getText().toString().substring(3, 5));
		}
		else if (textView.equals(mTvSecondTimeOn))
		{
			initHour = Integer.parseInt(mTvSecondTimeOn.getText().toString().substring(0, 2));
			initMinute = Integer.parseInt(mTvSecondTimeOn.getText().toString().substring(3, 5));
		}
		else if (textView.equals(mTvSecondTimeOff))
		{
			initHour = Integer.parseInt(mTvSecondTimeOff.getText().toString().substring(0, 2));
			initMinute = Integer.parseInt(mTvSecondTimeOff.getText().toString().substring(3, 5));
		}
		// Built with the target view and the current time, so the dialog opens at the value
		// already shown.
		TimePickerDialog timePickerDialog = new TimePickerDialog(this, textView, initHour, initMinute);
		timePickerDialog.show();
	}

	/**
	 * time开关值已经改变，保存当前值。 需要更新edit界面显示
	 */
	private void saveCurrentTimer()
	{
		String hourValue = "";
		String minuteValue = "";
		int hour = 0;
		int minute = 0;
		// Only views changed since the last save are written to preferences. A view changed twice
		// appears twice and is written twice with the same final text.
		for (TextView tv : mValueChangedTextViews)
		{
			String timeString = tv.getText().toString();
			hourValue = timeString.substring(0, 2);
			minuteValue = timeString.substring(3, 5);

			hour = Integer.parseInt(hourValue);
			minute = Integer.parseInt(minuteValue);

			if (tv.equals(mTvFirstTimeOn))
			{
				sp.setFirstTimerOnHour(hour);
				sp.setFirstTimerOnMinute(minute);
			}
			else if (tv.equals(mTvFirstTimeOff))
			{
				sp.setFirstTimerOffHour(hour);
				sp.setFirstTimerOffMinute(minute);
			}
			else if (tv.equals(mTvSecondTimeOn))
			{
				sp.setSecondTimerOnHour(hour);
				sp.setSecondTimerOnMinute(minute);
			}
			else if (tv.equals(mTvSecondTimeOff))
			{
				sp.setSecondTimerOffHour(hour);
				sp.setSecondTimerOffMinute(minute);
			}
		}

		// Both switch flags are written on every save, whether or not any time changed.
		if (mTbtnFirstOnOff.isChecked())
		{
			sp.setFirstTimerOnOff(true);
		}
		else
		{
			sp.setFirstTimerOnOff(false);
		}
		if (mTbtnSecondOnOff.isChecked())
		{
			sp.setSecondTimerOnOff(true);
		}
		else
		{
			sp.setSecondTimerOnOff(false);
		}

		ClockDB clockDB = new ClockDB(this);
		// For each connected device, stores all four times and both switches under its address
		// before MessageUtil.getClockData builds that device's two clock commands. That order is
		// kept here.
		for (final BluetoothDevice bluetoothDevice : mBluetoothUtil.getBleService().getConnectedDevices())
		{
			clockDB.insertClock(bluetoothDevice.getAddress(), mTbtnFirstOnOff.isChecked(), mTvFirstTimeOn.getText().toString(), mTvFirstTimeOff.getText().toString(), mTbtnSecondOnOff.isChecked(), mTvSecondTimeOn.getText().toString(), mTvSecondTimeOff.getText().toString());
			byte[][] datas = MessageUtil.getClockData(this, bluetoothDevice.getAddress());
			final byte[] firstClockOnData = datas[0];
			final byte[] secondClockOnData = datas[1];
			mBluetoothUtil.send(bluetoothDevice.getAddress(), firstClockOnData, true);
			// 第二个定时数据延迟50ms再发送
			new Handler().postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						mBluetoothUtil.send(bluetoothDevice.getAddress(), secondClockOnData, true);
					}
				}, 50);
		}
		// Closed right after the loop, because the delayed sends use only the captured arrays and
		// not the database.
		clockDB.close();

		// Clearing the list and disabling Save marks the screen as saved; a later time change or
		// switch tap enables Save again.
		mValueChangedTextViews.clear();
		mTvSave.setEnabled(false);
		//通知edit界面更新listview的显示
		sendBroadcast(new Intent(Actions.ACTION_UPDATE_EDIT_LISTVIEW));
	}

	/**
	 * 回调方法，选择时间后若与当前显示不同则更新显示并记录被改变的TextView
	 * 
	 * @param tv 对应的时间TextView
	 * @param hour
	 * @param minute
	 */
	public void setTimerValue(TextView tv, int hour, int minute)
	{
		// Compares the pick with the text shown, so choosing the same time changes nothing: the
		// preference flag is left alone and Save is not enabled.
		String timeString = tv.getText().toString();
		int tempHour = Integer.parseInt(timeString.substring(0, 2));
		int tempMinute = Integer.parseInt(timeString.substring(3, 5));
		if (tempHour != hour || tempMinute != minute)
		{
			tv.setText(StringUtil.addZeroString(hour) + ":" + StringUtil.addZeroString(minute));

			sp.setIsTimerSaved(false);

			// Records which view changed so saveCurrentTimer knows which preference keys to write.
			if (tv.equals(mTvFirstTimeOn))
				mValueChangedTextViews.add(mTvFirstTimeOn);
			else if (tv.equals(mTvFirstTimeOff))
				mValueChangedTextViews.add(mTvFirstTimeOff);
			else if (tv.equals(mTvSecondTimeOn))
				mValueChangedTextViews.add(mTvSecondTimeOn);
			else if (tv.equals(mTvSecondTimeOff))
				mValueChangedTextViews.add(mTvSecondTimeOff);

			mTvSave.setEnabled(true);
		}
	}

	/**
	 * 设置选中的模式
	 * @param tv 被选中的模式TextView
	 */
	private void updateCheckedMode(TextView tv)
	{
		// The dimmer radios are usable only in steady mode and the seek bar only in colour-tunable
		// mode; every other mode disables both.
		if (tv.equals(mTvSteady))
		{
			mRadio100.setEnabled(true);
			mRadio75.setEnabled(true);
			mRadio50.setEnabled(true);
			mRadio25.setEnabled(true);
		}
		else
		{
			mRadio100.setEnabled(false);
			mRadio75.setEnabled(false);
			mRadio50.setEnabled(false);
			mRadio25.setEnabled(false);
		}

		if (tv.equals(mTvColorSelfTunable))
		{
			mSeekColor.setEnabled(true);
		}
		else
		{
			mSeekColor.setEnabled(false);
		}
		// Resets every mode view to the normal colour and background, then gives the checked look
		// only to the view passed in, so exactly one mode appears selected.
		for (TextView textView : mFunctionModeTextViews)
		{
			if (textView.equals(tv))
			{
				textView.setTextColor(getResources().getColor(R.color.function_textview_color_checked_selector));
				textView.setBackground(getResources().getDrawable(R.drawable.function_mode_textview_bg_checked_selector));
			}
			else
			{
				textView.setTextColor(getResources().getColor(R.color.function_textview_color_normal_selector));
				textView.setBackground(getResources().getDrawable(R.drawable.function_mode_textview_bg_normal_selector));
			}
		}
	}

	/**
	 * Switches between the two colour modes. The selected view is disabled so it cannot be tapped
	 * again, the other is enabled, and the seek bar is enabled only when tunable is selected.
	 */
	private void updateColorChecked(TextView tv)
	{
		if (tv.equals(mTvColorSelfChange))
		{
			mTvColorSelfChange.setEnabled(false);
			mTvColorSelfTunable.setEnabled(true);
			mSeekColor.setEnabled(false);
			mTvColorSelfChange.setTextColor(getResources().getColor(R.color.function_textview_color_checked_selector));
			mTvColorSelfChange.setBackground(getResources().getDrawable(R.drawable.function_mode_textview_bg_checked_selector));
			mTvColorSelfTunable.setTextColor(getResources().getColor(R.color.function_textview_color_normal_selector));
			mTvColorSelfTunable.setBackground(getResources().getDrawable(R.drawable.function_mode_textview_bg_normal_selector));
		}
		else
		{
			mTvColorSelfChange.setEnabled(true);
			mTvColorSelfTunable.setEnabled(false);
			mSeekColor.setEnabled(true);
			mTvColorSelfChange.setTextColor(getResources().getColor(R.color.function_textview_color_normal_selector));
			mTvColorSelfChange.setBackground(getResources().getDrawable(R.drawable.function_mode_textview_bg_normal_selector));
			mTvColorSelfTunable.setTextColor(getResources().getColor(R.color.function_textview_color_checked_selector));
			mTvColorSelfTunable.setBackground(getResources().getDrawable(R.drawable.function_mode_textview_bg_checked_selector));
		}
	}
}
