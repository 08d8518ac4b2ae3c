package app.device.rpc;

/**
 * Handles one incoming call per invocation: picks the branch by method name, runs it on service
 * and writes the reply to oprot.
 */
public class DeviceServiceProcessor<T extends RemoteServiceApi> implements
		y.a.a.h {

	public RemoteServiceApi service;

	public DeviceServiceProcessor(RemoteServiceApi service) {
		this.service = service;
	}

	/**
	 * Returns true once a normal or exception reply has been written for the message. Returns
	 * false only after a y.a.a.l.j was caught and reported. Any other exception thrown by service
	 * leaves this method without a reply.
	 */
	@Override
	public boolean a(y.a.a.l.i iprot, y.a.a.l.i oprot) {
		y.a.a.l.h msg = iprot.o();
		try {

			// Names are matched exactly and case-sensitively. Any name not listed here falls
			// through to the final branch.
			if (msg.a.equals("getFullDeviceInfo")) {

				// This call takes no arguments, so every field is skipped until one with type 0
				// ends the struct. Skipping keeps iprot aligned even when a caller sends extra
				// fields.
				iprot.t();
				while (true) {
					y.a.a.l.d field = iprot.f();
					if (field.a == 0) {
						break;
					}

					y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
					iprot.g();
				}
				iprot.u();
				iprot.p();
				GetFullDeviceInfoResult result = new GetFullDeviceInfoResult();
				result.success = service.getFullDeviceInfo();
				// The reply repeats the caller's sequence number msg.c so the client can pair it
				// with its request. Message type 2 is used for every normal reply here.
				oprot.a(new y.a.a.l.h("getFullDeviceInfo", (byte) 2, msg.c));
				oprot.a(new y.a.a.l.n_2("getFullDeviceInfo_result"));
				// A null from the service gives a result struct with no success field rather than
				// an error.
				if (result.success != null) {
					oprot.a(GetFullDeviceInfoResult.SUCCESS_FIELD);
					result.success.write(oprot);
					oprot.v();
				}
				// Every branch closes in this same order. Keep the steps together when adding a
				// method.
				oprot.w();
				oprot.B();
				oprot.z();
				oprot.a_5.b();
				return true;
			} else if (msg.a.equals("registerUserListener")) {

				RegisterUserListenerArgs args = new RegisterUserListenerArgs();
				args.read(iprot);
				iprot.p();
				// There is no return value, so the reply carries an empty result struct.
				service.registerUserListener(args.listener, args.flag);
				oprot.a(new y.a.a.l.h("registerUserListener", (byte) 2, msg.c));
				oprot.a(new y.a.a.l.n_2("registerUserListener_result"));
				oprot.w();
				oprot.B();
				oprot.z();
				oprot.a_5.b();
				return true;
			} else if (msg.a.equals("deregisterUserListener")) {

				DeregisterUserListenerArgs args = new DeregisterUserListenerArgs();
				iprot.t();
				while (true) {
					y.a.a.l.d field = iprot.f();
					if (field.a == 0) {
						break;
					}

					// An unknown field id, or field 1 with a type other than 12, is skipped.
					// args.listener then stays null and null is passed to the service.
					switch (field.b) {
					case 1:
						if (field.a == 12) {
							args.listener = new Callback();
							args.listener.read(iprot);
						} else {
							y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
						}
						break;
					default:
						y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
						break;
					}
					iprot.g();
				}
				iprot.u();
				iprot.p();
				service.deregisterUserListener(args.listener);
				oprot.a(new y.a.a.l.h("deregisterUserListener", (byte) 2, msg.c));
				oprot.a(new y.a.a.l.n_2("deregisterUserListener_result"));
				oprot.w();
				oprot.B();
				oprot.z();
				oprot.a_5.b();
				return true;
			} else if (msg.a.equals("getCurrentUserInfo")) {

				GetCurrentUserInfoArgs args = new GetCurrentUserInfoArgs();
				iprot.t();
				while (true) {
					y.a.a.l.d field = iprot.f();
					if (field.a == 0) {
						break;
					}

					switch (field.b) {
					case 1:
						// If field 1 is absent or mistyped, args.flag keeps its initial value and
						// issetFlags[0] stays false. Only args.flag reaches the service.
						if (field.a == 2) {
							args.flag = iprot.c();
							args.issetFlags[0] = true;
						} else {
							y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
						}
						break;
					default:
						y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
						break;
					}
					iprot.g();
				}
				iprot.u();
				iprot.p();
				GetCurrentUserInfoResult result = new GetCurrentUserInfoResult();
				result.success = service.getCurrentUserInfo(args.flag);
				oprot.a(new y.a.a.l.h("getCurrentUserInfo", (byte) 2, msg.c));
				oprot.a(new y.a.a.l.n_2("getCurrentUserInfo_result"));
				if (result.success != null) {
					oprot.a(GetCurrentUserInfoResult.SUCCESS_FIELD);
					result.success.write(oprot);
					oprot.v();
				}
				oprot.w();
				oprot.B();
				oprot.z();
				oprot.a_5.b();
				return true;
			} else if (msg.a.equals("getLocalService")) {

				GetLocalServiceArgs args = new GetLocalServiceArgs();
				iprot.t();
				while (true) {
					y.a.a.l.d field = iprot.f();
					if (field.a == 0) {
						break;
					}

					switch (field.b) {
					case 1:
						// A missing or mistyped field 1 leaves args.sid null, and that null is
						// passed to the service.
						if (field.a == 11) {
							args.sid = iprot.s();
						} else {
							y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
						}
						break;
					default:
						y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
						break;
					}
					iprot.g();
				}
				iprot.u();
				iprot.p();
				GetLocalServiceResult result = new GetLocalServiceResult();
				result.success = service.getLocalService(args.sid);
				oprot.a(new y.a.a.l.h("getLocalService", (byte) 2, msg.c));
				oprot.a(new y.a.a.l.n_2("getLocalService_result"));
				if (result.success != null) {
					oprot.a(GetLocalServiceResult.SUCCESS_FIELD);
					result.success.write(oprot);
					oprot.v();
				}
				oprot.w();
				oprot.B();
				oprot.z();
				oprot.a_5.b();
				return true;
			} else if (msg.a.equals("getDeviceServices")) {

				iprot.t();
				while (true) {
					y.a.a.l.d field = iprot.f();
					if (field.a == 0) {
						break;
					}

					y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
					iprot.g();
				}
				iprot.u();
				iprot.p();
				GetDeviceServicesResult result = new GetDeviceServicesResult();
				result.success = service.getDeviceServices();
				oprot.a(new y.a.a.l.h("getDeviceServices", (byte) 2, msg.c));
				oprot.a(new y.a.a.l.n_2("getDeviceServices_result"));
				if (result.success != null) {
					oprot.a(GetDeviceServicesResult.SUCCESS_FIELD);
					result.success.write(oprot);
					oprot.v();
				}
				oprot.w();
				oprot.B();
				oprot.z();
				oprot.a_5.b();
				return true;
			} else if (msg.a.equals("exchangeDeviceServices")) {

				ExchangeDeviceServicesArgs args = new ExchangeDeviceServicesArgs();
				args.read(iprot);
				iprot.p();
				ExchangeDeviceServicesResult result = new ExchangeDeviceServicesResult();
				result.success = service.exchangeDeviceServices(args.device, args.explorerId);
				oprot.a(new y.a.a.l.h("exchangeDeviceServices", (byte) 2, msg.c));
				oprot.a(new y.a.a.l.n_2("exchangeDeviceServices_result"));
				if (result.success != null) {
					oprot.a(ExchangeDeviceServicesResult.SUCCESS_FIELD);
					result.success.write(oprot);
					oprot.v();
				}
				oprot.w();
				oprot.B();
				oprot.z();
				oprot.a_5.b();
				return true;
			} else if (msg.a.equals("getDeviceServicesBySid")) {

				GetDeviceServicesBySidArgs args = new GetDeviceServicesBySidArgs();
				iprot.t();
				while (true) {
					y.a.a.l.d field = iprot.f();
					if (field.a == 0) {
						break;
					}

					switch (field.b) {
					case 1:
						if (field.a == 11) {
							args.sid = iprot.s();
						} else {
							y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
						}
						break;
					default:
						y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
						break;
					}
					iprot.g();
				}
				iprot.u();
				iprot.p();
				GetDeviceServicesBySidResult result = new GetDeviceServicesBySidResult();
				result.success = service.getDeviceServicesBySid(args.sid);
				oprot.a(new y.a.a.l.h("getDeviceServicesBySid", (byte) 2, msg.c));
				oprot.a(new y.a.a.l.n_2("getDeviceServicesBySid_result"));
				if (result.success != null) {
					oprot.a(GetDeviceServicesBySidResult.SUCCESS_FIELD);
					result.success.write(oprot);
					oprot.v();
				}
				oprot.w();
				oprot.B();
				oprot.z();
				oprot.a_5.b();
				return true;
			} else if (msg.a.equals("remoteServicesFound")) {

				RemoteServicesFoundArgs args = new RemoteServicesFoundArgs();
				args.read(iprot);
				iprot.p();
				service.remoteServicesFound(args.device, args.serviceDescriptions,
						args.explorerId);
				oprot.a(new y.a.a.l.h("remoteServicesFound", (byte) 2, msg.c));
				oprot.a(new y.a.a.l.n_2("remoteServicesFound_result"));
				oprot.w();
				oprot.B();
				oprot.z();
				oprot.a_5.b();
				return true;
			} else if (msg.a.equals("remoteServicesLost")) {

				RemoteServicesLostArgs args = new RemoteServicesLostArgs();
				args.read(iprot);
				iprot.p();
				service.remoteServicesLost(args.device, args.serviceDescriptions,
						args.explorerId);
				oprot.a(new y.a.a.l.h("remoteServicesLost", (byte) 2, msg.c));
				oprot.a(new y.a.a.l.n_2("remoteServicesLost_result"));
				oprot.w();
				oprot.B();
				oprot.z();
				oprot.a_5.b();
				return true;
			} else if (msg.a.equals("getDataExporterFor")) {

				GetDataExporterForArgs args = new GetDataExporterForArgs();
				iprot.t();
				while (true) {
					y.a.a.l.d field = iprot.f();
					if (field.a == 0) {
						break;
					}

					switch (field.b) {
					case 1:
						if (field.a == 11) {
							args.dataProvider = iprot.s();
						} else {
							y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
						}
						break;
					default:
						y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
						break;
					}
					iprot.g();
				}
				iprot.u();
				iprot.p();
				GetDataExporterForResult result = new GetDataExporterForResult();
				result.success = service.getDataExporterFor(args.dataProvider);
				oprot.a(new y.a.a.l.h("getDataExporterFor", (byte) 2, msg.c));
				oprot.a(new y.a.a.l.n_2("getDataExporterFor_result"));
				if (result.success != null) {
					oprot.a(GetDataExporterForResult.SUCCESS_FIELD);
					result.success.write(oprot);
					oprot.v();
				}
				oprot.w();
				oprot.B();
				oprot.z();
				oprot.a_5.b();
				return true;
			} else {
				// Unknown method: skip the arguments and reply with an exception message
				y.a.a.l.l.a(iprot, (byte) 12, Integer.MAX_VALUE);
				iprot.p();
				y.a.a.c x = new y.a.a.c(
						1, "Invalid method name: '"
								+ msg.a + "'");
				// The reply echoes the caller's name and sequence number with message type 3 and
				// exception code 1, so the caller can match the failure.
				oprot.a(new y.a.a.l.h(msg.a,
						(byte) 3, msg.c));
				x.a(oprot);
				oprot.z();
				oprot.a_5.b();
				return true;
			}
		} catch (y.a.a.l.j e) {
			// Input is finished with iprot.p() before the code 7 exception reply is written, so
			// the stream stays in step for the next message.
			iprot.p();
			y.a.a.c x = new y.a.a.c(
					7, e.getMessage());
			oprot.a(new y.a.a.l.h(msg.a,
					(byte) 3, msg.c));
			x.a(oprot);
			oprot.z();
			oprot.a_5.b();
		}

		return false;
	}

}
