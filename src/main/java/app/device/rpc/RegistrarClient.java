/*
 * Sends remote calls for a registry of devices, services, explorers and callbacks over Apache
 * Thrift, and decodes the replies. Every public method runs the same blocking round trip on one
 * shared protocol pair. It bumps sequenceId, writes a call message with an args struct and
 * flushes. It then reads the next message as its reply, rejects exception replies and mismatched
 * ids, and decodes field 0 or skips the body. Because each call takes the very next incoming
 * message as its own reply, calls on one client must run one after another. sneakyThrow lets
 * checked Thrift and I/O errors leave methods whose signatures declare none.
 */
package app.device.rpc;

import media.common.thrift.util.StructHelper;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements DescriptionBuilder by serializing each request by hand on the protocols held in this
 * class's own public fields. Every method touches those fields and sequenceId in the same fixed
 * order: write, flush, read header, check, read body.
 */
public class RegistrarClient extends org.apache.thrift.TServiceClient implements DescriptionBuilder {

	/**
	 * Lets code that works with a TServiceClientFactory build this client; both overloads return a
	 * new RegistrarClient and keep no state of their own.
	 */
	public static class ClientFactory implements org.apache.thrift.TServiceClientFactory 
	{
		
		/**
		 * With one protocol, the same object is used for input and output, so requests and replies
		 * share a single protocol and its transport.
		 */
		@Override
		public  org.apache.thrift.TServiceClient getClient(org.apache.thrift.protocol.TProtocol protocol)
		{ return new RegistrarClient(protocol, protocol); }

		/**
		 * Separate input and output protocols let replies be read from a different protocol object
		 * than the one requests are written to.
		 */
		@Override
		public  org.apache.thrift.TServiceClient getClient(org.apache.thrift.protocol.TProtocol iprot, org.apache.thrift.protocol.TProtocol oprot)
		{ return new RegistrarClient(iprot, oprot); }
	
	}

