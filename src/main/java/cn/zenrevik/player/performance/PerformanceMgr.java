/*
 * Picks one of three performance strategies (low, default, high) from the API level, the per-app
 * memory class, the screen width and, on MIUI, total RAM, and stores it in static state. Callers
 * must run initPerformanceStrategy first; until then every query falls back to neutral answers.
 * The bitmap helpers compute a base sample size from decoded bounds, then let the current strategy
 * adjust it only when the image is larger than requested.
 */
package cn.zenrevik.player.performance;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.BufferedReader;
import java.io.FileReader;

public class PerformanceMgr {
	// 屏幕尺寸基准判断值，当屏幕尺寸大于该值时，该手机批次才允许进入默认性能等级
	private static final int SCREEN_STANDARD = 540;
	// 单进程内存参考判断基准值，低于该值为低性能，等于该值时参考屏幕宽度
	private static final int MEM_STANDARD = 64;
	private static final String TAG = "PerformanceMgr";
	
	/**
	 * Null until initPerformanceStrategy runs; each public method checks for null and returns a
	 * default.
	 */
	private static IPerformanceStrategy curStrategy;
	private static int screenWidth;
	private static int processMem;
	private static boolean isMiuiSys;
	
	// 是否显示功能项
	public static boolean shouldShow(PerformanceModule module) {
		// Before initialisation every module is shown.
		if( curStrategy == null) {
			return true;
		}
		return curStrategy.getDefaultValue(module);
	}
	
	// 根据当前性能等级，计算Bitmap缩放大小因子
	public static int CalculateStrategySkipBitmapSize(BitmapFactory.Options options, int reqWidth, int reqHeigh){
		int orgSize = calculateInSampleSize(options, reqWidth, reqHeigh);
		if( curStrategy == null) {
			return orgSize;
		}
		// An image that already fits gets the base factor of 1 untouched, so no strategy can
		// shrink it.
		if( options.outHeight <= reqHeigh && options.outWidth <= reqWidth) {
			return orgSize;
		}
		
		return curStrategy.CalculateSkipBitmapSize(orgSize);
	}
	
	// 根据当前性能等级，计算Bitmap缩放大小因子
	public static int CalculateStrategyCommonBitmapSize(BitmapFactory.Options options, int reqWidth, int reqHeigh){
		int orgSize = calculateInSampleSize(options, reqWidth, reqHeigh);
		if( curStrategy == null) {
			return orgSize;
		}
		if( options.outHeight <= reqHeigh && options.outWidth <= reqWidth) {
			return orgSize;
		}

		return curStrategy.CalculateCommonBitmapSize(orgSize);
	}

	// 根据当前性能等级，计算Bitmap缩放大小因子
	public static int CalculateStrategyArtistBitmapSize(BitmapFactory.Options options, int reqWidth, int reqHeigh){
		int orgSize = calculateInSampleSize(options, reqWidth, reqHeigh);
		if( curStrategy == null) {
			return orgSize;
		}
		if( options.outHeight <= reqHeigh && options.outWidth <= reqWidth) {
			return orgSize;
		}

		return curStrategy.CalculateArtistBitmapSize(orgSize);
	}
	
	/**
	 * 性能封装类：具体判定逻辑
	 * 	1.系统版本低于API 11，低性能
	 * 	2.单进程内存不足64M，低性能
	 * 	3.单进程内存为64M且屏幕宽度大于540，中端
	 * 	4.MIUI系统、屏幕宽度大于540且总内存小于900M，中端
	 * 	5.其余高性能
	 */
	public static void initPerformanceStrategy(Context context) {
		// Each probe has its own fallback: memory class 64, width 540, MIUI false, so a failed
		// probe lands on the boundary values used below.
		processMem = getProcessMemMax(context);
		screenWidth = getScreenWidth(context);
		isMiuiSys = isMIUISystem(context);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			curStrategy = new LowPerformanceStrategy();
		}
		else if( processMem < MEM_STANDARD) {
			curStrategy = new LowPerformanceStrategy();
		}
		else if( processMem == MEM_STANDARD && screenWidth > SCREEN_STANDARD) {
			curStrategy = new DefaultPerformanceStrategy();
		} else if (isMiuiSys && screenWidth > SCREEN_STANDARD && getTotalMemory() < 900) {
			curStrategy = new DefaultPerformanceStrategy();
		} else {
			curStrategy = new HighPerformanceStrategy();
		}
	}
	
	private static boolean isMIUISystem(Context context) {
		PackageManager pm = context.getPackageManager();
		boolean isMiui = false;
		try {
			// Only the presence of a package named "miui" is tested; NameNotFoundException means
			// false.
			pm.getPackageInfo("miui", PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			isMiui = false;
		}
		return isMiui;
	}
	
	private static int getScreenWidth(Context context) {
		int displayWidth = SCREEN_STANDARD;
		DisplayMetrics dm = new DisplayMetrics();
		try {
	        // The cast throws unless the context is an Activity, in which case the 540 fallback is
	        // kept, and 540 never passes the "> 540" checks.
	        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
	        d.getMetrics(dm);
	        displayWidth = dm.widthPixels;
		}catch (Exception e) {
		}
		
	   return displayWidth;
	}
	
	private static int getProcessMemMax(Context context) {
		int memMax = MEM_STANDARD;
		try {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			memMax = activityManager.getMemoryClass();
		}catch (Exception e) {
		}
		return memMax;
	}
	
	private static int getTotalMemory() { 
		String memInfoPath = "/proc/meminfo"; 
		BufferedReader br = null;
		FileReader fr = null;
		int memTotalNum = 0;
		try { 
			fr = new FileReader(memInfoPath);
			br = new BufferedReader(fr, 1024); 
			String tmp = br.readLine();
			if( tmp != null) {
				// Reads only the first line, whose second whitespace-separated token is in kB; for
				// example "MemTotal: 1887436 kB" gives 1887436 / 1024 = 1843 MB.
				String[] szMem = tmp.split("\\s+");
				int numb = Integer.valueOf(szMem[1]);
				memTotalNum = (int)(numb / 1024f);
			}
		} catch (Throwable e) { 
		} finally {
			try {
				if (br != null) {br.close();}
				if (fr != null) {fr.close();}
			} catch (Throwable e) {
			}
		}
		return memTotalNum; 
	}
	
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeigh) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		// The ratio uses the shorter side: a 1000x600 image with a 400x400 request takes 600/400 =
		// 1.5.
		float f = (width > height) ? ((float)height / reqHeigh) : ((float)width / reqWidth);

		if(height <= reqHeigh && width <= reqWidth) {
			return 1;
		}
		// Adding 0.7 before flooring rounds up once the fraction reaches 0.3: 1.5 becomes
		// floor(2.2) = 2, while 1.2 becomes floor(1.9) = 1.
		return (int) Math.floor(f + 0.7f);
	}
	
	public static String showStartegyType() {
		if( curStrategy == null) {
			return "未知设置性能等级";
		}
		// Re-reads /proc/meminfo on every call rather than caching the total.
		return curStrategy.toString() + " ,屏幕宽度：" + screenWidth + ",内存（单进程/总内存）：" + processMem + " MB/ " + getTotalMemory() + " MB";
	}
}
