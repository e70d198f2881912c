/*
 * Records mono 16-bit PCM from the voice-communication microphone source on a background thread
 * and hands each chunk to a talk SDK object. setAudioFrameCapturedCallback must run before
 * openBrinovioEncode or resetCallback, because both use the SDK object it creates. startCapture
 * builds the recorder, attaches echo cancelling and noise suppression to its session, and starts
 * the reading thread. stopCapture raises a volatile flag, waits up to one second for the thread,
 * then releases the recorder and the effects. The thread closes the SDK object once its loop ends.
 */
package org.brinovio.player.utility.AudioCapturer;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.util.Log;

import com.brinovio.talksdk.BrinovioTalkSDK;

public class EPAudioCapturer {
	private final static String TAG = "EPAudioCapturer";
	private BrinovioTalkSDK mTalk;

	private final static int DEFAULT_SAMPLE_RATE = 8000;
	private final static int DEFAULT_SOURCE = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
	private final static int DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
	private final static int DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

	
	private AudioRecord mAudioRecord = null;
	private int mMinBufferSize = 0;

	/**
	 * Read and written only through start and stop; it becomes true only after the thread has
	 * started, so a failed start leaves it false.
	 */
	private boolean mIsCaptureStarted = false;
	/**
	 * Volatile because the caller's thread sets it and the capture thread polls it on every loop
	 * pass.
	 */
	private volatile boolean mIsLoopExit = false;

	private Thread mCaptureThread;

	public boolean isCaptureStarted() {
		return mIsCaptureStarted;
	}

	/**
	 * Creates the talk SDK instance that receives the captured audio frames
	 */
	public void setAudioFrameCapturedCallback(BrinovioTalkSDK.DataCallback cb){
		mTalk = new BrinovioTalkSDK(cb);
	}
	
	public void resetCallback(){
		mTalk.resetCallback();
	}
	
	private int audioSampleRate;

	public boolean  openBrinovioEncode(int audiofmt,int audioChannels,int audioSampleRate,int audioBitsPerSample){
		this.audioSampleRate = audioSampleRate;
   		return mTalk.open("",0,0,audiofmt,audioSampleRate,audioBitsPerSample,audioChannels,false);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public boolean startCaptureByDefault(int audioSampleRate) {
		return startCapture(DEFAULT_SOURCE, audioSampleRate, 
				DEFAULT_CHANNEL_CONFIG, DEFAULT_AUDIO_FORMAT);
	}

	private boolean startCapture(int audioSource, int sampleRateInHz,
			int channelConfig, int audioFormat) {

		if (mIsCaptureStarted) {
			Log.e(TAG, "capture has already started");
			return false;
		}

		// The recorder's internal buffer is set to this platform minimum, whose value depends on
		// the device.
		mMinBufferSize = AudioRecord.getMinBufferSize(sampleRateInHz,
				channelConfig, audioFormat);

		if (mMinBufferSize == AudioRecord.ERROR_BAD_VALUE) {
			Log.e(TAG, "Invaild parameter !");
			return false;
		}

		Log.d(TAG, "getMinBufferSize " + mMinBufferSize + " Bytes");

		mAudioRecord = new AudioRecord(audioSource, sampleRateInHz,
				channelConfig, audioFormat, mMinBufferSize );

		// An unsupported configuration does not throw here; it shows up only as
		// STATE_UNINITIALIZED.
		if (mAudioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
			Log.e(TAG, "audio record initial failed!");
			return false;
		}

		
		// Effects are attached to the session before recording starts, so the first frames are
		// already processed.
		setAcousticEchoCanceler(mAudioRecord.getAudioSessionId());
		
		mAudioRecord.startRecording();

		// Cleared before the thread starts, so a flag left set by an earlier stop cannot end the
		// new loop at once.
		mIsLoopExit = false;
		mCaptureThread = new Thread(new AudioCaptureRunnable());
		mCaptureThread.start();
		mIsCaptureStarted = true;
		

		Log.d(TAG, "Start audio capture success !");

		return true;
	}

	/**
	 * 停止录音
	 * Stops the record and release resources
	 */

	public void stopCapture() {
		if (mIsCaptureStarted) {
			mIsLoopExit = true;
			try {
				// The interrupt and the one-second join bound the wait if the thread is blocked in
				// read.
				mCaptureThread.interrupt();
				mCaptureThread.join(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage());
			}

			// stop is called only while recording, but release always runs.
			if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				mAudioRecord.stop();
			}
			mAudioRecord.release();

			mIsCaptureStarted = false;
			// Clearing the effect fields lets a later start create fresh effects.
			disableAcousticEchoCanceler();

			Log.d(TAG, "Stop audio capture success !");
		}
	}
	
	private  AcousticEchoCanceler mAcousticEchoCanceler;
	private NoiseSuppressor mNoiseSuppressor;
    /**
     * Each effect is created only if the device reports it as available; a null create result
     * turns into AudioEffect.ERROR and is not enabled.
     */
    private void setAcousticEchoCanceler(int audioSession) {
        // Acoustic Echo Canceler
        if (AcousticEchoCanceler.isAvailable()) {
        	mAcousticEchoCanceler = AcousticEchoCanceler.create(audioSession);
            int ret = mAcousticEchoCanceler != null ? mAcousticEchoCanceler.setEnabled(true) : AudioEffect.ERROR;
            if (ret == AudioEffect.SUCCESS) {
                Log.e(TAG, "AcousticEchoCanceler Set Success");
            }
        }
        // Noise Suppressor
        if (NoiseSuppressor.isAvailable()) {
        	mNoiseSuppressor = NoiseSuppressor.create(audioSession);
            int ret = mNoiseSuppressor != null ? mNoiseSuppressor.setEnabled(true) : AudioEffect.ERROR;
            if (ret == AudioEffect.SUCCESS) {
                Log.e(TAG, "NoiseSuppressor Set Success");
            }
        }
    }
    
    
    private void disableAcousticEchoCanceler(){
    	 if(mAcousticEchoCanceler != null && AcousticEchoCanceler.isAvailable()){
    		 mAcousticEchoCanceler.setEnabled(false);
    		 mAcousticEchoCanceler.release();
    		 mAcousticEchoCanceler = null;
    	 }
    	 if(mNoiseSuppressor != null && NoiseSuppressor.isAvailable()){
    		 mNoiseSuppressor.setEnabled(false);
    		 mNoiseSuppressor.release();
    		 mNoiseSuppressor = null;
    	 }
    }
    /*320 bytes are read from AudioRecord per frame*/
	private static final int audioRecordReadBufferSize = 160*2;
	private class AudioCaptureRunnable implements Runnable {
		@Override
		public void run() {
			byte[] byteBuffer = null;
			while (!mIsLoopExit) {
				// The array has mMinBufferSize bytes, but only the first ret bytes are filled by
				// the read.
				byteBuffer = new byte[mMinBufferSize];
				int ret = mAudioRecord.read(byteBuffer, 0, audioRecordReadBufferSize);

				if (ret == AudioRecord.ERROR_INVALID_OPERATION) {
					Log.e(TAG, "ERROR Invalid Operation!");
				} else if (ret == AudioRecord.ERROR_BAD_VALUE) {
					Log.e(TAG, "ERROR Bad Value!");
				} else {
					if (mTalk != null){
						// Passing ret rather than the array length sends only the bytes actually
						// read.
						mTalk.sendAudioPcmData(byteBuffer,ret);
					}
				}
			}
			// The close runs on the capture thread after stopCapture has set the exit flag.
			mTalk.close();

		}
	}
}
