/*
 * Drives AudioHelper against Robolectric's media shadows, using a test activity that records every
 * level and error code it is sent. Playback tests register two content URIs and grant permissions.
 * They then step through play, pause, next and previous, checking the shadow player's data source
 * after each. Recording tests feed a fake microphone and watch the level that reaches the
 * activity. The close tests read private fields by reflection to check that each resource is
 * released. Loopers.idleUntil waits wherever playback starts asynchronously.
 */
package idv.zijun.liao.zjlibrary.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.net.wifi.WifiManager;

import idv.zijun.liao.zjlibrary.Loopers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AudioHelperTest {
    private static final Uri FIRST = Uri.parse("content://media/1");
    private static final Uri SECOND = Uri.parse("content://media/2");
    private Host host;

    /** The caller's activity, which hears levels and errors. */
    public static class Host extends Activity implements AudioHelper.AudioActionListener {
        /**
         * These fields are thread-safe so that the test thread can poll them while callbacks
         * arrive on other threads.
         */
        final List<Integer> errors = new CopyOnWriteArrayList<>();
        final AtomicInteger captures = new AtomicInteger();
        /**
         * Starts at -1 so that session 0 of the recording test, which expects level 0, does not
         * pass before any capture has arrived.
         */
        volatile int level = -1;

        @Override
        public void onDataCapture(int value) {
            captures.incrementAndGet();
            level = value;
        }

        @Override
        public void onAudioError(int errorCode) {
            errors.add(errorCode);
        }
    }

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Host.class).setup().get();
        // Registers both URIs with the shadow player, each 60000 ms long with no preparation
        // delay, so either can be set as a data source and prepared.
        for (Uri uri : new Uri[]{FIRST, SECOND})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host, uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private void grant() {
        // Until this is called, play, pause and record report REQUIRE_PERMISSION instead of
        // acting.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Reads a private AudioHelper field by name, so renaming visualizer, wifiLock or audioRecord
     * in AudioHelper breaks these tests at run time.
     */
    private static Object field(AudioHelper helper, String name) throws Exception {
        Field f = AudioHelper.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(helper);
    }

    /** Waits for playback and gives the source of the item being played. */
    private static DataSource playing(AudioHelper helper) throws InterruptedException {
        // idleUntil gives up after its loop limit, so this assert turns a playback that never
        // starts into a test failure. The shadow's data source then tells which list item is
        // playing.
        Loopers.idleUntil(helper::isPlaying);
        assertTrue(helper.isPlaying());
        return shadowOf(helper.getMediaPlayer()).getDataSource();
    }

    /** A helper with the permissions granted, playing FIRST. */
    private AudioHelper playingFirst() throws InterruptedException {
        grant();
        AudioHelper helper = new AudioHelper(host);
        helper.addAudios(new Intent().setData(FIRST));
        helper.play();
        playing(helper);
        return helper;
    }

    private DataSource source(Uri uri) {
        return DataSource.toDataSource(host, uri);
    }

    @Test
    public void refusesWithoutPermissionsAndWithoutList() {
        AudioHelper helper = new AudioHelper(host);
        // Without permissions, each of these three calls adds one REQUIRE_PERMISSION, in call
        // order.
        helper.play();
        helper.pause();
        helper.record();
        assertEquals(List.of(AudioHelper.REQUIRE_PERMISSION, AudioHelper.REQUIRE_PERMISSION,
                AudioHelper.REQUIRE_PERMISSION), host.errors);

        grant();
        host.errors.clear();
        // With permissions granted but nothing picked, play reports REQUIRE_LIST instead.
        helper.play();
        assertEquals(List.of(AudioHelper.REQUIRE_LIST), host.errors);
    }

    @Test
    public void requestAudioStartsMultiplePickWhenResolved() {
        AudioHelper helper = new AudioHelper(host);
        ShadowActivity activity = shadowOf(host);
        // While no activity resolves the pick intent, requestAudio starts nothing.
        helper.requestAudio(host, 3);
        assertNull(activity.getNextStartedActivityForResult());

        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.name = "Picker";
        picker.activityInfo.applicationInfo = new ApplicationInfo();
        picker.activityInfo.applicationInfo.packageName = "picker";
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*");
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(pick, picker);
        helper.requestAudio(host, 3);

        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        assertEquals("audio/*", started.intent.getType());
        assertTrue(started.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
    }

    /** A pick of FIRST and SECOND together. */
    private static Intent both() {
        // Both URIs arrive in ClipData, the form a multiple pick returns, rather than through
        // setData.
        ClipData clip = ClipData.newRawUri("a", FIRST);
        clip.addItem(new ClipData.Item(SECOND));
        Intent picked = new Intent();
        picked.setClipData(clip);
        return picked;
    }

    @Test
    public void addAudiosFillsTheListAndPlaybackWraps() throws Exception {
        grant();
        AudioHelper helper = new AudioHelper(host);
        helper.addAudios(both());

        helper.play();
        assertEquals(source(FIRST), playing(helper));
        helper.pause();
        assertFalse(helper.isPlaying());
        // play after pause resumes FIRST rather than moving on to the next item.
        helper.play();
        assertEquals(source(FIRST), playing(helper));
        helper.next();
        assertEquals(source(SECOND), playing(helper));
        // next from the last item wraps round to the first, and previous from the first wraps to
        // the last.
        helper.next();
        assertEquals(source(FIRST), playing(helper));
        helper.previous();
        assertEquals(source(SECOND), playing(helper));

        // After this one-item pick, previous still lands on SECOND, so the pick has become the
        // whole list.
        helper.addAudios(new Intent().setData(SECOND));
        helper.previous();
        assertEquals(source(SECOND), playing(helper));
        // A null pick leaves nothing to play, so the following play reports REQUIRE_LIST, the only
        // error this test sees.
        helper.addAudios(null);
        helper.play();
        assertEquals(List.of(AudioHelper.REQUIRE_LIST), host.errors);
    }

    @Test
    public void whilePausedNextPreviousAndANewPickPlayTheNewItem() throws Exception {
        AudioHelper helper = playingFirst();
        helper.addAudios(both());
        // While paused, next and previous start playback of the new item by themselves.
        helper.pause();
        helper.next();
        assertEquals(source(SECOND), playing(helper));
        helper.pause();
        helper.previous();
        assertEquals(source(FIRST), playing(helper));
        helper.pause();
        // While paused, play after a new pick starts the picked item rather than resuming the
        // paused one.
        helper.addAudios(new Intent().setData(SECOND));
        helper.play();
        assertEquals(source(SECOND), playing(helper));
    }

    @Test
    public void waveformCaptureReachesTheListenerScaled() throws Exception {
        AudioHelper helper = playingFirst();
        // Takes the helper's Visualizer by reflection so that its shadow can be given a waveform
        // and triggered by hand.
        ShadowVisualizer visualizer = Shadow.extract(field(helper, "visualizer"));
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                // Sample 10 is set to 127, the largest byte value, and the listener is expected to
                // receive it scaled to 100.
                waveform[10] = 127;
                return Visualizer.SUCCESS;
            }
        });
        visualizer.triggerDataCapture();

        assertEquals(100, host.level);
    }

    @Test
    public void recordTogglesAndIsRefusedWhilePlaying() throws Exception {
        grant();
        AudioHelper helper = new AudioHelper(host);
        // With permissions and nothing playing, record toggles: the first call starts recording,
        // the second stops it, and neither reports an error.
        helper.record();
        assertTrue(helper.isRecording());
        helper.record();
        assertFalse(helper.isRecording());
        assertTrue(host.errors.isEmpty());

        // Every session switched on hears the mic, whose byte 10 is a new level each time.
        AtomicInteger mic = new AtomicInteger();
        // The fake microphone writes the current mic value into byte 10 of every read and reports
        // the whole buffer as filled.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                data[offset + 10] = (byte) mic.get();
                return size;
            }
        });
        // Runs 100 start and stop cycles. Each session must deliver its own level within 300 ms,
        // which shows that every restart reads the microphone afresh.
        for (int i = 0; i < 100; i++) {
            mic.set(i);
            helper.record();
            long end = System.nanoTime() + 300_000_000;
            // A reader of an earlier session may still deliver its last, older level after this
            // one, so the level is judged as it is seen, not read again afterwards.
            boolean heard;
            while (!(heard = host.level == mic.get()) && System.nanoTime() < end)
                Thread.yield();
            assertTrue("session " + i, heard);
            // Stops this session before the next cycle sets a new mic value.
            helper.record();
        }

        helper.addAudios(new Intent().setData(FIRST));
        helper.play();
        playing(helper);
        // record while playing leaves recording off and reports REQUIRE_PERMISSION as the only
        // error of this test.
        helper.record();
        assertFalse(helper.isRecording());
        assertEquals(List.of(AudioHelper.REQUIRE_PERMISSION), host.errors);
    }

    @Test
    public void closeEndsARecording() throws Exception {
        grant();
        AudioHelper helper = new AudioHelper(host);
        helper.record();
        // Waits up to about one second for a first capture, so that close meets a recording that
        // is delivering.
        for (int i = 0; i < 100 && host.captures.get() == 0; i++)
            Thread.sleep(10);
        helper.close();
        assertFalse(helper.isRecording());
        // Allows 50 ms for a capture already in flight to land. The count must then stay unchanged
        // for a further 100 ms.
        Thread.sleep(50);
        int after = host.captures.get();
        Thread.sleep(100);
        assertEquals(after, host.captures.get());
    }

    @Test
    public void closeReleasesEverything() throws Exception {
        AudioHelper helper = playingFirst();
        // Playback holds the Wi-Fi lock, and close must let it go.
        WifiManager.WifiLock lock = (WifiManager.WifiLock) field(helper, "wifiLock");
        assertTrue(lock.isHeld());

        helper.close();

        // After close, the player must be in END, the lock released and the AudioRecord
        // uninitialized. The Visualizer must be released, so getEnabled throws
        // IllegalStateException.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(helper.getMediaPlayer()).getState());
        assertFalse(lock.isHeld());
        assertEquals(AudioRecord.STATE_UNINITIALIZED, ((AudioRecord) field(helper, "audioRecord")).getState());
        Visualizer visualizer = (Visualizer) field(helper, "visualizer");
        assertThrows(IllegalStateException.class, visualizer::getEnabled);
    }
}
