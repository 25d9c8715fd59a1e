/*
 * Builds command byte frames that start with 0xAD and a command byte. Fixed frames are kept as
 * constants. The time frame and the two timer frames are filled in from the current time and from
 * settings stored per device address. Hex helpers convert between byte arrays and lowercase hex
 * text, which BluetoothUtil uses for logging.
 */
package com.telvitor.zhenda02.util;

import android.content.Context;

import com.telvitor.zhenda02.db.ClockDB;
import com.telvitor.zhenda02.entity.ClockEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MessageUtil {
	
	public static final byte[] SEND_NINE_TYPE_ONE 	= { (byte) 0xAD, 0x01, 0x01};
	public static final byte[] SEND_NINE_TYPE_TWO 	= { (byte) 0xAD, 0x01, 0x02};
	public static final byte[] SEND_NINE_TYPE_THREE = { (byte) 0xAD, 0x01, 0x03};
	public static final byte[] SEND_NINE_TYPE_FOUR 	= { (byte) 0xAD, 0x01, 0x04};
	public static final byte[] SEND_NINE_TYPE_FIVE 	= { (byte) 0xAD, 0x01, 0x05};
	public static final byte[] SEND_NINE_TYPE_SIX 	= { (byte) 0xAD, 0x01, 0x06};
	public static final byte[] SEND_NINE_TYPE_SEVEN = { (byte) 0xAD, 0x01, 0x07};
	public static final byte[] SEND_NINE_TYPE_EIGHT_BRIGHT_ZERO 	= { (byte) 0xAD, 0x01, 0x08, 0x00};
	public static final byte[] SEND_NINE_TYPE_EIGHT_BRIGHT_ONE 	= { (byte) 0xAD, 0x01, 0x08, 0x01};
	public static final byte[] SEND_NINE_TYPE_EIGHT_BRIGHT_TWO 	= { (byte) 0xAD, 0x01, 0x08, 0x02};
	public static final byte[] SEND_NINE_TYPE_EIGHT_BRIGHT_THREE = { (byte) 0xAD, 0x01, 0x08, 0x03};

	public static final byte[] SEND_COLOR_TYPE_ONE 	= { (byte) 0xAD, 0x02, 0x01};
	public static final byte[] SEND_COLOR_TYPE_TWO 	= { (byte) 0xAD, 0x02, 0x02, 0x00};
	
	public static final byte[] SEND_COMMON_LIGHT_ON 		= { (byte) 0xAD, 0x03, 0x01};
	public static final byte[] SEND_COMMON_LIGHT_OFF 		= { (byte) 0xAD, 0x03, 0x00};
	
	public static final byte[] SEND_FIRST_CLOCK 	= { (byte) 0xAD, 0x04, 0x00, 0x00, 0x00, 0x00, 0x00};
	public static final byte[] SEND_SECOND_CLOCK 	= { (byte) 0xAD, 0x05, 0x00, 0x00, 0x00, 0x00, 0x00};
	
	/**
	 * Produces 9 bytes: 0xAD, 0x06, then second, minute, hour, day and month as binary values
	 * taken from the "ssmmHHddMMyyyy" text, then the year in two bytes, low byte first.
	 */
	public static byte[] getRTCData() {
		byte[] rtcSingle = new byte[]{(byte) 0xAD, 0x06};
        byte[] rtcTime = new byte[7];
        byte[] message = new byte[9];
        String dateValue = new SimpleDateFormat("ssmmHHddMMyyyy", Locale.getDefault()).format(new Date());
        for (int i = 0; i < 5; i++) {
            String tmp = dateValue.substring(i * 2, (i + 1) * 2);
            if (i < 3) {
                rtcTime[i] = Byte.parseByte(tmp);
            } else {
                rtcTime[i] = (byte) (Integer.parseInt(tmp));
            }
        }
        // Writes the year as four hex digits; the first pair goes to index 6 and the second to
        // index 5, so hex 07e8 gives 0xe8 then 0x07.
        String yearHex = String.format("%04x", Integer.parseInt(dateValue.substring(10, 14)));
        for (int i = 0; i < 2; i++) {
            rtcTime[7 - i - 1] = (byte) (Integer.parseInt(yearHex.substring(i * 2, (i + 1) * 2), 16));
        }
        System.arraycopy(rtcSingle, 0, message, 0, 2);
        System.arraycopy(rtcTime, 0, message, 2, 7);
        return message;
	}

	/**
	 * Fills two 7-byte frames from the stored schedule for this address: byte 2 is the on/off
	 * flag, and bytes 3 to 6 are start hour, start minute, end hour and end minute. The templates
	 * are cloned so the shared constants stay zeroed.
	 */
	public static byte[][] getClockData(Context context, String mac) {
		byte[] firstClock = SEND_FIRST_CLOCK.clone();
		ClockDB db = new ClockDB(context);
		ClockEntity clockEntity = db.selectClockByMac(mac);
		db.close();
		if(clockEntity.isFirst_on_off())
			firstClock[2] = 0x01;
		else
			firstClock[2] = 0x00;
		firstClock[3] = (byte) clockEntity.getFirst_start_hour();
		firstClock[4] = (byte) clockEntity.getFirst_start_minute();
		firstClock[5] = (byte) clockEntity.getFirst_end_hour();
		firstClock[6] = (byte) clockEntity.getFirst_end_minute();
		
		byte[] secondClock = SEND_SECOND_CLOCK.clone();
		if(clockEntity.isSecond_on_off())
			secondClock[2] = 0x01;
		else 
			secondClock[2] = 0x00;
		secondClock[3] = (byte) clockEntity.getSecond_start_hour();
		secondClock[4] = (byte) clockEntity.getSecond_start_minute();
		secondClock[5] = (byte) clockEntity.getSecond_end_hour();
		secondClock[6] = (byte) clockEntity.getSecond_end_minute();
		
		return new byte[][]{firstClock, secondClock};

	}
	
	/**
	 * Takes characters in pairs, so an odd trailing character is dropped; for example, "a5ff"
	 * gives {0xa5, 0xff}.
	 */
	public static byte[] HexString2Bytes(String src){  
        byte[] ret = new byte[src.length()/2];  
        byte[] tmp = src.getBytes();  
        for(int i=0; i<src.length()/2; i++){  
            ret[i] = uniteBytes(tmp[i*2], tmp[i*2+1]);  
        }  
        return ret;  
    }
	
	/**
	 * Writes each byte as two lowercase hex digits, with a leading zero when needed; for example,
	 * {0x0a, 0xff} gives "0aff". Null or empty input returns null.
	 */
	public static String Bytes2HexString(byte[] b) {
		String ret = "";
		if(b!=null && b.length>0 ) {
			for (int i = 0; i < b.length; i++) {
				String hex = Integer.toHexString(b[i] & 0xFF);
				if (hex.length() < 2) {
					ret += 0;
				}
				ret += hex;
			}
		}else {
			return null;
		}
		return ret;
	}
	
	/**
	 * Decodes each ASCII hex digit with Byte.decode, shifts the first into the high nibble and
	 * XORs in the second: 'a','5' gives 0xa0 ^ 0x05 = 0xa5. A non-hex character throws
	 * NumberFormatException.
	 */
	public static byte uniteBytes(byte src0, byte src1) {  
        byte _b0 = Byte.decode("0x" + new String(new byte[]{src0}));  
        _b0 = (byte)(_b0 << 4);  
        byte _b1 = Byte.decode("0x" + new String(new byte[]{src1}));  
        return (byte)(_b0 ^ _b1);
    }
}
