/*
 * Appends timestamped lines to a log file through one shared buffered writer, rotating the file
 * once it grows past the size limit. writeLog checks the size, renames a full file with a time
 * suffix, and prunes old log files in the directory given to setLogDir. It then reopens the writer
 * under lock if the target path changed, and writes the entry. The static writer, currentFile and
 * lastFlushTime are shared state guarded by lock, which flush and closeWriter also take. Rotation
 * reads logDir, so setLogDir must have run first.
 */
package app.log.file;

import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

public class FileLogger {

	public static TimeFormatter fileNameFormat = app.log.file.TimeFormatter.create("");

	/**
	 * Number of matching log files left after pruning; the rest are deleted.
	 */
	public static int maxFileCount = 2;

	/**
	 * Character buffer size of each BufferedWriter opened in writeLog.
	 */
	public static int bufferSize = 32768;

	public static final TimeFormatter timeFormat = app.log.file.TimeFormatter.create("yyyy-MM-dd kk:mm:ss");

	public static Object lock = new Object();

	public static String currentFile = null;
	public static BufferedWriter writer = null;
	/**
	 * elapsedRealtime of the last periodic flush, so writes flush at most once per 5000 ms.
	 */
	public static long lastFlushTime = 0L;

	/**
	 * Directory scanned for cleanup and pruning. It is volatile so that a value set by setLogDir
	 * on one thread is seen by writers on others.
	 */
	public static volatile String logDir = null;


	public FileLogger() {
	}

	/**
	 * logcat 内容输出到文件
	 *
	 * @param logFileName 带后缀文件名
	 * @throws IOException 文件输出失败
	 */
	public static void writeLog(String logDir, String logFileName, String msg, boolean flush, long tmNow) throws IOException {
		// A null or empty directory or file name makes the call a no-op.
		if (logDir != null && logDir.length() != 0 && logFileName != null && logFileName.length() != 0) {
			boolean reopenWriter = false;

			File dir = new File(logDir);
			if (!dir.exists())
				dir.mkdirs();

			File file = buildLogFile(logDir, logFileName);
			// Rotation triggers when length >>> 20, the whole MiB count, exceeds 5. A 5.9 MiB file
			// shifts to 5 and keeps growing, while a 6 MiB file shifts to 6 and rotates.
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					// If the file cannot be created, the message is dropped rather than thrown.
					return;
				}
			} else if ((file.length() >>> 20) > 5) {
				// rotate once the file grows beyond 5 MB
				File appDir = new File(FileLogger.logDir);

				if (appDir.exists()) {
					long tm = System.currentTimeMillis();
					File[] oldLogFiles = appDir.listFiles();
					if (oldLogFiles != null) {
						File[] files = oldLogFiles;
						int count = oldLogFiles.length;

						for (int index = 0; index < count; ++index) {
							File oldFile = files[index];
							// Deletes log files last modified more than 864000000 ms, that is 10
							// days, before now.
							if ((isLogFile(oldFile.getName())) && tm - oldFile.lastModified() > 864000000L) {
								oldFile.delete();
							}
						}
					}
				}

				// The rotated file keeps the base name with the fileNameFormat time of tmNow
				// appended.
				String timeSuffix = fileNameFormat.format(tmNow);
				StringBuilder sb = new StringBuilder(logDir);
				sb.append(File.separator);
				sb.append(logFileName);
				sb.append(timeSuffix);
				sb.append("");
				String rotatedPath = sb.toString();
				// Closing first flushes buffered text into the file being renamed. reopenWriter
				// then forces a new writer on the fresh file.
				closeWriter();
				file.renameTo(new File(rotatedPath));
				file = buildLogFile(logDir, logFileName);
				reopenWriter = true;
				appDir = new File(FileLogger.logDir);
				if (appDir.exists()) {
					File[] listFiles = appDir.listFiles();
					// Pruning runs only when the directory holds more entries than maxFileCount,
					// floored at zero.
					if (listFiles != null && listFiles.length > Math.max(0, maxFileCount)) {
						int list_len = 0;
						for (File fileItem : listFiles) {
							if (isLogFile(fileItem.getName())) {
								list_len++;
							}
						}
						if (list_len > 0) {
							File[] list = new File[list_len];
							int i = 0;
							for (File listFile : listFiles) {
								if (i >= list_len) {
									break;
								}
								if (isLogFile(listFile.getName())) {
									list[i++] = listFile;
								}
							}
							if (list_len > maxFileCount) {
								// After a descending name sort, the first maxFileCount files stay
								// and the rest are deleted. With maxFileCount 2 and five log
								// files, the three lowest-sorting names go.
								Arrays.sort(list, new ReverseFileNameComparator());
								for (int x = maxFileCount; x < list_len; ++x) {
									File fileItem = list[x];
									if (!fileItem.delete()) {
										android.util.Log.e("", "LogToES failed to delete file " + fileItem);
									}
								}
							}
						}
					}
				}
			}

