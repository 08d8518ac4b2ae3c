/*
 * Carries the one CallbackData argument of a deregisterUserListener call, declared as struct field
 * 1; DeviceServiceProcessor fills listener by decoding the message inline.
 */
package app.device.rpc;

import java.io.Serializable;

public final class DeregisterUserListenerArgs implements Serializable
{
	public static final org.apache.thrift.protocol.TField LISTENER_FIELD =
		new org.apache.thrift.protocol.TField("listener",(byte)12,(short)1);

	public CallbackData listener;
	public DeregisterUserListenerArgs(){}

	public DeregisterUserListenerArgs(
	CallbackData listener) {
		this();
		this.listener = listener;
	}

}
