/*
 * Routes messages to a shared DefaultLogger with level argument 2 and an optional tag. getTag
 * derives that tag from an arbitrary object.
 */
package app.log.file;

public final class LogHelper {

	/**
	 * Every method casts this field to DefaultLogger, so another Logger2 type here throws
	 * ClassCastException.
	 */
	public static app.log.file.Logger2 logger = new app.log.file.DefaultLogger();

	public static void logVerbose(String format, Object... args) {
		((app.log.file.DefaultLogger) logger).log(2, null, format, args);
	}

	/**
	 * Stores the tag derived from {@code tag} on the logger, then logs at verbose level.
	 */
	public static void logWithTag(Object tag, String format, Object... args) {
		String localTag = app.log.file.LogHelper.getTag(tag);
		if (localTag != null) {
			((DefaultLogger) logger).localTag.set(localTag);
		}

		((app.log.file.DefaultLogger) logger).log(2, null, format, args);
	}

	public static void log(String tag, String format, Object... args) {
		((DefaultLogger) logger).localTag.set(tag);
		((DefaultLogger) logger).log(2, null, format, args);
	}

	public static String getTag(Object who) {
		// A null owner falls back to "VLog", and a String is used as the tag itself.
		if (who == null) {
			return "VLog";
		}
		if (who instanceof String) {
			return (String) who;
		}
		String className = who.getClass().getSimpleName();
		String abbrClassName = "";
		try {
			// Anonymous classes have an empty simple name, so the part after the last dot is used,
			// as a.b.Foo$1 gives Foo$1. Any exception leaves the tag empty.
			abbrClassName = app.common.util.StringUtils.isEmpty(className) ? who.getClass().getName().substring(who.getClass().getName().lastIndexOf(".") + 1) : className;
		} catch (Exception ex) {
		}

		return abbrClassName;
	}
}
