/*
 * Plays a user-picked list of audio URIs through one MediaPlayer, or records from the microphone,
 * and reports a level from 0 to 100 and error codes to the context, which must implement
 * AudioActionListener. A Visualizer on the player's session supplies levels during playback, and a
 * background thread reading AudioRecord supplies them while recording. The two modes exclude each
 * other: play refuses while recording and record refuses while the player is playing. Typical use
 * is requestAudio, then addAudios with the picker result, then play, next, previous and pause, and
 * close at the end.
 */
package idv.zijun.liao.zjlibrary.services;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.ArrayList;

public class AudioHelper {
    /**
     * Codes passed to onAudioError; REQUIRE_PERMISSION is also sent when play or record is refused
     * because the other mode is active.
     */
    public static final int REQUIRE_PERMISSION = 0;
    public static final int ERROR = 1;
    public static final int REQUIRE_LIST = 2;

    private MediaPlayer mediaPlayer;
    private Visualizer visualizer;
    private int bufferSize;
    private AudioRecord audioRecord;
    /**
     * Toggled by record on the caller's thread and read by the reader thread, hence volatile;
     * setting it false ends that thread's loop.
     */
    private volatile boolean recording;
    /**
     * True after pause, so the next play resumes the current track instead of reloading it.
     */
    private boolean paused;
    private WifiManager.WifiLock wifiLock;
    private Context context;
    private ArrayList<Uri> list = new ArrayList<>();
    /**
     * Position of the current track in list, starting at 0; next and previous wrap it.
     */
    private int index;
    private AudioActionListener listener;

    public interface AudioActionListener {
        public void onDataCapture(int value);
        public void onAudioError(int errorCode);
    }

