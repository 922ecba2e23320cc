/*
 * Builds, posts and clears the player's playback notification, and makes it the foreground
 * notification of a playback service. A lazily created singleton holds the application context and
 * the system NotificationManager; creating it also starts a keep-alive foreground notification.
 * showMusicPlayNotification may load cover art with Glide before calling the shared builder, and
 * startServiceNotify promotes a service using a default notification. Every call that posts,
 * starts or cancels a single notification uses the same id, so each update replaces the last one.
 * Text and icon colours come from inflating the system's default notification layout and sampling
 * its title colour.
 */
package cn.zenrevik.player.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import cn.zenrevik.player.PlayerApp;
import cn.zenrevik.player.R;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.modulemgr.ModMgr;
import cn.zenrevik.player.util.DeviceUtil;
import cn.zenrevik.service.PlayProxy.Status;

import com.blankj.utilcode.util.DeviceUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fanjun.keeplive.KeepLive;
import com.fanjun.keeplive.config.ForegroundNotification;
import com.fanjun.keeplive.config.ForegroundNotificationClickListener;
import com.fanjun.keeplive.config.KeepLiveService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;

public class NotifyMgr {


    /**
     * Created on the first getInstance call; the null check is repeated inside the class lock so a
     * caller that waited for the lock reuses the manager built before it.
     */
    private static NotifyMgr instance;
    private final Context mContext;
    private NotificationManager mNotificationManager;
    /**
     * One receiver object is kept for the manager's lifetime so unRegisterReceiver removes exactly
     * the object that registerReceiver added.
     */
    private final NotifyReceiver mNotifyReceiver = new NotifyReceiver();

    /**
     * Channel id used only on Android O and above, where the builder must name a channel.
     */
    private static final String BOOM_CHANNEL_ID = "cn.zenrevik.cover";
    private static final CharSequence BOOM_CHANNEL_NAME = "翻茄音乐";
    private static final String DEFAULT_TITLE = "翻茄音乐";
    private static final String DEFAULT_TICKER = "翻茄音乐，让好音乐复兴！";


    public static NotifyMgr getInstance() {
        if (instance == null) {
            synchronized (NotifyMgr.class) {
                if (instance == null) {
                    instance = new NotifyMgr(PlayerApp.getContext());
                }
            }
        }

        return instance;
    }


