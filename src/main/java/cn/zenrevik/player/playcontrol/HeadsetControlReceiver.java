/*
 * Turns headset plug and unplug events, Bluetooth audio connection changes, media-button key
 * events and IMCS control intents into play-control calls. The static IS_EARPHONE holds the last
 * known connection state: a disconnect pauses playback, and a connect re-registers this component
 * for media buttons after a delay. On a wired headset, the play/pause key is counted: one short
 * press toggles, two go to the next track and three or more go to the previous one, decided 900 ms
 * after the first press. Nothing is handled unless ServiceMgr reports a connected service.
 */
package cn.zenrevik.player.playcontrol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import java.lang.reflect.Method;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.messagemgr.MsgMgr;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.util.KwDebug;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.service.ServiceMgr;

public class HeadsetControlReceiver extends BroadcastReceiver {

    /**
     * 最新耳机接入状态
     */
    public static boolean IS_EARPHONE = false;

	private static final String TAG = "HeadsetControlReceiver";
    private static final int USER_PLAY = 126;
    private static final int USER_PAUSE = 127;
    private static final int LONG_PRESS_DELAY = 500;
    private static final int QUICK_PRESS_DELAY = 250;// 短按时间小于这个值才算是短按
    private static final int CONTINUOUS_QUICK_PRESS_SPAN = 800;// 连续两次短按间隔小于这个值才可能是连续短按
    private static final int MESSAGE_SEND_DELAY = 900;// 发送延时消息的时间
    /**
     * The click-tracking fields are static, so presses are counted across every instance of this
     * receiver.
     */
    private static int mQuickPressNum = 0; // 快速单击次数
    private static boolean mDown = false;
    private static long mLastQuickPressTime = 0;// 最新快速单击时间
    private static long mLastClickTime = 0;// 点击开始时间
    private static long preActionTime;// 前一次耳机事件时间

	/**
	 * Refreshed from AudioManager on each media-button event before OnKey reads it.
	 */
	private boolean isHeadSetConnected;
	private TelephonyManager telephonyManager = null;
	
	/**
	 * Every construction overwrites the shared IS_EARPHONE: the wired state first, then Bluetooth
	 * if no wired headset is found.
	 */
	public HeadsetControlReceiver() {
        try {
            IS_EARPHONE = ((AudioManager) PlayerApp.getContext()
                    .getSystemService(Context.AUDIO_SERVICE))
                    .isWiredHeadsetOn();
            Log.d(TAG, "耳机初始化" + IS_EARPHONE);
        } catch (Exception e) {
            e.printStackTrace();
            IS_EARPHONE = false;
        }

        if (!IS_EARPHONE) {
            IS_EARPHONE = hasBluetoothAudioDevice();
            Log.d(TAG, "蓝牙耳机初始化" + IS_EARPHONE);
        }
    }
	
	public static void enable(Context context) {
		Log.d(TAG, "enable headcontrol");
		toggleEnable(context, true);
	}

	public static void disable(Context context) {
		Log.d(TAG, "disable headcontrol");
		toggleEnable(context, false);
	}

	/**
	 * The register and unregister methods are looked up by reflection; any failure is swallowed,
	 * so the call then has no effect.
	 */
	public static void toggleEnable(Context context, boolean enable) {
		try {
			final AudioManager audioMgr = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			final ComponentName eventReceiver = new ComponentName(context,
					HeadsetControlReceiver.class);
			if (enable) {
				final Method registerMediaButtonEventReceiver = AudioManager.class
						.getMethod("registerMediaButtonEventReceiver",
								new Class[] { ComponentName.class });
				registerMediaButtonEventReceiver.invoke(audioMgr,
						new Object[] { eventReceiver });
			} else {
				final Method unregisterMediaButtonEventReceiver = AudioManager.class
						.getMethod("unregisterMediaButtonEventReceiver",
								new Class[] { ComponentName.class });
				unregisterMediaButtonEventReceiver.invoke(audioMgr,
						new Object[] { eventReceiver });
			}
		} catch (Throwable e) {
		}
	}
    /**
     * The maximum priority lets this receiver see ordered broadcasts first and abort them before
     * lower-priority receivers.
     */
    public static IntentFilter getRegisterIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        // 耳机
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        // 耳机拔出
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        intentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
        intentFilter.addAction(IMCS1.ICMS_ACTION_MUSIC_CONTROL);
        // 最高优先级
        intentFilter.setPriority(Integer.MAX_VALUE);
        return intentFilter;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive:" + intent.getAction());

