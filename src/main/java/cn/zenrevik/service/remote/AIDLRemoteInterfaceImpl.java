/*
 * Implements the remote AIDL stub by forwarding each incoming call to PlayManager or DownloadMgr.
 * Playback commands such as play, stop, pause and seek are posted to the play thread handler given
 * at construction, so they run later, in the order received, on that one thread. Getters and most
 * setters instead call PlayManager at once on the calling thread. Download calls turn integer
 * codes into enum constants by ordinal through valueAt. setAudioEffect keeps lastEffectType and
 * bassVolumeRaise across calls, so it can raise the volume when effect type 2 is chosen and take
 * the same amount back when it is left.
 */
package cn.zenrevik.service.remote;

import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import cn.zenrevik.common.natives.NativeAudioEffect;
import cn.zenrevik.player.bean.EqualizerItem;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.messagemgr.MsgMgr.Runner;
import cn.zenrevik.player.messagemgr.ThreadMessageHandler;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.util.KwFileUtils;
import cn.zenrevik.service.DownloadProxy.DownGroup;
import cn.zenrevik.service.DownloadProxy.DownType;
import cn.zenrevik.service.Quality;
import cn.zenrevik.service.connection.LocalConnection;
import cn.zenrevik.service.local.AIDLLocalInterface;
import cn.zenrevik.service.remote.downloader.AIDLDownloadDelegate;
import cn.zenrevik.service.remote.downloader.DownloadMgr;
import cn.zenrevik.service.remote.kwplayer.AIDLPlayDelegate;
import cn.zenrevik.service.remote.kwplayer.PlayLogInfo;
import cn.zenrevik.service.remote.kwplayer.PlayManager;

import cn.zenrevik.player.util.KwDirs;

public final class AIDLRemoteInterfaceImpl extends AIDLRemoteInterface.Stub {
    /**
     * Static, so each new instance replaces the handler that every instance posts to.
     */
    private static ThreadMessageHandler playThreadHandler;
    /**
     * The type passed to the last setAudioEffect call, starting at 0; setBassVolume compares
     * against it to act only on a change.
     */
    private int lastEffectType = 0;
    /**
     * Holds the increase actually applied after capping at the maximum volume, not a fixed 25
     * percent; it is written and read only inside the delayed tasks.
     */
    private int bassVolumeRaise; // 开低音时调高的音量，关时减回

    public AIDLRemoteInterfaceImpl(ThreadMessageHandler threadHandler) {
        playThreadHandler = threadHandler;
    }

    /**
     * Returns before the callback runs, because the notification is queued with MsgMgr.
     */
    public void onConnect() throws RemoteException {
        MsgMgr.asyncRun(new Runner() {
            public void call() {
                LocalConnection.getInstance().onConnectCallback();
            }
        });
    }

    /**
     * Stop is queued on the play thread and disconnect is queued with MsgMgr before teardown,
     * which is delayed 200 ms; nothing here waits for the earlier tasks to finish.
     */
    public void killYourself() throws RemoteException {
        stop();
        MsgMgr.asyncRun(new Runner() {
            public void call() {
                LocalConnection.getInstance().disconnect();
            }
        });
        MsgMgr.asyncRun(200, new Runner() {
            public void call() {
                ModMgr.releaseAll();
                // The temp directory is deleted while the process is still alive, just before it
                // ends itself.
                KwFileUtils.deleteFile(KwDirs.getDir(KwDirs.TEMP));
                Process.killProcess(Process.myPid());
                System.exit(0);
            }
        });
    }

    public PlayLogInfo getPlayLogInfo() throws RemoteException {
        return PlayManager.getInstance().getPlayLogInfo();
    }

    /**
     * Maps an integer sent by the client to an enum constant by ordinal; any index below 0 or at
     * or past the length throws. For example, with three constants, index 3 is rejected and index
     * 2 returns the last one.
     */
    private static <T> T valueAt(T[] values, int index) {
        if (index < 0 || index >= values.length) {
            throw new IllegalArgumentException("index out of range: " + index);
        }
        return values[index];
    }

