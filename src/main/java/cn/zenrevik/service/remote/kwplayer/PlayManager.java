/*
 * Singleton front end for audio playback: it routes play requests to a lazily created
 * IjkPlayerPlayCtrl and chooses local-file or network playback. Status, seek, effect and volume
 * calls are forwarded to whichever controller is current. Audio-focus and phone-call events pause
 * playback and, after a transient loss, resume it through a fade timer run on the handler thread
 * given to init. Effect settings are cached in effectParam and sound3DParam so that a controller
 * created later starts with them. A separate download task prefetches a network song, and events
 * reach the AIDL delegate asynchronously through MsgMgr. init must run first, because it attaches
 * the AudioManager that the volume and focus methods use.
 */
package cn.zenrevik.service.remote.kwplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.bean.EqualizerItem;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.messagemgr.ThreadMessageHandler;
import cn.zenrevik.player.util.KwDebug;
import cn.zenrevik.player.util.KwFileUtils;
import cn.zenrevik.player.util.KwTimer;
import cn.zenrevik.service.DownloadDelegate;
import cn.zenrevik.service.DownloadProxy;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.service.Quality;
import cn.zenrevik.service.remote.downloader.DownCacheMgr;
import cn.zenrevik.service.remote.downloader.DownloadMgr;
import cn.zenrevik.service.remote.kwplayer.core.BaseAudioPlayer;

import com.kuwo.common.MMKVUtil;
import com.tencent.mmkv.MMKV;

public final class PlayManager {

   /**
    * Action of the broadcast sent on call-state changes; the intent carries the kind of change
    * under "action" and the raw telephony state under "state".
    */
   public static final String AUDIO_FOCUS_RECEIVER = "cn.zenrevik.service.audio.focus";
   public static final int AUDIO_FOCUS_CHANGED = 1;
   public static final int CALL_STATE_CHANGED = 2;
   /**
    * Number of 3D sound channels; it sizes sound3DParam and is the exact string length that
    * set3DSoundParam accepts.
    */
   public static final int CHANNEL_COUNT = 7;
   
   private static final String TAG = "PlayManager";
   private static PlayManager instance = new PlayManager();
   
   private ThreadMessageHandler threadHandler;
   private AIDLPlayDelegate delegate;
   /**
    * Controller that playback calls are forwarded to; it stays null until playLocal or playNet
    * runs, which is why each forwarding method checks it first.
    */
   private IPlayCtrl curentPlayCtrl;

   private IjkPlayerPlayCtrl ijkPlayCtrl;

   /**
    * Non-null only while a fade after regaining focus is running; its own listener clears it when
    * the remaining count reaches zero.
    */
   private KwTimer fadeTimer;
   /**
    * Volume target to restore when focus returns; only a value above zero lets onGainAudioFocus
    * resume playback, and it is reset to zero once used.
    */
   private volatile int lastVolumeWhenLostFocus;
   /**
    * True while playback is paused by a focus or call loss and may be resumed automatically;
    * written only through setFocusChange.
    */
   private volatile static boolean pauseByFocusChange;
   private int fadingVolumeTarget;
   private int volumeBeforeMute;
   private int maxVolume;
   /**
    * Effect values kept here are replayed onto the controller when useIjkPlayCtrl first creates
    * it.
    */
   private AudioEffectParam effectParam = new AudioEffectParam();
   private boolean[] sound3DParam = new boolean[CHANNEL_COUNT];

   private AudioManager audioMgr;
   private KwOnAudioFocusChangeListener onAudioFocusChangeListener;
   private boolean isPlayChildTeachList = false;

   private PlayManager() {
   }

   public static PlayManager getInstance() {
      return instance;
   }

   /**
    * attachEvent must run before requestAudioFocus because audioMgr is only assigned there; both
    * run synchronously on the handler's thread.
    */
   public void init(ThreadMessageHandler handler) {
      threadHandler = handler;
      MsgMgr.syncRunTargetHandler(threadHandler.getHandler(), new MsgMgr.Runner() {
         public void call() {
            attachEvent();
            requestAudioFocus();
         }
      });
   }

