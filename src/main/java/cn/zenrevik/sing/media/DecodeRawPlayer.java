/*
 * Plays a raw 16-bit mono recording at 44100 Hz through a stereo AudioTrack, passing each block
 * through AudioPostprocessMixer for reverb and mixing before it is written. open sizes the buffer,
 * creates the track and works out the duration. start plays the track and launches a thread that
 * runs readAudioDataFromFileEx until the state leaves Active. seekTo, setSyncTime, pause and
 * resume all set isSeekTo or bSync under the object lock, and the reading loop checks these before
 * each block to recompute the file offset. The first read fades the intro point of the file on
 * disk, and each block reports its position and samples to listeners.
 */
package cn.zenrevik.sing.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import cn.zenrevik.sing.constant.Constants;
import cn.zenrevik.sing.logic.AudioLogic;
import cn.zenrevik.sing.logic.AudioPostprocessMixer;
import cn.zenrevik.sing.media.OnStateChangedListener.MediaState;

import com.kuwo.common.CommonFileUtil;
import com.kuwo.common.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class DecodeRawPlayer extends Player {
	private final String TAG = "DecodeRawPlayer";

	private String path;
	private String accomanyFileName;
	private int duration;
	protected long recordTimeMS; // 录制时长
	protected int ChannelNum;
	protected int playBufSize = 0;
	protected int offset = 0;
	/**
	 * Sync shift in ms: a positive value moves the file read position earlier than the requested
	 * time, and a negative value moves it later.
	 */
	protected int iSyncTime = 0;
	protected AudioPostprocessMixer processMixer;
	protected int harwardSupportedChannel = 2; // 实际播放是双声道的音频数据
	/**
	 * When true, the reading loop works out offset again from accompanyPos before its next block;
	 * start and setSyncTime set it.
	 */
	protected boolean bSync = false;
	protected int lastPitch = 0;
	protected volatile float fSingerVolumeRate = 1.0f;
	protected volatile float fAccompanyVolumeRate = 1.0f;
	protected volatile int isSeekTo = -1; // 是否seekto
	/**
	 * Last position in ms reported to listeners, used as the resync point when bSync is set and no
	 * seek is pending.
	 */
	protected long accompanyPos = 0;
	private int accompanyOffset = 0;

	public AudioTrack audioTrack;
	protected OnDataProcessListener onDataProcessListener;
	/**
	 * Milliseconds of file read so far, derived from offset; pause uses it to compute the resume
	 * point.
	 */
	int playTime;
	private Thread threadAudioTrack;

	/**
	 * Intro length in ms after which the fade-in starts; it is reset to 0 after preProcess so the
	 * fade runs once.
	 */
	private int mSkipIntroMS = 0;

	/**
	 * The mixer is set up for 44100 Hz stereo output to match the AudioTrack format built in open
	 * and start.
	 */
	public DecodeRawPlayer(long recordTime, int reverbParam, int splitMs) {
		mSkipIntroMS = splitMs; // 去除演唱的前奏部分
		// 初始化混音效果
		processMixer = new AudioPostprocessMixer();
		processMixer
				.initialize(44100, harwardSupportedChannel);
		processMixer.setReverbParam(reverbParam);

		recordTimeMS = recordTime; // 录制时长
	}

	public void setAccomanyFile(String fileName) {
		accomanyFileName = fileName;
	}

	public void setLastPitch(int pitch) {
		lastPitch = pitch;
	}

	public void setRev(int rev) {
		processMixer.setReverbParam(rev);
	}

	public void setEffxEnable(boolean b) {
		if (processMixer != null)
			processMixer.setEffxEable(b);
	}

	public void setBrightness(float bright) {
		if (processMixer != null)
			processMixer.setBrightness(bright);
	}

	public void setDenoiseLevle(int level) {
		if (processMixer != null)
			processMixer.setDenoiseParam(level);
	}

	public int open(String path) {
		// Resuming from Pause or Complete keeps the current track and duration; start builds a new
		// track if the old one was released.
		if (state == MediaState.Pause || state == MediaState.Complete) {
			// start()会自动生成一个audioTrack，所以这里就不再自动生成一个了
			return 0;
		}

		try {
			this.path = path;

			if (playBufSize <= 0) {
				// Uses four times the platform minimum buffer size; an error code from
				// getMinBufferSize stays negative after the shift and is returned below.
				playBufSize = (AudioTrack.getMinBufferSize(
						44100,
						AudioFormat.CHANNEL_OUT_STEREO,
						AudioFormat.ENCODING_PCM_16BIT) << 2);
			}
			if (playBufSize < 0) {
				return playBufSize;
			}

			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					44100,
					AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_16BIT, playBufSize,
					AudioTrack.MODE_STREAM);

			offset = 0;
			ChannelNum = audioTrack.getChannelCount();

			// The duration treats the file as mono 16-bit samples, so an 88200-byte file gives
			// 1000 ms; it is capped at the recording length when one was given.
			duration = bytesToMs((int) CommonFileUtil.getFileSize(path), 1);
			if (recordTimeMS > 0 && duration > recordTimeMS) {
				duration = (int) recordTimeMS;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public synchronized int start() {
		// Returns -1 while already playing, so a second reader thread is not launched.
		if (state == MediaState.Active) {
			return -1;
		}
		try {
			if (audioTrack == null) {
				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
						44100,
						AudioFormat.CHANNEL_OUT_STEREO,
						AudioFormat.ENCODING_PCM_16BIT, playBufSize,
						AudioTrack.MODE_STREAM);
			}

			if (audioTrack == null) {
				return -1;
			}
			audioTrack.play();
			// Makes the reader thread seek before its first block, using a pending isSeekTo left
			// by pause, or else accompanyPos.
			bSync = true;
			onStateChanged(MediaState.Active);
			// pause clears threadAudioTrack, so each resume gets a new Thread, since a Thread
			// object cannot be started twice.
			if (threadAudioTrack == null) {
				threadAudioTrack = new Thread(new Runnable() {
					public void run() {
						readAudioDataFromFileEx(path, accomanyFileName);
					}
				});
				threadAudioTrack.setName("ThreadAudioTrack");
			}
			threadAudioTrack.start();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public int pause() {
		if (audioTrack == null)
			return -1;

		if (state != MediaState.Active)
			return -1;

		audioTrack.pause();
		stopAudioTrackThread();
		// Stores the current point plus the sync shift as a pending seek, so the next start lands
		// on the same bytes: playTime 5000 with iSyncTime 200 stores 5200, and subtracting 200
		// again gives 5000 ms.
		isSeekTo = playTime + iSyncTime;
		onStateChanged(MediaState.Pause);
		return 0;
	}

	public void stop() {
		if (audioTrack == null)
			return;

		if (state == null || state == MediaState.Stop)
			return;

		// The state must change before the join, otherwise the reader loop would never leave its
		// while and join would block.
		onStateChanged(MediaState.Stop);

		try {
			if (threadAudioTrack != null) {
				threadAudioTrack.join();
			}
			if (processMixer != null) {
				processMixer.release();
			}
			audioTrack.flush(); // 清除播放缓冲区
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		stopAudioTrackThread();
	}

	public void release() {
		if (audioTrack == null) {
			return;
		}

		audioTrack.release();
		audioTrack = null;
	}

	public int getDuration() {
		return duration;
	}

	public void seekTo(int msec) {
		if (audioTrack == null)
			return;
		// 音频文件拖动
		// 拖动的是音频数据
		synchronized (this) // AudioTrack是可以拖动
		{
			// Rounds down to a 100 ms step, so 1234 becomes 1200; the reader thread applies it
			// before its next block.
			msec = msec / 100 * 100;
			isSeekTo = msec;
		}
	}

	public AudioTrack getAudioTrack() {
		return audioTrack;
	}

	protected void onPositionChanged(final long position) {
		// Kept so that a later resync through bSync restarts from the last reported position.
		accompanyPos = position;
		if (onPositionChangedListener != null) {
			// The listener runs through handler rather than directly on the reader thread.
			handler.post(new Runnable() {
				public void run() {
					onPositionChangedListener.onPositionChanged(position);
				}
			});
		}
	}

	public void setOnDataProcessListener(
			OnDataProcessListener onDataProcessListener) {
		this.onDataProcessListener = onDataProcessListener;
	}

	protected void onDataProcess(short[] data, int pos) {
		if (this.onDataProcessListener != null) {
			onDataProcessListener.onDataProcess(data, pos);
		}
	}

	protected void stopAudioTrackThread() {
		threadAudioTrack = null;
	}

	public boolean isCanSeekto() {
		synchronized (this) {
			// True only when no seek is waiting for the reader loop.
			return isSeekTo == -1;
		}
	}

	protected void readAudioDataFromFileEx(String filename,
			String accompanyName) {
		byte[] readbuffer = null;
		RandomAccessFile audioFile = null;

		int totalBytes = 0;
		// Each read takes half of playBufSize in bytes. The short arrays get the same element
		// count, which fits the stereo output of a mono block: imsize mono bytes become imsize/2
		// samples times 2 channels, which is imsize shorts.
		int readsize = playBufSize / 4;

		// Fades in the file on disk before it is opened for reading below.
		preProcess();
		int bufferSize = readsize * 2;
		readbuffer = new byte[bufferSize];
		short[] Ori = new short[bufferSize]; // 混音后数据的副本
		short[] Cache = new short[bufferSize];

		int recordTimeBytes = msToBytes(duration, 1);

		try {
			File file = new File(filename);
			audioFile = new RandomAccessFile(file, "r");
			final long fileLength = audioFile.length();

			while (state == MediaState.Active) {
				synchronized (this) {
					// Seeks and resyncs are applied here, under the same lock as seekTo,
					// setSyncTime and isCanSeekto.
					if (bSync || isSeekTo > -1) // seek操作过后执行
					{
						int seekPos;
						if (isSeekTo > -1) {
							seekPos = isSeekTo;
						} else {
							seekPos = (int) accompanyPos;
						}

						int syncTimeMs = iSyncTime < 0 ? -iSyncTime
								: iSyncTime;
						int syncTimeBytes = msToBytes(syncTimeMs, 1);
						int seekSyncBytes = msToBytes(seekPos, 1);

						// For example, seekPos 1000 and iSyncTime 200 give 88200 - 17640 = 70560
						// bytes, and iSyncTime -200 gives 105840.
						offset = iSyncTime < 0 ? (seekSyncBytes + syncTimeBytes)
								: (seekSyncBytes - syncTimeBytes);

						// Rounds up to a multiple of 4 bytes, so 70562 becomes 70564 and reads
						// stay aligned to whole sample pairs.
						if (offset % 4 != 0) {
							int multi = offset / 4 + 1;
							offset = multi * 4;
						}
						accompanyOffset = msToBytes(seekPos,
								Constants.FILE_CHANNEL_COUNT);

						// A target before the start of the file is retried 50 ms later. With
						// iSyncTime 200 and seekPos 0, the tries at 0, 50, 100 and 150 ms are
						// negative, and 200 ms reaches offset 0. The sleep happens while the lock
						// is held.
						if (offset < 0) {
							Thread.sleep(50);
							isSeekTo = seekPos + 50;
							continue;
						}

						// A target at or past the end of the file ends playback instead of
						// reading.
						if (offset >= fileLength) {
							offset = 0;
							onStateChanged(MediaState.Complete);
							break;
						}

						playTime = AudioLogic.bytesToMs(offset, 44100, 1);
						int playTimeSec = playTime / 1000;
						// Sends the previous block's samples with the new time, so listeners
						// update right after a jump.
						onDataProcess(Ori, playTimeSec);

						audioFile.seek(offset);
						// Drops audio queued from the old position so the jump is heard at once.
						audioTrack.flush();
						bSync = false;
						isSeekTo = -1;
					}
				}
				totalBytes += bufferSize;

				// Limits the bytes this thread reads to the recording length by trimming the block
				// that crosses it; once nothing is left, playback completes.
				if (recordTimeMS > 0 && totalBytes > recordTimeBytes) {
					int diff = totalBytes - recordTimeBytes;
					bufferSize -= diff;
					if (bufferSize <= 0) {
						offset = 0;
						accompanyPos = 0;
						onStateChanged(MediaState.Complete);
						break;
					}
				}

				int imsize = audioFile.read(readbuffer, 0, bufferSize);
				if (imsize == -1) {
					offset = 0;
					accompanyPos = 0;
					onStateChanged(MediaState.Complete);
					break;
				}

				if (audioTrack != null) {
					// 开始混响处理
					Arrays.fill(Cache, (short) 0);

					// Cache was zeroed just before, so no samples from the previous block remain.
					// The voice is read as mono from readbuffer, scaled by fSingerVolumeRate, and
					// mixed into Cache with harwardSupportedChannel output channels.
					processMixer.processAndMix(1, // 单声道=1,立体声=2
							fSingerVolumeRate, readbuffer, 0, imsize,
							Constants.FILE_CHANNEL_COUNT, fAccompanyVolumeRate,
							Cache, 0, imsize, harwardSupportedChannel);

					// Ori keeps a copy for onDataProcess, so listeners get the mixed samples.
					System.arraycopy(Cache, 0, Ori, 0, Cache.length);

					// imsize shorts is the stereo form of imsize mono bytes, as sized above.
					audioTrack.write(Cache, 0, imsize);

					// 更新当前播放进度
					offset = offset + imsize;

					playTime = AudioLogic.bytesToMs(offset, 44100, 1);

					int playTimeSec = playTime / 1000;
					this.onDataProcess(Ori, playTimeSec);

					// Position is reported only when no seek is pending, so a jump in progress is
					// not overwritten with the old position through accompanyPos.
					position = bytesToMs(offset, 1);
					if (isSeekTo == -1) {
						this.onPositionChanged(position);
					}
				} else {
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeIoStream(audioFile);
			// Clearing the thread reference lets the next start create a new thread.
			stopAudioTrackThread();
		}
	}

	/**
	 * Treats bytes as 16-bit samples at 44100 Hz per channel, so 88200 bytes with one channel
	 * gives 88200 * 500 / 44100 = 1000 ms. The long math keeps the product from overflowing before
	 * the division.
	 */
	public int bytesToMs(int bytes, int channelCount) {
		return (int) (bytes * 500L / (44100 * channelCount));
	}

	public int msToBytes(int ms, int channelCount) {
		// The inverse of bytesToMs: 1000 ms with one channel gives 88200 bytes. The result is not
		// aligned to 4 bytes, so callers round it where needed.
		return (int) (ms * 44100L * channelCount / 500L);
	}

	/**
	 * 打开本地音频文件
	 */
	@Override
	public int openAsync(String localPath) {
		return open(localPath);
	}

	/**
	 * ts, 原唱和伴奏，相对于歌词的时差
	 */
	public void setSyncTime(int ts) {
		// Setting bSync makes the reader loop recompute its file offset from accompanyPos with the
		// new shift.
		synchronized (this) {
			iSyncTime = ts;
			bSync = true;
		}
	}

	public void setSingerVolume(float fRate) {
		fSingerVolumeRate = fRate;
	}

	public void setAccompanyVolume(float fRate) {
		fAccompanyVolumeRate = fRate;
	}

	protected void preProcess() {
		if (mSkipIntroMS > 0) {
			RandomAccessFile raf = null;
			int fadeInLen = 4;
			byte[] cache = null;

			try {
				int bytes = msToBytes(mSkipIntroMS, 1);
				// Rounds up to a multiple of 4 bytes, so 10 ms, which is 882 bytes, becomes 884.
				bytes = (bytes + 4 - 1) & ~(4 - 1);
				raf = new RandomAccessFile(new File(path), "rw");
				long fileLen = raf.length();
				// The file is changed in place, and only when it is longer than the intro and
				// longer than four seconds of 16-bit mono audio (352800 bytes).
				if (fileLen > bytes && bytes > 0) {
					// 把录音部分做一个短时的淡入效果
					if (raf.length() > 44100 * 2 * fadeInLen) {
						raf.seek(bytes);
						// 每秒44100, 一个short为2byte, 所以需要乘以2;
						cache = new byte[44100 * 2];
						short[] oneSec = new short[cache.length / 2];
						long offset = raf.getFilePointer();
						for (int i = 0; i < fadeInLen; ++i) {
							int length = raf.read(cache);
							if (length == -1)
								break;
							int sampleCount = length / 2;
							int offsetSample = i * 44100;
							IOUtils.convertToShortArray(cache, 0, length, oneSec,
									0, sampleCount);
							for (int j = 0; j < sampleCount; ++j) {
								// Integer division by 441 makes the gain step every 10 ms. It
								// grows linearly and reaches 1 at sample 176400, four seconds in;
								// the first sample of block 1 (index 44100) gets 100 / 400 = 0.25.
								float ratio = (j + offsetSample) / 441 / 400f;
								if (ratio > 1f) {
									ratio = 1f;
								}
								oneSec[j] = (short) (oneSec[j] * ratio);
							}
							// Seeks back to the start of the block so the scaled samples overwrite
							// the ones just read.
							raf.seek(offset);
							IOUtils.convertToBytes(oneSec, 0, sampleCount, cache,
									0, length);
							// 淡入之后的一个小区间的数据，把他们重新写到原始文件中去
							raf.write(cache, 0, length);
							offset = raf.getFilePointer();
						}
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			} finally {
				// Cleared even when the fade fails, so later calls skip it.
				mSkipIntroMS = 0;
				IOUtils.closeIoStream(raf);
			}
		}
	}
}
