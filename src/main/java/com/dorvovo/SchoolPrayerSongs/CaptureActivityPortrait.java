/*
 * Portrait capture screen handed to the QR scanner launched from the connect button.
 */
package com.dorvovo.SchoolPrayerSongs;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureActivityPortrait extends CaptureActivity {
}
