/*
 * Client-side handle to the play service: each command is forwarded over the AIDL interface, and
 * the delegate given to setDelegate is wrapped in a binder stub whose callbacks go through MsgMgr.
 * Every RemoteException is caught, so callers never see one; commands log it through KwDebug,
 * while the getters return a fallback value instead. A caller that keeps a proxy after the service
 * process dies gets those fallbacks, since binder calls to a dead process throw
 * DeadObjectException, a RemoteException.
 */
package cn.zenrevik.service;

import android.os.RemoteException;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.util.KwDebug;
import cn.zenrevik.service.remote.AIDLRemoteInterface;
import cn.zenrevik.service.remote.kwplayer.AIDLPlayDelegate;
import cn.zenrevik.service.remote.kwplayer.PlayLogInfo;

/**
 * 应用侧的播放代理：经AIDL调用播放服务，回调转到主线程交给 PlayDelegate
 */
public final class PlayProxy {

    /**
     * Decoded from the int the service returns, by ordinal, so this order must match the
     * service's.
     */
    public enum Status {
        INIT,
        PLAYING,
        BUFFERING,
        PAUSE,
        STOP
    }

    public enum ErrorCode {
        SUCCESS,
        TOOFAST
    }

    private final AIDLRemoteInterface remote;

    /**
     * Package-private: ServiceMgr creates the proxy from the binder interface it receives on
     * connect.
     */
    PlayProxy(AIDLRemoteInterface remote) {
        this.remote = remote;
    }

    public void setDelegate(final PlayDelegate delegate) {
        try {
            // Each non-null delegate gets a fresh DelegateBridge; null is sent as it is, and what
            // that does is up to the service.
            remote.setDelegate(delegate == null ? null : new DelegateBridge(delegate));
        } catch (RemoteException e) {
            // classicAssert(false, e) only logs the exception with its stack trace; the caller is
            // not told that registration failed.
            KwDebug.classicAssert(false, e);
        }
    }

    public ErrorCode play(Music music, boolean isRadio, int startPos, boolean isSupportSquence) {
        try {
            remote.play(music, isRadio, startPos, isSupportSquence);
        } catch (RemoteException e) {
            KwDebug.classicAssert(false, e);
        }
        // SUCCESS is returned in every case, including when the remote call threw; TOOFAST is
        // never produced here.
        return ErrorCode.SUCCESS;
    }

    public void prefetch(Music music) {
        try {
            remote.prefetch(music);
        } catch (RemoteException e) {
            KwDebug.classicAssert(false, e);
        }
    }

    public void canclePrefetch() {
        try {
            remote.canclePrefetch();
        } catch (RemoteException e) {
            KwDebug.classicAssert(false, e);
        }
    }

    /**
     * Commands such as pause, stop and seek do not report failure; the only trace of a failed call
     * is the KwDebug log.
     */
    public void pause() {
        try {
            remote.pause();
        } catch (RemoteException e) {
            KwDebug.classicAssert(false, e);
        }
    }

    public boolean resume() {
        try {
            remote.resume();
            // Unlike the other commands, resume reports the outcome: true once the call returns,
            // false when it threw.
            return true;
        } catch (RemoteException e) {
            KwDebug.classicAssert(false, e);
            return false;
        }
    }

    public void stop() {
        try {
            remote.stop();
        } catch (RemoteException e) {
            KwDebug.classicAssert(false, e);
        }
    }

    public void seek(int msec) {
        try {
            remote.seek(msec);
        } catch (RemoteException e) {
            KwDebug.classicAssert(false, e);
        }
    }

    public Status getStatus() {
        try {
            // The status arrives as a Status ordinal; a number beyond STOP throws
            // ArrayIndexOutOfBoundsException, which this catch does not cover.
            return Status.values()[remote.getStatus()];
        } catch (RemoteException e) {
            // On a binder failure the status reads as INIT, so callers cannot tell a broken
            // connection from a fresh player.
            return Status.INIT;
        }
    }

    public int getDuration() {
        try {
            return remote.getDuration();
        } catch (RemoteException e) {
            // Duration and both position getters return 0 when the binder call fails.
            return 0;
        }
    }

    public int getCurrentPos() {
        try {
            return remote.getCurrentPos();
        } catch (RemoteException e) {
            return 0;
        }
    }

    public int getBufferPos() {
        try {
            return remote.getBufferPos();
        } catch (RemoteException e) {
            return 0;
        }
    }

    public void setVolume(int vol) {
        try {
            remote.setVolume(vol);
        } catch (RemoteException e) {
            KwDebug.classicAssert(false, e);
        }
    }

    public boolean isMute() {
        try {
            return remote.isMute();
        } catch (RemoteException e) {
            return false;
        }
    }

    public void setMute(boolean mute) {
        try {
            remote.setMute(mute);
        } catch (RemoteException e) {
            KwDebug.classicAssert(false, e);
        }
    }

    public void setNoRecoverPause() {
        try {
            remote.setNoRecoverPause();
        } catch (RemoteException e) {
            KwDebug.classicAssert(false, e);
        }
    }

