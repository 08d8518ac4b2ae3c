/*
 * Holds the options for one connection. They are copied field by field from a Builder whose public
 * fields the caller fills in first. The constructor rejects any negative idle timeout other than
 * -1. Both boolean accessors read a null flag as false.
 */
package app.support;

import app.device.rpc.ChannelInfo;

public class ConnectionSettings {

	public Boolean enabled;
	public Boolean keepAlive;
	public String name;
	public Boolean secure;
	public int port;
	public int idleTimeout;
	public ChannelInfo options;

	/**
	 * Settings are made from a Builder.
	 */
	public ConnectionSettings(Builder builder) {
		this.enabled = builder.enabled;
		this.keepAlive = builder.keepAlive;
		this.name = builder.name;
		this.secure = builder.secure;
		this.port = builder.port;
		this.idleTimeout = builder.idleTimeout;
		this.options = builder.options;

		// -1 is the only negative value accepted
		if ((this.idleTimeout < 0) && (this.idleTimeout != -1)) {
			throw new IllegalArgumentException("Invalid idle timeout value:" + this.idleTimeout);
		}
	}

	public static class Builder {

		public Boolean enabled;

		public Boolean keepAlive;

		public String name;

		public Boolean secure;

		public int port;
		public int idleTimeout;
		public int timeout;

		public ChannelInfo options;

	}

	public boolean isEnabled() {
		// Boolean.TRUE.equals gives false for null, so a Builder field left unset reads as
		// disabled.
		return Boolean.TRUE.equals(this.enabled);
	}

	public boolean isSecure() {
		return Boolean.TRUE.equals(this.secure);
	}
}
