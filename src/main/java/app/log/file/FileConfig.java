package app.log.file;

/** The file part of a LogConfig; LogConfig only creates it. */
public final class FileConfig {
}