    public PlayLogInfo getPlayLogInfo() {
        try {
            return remote.getPlayLogInfo();
        } catch (RemoteException e) {
            // Null when the call fails, so callers must check the result.
            return null;
        }
    }

    /**
     * 播放服务的回调在binder线程到达，逐个转到主线程
     */
    private static final class DelegateBridge extends AIDLPlayDelegate.Stub {
        /**
         * Fixed for the bridge's lifetime; a later setDelegate creates another bridge rather than
         * changing this field.
         */
        private final PlayDelegate delegate;

        DelegateBridge(PlayDelegate delegate) {
            this.delegate = delegate;
        }

        /**
         * Every callback funnels through this one method, so changing how callbacks reach the main
         * thread means changing only this call.
         */
        private void onMain(MsgMgr.Runner runner) {
            MsgMgr.syncRun(runner);
        }

        @Override
        public void PlayDelegate_PreStart(final boolean buffering) {
            // Parameters are final so the anonymous Runner can capture them; the same pattern
            // repeats in every callback below.
            onMain(new MsgMgr.Runner() {
                @Override
                public void call() {
                    delegate.PlayDelegate_PreStart(buffering);
                }
            });
        }

        @Override
        public void PlayDelegate_RealStart(final long seekPos) {
            onMain(new MsgMgr.Runner() {
                @Override
                public void call() {
                    delegate.PlayDelegate_RealStart(seekPos);
                }
            });
        }

        @Override
        public void PlayDelegate_Pause() {
            onMain(new MsgMgr.Runner() {
                @Override
                public void call() {
                    delegate.PlayDelegate_Pause();
                }
            });
        }

        @Override
        public void PlayDelegate_Continue() {
            onMain(new MsgMgr.Runner() {
                @Override
                public void call() {
                    delegate.PlayDelegate_Continue();
                }
            });
        }

        @Override
        public void PlayDelegate_Failed(final int errCode) {
            onMain(new MsgMgr.Runner() {
                @Override
                public void call() {
                    // The conversion happens inside the runner, not before onMain is called; the
                    // ordinal must be one of the nine positions of PlayDelegate.ErrorCode.
                    delegate.PlayDelegate_Failed(PlayDelegate.ErrorCode.values()[errCode]);
                }
            });
        }

        @Override
        public void PlayDelegate_Stop(final Music music, final int playTime, final int duration, final boolean end,
                                      final String errcode, final int errCodei) {
            onMain(new MsgMgr.Runner() {
                @Override
                public void call() {
                    // errcode and errCodei are forwarded as received; the bridge decodes neither.
                    delegate.PlayDelegate_Stop(music, playTime, duration, end, errcode, errCodei);
                }
            });
        }

        @Override
        public void PlayDelegate_PlayProgress(final int duration, final int playPos, final int bufferPos) {
            onMain(new MsgMgr.Runner() {
                @Override
                public void call() {
                    delegate.PlayDelegate_PlayProgress(duration, playPos, bufferPos);
                }
            });
        }

        @Override
        public void PlayDelegate_WaitForBuffering() {
            onMain(new MsgMgr.Runner() {
                @Override
                public void call() {
                    delegate.PlayDelegate_WaitForBuffering();
                }
            });
        }

        @Override
        public void PlayDelegate_WaitForBufferingFinish() {
            onMain(new MsgMgr.Runner() {
                @Override
                public void call() {
                    delegate.PlayDelegate_WaitForBufferingFinish();
                }
            });
        }

        @Override
        public void PlayDelegate_DownloadFinished(final String path) {
            onMain(new MsgMgr.Runner() {
                @Override
                public void call() {
                    delegate.PlayDelegate_DownloadFinished(path);
                }
            });
        }

        @Override
        public void PlayDelegate_SetVolume(final int vol) {
            onMain(new MsgMgr.Runner() {
                @Override
                public void call() {
                    delegate.PlayDelegate_SetVolume(vol);
                }
            });
        }

        @Override
        public void PlayDelegate_SetMute(final boolean mute) {
            onMain(new MsgMgr.Runner() {
                @Override
                public void call() {
                    delegate.PlayDelegate_SetMute(mute);
                }
            });
        }

        @Override
        public void PlayDelegate_OnRestart() {
            onMain(new MsgMgr.Runner() {
                @Override
                public void call() {
                    delegate.PlayDelegate_OnRestart();
                }
            });
        }

        @Override
        public void PlayDelegate_onFFTDataReceive(final float[] leftFFT, final float[] rightFFT) {
            onMain(new MsgMgr.Runner() {
                @Override
                public void call() {
                    // The delegate gets the same array objects the bridge received; no copy is
                    // made here.
                    delegate.PlayDelegate_onFFTDataReceive(leftFFT, rightFFT);
                }
            });
        }

        @Override
        public void MusicChanged(final Music music) {
            onMain(new MsgMgr.Runner() {
                @Override
                public void call() {
                    delegate.MusicChanged(music);
                }
            });
        }
    }
}