   private void attachEvent() {
      // 绑定音频管理器获得全局音量信息
      audioMgr = (AudioManager) PlayerApp.getContext().getSystemService(Context.AUDIO_SERVICE);
      // Cached once; setVolume rejects any value outside 0 to maxVolume.
      maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      // 绑定电话状态信息传递广播
      TelephonyManager mgr = (TelephonyManager) PlayerApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
      // If registering the call listener throws, the failure only reaches the debug assert and
      // call-state handling stays off.
      try {
         mgr.listen(new KwPhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
      } catch (Exception e) {
         KwDebug.classicAssert(false, e);
      }
   }

   public void setDelegate(AIDLPlayDelegate delegate) {
      this.delegate = delegate;
      // Controllers created later receive the delegate in useIjkPlayCtrl, so only an existing one
      // needs updating here.
      if (null != ijkPlayCtrl) {
         ijkPlayCtrl.setDelegate(delegate);
      }

   }

   // //////////////////////////////////////////////////////////////////////////
   // 播放核心
   /**
    * 对外API: 播放
    * 
    * @param autoPlay
    *           是否自动播放
    */
   private int curPlayContent = PlayDelegate.PlayContent.MUSIC.ordinal();

   /**
    * Worked cases: a song whose file exists locally goes to playLocal; one without a file but with
    * mid 42 or a non-empty sign goes to playNet; with neither, only FILENOTEXIST is reported,
    * asynchronously.
    */
   public void play(final Music music, boolean autoPlay, final int startPos, boolean isPlayChildTeachList) {
      this.curPlayContent = PlayDelegate.PlayContent.MUSIC.ordinal();

      this.isPlayChildTeachList = isPlayChildTeachList;

      // Stored in multi-process MMKV under "isplaystart", so isPlayStart reads the same value from
      // any process.
      setPlayStart(true);

      // The previous track is stopped before focus is requested and the new source is chosen.
      if (null != playCtrl()) {
         playCtrl().stop();
      }

      requestAudioFocus();

      if (KwFileUtils.isExist(music.filePath)) {
         playLocal(music, autoPlay, startPos);
      } else if (music.getMid() > 0 || !TextUtils.isEmpty(music.getSign())) {
         playNet(music, autoPlay, startPos);
      } else {
         notifyError(PlayDelegate.ErrorCode.FILENOTEXIST);
      }

      if (prefetchRid != -1) {
         music.getMid();
      }
   }

   //歌曲加入下载队列中
   public void addToDownloadTask(long mid, String name, int quality) {
      // Announces a network start through PreStart and then hands the download to the current
      // controller; nothing is queued if no controller exists yet.
      requestAudioFocus();
      notifyPreStart(false);
      if (null != playCtrl()) {
         playCtrl().beginDownloadMusicFile(mid, name, quality);
      }
   }

   /**
    * 预取网络歌曲
    * 
    * @param music
    */
   public void prefetch(Music music) {
      // Null songs, songs already on disk and songs with a non-positive mid are never prefetched.
      if (null == music) {
         return;
      }

      if (KwFileUtils.isExist(music.filePath)) {
         // 文件在本地存在，不需要预取
         return;
      }

      if (music.getMid() <= 0) {
         return;
      }

      Log.i(TAG,"prefetch:"+music.getName());
      prefetchRid = music.getMid();
      Quality q;
      // Maps the stored "play_quality": 1 or an absent key gives Q_AUTO, 3 gives Q_LOSSLESS, and
      // any other value, such as 2, gives Q_HIGH.
      int playQuality = MMKV.defaultMMKV().getInt("play_quality",1);

      if (playQuality == 1) {
         q = Quality.Q_AUTO;
      } else if (playQuality == 3) {
         q = Quality.Q_LOSSLESS;
      } else {
         q = Quality.Q_HIGH;
      }
      // The task id is kept so canclePrefetch can remove the task; prefetchDelegate callbacks are
      // delivered with the thread handler's handler.
      prefetchID = DownloadMgr.getInstance(DownloadProxy.DownGroup.MUSIC).addTask(music, false, DownloadProxy.DownType.PREFETCH, q,
            prefetchDelegate, threadHandler.getHandler());

   }

   /**
    * 取消预取
    */
   public void canclePrefetch() {
      // -1 marks that no prefetch task is active.
      if (prefetchID > -1) {
         // 取消预取任务
         DownloadMgr.removeTask(prefetchID, false);
         prefetchID = -1;
      }
      prefetchRid = -1;

   }

   /**
    * 对外API: 停止
    */
   public void stop() {
      // Clears the play-start flag before stopping; the controller itself is kept for later calls.
      setPlayStart(false);
      if (null != playCtrl()) {
         playCtrl().stop();
      }
   }

   /**
    * 内部使用API: 取消播放
    */
   public void cancel() {
      setPlayStart(false);
      if (null != playCtrl()) {
         playCtrl().stop();
         
      }
   }

   /**
    * The play-start flag is set even when nothing is paused; focus is requested only when actually
    * resuming from PAUSE.
    */
   public void resume() {
      setPlayStart(true);
      if (null != playCtrl()) {
         if (playCtrl().getStatus() == PlayProxy.Status.PAUSE) {
            requestAudioFocus();
            playCtrl().resume();
         }
      }
   }

   /**
    * 对外API: 状态
    */
   public PlayProxy.Status getStatus() {
      // INIT is reported until the first controller has been created.
      if (null == playCtrl()) {
         return PlayProxy.Status.INIT;
      } else {
         return playCtrl().getStatus();
      }

   }

   /**
    * 暂停
    * 
    * @param fromFocus
    */
   public void pause(boolean fromFocus) {
      // Does nothing at all, not even clearing the play-start flag, while no controller exists.
      if (null == playCtrl()) {
         return;
      }
      setPlayStart(false);
      if (playCtrl().getStatus() == PlayProxy.Status.PLAYING || playCtrl().getStatus() == PlayProxy.Status.BUFFERING) {
         playCtrl().pause();
      }
      // A pause not caused by focus clears pauseByFocusChange, so a user's pause is not undone
      // when focus later returns.
      if (!fromFocus) {
         setFocusChange(false);
      }
   }

   /**
    * Position and duration getters return 0 while no controller exists.
    */
   public int getDuration() {
      if (null == playCtrl()) {
         return 0;
      }
      return playCtrl().getDuration();
   }

   public int getCurrentPos() {
      if (null == playCtrl()) {
         return 0;
      }
      return playCtrl().getCurrentPos();
   }

   public int getBufferPos() {
      if (null == playCtrl()) {
         return 0;
      }
      return playCtrl().getBufferPos();
   }

   public int getPreparingPercent() {

      if (null == playCtrl()) {
         return 0;
      }
      return playCtrl().getPreparingPercent();
   }

   /**
    * 移动
    * 
    * @param pos
    */
   public void seek(int pos) {
      if (null != playCtrl()) {
         playCtrl().seek(pos);
      }
   }

   public int getMaxVolume() {
      return maxVolume;
   }

   public int getVolume() {
      return audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
   }

   /**
    * Worked: at volume 5 and not muted, setVolume(0) first sets volumeBeforeMute to 0, then
    * setMute(true) overwrites it with 5 and sets the stream to 0, so a later unmute restores 5.
    */
   public void setVolume(final int vol) {
      if (vol < 0 || vol > maxVolume) {
         KwDebug.classicAssert(false, "音量范围应该在0到getMaxVolume");
         return;
      }
      if (vol == getVolume()) {
         return;
      }
      boolean isMute = isMute();
      volumeBeforeMute = vol; 
      // Only crossing zero toggles mute: a non-zero volume while muted unmutes, and zero while
      // audible mutes.
      if ((vol > 0) == isMute) {
         setMute(!isMute);
      }
      audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
      // The delegate is told asynchronously and its exceptions are ignored.
      MsgMgr.asyncRun(new MsgMgr.Runner() {
         public void call() {
            if (delegate != null) {
               try {
                  delegate.PlayDelegate_SetVolume(vol);
               } catch (Throwable e) {
               }
            }
         }
      });
   }

   /**
    * Mute is judged only by a stream volume of 0, not by the stream's mute flag.
    */
   public boolean isMute() {
      return audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
   }

   public void setMute(final boolean isNowMute) {
      boolean isMute = isMute();
      if (isNowMute != isMute) {
         if (isNowMute) {
            volumeBeforeMute = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
         } else {
            // The stream mute flag is cleared before restoring the saved volume.
            audioMgr.setStreamMute(AudioManager.STREAM_MUSIC, false);
            audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, volumeBeforeMute, 0);
         }
         MsgMgr.asyncRun(new MsgMgr.Runner() {
            public void call() {
               if (delegate != null) {
                  try {
                     delegate.PlayDelegate_SetMute(isNowMute);
                  } catch (Throwable e) {
                  }
               }
            }
         });
      }
   }

