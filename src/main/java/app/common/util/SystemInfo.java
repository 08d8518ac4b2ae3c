/*
 * Caches the app's version name and code and the CPU core count in static fields. loadPackageInfo
 * fills the version fields from the package manager. getCpuCoreCount counts CPU entries in sysfs
 * on its first call, falls back to the runtime processor count, and returns the cached value
 * afterwards.
 */
package app.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import app.log.file.LogHelper;

import java.io.File;
import java.io.FileFilter;

public class SystemInfo {
	public static String versionName = null;
	public static long versionCode = 0L;


	public static void loadPackageInfo(@NonNull Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			if (packageInfo == null) {
				return;
			}

			versionName = packageInfo.versionName;
			// From API 28 the long version code is read; older releases widen the int versionCode.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
				versionCode = packageInfo.getLongVersionCode();
			} else {
				versionCode = (long) packageInfo.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package leaves both fields at their previous values, initially null and 0.
			e.printStackTrace();
		}

	}



	public static int cpuCoreCount = 1;

	/**
	 * Whether cpu information is loaded, if it's true, it means cpuCoreCount is initialized
	 */
	public static boolean cpuInfoLoaded = false;

	public static int getCpuCoreCount() {

		if (cpuInfoLoaded) {
			return cpuCoreCount;
		}

		try {
			final class CpuDirFilter implements FileFilter {
				@Override
				public boolean accept(File file) {
					String path = file.getName();
					// Accepts "cpu" followed only by digits, such as cpu0 or cpu12, but not
					// cpufreq. A bare "cpu" also passes because the loop body never runs.
					if (path.startsWith("cpu")) {
						for (int i = 3; i < path.length(); i++) {
							if (!Character.isDigit(path.charAt(i))) {
								return false;
							}
						}
						return true;
					}
					return false;
				}
			}

			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuDirFilter());

			cpuCoreCount = files.length;

		} catch (Throwable e) {
		}

		// A failure in the scan is swallowed, for example the exception when listFiles returns
		// null. A count of 0 or 1 is then replaced by availableProcessors().
		if (cpuCoreCount <= 1) {
			cpuCoreCount = Runtime.getRuntime().availableProcessors();
		}
		cpuInfoLoaded = true;

		LogHelper.logVerbose("getCpuCoreCount: " + cpuCoreCount);

		return cpuCoreCount;
	}


}