    /**
     * downloadType and quality are ordinals of DownType and Quality, so the client must number
     * them in the same enum order; the result is whatever DownloadMgr returns.
     */
    public int addTask(Music music, boolean isOrigSongUrl, int downloadType, int quality, AIDLDownloadDelegate delegate) throws RemoteException {
        return DownloadMgr.getInstance(DownGroup.MUSIC).addTask(music, isOrigSongUrl, valueAt(DownType.values(), downloadType), valueAt(Quality.values(), quality), delegate, null);
    }

    /**
     * Same mapping as addTask, but handed to addTaskFirst.
     */
    public int addTaskFirst(Music music, boolean isOrigSongUrl, int downloadType, int quality, AIDLDownloadDelegate delegate) throws RemoteException {
        return DownloadMgr.getInstance(DownGroup.MUSIC).addTaskFirst(music, isOrigSongUrl, valueAt(DownType.values(), downloadType), valueAt(Quality.values(), quality), delegate, null);
    }

    /**
     * The group is chosen by ordinal, while downType is passed on as a raw int without going
     * through valueAt.
     */
    public int addCDTask(int downGroupType, long mid, long size, String savePath, int downType, AIDLDownloadDelegate delegate) throws RemoteException {
        return DownloadMgr.getInstance(valueAt(DownGroup.values(), downGroupType)).addTask(mid, size, savePath, downType, delegate, null);
    }

    /**
     * Always uses the BURN group, whatever the client sends.
     */
    public int addBurnTask(Music music, boolean isOrigSongUrl, int downloadType, int quality, AIDLDownloadDelegate delegate) throws RemoteException {
        return DownloadMgr.getInstance(DownGroup.BURN).addTask(music, isOrigSongUrl, valueAt(DownType.values(), downloadType), valueAt(Quality.values(), quality), delegate, null);
    }

    public int addUrlTask(int downGroupType, String url, String destFileName, int downType, AIDLDownloadDelegate delegate) throws RemoteException {
        return DownloadMgr.getInstance(valueAt(DownGroup.values(), downGroupType)).addTask(url, destFileName, valueAt(DownType.values(), downType), delegate, null);
    }

    /**
     * Static call on DownloadMgr, so no group is needed to remove a task.
     */
    public void removeTask(int taskId, boolean deletePlayed) throws RemoteException {
        DownloadMgr.removeTask(taskId, deletePlayed);
    }

    public int getCurrentTaskID(int groupType) throws RemoteException {
        return DownloadMgr.getInstance(valueAt(DownGroup.values(), groupType)).getCurrentTaskID();
    }

    public void stopNow() throws RemoteException {
        DownloadMgr.stopNow();
    }

    /**
     * The connection gets the delegate right away, but PlayManager only gets it when the queued
     * task runs, so until then it keeps its previous delegate.
     */
    public void setDelegate(final AIDLPlayDelegate delegate) throws RemoteException {
        LocalConnection.getInstance().setPlayDelegate(delegate);
        MsgMgr.asyncRunTargetHandler(playThreadHandler.getHandler(), new Runner() {
            public void call() {
                PlayManager.getInstance().setDelegate(delegate);
            }
        });
    }

    /**
     * Runs on the play thread after any commands queued earlier.
     */
    public void play(final Music music, final boolean isRadio, final int startPos, final boolean isSupportSquence) throws RemoteException {
        MsgMgr.asyncRunTargetHandler(playThreadHandler.getHandler(), new Runner() {
            public void call() {
                try {
                    AIDLLocalInterface pi = LocalConnection.getInstance().getInterface();
                    if (pi != null) {
                        // The return value is not kept, and a RemoteException from this call is
                        // swallowed so that playback still starts.
                        pi.isEarPhone();
                    }
                } catch (RemoteException e) {
                }
                // Turns the native audio effect off before PlayManager starts the new track.
                NativeAudioEffect.getInstance().useEffect(false);
                PlayManager.getInstance().play(music, isRadio, startPos, isSupportSquence);
            }
        });
    }

