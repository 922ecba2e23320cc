/*
 * Runs a sing-along recording session in which an accompaniment PitchPlayer and an optional
 * original-vocal PitchPlayer play while a Recorder captures the singer. The players are opened
 * from paths that FileLogic resolves for a song id and are handed to the recorder's prepare. The
 * native SLESAudioRecorder is tried first; if its prepare returns -2 it is replaced by a
 * DDAudioRecorder and the cached listeners are attached again. Switching between accompaniment and
 * original mutes one player and gives the other the stored music volume. stop freezes the reported
 * position and saves the recording once per start, and a null song id selects free singing, whose
 * toggle follows freeSingState.
 */
package cn.zenrevik.sing.business;

import android.view.Surface;

import cn.zenrevik.sing.logic.AudioScoreJni;
import cn.zenrevik.sing.media.DDAudioRecorder;
import cn.zenrevik.sing.media.FileLogic;
import cn.zenrevik.sing.media.OnDataProcessListener;
import cn.zenrevik.sing.media.OnPositionChangedListener;
import cn.zenrevik.sing.media.OnStateChangedListener;
import cn.zenrevik.sing.media.PitchPlayer;
import cn.zenrevik.sing.media.Recorder;
import cn.zenrevik.sing.media.SLESAudioRecorder;
import cn.zenrevik.sing.mod.AudioBaseBusiness;

import java.io.File;

public class RecordBusiness implements AudioBaseBusiness {

    /**
     * Becomes true when a prepare runs without a song id, and nothing in this class sets it back
     * to false, so toggle keeps using freeSingState from then on.
     */
    private boolean freeSing = false;
    private PitchPlayer accomPlayer;//伴奏player
    private PitchPlayer originalPlayer;//原唱player
    private float musicVolume = 1f;
    private Recorder recorder;
    /**
     * Holds "accomPlayer" or "originalPlayer" and decides which player setMusicVolume and
     * switchPlayer treat as audible.
     */
    private String currentPlayer;
    /**
     * stop can be reached both from callers and from the accompaniment's Complete callback, and
     * this flag lets only the first of them save the recording until start clears it.
     */
    private volatile boolean isSaved = false;

    private OnStateChangedListener stateChangedListener;
    private OnPositionChangedListener positionChangedListener;
    private OnDataProcessListener dataProcessListener;
    private OnStateChangedListener.MediaState freeSingState;

    /**
     * -1 means the position is read live from the players; stop stores a frozen value here, which
     * getCurrentPostion returns until start or release resets it.
     */
    private long currentPostion = -1;
    private Recorder.RawDataCheckListener rawDataCheckListener;
    private int mNewPitch = 0;    // 调音值.
    /**
     * True only after the original file was opened without a negative result in prapareOrignal.
     */
    private boolean isOriginalPrepred = false;
    private boolean mIsWiredHeadsetOn;// 是否插入耳麦.

    private boolean mEnableOriginal;  // 是否支持唱原.

    /**
     * The native recorder is created first, with the headset and AGC flags copied onto it before
     * any prepare call.
     */
    public RecordBusiness(boolean isWiredHeadsetOn, boolean enableAgc, boolean enableOriginal) {
        mIsWiredHeadsetOn = isWiredHeadsetOn;
        recorder = new SLESAudioRecorder();
        recorder.isWiredHeadsetOn = isWiredHeadsetOn;
        recorder.enableAgc = enableAgc;
        mEnableOriginal = enableOriginal;
    }

    // 原生录音不可用时改用Java录音,并重新挂上已设置的监听.
    private void createJavaAudioRecord() {
        recorder = new DDAudioRecorder();
        recorder.isWiredHeadsetOn = mIsWiredHeadsetOn;
        // Listeners set on the old recorder would otherwise be lost, which is why every listener
        // setter also caches its argument in a field.
        recorder.setOnPositionChangedListener(positionChangedListener);
        recorder.setOnDataProcessListener(dataProcessListener);
        recorder.setOnStateChangedListener(stateChangedListener);
		recorder.setRawDataCheckListener(rawDataCheckListener);
    }

