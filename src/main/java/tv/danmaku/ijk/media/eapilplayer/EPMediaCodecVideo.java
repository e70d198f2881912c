/*
 * Decodes compressed video frames with Android's MediaCodec and returns each decoded frame as a
 * byte array through CodecDataCallback. start configures and starts the codec, spins up a Looper
 * thread, waits until its DecodeHandler exists, then posts the first MESSAGE_LOOP; from then on
 * the handler runs decodePendingBuffers every 5 ms. Callers feed frames with pushBuffer, which
 * queues them under the frameQueue lock, and the decode thread moves them into free codec input
 * buffers and drains finished output to the callback. dispose posts flush, stop, release and
 * looper shutdown onto that same thread, so teardown does not overlap a decode pass.
 */
package tv.danmaku.ijk.media.eapilplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.util.LinkedList;

@SuppressLint("NewApi")
class EPMediaCodecVideo {
	 MediaCodec codec;
	 MediaFormat format;
	    
	    private Thread looperThread;
	    private DecodeHandler handler;
	    public static final int MESSAGE_LOOP = 0;
	    private long last_preview_time,last_process_time;
	    private long deltaTimeUs;
	    
	    private boolean isStarted = false;
	    private static final String TAG = "EPMediaCodecVideo";
	    
	    
	    private byte[] sps_pps = null;
	    private static final byte[] HEADER_H264 ={0x00, 0x00, 0x00, 0x01};//00 00 00 01	
	    
	    /**
	     * Set by isSupportedYUV420 to the first YUV420 color format found, or -1; read back by
	     * getSurrportFormat.
	     */
	    private int mPrimeColorFormat = -1;
	    public enum CodecName {
	    	ON2_VP8,
	    	GOOGLE_VPX,
	    	EXYNOX_VP8,
	    	H264,
	    	H265
	    }
	    
	    /**
	     * Logs and throws RuntimeException when value is false, ending the current decode pass or
	     * setup step.
	     */
	    private void check(boolean value, String message) {
	        if (!value) {
	            Log.e(TAG, message);
	            throw new RuntimeException(message);
	        }
	    }
	    
	    @SuppressLint("SdCardPath")
		public EPMediaCodecVideo(Context ctx) {
	    	
	    }

	    public void setLast_preview_time(long time) {
	        // Kept in microseconds: the given milliseconds times 1000.
	        this.last_preview_time = time * 1000;
	    }
	    
	    long time = System.currentTimeMillis();
	    private ByteBuffer[] codecInputBuffers;
	    private ByteBuffer[] codecOutputBuffers;
	    /**
	     * Returns the first encoder listing mimeType, compared case-insensitively, whose
	     * capabilities include a YUV420 color format; decoders are skipped and null means none
	     * qualified.
	     */
	    private  MediaCodecInfo selectCodec(String mimeType) {
	        int numCodecs = MediaCodecList.getCodecCount();
	        for (int i = 0; i < numCodecs; i++) {
	            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
	            if (!codecInfo.isEncoder()) {
	                continue;
	            }
	            String[] types = codecInfo.getSupportedTypes();
	            for (int j = 0; j < types.length; j++) {
	                if (types[j].equalsIgnoreCase(mimeType)) {
	                	if(isSupportedYUV420(mimeType, codecInfo))
	                		return codecInfo;
	                }
	            }
	        }
	        return null;
	    }
	    
	    /**
	     * Stops at the first of the four YUV420 layouts and records it; each other format resets
	     * mPrimeColorFormat to -1, so a false result leaves -1 unless the format list is empty.
	     */
	    public boolean isSupportedYUV420(String MIME_TYPE,MediaCodecInfo codecInfo){
	    	MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(MIME_TYPE);
	    	boolean supportedYUV420 = false;
	    	for(int i=0;i<capabilities.colorFormats.length;i++){
	    		int format = capabilities.colorFormats[i];
	    		switch (format) {
				case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar://fall through
				case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
				case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
				case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
	                supportedYUV420 = true;
	                mPrimeColorFormat = format;
	                return supportedYUV420;
				default:
					mPrimeColorFormat = -1;
					break;
				}
	    	}
	    	return supportedYUV420;
	    }
	    
	    
	    /**
	     * Does nothing before start has created the handler. Posting the teardown runs it on the
	     * decode thread after any pass in progress, and quitting the looper discards the pending
	     * rescheduled MESSAGE_LOOP.
	     */
	    public void dispose() {
	        if (handler != null) {
	            handler.post(new Runnable() {

	                @Override
	                public void run() {
	                    if (codec != null) {
	                        flush();
	                        codec.stop();
	                        codec.release();
	                    }

	                    if (handler!= null) {
	                    	handler.getLooper().quit();
	                    }

	                    if (looperThread != null) {
	                        looperThread.interrupt();
	                    }
	                }
	            });
	        }

	    }