   /**
    * Pushes the current mute state and volume to the delegate, for example after the volume
    * changed outside this class.
    */
   public void updateVolume() {
      MsgMgr.asyncRun(new MsgMgr.Runner() {
         public void call() {
            if (delegate != null) {
               try {
                  delegate.PlayDelegate_SetMute(PlayManager.this.isMute());
                  delegate.PlayDelegate_SetVolume(PlayManager.this.getVolume());
               } catch (Throwable e) {
               }
            }
         }
      });
   }

   public int getPlayContentType() {
      return this.curPlayContent;
   }

   public boolean isPlayChildTeachList() {
      return isPlayChildTeachList;
   }

   public boolean isPlayStart() {
      return MMKVUtil.getDefaultMultiProcess().getBoolean("isplaystart", false);
   }

   private void setPlayStart(boolean playstart) {
      MMKVUtil.getDefaultMultiProcess().putBoolean("isplaystart", playstart);
   }

   /**
    * Returns null without a controller; otherwise a fresh PlayLogInfo filled by the controller.
    */
   public PlayLogInfo getPlayLogInfo() {
      if (null == playCtrl()) {
         return null;
      }
      PlayLogInfo info = new PlayLogInfo();
      playCtrl().getPlayLogInfo(info);
      return info;
   }
   