    @Override
    public int prepareAll(final String rid, int type) {
        if (null != rid) {
            if (null != accomPlayer) {
                accomPlayer.stop();
                accomPlayer.release();
            }
            if (null != originalPlayer) {
                originalPlayer.stop();
                originalPlayer.release();
            }
            accomPlayer = new PitchPlayer();
            originalPlayer = new PitchPlayer();
            String accomFilePath = FileLogic.getAccompanimentFilePath(rid, type);
            String oriFilePath = FileLogic.getMusicFilePath(rid, type);
            if (null == accomFilePath || null == oriFilePath) {
                return -404;
            } else {
                int s1 = accomPlayer.open(accomFilePath);
                int s2 = originalPlayer.open(oriFilePath);
                if (s1 < 0 || s2 < 0) {
                    return (s1 < 0 ? s1 : s2);
                }
                accomPlayer.setOnPositionChangedListener(positionChangedListener);
                originalPlayer.setVolumeToZero();//音乐播放的时候，原唱需要置为0
                // When the accompaniment finishes, the session stops itself, which also saves the
                // recording.
                accomPlayer.setOnStateChangedListener(new OnStateChangedListener() {

                    @Override
                    public void onStateChanged(MediaState state) {
                        if (state == MediaState.Complete) {
                            stop(rid);
                        }
                    }
                });
            }
        }

        // Each prepare starts with the accompaniment as the audible track, matching the original
        // player being muted.
        currentPlayer = "accomPlayer";
        if (rid == null) {

            freeSing = true;
        }
        int record_state = recorder.prepare(accomPlayer, originalPlayer);
        // Only the -2 result triggers the fallback, and the Java recorder is prepared once with
        // the same players; any other result is returned unchanged.
        if (-2 == record_state) {
            createJavaAudioRecord();
            record_state = recorder.prepare(accomPlayer, originalPlayer);
        }
        return record_state;
    }

    @Override
    public int prepare() {
        currentPlayer = "accomPlayer";
        freeSing = true;
        int record_state = recorder.prepare(accomPlayer, originalPlayer);
        if (-2 == record_state) {
            createJavaAudioRecord();
            record_state = recorder.prepare(accomPlayer, originalPlayer);
        }
        return record_state;
    }

    @Override
    public int prepare(final String rid, int type) {

        if (null != rid) {
            if (null != accomPlayer) {
                accomPlayer.stop();
                accomPlayer.release();
                accomPlayer = null;
            }
            accomPlayer = new PitchPlayer();
            String accomFilePath = FileLogic.getAccompanimentFilePath(rid, type);
            if (null == accomFilePath) {
                return -404;
            } else {
                int s1 = accomPlayer.open(accomFilePath);
                if (s1 < 0) {
                    return s1;
                }
                accomPlayer.setOnPositionChangedListener(positionChangedListener);
                accomPlayer.setOnStateChangedListener(new OnStateChangedListener() {
                    @Override
                    public void onStateChanged(MediaState state) {
                        if (state == MediaState.Complete) {
                            stop(rid);
                        }
                    }
                });
            }
        }

        currentPlayer = "accomPlayer";
        if (rid == null) {
            freeSing = true;
        }
        int record_state = recorder.prepare(accomPlayer, null);
        if (-2 == record_state) {
            createJavaAudioRecord();
            record_state = recorder.prepare(accomPlayer, null);
        }
        return record_state;
    }

    /**
     * Loads the original track and, if it opened, starts it at the accompaniment's current
     * position and mutes it so switchPlayer can bring it in later.
     */
    public void beginOrignal(String rid,int type) {
        prapareOrignal(rid, type);
        if (originalPlayer != null && isOriginalPrepred) {
            originalPlayer.start();
            originalPlayerSeekTo();
            isOriginalPrepred = true;
            originalPlayer.setVolumeToZero();//音乐播放的时候，原唱需要置为0
        }
    }

    /**
     * The new player is registered with the recorder before its file is opened, so after a failed
     * open the recorder still holds it while isOriginalPrepred stays false.
     */
    public void prapareOrignal(String rid,int type) {
        if (null != originalPlayer) {
            originalPlayer.stop();
            originalPlayer.release();
            originalPlayer = null;
        }
        isOriginalPrepred = false;

        originalPlayer = new PitchPlayer();
        if (null != recorder) {
            recorder.setOriPlayer(originalPlayer);
        }
        String oriFilePath = FileLogic.getMusicFilePath(rid, type);
        if (null == oriFilePath) {
            return;
        } else {
            int s1 = originalPlayer.open(oriFilePath);
            if (s1 < 0) {
                return;
            }
            isOriginalPrepred = true;
        }
    }