	    private CodecDataCallback mCallback;
	    public static interface CodecDataCallback {
	        public void onDataAvailable(byte[] data, int size,boolean isIframe);
	    }

	    public void setCodecDataCallback(CodecDataCallback callback) {
	        mCallback = callback;
	    }

	    public SurfaceView getView() {
	        return null;
	    }
	    
	   
	    public boolean start(int width, int height, int bitrate, int framerate,int fiframe,CodecName codecName) {
	    	
	        // Resetting deltaTimeUs makes mediaTimeToSystemTime take a fresh wall-clock offset on
	        // its next call.
	        deltaTimeUs = -1;
	       
	        // False only for H265 or an unmatched codec name; creation or configuration errors
	        // come out as RuntimeException instead.
	        boolean result = setCodecState(width, height, bitrate, framerate,fiframe,codecName);
	        if (result) {
	        	 // The handler must exist before the first MESSAGE_LOOP is sent, and
	        	 // startLooperThread blocks until it does; until isStarted is set, pushBuffer
	        	 // drops every frame.
	        	 startLooperThread();
	             handler.sendMessage(handler.obtainMessage(MESSAGE_LOOP));
	             isStarted = true;
		         return true;
	        }
	       return false;
	    }

	    @SuppressWarnings("deprecation")
		private boolean setCodecState(int width, int height, int bitrate, int framerate,int fiframe,CodecName codecName) {
	        try {
	        	format = new MediaFormat();
	        	format.setInteger(MediaFormat.KEY_WIDTH, width);
	        	format.setInteger(MediaFormat.KEY_HEIGHT, height);
		        	// The VP8 options set the VP8 MIME type on this format; H264
		        	// replaces the format made above.
		        	switch (codecName) {
		        	case ON2_VP8:
		        		format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_VP8);
		        		codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_VP8);
		        		break;
		        	case GOOGLE_VPX:
		        		format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_VP8);
		        		codec = MediaCodec.createByCodecName("OMX.google.vpx.decoder");
		        		break;
		        	case EXYNOX_VP8:
		        		format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_VP8);
		        		codec = MediaCodec.createByCodecName("OMX.Exynos.VP8.Decoder");
		        		break;
	    			case H264:
	    				codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
	                    format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width,height);
	    				break;
		        	case H265:
		        		 // This branch creates a decoder but returns before configuring it, so
		        		 // start reports failure for H265.
		        		 codec = MediaCodec.createDecoderByType("video/hevc");
		        		 format = MediaFormat.createVideoFormat("video/hevc", width, height);
		        		 return false;
					default:
						return false;
					}

	        	// With no surface, decoded frames land in ByteBuffers that drainOutputBuffer
	        	// copies out; flag 0 configures a decoder rather than an encoder.
	        	codec.configure(format, null, null, 0);
	        	codec.start();
	        	// Buffer arrays are cached here; the output array is refreshed when the codec
	        	// reports INFO_OUTPUT_BUFFERS_CHANGED.
	        	codecInputBuffers = codec.getInputBuffers();
	        	codecOutputBuffers = codec.getOutputBuffers();
	            return true;
	        } catch (Exception e) {
	            Log.e(TAG, "Failed to create MediaCodec ", e);
	            throw new RuntimeException(e);
	        }
	    }
	    
	    /**
	     * The caller blocks on this object's monitor until the new thread has prepared its Looper,
	     * created the DecodeHandler and notified.
	     */
	    private void startLooperThread() {
	        looperThread = new Thread() {
	            @Override
	            public void run() {
	                Looper.prepare();
	                handler = new DecodeHandler();
	                
	                synchronized (EPMediaCodecVideo.this) {
	                	EPMediaCodecVideo.this.notify();
	                }
	                Looper.loop();
	            }
	        };
	        looperThread.start();
	        synchronized (EPMediaCodecVideo.this) {
	            try {
	            	EPMediaCodecVideo.this.wait();
	            } catch (InterruptedException e) {
	            	Log.e(TAG, "startLooperThread", e);
	                throw new RuntimeException(e);
	            }
	        }
	    }

	    @SuppressLint("HandlerLeak")
		private class DecodeHandler extends Handler {
	        @Override
	        public void handleMessage(Message msg) {
	            try {
	                switch (msg.what) {
	                    // Each pass decodes what is ready, then schedules the next pass 5 ms
	                    // later, so polling continues until the looper quits.
	                    case MESSAGE_LOOP:
	                        decodePendingBuffers();
	                        	int delay = 5;
		                        handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_LOOP),delay);
	                        break;
	                    default:
	                        break;
	                }
	            } catch (Exception e) {
	            	Log.e(TAG, "DecodeHandler", e);
	                throw new RuntimeException(e);
	            }
	        }
	    }
	    
	    private class Frame {
	        /**
	         * Pairs a queued compressed frame with its presentation time in microseconds.
	         */
	        Frame(ByteBuffer buffer, long timestampUs) {
	            this.buffer = buffer;
	            this.timestampUs = timestampUs;
	        }

	        public ByteBuffer buffer;
	        public long timestampUs;
	    }

	    /**
	     * frameQueue is shared between the pushBuffer caller and the decode thread and guarded by
	     * its own lock; the three index lists are used only on the decode thread. The output index
	     * and info lists stay in step, one entry each per output buffer.
	     */
	    private LinkedList<Frame> frameQueue = new LinkedList<Frame>();
	    private LinkedList<Integer> availableInputBufferIndices = new LinkedList<Integer>();
	    private LinkedList<Integer> availableOutputBufferIndices = new LinkedList<Integer>();
	    private LinkedList<MediaCodec.BufferInfo> availableOutputBufferInfos = new LinkedList<MediaCodec.BufferInfo>();


	    /**
	     * The buffer is held by reference until feedInputBuffer copies it into a codec buffer; a
	     * frame at 40 ms is stored with timestamp 40000 us.
	     */
	    public void pushBuffer(ByteBuffer buffer, long timestampMs) {
	    	if (!isStarted) {
	    		return;
			}
			// With six or more frames already waiting, the new frame is discarded and its buffer
			// cleared.
			if (frameQueue.size() > 5) {
				Log.e(TAG, "frameQueue.size()>5");
				buffer.clear();//throw away 
				return;
			}
	    	long timestampUs = timestampMs*1000;
	        try {
	            this.last_process_time = timestampUs;

	            synchronized(frameQueue) {

	                frameQueue.add(new Frame(buffer, timestampUs));
	            }
	        } catch (Exception e) {
	        	Log.e(TAG, "pushBuffer", e);
	            throw new RuntimeException(e);
	        }

	    }


	    private boolean hasFrame() {
	        synchronized(frameQueue) {
	            return !frameQueue.isEmpty();
	        }
	    }

	    /**
	     * removeFirst throws on an empty queue; feedInputBuffer calls hasFrame first, and only the
	     * decode thread removes frames.
	     */
	    private Frame dequeueFrame() {
	        synchronized(frameQueue) {
	            return frameQueue.removeFirst();
	        }
	    }

	    /**
	     * codec.flush invalidates every buffer index the codec handed out, so the saved index
	     * lists are cleared along with it.
	     */
	    private void flush() {
	        synchronized(frameQueue) {
	            frameQueue.clear();
	        }
	            availableInputBufferIndices.clear();
	            availableOutputBufferIndices.clear();
	            availableOutputBufferInfos.clear();

	        codec.flush();
	    }

	    /**
	     * The first call fixes the offset: with now at 1,000,000,000 us and media time 40,000 us
	     * the offset is 999,960,000, so media time 80,000 later maps to 1,000,040,000.
	     */
	    private long mediaTimeToSystemTime(long mediaTimeUs) {
	        if (deltaTimeUs == -1) {
	            long nowUs = System.currentTimeMillis() * 1000;
	            deltaTimeUs = nowUs - mediaTimeUs;
	        }

	        return deltaTimeUs + mediaTimeUs;
	    }
	    
	    private void decodePendingBuffers() {
	    	
	        // Timeouts of 0 make both dequeue calls return at once; each pass claims at most one
	        // new input index and one output buffer.
	        int index = codec.dequeueInputBuffer(0);
	        if (index != MediaCodec.INFO_TRY_AGAIN_LATER) {
	            availableInputBufferIndices.add(index);
	        }

	        // Feeds frames while both a saved input index and a queued frame remain, so indices
	        // saved on passes with no frames are used up here.
	        while(feedInputBuffer()) {}

	        // A new BufferInfo each pass, because it stays in availableOutputBufferInfos until
	        // drained.
	        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
	        index = codec.dequeueOutputBuffer(info, 0);
	        if (index >= 0) {
	        	availableOutputBufferIndices.add(index);
	            availableOutputBufferInfos.add(info);
	        }
	        // Other negative codes, such as a format change or try-again, are ignored.
	        if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
	        	codecOutputBuffers = codec.getOutputBuffers();
	        }
	        while(drainOutputBuffer()) {}
	    }
	    
	    private boolean feedInputBuffer() {
	        
	        if (availableInputBufferIndices.isEmpty()) {
	            return false;
	        }
	        if (!hasFrame()) {
	            return false;
	        }
	        
	        Frame frame = dequeueFrame();
	        ByteBuffer buffer = frame.buffer;
	        int index = availableInputBufferIndices.pollFirst();
	        ByteBuffer codecData = codecInputBuffers[index];

	        // Compares capacities, not the frame's limit.
	        check(codecData.capacity() >= buffer.capacity(),
	                "Buffer is too small to copy a frame.");

	        buffer.rewind();
	        codecData.rewind();
	        // Copies from position 0 to the frame's limit, and queueInputBuffer below reports the
	        // frame's limit as its size.
	        codecData.put(buffer);

	        try {
	            codec.queueInputBuffer(
	                    /* index */ index,
	                    /* offset */ 0,
	                    /* size */ buffer.limit(),
	                    /* presentationTimeUs */ frame.timestampUs,
	                    /* flags */ 0);
	        } catch (MediaCodec.CryptoException e) {
	        	// A CryptoException becomes a RuntimeException carrying its error code.
	        	check(false,
	        			"CryptoException w/ errorCode " + e.getErrorCode()
	        			+ ", '" + e.getMessage() + "'");
	        }
	        return true;
	    }
	    
	    @SuppressLint("SdCardPath")
	    private boolean drainOutputBuffer() {
	        boolean result;

	        if (availableOutputBufferIndices.isEmpty()) {
	            return false;
	        }

	        int index = availableOutputBufferIndices.peekFirst();
	        MediaCodec.BufferInfo info = availableOutputBufferInfos.peekFirst();
	        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
	            // An end-of-stream buffer ends decoding by throwing through check.
	            check(false, "Saw output end of stream.");

	            result = false;
	        } else {
	        	ByteBuffer outputBuffer = codecOutputBuffers[index];
	        	 outputBuffer.position(0);
	        	// Copies from position 0 up to info.size bytes, capped by what the buffer holds;
	        	// the callback receives a new array and whether the codec flagged a key frame.
	        	byte[] outData = new byte[Math.min(info.size, outputBuffer.remaining())];
	        	try {
	        		outputBuffer.get(outData);
	        		if (mCallback != null) {
	        			mCallback.onDataAvailable(outData, outData.length, (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);
	        		}
	        	} catch (Exception e) {
	        		Log.e(TAG, "drainOutputBuffer", e);
	        	}
	            
	        	
	            // Released without rendering since no surface is attached, then the head of both
	            // parallel lists is removed together.
	            codec.releaseOutputBuffer(index, false);
	            availableOutputBufferIndices.removeFirst();
	            availableOutputBufferInfos.removeFirst();

	            result = true;
	        }

	        return result;
	    }

		/**
		 * Returns -1 until isSupportedYUV420 has matched a format.
		 */
		public int getSurrportFormat() {
			return mPrimeColorFormat;
		}

}