    public void prefetch(final Music music) throws RemoteException {
        MsgMgr.asyncRunTargetHandler(playThreadHandler.getHandler(), new Runner() {
            public void call() {
                PlayManager.getInstance().prefetch(music);
            }
        });
    }

    public void addToDownloadTask(final long mid, final String name, final int quality) throws RemoteException {
        MsgMgr.asyncRunTargetHandler(playThreadHandler.getHandler(), new Runner() {
            public void call() {
                PlayManager.getInstance().addToDownloadTask(mid, name, quality);
            }
        });
    }

    public void canclePrefetch() throws RemoteException {
        MsgMgr.asyncRunTargetHandler(playThreadHandler.getHandler(), new Runner() {
            public void call() {
                PlayManager.getInstance().canclePrefetch();
            }
        });
    }

    /**
     * Queued behind earlier play or seek commands; killYourself relies on this call too.
     */
    public void stop() throws RemoteException {
        MsgMgr.asyncRunTargetHandler(playThreadHandler.getHandler(), new Runner() {
            public void call() {
                PlayManager.getInstance().stop();
            }
        });
    }

    public void cancel() throws RemoteException {
        MsgMgr.asyncRunTargetHandler(playThreadHandler.getHandler(), new Runner() {
            public void call() {
                PlayManager.getInstance().cancel();
            }
        });
    }

    public void pause() throws RemoteException {
        MsgMgr.asyncRunTargetHandler(playThreadHandler.getHandler(), new Runner() {
            public void call() {
                PlayManager.getInstance().pause(false);
            }
        });
    }

    public void resume() throws RemoteException {
        MsgMgr.asyncRunTargetHandler(playThreadHandler.getHandler(), new Runner() {
            public void call() {
                PlayManager.getInstance().resume();
            }
        });
    }

    public void seek(final int msec) throws RemoteException {
        MsgMgr.asyncRunTargetHandler(playThreadHandler.getHandler(), new Runner() {
            public void call() {
                PlayManager.getInstance().seek(msec);
            }
        });
    }

    /**
     * Sends the status as an enum ordinal, so the client must decode it with the same enum order.
     * It is read at once, so commands still queued on the play thread are not reflected yet.
     */
    public int getStatus() throws RemoteException {
        return PlayManager.getInstance().getStatus().ordinal();
    }

    public int getDuration() throws RemoteException {
        return PlayManager.getInstance().getDuration();
    }

    public int getCurrentPos() throws RemoteException {
        return PlayManager.getInstance().getCurrentPos();
    }

    public int getBufferPos() throws RemoteException {
        return PlayManager.getInstance().getBufferPos();
    }

    public int getPreparingPercent() throws RemoteException {
        return PlayManager.getInstance().getPreparingPercent();
    }

    public int getMaxVolume() throws RemoteException {
        return PlayManager.getInstance().getMaxVolume();
    }

    public int getVolume() throws RemoteException {
        return PlayManager.getInstance().getVolume();
    }

    /**
     * Applied at once rather than queued, so it can take effect before a play command that is
     * still waiting.
     */
    public void setVolume(int vol) throws RemoteException {
        PlayManager.getInstance().setVolume(vol);
    }

    public boolean isPlayStart() throws RemoteException {
        return PlayManager.getInstance().isPlayStart();
    }

    public boolean isMute() throws RemoteException {
        return PlayManager.getInstance().isMute();
    }

    public void setMute(boolean isMute) throws RemoteException {
        PlayManager.getInstance().setMute(isMute);
    }

    public void setNoRecoverPause() throws RemoteException {
        PlayManager.getInstance().setNoRecoverPause();
    }

    public void updateVolume() throws RemoteException {
        PlayManager.getInstance().updateVolume();
    }

