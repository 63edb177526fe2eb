/*
 * Launches MainActivity through its launcher intent and checks APK installation and clip export.
 * Two shadows replace the platform media classes. TimedExtractor serves registered track bytes as
 * fixed-size samples one second apart. RecordingMuxer logs what reaches the muxer and still lets
 * the bytes be written to the target file, so a test can compare file contents, sample times,
 * flags and the orientation hint. The muxer's logs are static, so start clears them before each
 * test.
 */
package com.example.aml_mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.provider.Settings;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainActivityTest.TimedExtractor.class, MainActivityTest.RecordingMuxer.class})
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() {
        // The intent comes from the package manager, so setup runs with the intent the launcher
        // would use; the cast holds only if that intent resolves to MainActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.example.aml_mobile");
        activity = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // These lists are static and outlive each test, so they are emptied here, after setup,
        // which does not write samples.
        RecordingMuxer.times.clear();
        RecordingMuxer.flags.clear();
    }

    @Test
    public void launcherStartsMainActivityResumed() {
        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
    }

    @Test
    public void installApkOpensInstallerWithFileProviderUri() throws Exception {
        File apk = new File(activity.getCacheDir(), "update.apk");
        Files.write(apk.toPath(), new byte[] {1});
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // Install requests are allowed just above, so installApk is expected to start the viewer
        // directly, not the settings screen.
        activity.installApk(apk);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content", intent.getData().getScheme());
        assertEquals("com.example.aml_mobile.fileprovider", intent.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // Masking tests only the read-grant bit, so any other flags on the intent do not affect
        // the check.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void errorPathsThrow() throws Exception {
        File apk = new File(activity.getCacheDir(), "update.apk");
        // The file is not written yet, so the first failure comes from the missing APK, with this
        // exact message.
        IllegalStateException missing = assertThrows(IllegalStateException.class, () -> activity.installApk(apk));
        assertEquals("APK introuvable", missing.getMessage());

        Files.write(apk.toPath(), new byte[] {1});
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        // When installs may not be requested, installApk is expected both to throw and to open the
        // unknown-sources settings page for this package.
        assertThrows(IllegalStateException.class, () -> activity.installApk(apk));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals(Uri.parse("package:com.example.aml_mobile"), settings.getData());

        MediaFormat text = new MediaFormat();
        text.setString(MediaFormat.KEY_MIME, "text/vtt");
        // A source whose only track is text/vtt gives export nothing it can read, so it is
        // expected to throw with this message before writing.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/clips/subtitles.vtt"), text, new byte[4]);
        File target = new File(activity.getCacheDir(), "none.mp4");
        IllegalStateException noTrack = assertThrows(IllegalStateException.class,
                () -> activity.exportClip("/clips/subtitles.vtt", target, 0, 1_000_000));
        assertEquals("Aucune piste lisible", noTrack.getMessage());
    }

    @Test
    public void exportClipCopiesSamplesFromStartForDuration() throws Exception {
        String source = "content://media/clip/1";
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 16, 16);
        // Five samples of four bytes, each byte holding its sample index: bytes 0..3 are 0, bytes
        // 4..7 are 1, and so on.
        byte[] data = new byte[5 * TimedExtractor.SAMPLE_SIZE];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i / TimedExtractor.SAMPLE_SIZE);
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(source), video, data);
        // The value registered here under key 24 is what the last assertion expects to reach the
        // muxer as the orientation hint.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(source), 24, "90");
        File target = new File(activity.getCacheDir(), "clip.mp4");

        // Trace: seeking to 2 s skips samples 0 and 1, and samples 2 and 3 (at 2 s and 3 s) are
        // written. Their times are shifted by the start, giving 0 and 1 s, so a sample at exactly
        // start plus duration is still kept. Flags 1 then 0 show that only the key-frame bit of
        // the extractor flags reaches the muxer.
        activity.exportClip(source, target, 2_000_000, 1_000_000);

        assertArrayEquals(new byte[] {2, 2, 2, 2, 3, 3, 3, 3}, Files.readAllBytes(target.toPath()));
        assertEquals(List.of(0L, 1_000_000L), RecordingMuxer.times);
        assertEquals(List.of(1, 0), RecordingMuxer.flags);
        assertEquals(90, RecordingMuxer.orientation);
    }

    /** Reads the registered track in samples of SAMPLE_SIZE bytes, one a second, the even ones key frames. */
    @Implements(MediaExtractor.class)
    public static class TimedExtractor extends ShadowMediaExtractor {
        static final int SAMPLE_SIZE = 4;
        private int index;

        @Implementation
        @Override
        protected int readSampleData(ByteBuffer buffer, int offset) {
            // A scratch buffer of SAMPLE_SIZE bytes caps each read at one sample, whatever the
            // caller's buffer holds.
            ByteBuffer sample = ByteBuffer.allocate(SAMPLE_SIZE);
            int size = super.readSampleData(sample, 0);
            buffer.clear();
            if (size > 0) {
                buffer.position(offset);
                // After put, position is offset+size; flip sets limit to offset+size and position
                // 0, then position(offset) leaves exactly the sample readable. For example, offset
                // 0 and size 4 give position 0 and limit 4.
                buffer.put(sample.array(), 0, size).flip().position(offset);
            }
            return size;
        }

        @Implementation
        @Override
        protected boolean advance() {
            // index counts advances, so getSampleTime and getSampleFlags always describe the
            // current sample.
            index++;
            return super.advance();
        }

        @Implementation
        protected long getSampleTime() {
            return index * 1_000_000L;
        }

        @Implementation
        protected int getSampleFlags() {
            // Even samples are sync frames and every sample also carries the encrypted bit; the
            // export test shows which bit survives.
            return index % 2 == 0 ? MediaExtractor.SAMPLE_FLAG_SYNC | MediaExtractor.SAMPLE_FLAG_ENCRYPTED
                    : MediaExtractor.SAMPLE_FLAG_ENCRYPTED;
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            // Each skipped sample is read before advance so the bytes the parent hands out stay in
            // step with index. seekTo(2_000_000) loops twice and stops on sample 2, whose time
            // equals the target.
            while (getSampleTime() < timeUs) {
                readSampleData(ByteBuffer.allocate(SAMPLE_SIZE), 0);
                advance();
            }
        }
    }

    /** Records the times, flags and orientation hint that reach the muxer. */
    @Implements(MediaMuxer.class)
    public static class RecordingMuxer extends ShadowMediaMuxer {
        /**
         * Static because the shadowed muxer methods are static and have no instance to hold state
         * on.
         */
        static final List<Long> times = new ArrayList<>();
        static final List<Integer> flags = new ArrayList<>();
        static int orientation;

        @Implementation
        protected static void nativeWriteSampleData(long muxer, int track, ByteBuffer buffer, int offset, int size,
                long presentationTimeUs, int sampleFlags) {
            times.add(presentationTimeUs);
            flags.add(sampleFlags);
            // Forwarding to the parent keeps the sample bytes going into the output file that the
            // export test reads back.
            ShadowMediaMuxer.nativeWriteSampleData(muxer, track, buffer, offset, size, presentationTimeUs, sampleFlags);
        }

        @Implementation
        protected static void nativeSetOrientationHint(long muxer, int degrees) {
            orientation = degrees;
        }
    }
}