			String timeStr = timeFormat.format(tmNow);
			// Each entry becomes the formatted time, one space, the message and a newline.
			msg = new StringBuffer(timeStr).append(' ').append(msg).append('\n').toString();
			synchronized (lock) {
				// A writer is opened when none is tracked, or when the tracked path differs from
				// this call's file, as after a rotation or a different logFileName.
				if (currentFile == null) {
					currentFile = file.getAbsolutePath();
					reopenWriter = true;
				} else {
					String curFile = currentFile;
					String logFile = file.getAbsolutePath();
					boolean equals = (curFile != null && logFile != null ? curFile.equals(logFile) : curFile == null && logFile == null);
					if (!equals) {
						if (writer != null) {
							writer.close();
						}
						writer = null;
						currentFile = null;
						reopenWriter = true;
					}
				}

				BufferedWriter writer_tmp = writer;
				if (reopenWriter || writer_tmp == null) {
					currentFile = file.getAbsolutePath();
					// Append mode keeps the earlier content of an existing file.
					FileWriter fileWriter = new FileWriter(file, true);
					writer = new BufferedWriter(fileWriter, bufferSize);
					writer_tmp = writer;
				}

				writer_tmp.write(msg);
				long now = SystemClock.elapsedRealtime();
				// lastFlushTime starts at 0, so the first write flushes once elapsedRealtime
				// reaches 5000 ms.
				if ((now - lastFlushTime) >= 5000) {
					writer_tmp.flush();
					lastFlushTime = now;
				}
				// Passing flush as true closes the writer, which also flushes it. It then clears
				// the state so the next call reopens the file.
				if (flush) {
					writer_tmp.close();
					currentFile = null;
					writer = null;
				}
			}
		}
	}

	/**
	 * Joins with one separator: "/a" or "/a/" plus "x.txt" both give "/a/x.txt".
	 */
	public static File buildLogFile(String logDir, String logFileName) {
		if (logDir.endsWith(File.separator))
			logDir += logFileName;
		else
			logDir += File.separator + logFileName;
		return new File(logDir);
	}

	public static boolean isLogFile(String name) {
		return name.endsWith("");
	}

	/**
	 * Creates the directory if needed and reports whether it is a directory afterwards. Null or
	 * empty input returns false and leaves logDir unchanged.
	 */
	public static boolean setLogDir(String logDir) {
		if (logDir != null && logDir.length() != 0) {
			FileLogger.logDir = logDir;
			new File(logDir).mkdirs();
			return new File(logDir).isDirectory();
		}
		return false;
	}

	public static void flush() {
		synchronized (lock) {
			if (writer != null) {
				try {
					writer.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Clearing currentFile makes the next writeLog open a new writer; a failed close is only
	 * printed.
	 */
	public static void closeWriter() {
		synchronized (lock) {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			currentFile = null;
		}
	}


}
