/*
 * Shows the about screen by inflating the activity_about layout when the activity is created.
 */
package com.dorvovo.SchoolPrayerSongs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class about extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