   // ////////////////////////////////////////////////////////////////////////////////
   // 系统交互
   private void requestAudioFocus() {
      try {
         if (onAudioFocusChangeListener == null) {
            onAudioFocusChangeListener = new KwOnAudioFocusChangeListener();
         }
      } catch (Throwable e) {
         // 无法创建监听时忽略audiofocus
         return;
      }
      try {
         if (audioMgr.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
               AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioMgr.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                  AudioManager.AUDIOFOCUS_GAIN);
         }
      } catch (Throwable t) {
      }
      try {
		  if (audioMgr.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_ALARM,
				  AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			  audioMgr.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_ALARM,
					  AudioManager.AUDIOFOCUS_GAIN);
		  }
	  } catch (Throwable t) {
	  }
   }

   /**
    * Clearing the listener makes the next requestAudioFocus create a new one.
    */
   private void abandonAudioFocus() {
      if (onAudioFocusChangeListener != null) {
         audioMgr.abandonAudioFocus(onAudioFocusChangeListener);
         onAudioFocusChangeListener = null;
      }
   }

   /**
    * Idle runs the focus-gain path; ringing or off-hook runs a non-temporary loss, which does not
    * itself set lastVolumeWhenLostFocus.
    */
   private class KwPhoneStateListener extends PhoneStateListener {
      @Override
      public void onCallStateChanged(int state, String incomingNumber) {
         super.onCallStateChanged(state, incomingNumber);
         // The broadcast is sent for every call state, including unhandled ones, before any pause
         // or resume.
         sendAudioFocusChangedBroadCast(CALL_STATE_CHANGED, state);
         switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
               onGainAudioFocus();
               break;
            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
               onLostAudioFocus(false);
               break;
            default:
               break;
         }
      }
   }

   @SuppressLint("NewApi")