    public AudioHelper(@NonNull Context context) {
        // Both callbacks go to the context itself, so a context without the listener fails
        // construction.
        if (!(context instanceof AudioActionListener))
            throw new RuntimeException(context.toString() + " must implement AudioActionListener");

        listener = (AudioActionListener) context;
        this.context = context;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(false);
        // Keeps the CPU awake during playback, which needs the WAKE_LOCK permission.
        mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        // play uses prepareAsync, so playback starts here once the source is ready.
        mediaPlayer.setOnPreparedListener(this::onPrepared);

        // Creating a Visualizer needs RECORD_AUDIO already granted, before any permission check in
        // this class; the session id ties it to this player's output.
        visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        visualizer.setCaptureSize(128);
        // Captures at half the maximum rate, waveform only, with FFT capture off.
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
                // Sample 10 is shifted from the signed byte range to 0..255 and scaled to 0..100:
                // a byte of 0 gives 128 * 100 / 255 = 50, 127 gives 100 and -128 gives 0.
                listener.onDataCapture((waveform[10] + 128) * 100 / 255);
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {}
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        // Stays off until play starts or resumes a track; pause turns it off again.
        visualizer.setEnabled(false);

        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Held for the helper's whole life and released only by close; a missing WifiManager
            // is reported as ERROR and construction goes on.
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "WifiLock");
            wifiLock.acquire();
        } catch (NullPointerException e) {
            listener.onAudioError(ERROR);
        }

        // Smallest buffer for 44.1 kHz mono 16-bit PCM; the same size serves the recorder and the
        // reader's byte array.
        bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
    }

    private void onPrepared(MediaPlayer player) {
        // Reached only after the asynchronous prepare started in play completes.
        mediaPlayer.start();
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void next() {
        // Wraps to 0 past the last track: with 3 tracks, index 2 becomes 3 and then 0. With an
        // empty list play then reports REQUIRE_LIST.
        index++;
        // Clearing paused makes play load the new track instead of resuming the old one.
        paused = false;

        if (index >= list.size())
            index = 0;

        play();
    }

    public void previous() {
        // Wraps to the last track below 0: with 3 tracks, index 0 becomes -1 and then 2.
        index--;
        paused = false;

        if (index < 0)
            index = list.size() - 1;

        play();
    }

    public void pause() {
        if (checkPermissions(context, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // A call while nothing plays does nothing and leaves paused unchanged.
            if (mediaPlayer.isPlaying() && visualizer != null) {
                mediaPlayer.pause();

                paused = true;
                visualizer.setEnabled(false);
            }
        } else {
            listener.onAudioError(REQUIRE_PERMISSION);
        }
    }

    public void play() {
        // Recording in progress, a missing permission and a null player all give the same
        // REQUIRE_PERMISSION code.
        if (recording || !checkPermissions(context, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.READ_EXTERNAL_STORAGE) || mediaPlayer == null) {
            listener.onAudioError(REQUIRE_PERMISSION);
            return;
        }

        if (list.size() < 1) {
            listener.onAudioError(REQUIRE_LIST);
            return;
        }

        // Resumes where pause stopped, without reloading the source.
        if (paused) {
            mediaPlayer.start();

            paused = false;
            visualizer.setEnabled(true);
        } else {
            try {
                // reset returns the player to its idle state from any state, so a new data source
                // can be set.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(context, list.get(index));
                // Returns before the player is ready and onPrepared starts it; the visualizer is
                // enabled at once.
                mediaPlayer.prepareAsync();

                paused = false;
                visualizer.setEnabled(true);
            } catch (IOException e) {
                listener.onAudioError(ERROR);
            }
        }
    }

    public void record() {
        // Refused while the player is playing, so recording never overlaps playback.
        if (!checkPermissions(context, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.READ_EXTERNAL_STORAGE) || audioRecord == null || mediaPlayer.isPlaying()) {
            listener.onAudioError(REQUIRE_PERMISSION);
            return;
        }

        // Each accepted call toggles: the first starts recording and the next stops it.
        recording = !recording;

        if (!recording) {
            // The reader thread sees recording false on its next pass and leaves its loop.
            audioRecord.stop();
        } else {
            audioRecord.startRecording();

            // One buffer per recording session, used only by that session's reader thread.
            byte[] buffer = new byte[bufferSize];
            new Thread(() -> {
                while (audioRecord != null && recording && context != null) {
                    // read blocks until data arrives, which paces the loop.
                    audioRecord.read(buffer, 0, bufferSize);
                    // Byte 10 of the raw 16-bit PCM data is passed on only when it is 0 to 99, and
                    // the callback runs on this background thread rather than the main thread.
                    if (buffer[10] >= 0 && buffer[10] < 100)
                        listener.onDataCapture(buffer[10]);
                }
            }).start();
        }
    }

    public void requestAudio(@NonNull Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        // Lets the picker return several files; addAudios reads them from ClipData.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        // Without an app that handles the picker, nothing happens and no error is reported.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public void addAudios(Intent data) {
        // The list is cleared even when data is null, and index and paused are then left as they
        // were.
        list.clear();

        if (data != null) {
            // Several picks arrive in ClipData and a single pick in getData; ClipData is checked
            // first.
            if (data.getClipData() != null) {
                ClipData clipData = data.getClipData();
                Uri uri;

                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uri = clipData.getItemAt(i).getUri();

                    list.add(uri);
                }
            } else if (data.getData() != null) {
                Uri uri = data.getData();

                if (uri != null)
                    list.add(uri);
            }

            // Resetting paused makes the next play load the first new track instead of resuming an
            // old one.
            index = 0;
            paused = false;
        }
    }

    /**
     * Ends a recording and releases player, visualizer, recorder and Wi-Fi lock. None are
     * recreated, so call this once, when done.
     */
    public void close() {
        // Set first so a running reader thread leaves its loop before the recorder is released.
        recording = false;

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        if (visualizer != null)
            visualizer.release();

        if (audioRecord != null)
            audioRecord.release();

        if (wifiLock != null && wifiLock.isHeld())
            wifiLock.release();
    }

    public boolean checkPermissions(@NonNull Context context, String... permissions) {
        // Starts true, so an empty permission list counts as granted.
        boolean check = true;

        for (String permission: permissions) {
            // Stops at the first permission not granted, and the result is that permission's
            // check.
            check = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;

            if (!check)
                break;
        }

        return check;
    }

    public MediaPlayer getMediaPlayer() {
        // The same player used internally, so calls on it bypass the paused flag and visualizer
        // state kept here.
        return mediaPlayer;
    }
}