    public boolean isOriginalPrepred() {
        return isOriginalPrepred;
    }

    /**
     * Seeks only when the accompaniment position is above 0; at 0 the freshly started original is
     * left as is.
     */
    private void originalPlayerSeekTo() {
        if (null != accomPlayer && null != originalPlayer) {
            int postion = accomPlayer.getPosition();
            if (postion > 0 && null != originalPlayer) {
                originalPlayer.seekTo(postion);
            }
        }
    }

    /**
     * Resumes the recorder without rewinding the players, unlike start.
     */
    public void restart() {

        if (null != recorder) {
            recorder.start();
        }
    }

    @Override
    public void start() {
        if (accomPlayer != null) {
            accomPlayer.seekTo(0);
        }
        if (originalPlayer != null) {
            originalPlayer.seekTo(0);
        }
        isSaved = false;
        currentPostion = -1;
        recorder.start();
        if (freeSing) {
            freeSingState = OnStateChangedListener.MediaState.Active;
        }

    }

    @Override
    public void pause() {
        if (accomPlayer != null) {
            // The pause position is taken while the accompaniment is still playing, before it is
            // paused.
            if (recorder != null && accomPlayer.isPlaying()) {
                recorder.setPausePosition(accomPlayer.getPosition());
            }
            accomPlayer.pause();
        }
        if (originalPlayer != null) {
            originalPlayer.pause();
        }
        recorder.pause();
        if (freeSing) {
            freeSingState = OnStateChangedListener.MediaState.Pause;
        }

    }

    @Override
    public void toggle() {
        if (freeSing) {
            if (freeSingState == OnStateChangedListener.MediaState.Active) {
                pause();
            } else if (freeSingState == OnStateChangedListener.MediaState.Pause) {
                start();
            }
        } else {
            if (accomPlayer != null && accomPlayer.state == OnStateChangedListener.MediaState.Active) {
                pause();
            } else {
                restart();
            }
        }
    }

    @Override
    public boolean switchPlayer() {
        if ("accomPlayer".equals(currentPlayer)) { // 当前是伴奏进行切换原唱.
            if ( null != originalPlayer ) { // 已经设置了原唱.
                accomPlayer.setVolumeToZero();
                originalPlayer.setVolume(musicVolume);//正常音量
                currentPlayer = "originalPlayer";
            } else {
                return  false;
            }
        } else { // 当前是原唱进行切换到伴奏.
            if (null != originalPlayer) {
                originalPlayer.setVolumeToZero();
                accomPlayer.setVolume(musicVolume);
                currentPlayer = "accomPlayer";
            } else {
                return false;
            }
        }
        return  true;
    }

    @Override
    public long getDuration() {
        if (accomPlayer == null && originalPlayer == null) {
            return -1;
        }
        if (accomPlayer != null && originalPlayer == null) {
            return accomPlayer.getDuration();
        }
        if (accomPlayer == null && originalPlayer != null) {
            return originalPlayer.getDuration();
        }
        return accomPlayer.getDuration();
    }

    @Override
    public boolean setSync(int time) {
        return false;
    }

    @Override
    public void stop(String Rid) {
        // The live position is captured first; a completed accompaniment replaces it with the full
        // duration, for example 180000 when the song lasts 180000.
        currentPostion = getCurrentPostion();
        if (accomPlayer != null) {
            if (accomPlayer.isComplete()) {
                currentPostion = getDuration();//如果播放完成，则获取当前位置为歌曲时长
            }
            accomPlayer.stop();

        }
        if (originalPlayer != null) {
            // The original's completion is used only when no position could be read, so it never
            // overrides a value already obtained.
            if (originalPlayer.isComplete() && currentPostion < 0) {
                currentPostion = getDuration();//如果播放完成，则获取当前位置为歌曲时长
            }
            originalPlayer.stop();
        }
        recorder.stop();

        if (freeSing) {
            freeSingState = OnStateChangedListener.MediaState.Stop;
        }

        // FileLogic supplies the target file, and recorder.save writes the recording there on the
        // first stop after start.
        if (!isSaved) {
            isSaved = true;
            File recordFile = FileLogic.getRecordFile();
            recorder.save(recordFile.getAbsolutePath());
        }

    }

