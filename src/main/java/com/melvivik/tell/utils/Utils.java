/*
 * Constants only, and the class cannot be instantiated: a debug switch, two fixed numeric codes
 * and relative paths to sound files.
 */
package com.melvivik.tell.utils;

public class Utils {
	//Debug Flag
	public static final boolean DEBUG_MODE = true;

	//PASSCODE
	public static final String SETTINGS_PASSCODE = "200314";
	public static final String ACCESS_CODE = "83547007";

	/**
	 * Paths use the same asset-relative form that SoundUtils.playSound opens.
	 */
	public static final String MIC_CALIB_INST_FILE = "Sounds/FM_mic_VO_alt2.mp3";
    public static final String VOLUME_CALIB_INST_FILE = "Sounds/FM_volume_VO_alt2.mp3";
    public static final String VOLUME_CALIB_MUSIC_FILE = "Sounds/Waiting_to_be_cool_Mix_v1.mp3";
	public static final String NEXT_SOUND_FILE = "Sounds/TELL_next_transition_04.mp3";

	private Utils(){}
}
