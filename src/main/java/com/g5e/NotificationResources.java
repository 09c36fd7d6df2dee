/*
 * Lists view IDs in the download notification layout as compile-time constants, so each value must
 * equal the ID of its view in that layout or lookups will find the wrong view.
 */
package com.g5e;

/**
 * Provides the resource IDs of various elements of the download notification
 * layout. Must match the layout attributes.
 */
public final class NotificationResources
{
    public final static int notificationLayout = 0x7f0b003f;

    public final static int appIcon = 0x7f0b0040;

    public final static int progress_text = 0x7f0b0041;

    public final static int title = 0x7f0b0042;

    public final static int progress_bar_frame = 0x7f0b0044;

    public final static int time_remaining = 0x7f0b0043;

    public final static int progress_bar = 0x7f0b0045;

    public final static int description = 0x7f0b0046;
}
