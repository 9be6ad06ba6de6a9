/*
 * Drives a player for three bundled school songs, either on the phone or on a paired desktop
 * server. A QR scan gives a name, host and port, and ConnectTask starts a TCPClient in the
 * background. While mTcpClient is non-null, every button sends a short text command ("S1"–"S3",
 * "Play", "Pause", "Stop", "VUP", "VDN", "Exit") instead of driving the local MediaPlayer.
 * arrayList is the log shown through MyCustomAdapter, so each change to it is followed by
 * notifyDataSetChanged. Local playback updates the seek bar once per second through a Handler
 * chain started in mpSeekBar.
 */
package com.dorvovo.SchoolPrayerSongs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity {
    /**
     * ServerName, IP and PORT are filled from a scanned code in onActivityResult before
     * ConnectTask reads them; 1001 and the empty host apply only until then.
     */
    public String ServerName;
    public String IP = "";
    public int PORT = 1001;
    /**
     * Non-null means remote mode: every handler checks this first and skips its local branch. It
     * is assigned on the background thread in ConnectTask and set to null by the disconnect button
     * and onDestroy.
     */
    private TCPClient mTcpClient;
    private ListView mList;
    /**
     * The same list object is held by mAdapter, so edits here appear in the ListView once
     * notifyDataSetChanged is called.
     */
    public ArrayList<String> arrayList;
    public MyCustomAdapter mAdapter;
    private Button send;
    private MediaPlayer mp;
    private SeekBar seekBar;
    private TextView tvDuration;
    private Handler handler;
    private Runnable runnable;
    private boolean paused = false;
    /**
     * 0 means no song is selected locally; 1, 2 and 3 match the Tamil, flag and national radio
     * buttons.
     */
    private byte songID = 0;
    /**
     * STOPPED, PAUSED and PLAYING are the values RemoteStatus takes.
     */
    private byte STOPPED = 0;
    private byte PAUSED = 1;
    private byte PLAYING = 2;
    /**
     * Starts at 0, the same value as STOPPED, so the first press of send while connected sends
     * "Play".
     */
    private byte RemoteStatus;

    /**
     * Builds the screen and wires every control; each listener branches on mTcpClient to choose
     * remote or local behaviour.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // permitAll lifts StrictMode thread-policy checks on the UI thread, where the click
        // handlers below call mTcpClient.sendMessage.
        android.os.StrictMode.ThreadPolicy policy = new android.os.StrictMode.ThreadPolicy.Builder().permitAll().build();
        android.os.StrictMode.setThreadPolicy(policy);

        setContentView(R.layout.activity_main);

        // nextInt(11) + 1 yields 1 to 11. Only 1 to 10 have a case below, so a draw of 11 leaves
        // the layout's own background.
        int pic = (new Random()).nextInt(11) + 1;

        ConstraintLayout bgElement = findViewById(R.id.relativeLayout);

        switch (pic) {
            case 1:
                bgElement.setBackgroundResource(R.drawable.bg1);
                break;
            case 2:
                bgElement.setBackgroundResource(R.drawable.bg2);
                break;
            case 3:
                bgElement.setBackgroundResource(R.drawable.bg3);
                break;
            case 4:
                bgElement.setBackgroundResource(R.drawable.bg4);
                break;
            case 5:
                bgElement.setBackgroundResource(R.drawable.bg5);
                break;
            case 6:
                bgElement.setBackgroundResource(R.drawable.bg6);
                break;
            case 7:
                bgElement.setBackgroundResource(R.drawable.bg7);
                break;
            case 8:
                bgElement.setBackgroundResource(R.drawable.bg8);
                break;
            case 9:
                bgElement.setBackgroundResource(R.drawable.bg9);
                break;
            case 10:
                bgElement.setBackgroundResource(R.drawable.bg10);
                break;
        }

        // Created on the UI thread, so the ticks posted in mpSeekBar run there and may touch
        // views.
        handler = new Handler();
        seekBar = findViewById(R.id.seekBar);

        arrayList = new ArrayList<>();
        mList = findViewById(R.id.list);
        mAdapter = new MyCustomAdapter(this, arrayList);
        mList.setAdapter(mAdapter);

        Button chooseDev = findViewById(R.id.btnConnect);
        send = findViewById(R.id.btnSend);
        Button btnStop = findViewById(R.id.btnStop);
        tvDuration = findViewById(R.id.tvDuration);
        Button btnDisconnect = findViewById(R.id.btndisconnect);
        Button btnvolumeup = findViewById(R.id.btnvolumeup);
        Button btnvolumedown = findViewById(R.id.btnvolumedown);
        TextView tvmusiccredit = findViewById(R.id.tvmusiccredit);
        // A TextView only scrolls marquee text while selected, so the credit line needs this to
        // move.
        tvmusiccredit.setSelected(true);

        final RadioGroup radiogroupSong = findViewById(R.id.radiogroupSong);
        radiogroupSong.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                // This will get the radiobutton that has changed in its check state
                RadioButton checkedRadioButton = findViewById(i);
                // -1 means the selection was cleared
                if (i == -1) {
                    return;
                }

                // Keeps at most one "… Selected" line at the end of the log: the previous
                // selection's line is dropped before a new one is added.
                if (arrayList.size() != 0 && arrayList.get(arrayList.size() - 1).contains("Selected")) {
                    arrayList.remove(arrayList.size() - 1);
                    mAdapter.notifyDataSetChanged();
                }

                //first check if already something is playing then stop
                switch (checkedRadioButton.getId()) {
                    case R.id.radiobuttonTamil:
                        // Remote mode: only the song-selection command goes to the server. A
                        // remote song that was playing is shown as stopped, and songID and mp stay
                        // untouched.
                        if (mTcpClient != null) {
                            if (RemoteStatus == PLAYING) {
                                send.setBackgroundResource(R.drawable.selector_play);
                                RemoteStatus = STOPPED;
                            }

                            //select the song on the server
                            mTcpClient.sendMessage("S1");
                            // Leaving here skips the local player setup below, so the local player
                            // and songID only change when not connected.
                            break;
                        }

                        // Local mode: the old player is stopped, reset and released before a new
                        // one is created, so only one MediaPlayer holds resources at a time. The
                        // log is cleared only if that player was playing.
                        songID = 1;
                        if (mp != null) {
                            if (mp.isPlaying()) {
                                send.setBackgroundResource(R.drawable.selector_play);
                                paused = false;
                                arrayList.clear();
                            }
                            mp.stop();
                            mp.reset();
                            mp.release();
                        }
                        mp = MediaPlayer.create(getApplicationContext(), R.raw.tamil);
                        // At the end of the track the pending seek-bar tick is removed and the bar
                        // and time label go back to zero.
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                handler.removeCallbacks(runnable);
                                send.setBackgroundResource(R.drawable.selector_play);
                                seekBar.setProgress(0);
                                tvDuration.setText("00:00/00:00");
                            }
                        });

                        arrayList.add("Tamil Thaai Vaazhthu Selected");
                        mAdapter.notifyDataSetChanged();
                        break;
                    // Same steps as the Tamil case, with command "S2", songID 2 and the flag
                    // recording.
                    case R.id.radiobuttonFlag:
                        if (mTcpClient != null) {
                            if (RemoteStatus == PLAYING) {
                                send.setBackgroundResource(R.drawable.selector_play);
                                RemoteStatus = STOPPED;
                            }

                            //select the song on the server
                            mTcpClient.sendMessage("S2");
                            break;
                        }

                        songID = 2;
                        if (mp != null) {
                            if (mp.isPlaying()) {
                                send.setBackgroundResource(R.drawable.selector_play);
                                paused = false;
                                arrayList.clear();
                            }
                            mp.stop();
                            mp.reset();
                            mp.release();
                        }
                        mp = MediaPlayer.create(getApplicationContext(), R.raw.flag);
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                handler.removeCallbacks(runnable);
                                send.setBackgroundResource(R.drawable.selector_play);
                                seekBar.setProgress(0);
                                tvDuration.setText("00:00/00:00");
                            }
                        });

                        arrayList.add("Kodi Vanakka Paadal Selected");
                        mAdapter.notifyDataSetChanged();
                        break;
                    // Same steps again, with command "S3", songID 3 and the national anthem
                    // recording.
                    case R.id.radiobuttonJana:
                        if (mTcpClient != null) {
                            if (RemoteStatus == PLAYING) {
                                send.setBackgroundResource(R.drawable.selector_play);
                                RemoteStatus = STOPPED;
                            }

                            //select the song on the server
                            mTcpClient.sendMessage("S3");
                            break;
                        }

                        songID = 3;
                        if (mp != null) {
                            if (mp.isPlaying()) {
                                send.setBackgroundResource(R.drawable.selector_play);
                                paused = false;
                                arrayList.clear();
                            }
                            mp.stop();
                            mp.reset();
                            mp.release();
                        }
                        mp = MediaPlayer.create(getApplicationContext(), R.raw.national);
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                handler.removeCallbacks(runnable);
                                send.setBackgroundResource(R.drawable.selector_play);
                                seekBar.setProgress(0);
                                tvDuration.setText("00:00/00:00");
                            }
                        });

                        arrayList.add("National Anthem Selected");
                        mAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });

        // One button toggles between play and pause, both remotely and locally.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTcpClient != null) {
                    String message = "Play";
                    // Remote toggle: PLAYING sends "Pause"; STOPPED or PAUSED sends "Play". The
                    // icon changes to match before the command is sent.
                    if (RemoteStatus == PLAYING) {
                        send.setBackgroundResource(R.drawable.selector_play);
                        RemoteStatus = PAUSED;
                        message = "Pause";
                    } else {
                        RemoteStatus = PLAYING;
                        send.setBackgroundResource(R.drawable.selector_pause);
                        message = "Play";
                    }

                    mTcpClient.sendMessage(message);
                } else {
                    // Local play needs a selected song, and songID returns to 0 after a local
                    // stop. After a stop the user must pick a song again, which creates a fresh
                    // player.
                    if (mp == null || songID == 0) {
                        Toast.makeText(getApplicationContext(), "Please Select a Song to Play", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Runs on every local press, pause as well as play; inside, it returns at once
                    // when airplane mode is already on.
                    EnableAirPlaneMode(true);

                    if (mp.isPlaying()) {
                        mp.pause();
                        paused = true;
                        send.setBackgroundResource(R.drawable.selector_play);
                        arrayList.add("Paused");
                        mAdapter.notifyDataSetChanged();
                    } else {
                        send.setBackgroundResource(R.drawable.selector_pause);
                        paused = false;
                        mp.start();
                        // The seek bar range is set in milliseconds, so positions from
                        // getCurrentPosition map onto it directly.
                        seekBar.setMax(mp.getDuration());
                        mpSeekBar();
                        arrayList.add("Playing Locally...");
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Stop: remote mode sends "Stop" and trims the log, while local mode stops the player and
        // clears the selection.
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTcpClient != null) {
                    mTcpClient.sendMessage("Stop");
                    RemoteStatus = STOPPED;
                    send.setBackgroundResource(R.drawable.selector_play);

                    //when clicked stop, then keep only connected message, delete other message
                    for(int i = 0; i < arrayList.size(); i++)
                    {
                        // Keeps only lines containing "Connected". i-- re-checks the index after a
                        // removal shifts the list: ["Connected","Paused","Volume 5"] removes
                        // "Paused" at 1, then "Volume 5" at 1 again, leaving ["Connected"].
                        if(arrayList.get(i).contains("Connected") == false)
                        {
                            arrayList.remove(i);
                            i--;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    if (mp == null && songID == 0)
                        return;

                    // After stop() the player is not prepared again here. Clearing songID below
                    // forces a new selection, and that selection creates a new player.
                    mp.stop();
                    // clearCheck fires onCheckedChanged with -1, which returns early, so no player
                    // is created.
                    radiogroupSong.clearCheck();
                    songID = 0;
                    send.setBackgroundResource(R.drawable.selector_play);
                    arrayList.clear();
                    mAdapter.notifyDataSetChanged();
                    seekBar.setProgress(0);
                    seekBar.refreshDrawableState();
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out the setProgress calls made by mpSeekBar, so only drags seek
                // the player and the timer cannot trigger seeks.
                if (fromUser && mp != null) {
                    mp.seekTo(progress);
                }
            }
        });

        // Starts a QR scan. The result comes back through onActivityResult, which parses it and
        // connects.
        chooseDev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Load the scanner
                IntentIntegrator integrator = new IntentIntegrator(MainActivity.this);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
                integrator.setPrompt("Scan Code from Desktop");
                integrator.setBeepEnabled(true);
                integrator.setCaptureActivity(CaptureActivityPortrait.class);
                integrator.setBarcodeImageEnabled(false);
                integrator.initiateScan();
            }
        });

        btnDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTcpClient != null) {
                    mTcpClient.sendMessage("Exit");
                }
                // Dropping the reference returns every control to its local branch. RemoteStatus
                // keeps its last value.
                mTcpClient = null;
            }
        });

        // Remote mode removes a trailing "Volume" line and sends "VUP". Local mode raises the
        // system volume and replaces that line with the new music-stream level. With neither a
        // connection nor a player, nothing happens.
        btnvolumeup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTcpClient != null) {
                    if (arrayList.size() != 0 && arrayList.get(arrayList.size() - 1).contains("Volume")) {
                        arrayList.remove(arrayList.size() - 1);
                        mAdapter.notifyDataSetChanged();
                    }

                    mTcpClient.sendMessage("VUP");
                } else if (mp != null) {
                    AudioManager audio;
                    audio = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                    // adjustVolume lets the system pick the stream to change. The level shown
                    // below is always read from STREAM_MUSIC.
                    audio.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);

                    if (arrayList.size() != 0 && arrayList.get(arrayList.size() - 1).contains("Volume")) {
                        arrayList.remove(arrayList.size() - 1);
                    }

                    // For example, a music-stream level of 7 makes the last line "Volume 7",
                    // replacing any earlier "Volume" line.
                    arrayList.add("Volume " + String.valueOf(audio.getStreamVolume(AudioManager.STREAM_MUSIC)));
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        // Mirror of the volume-up handler, with "VDN" and ADJUST_LOWER.
        btnvolumedown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTcpClient != null) {
                    if (arrayList.size() != 0 && arrayList.get(arrayList.size() - 1).contains("Volume")) {
                        arrayList.remove(arrayList.size() - 1);
                        mAdapter.notifyDataSetChanged();
                    }

                    mTcpClient.sendMessage("VDN");
                } else if (mp != null) {
                    AudioManager audio;
                    audio = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                    audio.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);

                    if (arrayList.size() != 0 && arrayList.get(arrayList.size() - 1).contains("Volume")) {
                        arrayList.remove(arrayList.size() - 1);
                    }

                    arrayList.add("Volume " + String.valueOf(audio.getStreamVolume(AudioManager.STREAM_MUSIC)));
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.school_songs_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The three checks are independent ifs; whatever matches, the item is still passed to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mnuExit) {
            finish();
        }

        // Share opens a chooser with a plain-text subject and store link. Any exception is shown
        // as a toast instead of being thrown.
        if (item.getItemId() == R.id.mnuShare) {
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "School Prayer Songs (Open in Google Play Store)");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dorvovo.schoolprayersongs");
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            }
        }

        // About shows a dialog whose OK button dismisses it.
        if (item.getItemId() == R.id.mnuAbout) {
            final Dialog d = new Dialog(this);
            d.setContentView(R.layout.activity_about);

            Button btnOK = d.findViewById(R.id.btnOK);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });

            d.show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refreshes the seek bar and "mm:ss/mm:ss" label from the player, then reschedules itself
     * after one second while the player is playing. On pause the next tick finds it not playing
     * and the chain ends.
     */
    private void mpSeekBar() {
        if (mp == null) return;

        // Drops a tick still pending from an earlier play, so only one chain runs.
        handler.removeCallbacks(runnable);
        seekBar.setProgress(mp.getCurrentPosition());
        tvDuration.setText(getTime(mp.getCurrentPosition()) + "/" + getTime(mp.getDuration()));
        if (mp.isPlaying()) {

            runnable = new Runnable() {
                @Override
                public void run() {
                    mpSeekBar();
                }
            };

            // Each tick posts a new Runnable and stores it in runnable, so
            // removeCallbacks(runnable) elsewhere cancels the tick that is pending.
            handler.postDelayed(runnable, 1000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //format milliseconds as mm:ss
    private String getTime(long time) {
        // Whole hours are dropped before splitting: 125000 ms gives 2 min 5 s, "02:05"; 3725000 ms
        // (1 h 2 min 5 s) also gives "02:05".
        long remainder = time % 3600000L;
        int minutes = (int) (remainder / 60000L);
        int seconds = (int) (remainder % 60000L / 1000L);

        return String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }

    /**
     * On teardown the server is told "Exit", the player is released with its pending tick removed,
     * and airplane mode is handed back if it is on.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // send disconnect message to the server
        if (mTcpClient != null) {
            mTcpClient.sendMessage("Exit");
        }
        mTcpClient = null;

        if (mp != null) {
            mp.release();
            handler.removeCallbacks(runnable);
        }

        ContentResolver cr = getContentResolver();
        // Reads the airplane flag the same way EnableAirPlaneMode does and calls it with false
        // only when the flag reads 1.
        boolean value = (Settings.System.getInt(cr, Settings.Global.AIRPLANE_MODE_ON, 0) == 1);
        if(value == true)
        {
            EnableAirPlaneMode(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Connects in the background. The client's callback pushes each received line through
     * publishProgress, so onProgressUpdate adds it to the log on the UI thread.
     */
    public class ConnectTask extends AsyncTask<String, String, TCPClient> {
        @Override
        protected TCPClient doInBackground(String... message) {

            //we create a TCPClient object
            mTcpClient = new TCPClient(new TCPClient.OnMessageReceived() {
                @Override
                //here the messageReceived method is implemented
                public void messageReceived(String message) {
                    //this method calls the onProgressUpdate
                    publishProgress(message);
                }
            }, IP, PORT, ServerName);
            // The client is created and run on this worker thread with the IP, PORT and ServerName
            // read at that moment.
            mTcpClient.run();

            // The result is unused; the client is reached through mTcpClient.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            //response received from server

            //call the adapter
            arrayList.add(values[0]);
            // Server replies are appended as they arrive, which is how lines like "Connected" and
            // volume readings reach the log in remote mode.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null result means the request was not the scanner's and goes to the superclass; null
        // contents mean the user cancelled.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            if (scanResult.getContents() == null) {
                Toast.makeText(this,
                        "Scanning Cancelled", Toast.LENGTH_LONG).show();
            } else {
                // Handle successful scan
                try {
                    String[] values = scanResult.getContents().split(",");
                    ServerName = values[0].trim();
                    IP = values[1].trim();

                    values[2] = values[2].trim();

                    if (values[2].substring(values[2].length()) == "\n") {
                        values[2] = values[2].substring(0, values[2].length() - 2);
                    }
                    PORT = Integer.parseInt(values[2]);
                    if (IP.substring(IP.length()) == "\n") {
                        IP = IP.substring(0, IP.length() - 2);
                    }
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                    // Not a "name,host,port" code: nothing is connected.
                    Toast.makeText(this, "Invalid Code", Toast.LENGTH_LONG).show();
                    return;
                }

                // Connection starts only after all three values are parsed.
                new ConnectTask().execute("");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Reads the current airplane-mode flag and returns when it is already on and on is requested.
     * Otherwise, when it is off, it shows a hint; then it either writes the setting directly or
     * opens the settings screen.
     */
    private void EnableAirPlaneMode(boolean isEnable) {
        ContentResolver cr = getContentResolver();
        boolean isEnabled;

        // Read the current airplane mode state.
        isEnabled = Settings.System.getInt(cr, Settings.Global.AIRPLANE_MODE_ON, 0) == 1;

        if (isEnabled && isEnable) {
            return;
        } else if (!isEnabled) {
            Toast.makeText(getApplicationContext(), "Enable Aiprlane mode to play songs continuously without any notification.", Toast.LENGTH_LONG).show();
        }

        // Below API 17 the value written flips the current state (on writes 0, off writes 1)
        // whatever isEnable is, then the change is broadcast with the new state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Below 17
            try {
                Settings.System.putInt(cr, Settings.Global.AIRPLANE_MODE_ON, isEnabled ? 0 : 1);
                Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                intent.putExtra("state", !isEnabled);
                sendBroadcast(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

        } else {
            try {
                // From API 17 on, the app opens the airplane-mode settings screen for the user, so
                // isEnable only matters for the early return above.
                Intent intent = new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                try {
                    // Fallback when no activity handles the airplane-mode screen; if wireless
                    // settings are missing too, the error text is shown.
                    Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e1) {
                    Toast.makeText(getApplicationContext(), e1.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
