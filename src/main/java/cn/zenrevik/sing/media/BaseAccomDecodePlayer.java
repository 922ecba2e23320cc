/*
 * Plays a karaoke accompaniment: an AAC file is decoded, resampled to 44100 Hz when its rate
 * differs, pitch-shifted with SoundTouch, mixed with raw PCM read from a second file, and written
 * to the audio track. readAudioDataFromFileEx runs this loop for as long as the state stays
 * Active. Between chunks it applies any pending seek or sync change under the object's lock,
 * repositioning both the PCM file and the decoder. The decoder, resampler, pitch shifter and file
 * are released in the finally block, however the loop ends.
 */
package cn.zenrevik.sing.media;

import cn.zenrevik.base.codec.AudioCodecContext;
import cn.zenrevik.base.codec.Decoder;
import cn.zenrevik.sing.constant.Constants;
import cn.zenrevik.sing.logic.AudioLogic;
import cn.zenrevik.sing.logic.LibSamplerateNative;
import cn.zenrevik.sing.pitch.SoundTouchJni;

import com.kuwo.common.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 伴奏解码播放器 
 *
 */
public class BaseAccomDecodePlayer extends DecodeRawPlayer {

	private final String TAG = "BaseAccomDecodePlayer";

	public BaseAccomDecodePlayer(long recordDurationMS, int channelNum, int pitch) {
		super(recordDurationMS, channelNum, pitch);
		pitchBuf = new short[204800];
	}
	
	
	@Override
	public int getDuration() {
		return (int)recordTimeMS;
	}
	
