/*
 * Mutable logging settings with defaults. getFileConfig creates one FileConfig on its first call
 * and returns that same instance afterwards.
 */
package app.log.file;

public final class LogConfig {

	public boolean enabled = true;

	public LogLevel level = LogLevel.FULL;

	public boolean fileEnabled = false;

	public String fileName = "logs.txt";

	public int fileLimit = 2;

	public app.log.file.FileConfig fileConfig;

	public int stackOffset = 0;

	public LogConfig() {
	}

	public app.log.file.FileConfig getFileConfig() {
		if (this.fileConfig == null) {
			this.fileConfig = new app.log.file.FileConfig();
		}

		return this.fileConfig;
	}

}