    /**
     * Keep-alive starts as soon as a manager exists; each direct call to this public constructor
     * starts it again.
     */
    public NotifyMgr(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager)context.
                getSystemService(Context.NOTIFICATION_SERVICE);
        //启动保活机制
        startKeepLive();

    }


    private void startKeepLive() {
        // Tapping the keep-alive notification opens the app through an implicit action intent
        // rather than a named activity class.
        ForegroundNotification foregroundNotification = new ForegroundNotification("番茄音乐", "让好音乐复兴",
                R.drawable.push_logo,
                new ForegroundNotificationClickListener() {
            @Override
            public void foregroundNotificationClick(Context context, Intent intent) {
                final Intent toMain = new Intent("cn.zenrevik.cover.launch_app");
                // The callback's context need not be an activity, and starting an activity from a
                // non-activity context requires FLAG_ACTIVITY_NEW_TASK.
                toMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(toMain);
            }
        });
        // Both lifecycle callbacks are empty, so nothing in this class reacts when the keep-alive
        // work starts or stops.
        KeepLive.startWork(PlayerApp.getContext(), KeepLive.RunMode.ENERGY, foregroundNotification,
          new KeepLiveService() {
                        @Override
                        public void onWorking() {

                        }

                        @Override
                        public void onStop() {

                        }
          });
    }

    /**
     * 构建音乐播放的notification
     *
     * @param title     非空时显示标签
     * @param trackname 歌曲名称
     * @param artist    歌手
     * @param ticker    通知栏滚动提示
     * @param bm        图片
     * @return 构建失败时返回 null
     */
    private Notification buildMusicPlayNotification(String title, String trackname, String artist, String ticker,
            Bitmap bm) {
        // Fills a compact and an expanded RemoteViews from the current player status, posts the
        // result under the shared id and returns it; the caller's title only decides whether the
        // tag view is shown.
        RemoteViews contentView = null;
        RemoteViews bigView = null;
        // 获取activity的intent 点击后会调用PendingIntent
        PendingIntent mainIntent = PendingIntentBuilder.buildIntent(PendingIntentBuilder.PENDING_INTENT_GO_MAIN, mContext);
        PendingIntent preIntent = PendingIntentBuilder.buildIntent(PendingIntentBuilder.PENDING_INTENT_PRE, mContext);
        PendingIntent nextIntent = PendingIntentBuilder.buildIntent(PendingIntentBuilder.PENDING_INTENT_NEXT, mContext);
        PendingIntent playingIntent = PendingIntentBuilder.buildIntent(PendingIntentBuilder.PENDING_INTENT_PALYING, mContext);
        PendingIntent appExitIntent = PendingIntentBuilder.buildIntent(PendingIntentBuilder.PENDING_INTENT_APP_EXIT, mContext);
        // Status is read once here, so both layouts show the same play or pause state even if
        // playback changes during the build.
        Status status = ModMgr.getPlayControl().getStatus();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            contentView = new RemoteViews(mContext.getPackageName(), R.layout.statusbar);
            contentView.setTextViewText(R.id.trackname, trackname);
            contentView.setTextViewText(R.id.artistalbum, artist);

            // The tag shows only while playing or paused with a non-empty title; every caller in
            // this class passes null or "", so it stays hidden in practice.
            if (Status.INIT == status || Status.STOP == status || TextUtils.isEmpty(title)) {
                contentView.setViewVisibility(R.id.kw_tag, View.GONE);
            } else {
                contentView.setViewVisibility(R.id.kw_tag, View.VISIBLE);
            }
            if (Status.PLAYING == status) {
                contentView.setImageViewResource(R.id.playpause, R.drawable.nowplaypause_hightcolor_normal);
            } else {
                contentView.setImageViewResource(R.id.playpause, R.drawable.nowplayplay_hightcolor_normal);
            }
            // On a light notification background the white-styled icons and text are tinted black;
            // for the one manufacturer matched below the background is made transparent, otherwise
            // white.
            if (!isDarkNotificationTheme(mContext)) {
                contentView.setInt(R.id.playpause, "setColorFilter", Color.BLACK);
                contentView.setInt(R.id.next, "setColorFilter", Color.BLACK);
                contentView.setInt(R.id.notification_exit_button, "setColorFilter", Color.BLACK);
                contentView.setInt(R.id.trackname, "setTextColor", Color.BLACK);
                contentView.setInt(R.id.artistalbum, "setTextColor", Color.BLACK);

                //小米设备上状态栏背景透明化
                if (DeviceUtils.getManufacturer() != null &&
                        DeviceUtils.getManufacturer().toLowerCase().contains("xiaomi")) {
                    contentView.setInt(R.id.notificationbg, "setBackgroundColor", Color.TRANSPARENT);
                } else {
                    contentView.setInt(R.id.notificationbg, "setBackgroundColor", Color.WHITE);
                }
            }
            // The compact layout gets no previous-track action; only the expanded view below wires
            // prev.
            contentView.setOnClickPendingIntent(R.id.playpause, playingIntent);
            contentView.setOnClickPendingIntent(R.id.next, nextIntent);
            contentView.setOnClickPendingIntent(R.id.notification_exit_button, appExitIntent);
        }
        // The expanded layout exists only from API 16; below that bigView stays null and only the
        // compact view is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            bigView = new RemoteViews(mContext.getPackageName(), R.layout.big_statusbar);
            bigView.setTextViewText(R.id.trackname, trackname);
            bigView.setTextViewText(R.id.artistalbum, artist);
            if (Status.INIT == status || Status.STOP == status || TextUtils.isEmpty(title)) {
                bigView.setViewVisibility(R.id.kw_tag, View.GONE);
            } else {
                bigView.setViewVisibility(R.id.kw_tag, View.VISIBLE);
            }
            if (Status.PLAYING == status) {
                bigView.setImageViewResource(R.id.playpause, R.drawable.nowplaypause_hightcolor_normal);
            } else {
                bigView.setImageViewResource(R.id.playpause, R.drawable.nowplayplay_hightcolor_normal);
            }
            if (!isDarkNotificationTheme(mContext)) {
                bigView.setInt(R.id.trackname, "setTextColor", Color.BLACK);
                bigView.setInt(R.id.artistalbum, "setTextColor", Color.BLACK);
                bigView.setInt(R.id.prev, "setColorFilter", Color.BLACK);
                bigView.setInt(R.id.playpause, "setColorFilter", Color.BLACK);
                bigView.setInt(R.id.next, "setColorFilter", Color.BLACK);
                bigView.setInt(R.id.notification_exit_button, "setColorFilter", Color.BLACK);
                //小米设备上状态栏背景透明化
                if (DeviceUtils.getManufacturer() != null &&
                        DeviceUtils.getManufacturer().toLowerCase().contains("xiaomi")) {
                    bigView.setInt(R.id.notificationbg, "setBackgroundColor", Color.TRANSPARENT);
                } else {
                    bigView.setInt(R.id.notificationbg, "setBackgroundColor", Color.WHITE);
                }
            }
            bigView.setOnClickPendingIntent(R.id.prev, preIntent);
            bigView.setOnClickPendingIntent(R.id.playpause, playingIntent);
            bigView.setOnClickPendingIntent(R.id.next, nextIntent);
            bigView.setOnClickPendingIntent(R.id.notification_exit_button, appExitIntent);
        }
        NotificationCompat.Builder builder = null;
        // Creating the channel on every build is harmless, since creating a channel with an
        // existing id does not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(BOOM_CHANNEL_ID, BOOM_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(mContext, BOOM_CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(mContext);
        }
        builder.setSmallIcon(R.drawable.push_logo)
                .setContentTitle(trackname)
                .setContentText(artist)
                .setOngoing(false)
                .setContentIntent(mainIntent);
        if (!TextUtils.isEmpty(ticker)) {
            builder.setTicker(ticker);
        }
        builder.setCustomContentView(contentView);
        if (bigView != null) {
            builder.setCustomBigContentView(bigView);
        }
        // Cover art is applied before build(); with no bitmap the compact and expanded views fall
        // back to different drawables.
        try {
            if (contentView != null) {
                if (bm == null) {
                    contentView.setImageViewResource(R.id.albumart, R.drawable.notification_icon);
                } else {
                    contentView.setImageViewBitmap(R.id.albumart, bm);
                }
            }
            if (bigView != null) {
                if (bm == null) {
                    bigView.setImageViewResource(R.id.albumart, R.drawable.notify_big);
                } else {
                    bigView.setImageViewBitmap(R.id.albumart, bm);
                }
            }
            Notification notification = builder.build();

            //特定ROM下将通知的消息计数清零
            try {
                // On the ROM type DeviceUtil reports for this constant, a hidden field is reached
                // by reflection to reset the message count to 0; any failure is printed and the
                // notification is still posted.
                if (DeviceUtil.getRomType() == DeviceUtil.ROM_MIUI) {
                    Field localField = notification.getClass().getDeclaredField("extraNotification");
                    Object object = localField.get(notification);
                    Method localMethod = object.getClass().getDeclaredMethod("setMessageCount", int.class);
                    localMethod.invoke(object, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Same id as startForeground and clearMusicPlayNotification, so this replaces the
            // foreground notification instead of adding a second one.
            mNotificationManager.notify(13691, notification);
            return notification;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    private void clearNotifcation(int id) {
        mNotificationManager.cancel(id);
    }

    private static boolean isNeedCopyNotificationBitmap() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                Build.MANUFACTURER.contains("nubia");
    }

    private Bitmap getBitmap(Resources res, int resId) {
        try {
            return loadBitmap(res, resId);
        } catch (OutOfMemoryError e) {
            System.gc();
            try {
                return loadBitmap(res, resId);
            } catch (OutOfMemoryError ee) {
                return null;
            }
        }
    }

    private Bitmap loadBitmap(Resources res, int resId) {
        Bitmap bitmap = null;
        try {
            // decodeResource returns null when the resource cannot be decoded, and an
            // OutOfMemoryError is swallowed, so callers get null in both cases.
            bitmap = BitmapFactory.decodeResource(res, resId);

        } catch (OutOfMemoryError e) {
        }
        return bitmap;
    }

    //注册系统通知栏点击事件的广播接收器
    public void registerReceiver() {
        // The filter lists the five actions that the notification's PendingIntents and app-launch
        // requests broadcast for NotifyReceiver.
        IntentFilter inf = new IntentFilter();
        inf.addAction(NotifyReceiver.RECEIVER_PLAY_NEXT);
        inf.addAction(NotifyReceiver.RECEIVER_PLAY_PRE);
        inf.addAction(NotifyReceiver.RECEIVER_PLAY_PLAYING);
        inf.addAction(NotifyReceiver.RECEIVER_APP_EXIT);
        inf.addAction(NotifyReceiver.GO_LAUNCHER_APP);
        // Registered as not exported, so broadcasts for these action names sent by other apps are
        // not delivered to the receiver.
        ContextCompat.registerReceiver(mContext, mNotifyReceiver, inf, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void unRegisterReceiver() {
        // Must follow registerReceiver; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        mContext.unregisterReceiver(mNotifyReceiver);
    }

    //初始化前台服务
    public void startServiceNotify(Service context) {

        // A null service is ignored so callers need no check.
        if (context == null) {
            return;
        }
        // Default title and ticker with no art give the service a notification to show before any
        // track is known.
        Notification noti = buildMusicPlayNotification(null, DEFAULT_TITLE, "", DEFAULT_TICKER, null);
        if (noti != null) {
            try {
                // startForeground may throw on newer platform versions under background-start
                // limits; the exception is printed and the service stays in the background.
                context.startForeground(13691, noti);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 显示播放信息栏
    public void showMusicPlayNotification(final Music music, String picUrl, String ticker) {

        // An empty or null ticker becomes the default ticker, so every posted notification carries
        // one.
        if (TextUtils.isEmpty(ticker)) {
            ticker = DEFAULT_TICKER;
        }
        // With no track, a blank notification still replaces the previous one so stale track text
        // is not shown.
        if (music == null) {
            buildMusicPlayNotification(null, "", "", ticker, null);
            return;
        }
        // The album's picture address takes priority over the picUrl argument; for example, an
        // album with a picture and picUrl "a.jpg" loads the album picture.
        if (music.getAlbum() != null && !TextUtils.isEmpty(music.getAlbum().getPic())) {
            picUrl = music.getAlbum().getPic();
        }
        // An empty string is normalised to null so the check below sees one "no picture" value.
        if (TextUtils.isEmpty(picUrl)) {
            picUrl = null;
        }
        // ticker is reassigned above, so it is not effectively final; this copy lets the anonymous
        // target capture it.
        final String tickerContent = ticker;
        try {
            if (!TextUtils.isEmpty(picUrl)) {
                // The target requests a square bitmap of getImageSize() pixels per side; either
                // callback rebuilds the notification, with the bitmap or with the default art on
                // failure.
                SimpleTarget simpleTarget = new SimpleTarget<Bitmap>(getImageSize(), getImageSize()){

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource,
                            @Nullable Transition<? super Bitmap> transition) {
                        buildMusicPlayNotification("", music.getName(), music.getArtistsName(), tickerContent, resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // The superclass handler runs first; the notification is then rebuilt
                        // without art so a failed load still updates the track text.
                        super.onLoadFailed(errorDrawable);
                        buildMusicPlayNotification("", music.getName(), music.getArtistsName(), tickerContent, null);

                    }
                };
                // Loading through the application context ties the request to the app's lifetime
                // rather than to any activity.
                Glide.with(mContext.getApplicationContext())
                        .asBitmap()
                        .load(picUrl)
                        .into(simpleTarget);
            } else {
                // Without a picture the notification is built at once on the calling thread.
                buildMusicPlayNotification("", music.getName(), music.getArtistsName(), ticker, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private int getImageSize() {
        // Expanded layouts exist from API 16, so art is requested at 150 pixels there and 100
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return 150;
        } else {
            return 100;
        }
    }

    // 清除播放信息栏
    public void clearMusicPlayNotification() {
        // Cancels only the playback notification id, leaving the keep-alive notification in place.
        clearNotifcation(13691);
    }

    public void clearAllNotfication() {
        try {
            // Every Throwable from cancelAll is swallowed, so this never throws to the caller.
            mNotificationManager.cancelAll();
        } catch (Throwable e) {
        }
    }

    /**
     * 系统通知栏背景是否是暗色系
     *
     * @param context 上下文
     * @return true：暗色系，false：亮色系
     */
    public static boolean isDarkNotificationTheme(Context context) {
        // Black title text means a light background; for example, a white title is about 441 away
        // from black, beyond the 180 limit, so the theme counts as dark.
        return !isSimilarColor(Color.BLACK, getNotificationColor(context));
    }

    /**
     * 获取通知栏的标题文字颜色
     *
     * @param context 上下文
     * @return 文字颜色
     */
    public static int getNotificationColor(Context context) {
        // Builds a throwaway notification with the app's layout as content so the platform's
        // default layout id can be read and inflated.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContent(new RemoteViews(context.getPackageName(), R.layout.statusbar));
        Notification notification;
        try {
            notification = builder.build();
        } catch (Exception e) {
            // A failed build or missing content view returns 0, which isSimilarColor treats as
            // opaque black, so the theme is taken as light.
            return 0;
        }
        if (notification.contentView == null) {
            return 0;
        }

        int layoutId = notification.contentView.getLayoutId();
        // Inflating with a null parent gives a detached view tree that is only searched for text
        // colours.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null, false);
        // The platform title view's colour is used when present; otherwise a search of the whole
        // tree decides.
        if (viewGroup.findViewById(android.R.id.title) != null) {
            return ((TextView) viewGroup.findViewById(android.R.id.title)).getCurrentTextColor();
        }
        return findColor(viewGroup);
    }

    private static boolean isSimilarColor(int baseColor, int color) {
        // Alpha is forced to opaque so only RGB counts; 0 and 0x00FFFFFF become opaque black and
        // white.
        int simpleBaseColor = baseColor | 0xff000000;
        int simpleColor = color | 0xff000000;
        int baseRed = Color.red(simpleBaseColor) - Color.red(simpleColor);
        int baseGreen = Color.green(simpleBaseColor) - Color.green(simpleColor);
        int baseBlue = Color.blue(simpleBaseColor) - Color.blue(simpleColor);
        // Euclidean RGB distance ranges from 0 up to about 441.7 for black against white; values
        // under 180 count as similar.
        double value = Math.sqrt(baseRed * baseRed + baseGreen * baseGreen + baseBlue * baseBlue);
        return value < 180.0;
    }

    private static int findColor(ViewGroup parent) {
        // Breadth-first walk over nested ViewGroups; the colour of the last non-white TextView
        // visited wins, and 0 is returned when there is none.
        LinkedList<ViewGroup> queue = new LinkedList<>();
        queue.add(parent);
        int color = 0;

        while (queue.size() > 0) {
            ViewGroup viewTree = queue.getFirst();
            for (int i = 0; i < viewTree.getChildCount(); i++) {
                if (viewTree.getChildAt(i) instanceof ViewGroup) {
                    queue.add((ViewGroup) viewTree.getChildAt(i));
                } else if (viewTree.getChildAt(i) instanceof TextView) {
                    // White text colours are skipped, so a tree whose text is all white returns 0.
                    if (((TextView) viewTree.getChildAt(i)).getCurrentTextColor() != Color.WHITE) {
                        color = ((TextView) viewTree.getChildAt(i)).getCurrentTextColor();
                    }
                }
            }
            // The head is removed only after its children are queued, which keeps the loop running
            // until every group has been scanned.
            queue.remove(viewTree);
        }
        return color;
    }
}
