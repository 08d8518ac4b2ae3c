package app.device.rpc;

import app.util.protocol.StructHelper;
import java.util.ArrayList;
import java.util.List;

/**
 * A blocking client with one method per remote call. Every method follows the same order: write
 * the call header and arguments, read the reply, reject an exception reply or a mismatched id,
 * then read the result struct. Methods with a return value throw code 5 when the result field is
 * absent.
 */
public class ServiceClient3 implements y.a.a.j, DescriptionBuilder {

	public static class ClientFactory implements y.a.a.k 
	{
		
		/**
		 * The single protocol is used for both reading and writing, so requests and replies share
		 * it.
		 */
		@Override
		public  y.a.a.j a(y.a.a.l.i protocol)
		{ return new ServiceClient3(protocol, protocol); }
	
	}

	/**
	 * Input and output may be different objects. Nothing here checks either for null; a null one
	 * fails on the first call.
	 */
	public ServiceClient3(y.a.a.l.i jIprotocol, y.a.a.l.i jOprotocol)
	{
		inputProtocol = jIprotocol;
		outputProtocol = jOprotocol;
	}
	
	
	@Override
	public   CallbackData registerCallback(String ipAddress, String portNo, int protocolType, short port, int listenerId) 
	{

		try {
			// The id is incremented here, before anything is written. The check after the reply
			// compares against this same value, so nothing between here and that check may touch
			// sequenceId.
			outputProtocol.a(new y.a.a.l.h("registerCallback", (byte)1, ++sequenceId));
			RegisterCallbackArgs registerCallbackArgs = new RegisterCallbackArgs(ipAddress, portNo, protocolType, port, listenerId);
			StructHelper.writeStructBegin("registerCallback_args", outputProtocol);
			// A null host is left out of the request entirely, not sent as an empty value. The
			// same holds for every null object argument in this class.
			if (registerCallbackArgs.host != null) {
				outputProtocol.a(RegisterCallbackArgs.HOST_FIELD_DESC);
				outputProtocol.a(registerCallbackArgs.host);
				outputProtocol.v();
			}
			if (registerCallbackArgs.name != null) {
				outputProtocol.a(RegisterCallbackArgs.NAME_FIELD_DESC);
				outputProtocol.a(registerCallbackArgs.name);
				outputProtocol.v();
			}
			// Flags, port and timeout are primitives, so they are always written, even when they
			// are zero.
			outputProtocol.a(RegisterCallbackArgs.FLAGS_FIELD_DESC);
			outputProtocol.a(registerCallbackArgs.flags);
			outputProtocol.v();
			outputProtocol.a(RegisterCallbackArgs.PORT_FIELD_DESC);
			outputProtocol.a(registerCallbackArgs.port);
			outputProtocol.v();
			outputProtocol.a(RegisterCallbackArgs.TIMEOUT_FIELD_DESC);
			outputProtocol.a(registerCallbackArgs.timeout);
			outputProtocol.v();
			outputProtocol.w();
			outputProtocol.B();
			outputProtocol.z();
			outputProtocol.a_5.b();
			
			// Reading starts only after the whole request has been written. Each call is one
			// request and then one reply on the same two protocols, so calls on one instance must
			// not overlap. If they did, they would read each other's replies and fail the id
			// check.
			y.a.a.l.h msg = inputProtocol.o();
			
			// message type 3: the server answered with an exception
			if (msg.b==3){
				y.a.a.c x = y.a.a.c.b(inputProtocol);
				// The same closing call as on the success path runs before the throw, so both
				// paths finish with the reply the same way.
				inputProtocol.p();
				throw x;
			}
			
			// A reply whose id differs from the one just sent is rejected with code 4. This check
			// comes after the type 3 branch, so a server exception is thrown as is even when its
			// id does not match.
			if (msg.c != sequenceId){			
				throw new y.a.a.c(4, "registerCallback failed: out of sequence response");
			}
			
			RegisterCallbackResult result = new RegisterCallbackResult();
			inputProtocol.t();
			while (true) {
				y.a.a.l.d field = inputProtocol.f();
				// field type 0 ends the struct
				if (field.a == 0)
					break;
				// field id 0 carries the return value; type 12 is a struct
				if (field.b == 0 && field.a == 12) {
					result.success = new CallbackData();
					result.success.a(inputProtocol);
				} else {
					// Fields other than id 0 are skipped, so extra fields in a reply do not break
					// parsing. A field 0 with a type other than 12 also lands here, leaves success
					// null and ends in code 5.
					y.a.a.l.l.a(inputProtocol, field.a, Integer.MAX_VALUE);
				}
				inputProtocol.g();
			}
			inputProtocol.u();
			inputProtocol.p();
			// A null success means field 0 never arrived as a struct, and the call fails with code
			// 5 rather than returning null.
			if (result.success !=null) 
				 return result.success;
			
			throw new  y.a.a.c(5, "registerCallback failed: unknown result");
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
	}
	
	@Override
	public   ServiceDescription registerService(ServiceDescription description,List<String> connectionHints) 
	{
		try {
			outputProtocol.a(new y.a.a.l.h("registerService", (byte)1, ++sequenceId));
			ServiceRegistration registerServiceArgs = new ServiceRegistration(description, connectionHints);
			StructHelper.writeStructBegin("registerService_args", outputProtocol);
			if (registerServiceArgs.description != null) {
				outputProtocol.a(ServiceRegistration.DESCRIPTION_FIELD_DESC);
				registerServiceArgs.description.b(outputProtocol);
				outputProtocol.v();
			}
			if (registerServiceArgs.internalTransportsSupported != null) {
				outputProtocol.a(ServiceRegistration.INTERNAL_TRANSPORTS_SUPPORTED_FIELD_DESC);
				// list element type 11 is a string
				outputProtocol.a(new y.a.a.l.f((byte)11, registerServiceArgs.internalTransportsSupported.size()));
				// The count in the list header is taken from size() before the loop runs. The list
				// must not change while it is written, or the count and the strings sent disagree.
				// An empty list still sends a header with count 0.
				for (String s : registerServiceArgs.internalTransportsSupported) {
					outputProtocol.a(s);
				}
				outputProtocol.x();
				outputProtocol.v();
			}
			outputProtocol.w();
			outputProtocol.B();
			outputProtocol.z();
			outputProtocol.a_5.b();
			
			y.a.a.l.h msg = inputProtocol.o();
			
			if (msg.b==3){
				y.a.a.c x = y.a.a.c.b(inputProtocol);
				inputProtocol.p();
				throw x;
			}
			
			if (msg.c != sequenceId){
				throw new y.a.a.c(4, "registerService failed: out of sequence response");
			}
			
			RegisterServiceResult result = new RegisterServiceResult();
			inputProtocol.t();
			while (true) {
				y.a.a.l.d field = inputProtocol.f();
				if (field.a == 0)
					break;
				if (field.b == 0 && field.a == 12) {
					result.success = new ServiceDescription();
					result.success.a(inputProtocol);
				} else {
					y.a.a.l.l.a(inputProtocol, field.a, Integer.MAX_VALUE);
				}
				inputProtocol.g();
			}
			inputProtocol.u();
			inputProtocol.p();
			if (result.success != null)
				return result.success;
		
	
				throw new  y.a.a.c(5, "registerService failed: unknown result");
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
	}
	
	@Override
	public  void search(ServiceDescription description,List<String> connectionHints) 
	{
		
		
		
		try {
			outputProtocol.a(new y.a.a.l.h("search", (byte)1, ++sequenceId));
			ServiceDetails  searchArgs = new ServiceDetails(description, connectionHints);
			StructHelper.writeStructBegin("search_args", outputProtocol);
			if (searchArgs.sd != null) {
				outputProtocol.a(ServiceDetails.SD_FIELD_DESC);
				searchArgs.sd.b(outputProtocol);
				outputProtocol.v();
			}
			if (searchArgs.explorerIds != null) {
				outputProtocol.a(ServiceDetails.EXPLORER_IDS_FIELD_DESC);
				outputProtocol.a(new y.a.a.l.f((byte)11, searchArgs.explorerIds.size()));
				for (String s : searchArgs.explorerIds) {
					outputProtocol.a(s);
				}
				outputProtocol.x();
				outputProtocol.v();
			}
			outputProtocol.w();
			outputProtocol.B();
			outputProtocol.z();
			outputProtocol.a_5.b();
			
			y.a.a.l.h msg = inputProtocol.o();
			
			if (msg.b==3){
				y.a.a.c x = y.a.a.c.b(inputProtocol);
				inputProtocol.p();
				throw x;
			}
			
			if (msg.c != sequenceId){
				throw new y.a.a.c(4, "search failed: out of sequence response");
			}
			
			// the reply has no fields; skip whatever arrives
			inputProtocol.t();
			while (true) {
				// Nothing is kept from this reply. Every field up to the type 0 marker is skipped,
				// so any field the server adds is ignored.
				byte type = inputProtocol.f().a;
				if (type == 0)
					break;
				y.a.a.l.l.a(inputProtocol, type, Integer.MAX_VALUE);
				inputProtocol.g();
			}
			inputProtocol.u();
			inputProtocol.p();
			return;
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
		
	}
	
	@Override
	public   List<String> getAvailableExplorers() 
	{
		
		try {
			outputProtocol.a(new y.a.a.l.h("getAvailableExplorers", (byte)1, ++sequenceId));
			// Calls without arguments use writeEmptyStruct instead of writeStructBegin followed by
			// the field and end writes.
			StructHelper.writeEmptyStruct("getAvailableExplorers_args", outputProtocol);
			outputProtocol.z();
			outputProtocol.a_5.b();
			
			y.a.a.l.h msg = inputProtocol.o();
			
			if (msg.b==3){
				y.a.a.c x = y.a.a.c.b(inputProtocol);
				inputProtocol.p();
				throw x;
			}
			
			if (msg.c != sequenceId){
				throw new y.a.a.c(4, "getAvailableExplorers failed: out of sequence response");
			}
			
			GetAvailableExplorersResult result = new   GetAvailableExplorersResult();
			inputProtocol.t();
			while (true) {
				y.a.a.l.d field = inputProtocol.f();
				if (field.a == 0)
					break;
				// type 15 is a list
				if (field.b == 0 && field.a == 15) {
					y.a.a.l.f list = inputProtocol.k();
					// The reply's count sets both the capacity and the loop bound. A count of 0
					// yields an empty list, which is returned as a success. A negative count makes
					// the ArrayList constructor throw IllegalArgumentException, which leaves
					// through sneakyThrow.
					result.success = new ArrayList<>(list.b);
					for (int i = 0; i < list.b; i++) {
						result.success.add(inputProtocol.s());
					}
					inputProtocol.l();
				} else {
					y.a.a.l.l.a(inputProtocol, field.a, Integer.MAX_VALUE);
				}
				inputProtocol.g();
			}
			inputProtocol.u();
			inputProtocol.p();
			// An empty list is non-null and is returned. Only an absent field 0 of type 15 ends in
			// code 5.
			if (result.success != null)
				return result.success;
		
	
				throw new  y.a.a.c(5, "getAvailableExplorers failed: unknown result");
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		

		
	}
	
	@Override
	public  void deregisterCallback(CallbackData listenerData) 
	{
		
		try {
			outputProtocol.a(new y.a.a.l.h("deregisterCallback", (byte)1, ++sequenceId));
			CallbackArgs unregisterCallbackArgs = new CallbackArgs(listenerData);
			StructHelper.writeStructBegin("deregisterCallback_args", outputProtocol);
			if (unregisterCallbackArgs.callback != null) {
				outputProtocol.a(CallbackArgs.CALLBACK_FIELD_DESC);
				unregisterCallbackArgs.callback.b(outputProtocol);
				outputProtocol.v();
			}
			outputProtocol.w();
			outputProtocol.B();
			outputProtocol.z();
			outputProtocol.a_5.b();
			
			y.a.a.l.h msg = inputProtocol.o();
			
			if (msg.b==3){
				y.a.a.c x = y.a.a.c.b(inputProtocol);
				inputProtocol.p();
				throw x;
			}
			
			if (msg.c != sequenceId){
				throw new y.a.a.c(4, "deregisterCallback failed: out of sequence response");
			}
			
			inputProtocol.t();
			while (true) {
				byte type = inputProtocol.f().a;
				if (type == 0)
					break;
				y.a.a.l.l.a(inputProtocol, type, Integer.MAX_VALUE);
				inputProtocol.g();
			}
			inputProtocol.u();
			inputProtocol.p();
			// Returns only after the reply has been read to its end, so the next call starts on a
			// fresh message.
			return ;
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
	}
	
	@Override
	public   String getAppId(String sessionId) 
	{
		
		try {
			outputProtocol.a(new y.a.a.l.h("getAppId", (byte)1, ++sequenceId));
			SessionRequest getAppIdArgs = new SessionRequest(sessionId);
			StructHelper.writeStructBegin("getAppId_args", outputProtocol);
			if (getAppIdArgs.sid != null) {
				outputProtocol.a(SessionRequest.SID_FIELD_DESC);
				outputProtocol.a(getAppIdArgs.sid);
				outputProtocol.v();
			}
			outputProtocol.w();
			outputProtocol.B();
			outputProtocol.z();
			outputProtocol.a_5.b();
			
			y.a.a.l.h msg = inputProtocol.o();
			
			if (msg.b==3){
				y.a.a.c x = y.a.a.c.b(inputProtocol);
				inputProtocol.p();
				throw x;
			}
			
			if (msg.c != sequenceId){
				throw new y.a.a.c(4, "getAppId failed: out of sequence response");
			}
			
			GetAppIdResult  result = new GetAppIdResult();
			inputProtocol.t();
			while (true) {
				y.a.a.l.d field = inputProtocol.f();
				if (field.a == 0)
					break;
				// type 11 is a string
				if (field.b == 0 && field.a == 11) {
					result.success = inputProtocol.s();
				} else {
					y.a.a.l.l.a(inputProtocol, field.a, Integer.MAX_VALUE);
				}
				inputProtocol.g();
			}
			inputProtocol.u();
			inputProtocol.p();
			if (result.success != null)
				return result.success;
		
	
				throw new  y.a.a.c(5, "getAppId failed: unknown result");
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
		
	}	
	
	
	@Override
	public   void whisperlinkConsumerInit(String appId) 
	{
		
		try
		{
			outputProtocol.a(new y.a.a.l.h("whisperlinkConsumerInit", (byte)1, ++sequenceId));
			IdRequest wlAppRegArgs = new IdRequest(appId);
			StructHelper.writeStructBegin("whisperlinkConsumerInit_args", outputProtocol);
			if (wlAppRegArgs.id != null) {
				outputProtocol.a(IdRequest.ID_FIELD_DESC);
				outputProtocol.a(wlAppRegArgs.id);
				outputProtocol.v();
			}
			outputProtocol.w();
			outputProtocol.B();
			outputProtocol.z();
			outputProtocol.a_5.b();
			
			y.a.a.l.h msg = inputProtocol.o();
			
			if (msg.b==3){
				y.a.a.c x = y.a.a.c.b(inputProtocol);
				inputProtocol.p();
				throw x;
			}
			
			if (msg.c != sequenceId){
				throw new y.a.a.c(4, "whisperlinkConsumerInit failed: out of sequence response");
			}
			
			inputProtocol.t();
			while (true) {
				byte type = inputProtocol.f().a;
				if (type == 0)
					break;
				y.a.a.l.l.a(inputProtocol, type, Integer.MAX_VALUE);
				inputProtocol.g();
			}
			inputProtocol.u();
			inputProtocol.p();
			return ;
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
		
	}	
	
	
	
	
	@Override
	public   SearchResult getConnectionInfo(String deviceId) 
	{
		
			
		try
		{
			outputProtocol.a(new y.a.a.l.h("getConnectionInfo", (byte)1, ++sequenceId));
			ConnectionInfoArgs connectionInfoArgs = new ConnectionInfoArgs(deviceId);
			StructHelper.writeStructBegin("getConnectionInfo_args", outputProtocol);
			if (connectionInfoArgs.id != null) {
				outputProtocol.a(ConnectionInfoArgs.ID_FIELD_DESC);
				outputProtocol.a(connectionInfoArgs.id);
				outputProtocol.v();
			}
			outputProtocol.w();
			outputProtocol.B();
			outputProtocol.z();
			outputProtocol.a_5.b();
			
			y.a.a.l.h msg = inputProtocol.o();
			
			if (msg.b==3){
				y.a.a.c x = y.a.a.c.b(inputProtocol);
				inputProtocol.p();
				throw x;
			}
			
			if (msg.c != sequenceId){
				throw new y.a.a.c(4, "getConnectionInfo failed: out of sequence response");
			}
			
			ConnectionInfoResult result = new ConnectionInfoResult();
			inputProtocol.t();
			while (true) {
				y.a.a.l.d field = inputProtocol.f();
				if (field.a == 0)
					break;
				if (field.b == 0 && field.a == 12) {
					result.success = new SearchResult();
					result.success.a(inputProtocol);
				} else {
					y.a.a.l.l.a(inputProtocol, field.a, Integer.MAX_VALUE);
				}
				inputProtocol.g();
			}
			inputProtocol.u();
			inputProtocol.p();
			if (result.success != null)
				return result.success;
		
	
				throw new y.a.a.c(5, "getConnectionInfo failed: unknown result");
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
		
	}	
	
 
	
	@Override
	public   Device getDevice(String deviceId) 
	{
		
			
		try
		{
			outputProtocol.a(new y.a.a.l.h("getDevice", (byte)1, ++sequenceId));
			Uuid2 getDeviceArgs = new Uuid2(deviceId);
			StructHelper.writeStructBegin("getDevice_args", outputProtocol);
			if (getDeviceArgs.uuid != null) {
				outputProtocol.a(Uuid2.UUID_FIELD_DESC);
				outputProtocol.a(getDeviceArgs.uuid);
				outputProtocol.v();
			}
			outputProtocol.w();
			outputProtocol.B();
			outputProtocol.z();
			outputProtocol.a_5.b();
			
			y.a.a.l.h msg = inputProtocol.o();
			
			if (msg.b==3){
				y.a.a.c x = y.a.a.c.b(inputProtocol);
				inputProtocol.p();
				throw x;
			}
			
			if (msg.c != sequenceId){
				throw new y.a.a.c(4, "getDevice failed: out of sequence response");
			}
			
			GetDeviceResult result = new GetDeviceResult();
			inputProtocol.t();
			while (true) {
				y.a.a.l.d field = inputProtocol.f();
				if (field.a == 0)
					break;
				if (field.b == 0 && field.a == 12) {
					result.success = new Device();
					result.success.a(inputProtocol);
				} else {
					y.a.a.l.l.a(inputProtocol, field.a, Integer.MAX_VALUE);
				}
				inputProtocol.g();
			}
			inputProtocol.u();
			inputProtocol.p();
			if (result.success != null)
				return result.success;
		
	
			throw new  y.a.a.c(5, "getDevice failed: unknown result");
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
		
	}	
	
	
	
	
	@Override
	public  List<ServiceDescription> getLocalRegisteredServices() 
	{
		
			
		try
		{
			outputProtocol.a(new y.a.a.l.h("getLocalRegisteredServices", (byte)1, ++sequenceId));
			StructHelper.writeEmptyStruct("getLocalRegisteredServices_args", outputProtocol);
			outputProtocol.z();
			outputProtocol.a_5.b();
			
			y.a.a.l.h msg = inputProtocol.o();
			
			if (msg.b==3){
				y.a.a.c x = y.a.a.c.b(inputProtocol);
				inputProtocol.p();
				throw x;
			}
			
			if (msg.c != sequenceId){
				throw new y.a.a.c(4, "getLocalRegisteredServices failed: out of sequence response");
			}
			
			GetLocalRegisteredServicesResult result = new GetLocalRegisteredServicesResult();
			inputProtocol.t();
			while (true) {
				y.a.a.l.d field = inputProtocol.f();
				if (field.a == 0)
					break;
				// Each element is read as a full ServiceDescription struct, in order. A reply with
				// fewer elements than its count fails inside the struct read, not here.
				if (field.b == 0 && field.a == 15) {
					y.a.a.l.f list = inputProtocol.k();
					result.services = new ArrayList<>(list.b);
					for (int i = 0; i < list.b; i++) {
						ServiceDescription service = new ServiceDescription();
						service.a(inputProtocol);
						result.services.add(service);
					}
					inputProtocol.l();
				} else {
					y.a.a.l.l.a(inputProtocol, field.a, Integer.MAX_VALUE);
				}
				inputProtocol.g();
			}
			inputProtocol.u();
			inputProtocol.p();
			// This result stores its value in services, not success. An absent field 0 still ends
			// in code 5.
			if (result.services != null)
				return result.services;
		
	
			throw new  y.a.a.c(5, "getLocalRegisteredServices failed: unknown result");
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
		
	}	
	
	
	@Override
	public  List<DeviceServices> getAllServices() 
	{
		
			
		try
		{
			outputProtocol.a(new y.a.a.l.h("getAllServices", (byte)1, ++sequenceId));
			StructHelper.writeEmptyStruct("getAllServices_args", outputProtocol);
			outputProtocol.z();
			outputProtocol.a_5.b();
			
			y.a.a.l.h msg = inputProtocol.o();
			
			if (msg.b==3){
				y.a.a.c x = y.a.a.c.b(inputProtocol);
				inputProtocol.p();
				throw x;
			}
			
			if (msg.c != sequenceId){
				throw new y.a.a.c(4, "getAllServices failed: out of sequence response");
			}
			
			GetAllServicesResult  result = new  GetAllServicesResult();
			inputProtocol.t();
			while (true) {
				y.a.a.l.d field = inputProtocol.f();
				if (field.a == 0)
					break;
				if (field.b == 0 && field.a == 15) {
					y.a.a.l.f list = inputProtocol.k();
					result.success = new ArrayList<>(list.b);
					for (int i = 0; i < list.b; i++) {
						DeviceServices deviceServices = new DeviceServices();
						deviceServices.a(inputProtocol);
						result.success.add(deviceServices);
					}
					inputProtocol.l();
				} else {
					y.a.a.l.l.a(inputProtocol, field.a, Integer.MAX_VALUE);
				}
				inputProtocol.g();
			}
			inputProtocol.u();
			inputProtocol.p();
			if (result.success != null)
				return result.success;
		
	
			throw new  y.a.a.c(5, "getAllServices failed: unknown result");
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
		
	}	
	

	
	
	
	@Override
	public   SearchResult getConnectionInfo2(String deviceId) 
	{
		
			
		try
		{
			outputProtocol.a(new y.a.a.l.h("getConnectionInfo2", (byte)1, ++sequenceId));
			ConnectionInfo2Args getConnectionInfo2Args = new ConnectionInfo2Args(deviceId);
			StructHelper.writeStructBegin("getConnectionInfo2_args", outputProtocol);
			if (getConnectionInfo2Args.id != null) {
				outputProtocol.a(ConnectionInfo2Args.ID_FIELD_DESC);
				outputProtocol.a(getConnectionInfo2Args.id);
				outputProtocol.v();
			}
			outputProtocol.w();
			outputProtocol.B();
			outputProtocol.z();
			outputProtocol.a_5.b();
			
			y.a.a.l.h msg = inputProtocol.o();
			
			if (msg.b==3){
				y.a.a.c x = y.a.a.c.b(inputProtocol);
				inputProtocol.p();
				throw x;
			}
			
			if (msg.c != sequenceId){
				throw new y.a.a.c(4, "getConnectionInfo2 failed: out of sequence response");
			}
			
			ConnectionInfo2Result  result = new  ConnectionInfo2Result();
			inputProtocol.t();
			while (true) {
				y.a.a.l.d field = inputProtocol.f();
				if (field.a == 0)
					break;
				if (field.b == 0 && field.a == 12) {
					result.success = new SearchResult();
					result.success.a(inputProtocol);
				} else {
					y.a.a.l.l.a(inputProtocol, field.a, Integer.MAX_VALUE);
				}
				inputProtocol.g();
			}
			inputProtocol.u();
			inputProtocol.p();
			if (result.success != null)
				return result.success;
		
	
				throw new y.a.a.c(5, "getConnectionInfo2 failed: unknown result");
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
		
	}	
	
	@Override
	public void removeRegistrarListener(CallbackData listener) 
	{
		
			
		try
		{
			outputProtocol.a(new y.a.a.l.h("removeRegistrarListener", (byte)1, ++sequenceId));
			ListenerArgs listenerArgs = new ListenerArgs(listener);
			StructHelper.writeStructBegin("removeRegistrarListener_args", outputProtocol);
			if (listenerArgs.listener != null) {
				outputProtocol.a(ListenerArgs.LISTENER_FIELD_DESC);
				listenerArgs.listener.b(outputProtocol);
				outputProtocol.v();
			}
			outputProtocol.w();
			outputProtocol.B();
			outputProtocol.z();
			outputProtocol.a_5.b();
			
			y.a.a.l.h msg = inputProtocol.o();
			
			if (msg.b==3){
				y.a.a.c x = y.a.a.c.b(inputProtocol);
				inputProtocol.p();
				throw x;
			}
			
			if (msg.c != sequenceId){
				throw new y.a.a.c(4, "removeRegistrarListener failed: out of sequence response");
			}
			
			inputProtocol.t();
			while (true) {
				byte type = inputProtocol.f().a;
				if (type == 0)
					break;
				y.a.a.l.l.a(inputProtocol, type, Integer.MAX_VALUE);
				inputProtocol.g();
			}
			inputProtocol.u();
			inputProtocol.p();
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
		
	}	
	
		@Override
		public   List<Device> getDevicesAndAllExplorerRoutes() 
	{
		
			
		try
		{
			outputProtocol.a(new y.a.a.l.h("getDevicesAndAllExplorerRoutes", (byte)1, ++sequenceId));
			StructHelper.writeEmptyStruct("getDevicesAndAllExplorerRoutes_args", outputProtocol);
			outputProtocol.z();
			outputProtocol.a_5.b();
			
			y.a.a.l.h msg = inputProtocol.o();
			
			if (msg.b==3){
				y.a.a.c x = y.a.a.c.b(inputProtocol);
				inputProtocol.p();
				throw x;
			}
			
			if (msg.c != sequenceId){
				throw new y.a.a.c(4, "getDevicesAndAllExplorerRoutes failed: out of sequence response");
			}
			
			GetDevicesAndAllExplorerRoutesResult  result = new  GetDevicesAndAllExplorerRoutesResult();
			inputProtocol.t();
			while (true) {
				y.a.a.l.d field = inputProtocol.f();
				if (field.a == 0)
					break;
				if (field.b == 0 && field.a == 15) {
					y.a.a.l.f list = inputProtocol.k();
					result.success = new ArrayList<>(list.b);
					for (int i = 0; i < list.b; i++) {
						Device device = new Device();
						device.a(inputProtocol);
						result.success.add(device);
					}
					inputProtocol.l();
				} else {
					y.a.a.l.l.a(inputProtocol, field.a, Integer.MAX_VALUE);
				}
				inputProtocol.g();
			}
			inputProtocol.u();
			inputProtocol.p();
			if (result.success != null) {
				return result.success;
			}
			
	
				throw new y.a.a.c(5, "getDevicesAndAllExplorerRoutes failed: unknown result");
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
		
	}	
	
	@Override
	public  void deregisterService(ServiceDescription description) 
	{	
		try
		{
			outputProtocol.a(new y.a.a.l.h("deregisterService", (byte)1, ++sequenceId));
			DeregisterServiceArgs deregisterServiceArgs = new DeregisterServiceArgs(description);
			StructHelper.writeStructBegin("deregisterService_args", outputProtocol);
			if (deregisterServiceArgs.description != null) {
				outputProtocol.a(DeregisterServiceArgs.DESCRIPTION_FIELD_DESC);
				deregisterServiceArgs.description.b(outputProtocol);
				outputProtocol.v();
			}
			outputProtocol.w();
			outputProtocol.B();
			outputProtocol.z();
			outputProtocol.a_5.b();
			
			y.a.a.l.h msg = inputProtocol.o();
			
			if (msg.b==3){
				y.a.a.c x = y.a.a.c.b(inputProtocol);
				inputProtocol.p();
				throw x;
			}
			
			if (msg.c != sequenceId){
				throw new y.a.a.c(4, "deregisterService failed: out of sequence response");
			}
			
			inputProtocol.t();
			while (true) {
				byte type = inputProtocol.f().a;
				if (type == 0)
					break;
				y.a.a.l.l.a(inputProtocol, type, Integer.MAX_VALUE);
				inputProtocol.g();
			}
			inputProtocol.u();
			inputProtocol.p();
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
		
	}	

	@Override
	public   void searchAll(ServiceDescription query, List<String> explorerIds,boolean flag) 
	{
		try
		{
			outputProtocol.a(new y.a.a.l.h("searchAll", (byte)1, ++sequenceId));
			ServiceQuery serviceQueryArgs = new ServiceQuery(query, explorerIds, flag);
			StructHelper.writeStructBegin("searchAll_args", outputProtocol);
			if (serviceQueryArgs.sd != null) {
				outputProtocol.a(ServiceQuery.SD_FIELD_DESC);
				serviceQueryArgs.sd.b(outputProtocol);
				outputProtocol.v();
			}
			if (serviceQueryArgs.explorerIds != null) {
				outputProtocol.a(ServiceQuery.EXPLORER_IDS_FIELD_DESC);
				outputProtocol.a(new y.a.a.l.f((byte)11, serviceQueryArgs.explorerIds.size()));
				for (String s : serviceQueryArgs.explorerIds) {
					outputProtocol.a(s);
				}
				outputProtocol.x();
				outputProtocol.v();
			}
			// accountOnly is a primitive and is always sent, whatever explorerIds and sd hold.
			outputProtocol.a(ServiceQuery.ACCOUNT_ONLY_FIELD_DESC);
			outputProtocol.a(serviceQueryArgs.accountOnly);
			outputProtocol.v();
			outputProtocol.w();
			outputProtocol.B();
			outputProtocol.z();
			outputProtocol.a_5.b();
			
			y.a.a.l.h msg = inputProtocol.o();
			
			if (msg.b==3){
				y.a.a.c x = y.a.a.c.b(inputProtocol);
				inputProtocol.p();
				throw x;
			}
			
			if (msg.c != sequenceId){
				throw new y.a.a.c(4, "searchAll failed: out of sequence response");
			}
			
			inputProtocol.t();
			while (true) {
				byte type = inputProtocol.f().a;
				if (type == 0)
					break;
				y.a.a.l.l.a(inputProtocol, type, Integer.MAX_VALUE);
				inputProtocol.g();
			}
			inputProtocol.u();
			inputProtocol.p();
		}
		catch (Throwable t) { throw sneakyThrow(t); }
	}
	
	
	@Override
	public   void cancelSearch(List<String> explorerId) 
	{
		try
		{
			outputProtocol.a(new y.a.a.l.h("cancelSearch", (byte)1, ++sequenceId));
			ExplorerIdList explorerListArgs = new ExplorerIdList(explorerId);
			StructHelper.writeStructBegin("cancelSearch_args", outputProtocol);
			if (explorerListArgs.explorerIds != null) {
				outputProtocol.a(ExplorerIdList.EXPLORER_IDS_FIELD_DESC);
				outputProtocol.a(new y.a.a.l.f((byte)11, explorerListArgs.explorerIds.size()));
				for (String s : explorerListArgs.explorerIds) {
					outputProtocol.a(s);
				}
				outputProtocol.x();
				outputProtocol.v();
			}
			outputProtocol.w();
			outputProtocol.B();
			outputProtocol.z();
			outputProtocol.a_5.b();
			
			y.a.a.l.h msg = inputProtocol.o();
			
			if (msg.b==3){
				y.a.a.c x = y.a.a.c.b(inputProtocol);
				inputProtocol.p();
				throw x;
			}
			
			if (msg.c != sequenceId){
				throw new y.a.a.c(4, "cancelSearch failed: out of sequence response");
			}
			
			inputProtocol.t();
			while (true) {
				byte type = inputProtocol.f().a;
				if (type == 0)
					break;
				y.a.a.l.l.a(inputProtocol, type, Integer.MAX_VALUE);
				inputProtocol.g();
			}
			inputProtocol.u();
			inputProtocol.p();
		}
		catch (Throwable t) { throw sneakyThrow(t); }
	}
	
	

	@Override
	public  void addRegistrarListener(CallbackData listener) 
	{
		try
		{
			outputProtocol.a(new y.a.a.l.h("addRegistrarListener", (byte)1, ++sequenceId));
			RegisterRegistrarListenerArgs registrarListenerArgs = new RegisterRegistrarListenerArgs(listener);
			StructHelper.writeStructBegin("addRegistrarListener_args", outputProtocol);
			if (registrarListenerArgs.listener != null) {
				outputProtocol.a(RegisterRegistrarListenerArgs.LISTENER_FIELD_DESC);
				registrarListenerArgs.listener.b(outputProtocol);
				outputProtocol.v();
			}
			outputProtocol.w();
			outputProtocol.B();
			outputProtocol.z();
			outputProtocol.a_5.b();
			
			y.a.a.l.h msg = inputProtocol.o();
			
			if (msg.b==3){
				y.a.a.c x = y.a.a.c.b(inputProtocol);
				inputProtocol.p();
				throw x;
			}
			
			if (msg.c != sequenceId){
				throw new y.a.a.c(4, "addRegistrarListener failed: out of sequence response");
			}
			
			inputProtocol.t();
			while (true) {
				byte type = inputProtocol.f().a;
				if (type == 0)
					break;
				y.a.a.l.l.a(inputProtocol, type, Integer.MAX_VALUE);
				inputProtocol.g();
			}
			inputProtocol.u();
			inputProtocol.p();
		}
		catch (Throwable t) { throw sneakyThrow(t); }
	}


	@Override
	public   List<Device> getKnownDevices(DescriptionFilter filter) 
	{
		
		try
		{
			outputProtocol.a(new y.a.a.l.h("getKnownDevices", (byte)1, ++sequenceId));
			FilterArgs deviceFilterArgs = new FilterArgs(filter);
			StructHelper.writeStructBegin("getKnownDevices_args", outputProtocol);
			if (deviceFilterArgs.filter != null) {
				outputProtocol.a(FilterArgs.FILTER_FIELD_DESC);
				deviceFilterArgs.filter.b(outputProtocol);
				outputProtocol.v();
			}
			outputProtocol.w();
			outputProtocol.B();
			outputProtocol.z();
			outputProtocol.a_5.b();
			
			y.a.a.l.h msg = inputProtocol.o();
			
			if (msg.b==3){
				y.a.a.c x = y.a.a.c.b(inputProtocol);
				inputProtocol.p();
				throw x;
			}
			
			if (msg.c != sequenceId){
				throw new y.a.a.c(4, "getKnownDevices failed: out of sequence response");
			}
			
			GetKnownDevicesResult  result = new  GetKnownDevicesResult();
			inputProtocol.t();
			while (true) {
				y.a.a.l.d field = inputProtocol.f();
				if (field.a == 0)
					break;
				if (field.b == 0 && field.a == 15) {
					y.a.a.l.f list = inputProtocol.k();
					// The list is stored in devices. An empty list returns normally, and only an
					// absent field 0 of type 15 ends in code 5.
					result.devices = new ArrayList<>(list.b);
					for (int i = 0; i < list.b; i++) {
						Device device = new Device();
						device.a(inputProtocol);
						result.devices.add(device);
					}
					inputProtocol.l();
				} else {
					y.a.a.l.l.a(inputProtocol, field.a, Integer.MAX_VALUE);
				}
				inputProtocol.g();
			}
			inputProtocol.u();
			inputProtocol.p();
			if (result.devices != null)
				return result.devices;
		
	
				throw new y.a.a.c(5, "getKnownDevices failed: unknown result");
			
		}
		catch (Throwable t) { throw sneakyThrow(t); }

		
	}
	
	
	
	
	@Override
	public   void verifyConnectivity(List<Device> devices) 
	{
		try
		{
			outputProtocol.a(new y.a.a.l.h("verifyConnectivity", (byte)1, ++sequenceId));
			DeviceList deviceListArgs = new DeviceList(devices);
			StructHelper.writeStructBegin("verifyConnectivity_args", outputProtocol);
			if (deviceListArgs.devices != null) {
				outputProtocol.a(DeviceList.DEVICES_FIELD_DESC);
				// list element type 12 is a struct
				outputProtocol.a(new y.a.a.l.f((byte)12, deviceListArgs.devices.size()));
				for (Device device : deviceListArgs.devices) {
					device.b(outputProtocol);
				}
				outputProtocol.x();
				outputProtocol.v();
			}
			outputProtocol.w();
			outputProtocol.B();
			outputProtocol.z();
			outputProtocol.a_5.b();
			
			y.a.a.l.h msg = inputProtocol.o();
			
			if (msg.b==3){
				y.a.a.c x = y.a.a.c.b(inputProtocol);
				inputProtocol.p();
				throw x;
			}
			
			if (msg.c != sequenceId){
				throw new y.a.a.c(4, "verifyConnectivity failed: out of sequence response");
			}
			
			inputProtocol.t();
			while (true) {
				byte type = inputProtocol.f().a;
				if (type == 0)
					break;
				y.a.a.l.l.a(inputProtocol, type, Integer.MAX_VALUE);
				inputProtocol.g();
			}
			inputProtocol.u();
			inputProtocol.p();
		}
		catch (Throwable t) { throw sneakyThrow(t); }
	}
	
	
	
	@Override
	public   List<ServiceDescription> getFilteredServices(DescriptionFilter filter) 
	{
		
		try
		{
			outputProtocol.a(new y.a.a.l.h("getFilteredServices", (byte)1, ++sequenceId));
			GetFilteredServicesArgs serviceFilterArgs = new GetFilteredServicesArgs(filter);
			StructHelper.writeStructBegin("getFilteredServices_args", outputProtocol);
			if (serviceFilterArgs.filter != null) {
				outputProtocol.a(GetFilteredServicesArgs.FILTER_FIELD_DESC);
				serviceFilterArgs.filter.b(outputProtocol);
				outputProtocol.v();
			}
			outputProtocol.w();
			outputProtocol.B();
			outputProtocol.z();
			outputProtocol.a_5.b();
			
			y.a.a.l.h msg = inputProtocol.o();
			
			if (msg.b==3){
				y.a.a.c x = y.a.a.c.b(inputProtocol);
				inputProtocol.p();
				throw x;
			}
			
			if (msg.c != sequenceId){
				throw new y.a.a.c(4, "getFilteredServices failed: out of sequence response");
			}
			
			GetFilteredServicesResult  result = new  GetFilteredServicesResult();
			inputProtocol.t();
			while (true) {
				y.a.a.l.d field = inputProtocol.f();
				if (field.a == 0)
					break;
				if (field.b == 0 && field.a == 15) {
					y.a.a.l.f list = inputProtocol.k();
					result.services = new ArrayList<>(list.b);
					for (int i = 0; i < list.b; i++) {
						ServiceDescription service = new ServiceDescription();
						service.a(inputProtocol);
						result.services.add(service);
					}
					inputProtocol.l();
				} else {
					y.a.a.l.l.a(inputProtocol, field.a, Integer.MAX_VALUE);
				}
				inputProtocol.g();
			}
			inputProtocol.u();
			inputProtocol.p();
			if (result.services != null)
				return result.services;
		
	
				throw new y.a.a.c(5, "getFilteredServices failed: unknown result");
			
		}
		catch (Throwable t) { throw sneakyThrow(t); }
 
		
	}
	
	@Override
	public   List<ServiceDescription> getServicesByDevice(Device device) 
	{
		
		try
		{
			outputProtocol.a(new y.a.a.l.h("getServicesByDevice", (byte)1, ++sequenceId));
			DeviceInfoHolder deviceInfoHolderArgs = new DeviceInfoHolder(device);
			StructHelper.writeStructBegin("getServicesByDevice_args", outputProtocol);
			if (deviceInfoHolderArgs.device != null) {
				outputProtocol.a(DeviceInfoHolder.DEVICE_FIELD_DESC);
				deviceInfoHolderArgs.device.b(outputProtocol);
				outputProtocol.v();
			}
			outputProtocol.w();
			outputProtocol.B();
			outputProtocol.z();
			outputProtocol.a_5.b();
			
			y.a.a.l.h msg = inputProtocol.o();
			
			if (msg.b==3){
				y.a.a.c x = y.a.a.c.b(inputProtocol);
				inputProtocol.p();
				throw x;
			}
			
			if (msg.c != sequenceId){
				throw new y.a.a.c(4, "getServicesByDevice failed: out of sequence response");
			}
			
			GetServicesByDeviceResult  result = new  GetServicesByDeviceResult();
			inputProtocol.t();
			while (true) {
				y.a.a.l.d field = inputProtocol.f();
				if (field.a == 0)
					break;
				if (field.b == 0 && field.a == 15) {
					y.a.a.l.f list = inputProtocol.k();
					result.services = new ArrayList<>(list.b);
					for (int i = 0; i < list.b; i++) {
						ServiceDescription service = new ServiceDescription();
						service.a(inputProtocol);
						result.services.add(service);
					}
					inputProtocol.l();
				} else {
					y.a.a.l.l.a(inputProtocol, field.a, Integer.MAX_VALUE);
				}
				inputProtocol.g();
			}
			inputProtocol.u();
			inputProtocol.p();
			if (result.services != null)
				return result.services;
		
	
				throw new y.a.a.c(5, "getServicesByDevice failed: unknown result");
			
		}
		catch (Throwable t) { throw sneakyThrow(t); }
 
		
	}
	
	@Override
	public   void clearDiscoveredCache() 
	{
		try
		{
			outputProtocol.a(new y.a.a.l.h("clearDiscoveredCache", (byte)1, ++sequenceId));
			StructHelper.writeEmptyStruct("clearDiscoveredCache_args", outputProtocol);
			outputProtocol.z();
			outputProtocol.a_5.b();
			
			y.a.a.l.h msg = inputProtocol.o();
			
			if (msg.b==3){
				y.a.a.c x = y.a.a.c.b(inputProtocol);
				inputProtocol.p();
				throw x;
			}
			
			if (msg.c != sequenceId){
				throw new y.a.a.c(4, "clearDiscoveredCache failed: out of sequence response");
			}
			
			inputProtocol.t();
			while (true) {
				byte type = inputProtocol.f().a;
				if (type == 0)
					break;
				y.a.a.l.l.a(inputProtocol, type, Integer.MAX_VALUE);
				inputProtocol.g();
			}
			inputProtocol.u();
			inputProtocol.p();
		}
		catch (Throwable t) { throw sneakyThrow(t); }
 
		
	}
	
	
	@Override
	public   void setDiscoverable(boolean discoverable, int time, List<String> explorerId) 
	{
		try
		{
			outputProtocol.a(new y.a.a.l.h("setDiscoverable", (byte)1, ++sequenceId));
			DiscoveryOptions discoveryOptionsArgs = new DiscoveryOptions(discoverable, time, explorerId);
			StructHelper.writeStructBegin("setDiscoverable_args", outputProtocol);
			// isDiscoverable and timeout are always written. Only explorerIds is optional, so a
			// null list turns off nothing except that field.
			outputProtocol.a(DiscoveryOptions.IS_DISCOVERABLE_FIELD_DESC);
			outputProtocol.a(discoveryOptionsArgs.isDiscoverable);
			outputProtocol.v();
			outputProtocol.a(DiscoveryOptions.TIMEOUT_FIELD_DESC);
			outputProtocol.a(discoveryOptionsArgs.timeout);
			outputProtocol.v();
			if (discoveryOptionsArgs.explorerIds != null) {
				outputProtocol.a(DiscoveryOptions.EXPLORER_IDS_FIELD_DESC);
				outputProtocol.a(new y.a.a.l.f((byte)11, discoveryOptionsArgs.explorerIds.size()));
				for (String s : discoveryOptionsArgs.explorerIds) {
					outputProtocol.a(s);
				}
				outputProtocol.x();
				outputProtocol.v();
			}
			outputProtocol.w();
			outputProtocol.B();
			outputProtocol.z();
			outputProtocol.a_5.b();
			
			y.a.a.l.h msg = inputProtocol.o();
			
			if (msg.b==3){
				y.a.a.c x = y.a.a.c.b(inputProtocol);
				inputProtocol.p();
				throw x;
			}
			
			if (msg.c != sequenceId){
				throw new y.a.a.c(4, "setDiscoverable failed: out of sequence response");
			}
			
			inputProtocol.t();
			while (true) {
				byte type = inputProtocol.f().a;
				if (type == 0)
					break;
				y.a.a.l.l.a(inputProtocol, type, Integer.MAX_VALUE);
				inputProtocol.g();
			}
			inputProtocol.u();
			inputProtocol.p();
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
		
	}
	
	@Override
	public   void registerDataExporter(ServiceDescription description, List<String> connectionHints) 
	{
		
		try
		{
			outputProtocol.a(new y.a.a.l.h("registerDataExporter", (byte)1, ++sequenceId));
			RegisterDataExporterArgs registerDataExporterArgs = new  RegisterDataExporterArgs(description, connectionHints);
			StructHelper.writeStructBegin("registerDataExporter_args", outputProtocol);
			if (registerDataExporterArgs.description != null) {
				outputProtocol.a(RegisterDataExporterArgs.DESCRIPTION_FIELD_DESC);
				registerDataExporterArgs.description.b(outputProtocol);
				outputProtocol.v();
			}
			if (registerDataExporterArgs.explorerIds != null) {
				outputProtocol.a(RegisterDataExporterArgs.EXPLORER_IDS_FIELD_DESC);
				outputProtocol.a(new y.a.a.l.f((byte)11, registerDataExporterArgs.explorerIds.size()));
				for (String s : registerDataExporterArgs.explorerIds) {
					outputProtocol.a(s);
				}
				outputProtocol.x();
				outputProtocol.v();
			}
			outputProtocol.w();
			outputProtocol.B();
			outputProtocol.z();
			outputProtocol.a_5.b();
			
			y.a.a.l.h msg = inputProtocol.o();
			
			if (msg.b==3){
				y.a.a.c x = y.a.a.c.b(inputProtocol);
				inputProtocol.p();
				throw x;
			}
			
			if (msg.c != sequenceId){
				throw new y.a.a.c(4, "registerDataExporter failed: out of sequence response");
			}
			
			inputProtocol.t();
			while (true) {
				byte type = inputProtocol.f().a;
				if (type == 0)
					break;
				y.a.a.l.l.a(inputProtocol, type, Integer.MAX_VALUE);
				inputProtocol.g();
			}
			inputProtocol.u();
			inputProtocol.p();
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
		
	}
	
	@Override
	public   void deregisterDataExporter(ServiceDescription description) 
	{		
		try
		{
			outputProtocol.a(new y.a.a.l.h("deregisterDataExporter", (byte)1, ++sequenceId));
			DataExporterArgs deregisterDataExporterArgs = new   DataExporterArgs(description);
			StructHelper.writeStructBegin("deregisterDataExporter_args", outputProtocol);
			// The argument is sent under DATA_EXPORTER_FIELD_DESC, and a null description leaves
			// the struct with no fields.
			if (deregisterDataExporterArgs.dataExporter != null) {
				outputProtocol.a(DataExporterArgs.DATA_EXPORTER_FIELD_DESC);
				deregisterDataExporterArgs.dataExporter.b(outputProtocol);
				outputProtocol.v();
			}
			outputProtocol.w();
			outputProtocol.B();
			outputProtocol.z();
			outputProtocol.a_5.b();

			y.a.a.l.h msg = inputProtocol.o();
			
			if (msg.b==3){
				y.a.a.c x = y.a.a.c.b(inputProtocol);
				inputProtocol.p();
				throw x;
			}
			
			if (msg.c != sequenceId){
				throw new y.a.a.c(4, "deregisterDataExporter failed: out of sequence response");
			}
			
			inputProtocol.t();
			while (true) {
				byte type = inputProtocol.f().a;
				if (type == 0)
					break;
				y.a.a.l.l.a(inputProtocol, type, Integer.MAX_VALUE);
				inputProtocol.g();
			}
			inputProtocol.u();
			inputProtocol.p();
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
	
		
		
	}
	

	/**
	 * Rethrows any Throwable, checked ones included, without declaring it, because the cast to T
	 * is erased at runtime. The RuntimeException return type only lets callers write "throw
	 * sneakyThrow(t)" so the compiler sees the method end. It never returns. Every exception from
	 * a call leaves unchanged and unwrapped, including the code 4 and code 5 ones built in the try
	 * blocks.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	    throw (T)t;
	}
	
	
    /**
     * Both protocols are public and can be swapped between calls. Changing either one during a
     * call splits that call's request and reply across different objects.
     */
    public y.a.a.l.i inputProtocol;
    public y.a.a.l.i outputProtocol;
    /**
     * Starts at 0, so the first request on a new client carries 1. Every call increments it before
     * writing. After Integer.MAX_VALUE it wraps to Integer.MIN_VALUE, and the reply check still
     * works because both sides compare the same wrapped int. Assigning it from outside between
     * writing a request and reading its reply makes that call fail with code 4.
     */
    public int sequenceId;
    
    
}
