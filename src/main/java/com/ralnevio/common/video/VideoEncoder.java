/*
 * Turns camera frames into an H.264 MP4 file: onStart configures a MediaCodec encoder and a
 * MediaMuxer, onAddFrame converts each NV21 frame to the codec's semi-planar layout, queues it
 * with a timestamp and drains whatever output is ready, and onStop sends end of stream, drains
 * until the codec reports it, and releases both objects. The codec, muxer, track and frame counter
 * are shared state. The muxer starts only when the codec reports its output format. While codec is
 * null, after a failed start or after release, frames and stop requests are ignored.
 */
package com.ralnevio.common.video;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.common.utils.Yuv420Util;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes the queued camera frames (NV21) into an H.264 MP4 at the Encoder's output path, with
 * the platform's MediaCodec and MediaMuxer. The first frame's orientation becomes the video's.
 */
public class VideoEncoder extends Encoder {
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * Frames get evenly spaced timestamps at this rate, whatever their real arrival times.
     */
    private static final int FRAME_RATE = 15;
    /**
     * Each dequeue waits at most 10 ms (the value is in microseconds).
     */
    private static final long TIMEOUT_US = 10_000;

    private MediaCodec codec;
    private MediaMuxer muxer;
    private int track = -1;
    private boolean muxerStarted;
    private long frameIndex;
    /**
     * Conversion buffer reused between frames and replaced only when the frame size changes.
     */
    private byte[] nv12;

    public VideoEncoder(Context context, boolean fixedVideoSize, String path) {
        super(context, fixedVideoSize, path);
        // The codec gets semi-planar YUV 4:2:0 input, which is the layout onAddFrame produces from
        // NV21.
        colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    }

    @Override
    protected void onStart() {
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, getWidth(), getHeight());
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
            // About 4 bits per pixel per second, so a 640x480 video gets 1,228,800 bit/s.
            format.setInteger(MediaFormat.KEY_BIT_RATE, getWidth() * getHeight() * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MIME_TYPE);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            muxer = new MediaMuxer(getOutputFilePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Cleared again so that a second recording on the same object starts from a new track
            // and timestamp zero.
            track = -1;
            muxerStarted = false;
            frameIndex = 0;
        } catch (IOException | RuntimeException e) {
            RegulaLog.e(e);
            release();
        }
    }

    @Override
    protected void onAddFrame(VideoFrame videoFrame) {
        if (codec == null || videoFrame.getData() == null) {
            return;
        }
        // MediaMuxer accepts an orientation hint only before it starts, so only the first frame's
        // orientation is used.
        if (frameIndex == 0) {
            muxer.setOrientationHint(videoFrame.getOrientation());
        }
        // YUV 4:2:0 has a full-size Y plane plus quarter-size U and V, so 640x480 needs 460,800
        // bytes.
        int size = videoFrame.getWidth() * videoFrame.getHeight() * 3 / 2;
        if (nv12 == null || nv12.length != size) {
            nv12 = new byte[size];
        }
        Yuv420Util.Nv21ToYuv420SP(videoFrame.getData(), nv12, videoFrame.getWidth(), videoFrame.getHeight());
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            // Copies no more than the input buffer can hold.
            input.put(nv12, 0, Math.min(nv12.length, input.remaining()));
            // Timestamp in microseconds: frame 3 at 15 fps is 200,000.
            codec.queueInputBuffer(index, 0, input.position(), frameIndex * 1_000_000L / FRAME_RATE, 0);
            frameIndex++;
            addedFrameCount++;
        }
        drain(false);
    }

    @Override
    protected void onStop() {
        if (codec == null) {
            return;
        }
        try {
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            if (index >= 0) {
                // An empty buffer flagged end of stream tells the codec to flush its remaining
                // output.
                codec.queueInputBuffer(index, 0, 0, frameIndex * 1_000_000L / FRAME_RATE, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
            drain(true);
        } catch (RuntimeException e) {
            RegulaLog.e(e);
        }
        release();
    }

    /**
     * Moves the encoded output to the muxer; at the end of the stream, until the codec says so.
     */
    private void drain(boolean endOfStream) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // While recording it returns at the first empty poll; at the end it allows up to 100 empty
        // polls, about one second.
        for (int tries = 0; tries < 100; ) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) return;
                tries++;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The muxer can start only now, because this format carries the codec's
                // configuration data.
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
                muxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer output = codec.getOutputBuffer(index);
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                // Config buffers are skipped because the track format already holds them, and
                // nothing is written before the muxer starts.
                if (muxerStarted && !config && info.size > 0) {
                    output.position(info.offset);
                    output.limit(info.offset + info.size);
                    muxer.writeSampleData(track, output, info);
                }
                // Every output buffer is handed back to the codec, even one that was not written.
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
            }
        }
    }

    private void release() {
        try {
            if (codec != null) {
                codec.stop();
                codec.release();
            }
            if (muxer != null) {
                // A muxer that never started is released without stop.
                if (muxerStarted) muxer.stop();
                muxer.release();
            }
        } catch (RuntimeException e) {
            RegulaLog.e(e);
        }
        // Nulling these makes later onAddFrame and onStop calls do nothing.
        codec = null;
        muxer = null;
        muxerStarted = false;
    }
}
