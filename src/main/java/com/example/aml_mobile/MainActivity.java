/*
 * Installs an APK file through the system installer and cuts a clip from a path or content URI
 * into a new file; the two methods are independent. installApk checks that the file exists and, on
 * newer Android, that this app may request installs, then hands a FileProvider content URI to a
 * VIEW intent. exportClip selects each audio and video track and copies the rotation metadata. It
 * then copies raw samples from the seek point into a MediaMuxer without re-encoding, rebasing
 * timestamps to start at zero.
 */
package com.example.aml_mobile;

import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

import text.TextUtil;

import v4.BaseActivity;

public final class MainActivity extends BaseActivity {
    public static final int DEFAULT_CODE = 0;
    public final String updateChannel = "aml_arena/update";
    public final String shareChannel = "aml_arena/share";

    /**
     * Both failure paths throw IllegalStateException with a French message, which the caller
     * receives.
     */
    public final void installApk(File target) {
        if (!target.exists()) {
            throw new IllegalStateException("APK introuvable");
        }
        // On API 26 and later, when this app may not request installs, the settings screen for
        // this package is opened and the method still throws, so the install only happens if the
        // caller runs it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
            Intent settings = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            settings.setData(Uri.parse("package:" + getPackageName()));
            settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(settings);
            throw new IllegalStateException("Autorise l’installation depuis cette source puis relance la mise à jour.");
        }
        // The authority is the package name plus ".fileprovider"; FileProvider.getUriForFile
        // throws if no provider with that authority covers the file.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", target);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    /**
     * startUs is the seek target, and samples are copied until startUs plus durationUs of extractor
     * time. The extractor and the muxer are released in the finally block even when an
     * exception escapes.
     */
    public final void exportClip(String source, File target, long startUs, long durationUs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            if (TextUtil.startsWith(source, "content://")) {
                extractor.setDataSource(getApplicationContext(), Uri.parse(source), null);
            } else {
                extractor.setDataSource(source);
            }
            muxer = new MediaMuxer(target.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            long limitUs = startUs + durationUs;
            // Maps each extractor track index to the index the muxer assigned, so the copy loop
            // can route samples.
            HashMap<Integer, Integer> trackMap = new HashMap<>();
            int trackCount = extractor.getTrackCount();
            // Starts at 1 MiB and grows to the largest max-input-size of any selected track, so
            // one buffer can hold any sample read below.
            int bufferSize = 1048576;
            for (int track = 0; track < trackCount; track++) {
                MediaFormat format = extractor.getTrackFormat(track);
                String mime = format.getString("mime");
                // Tracks with another or a missing MIME type are neither selected nor added, so
                // the extractor never returns their samples.
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(track);
                    trackMap.put(Integer.valueOf(track), Integer.valueOf(muxer.addTrack(format)));
                    if (format.containsKey("max-input-size")) {
                        bufferSize = Math.max(bufferSize, format.getInteger("max-input-size"));
                    }
                }
            }
            // With no audio or video track the muxer is never started; the finally block still
            // releases both objects.
            if (trackMap.isEmpty()) {
                throw new IllegalStateException("Aucune piste lisible");
            }
            // Rotation is best effort: any exception here is swallowed and the clip is written
            // without an orientation hint. It runs before muxer.start() because MediaMuxer takes
            // setOrientationHint only before starting. The retriever is released in either case, and
            // errors from its release are ignored too.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                if (source.startsWith("content://")) {
                    retriever.setDataSource(getApplicationContext(), Uri.parse(source));
                } else {
                    retriever.setDataSource(source);
                }
                String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if (value != null) {
                    // Parses a signed decimal int; stays null when malformed or out of range
                    Integer rotation = null;
                    int length = value.length();
                    if (length > 0) {
                        char first = value.charAt(0);
                        // Digits are accumulated as a negative number so the full negative range
                        // can be reached; limit is the lowest allowed running value,
                        // -Integer.MAX_VALUE without a sign or with '+', Integer.MIN_VALUE with
                        // '-'.
                        int limit = -Integer.MAX_VALUE;
                        int start = 0;
                        boolean negative = false;
                        boolean valid = true;
                        // A character below '0' can only be a sign; a lone sign or any other such
                        // character makes the value invalid.
                        if (first < '0') {
                            if (length == 1) {
                                valid = false;
                            } else if (first == '+') {
                                start = 1;
                            } else if (first == '-') {
                                limit = Integer.MIN_VALUE;
                                start = 1;
                                negative = true;
                            } else {
                                valid = false;
                            }
                        }
                        if (valid) {
                            int result = 0;
                            // Integer.MIN_VALUE / 36
                            int limitBeforeMul = -59652323;
                            int index = start;
                            for (; index < length; index++) {
                                int digit = Character.digit(value.charAt(index), 10);
                                if (digit < 0) {
                                    break;
                                }
                                // A cheap first check against the fixed sentinel. On the first
                                // crossing it is replaced by limit / 10, below which multiplying
                                // by ten would pass limit. Any later crossing of that tighter
                                // bound means overflow.
                                if (result < limitBeforeMul) {
                                    if (limitBeforeMul != -59652323) {
                                        break;
                                    }
                                    limitBeforeMul = limit / 10;
                                    if (result < limitBeforeMul) {
                                        break;
                                    }
                                }
                                int scaled = result * 10;
                                // Stops when subtracting the digit would go below limit, meaning
                                // the value does not fit in an int.
                                if (scaled < limit + digit) {
                                    break;
                                }
                                result = scaled - digit;
                            }
                            // Only a string consumed to its end yields a value; a break on a
                            // non-digit or on overflow leaves rotation null. Example: "90"
                            // accumulates 0, -9, -90 and, not being negative, becomes 90; "-90"
                            // stays -90.
                            if (index >= length) {
                                rotation = negative ? result : -result;
                            }
                        }
                    }
                    if (rotation != null) {
                        muxer.setOrientationHint(rotation.intValue());
                    }
                }
            } catch (Exception ignored) {
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {}
            }
            muxer.start();
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // -1 marks that no sample has been written yet, so the first sample of any track
            // becomes time zero. Example: a first sample at 2,000,000 µs is written at 0, and one
            // at 2,033,000 µs at 33,000.
            long firstTimestamp = -1;
            while (true) {
                info.offset = 0;
                info.size = extractor.readSampleData(buffer, 0);
                // A negative size from readSampleData means no samples remain.
                if (info.size < 0) {
                    break;
                }
                long sampleTime = extractor.getSampleTime();
                // The loop ends at the first sample whose extractor time exceeds limitUs; samples
                // arrive in the extractor's order across all selected tracks.
                if (sampleTime > limitUs) {
                    break;
                }
                if (firstTimestamp < 0) {
                    firstTimestamp = sampleTime;
                }
                info.presentationTimeUs = sampleTime - firstTimestamp;
                // Only the sync bit of the sample flags is kept, as the muxer's key-frame flag; all
                // other bits are dropped.
                info.flags = ((extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0)
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                Integer muxerTrack = trackMap.get(Integer.valueOf(extractor.getSampleTrackIndex()));
                if (muxerTrack != null) {
                    muxer.writeSampleData(muxerTrack.intValue(), buffer, info);
                }
                extractor.advance();
            }
            // stop() runs only when the loop ends normally; an exception skips it and goes
            // straight to release.
            muxer.stop();
        } finally {
            // muxer stays null if opening the source or creating the muxer failed. Errors from
            // release are ignored so the extractor is still released.
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {}
            }
            extractor.release();
        }
    }
}
