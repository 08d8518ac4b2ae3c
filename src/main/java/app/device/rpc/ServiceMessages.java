/*
 * Carries two one-way notifications, refreshComplete and servicesUpdate, over Thrift between a
 * sender and a listener. Client implements ServiceListener by writing each call as a message on
 * its output protocol and flushing, without reading any reply. On the receiving side, Processor
 * reads one message, decodes its arguments through ServicesUpdate or Filter, and passes them to
 * its own ServiceListener handler. A call on a Client therefore ends as the same call on the
 * remote handler. The two argument classes only decode; encoding is done field by field inside
 * Client.
 */
package app.device.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ServiceMessages
{
  public static class Client extends org.apache.thrift.TServiceClient implements ServiceListener
  {
    /**
     * Output protocol for every call, taken from the second constructor argument.
     */
    public org.apache.thrift.protocol.TProtocol protocol;
    
    /**
     * Incremented before each send, so the first message carries sequence id 1 and later ones
     * count up from there.
     */
    public int sequenceId;
    
    /**
     * Builds Clients for Thrift's client factory interface; the one-protocol form uses the same
     * protocol for both reading and writing.
     */
    public static class ClientFactory implements org.apache.thrift.TServiceClientFactory
    {
      @Override
      public org.apache.thrift.TServiceClient getClient(org.apache.thrift.protocol.TProtocol iprot, org.apache.thrift.protocol.TProtocol oprot) {
        return new Client(iprot, oprot);
    }

    @Override
    public org.apache.thrift.TServiceClient getClient(org.apache.thrift.protocol.TProtocol prot)
      {
        return new Client(prot, prot);
      }
    }
    
    public Client(org.apache.thrift.protocol.TProtocol prot, org.apache.thrift.protocol.TProtocol oprot)
    {
      super(prot, oprot);
this.protocol = oprot;
    }

    /**
     * Writes a CALL message (type 1) named refreshComplete whose argument struct holds only field
     * 1, the filter map, then flushes the transport so the bytes go out at once. A null filter
     * sends an empty argument struct, which the receiver decodes as a null map.
     */
    @Override
    public void refreshComplete(Map<String, String> filter) throws org.apache.thrift.TException
    {
      org.apache.thrift.protocol.TMessage msgHeader = new org.apache.thrift.protocol.TMessage("refreshComplete", (byte) 1, ++this.sequenceId);
      this.protocol.writeMessageBegin(msgHeader);
      Filter msgArgs = new Filter(filter);
      org.apache.thrift.protocol.TProtocol prot = this.protocol;
      media.common.thrift.util.StructHelper.writeStructBegin("refreshComplete_args", prot);
      
      if (msgArgs.filter != null) {
          org.apache.thrift.protocol.TField fieldDesc = Filter.FILTER_FIELD_DESC;
          prot.writeFieldBegin(fieldDesc);
          // Map of string keys to string values (type 11 for both). The declared size must equal
          // the number of pairs written next, or the reader falls out of step.
          prot.writeMapBegin(new org.apache.thrift.protocol.TMap((byte) 11, (byte) 11, msgArgs.filter.size()));
          Iterator<Entry<String, String>> entries = msgArgs.filter.entrySet().iterator();
          
          while (entries.hasNext())
          {
            Entry<String, String> entry = entries.next();
            prot.writeString(entry.getKey());
            prot.writeString(entry.getValue());
          }
          
          prot.writeMapEnd();
          prot.writeFieldEnd();
      }
      
      prot.writeFieldStop();
      prot.writeStructEnd();
      this.protocol.writeMessageEnd();
      this.protocol.getTransport().flush();
    }

    /**
     * Same framing as refreshComplete, with a second field: a list of Callback structs (type 12),
     * each written by Callback.write. Either argument may be null, and a null one is left out of
     * the message.
     */
    @Override
    public void servicesUpdate(Map<String, String> filter, List<Callback> serviceEndpointList)
        throws org.apache.thrift.TException
    {
      org.apache.thrift.protocol.TMessage msgHeader = new org.apache.thrift.protocol.TMessage("servicesUpdate", (byte) 1, ++this.sequenceId);
      this.protocol.writeMessageBegin(msgHeader);
      ServicesUpdate msgArgs = new ServicesUpdate(filter, serviceEndpointList);
      org.apache.thrift.protocol.TProtocol prot = this.protocol;
      media.common.thrift.util.StructHelper.writeStructBegin("servicesUpdate_args", prot);
      
      if (msgArgs.filter != null) {
          org.apache.thrift.protocol.TField filterDesc = ServicesUpdate.FILTER_FIELD_DESC;
          prot.writeFieldBegin(filterDesc);
          prot.writeMapBegin(new org.apache.thrift.protocol.TMap((byte) 11, (byte) 11, msgArgs.filter.size()));
          Iterator<Entry<String, String>> entries = msgArgs.filter.entrySet().iterator();
          
          while (entries.hasNext())
          {
            Entry<String, String> entry = entries.next();
            prot.writeString(entry.getKey());
            prot.writeString(entry.getValue());
          }
          
          prot.writeMapEnd();
          prot.writeFieldEnd();
      }
      
      if (msgArgs.serviceEndpointList != null)
      {
          org.apache.thrift.protocol.TField listDesc = ServicesUpdate.SERVICE_ENDPOINT_LIST_FIELD_DESC;
          prot.writeFieldBegin(listDesc);
          // The declared count comes from size() before iterating, so the list must not change
          // while it is being written.
          prot.writeListBegin(new org.apache.thrift.protocol.TList((byte) 12, msgArgs.serviceEndpointList.size()));
          Iterator<Callback> endpoints = msgArgs.serviceEndpointList.iterator();
          
          while (endpoints.hasNext())
          {
            Callback endpoint = endpoints.next();
            endpoint.write(prot);
          }
          
          prot.writeListEnd();
          prot.writeFieldEnd();
      }
      
      prot.writeFieldStop();
      prot.writeStructEnd();
      this.protocol.writeMessageEnd();
      this.protocol.getTransport().flush();
    }
  }
  public static interface ServiceListener
  {
    void refreshComplete(Map<String, String> filter) throws org.apache.thrift.TException;
    
    void servicesUpdate(Map<String, String> filter, List<Callback> serviceEndpointList)
        throws org.apache.thrift.TException;
  }
  /**
   * Serves one incoming message per process call, dispatching by method name to handler. No reply
   * is written after a successful call, which matches the one-way Client.
   */
  public static class Processor<I extends ServiceListener> implements org.apache.thrift.TProcessor
  {
    public ServiceListener handler;
    
    public Processor(ServiceListener handler)
    {
      this.handler = handler;
    }

    @Override
    public boolean process(org.apache.thrift.protocol.TProtocol iprot, org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException
    {
      boolean success;
      // The sequence id is kept so that an error reply can be matched by the caller to the request
      // that caused it.
      org.apache.thrift.protocol.TMessage message = iprot.readMessageBegin();
      int seqId = message.seqid;
      
      try
      {
        success = true;
        if (message.name.equals("servicesUpdate"))
        {
          ServicesUpdate msgArgs = new ServicesUpdate();
          msgArgs.read(iprot);
          iprot.readMessageEnd();
          // The message end is consumed before the handler runs, so the input stream is already
          // positioned for the next message whatever the handler does.
          this.handler.servicesUpdate(msgArgs.filter, msgArgs.serviceEndpointList);
        }
        else if (message.name.equals("refreshComplete"))
        {
          Filter msgArgs = new Filter();
          msgArgs.read(iprot);
          iprot.readMessageEnd();
          this.handler.refreshComplete(msgArgs.filter);
        }
        else
        {
          // Unknown method: its whole argument struct is skipped to keep the input aligned. An
          // EXCEPTION message (type 3) carrying an unknown-method application error (type 1) is
          // then sent back, and process still returns true.
          org.apache.thrift.protocol.TProtocolUtil.skip(iprot, (byte) 12, Integer.MAX_VALUE);
          iprot.readMessageEnd();
          org.apache.thrift.TApplicationException exception = new org.apache.thrift.TApplicationException(1, "Invalid method name: \'" + message.name + "\'");
          oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage(message.name, (byte) 3, message.seqid));
          exception.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
        }
      }
      catch (org.apache.thrift.protocol.TProtocolException e)
      {
          // Only protocol decoding errors land here. They are answered with a protocol-error
          // application exception (type 7) and make process return false. Any other TException,
          // including one thrown by the handler, propagates to the caller.
          iprot.readMessageEnd();
          org.apache.thrift.TApplicationException exception = new org.apache.thrift.TApplicationException(7, e.getMessage());
          oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage(message.name, (byte) 3, seqId));
          exception.write(oprot);
          oprot.writeMessageEnd();
          oprot.getTransport().flush();
          success = false;
      }
      
      return success;
    }
  }
  /**
   * Decoded arguments of servicesUpdate: field 1 is a string-to-string map (type 13) and field 2 a
   * list of Callback structs (type 15).
   */
  public static final class ServicesUpdate implements Serializable
  {
    public static final org.apache.thrift.protocol.TField FILTER_FIELD_DESC = new org.apache.thrift.protocol.TField("filter", (byte) 13, (short)1);
    public static final org.apache.thrift.protocol.TField SERVICE_ENDPOINT_LIST_FIELD_DESC = new org.apache.thrift.protocol.TField("serviceEndpointList", (byte) 15, (short)2);
    public Map<String, String> filter;
    public List<Callback> serviceEndpointList;
    
    public ServicesUpdate() {}
    public ServicesUpdate(Map<String, String> filter, List<Callback> serviceEndpointList)
    {
      this.filter = filter;
      this.serviceEndpointList = serviceEndpointList;
    }

    /**
     * Reads fields until the stop marker, replacing filter or serviceEndpointList with a new
     * collection each time its id arrives with the expected type; other ids or types are skipped.
     */
    public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException
    {
      iprot.readStructBegin();
      while (true)
      {
        org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
        if (field.type == 0)
        {
            break;
        }
        switch (field.id)
        {
          case 1:
            org.apache.thrift.protocol.TMap map;
            int index;
            if (field.type == 13)
            {
              map = iprot.readMapBegin();
              this.filter = new HashMap<String, String>();
              
              for (index = 0; index < map.size; ++index)
              {
                String key = iprot.readString();
                String value = iprot.readString();
                // A key repeated in the input keeps the last value read, since put overwrites the
                // earlier one.
                this.filter.put(key, value);
              }
              
              iprot.readMapEnd();
            }
            else
            {
                org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
            break;
            
          case 2:
            if (field.type == 15) {
                org.apache.thrift.protocol.TList list = iprot.readListBegin();
                this.serviceEndpointList = new ArrayList<Callback>();
                
                for (int position = 0; position < list.size; ++position)
                {
                  Callback endpoint = new Callback();
                  endpoint.read(iprot);
                  this.serviceEndpointList.add(endpoint);
                }
                
                iprot.readListEnd();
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
    }
  }
  
  /**
   * Decoded argument of refreshComplete. The client reuses this field descriptor when writing, so
   * both ends agree on id 1 and map type 13.
   */
  public static final class Filter implements Serializable
  {
    public static final org.apache.thrift.protocol.TField FILTER_FIELD_DESC = new org.apache.thrift.protocol.TField("filter",
        (byte) 13, (short)1);
    public Map<String, String> filter;
    public Filter(){}
    public Filter(Map<String,String> m){
      filter = m;
    }
    /**
     * Same loop as ServicesUpdate.read, limited to field 1. A message without that field leaves
     * filter null, and the handler then receives null.
     */
    public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException
    {
      iprot.readStructBegin();
      while(true){
        org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
        if(field.type == 0){
          break;
        }
        switch(field.id){
        case 1:
          if(field.type == 13){
            org.apache.thrift.protocol.TMap map = iprot.readMapBegin();
            filter = new HashMap<String,String>();
            for ( int index = 0; index < map.size; ++index){
              String key;
              String value;
              key = iprot.readString();
              value = iprot.readString();
              filter.put(key, value);
            }
            iprot.readMapEnd();
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE); }
          break;
        default:
          org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE); }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

    }

  }
}