    @Override
    public void setOnPositionChangedListener(OnPositionChangedListener l) {
        // Each listener setter caches its argument so createJavaAudioRecord can attach it to a
        // replacement recorder.
        positionChangedListener = l;
        recorder.setOnPositionChangedListener(l);
    }

    @Override
    public void setOnDataProcessListener(OnDataProcessListener l) {
        dataProcessListener = l;
        recorder.setOnDataProcessListener(l);
    }

    @Override
    public void setOnStateChanged(OnStateChangedListener l) {
        stateChangedListener = l;
        recorder.setOnStateChangedListener(l);
    }

    @Override
    public void setPreviewDisplay(Surface sh) {
        recorder.setPreviewDisplay(sh);
    }

    @Override
    public void release() {
        if (accomPlayer != null) {
            if (accomPlayer.isPlaying())
                accomPlayer.stop();
            accomPlayer.release();
        }
        if (originalPlayer != null) {
            if (originalPlayer.isPlaying())
                originalPlayer.stop();
            originalPlayer.release();
        }
        if (recorder != null) {
            recorder.release();
        }
        currentPostion = -1;
    }

    @Override
    public void setMusicVolume(float volume) {
        // Stored so switchPlayer can restore it, then applied only to the player named by
        // currentPlayer, leaving the muted one at zero.
        musicVolume = volume;
        if ("accomPlayer".equals(currentPlayer)) {
            if (null != accomPlayer) {
                accomPlayer.setVolume(volume);
            }
        } else {
            if (null != originalPlayer) {
                originalPlayer.setVolume(volume);
            }
        }
    }

    public void setNewPitch(int pitch) {
        mNewPitch = pitch;
    }
    @Override
    public void setPitchSemiTones(int pitchSemiTones) {
        // Applied to both players so accompaniment and original stay in the same key when
        // switched.
        mNewPitch = pitchSemiTones;
        if (null != originalPlayer) {
            originalPlayer.setPitchSemiTones(pitchSemiTones);
        }
        if(null != accomPlayer){
            accomPlayer.setPitchSemiTones(pitchSemiTones);
        }
    }

    public void setRawDataCheckListener(
            Recorder.RawDataCheckListener rawDataCheckListener) {
        this.rawDataCheckListener = rawDataCheckListener;
        if (null != recorder) {
            recorder.setRawDataCheckListener(rawDataCheckListener);
        }
    }

    @Override
    public long getCurrentPostion() {
        if (currentPostion >= 0) {
            return currentPostion;
        }
        if (accomPlayer == null && originalPlayer == null) {
            return -1;
        }
        if (accomPlayer != null && originalPlayer == null) {
            return accomPlayer.getPosition();
        }
        if (accomPlayer == null && originalPlayer != null) {
            return originalPlayer.getPosition();
        }
        return accomPlayer.getPosition();
    }

    @Override
    public void seekTo(int time) {
        if (null != recorder) {
            recorder.seekPostion(time);
        }
    }

    @Override
    public void setSingerVolume(float middleSingVolume) {
    }

    /**
     * startDrag, dragPostion and endDrag are passed straight to the recorder, which does nothing
     * here when it is null.
     */
    public void startDrag() {
        if (null != recorder) {
            recorder.startDrag();
        }
    }
    public void dragPostion(int pos) {
        if (null != recorder) {
            recorder.dragPostion(pos);
        }
    }
    public void endDrag() {
        if (null != recorder) {
            recorder.endDrag();
        }
    }
    public void setAudioScore(AudioScoreJni audioScoreJni) {
        if (null != recorder) {
            recorder.setAudioScore(audioScoreJni);
        }
    }
    /**
     * Copies the flag onto the current recorder only, so a recorder created later by the fallback
     * does not receive it from here.
     */
    public void onPreparedPointsChanged(boolean isShowingPoints) {
        if (null != recorder) {
            recorder.isShowingPoints = isShowingPoints;
        }
    }

    public boolean wiredHeadsetOn() {
        return mIsWiredHeadsetOn;
    }

    /**
     * Applied only when both players exist, so an accompaniment-only session ignores it.
     */
    public void setSkipPrelude(boolean isSkip) {

        if(accomPlayer != null && originalPlayer != null){
            accomPlayer.setSkipPrelude(isSkip);
            originalPlayer.setSkipPrelude(isSkip);
        }
    }
}
