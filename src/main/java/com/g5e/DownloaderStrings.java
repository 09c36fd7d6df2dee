/*
 * Collects the string resource IDs that the expansion downloader code refers to, as plain int
 * constants grouped by prefix: state_ for download states, text_ for dialog text and buttons, and
 * notification_ for notification text. Each field is a compile-time constant, so code that reads
 * it gets the number copied in when it is compiled and has to be rebuilt if a value here changes.
 */
package com.g5e;

/** String resource IDs used by the expansion downloader. */
public final class DownloaderStrings {
	/**
	 * Fields are not in ID order; code refers to them by name, so their order here carries no
	 * meaning.
	 */
	public final static int text_close = 0x7f08005b;

	public final static int text_button_cancel = 0x7f08005e;

	public final static int state_fetching_url = 0x7f080048;

	public final static int state_failed_cancelled = 0x7f080056;

	public final static int state_paused_roaming = 0x7f080051;

	public final static int state_unknown = 0x7f080046;

	public final static int state_failed_unlicensed = 0x7f080053;

	public final static int state_connecting = 0x7f080049;

	public final static int state_completed = 0x7f08004b;
	
	public final static int text_paused_cellular = 0x7f080058;
    
    public final static int text_button_resume_cellular = 0x7f080059;
    
    public final static int text_button_wifi_settings = 0x7f08005a;
    
    public final static int text_button_no = 0x7f08005d;
    
    public final static int text_button_yes = 0x7f08005c;
	
	public final static int state_downloading = 0x7f08004a;

	public final static int state_failed_fetching_url = 0x7f080054;

	public final static int state_failed_sdcard_full = 0x7f080055;

	public final static int notification_download_complete = 0x7f080043;

	public final static int state_paused_wifi_unavailable = 0x7f08004f;

	public final static int state_failed = 0x7f080057;

	public final static int notification_download_failed = 0x7f080044;

	public final static int state_idle = 0x7f080047;

	public final static int state_paused_by_request = 0x7f08004e;

	public final static int state_paused_network_setup_failure = 0x7f08004d;

	public final static int state_paused_network_unavailable = 0x7f08004c;

	public final static int state_paused_sdcard_unavailable = 0x7f080052;

	public final static int state_paused_wifi_disabled = 0x7f080050;

	public final static int notification_time_remaining = 0x7f080045;
}
