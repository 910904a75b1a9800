package com.seldato.ble.utils;

import com.seldato.ble.model.BleConstants;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Byte and time formatting shared by the screens, BleManager and DataManager.
 */
public class DataUtils {

    /**
     * Upper-case hex pairs split by one space, e.g. {0x01, 0xAB} gives "01 AB".
     */
    public static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // For a byte, %X prints the unsigned value, so (byte) 0xFF gives "FF", not "FFFFFFFF".
            // An empty array gives "".
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /**
     * The text's UTF-8 bytes, as they are written to the device.
     */
    public static byte[] stringToBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * "string" shows the bytes as UTF-8 text; any other format shows them as hex.
     */
    public static String formatData(byte[] data, String format) {
        if (BleConstants.DATA_FORMAT_STRING.equals(format)) {
            // Malformed UTF-8 decodes to replacement characters instead of throwing.
            return new String(data, StandardCharsets.UTF_8);
        }
        return bytesToHex(data);
    }

    public static String formatTimestamp(long timestamp) {
        // Builds a new formatter on each call because SimpleDateFormat must not be shared between
        // threads. Uses the default time zone.
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(timestamp));
    }

    public static String formatDateTime(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(timestamp));
    }
}