	@Override
	protected void readAudioDataFromFileEx(String pcmSrcPath, String accomAudioSrcPath) {
		int playdataLen = playBufSize/4;	//双声道
		//初始化混音
		preProcess();

		short[] scBuffer = new short[playdataLen];
		short[] resampleOutBuffer = null;
		Decoder decoder = null;
		RandomAccessFile raf = null;
		LibSamplerateNative sampler = null;
		SoundTouchJni pitch = null;
		int pos = 0;
		try {
			byte[] padata = new byte[playdataLen*2];

			decoder = AudioCodecContext.findCodecByFormat("aac");
			if (decoder == null) {
				return;
			}

			int ret = decoder.load(accomAudioSrcPath);
			if (ret != 0){
				return;
			}
			
			pitch = new SoundTouchJni();
			pitch.setChannels(ChannelNum);
			pitch.setSampleRate(44100);
			pitch.setPitchSemiTones(this.lastPitch);
			
			raf = new RandomAccessFile(new File(pcmSrcPath), "r");
			long srca_len = raf.length();
			// The decoder's channel count goes into a shared static, which the resampler init and
			// the mixer call both read.
			Constants.FILE_CHANNEL_COUNT = decoder.getChannelNum();
			if (decoder.getSamplerate() != 44100) {
				// The resample buffer grows only for upsampling. A 22050 Hz input gives rate 2, so
				// a playdataLen of 1024 becomes 2148 shorts and padata is enlarged to 4296 bytes
				// to match.
				double rate = (double)44100/decoder.getSamplerate();
				int outSize = playdataLen;
				if (rate > 1) {
					outSize = (int) ((playdataLen * rate) + 100);
				}
				if (outSize > playdataLen) {
					padata = new byte[outSize*2];
				}
				resampleOutBuffer = new short[outSize];
				sampler = new LibSamplerateNative();
				sampler.init(Constants.FILE_CHANNEL_COUNT, 2, decoder.getSamplerate(), 44100);
			}
			
			while (state == OnStateChangedListener.MediaState.Active) {
				
				//加载重置播放参数
				synchronized (this) {
					if(bSync || isSeekTo > -1){
						int curPlayTime = (isSeekTo>-1)?isSeekTo:(int)accompanyPos;
						// The sign of iSyncTime picks the direction. With -200 the PCM offset is
						// the play position plus 200 ms worth of bytes; with +200 it is the play
						// position minus that.
						int iSyncByte = msToBytes(iSyncTime < 0 ? -iSyncTime : iSyncTime, 1);
						int curPlayByte = msToBytes(curPlayTime, 1);
						offset = iSyncTime < 0 ? (curPlayByte + iSyncByte) : (curPlayByte - iSyncByte);
						// The offset is rounded up to the next multiple of 4; for example 10
						// becomes 12.
						if((offset % 4) != 0) offset = ((offset/4) + 1) * 4;

						// A negative offset means the position is still inside the sync shift. The
						// loop waits 50 ms, moves the seek target 50 ms later and retries on the
						// next pass.
						if(offset < 0){
							Thread.sleep(50);
							isSeekTo = curPlayTime + 50;
							continue;
						}	

						// The offset is clamped to the file end, so later reads return -1 and the
						// PCM side is zero-filled.
						if(offset >= srca_len){
							raf.seek(srca_len);
						}else{
							raf.seek(offset);
						}
						
						if(!decoder.isFinished()) decoder.seekTo(curPlayTime);
						// Flushing drops audio already queued for the old position.
						audioTrack.flush();
						
						bSync = false;
						isSeekTo = -1;
					}
				}
				
				if (decoder.isFinished()) {
					accompanyPos = offset = 0;
					onStateChanged(OnStateChangedListener.MediaState.Complete);
					break;
				}
									
				int inputsamples = decoder.readSamples(scBuffer);
				short[] outbuf;
				int outsamples;
				if (decoder.getSamplerate() != 44100) {
					outsamples = sampler.resample(scBuffer, inputsamples, resampleOutBuffer, resampleOutBuffer.length);
					outbuf = resampleOutBuffer;
				}else {
					outsamples = inputsamples*2;
					outbuf = scBuffer;
				}
				// For a two-channel file the sample count is halved before it is handed to the
				// pitch shifter.
				if( Constants.FILE_CHANNEL_COUNT==2 ) {
					outsamples = outsamples/2;
				}
				int pitchoutsamples = pitch.processSamplesS(outbuf, 0, ChannelNum, pitchBuf, outsamples);
				
				// The read length is ChannelNum times the pitch output count, so the raw file
				// advances in step with the accompaniment output.
				int readb = raf.read(padata, 0, ChannelNum*pitchoutsamples);
				// At end of file the buffer is zero-filled, so the mixer gets silence instead of
				// bytes left from the previous chunk.
				if (readb == -1) {
		    		AudioLogic.fillBytes(padata, 0, outsamples, (byte)0);
		    	}else if (readb < outsamples) {
		    		//末尾数据补0
		    		AudioLogic.fillBytes(padata, readb, outsamples, (byte)0);
		    	}
				
				if (audioTrack == null) {
					break;
				}
				processMixer.processAndMix(1, fSingerVolumeRate, padata, pos, readb, Constants.FILE_CHANNEL_COUNT, fAccompanyVolumeRate, pitchBuf, 0, pitchoutsamples*ChannelNum, harwardSupportedChannel);
				audioTrack.write(pitchBuf, 0, pitchoutsamples*ChannelNum);
				// The position comes from the decoder. It is not reported while a seek is pending,
				// so the listener gets no time from before the seek.
				accompanyPos = decoder.getCurrentPosition();
				if(isSeekTo == -1) onPositionChanged(accompanyPos);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		finally{
			if (decoder != null) {
				decoder.release();
			}
			if (sampler != null) {
				sampler.release();
			}
			if(pitch !=null ){
				pitch.clear();
				pitch.release();
			}
			
			IOUtils.closeIoStream(raf);
			stopAudioTrackThread();
		}
	}

	/**
	 * Pitch-shifter output buffer, allocated once in the constructor and reused for every chunk;
	 * the same range is passed to processAndMix and then written to the track.
	 */
	short[] pitchBuf;
}
