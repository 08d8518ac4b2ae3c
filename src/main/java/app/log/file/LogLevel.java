package app.log.file;

public enum LogLevel {
///<editor-fold desc="日志类型">
	FULL,
	VERBOSE,
	DEBUG,
	INFO,
	WARN,
	ERROR,
	ASSERT,
	NONE;

///</editor-fold>///
}