	/**
	 * Passes the pair to TServiceClient and also stores it in inputProtocol and outputProtocol,
	 * which all request and reply code below uses; sequenceId starts at the int default of 0, so
	 * the first call sends id 1.
	 */
	public RegistrarClient(org.apache.thrift.protocol.TProtocol jIprotocol, org.apache.thrift.protocol.TProtocol jOprotocol)
	{
		super(jIprotocol, jOprotocol);
		// These public fields are what every method reads and writes; since they are public,
		// replacing them changes where later calls write and read.
		inputProtocol = jIprotocol;
		outputProtocol = jOprotocol;
	}
	
	
	@Override
	public   CallbackData registerCallback(String ipAddress, String portNo, int protocolType, short port, int listenerId) 
	{

		try {
			// Message type 1 is Thrift's call type. The pre-increment gives this request a fresh
			// id for the reply check below; after Integer.MAX_VALUE the int wraps to
			// Integer.MIN_VALUE, and the check still compares like with like.
			outputProtocol.writeMessageBegin(new org.apache.thrift.protocol.TMessage("registerCallback", (byte)1, ++sequenceId));
			// The five arguments go into the args object in order and are written back out from
			// its fields host, name, flags, port and timeout, each under that type's own field
			// descriptor.
			RegisterCallbackArgs registerCallbackArgs = new RegisterCallbackArgs(ipAddress, portNo, protocolType, port, listenerId);
			StructHelper.writeStructBegin("registerCallback_args", outputProtocol);
			// A null string leaves its field out of the struct entirely, so the server sees it as
			// absent; the two ints and the short are primitives and are written on every call.
			if (registerCallbackArgs.host != null) {
				outputProtocol.writeFieldBegin(RegisterCallbackArgs.HOST_FIELD_DESC);
				outputProtocol.writeString(registerCallbackArgs.host);
				outputProtocol.writeFieldEnd();
			}
			if (registerCallbackArgs.name != null) {
				outputProtocol.writeFieldBegin(RegisterCallbackArgs.NAME_FIELD_DESC);
				outputProtocol.writeString(registerCallbackArgs.name);
				outputProtocol.writeFieldEnd();
			}
			outputProtocol.writeFieldBegin(RegisterCallbackArgs.FLAGS_FIELD_DESC);
			outputProtocol.writeI32(registerCallbackArgs.flags);
			outputProtocol.writeFieldEnd();
			outputProtocol.writeFieldBegin(RegisterCallbackArgs.PORT_FIELD_DESC);
			outputProtocol.writeI16(registerCallbackArgs.port);
			outputProtocol.writeFieldEnd();
			outputProtocol.writeFieldBegin(RegisterCallbackArgs.TIMEOUT_FIELD_DESC);
			outputProtocol.writeI32(registerCallbackArgs.timeout);
			outputProtocol.writeFieldEnd();
			// The stop marker ends the field list; without it the reader on the other side would
			// go on parsing the following bytes as more fields.
			outputProtocol.writeFieldStop();
			outputProtocol.writeStructEnd();
			outputProtocol.writeMessageEnd();
			// Flushing pushes the request onto the transport before the blocking read below; if
			// the transport buffers, the server would otherwise never receive the call and the
			// read would wait.
			outputProtocol.getTransport().flush();
			
			// Blocks until a reply header arrives and takes it as the reply to this call, which is
			// why two calls on one client must never interleave.
			org.apache.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
			
			// message type 3: the server answered with an exception
			if (msg.type==3){
				// The exception body is read and its message closed before throwing, which leaves
				// the stream at the start of the next message so later calls stay aligned.
				org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(inputProtocol);
				inputProtocol.readMessageEnd();
				throw x;
			}
			
			// A reply whose id differs from the one just sent, for example seqid 6 while
			// sequenceId is now 7, raises the out-of-sequence application error and leaves the
			// reply body unread.
			if (msg.seqid != sequenceId){			
				throw new org.apache.thrift.TApplicationException(4, "registerCallback failed: out of sequence response");
			}
			
			// Holds the decoded return value; success stays null unless a struct arrives in field
			// 0.
			RegisterCallbackResult result = new RegisterCallbackResult();
			inputProtocol.readStructBegin();
			// Reads fields until the stop marker, keeping only field 0 and skipping every other id
			// or type, so extra fields from the server do not break decoding.
			while (true) {
				org.apache.thrift.protocol.TField field = inputProtocol.readFieldBegin();
				// field type 0 ends the struct
				if (field.type == 0)
					break;
				// field id 0 carries the return value; type 12 is a struct
				if (field.id == 0 && field.type == 12) {
					result.success = new CallbackData();
					result.success.read(inputProtocol);
				} else {
					// Integer.MAX_VALUE as the depth limit lets skip descend through nested
					// containers and structs of any depth.
					org.apache.thrift.protocol.TProtocolUtil.skip(inputProtocol, field.type, Integer.MAX_VALUE);
				}
				inputProtocol.readFieldEnd();
			}
			inputProtocol.readStructEnd();
			inputProtocol.readMessageEnd();
			// A reply with no struct in field 0, such as a result struct holding only the stop
			// marker, ends in the missing-result application error instead of returning null.
			if (result.success !=null) 
				 return result.success;
			
			throw new  org.apache.thrift.TApplicationException(5, "registerCallback failed: unknown result");
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
	}
	
	/**
	 * Sends a ServiceDescription and a list of strings, and returns the ServiceDescription the
	 * server sends back in field 0.
	 */
	@Override
	public   ServiceDescription registerService(ServiceDescription description,List<String> connectionHints) 
	{
		try {
			outputProtocol.writeMessageBegin(new org.apache.thrift.protocol.TMessage("registerService", (byte)1, ++sequenceId));
			// The connection hints travel in the args field internalTransportsSupported; each of
			// the two fields is written only when non-null.
			ServiceRegistration registerServiceArgs = new ServiceRegistration(description, connectionHints);
			StructHelper.writeStructBegin("registerService_args", outputProtocol);
			if (registerServiceArgs.description != null) {
				outputProtocol.writeFieldBegin(ServiceRegistration.descriptionField);
				// The nested struct writes itself between the field markers, so its layout is
				// decided by ServiceDescription.write.
				registerServiceArgs.description.write(outputProtocol);
				outputProtocol.writeFieldEnd();
			}
			// A null list omits the field, while an empty list is written as a header of size 0
			// with no elements, so the server can tell the two cases apart.
			if (registerServiceArgs.internalTransportsSupported != null) {
				outputProtocol.writeFieldBegin(ServiceRegistration.internalTransportsField);
				// list element type 11 is a string
				outputProtocol.writeListBegin(new org.apache.thrift.protocol.TList((byte)11, registerServiceArgs.internalTransportsSupported.size()));
				// Elements follow the header in the list's iteration order; the header already
				// announced size(), so the list must not change while it is being written.
				for (String s : registerServiceArgs.internalTransportsSupported) {
					outputProtocol.writeString(s);
				}
				outputProtocol.writeListEnd();
				outputProtocol.writeFieldEnd();
			}
			outputProtocol.writeFieldStop();
			outputProtocol.writeStructEnd();
			outputProtocol.writeMessageEnd();
			outputProtocol.getTransport().flush();
			
			org.apache.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
			
			if (msg.type==3){
				org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(inputProtocol);
				inputProtocol.readMessageEnd();
				throw x;
			}
			
			if (msg.seqid != sequenceId){
				throw new org.apache.thrift.TApplicationException(4, "registerService failed: out of sequence response");
			}
			
			RegisterServiceResult result = new RegisterServiceResult();
			inputProtocol.readStructBegin();
			while (true) {
				org.apache.thrift.protocol.TField field = inputProtocol.readFieldBegin();
				if (field.type == 0)
					break;
				if (field.id == 0 && field.type == 12) {
					result.success = new ServiceDescription();
					result.success.read(inputProtocol);
				} else {
					org.apache.thrift.protocol.TProtocolUtil.skip(inputProtocol, field.type, Integer.MAX_VALUE);
				}
				inputProtocol.readFieldEnd();
			}
			inputProtocol.readStructEnd();
			inputProtocol.readMessageEnd();
			// As in the other value-returning calls, only a missing field 0 turns into the
			// missing-result error.
			if (result.success != null)
				return result.success;
		
	
				throw new  org.apache.thrift.TApplicationException(5, "registerService failed: unknown result");
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
	}
	
	/**
	 * Sends a search request and returns once the server acknowledges it; no results come back in
	 * this reply.
	 */
	@Override
	public  void search(ServiceDescription description,List<String> connectionHints) 
	{
		
		
		
		try {
			outputProtocol.writeMessageBegin(new org.apache.thrift.protocol.TMessage("search", (byte)1, ++sequenceId));
			// connectionHints is carried in the args field named explorerIds, written as a string
			// list when non-null.
			ServiceDetails  searchArgs = new ServiceDetails(description, connectionHints);
			StructHelper.writeStructBegin("search_args", outputProtocol);
			if (searchArgs.sd != null) {
				outputProtocol.writeFieldBegin(ServiceDetails.sdField);
				searchArgs.sd.write(outputProtocol);
				outputProtocol.writeFieldEnd();
			}
			if (searchArgs.explorerIds != null) {
				outputProtocol.writeFieldBegin(ServiceDetails.explorerIdsField);
				outputProtocol.writeListBegin(new org.apache.thrift.protocol.TList((byte)11, searchArgs.explorerIds.size()));
				for (String s : searchArgs.explorerIds) {
					outputProtocol.writeString(s);
				}
				outputProtocol.writeListEnd();
				outputProtocol.writeFieldEnd();
			}
			outputProtocol.writeFieldStop();
			outputProtocol.writeStructEnd();
			outputProtocol.writeMessageEnd();
			outputProtocol.getTransport().flush();
			
			org.apache.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
			
			if (msg.type==3){
				org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(inputProtocol);
				inputProtocol.readMessageEnd();
				throw x;
			}
			
			// This check runs before any of the body is read, so a mismatched reply also leaves
			// its fields on the stream.
			if (msg.seqid != sequenceId){
				throw new org.apache.thrift.TApplicationException(4, "search failed: out of sequence response");
			}
			
			// the reply has no fields; skip whatever arrives
			inputProtocol.readStructBegin();
			// Only moves past the reply's fields: for each one it reads the type, skips the value
			// and closes the field, and it stops at the stop marker without reading further.
			while (true) {
				byte type = inputProtocol.readFieldBegin().type;
				if (type == 0)
					break;
				org.apache.thrift.protocol.TProtocolUtil.skip(inputProtocol, type, Integer.MAX_VALUE);
				inputProtocol.readFieldEnd();
			}
			inputProtocol.readStructEnd();
			inputProtocol.readMessageEnd();
			// Reaching this return means the reply was neither an exception nor out of sequence;
			// any fields it carried were discarded.
			return;
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
		
	}
	
	/**
	 * Takes no arguments and returns the list of strings found in field 0 of the reply.
	 */
	@Override
	public   List<String> getAvailableExplorers() 
	{
		
		try {
			outputProtocol.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getAvailableExplorers", (byte)1, ++sequenceId));
			// The empty args struct is written wholly by StructHelper.writeEmptyStruct, so the
			// message is closed directly after it.
			StructHelper.writeEmptyStruct("getAvailableExplorers_args", outputProtocol);
			outputProtocol.writeMessageEnd();
			outputProtocol.getTransport().flush();
			
			org.apache.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
			
			if (msg.type==3){
				org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(inputProtocol);
				inputProtocol.readMessageEnd();
				throw x;
			}
			
			if (msg.seqid != sequenceId){
				throw new org.apache.thrift.TApplicationException(4, "getAvailableExplorers failed: out of sequence response");
			}
			
			// success stays null unless field 0 arrives typed as a list.
			GetAvailableExplorersResult result = new   GetAvailableExplorersResult();
			inputProtocol.readStructBegin();
			while (true) {
				org.apache.thrift.protocol.TField field = inputProtocol.readFieldBegin();
				if (field.type == 0)
					break;
				// type 15 is a list
				if (field.id == 0 && field.type == 15) {
					// The header's size both presizes the ArrayList and counts the reads: a header
					// of size 3 yields three strings, and size 0 gives an empty list, which is
					// returned rather than treated as a missing result.
					org.apache.thrift.protocol.TList list = inputProtocol.readListBegin();
					result.success = new ArrayList<>(list.size);
					for (int i = 0; i < list.size; i++) {
						result.success.add(inputProtocol.readString());
					}
					inputProtocol.readListEnd();
				} else {
					org.apache.thrift.protocol.TProtocolUtil.skip(inputProtocol, field.type, Integer.MAX_VALUE);
				}
				inputProtocol.readFieldEnd();
			}
			inputProtocol.readStructEnd();
			inputProtocol.readMessageEnd();
			if (result.success != null)
				return result.success;
		
	
				throw new  org.apache.thrift.TApplicationException(5, "getAvailableExplorers failed: unknown result");
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		

		
	}
	
	/**
	 * Sends the CallbackData to be removed; the reply carries no value and is only consumed.
	 */
	@Override
	public  void deregisterCallback(CallbackData listenerData) 
	{
		
		try {
			outputProtocol.writeMessageBegin(new org.apache.thrift.protocol.TMessage("deregisterCallback", (byte)1, ++sequenceId));
			// A null listenerData leaves the callback field out, producing a struct that contains
			// only the stop marker.
			CallbackArgs unregisterCallbackArgs = new CallbackArgs(listenerData);
			StructHelper.writeStructBegin("deregisterCallback_args", outputProtocol);
			if (unregisterCallbackArgs.callback != null) {
				outputProtocol.writeFieldBegin(CallbackArgs.callbackField);
				unregisterCallbackArgs.callback.write(outputProtocol);
				outputProtocol.writeFieldEnd();
			}
			outputProtocol.writeFieldStop();
			outputProtocol.writeStructEnd();
			outputProtocol.writeMessageEnd();
			outputProtocol.getTransport().flush();
			
			org.apache.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
			
			if (msg.type==3){
				org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(inputProtocol);
				inputProtocol.readMessageEnd();
				throw x;
			}
			
			if (msg.seqid != sequenceId){
				throw new org.apache.thrift.TApplicationException(4, "deregisterCallback failed: out of sequence response");
			}
			
			// Reading the body to the end even though nothing is kept leaves the stream at the
			// next message boundary.
			inputProtocol.readStructBegin();
			while (true) {
				byte type = inputProtocol.readFieldBegin().type;
				if (type == 0)
					break;
				org.apache.thrift.protocol.TProtocolUtil.skip(inputProtocol, type, Integer.MAX_VALUE);
				inputProtocol.readFieldEnd();
			}
			inputProtocol.readStructEnd();
			inputProtocol.readMessageEnd();
			return ;
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
	}
	
	/**
	 * Sends a session id string and returns the string found in field 0 of the reply.
	 */
	@Override
	public   String getAppId(String sessionId) 
	{
		
		try {
			outputProtocol.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getAppId", (byte)1, ++sequenceId));
			SessionRequest getAppIdArgs = new SessionRequest(sessionId);
			StructHelper.writeStructBegin("getAppId_args", outputProtocol);
			// A null sessionId is sent as a struct with no fields rather than as an empty string.
			if (getAppIdArgs.sid != null) {
				outputProtocol.writeFieldBegin(SessionRequest.sidField);
				outputProtocol.writeString(getAppIdArgs.sid);
				outputProtocol.writeFieldEnd();
			}
			outputProtocol.writeFieldStop();
			outputProtocol.writeStructEnd();
			outputProtocol.writeMessageEnd();
			outputProtocol.getTransport().flush();
			
			org.apache.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
			
			if (msg.type==3){
				org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(inputProtocol);
				inputProtocol.readMessageEnd();
				throw x;
			}
			
			if (msg.seqid != sequenceId){
				throw new org.apache.thrift.TApplicationException(4, "getAppId failed: out of sequence response");
			}
			
			GetAppIdResult  result = new GetAppIdResult();
			inputProtocol.readStructBegin();
			while (true) {
				org.apache.thrift.protocol.TField field = inputProtocol.readFieldBegin();
				if (field.type == 0)
					break;
				// type 11 is a string
				if (field.id == 0 && field.type == 11) {
					// Only a field 0 typed as a string is taken; the same id with any other type
					// is skipped, leaving success null and leading to the missing-result error.
					result.success = inputProtocol.readString();
				} else {
					org.apache.thrift.protocol.TProtocolUtil.skip(inputProtocol, field.type, Integer.MAX_VALUE);
				}
				inputProtocol.readFieldEnd();
			}
			inputProtocol.readStructEnd();
			inputProtocol.readMessageEnd();
			if (result.success != null)
				return result.success;
		
	
				throw new  org.apache.thrift.TApplicationException(5, "getAppId failed: unknown result");
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
		
	}	
	
	
	/**
	 * Sends one id string and waits for an empty acknowledgement.
	 */
	@Override
	public   void whisperlinkConsumerInit(String appId) 
	{
		
		try
		{
			outputProtocol.writeMessageBegin(new org.apache.thrift.protocol.TMessage("whisperlinkConsumerInit", (byte)1, ++sequenceId));
			// IdRequest is the same args type that getConnectionInfo and getConnectionInfo2 use;
			// each writes only its id field, and only when non-null.
			IdRequest wlAppRegArgs = new IdRequest(appId);
			StructHelper.writeStructBegin("whisperlinkConsumerInit_args", outputProtocol);
			if (wlAppRegArgs.id != null) {
				outputProtocol.writeFieldBegin(IdRequest.idField);
				outputProtocol.writeString(wlAppRegArgs.id);
				outputProtocol.writeFieldEnd();
			}
			outputProtocol.writeFieldStop();
			outputProtocol.writeStructEnd();
			outputProtocol.writeMessageEnd();
			outputProtocol.getTransport().flush();
			
			org.apache.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
			
			if (msg.type==3){
				org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(inputProtocol);
				inputProtocol.readMessageEnd();
				throw x;
			}
			
			if (msg.seqid != sequenceId){
				throw new org.apache.thrift.TApplicationException(4, "whisperlinkConsumerInit failed: out of sequence response");
			}
			
			inputProtocol.readStructBegin();
			while (true) {
				byte type = inputProtocol.readFieldBegin().type;
				if (type == 0)
					break;
				org.apache.thrift.protocol.TProtocolUtil.skip(inputProtocol, type, Integer.MAX_VALUE);
				inputProtocol.readFieldEnd();
			}
			inputProtocol.readStructEnd();
			inputProtocol.readMessageEnd();
			return ;
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
		
	}	
	
	
	
	
	/**
	 * Sends a device id and returns the SearchResult struct found in field 0.
	 */
	@Override
	public   SearchResult getConnectionInfo(String deviceId) 
	{
		
			
		try
		{
			outputProtocol.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getConnectionInfo", (byte)1, ++sequenceId));
			IdRequest connectionInfoArgs = new IdRequest(deviceId);
			StructHelper.writeStructBegin("getConnectionInfo_args", outputProtocol);
			if (connectionInfoArgs.id != null) {
				outputProtocol.writeFieldBegin(IdRequest.idField);
				outputProtocol.writeString(connectionInfoArgs.id);
				outputProtocol.writeFieldEnd();
			}
			outputProtocol.writeFieldStop();
			outputProtocol.writeStructEnd();
			outputProtocol.writeMessageEnd();
			outputProtocol.getTransport().flush();
			
			org.apache.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
			
			if (msg.type==3){
				org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(inputProtocol);
				inputProtocol.readMessageEnd();
				throw x;
			}
			
			if (msg.seqid != sequenceId){
				throw new org.apache.thrift.TApplicationException(4, "getConnectionInfo failed: out of sequence response");
			}
			
			// ConnectionInfoResult is shared with getConnectionInfo2, which decodes the same reply
			// shape.
			ConnectionInfoResult result = new ConnectionInfoResult();
			inputProtocol.readStructBegin();
			while (true) {
				org.apache.thrift.protocol.TField field = inputProtocol.readFieldBegin();
				if (field.type == 0)
					break;
				if (field.id == 0 && field.type == 12) {
					result.success = new SearchResult();
					// The new SearchResult reads itself from the stream, consuming exactly its own
					// fields up to its own stop marker.
					result.success.read(inputProtocol);
				} else {
					org.apache.thrift.protocol.TProtocolUtil.skip(inputProtocol, field.type, Integer.MAX_VALUE);
				}
				inputProtocol.readFieldEnd();
			}
			inputProtocol.readStructEnd();
			inputProtocol.readMessageEnd();
			if (result.success != null)
				return result.success;
		
	
				throw new org.apache.thrift.TApplicationException(5, "getConnectionInfo failed: unknown result");
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
		
	}	
	
 
	
	/**
	 * Sends a device id in a Uuid2 args struct and returns the Device struct found in field 0.
	 */
	@Override
	public   Device getDevice(String deviceId) 
	{
		
			
		try
		{
			outputProtocol.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getDevice", (byte)1, ++sequenceId));
			// The id is written from Uuid2's uuid field under that type's own descriptor, unlike
			// the IdRequest-based calls that use idField.
			Uuid2 getDeviceArgs = new Uuid2(deviceId);
			StructHelper.writeStructBegin("getDevice_args", outputProtocol);
			if (getDeviceArgs.uuid != null) {
				outputProtocol.writeFieldBegin(Uuid2.UUID_FIELD_DESC);
				outputProtocol.writeString(getDeviceArgs.uuid);
				outputProtocol.writeFieldEnd();
			}
			outputProtocol.writeFieldStop();
			outputProtocol.writeStructEnd();
			outputProtocol.writeMessageEnd();
			outputProtocol.getTransport().flush();
			
			org.apache.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
			
			if (msg.type==3){
				org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(inputProtocol);
				inputProtocol.readMessageEnd();
				throw x;
			}
			
			if (msg.seqid != sequenceId){
				throw new org.apache.thrift.TApplicationException(4, "getDevice failed: out of sequence response");
			}
			
			GetDeviceResult result = new GetDeviceResult();
			inputProtocol.readStructBegin();
			while (true) {
				org.apache.thrift.protocol.TField field = inputProtocol.readFieldBegin();
				if (field.type == 0)
					break;
				if (field.id == 0 && field.type == 12) {
					result.success = new Device();
					result.success.read(inputProtocol);
				} else {
					org.apache.thrift.protocol.TProtocolUtil.skip(inputProtocol, field.type, Integer.MAX_VALUE);
				}
				inputProtocol.readFieldEnd();
			}
			inputProtocol.readStructEnd();
			inputProtocol.readMessageEnd();
			if (result.success != null)
				return result.success;
		
	
			throw new  org.apache.thrift.TApplicationException(5, "getDevice failed: unknown result");
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
		
	}	
	
	
	
	
	/**
	 * Takes no arguments and returns the list of ServiceDescription structs in field 0.
	 */
	@Override
	public  List<ServiceDescription> getLocalRegisteredServices() 
	{
		
			
		try
		{
			outputProtocol.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getLocalRegisteredServices", (byte)1, ++sequenceId));
			StructHelper.writeEmptyStruct("getLocalRegisteredServices_args", outputProtocol);
			outputProtocol.writeMessageEnd();
			outputProtocol.getTransport().flush();
			
			org.apache.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
			
			if (msg.type==3){
				org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(inputProtocol);
				inputProtocol.readMessageEnd();
				throw x;
			}
			
			if (msg.seqid != sequenceId){
				throw new org.apache.thrift.TApplicationException(4, "getLocalRegisteredServices failed: out of sequence response");
			}
			
			// This result type keeps the list in services rather than success; the null check
			// after the loop reads that same field.
			GetLocalRegisteredServicesResult result = new GetLocalRegisteredServicesResult();
			inputProtocol.readStructBegin();
			while (true) {
				org.apache.thrift.protocol.TField field = inputProtocol.readFieldBegin();
				if (field.type == 0)
					break;
				if (field.id == 0 && field.type == 15) {
					// For each element counted in the list header, a new ServiceDescription reads
					// itself from the stream, so the list holds the structs in the order the
					// server sent them.
					org.apache.thrift.protocol.TList list = inputProtocol.readListBegin();
					result.services = new ArrayList<>(list.size);
					for (int i = 0; i < list.size; i++) {
						ServiceDescription service = new ServiceDescription();
						service.read(inputProtocol);
						result.services.add(service);
					}
					inputProtocol.readListEnd();
				} else {
					org.apache.thrift.protocol.TProtocolUtil.skip(inputProtocol, field.type, Integer.MAX_VALUE);
				}
				inputProtocol.readFieldEnd();
			}
			inputProtocol.readStructEnd();
			inputProtocol.readMessageEnd();
			if (result.services != null)
				return result.services;
		
	
			throw new  org.apache.thrift.TApplicationException(5, "getLocalRegisteredServices failed: unknown result");
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
		
	}	
	
	
	/**
	 * Takes no arguments and returns the list of DeviceServices structs in field 0 of the reply.
	 */
	@Override
	public  List<DeviceServices> getAllServices() 
	{
		
			
		try
		{
			outputProtocol.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getAllServices", (byte)1, ++sequenceId));
			StructHelper.writeEmptyStruct("getAllServices_args", outputProtocol);
			outputProtocol.writeMessageEnd();
			outputProtocol.getTransport().flush();
			
			org.apache.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
			
			if (msg.type==3){
				org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(inputProtocol);
				inputProtocol.readMessageEnd();
				throw x;
			}
			
			if (msg.seqid != sequenceId){
				throw new org.apache.thrift.TApplicationException(4, "getAllServices failed: out of sequence response");
			}
			
			GetAllServicesResult  result = new  GetAllServicesResult();
			inputProtocol.readStructBegin();
			while (true) {
				org.apache.thrift.protocol.TField field = inputProtocol.readFieldBegin();
				if (field.type == 0)
					break;
				if (field.id == 0 && field.type == 15) {
					org.apache.thrift.protocol.TList list = inputProtocol.readListBegin();
					// Presized from the header count; a count of 0 still yields a non-null empty
					// list that is returned.
					result.success = new ArrayList<>(list.size);
					for (int i = 0; i < list.size; i++) {
						DeviceServices deviceServices = new DeviceServices();
						deviceServices.read(inputProtocol);
						result.success.add(deviceServices);
					}
					inputProtocol.readListEnd();
				} else {
					org.apache.thrift.protocol.TProtocolUtil.skip(inputProtocol, field.type, Integer.MAX_VALUE);
				}
				inputProtocol.readFieldEnd();
			}
			inputProtocol.readStructEnd();
			inputProtocol.readMessageEnd();
			if (result.success != null)
				return result.success;
		
	
			throw new  org.apache.thrift.TApplicationException(5, "getAllServices failed: unknown result");
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
		
	}	
	

	
	
	
	/**
	 * Decodes exactly like getConnectionInfo; only the method name in the call message differs, so
	 * any difference in the answer comes from the server.
	 */
	@Override
	public   SearchResult getConnectionInfo2(String deviceId) 
	{
		
			
		try
		{
			outputProtocol.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getConnectionInfo2", (byte)1, ++sequenceId));
			IdRequest getConnectionInfo2Args = new IdRequest(deviceId);
			StructHelper.writeStructBegin("getConnectionInfo2_args", outputProtocol);
			if (getConnectionInfo2Args.id != null) {
				outputProtocol.writeFieldBegin(IdRequest.idField);
				outputProtocol.writeString(getConnectionInfo2Args.id);
				outputProtocol.writeFieldEnd();
			}
			outputProtocol.writeFieldStop();
			outputProtocol.writeStructEnd();
			outputProtocol.writeMessageEnd();
			outputProtocol.getTransport().flush();
			
			org.apache.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
			
			if (msg.type==3){
				org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(inputProtocol);
				inputProtocol.readMessageEnd();
				throw x;
			}
			
			if (msg.seqid != sequenceId){
				throw new org.apache.thrift.TApplicationException(4, "getConnectionInfo2 failed: out of sequence response");
			}
			
			ConnectionInfoResult  result = new  ConnectionInfoResult();
			inputProtocol.readStructBegin();
			while (true) {
				org.apache.thrift.protocol.TField field = inputProtocol.readFieldBegin();
				if (field.type == 0)
					break;
				if (field.id == 0 && field.type == 12) {
					result.success = new SearchResult();
					result.success.read(inputProtocol);
				} else {
					org.apache.thrift.protocol.TProtocolUtil.skip(inputProtocol, field.type, Integer.MAX_VALUE);
				}
				inputProtocol.readFieldEnd();
			}
			inputProtocol.readStructEnd();
			inputProtocol.readMessageEnd();
			if (result.success != null)
				return result.success;
		
	
				throw new org.apache.thrift.TApplicationException(5, "getConnectionInfo2 failed: unknown result");
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
		
	}	
	
	/**
	 * Sends a listener in a ListenerArgs struct, the same args type addRegistrarListener uses, and
	 * waits for an empty acknowledgement.
	 */
	@Override
	public void removeRegistrarListener(CallbackData listener) 
	{
		
			
		try
		{
			outputProtocol.writeMessageBegin(new org.apache.thrift.protocol.TMessage("removeRegistrarListener", (byte)1, ++sequenceId));
			ListenerArgs listenerArgs = new ListenerArgs(listener);
			StructHelper.writeStructBegin("removeRegistrarListener_args", outputProtocol);
			// The listener field is written only when non-null; with a null listener the server
			// receives an empty struct.
			if (listenerArgs.listener != null) {
				outputProtocol.writeFieldBegin(ListenerArgs.listenerField);
				listenerArgs.listener.write(outputProtocol);
				outputProtocol.writeFieldEnd();
			}
			outputProtocol.writeFieldStop();
			outputProtocol.writeStructEnd();
			outputProtocol.writeMessageEnd();
			outputProtocol.getTransport().flush();
			
			org.apache.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
			
			if (msg.type==3){
				org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(inputProtocol);
				inputProtocol.readMessageEnd();
				throw x;
			}
			
			if (msg.seqid != sequenceId){
				throw new org.apache.thrift.TApplicationException(4, "removeRegistrarListener failed: out of sequence response");
			}
			
			inputProtocol.readStructBegin();
			while (true) {
				byte type = inputProtocol.readFieldBegin().type;
				if (type == 0)
					break;
				org.apache.thrift.protocol.TProtocolUtil.skip(inputProtocol, type, Integer.MAX_VALUE);
				inputProtocol.readFieldEnd();
			}
			inputProtocol.readStructEnd();
			inputProtocol.readMessageEnd();
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
		
	}	
	
		/**
		 * Takes no arguments and returns the list of Device structs in field 0.
		 */
		@Override
		public   List<Device> getDevicesAndAllExplorerRoutes() 
	{
		
			
		try
		{
			outputProtocol.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getDevicesAndAllExplorerRoutes", (byte)1, ++sequenceId));
			StructHelper.writeEmptyStruct("getDevicesAndAllExplorerRoutes_args", outputProtocol);
			outputProtocol.writeMessageEnd();
			outputProtocol.getTransport().flush();
			
			org.apache.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
			
			if (msg.type==3){
				org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(inputProtocol);
				inputProtocol.readMessageEnd();
				throw x;
			}
			
			if (msg.seqid != sequenceId){
				throw new org.apache.thrift.TApplicationException(4, "getDevicesAndAllExplorerRoutes failed: out of sequence response");
			}
			
			GetDevicesAndAllExplorerRoutesResult  result = new  GetDevicesAndAllExplorerRoutesResult();
			inputProtocol.readStructBegin();
			while (true) {
				org.apache.thrift.protocol.TField field = inputProtocol.readFieldBegin();
				if (field.type == 0)
					break;
				if (field.id == 0 && field.type == 15) {
					org.apache.thrift.protocol.TList list = inputProtocol.readListBegin();
					// Each element becomes a new Device that reads its own fields, so one
					// malformed element throws out of the whole call.
					result.success = new ArrayList<>(list.size);
					for (int i = 0; i < list.size; i++) {
						Device device = new Device();
						device.read(inputProtocol);
						result.success.add(device);
					}
					inputProtocol.readListEnd();
				} else {
					org.apache.thrift.protocol.TProtocolUtil.skip(inputProtocol, field.type, Integer.MAX_VALUE);
				}
				inputProtocol.readFieldEnd();
			}
			inputProtocol.readStructEnd();
			inputProtocol.readMessageEnd();
			if (result.success != null) {
				return result.success;
			}
			
	
				throw new org.apache.thrift.TApplicationException(5, "getDevicesAndAllExplorerRoutes failed: unknown result");
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
		
	}	
	
	/**
	 * Sends a ServiceDescription in a DescriptionArgs struct and waits for an empty
	 * acknowledgement.
	 */
	@Override
	public  void deregisterService(ServiceDescription description) 
	{	
		try
		{
			outputProtocol.writeMessageBegin(new org.apache.thrift.protocol.TMessage("deregisterService", (byte)1, ++sequenceId));
			DescriptionArgs deregisterServiceArgs = new DescriptionArgs(description);
			StructHelper.writeStructBegin("deregisterService_args", outputProtocol);
			if (deregisterServiceArgs.description != null) {
				outputProtocol.writeFieldBegin(DescriptionArgs.descriptionField);
				deregisterServiceArgs.description.write(outputProtocol);
				outputProtocol.writeFieldEnd();
			}
			outputProtocol.writeFieldStop();
			outputProtocol.writeStructEnd();
			outputProtocol.writeMessageEnd();
			outputProtocol.getTransport().flush();
			
			org.apache.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
			
			if (msg.type==3){
				org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(inputProtocol);
				inputProtocol.readMessageEnd();
				throw x;
			}
			
			if (msg.seqid != sequenceId){
				throw new org.apache.thrift.TApplicationException(4, "deregisterService failed: out of sequence response");
			}
			
			inputProtocol.readStructBegin();
			while (true) {
				byte type = inputProtocol.readFieldBegin().type;
				if (type == 0)
					break;
				org.apache.thrift.protocol.TProtocolUtil.skip(inputProtocol, type, Integer.MAX_VALUE);
				inputProtocol.readFieldEnd();
			}
			inputProtocol.readStructEnd();
			inputProtocol.readMessageEnd();
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
		
	}	

	/**
	 * Sends a query struct, a list of explorer id strings and a boolean, then waits for an empty
	 * acknowledgement.
	 */
	@Override
	public   void searchAll(ServiceDescription query, List<String> explorerIds,boolean flag) 
	{
		try
		{
			outputProtocol.writeMessageBegin(new org.apache.thrift.protocol.TMessage("searchAll", (byte)1, ++sequenceId));
			// flag is stored as accountOnly and, being primitive, is written on every call even
			// when the other two fields are null.
			ServiceQuery serviceQueryArgs = new ServiceQuery(query, explorerIds, flag);
			StructHelper.writeStructBegin("searchAll_args", outputProtocol);
			if (serviceQueryArgs.sd != null) {
				outputProtocol.writeFieldBegin(ServiceQuery.sdField);
				serviceQueryArgs.sd.write(outputProtocol);
				outputProtocol.writeFieldEnd();
			}
			if (serviceQueryArgs.explorerIds != null) {
				outputProtocol.writeFieldBegin(ServiceQuery.explorerIdsField);
				outputProtocol.writeListBegin(new org.apache.thrift.protocol.TList((byte)11, serviceQueryArgs.explorerIds.size()));
				for (String s : serviceQueryArgs.explorerIds) {
					outputProtocol.writeString(s);
				}
				outputProtocol.writeListEnd();
				outputProtocol.writeFieldEnd();
			}
			outputProtocol.writeFieldBegin(ServiceQuery.accountOnlyField);
			outputProtocol.writeBool(serviceQueryArgs.accountOnly);
			outputProtocol.writeFieldEnd();
			outputProtocol.writeFieldStop();
			outputProtocol.writeStructEnd();
			outputProtocol.writeMessageEnd();
			outputProtocol.getTransport().flush();
			
			org.apache.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
			
			if (msg.type==3){
				org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(inputProtocol);
				inputProtocol.readMessageEnd();
				throw x;
			}
			
			if (msg.seqid != sequenceId){
				throw new org.apache.thrift.TApplicationException(4, "searchAll failed: out of sequence response");
			}
			
			inputProtocol.readStructBegin();
			while (true) {
				byte type = inputProtocol.readFieldBegin().type;
				if (type == 0)
					break;
				org.apache.thrift.protocol.TProtocolUtil.skip(inputProtocol, type, Integer.MAX_VALUE);
				inputProtocol.readFieldEnd();
			}
			inputProtocol.readStructEnd();
			inputProtocol.readMessageEnd();
		}
		catch (Throwable t) { throw sneakyThrow(t); }
	}
	
	
	/**
	 * Sends a list of explorer id strings; a null list sends a struct with no fields, while an
	 * empty list sends a zero-length list.
	 */
	@Override
	public   void cancelSearch(List<String> explorerId) 
	{
		try
		{
			outputProtocol.writeMessageBegin(new org.apache.thrift.protocol.TMessage("cancelSearch", (byte)1, ++sequenceId));
			ExplorerIdList explorerListArgs = new ExplorerIdList(explorerId);
			StructHelper.writeStructBegin("cancelSearch_args", outputProtocol);
			if (explorerListArgs.explorerIds != null) {
				outputProtocol.writeFieldBegin(ExplorerIdList.explorerIdsField);
				outputProtocol.writeListBegin(new org.apache.thrift.protocol.TList((byte)11, explorerListArgs.explorerIds.size()));
				for (String s : explorerListArgs.explorerIds) {
					outputProtocol.writeString(s);
				}
				outputProtocol.writeListEnd();
				outputProtocol.writeFieldEnd();
			}
			outputProtocol.writeFieldStop();
			outputProtocol.writeStructEnd();
			outputProtocol.writeMessageEnd();
			outputProtocol.getTransport().flush();
			
			org.apache.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
			
			if (msg.type==3){
				org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(inputProtocol);
				inputProtocol.readMessageEnd();
				throw x;
			}
			
			if (msg.seqid != sequenceId){
				throw new org.apache.thrift.TApplicationException(4, "cancelSearch failed: out of sequence response");
			}
			
			inputProtocol.readStructBegin();
			while (true) {
				byte type = inputProtocol.readFieldBegin().type;
				if (type == 0)
					break;
				org.apache.thrift.protocol.TProtocolUtil.skip(inputProtocol, type, Integer.MAX_VALUE);
				inputProtocol.readFieldEnd();
			}
			inputProtocol.readStructEnd();
			inputProtocol.readMessageEnd();
		}
		catch (Throwable t) { throw sneakyThrow(t); }
	}
	
	

	/**
	 * Sends a listener struct and waits for an empty acknowledgement; nothing about the listener
	 * is kept on this client.
	 */
	@Override
	public  void addRegistrarListener(CallbackData listener) 
	{
		try
		{
			outputProtocol.writeMessageBegin(new org.apache.thrift.protocol.TMessage("addRegistrarListener", (byte)1, ++sequenceId));
			ListenerArgs registrarListenerArgs = new ListenerArgs(listener);
			StructHelper.writeStructBegin("addRegistrarListener_args", outputProtocol);
			if (registrarListenerArgs.listener != null) {
				outputProtocol.writeFieldBegin(ListenerArgs.listenerField);
				registrarListenerArgs.listener.write(outputProtocol);
				outputProtocol.writeFieldEnd();
			}
			outputProtocol.writeFieldStop();
			outputProtocol.writeStructEnd();
			outputProtocol.writeMessageEnd();
			outputProtocol.getTransport().flush();
			
			org.apache.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
			
			if (msg.type==3){
				org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(inputProtocol);
				inputProtocol.readMessageEnd();
				throw x;
			}
			
			if (msg.seqid != sequenceId){
				throw new org.apache.thrift.TApplicationException(4, "addRegistrarListener failed: out of sequence response");
			}
			
			inputProtocol.readStructBegin();
			while (true) {
				byte type = inputProtocol.readFieldBegin().type;
				if (type == 0)
					break;
				org.apache.thrift.protocol.TProtocolUtil.skip(inputProtocol, type, Integer.MAX_VALUE);
				inputProtocol.readFieldEnd();
			}
			inputProtocol.readStructEnd();
			inputProtocol.readMessageEnd();
		}
		catch (Throwable t) { throw sneakyThrow(t); }
	}


	/**
	 * Sends a DescriptionFilter and returns the list of Device structs in field 0.
	 */
	@Override
	public   List<Device> getKnownDevices(DescriptionFilter filter) 
	{
		
		try
		{
			outputProtocol.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getKnownDevices", (byte)1, ++sequenceId));
			FilterArgs deviceFilterArgs = new FilterArgs(filter);
			StructHelper.writeStructBegin("getKnownDevices_args", outputProtocol);
			if (deviceFilterArgs.filter != null) {
				outputProtocol.writeFieldBegin(FilterArgs.filterField);
				deviceFilterArgs.filter.write(outputProtocol);
				outputProtocol.writeFieldEnd();
			}
			outputProtocol.writeFieldStop();
			outputProtocol.writeStructEnd();
			outputProtocol.writeMessageEnd();
			outputProtocol.getTransport().flush();
			
			org.apache.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
			
			if (msg.type==3){
				org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(inputProtocol);
				inputProtocol.readMessageEnd();
				throw x;
			}
			
			if (msg.seqid != sequenceId){
				throw new org.apache.thrift.TApplicationException(4, "getKnownDevices failed: out of sequence response");
			}
			
			GetKnownDevicesResult  result = new  GetKnownDevicesResult();
			inputProtocol.readStructBegin();
			while (true) {
				org.apache.thrift.protocol.TField field = inputProtocol.readFieldBegin();
				if (field.type == 0)
					break;
				if (field.id == 0 && field.type == 15) {
					org.apache.thrift.protocol.TList list = inputProtocol.readListBegin();
					// The list is kept in devices, which the check after the loop reads; an empty
					// list is returned, and only a missing field 0 raises the missing-result
					// error.
					result.devices = new ArrayList<>(list.size);
					for (int i = 0; i < list.size; i++) {
						Device device = new Device();
						device.read(inputProtocol);
						result.devices.add(device);
					}
					inputProtocol.readListEnd();
				} else {
					org.apache.thrift.protocol.TProtocolUtil.skip(inputProtocol, field.type, Integer.MAX_VALUE);
				}
				inputProtocol.readFieldEnd();
			}
			inputProtocol.readStructEnd();
			inputProtocol.readMessageEnd();
			if (result.devices != null)
				return result.devices;
		
	
				throw new org.apache.thrift.TApplicationException(5, "getKnownDevices failed: unknown result");
			
		}
		catch (Throwable t) { throw sneakyThrow(t); }

		
	}
	
	
	
	
	/**
	 * Sends a list of Device structs and waits for an empty acknowledgement.
	 */
	@Override
	public   void verifyConnectivity(List<Device> devices) 
	{
		try
		{
			outputProtocol.writeMessageBegin(new org.apache.thrift.protocol.TMessage("verifyConnectivity", (byte)1, ++sequenceId));
			DeviceList deviceListArgs = new DeviceList(devices);
			StructHelper.writeStructBegin("verifyConnectivity_args", outputProtocol);
			if (deviceListArgs.devices != null) {
				outputProtocol.writeFieldBegin(DeviceList.devicesField);
				// list element type 12 is a struct
				outputProtocol.writeListBegin(new org.apache.thrift.protocol.TList((byte)12, deviceListArgs.devices.size()));
				// Each Device writes itself in list order after a struct-typed header whose count
				// came from size(), so the count and the written elements must agree.
				for (Device device : deviceListArgs.devices) {
					device.write(outputProtocol);
				}
				outputProtocol.writeListEnd();
				outputProtocol.writeFieldEnd();
			}
			outputProtocol.writeFieldStop();
			outputProtocol.writeStructEnd();
			outputProtocol.writeMessageEnd();
			outputProtocol.getTransport().flush();
			
			org.apache.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
			
			if (msg.type==3){
				org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(inputProtocol);
				inputProtocol.readMessageEnd();
				throw x;
			}
			
			if (msg.seqid != sequenceId){
				throw new org.apache.thrift.TApplicationException(4, "verifyConnectivity failed: out of sequence response");
			}
			
			inputProtocol.readStructBegin();
			while (true) {
				byte type = inputProtocol.readFieldBegin().type;
				if (type == 0)
					break;
				org.apache.thrift.protocol.TProtocolUtil.skip(inputProtocol, type, Integer.MAX_VALUE);
				inputProtocol.readFieldEnd();
			}
			inputProtocol.readStructEnd();
			inputProtocol.readMessageEnd();
		}
		catch (Throwable t) { throw sneakyThrow(t); }
	}
	
	
	
	/**
	 * Sends a DescriptionFilter and returns the ServiceDescription list in field 0.
	 */
	@Override
	public   List<ServiceDescription> getFilteredServices(DescriptionFilter filter) 
	{
		
		try
		{
			outputProtocol.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getFilteredServices", (byte)1, ++sequenceId));
			// FilterArgs is the same args type getKnownDevices uses; only the method name and the
			// decoded element type differ.
			FilterArgs serviceFilterArgs = new FilterArgs(filter);
			StructHelper.writeStructBegin("getFilteredServices_args", outputProtocol);
			if (serviceFilterArgs.filter != null) {
				outputProtocol.writeFieldBegin(FilterArgs.filterField);
				serviceFilterArgs.filter.write(outputProtocol);
				outputProtocol.writeFieldEnd();
			}
			outputProtocol.writeFieldStop();
			outputProtocol.writeStructEnd();
			outputProtocol.writeMessageEnd();
			outputProtocol.getTransport().flush();
			
			org.apache.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
			
			if (msg.type==3){
				org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(inputProtocol);
				inputProtocol.readMessageEnd();
				throw x;
			}
			
			if (msg.seqid != sequenceId){
				throw new org.apache.thrift.TApplicationException(4, "getFilteredServices failed: out of sequence response");
			}
			
			GetFilteredServicesResult  result = new  GetFilteredServicesResult();
			inputProtocol.readStructBegin();
			while (true) {
				org.apache.thrift.protocol.TField field = inputProtocol.readFieldBegin();
				if (field.type == 0)
					break;
				if (field.id == 0 && field.type == 15) {
					org.apache.thrift.protocol.TList list = inputProtocol.readListBegin();
					result.success = new ArrayList<>(list.size);
					for (int i = 0; i < list.size; i++) {
						ServiceDescription service = new ServiceDescription();
						service.read(inputProtocol);
						result.success.add(service);
					}
					inputProtocol.readListEnd();
				} else {
					org.apache.thrift.protocol.TProtocolUtil.skip(inputProtocol, field.type, Integer.MAX_VALUE);
				}
				inputProtocol.readFieldEnd();
			}
			inputProtocol.readStructEnd();
			inputProtocol.readMessageEnd();
			if (result.success != null)
				return result.success;
		
	
				throw new org.apache.thrift.TApplicationException(5, "getFilteredServices failed: unknown result");
			
		}
		catch (Throwable t) { throw sneakyThrow(t); }
 
		
	}
	
	/**
	 * Sends one Device and returns the ServiceDescription list in field 0.
	 */
	@Override
	public   List<ServiceDescription> getServicesByDevice(Device device) 
	{
		
		try
		{
			outputProtocol.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getServicesByDevice", (byte)1, ++sequenceId));
			DeviceInfoHolder deviceInfoHolderArgs = new DeviceInfoHolder(device);
			StructHelper.writeStructBegin("getServicesByDevice_args", outputProtocol);
			if (deviceInfoHolderArgs.device != null) {
				outputProtocol.writeFieldBegin(DeviceInfoHolder.DEVICE_FIELD);
				deviceInfoHolderArgs.device.write(outputProtocol);
				outputProtocol.writeFieldEnd();
			}
			outputProtocol.writeFieldStop();
			outputProtocol.writeStructEnd();
			outputProtocol.writeMessageEnd();
			outputProtocol.getTransport().flush();
			
			org.apache.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
			
			if (msg.type==3){
				org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(inputProtocol);
				inputProtocol.readMessageEnd();
				throw x;
			}
			
			if (msg.seqid != sequenceId){
				throw new org.apache.thrift.TApplicationException(4, "getServicesByDevice failed: out of sequence response");
			}
			
			// Reuses GetFilteredServicesResult because this reply has the same shape as
			// getFilteredServices: a list of ServiceDescription in field 0.
			GetFilteredServicesResult  result = new  GetFilteredServicesResult();
			inputProtocol.readStructBegin();
			while (true) {
				org.apache.thrift.protocol.TField field = inputProtocol.readFieldBegin();
				if (field.type == 0)
					break;
				if (field.id == 0 && field.type == 15) {
					org.apache.thrift.protocol.TList list = inputProtocol.readListBegin();
					result.success = new ArrayList<>(list.size);
					for (int i = 0; i < list.size; i++) {
						ServiceDescription service = new ServiceDescription();
						service.read(inputProtocol);
						result.success.add(service);
					}
					inputProtocol.readListEnd();
				} else {
					org.apache.thrift.protocol.TProtocolUtil.skip(inputProtocol, field.type, Integer.MAX_VALUE);
				}
				inputProtocol.readFieldEnd();
			}
			inputProtocol.readStructEnd();
			inputProtocol.readMessageEnd();
			if (result.success != null)
				return result.success;
		
	
				throw new org.apache.thrift.TApplicationException(5, "getServicesByDevice failed: unknown result");
			
		}
		catch (Throwable t) { throw sneakyThrow(t); }
 
		
	}
	
	/**
	 * Takes no arguments and waits for an empty acknowledgement.
	 */
	@Override
	public   void clearDiscoveredCache() 
	{
		try
		{
			outputProtocol.writeMessageBegin(new org.apache.thrift.protocol.TMessage("clearDiscoveredCache", (byte)1, ++sequenceId));
			StructHelper.writeEmptyStruct("clearDiscoveredCache_args", outputProtocol);
			outputProtocol.writeMessageEnd();
			outputProtocol.getTransport().flush();
			
			org.apache.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
			
			if (msg.type==3){
				org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(inputProtocol);
				inputProtocol.readMessageEnd();
				throw x;
			}
			
			if (msg.seqid != sequenceId){
				throw new org.apache.thrift.TApplicationException(4, "clearDiscoveredCache failed: out of sequence response");
			}
			
			inputProtocol.readStructBegin();
			while (true) {
				byte type = inputProtocol.readFieldBegin().type;
				if (type == 0)
					break;
				org.apache.thrift.protocol.TProtocolUtil.skip(inputProtocol, type, Integer.MAX_VALUE);
				inputProtocol.readFieldEnd();
			}
			inputProtocol.readStructEnd();
			inputProtocol.readMessageEnd();
		}
		catch (Throwable t) { throw sneakyThrow(t); }
 
		
	}
	
	
	/**
	 * Sends a boolean, an int and a list of explorer id strings, then waits for an empty
	 * acknowledgement.
	 */
	@Override
	public   void setDiscoverable(boolean discoverable, int time, List<String> explorerId) 
	{
		try
		{
			outputProtocol.writeMessageBegin(new org.apache.thrift.protocol.TMessage("setDiscoverable", (byte)1, ++sequenceId));
			DiscoveryOptions discoveryOptionsArgs = new DiscoveryOptions(discoverable, time, explorerId);
			StructHelper.writeStructBegin("setDiscoverable_args", outputProtocol);
			// isDiscoverable and timeout are primitives and are written on every call; only the
			// list can be left out, when it is null.
			outputProtocol.writeFieldBegin(DiscoveryOptions.isDiscoverableField);
			outputProtocol.writeBool(discoveryOptionsArgs.isDiscoverable);
			outputProtocol.writeFieldEnd();
			outputProtocol.writeFieldBegin(DiscoveryOptions.timeoutField);
			outputProtocol.writeI32(discoveryOptionsArgs.timeout);
			outputProtocol.writeFieldEnd();
			if (discoveryOptionsArgs.explorerIds != null) {
				outputProtocol.writeFieldBegin(DiscoveryOptions.explorerIdsField);
				outputProtocol.writeListBegin(new org.apache.thrift.protocol.TList((byte)11, discoveryOptionsArgs.explorerIds.size()));
				for (String s : discoveryOptionsArgs.explorerIds) {
					outputProtocol.writeString(s);
				}
				outputProtocol.writeListEnd();
				outputProtocol.writeFieldEnd();
			}
			outputProtocol.writeFieldStop();
			outputProtocol.writeStructEnd();
			outputProtocol.writeMessageEnd();
			outputProtocol.getTransport().flush();
			
			org.apache.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
			
			if (msg.type==3){
				org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(inputProtocol);
				inputProtocol.readMessageEnd();
				throw x;
			}
			
			if (msg.seqid != sequenceId){
				throw new org.apache.thrift.TApplicationException(4, "setDiscoverable failed: out of sequence response");
			}
			
			inputProtocol.readStructBegin();
			while (true) {
				byte type = inputProtocol.readFieldBegin().type;
				if (type == 0)
					break;
				org.apache.thrift.protocol.TProtocolUtil.skip(inputProtocol, type, Integer.MAX_VALUE);
				inputProtocol.readFieldEnd();
			}
			inputProtocol.readStructEnd();
			inputProtocol.readMessageEnd();
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
		
	}
	
	/**
	 * Sends a ServiceDescription and a list of strings, then waits for an empty acknowledgement.
	 */
	@Override
	public   void registerDataExporter(ServiceDescription description, List<String> connectionHints) 
	{
		
		try
		{
			outputProtocol.writeMessageBegin(new org.apache.thrift.protocol.TMessage("registerDataExporter", (byte)1, ++sequenceId));
			// connectionHints is written from the args field explorerIds, under this args type's
			// own field descriptors.
			RegisterDataExporterArgs registerDataExporterArgs = new  RegisterDataExporterArgs(description, connectionHints);
			StructHelper.writeStructBegin("registerDataExporter_args", outputProtocol);
			if (registerDataExporterArgs.description != null) {
				outputProtocol.writeFieldBegin(RegisterDataExporterArgs.DESCRIPTION_FIELD_DESC);
				registerDataExporterArgs.description.write(outputProtocol);
				outputProtocol.writeFieldEnd();
			}
			if (registerDataExporterArgs.explorerIds != null) {
				outputProtocol.writeFieldBegin(RegisterDataExporterArgs.EXPLORER_IDS_FIELD_DESC);
				outputProtocol.writeListBegin(new org.apache.thrift.protocol.TList((byte)11, registerDataExporterArgs.explorerIds.size()));
				for (String s : registerDataExporterArgs.explorerIds) {
					outputProtocol.writeString(s);
				}
				outputProtocol.writeListEnd();
				outputProtocol.writeFieldEnd();
			}
			outputProtocol.writeFieldStop();
			outputProtocol.writeStructEnd();
			outputProtocol.writeMessageEnd();
			outputProtocol.getTransport().flush();
			
			org.apache.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
			
			if (msg.type==3){
				org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(inputProtocol);
				inputProtocol.readMessageEnd();
				throw x;
			}
			
			if (msg.seqid != sequenceId){
				throw new org.apache.thrift.TApplicationException(4, "registerDataExporter failed: out of sequence response");
			}
			
			inputProtocol.readStructBegin();
			while (true) {
				byte type = inputProtocol.readFieldBegin().type;
				if (type == 0)
					break;
				org.apache.thrift.protocol.TProtocolUtil.skip(inputProtocol, type, Integer.MAX_VALUE);
				inputProtocol.readFieldEnd();
			}
			inputProtocol.readStructEnd();
			inputProtocol.readMessageEnd();
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
		
	}
	
	/**
	 * Sends one ServiceDescription and waits for an empty acknowledgement.
	 */
	@Override
	public   void deregisterDataExporter(ServiceDescription description) 
	{		
		try
		{
			outputProtocol.writeMessageBegin(new org.apache.thrift.protocol.TMessage("deregisterDataExporter", (byte)1, ++sequenceId));
			// The description is held as dataExporter and written only when non-null.
			DataExporterArgs deregisterDataExporterArgs = new   DataExporterArgs(description);
			StructHelper.writeStructBegin("deregisterDataExporter_args", outputProtocol);
			if (deregisterDataExporterArgs.dataExporter != null) {
				outputProtocol.writeFieldBegin(DataExporterArgs.dataExporterField);
				deregisterDataExporterArgs.dataExporter.write(outputProtocol);
				outputProtocol.writeFieldEnd();
			}
			outputProtocol.writeFieldStop();
			outputProtocol.writeStructEnd();
			outputProtocol.writeMessageEnd();
			outputProtocol.getTransport().flush();

			org.apache.thrift.protocol.TMessage msg = inputProtocol.readMessageBegin();
			
			if (msg.type==3){
				org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(inputProtocol);
				inputProtocol.readMessageEnd();
				throw x;
			}
			
			if (msg.seqid != sequenceId){
				throw new org.apache.thrift.TApplicationException(4, "deregisterDataExporter failed: out of sequence response");
			}
			
			inputProtocol.readStructBegin();
			while (true) {
				byte type = inputProtocol.readFieldBegin().type;
				if (type == 0)
					break;
				org.apache.thrift.protocol.TProtocolUtil.skip(inputProtocol, type, Integer.MAX_VALUE);
				inputProtocol.readFieldEnd();
			}
			inputProtocol.readStructEnd();
			inputProtocol.readMessageEnd();
		}
		catch (Throwable t) { throw sneakyThrow(t); }
		
	
		
		
	}
	

	/**
	 * Rethrows any Throwable unchanged. The cast to T is unchecked and erased, so checked
	 * TException and IOException pass through methods that declare nothing, and callers see the
	 * original exception type at run time. The RuntimeException return type only lets callers
	 * write throw sneakyThrow(t); the method never returns normally.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
	    throw (T)t;
	}
	
	
    /**
     * Protocol that replies are read from; set by the constructor and shared by every call.
     */
    public org.apache.thrift.protocol.TProtocol inputProtocol;
    /**
     * Protocol that requests are written to; with the single-protocol factory it is the same
     * object as inputProtocol.
     */
    public org.apache.thrift.protocol.TProtocol outputProtocol;
    /**
     * Id of the latest request, pre-incremented by each call and expected back in its reply; it is
     * a plain int with no synchronization, so calls on one client must be made one at a time.
     */
    public int sequenceId;
    
    
}