        if (intent == null) {
			return;
		}

		// Without a connected play service, every broadcast is ignored.
		if (!ServiceMgr.isConnected()) {
			return;
		}

        final String action = intent.getAction();

        if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // The old value is kept so the handlers fire only on a real transition, not on each
            // Bluetooth state broadcast.
            final boolean tmpEarPhone = IS_EARPHONE;

            boolean isWiredConnect = false;
            try {
                isWiredConnect = ((AudioManager) context
                        .getSystemService(Context.AUDIO_SERVICE))
                        .isWiredHeadsetOn();
            } catch (Exception e) {
            }

            IS_EARPHONE = isWiredConnect || hasBluetoothAudioDevice();

            if (IS_EARPHONE != tmpEarPhone) {
                if (IS_EARPHONE) {
                    onHeadSeton();
                } else {
                    onHeadSetOff();
                }
            }
            abortBroadcast();
            return;
        }

        if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)
                || AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            // Plug and noisy events closer than 500 ms to the last accepted one are dropped; a
            // dropped event does not move preActionTime. Example: accepted at 1000, next at 1300
            // gives a span of 300, so it is ignored.
            long curTime = System.currentTimeMillis();
            if (preActionTime == 0) {
                preActionTime = curTime;
            } else {
                long span = curTime - preActionTime;
                if (span < 500 && span > 0) {
                    return;
                }
                preActionTime = curTime;
            }

            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // 耳机插入
                int state = intent.getIntExtra("state", 4);
                // Unplugging a wired headset while Bluetooth audio is connected keeps the state as
                // connected, so playback is not paused.
                boolean isConnect = (state == 1 || hasBluetoothAudioDevice());

                //防止连续接入
                if (isConnect == IS_EARPHONE) {
                    return;
                }
                IS_EARPHONE = isConnect;
                if (isConnect) {
                    onHeadSeton();
                } else if (!isConnect) {
                    // 耳机断开
                    Log.d(TAG, "耳机拔出");
                    onHeadSetOff();
                }
            } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                // Skipped when the state is already disconnected, so a plug-out event followed by
                // a noisy event pauses only once.
                if (!IS_EARPHONE) {
                    Log.d(TAG, "耳机拔出判断" + IS_EARPHONE + ",blueHeadset:" + hasBluetoothAudioDevice());
                    return;
                }
                Log.d(TAG, "耳机拔出");
                IS_EARPHONE = false;
                onHeadSetOff();
            }

        }
		if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
			telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager == null)
				return;
			int callState = TelephonyManager.CALL_STATE_IDLE;
			try {
				// Without READ_PHONE_STATE this throws, and the call state stays idle, so buttons
				// still work.
				callState = telephonyManager.getCallState();
			} catch (SecurityException e) { // 未授予READ_PHONE_STATE时无法得知通话状态
			}
			if (callState != TelephonyManager.CALL_STATE_IDLE) {
				Log.d(TAG, "calling");
				return;
			}

            try {
                // The result is cancelled and the broadcast aborted before the key is examined, so
                // lower-priority receivers never get it; failures here are ignored.
                setResultCode(Activity.RESULT_CANCELED);
                abortBroadcast();
            } catch (Throwable e) {
            }

            KeyEvent event = intent
					.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (event == null)
				return;
			// The wired state picks between press counting and a direct toggle in OnKey.
			isHeadSetConnected = isWiredHeadserConnected(context);
			OnKey(event);
			return;
		}

        if (intent.getAction().equals(IMCS1.ICMS_ACTION_MUSIC_CONTROL) == false) {
            return;
        }
        boolean handle = true;
        // Missing extras default to 0; event 0 matches no case, so handle becomes false and the
        // broadcast is left alone.
        int event = intent.getIntExtra(IMCS1.INTENT_EXTRA_EVENT_NAME, 0);
        int arg1 = intent.getIntExtra(IMCS1.INTENT_EXTRA_ARG1_NAME, 0);
        switch (event) {
            case IMCS1.EVENT_MODE_CHANGE:
                int mode = ModMgr.getPlayControl().getPlayMode();
                // Steps to the next mode and wraps to MODE_SINGLE_CIRCLE when the next value would
                // reach MODE_MAX.
                mode = (mode + 1 >= PlayMode.MODE_MAX) ? PlayMode.MODE_SINGLE_CIRCLE : mode + 1;
                ModMgr.getPlayControl().setPlayMode(mode);
                break;
            case IMCS1.EVENT_PLAY_PAUSE:
                switch (arg1) {
                    case IMCS1.PLAY_PAUSE_PLAY:
                        clickPlay();
                        break;
                    case IMCS1.PLAY_PAUSE_PAUSE:
                    case IMCS1.PLAY_PAUSE_STOP:
                        clickPause();
                        break;
                    case IMCS1.PLAY_PAUSE_TOGGLE:
                    // Both TOGGLE and any unknown arg1 toggle play/pause.
                    default:
                        clickPlayOrPause();
                        break;
                }
                break;
            case IMCS1.EVENT_PRE:
                clickPre();
                break;
            case IMCS1.EVENT_NEXT:
                clickNext();
                break;
            default:
                // Events such as favor, delete, download and share are not acted on here and are
                // not aborted, so other receivers still get them.
                handle = false;
                break;
        }
        if (handle) {
            try {
                setResultCode(Activity.RESULT_CANCELED);
                abortBroadcast();
            } catch (Throwable e) {
            }
        }
    }

	private void onHeadSeton() {
		Log.d(TAG, "耳机插入");
        // Registration happens 900 ms later on MsgMgr rather than inside onReceive.
        MsgMgr.asyncRun(MESSAGE_SEND_DELAY, new MsgMgr.Runner() {
			@Override
			public void call() {
				enable(PlayerApp.getContext());
			}
		});
	}

	private void onHeadSetOff(){
		try {
            // Exceptions from the pause are printed and swallowed, so a failed pause cannot break
            // broadcast handling.
            clickPause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private synchronized void OnKey(KeyEvent event) {
		// Must run on the main thread; the delayed click runner reads and resets the same static
		// counter.
		KwDebug.mustMainThread();
		int keyCode = event.getKeyCode();
		int action = event.getAction();
		Log.d(TAG, "onKey: " + keyCode + ", action: "
				+ (action == KeyEvent.ACTION_DOWN ? "Down" : "Up"));
		long eventTime = event.getEventTime();

		// Recorded before the key filter below, so curKeyCode also holds codes this method then
		// ignores.
		curKeyCode = keyCode;

        switch (keyCode) {
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_PLAY:
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_NEXT:
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			case KeyEvent.KEYCODE_MEDIA_STOP:
				break;
			default:
				return;
		}

        switch (keyCode) {
        case KeyEvent.KEYCODE_HEADSETHOOK:
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            if (isHeadSetConnected) {// 连接了耳机
                if (action == KeyEvent.ACTION_DOWN) {// 按下
                    // Repeated DOWN events from a held key keep the first press time, because
                    // mDown is already true.
                    if (mDown == false) {
                        mLastClickTime = eventTime;
                        mDown = true;
                    }
                    return;
                } else if (action == KeyEvent.ACTION_UP) {// 抬起
                    // An UP with no matching DOWN is ignored.
                    if (mDown == false) {
                        return;
                    }
                    mDown = false;

                    // A press held 250 ms or less is short; more than 800 ms since the last short
                    // press resets the count before incrementing.
                    if ((eventTime - mLastClickTime) <= QUICK_PRESS_DELAY) {// 短按事件
                        if ((eventTime - mLastQuickPressTime) > CONTINUOUS_QUICK_PRESS_SPAN) {// 间隔过长，重新计数
                            mQuickPressNum = 0;
                        }
                        mQuickPressNum++;
                        mLastQuickPressTime = eventTime;
                        // Only the first press schedules the 900 ms decision; later presses just
                        // raise the count. Example: UPs at 0, 400 and 700 ms give a count of 3 at
                        // 900 ms, so clickPre runs.
                        if (mQuickPressNum == 1) {// 发送延时消息，确定是否是连续短按
                            MsgMgr.asyncRun(MESSAGE_SEND_DELAY, new MsgMgr.Runner() {
                                @Override
                                public void call() {
                                    if (mQuickPressNum > 2) {// 有效连续短按：三次短按
                                        Log.d(TAG, "three click");
                                        clickPre();
                                    } else if (mQuickPressNum == 2) {// 有效连续短按：两次短按
                                        Log.d(TAG, "double click");
                                        clickNext();
                                    } else if (mQuickPressNum == 1) {// 有效短按：一次短按
                                        Log.d(TAG, "common click");
                                        clickPlayOrPause();
                                    }
                                    mQuickPressNum = 0;
                                }
                            });
                        }
                    } else {// 有效长按事件
                        // A long press clears any pending count, so the scheduled runner sees 0
                        // and does nothing, then toggles at once.
                        mQuickPressNum = 0;
                        mLastQuickPressTime = eventTime;
                        clickPlayOrPause();
                    }
                }
            } else {// 没有连接耳机，不区分单击、双击、三击
                // Without a wired headset, each DOWN toggles at once, with no counting.
                if (action == KeyEvent.ACTION_DOWN) {
                    clickPlayOrPause();
                }
            }
            break;
        case KeyEvent.KEYCODE_MEDIA_STOP:
            // The remaining keys act on UP only, so each press triggers once.
            if (action == KeyEvent.ACTION_UP) {
                clickStop();
            }
            break;
        case KeyEvent.KEYCODE_MEDIA_NEXT:
            if (action == KeyEvent.ACTION_UP) {
                clickNext();
            }
            break;
        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            if (action == KeyEvent.ACTION_UP) {
                clickPre();
            }
            break;
        case KeyEvent.KEYCODE_MEDIA_PLAY:
            if (action == KeyEvent.ACTION_UP) {
                clickPlay();
            }
            break;
        case KeyEvent.KEYCODE_MEDIA_PAUSE:
            if (action == KeyEvent.ACTION_UP) {
                clickPause();
            }
            break;
        }
	}
	
	private void clickPlay() {
        ModMgr.getPlayControl().continuePlay();
	}

	private void clickPre() {
        ModMgr.getPlayControl().playPre();
	}

	private void clickNext() {
        ModMgr.getPlayControl().playNext();
	}

	private void clickPause() {
        // Marked as a no-recover pause on the proxy before pausing; clickPlayOrPause pauses
        // without this mark.
        ServiceMgr.getPlayProxy().setNoRecoverPause();
        ModMgr.getPlayControl().pause();
	}

	private void clickStop(){
        ModMgr.getPlayControl().stop();
	}
	private void clickPlayOrPause(){
		// Any status other than PLAYING resumes playback.
		if (ModMgr.getPlayControl().getStatus() == PlayProxy.Status.PLAYING) {
            ModMgr.getPlayControl().pause();
		} else {
            ModMgr.getPlayControl().continuePlay();
		}
	}
	
	private boolean isWiredHeadserConnected(Context ctx){
		return ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
	}

    /**
     * Package-visible and static, holding the key code most recently passed to OnKey.
     */
    static int curKeyCode = -1; // 最近一次收到的按键码

	@SuppressLint("NewApi")
	public static boolean hasBluetoothAudioDevice() { // 判断蓝牙耳机是否插入
		// Below API 11 Bluetooth is never checked and the result is false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			boolean headsetConnected = false;
			boolean a2dpConnected = false;
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			try {
				// Any state other than disconnected counts, including connecting; an exception,
				// such as a null adapter on a device without Bluetooth, leaves both flags false.
				a2dpConnected = adapter
						.getProfileConnectionState(BluetoothProfile.A2DP) != BluetoothAdapter.STATE_DISCONNECTED;
				headsetConnected = adapter
						.getProfileConnectionState(BluetoothProfile.HEADSET) != BluetoothAdapter.STATE_DISCONNECTED;
			} catch (Throwable e) {
			}
			return headsetConnected || a2dpConnected;
		} else {
			return false;
		}
	}
}
