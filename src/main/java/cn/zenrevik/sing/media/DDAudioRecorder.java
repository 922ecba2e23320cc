/*
 * Records mono 16-bit microphone audio at 44100 Hz into a temporary file on a worker thread, while
 * starting the accompaniment and original players. prepare builds the AudioRecord and deletes the
 * temp file. start launches the worker, or wakes it after a pause. pause stops capture, and the
 * worker then waits on stateSyncObj until start or release notifies it. Every read goes to the
 * raw-data listener, but file writing begins only after two warm-up reads have started the players
 * from zero; save then moves the temp file to its final path.
 */
package cn.zenrevik.sing.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;

import cn.zenrevik.sing.logic.AudioDenoise;
import cn.zenrevik.sing.logic.AudioLogic;

import com.kuwo.common.CommonFileUtil;
import com.kuwo.common.IOUtils;

import java.io.File;
import java.io.FileOutputStream;

public class DDAudioRecorder extends Recorder {

	private Player accPlayer;
	private Player oriPlayer;

	private AudioRecord audioRecord;
	private int bufferSize;
	/**
	 * The unaligned minimum buffer size, used for the warm-up and retry reads.
	 */
	private int skipBufferSize;
	
	/**
	 * Monitor the worker waits on while paused; notifyRecordThread wakes it.
	 */
	private Object stateSyncObj = new Object();
	private Thread threadAudioRecord;
	
	/**
	 * False during the warm-up reads, which packetCount counts.
	 */
	private boolean  isSyncOper;
	private int packetCount;

	private int pausePostion = 0;

	@Override
	public void setOriPlayer(Player oriPlayer) {
		this.oriPlayer = oriPlayer;
	}

	@Override
	public void setPausePosition(int position) {
		pausePostion = position;
	}

	/**
	 * Returns -100 if already active, -2 if the minimum buffer size is invalid or anything throws,
	 * 0 if the AudioRecord does not initialize, and otherwise the aligned buffer size.
	 */
	@Override
	public int prepare(Player accPlayer, Player oriPlayer) {
		release();
		try {
			if (state == OnStateChangedListener.MediaState.Active) {
				return -100;
			}
			bufferSize = AudioRecord.getMinBufferSize(44100,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			if (bufferSize == AudioRecord.ERROR_BAD_VALUE) {
				return -2;
			}
			skipBufferSize = bufferSize;
			
			// 缓冲区大小按帧长对齐
			int frameBytes = AudioDenoise.getBytesPerFrame(44100, 2, 1);
			if(bufferSize <= frameBytes){
				bufferSize = frameBytes;
			}else{
				// The size is rounded up to the next multiple of the frame size. With a minimum of
				// 3584 and frames of 1764, 56 bytes are left over, so the size becomes 3584 - 56 +
				// 1764 = 5292.
				int leftBytes = (bufferSize%frameBytes);
				if(leftBytes != 0) {
					bufferSize += -leftBytes + frameBytes;
				}
			}

			audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
					44100,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				return 0;
			}
			
			this.accPlayer = accPlayer;
			this.oriPlayer = oriPlayer;
			
			//弄一个新文件，录音数据存到文件（保留临时录音数据）
			File file = FileLogic.getRecordTempFile();
			// The temp file must go here because the worker opens it in append mode.
			file.delete(); // 先删除
		} catch (Exception e) {
			return -2;
		}
		return bufferSize;
	}

	@Override
	public int start() {
		if (state == OnStateChangedListener.MediaState.Active) {
			return -100;
		}
		if (audioRecord == null) {
			return -1;
		}
		if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
			onStateChanged(OnStateChangedListener.MediaState.Active, false);
			return -1;
		}

		boolean isResumeRecord = false;
		// An existing thread means the recorder was paused, so the thread is woken instead of
		// started again; super.start runs only on the first start.
		if (threadAudioRecord == null) {
			threadAudioRecord = new Thread(new Runnable() {
				
				@Override
				public void run() {
					writeAudioDataToFile();
				}
			});
			threadAudioRecord.setName("ThreadAudioRecord");
		} else {
			isResumeRecord = true;
		}
		audioRecord.startRecording();
		onStateChanged(OnStateChangedListener.MediaState.Active, true);