private class KwOnAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
      /**
       * Any gain undoes ducking and may resume; a permanent loss pauses without recovery; a
       * transient loss pauses with recovery; a duckable loss only lowers the volume.
       */
      public void onAudioFocusChange(int focusChange) {
         switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
               resumeVolume();
               onGainAudioFocus();
               break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_NONE:
               // 永久失去焦点：暂停，不再自动恢复
               onLostAudioFocus(false);
               // Runs after the pause, so the flag set by onLostAudioFocus is cleared and a later
               // gain will not resume.
               setNoRecoverPause();
               break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
               onLostAudioFocus(true);
               break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
               lowerVolume();
               break;
            default:
               break;
         }
      }
   }

   private void sendAudioFocusChangedBroadCast(int action, int state) {
      Intent intent = new Intent(AUDIO_FOCUS_RECEIVER);
      intent.putExtra("action", action);
      intent.putExtra("state", state);
      PlayerApp.getContext().sendBroadcast(intent);
   }

   /**
    * Without a controller, losing focus changes nothing.
    */
   private void onLostAudioFocus(final boolean temporary) {

      if (null != playCtrl()) {
         if (null == fadeTimer) {
            if (temporary) {
               // 临时丢失焦点，退回原来音量
               lastVolumeWhenLostFocus = 100;
            }
         } else {
            // 本身有一个淡入的定时器在，如果这时候取消暂停会导致淡入上次的音量
            MsgMgr.syncRunTargetHandler(threadHandler.getHandler(), new MsgMgr.Runner() {
               public void call() {
                  if (fadeTimer != null) {
                     fadeTimer.stop();
                     fadeTimer = null;
                  }
               }
            });
            // A running fade is stopped and its target kept, so the next gain fades toward the
            // same volume instead of a stale one.
            lastVolumeWhenLostFocus = fadingVolumeTarget;
         }
         // Only a playing or buffering track is paused and marked for recovery; a paused or
         // stopped one stays as it is.
         boolean needResume = (playCtrl().getStatus() == PlayProxy.Status.PLAYING || playCtrl().getStatus() == PlayProxy.Status.BUFFERING);
         if (needResume) {
            setFocusChange(true);
            pause(true);
         }
      }
   }

   /**
    * Synchronized because focus and call callbacks and the handler thread all write the flag.
    */
   synchronized private void setFocusChange(boolean changed) {
      pauseByFocusChange = changed;
   }

   /**
    * Resumes only when a focus pause is pending and a target above zero was saved; the target is
    * moved to fadingVolumeTarget and cleared so it is used once.
    */
   private void onGainAudioFocus() {
      if (null != playCtrl() && pauseByFocusChange) {
         setFocusChange(false);
         if (lastVolumeWhenLostFocus > 0) {
            fadingVolumeTarget = lastVolumeWhenLostFocus;
            lastVolumeWhenLostFocus = 0;
            // The re-checks skip a second fade if one is running and skip resuming if a new focus
            // loss arrived before this ran on the handler thread.
            MsgMgr.syncRunTargetHandler(threadHandler.getHandler(), new MsgMgr.Runner() {
               public void call() {
                  if (fadeTimer != null) {
                     return;
                  }
                  if (pauseByFocusChange) {
                     return;
                  }
                  resume();
                  // 淡入计时，结束时清空fadeTimer
                  fadeTimer = new KwTimer(new KwTimer.Listener() {
                     public void onTimer(KwTimer self) {
                        if (self.getRemainderTimes() == 0) {
                           fadeTimer = null;
                        }
                     }
                  });
                  // Started with 200 and 10; the listener only clears fadeTimer once no
                  // repetitions remain.
                  fadeTimer.start(200, 10);
               }
            });
         }
      }
   }

   /**
    * 不需要FocusChanged去恢复暂停之前保存的播放状态,直接设置为不需要恢复即可
    */
   public void setNoRecoverPause(){
	   setFocusChange(false);
   }
   
   // /////////////////////////////////////////////////////////////////////
   /**
    * 预取
    */
   private String prefetchFile;
   private int prefetchID = -1;
   private long prefetchRid = -1;
   /**
    * Remembers the downloaded path only when DownCacheMgr reports it as a cache song.
    */
   private DownloadDelegate prefetchDelegate = new DownloadDelegate() {
      public void DownloadDelegate_Start(int downloadID, String url, String filePath, int totalLen, int curLen, int bitrate, DataSrc dataSrc) {
         if (DownCacheMgr.isCacheSong(filePath)) {
            prefetchFile = filePath;
         }
      }

      public void DownloadDelegate_Progress(int downloadID, int totalLen, int curLen, float speed) {

      }

      public void DownloadDelegate_Finish(int downloadID, ErrorCode ret, String filePath) {
         if (ret == ErrorCode.SUCCESS) {
            if (DownCacheMgr.isCacheSong(filePath)) {
               prefetchFile = filePath;
            }
         }
         // The task id is released on every finish, whether or not it succeeded.
         prefetchID = -1;
      }
   };

   private IPlayCtrl playCtrl() {
      return curentPlayCtrl;
   }

   /**
    * Creates the controller once and replays cached EQ, effect type, bass, virtualizer, balance
    * and the 3D channels; handler and delegate are reassigned on every call.
    */
   private void useIjkPlayCtrl(boolean isCache) {
      if (ijkPlayCtrl == null) {
         ijkPlayCtrl = new IjkPlayerPlayCtrl();
         // 播放器创建前设置的音效
         ijkPlayCtrl.setEqParam(effectParam.eqItem);
         ijkPlayCtrl.setEffectType(effectParam.effectType);
         ijkPlayCtrl.setBassStrength(effectParam.bassStrength);
         ijkPlayCtrl.setVirtualizerStrength(effectParam.virtualStrength);
         ijkPlayCtrl.setVoiceBalance(effectParam.leftVol, effectParam.rightVol);
         for (int i = 0; i < CHANNEL_COUNT; i++) {
            ijkPlayCtrl.set3DSoundChannel(i, sound3DParam[i]);
         }
      }
      // FFT data is enabled only from KitKat onward.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
         ijkPlayCtrl.setFFTDataEnableReceive(false);
      } else {
         ijkPlayCtrl.setFFTDataEnableReceive(true);
      }
      ijkPlayCtrl.setMessageHandler(threadHandler);
      ijkPlayCtrl.setDelegate(delegate);
      curentPlayCtrl = ijkPlayCtrl;
   }

   /**
    * 本地播放
    */
   private void playLocal(final Music music, boolean autoPlay, int startPos) {

      // If local playback fails and the song has a positive mid, it is retried from the network;
      // otherwise the local error is reported.
      useIjkPlayCtrl(false);

      notifyPreStart(true);
      playCtrl().setEndTime(-1);
      PlayDelegate.ErrorCode ret = playCtrl().playLocal(music, autoPlay, PlayDelegate.PlayContent.MUSIC, startPos);
      if (ret != PlayDelegate.ErrorCode.SUCCESS) {
         if (music.getMid() > 0) {
            playNet(music, autoPlay, startPos);
         } else {
            notifyError(ret);
         }
      }
   }

   private void playNet(final Music music, boolean autoPlay, final int startPos) {
      useIjkPlayCtrl(false);

      notifyPreStart(false);
      playCtrl().setEndTime(-1);
      PlayDelegate.ErrorCode ret = playCtrl().playNet(music, autoPlay, startPos);
      if (ret != PlayDelegate.ErrorCode.SUCCESS) {
         notifyError(ret);
      }
   }

   /**
    * The delegate receives true for network playback and false for local playback.
    */
   private void notifyPreStart(final boolean playFromLocal) {

      if (delegate != null) {
         MsgMgr.asyncRun(new MsgMgr.Runner() {
            public void call() {
               try {
                  delegate.PlayDelegate_PreStart(!playFromLocal);
               } catch (Throwable e) {
               }
            }
         });
      }
   }

   /**
    * Reports the error as its ordinal, asynchronously; a delegate failure reaches only the debug
    * assert.
    */
   protected void notifyError(final PlayDelegate.ErrorCode err_code) {
      MsgMgr.asyncRun(new MsgMgr.Runner() {
         public void call() {
            if (delegate != null) {
               try {
                  delegate.PlayDelegate_Failed(err_code.ordinal());
               } catch (Throwable e) {
                  KwDebug.classicAssert(false, e);
               }
            }
         }
      });

   }

   /**
    * Deletes the cached prefetch file if present and resets every prefetch field.
    */
   private void deletePrefetchFile() {
      if (KwFileUtils.isExist(prefetchFile)) {
         DownCacheMgr.deleteCacheFile(prefetchFile);
      }
      prefetchID = -1;
      prefetchRid = -1;
      prefetchFile = null;
   }


   /**
    * The item is also stored in the static BaseAudioPlayer.mEQItem as well as in effectParam.
    */
   public void setEqulizer(EqualizerItem item){
      effectParam.eqItem = item;
      BaseAudioPlayer.mEQItem = item;
      if(null != ijkPlayCtrl)
         ijkPlayCtrl.setEqParam(item);

   }
   
   public void setEffectType(int effectType){
      effectParam.effectType = effectType;
      if(null != ijkPlayCtrl)
         ijkPlayCtrl.setEffectType(effectType);
   }
   
   /**
    * Spectrum, 3D enable and strength are not cached, so they have no effect before a controller
    * exists.
    */
   public void setSpectrumEnable(boolean enable){
      if(null != ijkPlayCtrl)
         ijkPlayCtrl.setSpectrumEnable(enable);
   }
   
   public void set3DSoundEnable(boolean enable){
      if(null != ijkPlayCtrl){
         ijkPlayCtrl.set3DSoundEnable(enable);

      }
   }

   public void set3DSoundChannel(int channelIndex,boolean enable){
      if(null != ijkPlayCtrl)
         ijkPlayCtrl.set3DSoundChannel(channelIndex,enable);
   }

   /**
    * Worked: "1010000" enables channels 0 and 2; a null, empty or wrong-length string turns all
    * seven channels off.
    */
   public void set3DSoundParam(String soundField){
      if(TextUtils.isEmpty(soundField) || soundField.length() != CHANNEL_COUNT){
         for(int i=0;i<CHANNEL_COUNT;i++){
            sound3DParam[i] = false;
         }

      }else {
         for (int i = 0; i < CHANNEL_COUNT; i++) {
            sound3DParam[i] = ('1' == soundField.charAt(i));
         }
      }
      // Values are kept in sound3DParam and forwarded only if a controller exists; otherwise
      // useIjkPlayCtrl applies them later.
      for (int i = 0; i < CHANNEL_COUNT; i++) {
         set3DSoundChannel(i, sound3DParam[i]);
      }
   }

   /**
    * Sample rate and bit rate read 0 until a controller exists.
    */
   public float getSampleRate(){
      if(null != ijkPlayCtrl){
         return ijkPlayCtrl.getSampleRate();
      }
      return 0f;
   }

   public float getBitRate(){
      if(null != ijkPlayCtrl){
         return ijkPlayCtrl.getBitRate();
      }
      return 0f;
   }
   
   public void setBassStrength(short bassStrength){
      effectParam.bassStrength = bassStrength;
      if(null != ijkPlayCtrl)
         ijkPlayCtrl.setBassStrength(bassStrength);
   }
   
   public void setVirtualizerStrength(short virtualStrength){
      effectParam.virtualStrength = virtualStrength;
      if(null != ijkPlayCtrl)
         ijkPlayCtrl.setVirtualizerStrength(virtualStrength);
   }
   
   public void setVoiceBalance(int leftVol,int rightVol){
      effectParam.leftVol = leftVol;
      effectParam.rightVol = rightVol;
      if(null != ijkPlayCtrl)
         ijkPlayCtrl.setVoiceBalance(leftVol,rightVol);

   }

   public void setStrength(short strength){
      if(null != ijkPlayCtrl)
         ijkPlayCtrl.setStrength(strength);

   }

   // ////////////////////////////////////////////////////////////////////////////////////////////////
   // audio focus 策略:  可降低音量时 lower the volume 而不是 pause
   private boolean lowerVolumeByFocusChange = false;
   /**
    * Ducks to 30 of 100 only while playing or buffering, and records that it did so, so
    * resumeVolume restores only volume it lowered.
    */
   private void lowerVolume() {
      if (isPlayOrBuffering()) {
         lowerVolumeByFocusChange = true;
         try {
            curentPlayCtrl.setVolume(30F, 30F);
         } catch (Exception e) {
         }
      }
   }

   private void resumeVolume() {
      if (lowerVolumeByFocusChange) {
         lowerVolumeByFocusChange = false;
         try {
            curentPlayCtrl.setVolume(100F, 100F);
         } catch (Exception e) {
         }
      }
   }

   /**
    * Both playCtrl calls read the same field, so a null check on ctrl covers them.
    */
   private boolean isPlayOrBuffering() {
      IPlayCtrl ctrl = playCtrl();
      if (ctrl == null) {
         return false;
      }
      if (playCtrl().getStatus() == PlayProxy.Status.PLAYING || playCtrl().getStatus() == PlayProxy.Status.BUFFERING) {
         return true;
      }
      return false;
   }

}