    public void setEqulizer(EqualizerItem param) throws RemoteException {
        PlayManager.getInstance().setEqulizer(param);
    }

    /**
     * The cast keeps only the low 16 bits; for example, 40000 becomes -25536.
     */
    public void setStrength(int strength) throws RemoteException {
        PlayManager.getInstance().setStrength((short) strength);
    }

    /**
     * Acts only when the type changes. Switching to type 2 raises the volume after 200 ms;
     * switching away from 2 lowers it by the stored raise.
     */
    private void setBassVolume(int effectType) {
        if (lastEffectType != effectType) {
            if (effectType == 2) {
                MsgMgr.asyncRun(200, new Runner() {
                    public void call() {
                        int oldVolume = PlayManager.getInstance().getVolume();
                        // Adds 25 percent and truncates, then caps at the maximum. Volume 10 with
                        // max 15 gives 12.5, so 12 and a raise of 2; volume 14 gives 17.5, so 17,
                        // capped to 15, a raise of 1.
                        int maxVolume = (int) (oldVolume + oldVolume * 0.25d);
                        if (maxVolume > PlayManager.getInstance().getMaxVolume()) {
                            maxVolume = PlayManager.getInstance().getMaxVolume();
                        }
                        Log.v("okok", "volume: " + oldVolume + "    " + maxVolume);
                        bassVolumeRaise = maxVolume - oldVolume;
                        PlayManager.getInstance().setVolume(maxVolume);
                    }
                });
            } else if (lastEffectType == 2) {
                MsgMgr.asyncRun(200, new Runner() {
                    public void call() {
                        int oldVolume = PlayManager.getInstance().getVolume();
                        // Undoes the stored raise, flooring at 0. From 12 with a raise of 2, it
                        // returns to 10; if the user lowered the volume to 1 in the meantime, it
                        // goes to 0.
                        int minVolume = oldVolume - bassVolumeRaise;
                        if (minVolume < 0) {
                            minVolume = 0;
                        }
                        Log.v("okok", "volume: " + oldVolume + "    " + minVolume);
                        PlayManager.getInstance().setVolume(minVolume);
                    }
                });
            }
            // Updated at once, not inside the delayed task, so a quick second call already
            // compares against the new type.
            lastEffectType = effectType;
        }
    }

    /**
     * The volume change is scheduled first, then the effect type is set at once; the delayed
     * volume task runs about 200 ms after that.
     */
    public void setAudioEffect(int effectType) throws RemoteException {
        setBassVolume(effectType);
        PlayManager.getInstance().setEffectType(effectType);
    }

    /**
     * The value is cast to short, like setStrength, so only its low 16 bits reach PlayManager.
     */
    public void setBassStrength(int value) throws RemoteException {
        PlayManager.getInstance().setBassStrength((short) value);
    }

    public void setVirtualizerStrength(int value) throws RemoteException {
        PlayManager.getInstance().setVirtualizerStrength((short) value);
    }

    public void setVoiceBalance(int lv, int rv) throws RemoteException {
        PlayManager.getInstance().setVoiceBalance(lv, rv);
    }

    public void setSpectrumEnable(boolean enable) throws RemoteException {
        PlayManager.getInstance().setSpectrumEnable(enable);
    }

    public void set3DSoundEnable(boolean enable) throws RemoteException {
        PlayManager.getInstance().set3DSoundEnable(enable);
    }

    public void set3DSoundChannel(int pointNum, boolean bUpdate) throws RemoteException {
        PlayManager.getInstance().set3DSoundChannel(pointNum, bUpdate);
    }

    public void set3DSoundParam(String soundField) throws RemoteException {
        PlayManager.getInstance().set3DSoundParam(soundField);
    }

    /**
     * Read at once on the calling thread, like the other getters.
     */
    public float getSampleRate() throws RemoteException {
        return PlayManager.getInstance().getSampleRate();
    }

    public float getBitRate() throws RemoteException {
        return PlayManager.getInstance().getBitRate();
    }
}
