// Stand-in for VoAACEncoder (com.sinaapp.bashell, a JNI AAC encoder; not on Maven Central): encodes
// 16-bit PCM to AAC-LC with the platform's MediaCodec and returns ADTS frames.
package com.sinaapp.bashell;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Encodes 16-bit PCM with a MediaCodec AAC-LC encoder. Init configures and starts it, and each Enc
 * queues at most one input buffer and drains the output that is ready, putting a 7-byte ADTS
 * header before each frame when enabled. Uninit releases the encoder.
 */
public class VoAACEncoder {
    private static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
    private MediaCodec codec;
    private int rateIndex = 4, channels = 1;
    private boolean adts = true;
    private long presentationUs;

    public int Init(int sampleRate, int bitRate, short channels, short adtsUsed) {
        try {
            this.channels = channels;
            this.adts = adtsUsed != 0;
            // A sample rate missing from RATES keeps the previous index (4, 44100 Hz at first) for
            // headers and timestamps.
            for (int i = 0; i < RATES.length; i++) if (RATES[i] == sampleRate) rateIndex = i;
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            presentationUs = 0;
            return 0;
        } catch (Exception e) {
            codec = null;
            return -1;
        }
    }

    /** Feeds one PCM buffer and returns whatever AAC frames are ready (maybe none yet). */
    public byte[] Enc(byte[] pcm) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (codec == null) return out.toByteArray();
        int in = codec.dequeueInputBuffer(10000);
        if (in >= 0) {
            ByteBuffer buffer = codec.getInputBuffer(in);
            buffer.clear();
            int n = Math.min(pcm.length, buffer.remaining());
            buffer.put(pcm, 0, n);
            codec.queueInputBuffer(in, 0, n, presentationUs, 0);
            presentationUs += n * 1000000L / (2L * channels * RATES[rateIndex]);
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int outIndex;
        while ((outIndex = codec.dequeueOutputBuffer(info, 0)) >= 0 || outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            if (outIndex < 0) continue;
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                ByteBuffer buffer = codec.getOutputBuffer(outIndex);
                byte[] frame = new byte[info.size];
                buffer.position(info.offset);
                buffer.get(frame);
                if (adts) out.write(adtsHeader(frame.length + 7), 0, 7);
                out.write(frame, 0, frame.length);
            }
            codec.releaseOutputBuffer(outIndex, false);
        }
        return out.toByteArray();
    }

    private byte[] adtsHeader(int length) {
        return new byte[]{(byte) 0xFF, (byte) 0xF1, (byte) ((1 << 6) + (rateIndex << 2) + (channels >> 2)),
                (byte) (((channels & 3) << 6) + (length >> 11)), (byte) ((length & 0x7FF) >> 3),
                (byte) (((length & 7) << 5) + 0x1F), (byte) 0xFC};
    }

    public int Uninit() {
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        return 0;
    }
}
