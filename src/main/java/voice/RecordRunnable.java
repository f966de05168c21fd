/*
 * Body of the recording thread started by VoiceRecorder.start. It reads 16-bit mono PCM at 44100
 * Hz from the microphone in 1024-byte chunks, encodes each chunk with VoAACEncoder and appends it
 * to filePath. Meanwhile a one-second RecordTickTask counts elapsed time. Progress goes to the
 * recorder's handler as message codes: 1 at start, 9 with a level, 7 when the loop stops itself, 3
 * with the seconds when state is changed from outside, and 5 on any exception. The loop runs while
 * the shared volatile state stays 1.
 */
package voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Message;

import com.sinaapp.bashell.VoAACEncoder;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;

final class RecordRunnable implements Runnable {
    final VoiceRecorder recorder;

    RecordRunnable(final VoiceRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void run() {
        FileOutputStream outStream = null;
        VoAACEncoder encoder = null;
        try {
            outStream = new FileOutputStream(recorder.filePath);
            // The lock is not reference-counted, so a single release frees it.
            recorder.wakeLock.acquire();
            int audioTotalBitSize = 0;
            int channelConfig = AudioFormat.CHANNEL_IN_MONO;
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            int sampleRateInHz = 44100;
            int recordBufSize = 0;
            int maxVol = 0;
            int maxVolCount = 0;
            int averVol = 0;
            int averVolSum = 0;
            int maxVolShow = 1024;
            boolean isSameSize = true;
            boolean stoppedBySelf = false;
            int sampleTime = 0;
            byte[] buffer = new byte[maxVolShow];
            byte[] audiodata = new byte[maxVolShow];
            byte[] aacData;


            // Any minimum buffer size below 1024 is raised to 1024, so the recorder's buffer holds
            // at least one chunk.
            int bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
            if (bufferSize < maxVolShow) {
                bufferSize = maxVolShow;
            }
            encoder = new VoAACEncoder();
            encoder.Init(sampleRateInHz, 32000, (short) 1, (short) 1);
            recorder.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, channelConfig, audioFormat, bufferSize);
            recorder.audioRecord.startRecording();
            // Message 1 marks the start. start() has set state 1 already, so a stop that came
            // before this point ends the loop at once; setting anything else from outside ends it.
            recorder.handler.sendEmptyMessage(1);
            // Each run creates its own timer and resets elapsedSeconds; the zero delay makes the
            // first tick run at once, so the count is 1 right at the start.
            recorder.timer = new Timer();
            recorder.elapsedSeconds = 0;
            recorder.timer.schedule(new RecordTickTask(recorder), 0, 1000);

            while ( recorder.state == 1 ) {

                recordBufSize = recorder.audioRecord.read(buffer, 0, buffer.length);
                // A read of zero or fewer bytes, or a recorder that is no longer recording, ends
                // the loop as a self stop: state 2, wake lock released, message 7.
                if (recordBufSize <= 0) {
                    recorder.state = 2;
                    recorder.wakeLock.release();
                    recorder.handler.sendEmptyMessage(7);
                    stoppedBySelf = true;
                    break;
                } else if (recorder.audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    recorder.state = 2;
                    recorder.wakeLock.release();
                    recorder.handler.sendEmptyMessage(7);
                    stoppedBySelf = true;
                    break;
                } else {
                    System.arraycopy(buffer, 0, audiodata, 0, maxVolShow);
                    maxVol = 0;
                    // The level is the sum of squares of the 1024 chunk bytes, each a signed byte,
                    // divided by 1024; the largest sum, 1024 × 16384, fits in an int.
                    for (int i = 0; i < maxVolShow; i++) {
                        maxVol = maxVol + audiodata[i] * audiodata[i];
                    }
                    averVol = (int) (((float) maxVol) / ((float) maxVolShow));
                    // Fifteen levels are summed. The sixteenth chunk sends their average as arg1
                    // of message 9 without adding its own level, then the count restarts, so a
                    // level goes out every sixteen chunks.
                    if (maxVolCount <= 0 || !(maxVolCount == 15)) {
                        maxVolCount = maxVolCount + 1;
                        averVolSum = averVolSum + averVol;
                    } else {
                        Message msg = recorder.handler.obtainMessage();
                        msg.what = 9;
                        msg.arg1 = averVolSum / maxVolCount;
                        recorder.handler.sendMessage(msg);
                        averVolSum = 0;
                        maxVolCount = 0;
                    }
                    aacData = encoder.Enc(buffer);
                    // count the first frames while every encoded frame keeps the size of the first one
                    if (sampleTime == 0) {
                        audioTotalBitSize = aacData.length;
                        sampleTime++;
                    } else if (sampleTime < 10 && isSameSize) {
                        if (audioTotalBitSize != aacData.length) {
                            isSameSize = false;
                        }
                        sampleTime++;
                    }
                    // ten frames of the same size stop the recording
                    if (sampleTime == 10) {
                        recorder.state = 2;
                        recorder.wakeLock.release();
                        recorder.handler.sendEmptyMessage(7);
                        stoppedBySelf = true;
                        break;
                    }
                    if (recordBufSize > 0) {
                        try {
                            outStream.write(aacData);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Rethrown so the outer catch sends message 5 and the finally block
                            // cleans up.
                            throw e;
                        }
                    }
                }
            }

            recorder.audioRecord.stop();
            // a stop from outside reports the recorded time, capped at 180 seconds
            if (!stoppedBySelf) {
                Message msg = recorder.handler.obtainMessage();
                msg.what = 3;
                // Example: a timer stop after the 181st tick leaves elapsedSeconds at 181, which
                // is reported as 180.
                if (recorder.elapsedSeconds > 180) {
                    recorder.elapsedSeconds = 180;
                }
                msg.arg1 = recorder.elapsedSeconds;
                recorder.handler.sendMessage(msg);
            }
            // If anything above throws, these calls are skipped and message 5 is sent. The finally
            // block then releases the encoder, the file, audioRecord and the wake lock, and cancels the timer.
            encoder.Uninit();
            encoder = null;
            outStream.close();
        } catch (FileNotFoundException e) {
            recorder.handler.sendEmptyMessage(5);
            e.printStackTrace();
        } catch (IOException e) {
            recorder.handler.sendEmptyMessage(5);
            e.printStackTrace();
        } catch (Exception e) {
            recorder.handler.sendEmptyMessage(5);
            e.printStackTrace();
        }
        finally {
            // Wrapped so the rest of the cleanup still runs if release throws, including when
            // audioRecord was never created because an earlier step failed.
            try {
                recorder.audioRecord.release();
                recorder.audioRecord = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Cancelling ends the ticks that would keep sending message 8 or setting state 3.
            if(recorder.timer != null) {
                recorder.timer.cancel();
            }

            if (encoder != null) {
                try {
                    encoder.Uninit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Checked because a self stop has already released the lock.
            if (recorder.wakeLock.isHeld()) {
                recorder.wakeLock.release();
            }
        }
    }
}
