/*
 * Answers one Thrift call per process invocation. It reads the message header, picks a branch by
 * method name, decodes that method's argument struct, calls the matching method on service, and
 * writes a reply under the same name and sequence id. Each known method keeps the same order: it
 * reads the whole request through readMessageEnd, then calls the service, then writes and flushes
 * the reply, so the request is fully consumed before any service code runs. The service reference
 * given to the constructor is the only state, and all calls share it.
 */
package app.device.rpc;

public class DeviceServiceProcessor<T extends RemoteServiceApi> implements
		org.apache.thrift.TProcessor {

	/**
	 * Every known-method branch calls through this reference. A null service makes any known
	 * method throw NullPointerException when it is invoked, and that exception escapes without a
	 * reply.
	 */
	public RemoteServiceApi service;

	public DeviceServiceProcessor(RemoteServiceApi service) {
		this.service = service;
	}

	/**
	 * Returns true once a normal or exception reply has been written for the message. Returns
	 * false only after a org.apache.thrift.protocol.TProtocolException was caught and reported. Any other exception thrown by service
	 * leaves this method without a reply.
	 */
	@Override
	public boolean process(org.apache.thrift.protocol.TProtocol iprot, org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
		// The header is read outside the try, so a protocol error here propagates and no exception
		// reply is written. Once it is read, msg.name drives dispatch and msg.seqid is echoed in
		// the reply.
		org.apache.thrift.protocol.TMessage msg = iprot.readMessageBegin();
		try {

			if (msg.name.equals("getFullDeviceInfo")) {

				// getFullDeviceInfo takes no arguments, so every field of the argument struct is
				// skipped until STOP. This keeps the stream aligned even when a client sends extra
				// fields.
				iprot.readStructBegin();
				while (true) {
					org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
					if (field.type == 0) {
						break;
					}

					org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
					iprot.readFieldEnd();
				}
				iprot.readStructEnd();
				iprot.readMessageEnd();
				// result.success is written under OperationResult.successField only when it is
				// non-null. A null return from the service yields a reply struct that holds just
				// STOP.
				OperationResult result = new OperationResult();
				result.success = service.getFullDeviceInfo();
				// The reply repeats the caller's sequence number msg.seqid so the client can pair it
				// with its request. Message type 2 is used for every normal reply here.
				oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getFullDeviceInfo", (byte) 2, msg.seqid));
				oprot.writeStructBegin(new org.apache.thrift.protocol.TStruct("getFullDeviceInfo_result"));
				if (result.success != null) {
					oprot.writeFieldBegin(OperationResult.successField);
					result.success.write(oprot);
					oprot.writeFieldEnd();
				}
				oprot.writeFieldStop();
				oprot.writeStructEnd();
				oprot.writeMessageEnd();
				// Flushing pushes the finished reply to the transport before returning; every
				// successful branch ends this way.
				oprot.getTransport().flush();
				return true;
			} else if (msg.name.equals("registerUserListener")) {

				// RegisterUserListenerArgs.read decodes the arguments. Because the service call
				// returns nothing, the reply struct has no fields.
				RegisterUserListenerArgs args = new RegisterUserListenerArgs();
				args.read(iprot);
				iprot.readMessageEnd();
				service.registerUserListener(args.cb, args.deliverNow);
				oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("registerUserListener", (byte) 2, msg.seqid));
				oprot.writeStructBegin(new org.apache.thrift.protocol.TStruct("registerUserListener_result"));
				oprot.writeFieldStop();
				oprot.writeStructEnd();
				oprot.writeMessageEnd();
				oprot.getTransport().flush();
				return true;
			} else if (msg.name.equals("deregisterUserListener")) {

				// Arguments are decoded inline into DeregisterUserListenerArgs. Only field 1 typed
				// as a struct sets args.listener, so a missing or mistyped field passes null to
				// the service.
				DeregisterUserListenerArgs args = new DeregisterUserListenerArgs();
				iprot.readStructBegin();
				while (true) {
					org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
					if (field.type == 0) {
						break;
					}

					switch (field.id) {
					case 1:
						if (field.type == 12) {
							args.listener = new CallbackData();
							args.listener.read(iprot);
						} else {
							org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
						}
						break;
					default:
						org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
						break;
					}
					iprot.readFieldEnd();
				}
				iprot.readStructEnd();
				iprot.readMessageEnd();
				service.deregisterUserListener(args.listener);
				oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("deregisterUserListener", (byte) 2, msg.seqid));
				oprot.writeStructBegin(new org.apache.thrift.protocol.TStruct("deregisterUserListener_result"));
				oprot.writeFieldStop();
				oprot.writeStructEnd();
				oprot.writeMessageEnd();
				oprot.getTransport().flush();
				return true;
			} else if (msg.name.equals("getCurrentUserInfo")) {

				GetCurrentUserInfoArgs args = new GetCurrentUserInfoArgs();
				iprot.readStructBegin();
				while (true) {
					org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
					if (field.type == 0) {
						break;
					}

					switch (field.id) {
					case 1:
						// If field 1 is absent or mistyped, args.cached keeps its initial value and
						// issetFlags[0] stays false. Only args.cached reaches the service.
						if (field.type == 2) {
							args.cached = iprot.readBool();
							args.issetFlags[0] = true;
						} else {
							org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
						}
						break;
					default:
						org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
						break;
					}
					iprot.readFieldEnd();
				}
				iprot.readStructEnd();
				iprot.readMessageEnd();
				// The reply has the same shape as getFullDeviceInfo's, with
				// GetCurrentUserInfoResult supplying the success field descriptor.
				GetCurrentUserInfoResult result = new GetCurrentUserInfoResult();
				result.success = service.getCurrentUserInfo(args.cached);
				oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getCurrentUserInfo", (byte) 2, msg.seqid));
				oprot.writeStructBegin(new org.apache.thrift.protocol.TStruct("getCurrentUserInfo_result"));
				if (result.success != null) {
					oprot.writeFieldBegin(GetCurrentUserInfoResult.successField);
					result.success.write(oprot);
					oprot.writeFieldEnd();
				}
				oprot.writeFieldStop();
				oprot.writeStructEnd();
				oprot.writeMessageEnd();
				oprot.getTransport().flush();
				return true;
			} else if (msg.name.equals("getLocalService")) {

				// getLocalService, getDeviceServicesBySid and getDataExporterFor all decode the
				// same SessionRequest layout, a string sid at field 1. When field 1 is absent or
				// is not a string, this loop never assigns args.sid, and the service receives
				// whatever the new SessionRequest holds.
				SessionRequest args = new SessionRequest();
				iprot.readStructBegin();
				while (true) {
					org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
					if (field.type == 0) {
						break;
					}

					switch (field.id) {
					case 1:
						if (field.type == 11) {
							args.sid = iprot.readString();
						} else {
							org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
						}
						break;
					default:
						org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
						break;
					}
					iprot.readFieldEnd();
				}
				iprot.readStructEnd();
				iprot.readMessageEnd();
				ServiceInfoResult result = new ServiceInfoResult();
				result.success = service.getLocalService(args.sid);
				oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getLocalService", (byte) 2, msg.seqid));
				oprot.writeStructBegin(new org.apache.thrift.protocol.TStruct("getLocalService_result"));
				if (result.success != null) {
					oprot.writeFieldBegin(ServiceInfoResult.successField);
					result.success.write(oprot);
					oprot.writeFieldEnd();
				}
				oprot.writeFieldStop();
				oprot.writeStructEnd();
				oprot.writeMessageEnd();
				oprot.getTransport().flush();
				return true;
			} else if (msg.name.equals("getDeviceServices")) {

				// As with getFullDeviceInfo, any argument fields are skipped, because this method
				// takes none.
				iprot.readStructBegin();
				while (true) {
					org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
					if (field.type == 0) {
						break;
					}

					org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
					iprot.readFieldEnd();
				}
				iprot.readStructEnd();
				iprot.readMessageEnd();
				GetServiceResult result = new GetServiceResult();
				result.success = service.getDeviceServices();
				oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getDeviceServices", (byte) 2, msg.seqid));
				oprot.writeStructBegin(new org.apache.thrift.protocol.TStruct("getDeviceServices_result"));
				if (result.success != null) {
					oprot.writeFieldBegin(GetServiceResult.successField);
					result.success.write(oprot);
					oprot.writeFieldEnd();
				}
				oprot.writeFieldStop();
				oprot.writeStructEnd();
				oprot.writeMessageEnd();
				oprot.getTransport().flush();
				return true;
			} else if (msg.name.equals("exchangeDeviceServices")) {

				// exchangeDeviceServices uses GetServiceResult like getDeviceServices, so both
				// replies carry their result under the same success field descriptor.
				ExchangeDeviceServicesArgs args = new ExchangeDeviceServicesArgs();
				args.read(iprot);
				iprot.readMessageEnd();
				GetServiceResult result = new GetServiceResult();
				result.success = service.exchangeDeviceServices(args.theirServices, args.sid);
				oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("exchangeDeviceServices", (byte) 2, msg.seqid));
				oprot.writeStructBegin(new org.apache.thrift.protocol.TStruct("exchangeDeviceServices_result"));
				if (result.success != null) {
					oprot.writeFieldBegin(GetServiceResult.successField);
					result.success.write(oprot);
					oprot.writeFieldEnd();
				}
				oprot.writeFieldStop();
				oprot.writeStructEnd();
				oprot.writeMessageEnd();
				oprot.getTransport().flush();
				return true;
			} else if (msg.name.equals("getDeviceServicesBySid")) {

				SessionRequest args = new SessionRequest();
				iprot.readStructBegin();
				while (true) {
					org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
					if (field.type == 0) {
						break;
					}

					switch (field.id) {
					case 1:
						if (field.type == 11) {
							args.sid = iprot.readString();
						} else {
							org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
						}
						break;
					default:
						org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
						break;
					}
					iprot.readFieldEnd();
				}
				iprot.readStructEnd();
				iprot.readMessageEnd();
				ServiceResultHolder result = new ServiceResultHolder();
				result.success = service.getDeviceServicesBySid(args.sid);
				oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getDeviceServicesBySid", (byte) 2, msg.seqid));
				oprot.writeStructBegin(new org.apache.thrift.protocol.TStruct("getDeviceServicesBySid_result"));
				if (result.success != null) {
					oprot.writeFieldBegin(ServiceResultHolder.successField);
					result.success.write(oprot);
					oprot.writeFieldEnd();
				}
				oprot.writeFieldStop();
				oprot.writeStructEnd();
				oprot.writeMessageEnd();
				oprot.getTransport().flush();
				return true;
			} else if (msg.name.equals("remoteServicesFound")) {

				// remoteServicesFound and remoteServicesLost decode with the same
				// RemoteServicesFoundArgs, so both carry remote, descs and filter in one layout.
				// Each is acknowledged with an empty result struct once the service call returns.
				RemoteServicesFoundArgs args = new RemoteServicesFoundArgs();
				args.read(iprot);
				iprot.readMessageEnd();
				service.remoteServicesFound(args.remote, args.descs,
						args.filter);
				oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("remoteServicesFound", (byte) 2, msg.seqid));
				oprot.writeStructBegin(new org.apache.thrift.protocol.TStruct("remoteServicesFound_result"));
				oprot.writeFieldStop();
				oprot.writeStructEnd();
				oprot.writeMessageEnd();
				oprot.getTransport().flush();
				return true;
			} else if (msg.name.equals("remoteServicesLost")) {

				// Decoded exactly as remoteServicesFound; only the service method called differs.
				RemoteServicesFoundArgs args = new RemoteServicesFoundArgs();
				args.read(iprot);
				iprot.readMessageEnd();
				service.remoteServicesLost(args.remote, args.descs,
						args.filter);
				oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("remoteServicesLost", (byte) 2, msg.seqid));
				oprot.writeStructBegin(new org.apache.thrift.protocol.TStruct("remoteServicesLost_result"));
				oprot.writeFieldStop();
				oprot.writeStructEnd();
				oprot.writeMessageEnd();
				oprot.getTransport().flush();
				return true;
			} else if (msg.name.equals("getDataExporterFor")) {

				SessionRequest args = new SessionRequest();
				iprot.readStructBegin();
				while (true) {
					org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
					if (field.type == 0) {
						break;
					}

					switch (field.id) {
					case 1:
						if (field.type == 11) {
							args.sid = iprot.readString();
						} else {
							org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
						}
						break;
					default:
						org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
						break;
					}
					iprot.readFieldEnd();
				}
				iprot.readStructEnd();
				iprot.readMessageEnd();
				// A null result from getDataExporterFor leaves the reply struct empty, as in the
				// other value-returning branches.
				RegisterResultHolder result = new RegisterResultHolder();
				result.success = service.getDataExporterFor(args.sid);
				oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getDataExporterFor", (byte) 2, msg.seqid));
				oprot.writeStructBegin(new org.apache.thrift.protocol.TStruct("getDataExporterFor_result"));
				if (result.success != null) {
					oprot.writeFieldBegin(RegisterResultHolder.successField);
					result.success.write(oprot);
					oprot.writeFieldEnd();
				}
				oprot.writeFieldStop();
				oprot.writeStructEnd();
				oprot.writeMessageEnd();
				oprot.getTransport().flush();
				return true;
			} else {
				// Unknown method: skip the arguments and reply with an exception message
				org.apache.thrift.protocol.TProtocolUtil.skip(iprot, (byte) 12, Integer.MAX_VALUE);
				iprot.readMessageEnd();
				// Code 1 is Thrift's UNKNOWN_METHOD, and message type 3 marks an exception reply.
				// For example, a call named "ping" is answered under the name "ping" with its own
				// seqid and the text Invalid method name: 'ping'.
				org.apache.thrift.TApplicationException x = new org.apache.thrift.TApplicationException(
						1, "Invalid method name: '"
								+ msg.name + "'");
				oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage(msg.name,
						(byte) 3, msg.seqid));
				x.write(oprot);
				oprot.writeMessageEnd();
				oprot.getTransport().flush();
				// Returns true because the message was answered, even though the answer is an
				// error.
				return true;
			}
		} catch (org.apache.thrift.protocol.TProtocolException e) {
			// Input is finished with iprot.readMessageEnd() before the code 7 exception reply is written, so
			// the stream stays in step for the next message.
			iprot.readMessageEnd();
			// Code 7 is Thrift's PROTOCOL_ERROR; the caught exception's message text is passed on
			// to the client.
			org.apache.thrift.TApplicationException x = new org.apache.thrift.TApplicationException(
					7, e.getMessage());
			oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage(msg.name,
					(byte) 3, msg.seqid));
			x.write(oprot);
			oprot.writeMessageEnd();
			oprot.getTransport().flush();
		}

		// Reached only through the catch block, since every branch of the try returns true.
		return false;
	}

}
