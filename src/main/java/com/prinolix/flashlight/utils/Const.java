/*
 * Shared string keys for Intent extras, plus two constant values. TorchSwitch reads and writes the
 * toggle, strobe and morse keys, and the controller receives them again under the same names.
 */
package com.prinolix.flashlight.utils;

public class Const {
	public static final String KEY_SOS = "key_sos";
	public static final String KEY_MORSE_DATA = "key_morse_data";
	public static final String KEY_ORIGIN_MORSE_DATA = "key_origin_morse_data";
	public static final String KEY_AUTO = "key_auto";
	public static final String KEY_SCREEN = "key_screen";
	public static final String KEY_COLOR = "key_color";
	public static final String KEY_HIDE = "key_hide";
	public static final String KEY_LIGHT_STATE = "key_light_state";
	/**
	 * Senders must pass this as the string "true" or "false", because the receiver parses it from
	 * a String extra.
	 */
	public static final String KEY_TOGGLE_ONOFF = "key_toggle_onoff";

	public static final String KEY_DEVICE_HAS_FLASH = "key_device_has_flash";
	/**
	 * Arrives at the receiver as a numeric string and is forwarded to the controller as an int.
	 */
	public static final String KEY_STROBE_LEVEL = "key_strobe_level";
	public static final String KEY_AUTO_OFF_TIME = "key_auto_off_time";

	/**
	 * Unlike the other keys, this one and the next are not final, so they can be reassigned at
	 * runtime.
	 */
	public static String KEY_SHOW_DIALOG_PURCHASE_PRO_COUNT = "key_purchase_pro_count";
	public static String KEY_DISABLE_SHOW_PURCHASE_DIALOG = "key_disable_show_purchase_dialog";

	public static final int SHOW_PURCHASE_DIALOG_AFTER = 10;
	public static final String FEEDBACK_MAIL = "contact@apps.example";
}