		if(isResumeRecord) {
			notifyRecordThread();
		} else {
			threadAudioRecord.start();
			super.start();
		}
		return bufferSize;
	}

	@Override
	public void pause() {
		if (state != OnStateChangedListener.MediaState.Active) {
			onStateChanged(OnStateChangedListener.MediaState.Pause, false);
			return;
		}
		if (audioRecord == null) {
			return;
		}

		onStateChanged(OnStateChangedListener.MediaState.Pause, true);
		// Once capture stops, the worker loop sees Pause and blocks on stateSyncObj.
		audioRecord.stop();
	}

	@Override
	public void stop() {
		if (state == null || state == OnStateChangedListener.MediaState.Stop) {
			return;
		}
		if (audioRecord == null) {
			return;
		}

		onStateChanged(OnStateChangedListener.MediaState.Stop, true);
		// After release nulls audioRecord and notifies, the worker leaves both its wait and its
		// main loop.
		this.release();
	}

	@Override
	public void release() {
		try {
			if (audioRecord != null) {
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (state != OnStateChangedListener.MediaState.Stop) {
				onStateChanged(OnStateChangedListener.MediaState.Pause, true);
			}
			// The notify unblocks a paused worker. Clearing the thread reference makes the next
			// start create a new thread, and the pause position is reset.
			notifyRecordThread();
			threadAudioRecord = null;
			pausePostion = 0;
		}
	}

	@Override
	public void save(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		try {
			// Any existing file at path is deleted, the temp recording is moved there, and the
			// temp file is removed if it is still present.
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
			
			File tfile = FileLogic.getRecordTempFile();
			
			CommonFileUtil.fileMove(tfile.getAbsolutePath(), path, true);
			
			//释放声音文件
			if(tfile.exists()){
				tfile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void writeAudioDataToFile() {
		isSyncOper = false;
		packetCount = 0;
		File file = FileLogic.getRecordTempFile();
		
		FileOutputStream fos = null;
		AudioDenoise an = null;
		try {
			// The file opens in append mode; prepare deletes it so that each prepared session
			// starts empty.
			fos = new FileOutputStream(file, true);

			// Denoising runs only while a wired headset is on.
			if (isWiredHeadsetOn) {
				an = new AudioDenoise(44100, 2, 1, -10);
			}
			byte audiodata[] = new byte[bufferSize];
			short[] audioShorts = new short[bufferSize/2];

	    		long reveiveDataTime = System.currentTimeMillis();
			int readCount = 0;

			while ((state == OnStateChangedListener.MediaState.Active || state == OnStateChangedListener.MediaState.Pause)
					&& audioRecord != null) {
				// While paused, the worker waits until the state leaves Pause or the recorder is
				// released. On resume, both players restart and seek to pausePostion.
				if(state == OnStateChangedListener.MediaState.Pause) {
					synchronized (stateSyncObj) {
						while (state == OnStateChangedListener.MediaState.Pause && audioRecord != null) {
							stateSyncObj.wait();
						}
						if(state != OnStateChangedListener.MediaState.Active) {
							break;
						}

						if(accPlayer != null) {
							accPlayer.start(); // 暂停重试
							accPlayer.seekTo(pausePostion);
						}
						if(oriPlayer != null) {
							oriPlayer.start();
							oriPlayer.seekTo(pausePostion);
						}
					}
				}

				// An error code left by the previous read, as happens when reading during a pause,
				// triggers a retry of skipBufferSize bytes that goes only to the listener. Once a
				// read succeeds, the next pass continues normally.
				if(readCount == AudioRecord.ERROR_INVALID_OPERATION || readCount == AudioRecord.ERROR_BAD_VALUE) {	//重试
					// 需要丢弃的数据分发到业务释放
					readCount = audioRecord.read(audiodata, 0, skipBufferSize);
					IOUtils.convertToShortArray(audiodata, 0, readCount, audioShorts, 0, readCount/2);
					if(mRawDataCheckListener != null) {
						mRawDataCheckListener.onRawDataChecked(audioShorts, readCount/2, reveiveDataTime);
					}
					continue;
				}

				// Warm-up: the first read starts both players from 0 and the second switches to
				// synced mode. Neither read is written to the file, so the file begins with the
				// third read.
				if(!isSyncOper) {
					readCount = audioRecord.read(audiodata, 0, skipBufferSize);
					IOUtils.convertToShortArray(audiodata, 0 , readCount, audioShorts, 0, readCount/2);
					
					if(mRawDataCheckListener != null) {
						mRawDataCheckListener.onRawDataChecked(audioShorts, readCount/2, reveiveDataTime);
					}
					if(packetCount == 0) {
						if(accPlayer != null) {
							accPlayer.seekTo(0);
							accPlayer.start();
						}
						if(oriPlayer != null) {
							oriPlayer.seekTo(0);
							oriPlayer.start();
						}
					} else if(packetCount == 1){
						isSyncOper = true;
					}
					packetCount++;
					continue;
				}
				readCount = audioRecord.read(audiodata, 0, bufferSize);
				if (readCount == AudioRecord.ERROR_INVALID_OPERATION || readCount == AudioRecord.ERROR_BAD_VALUE) {
					continue;	// 暂停时读出错码,恢复后走上面的重试
				}
				// The shorts are converted before the denoise step, and the listener and
				// onDataProcess receive this array.
				IOUtils.convertToShortArray(audiodata, 0 , readCount, audioShorts, 0, readCount/2);
				
				if(mRawDataCheckListener != null) {
					mRawDataCheckListener.onRawDataChecked(audioShorts, readCount/2, reveiveDataTime);
				}

				if (an != null) {
					an.preprocess(audiodata, 0, bufferSize);
				}

				// The time passed with the data is the accompaniment position. When that is 0, it
				// is replaced by the chunk's bytesToMs value divided by 1000, if that is non-zero.
				int ms = (accPlayer !=null)? (int)accPlayer.getPosition() : 0;
				int duration = AudioLogic.bytesToMs(readCount, 44100, 1)/1000;
				if (ms == 0 && duration != 0) {
					ms = duration;
				}

				fos.write(audiodata, 0, readCount);
				onDataProcess(audioShorts, ms);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (an != null) {
				an.release();
			}
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Dragging and seeking have no effect on this recorder.
	 */
	@Override
	public void startDrag() {
	}

	@Override
	public void dragPostion(int position) {
	}

	@Override
	public void endDrag() {
	}

	@Override
	public void seekPostion(int position) {
	}
	/**
	 * Wakes the worker waiting on stateSyncObj; start calls this when resuming, and release calls
	 * it as well.
	 */
	private void notifyRecordThread() {
		try {
			synchronized (stateSyncObj) {
				stateSyncObj.notifyAll();
			}
		} catch (IllegalMonitorStateException e) {
			e.printStackTrace();
		}
	}
}
