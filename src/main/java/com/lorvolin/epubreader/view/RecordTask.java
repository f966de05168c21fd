/*
 * A Runnable with three modes chosen by kind, where the target must be a RecordManager for kinds 0
 * and 1 and an EpubPullLayout otherwise. Kind 0 reads mono 16-bit PCM from the microphone at 44100
 * Hz, encodes each buffer with VoAACEncoder and appends the result to the manager's file. Along
 * the way it sends message 8 at start, copies of raw buffers as message 1, and a stop message at
 * the end. Kind 1 advances the shared elapsed time while state is 1. The two loops only meet
 * through the static RecordManager.state, so a stop set by either the recording loop or the
 * manager ends both.
 */
package com.lorvolin.epubreader.view;

import android.media.AudioRecord;
import android.os.Message;
import android.os.SystemClock;

import com.sinaapp.bashell.VoAACEncoder;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class RecordTask implements Runnable {
    public final int kind;
    final Object target;

    public RecordTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                VoAACEncoder encoder = null;
                try {
                    ((RecordManager) this.target).outputStream = new FileOutputStream(((RecordManager) this.target).filePath);
                    ((RecordManager) this.target).wakeLock.acquire();
                    SystemClock.elapsedRealtime();
                    encoder = new VoAACEncoder();
                    encoder.Init(44100, 32000, (short) 1, (short) 1);
                    // Source 1, channel mask 16 and encoding 2 are the microphone, mono input and
                    // 16-bit PCM. The buffer is raised to at least 1024 bytes because each read
                    // asks for 1024.
                    int minBufferSize = AudioRecord.getMinBufferSize(44100, 16, 2);
                    int bufferSize;
                    if (minBufferSize < 1024) {
                        bufferSize = 1024;
                    } else {
                        bufferSize = minBufferSize;
                    }

                    boolean sameLength = true;
                    // 1024 bytes hold 512 16-bit samples, which is about 11.6 ms of audio at 44100
                    // Hz.
                    byte[] buffer = new byte[1024];
                    byte[] messageBuffer = new byte[1024];
                    ((RecordManager) this.target).audioRecord = new AudioRecord(1, 44100, 16, 2, bufferSize);
                    ((RecordManager) this.target).audioRecord.startRecording();
                    // state is static and shared with the timer task; both loops run only
                    // while it is 1, which startRecord has set already.
                    ((RecordManager) this.target).handler.sendEmptyMessage(8);
                    int frameCount = 0;
                    int checkedFrames = 0;
                    int firstFrameLength = 0;

                    while (1 == RecordManager.state) {
                        int read = ((RecordManager) this.target).audioRecord.read(buffer, 0, 1024);
                        // Every stop path sets state 2, releases the wake lock and sends message 7
                        // (message 3 on a failed write) before leaving the loop.
                        if (-3 == read) {
                            // A read result of -3 is AudioRecord.ERROR_INVALID_OPERATION, and
                            // recording state 3 is RECORDSTATE_RECORDING.
                            RecordManager.state = 2;
                            ((RecordManager) this.target).wakeLock.release();
                            ((RecordManager) this.target).handler.sendEmptyMessage(7);
                            break;
                        } else if (((RecordManager) this.target).audioRecord.getRecordingState() != 3) {
                            RecordManager.state = 2;
                            ((RecordManager) this.target).wakeLock.release();
                            ((RecordManager) this.target).handler.sendEmptyMessage(7);
                            break;
                        }

                        // every sixth buffer is also handed to the handler
                        if (frameCount == 6) {
                            // A fresh array is used for each message so that the next read does
                            // not overwrite the copy the handler holds. frameCount starts at 0, so
                            // the first copy is sent on the seventh read and then on every sixth
                            // read after that.
                            messageBuffer = new byte[1024];
                            System.arraycopy(buffer, 0, messageBuffer, 0, 1024);
                            Message message = ((RecordManager) this.target).handler.obtainMessage();
                            message.what = 1;
                            message.obj = messageBuffer;
                            ((RecordManager) this.target).handler.sendMessage(message);
                            frameCount = 0;
                        }

                        ++frameCount;
                        final byte[] encoded = encoder.Enc(buffer);
                        // The first encoded length is recorded, and the next nine are compared
                        // with it. A mismatch freezes checkedFrames below 10, so recording
                        // continues. If all match, the counter reaches 10 on the tenth frame.
                        if (checkedFrames == 0) {
                            firstFrameLength = encoded.length;
                            ++checkedFrames;
                        } else if (checkedFrames < 10 && sameLength) {
                            if (firstFrameLength != encoded.length) {
                                sameLength = false;
                            }

                            ++checkedFrames;
                        }

                        // ten frames counted while the encoded length stayed the same: stop recording
                        if (checkedFrames == 10) {
                            // This exit comes before the write, so only nine encoded frames reach
                            // the file.
                            RecordManager.state = 2;
                            ((RecordManager) this.target).wakeLock.release();
                            ((RecordManager) this.target).handler.sendEmptyMessage(7);
                            break;
                        }

                        // Encoded output is written only for positive read counts; a failed write
                        // is logged and stops recording.
                        if (read > 0) {
                            try {
                                ((RecordManager) this.target).outputStream.write(encoded);
                            } catch (IOException e) {
                                e.printStackTrace();
                                RecordManager.state = 2;
                                ((RecordManager) this.target).wakeLock.release();
                                ((RecordManager) this.target).handler.sendEmptyMessage(3);
                                break;
                            }
                        }
                    }

                    // A stop from outside leaves the loop with the wake lock still held.
                    ((RecordManager) this.target).wakeLock.release();
                    ((RecordManager) this.target).audioRecord.stop();
                    ((RecordManager) this.target).audioRecord.release();
                    ((RecordManager) this.target).audioRecord = null;
                    // The encoder is set to null after Uninit so that the finally block does not
                    // close it a second time.
                    encoder.Uninit();
                    encoder = null;
                    ((RecordManager) this.target).outputStream.close();
                } catch (FileNotFoundException e) {
                    // The wake lock is freed and the stream is closed before message 3 is sent.
                    releaseOnError();
                    ((RecordManager) this.target).handler.sendEmptyMessage(3);
                    e.printStackTrace();
                } catch (IOException e) {
                    releaseOnError();
                    ((RecordManager) this.target).handler.sendEmptyMessage(3);
                    e.printStackTrace();
                } catch (Exception e) {
                    releaseOnError();
                    ((RecordManager) this.target).handler.sendEmptyMessage(3);
                    e.printStackTrace();
                } finally {
                    // After an exception the native encoder is still open; it is closed here.
                    if (encoder != null) {
                        encoder.Uninit();
                    }
                }
                break;
            case 1:
                // Reset at the start of each timer run.
                RecordManager.elapsedSeconds = 0.0F;

                while (1 == RecordManager.state) {
                    // Reaching 180 takes about 1800 ticks of 0.1. After that, message 0 is sent on
                    // every pass until state leaves 1.
                    if (RecordManager.elapsedSeconds >= (float) 180) {
                        ((RecordManager) this.target).handler.sendEmptyMessage(0);
                    } else {
                        try {
                            Thread.sleep(100L);
                            // Adds 0.1 per 100 ms sleep; float sums drift, and getDuration
                            // rounds that away.
                            RecordManager.elapsedSeconds = (float) (RecordManager.elapsedSeconds + 0.1D);
                            // The state is checked again after the sleep so that a stop during the
                            // sleep does not produce a tick message.
                            if (1 == RecordManager.state) {
                                ((RecordManager) this.target).handler.sendEmptyMessage(2);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            // Used by EpubPullLayout.onSizeChanged, which posts this task to relayout itself.
            default:
                ((EpubPullLayout) this.target).requestLayout();
        }

    }

    /**
     * The wake lock is released only if held, and the stream is closed only if one exists, so this
     * is safe to call from an exception raised early in the recording.
     */
    private void releaseOnError() {
        RecordManager manager = (RecordManager) this.target;
        if (manager.wakeLock.isHeld()) {
            manager.wakeLock.release();
        }
        if (manager.outputStream != null) {
            try {
                manager.outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
