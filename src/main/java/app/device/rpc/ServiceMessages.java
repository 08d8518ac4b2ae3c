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
  /**
   * Both calls only write and flush. Neither waits for or reads a reply.
   */
  public static class Client implements y.a.a.j, ServiceListener
  {
    public y.a.a.l.i protocol;
    
    public int sequenceId;
    
    public static class ClientFactory implements y.a.a.k
    {
      @Override
      public y.a.a.j a(y.a.a.l.i prot)
      {
        // The same protocol serves both directions. The constructor keeps only the second
        // argument.
        return new Client(prot, prot);
      }
    }
    
    public Client(y.a.a.l.i prot, y.a.a.l.i oprot)
    {
      this.protocol = oprot;
    }

    @Override
    public void refreshComplete(Map<String, String> filter)
    {
      // The id is pre-incremented, so the first message sends 1. After Integer.MAX_VALUE the int
      // wraps to negative.
      y.a.a.l.h msgHeader = new y.a.a.l.h("refreshComplete", (byte) 1, ++this.sequenceId);
      this.protocol.a(msgHeader);
      Filter msgArgs = new Filter(filter);
      y.a.a.l.i prot = this.protocol;
      e.f.b.a.a.a("refreshComplete_args", prot);
      
      // A null filter is not written at all, so the receiver's Filter.read leaves it null and the
      // handler gets null, not an empty map.
      if (msgArgs.filter != null) {
          y.a.a.l.d fieldDesc = Filter.FILTER_FIELD_DESC;
          prot.a(fieldDesc);
          // The size is written up front and must equal the number of pairs that follow, so the
          // map must not change during the loop.
          prot.a(new y.a.a.l.g((byte) 11, (byte) 11, msgArgs.filter.size()));
          Iterator<Entry<String, String>> entries = msgArgs.filter.entrySet().iterator();
          
          while (entries.hasNext())
          {
            Entry<String, String> entry = entries.next();
            prot.a(entry.getKey());
            prot.a(entry.getValue());
          }
          
          prot.y();
          prot.v();
      }
      
      prot.w();
      prot.B();
      this.protocol.z();
      this.protocol.a_5.b();
    }

    @Override
    public void servicesUpdate(Map<String, String> filter, List<Callback> serviceEndpointList)
        throws y.a.a.l.j
    {
      y.a.a.l.h msgHeader = new y.a.a.l.h("servicesUpdate", (byte) 1, ++this.sequenceId);
      this.protocol.a(msgHeader);
      ServicesUpdate msgArgs = new ServicesUpdate(filter, serviceEndpointList);
      y.a.a.l.i prot = this.protocol;
      e.f.b.a.a.a("servicesUpdate_args", prot);
      
      if (msgArgs.filter != null) {
          y.a.a.l.d filterDesc = ServicesUpdate.FILTER_FIELD_DESC;
          prot.a(filterDesc);
          prot.a(new y.a.a.l.g((byte) 11, (byte) 11, msgArgs.filter.size()));
          Iterator<Entry<String, String>> entries = msgArgs.filter.entrySet().iterator();
          
          while (entries.hasNext())
          {
            Entry<String, String> entry = entries.next();
            prot.a(entry.getKey());
            prot.a(entry.getValue());
          }
          
          prot.y();
          prot.v();
      }
      
      if (msgArgs.serviceEndpointList != null)
      {
          y.a.a.l.d listDesc = ServicesUpdate.SERVICE_ENDPOINT_LIST_FIELD_DESC;
          prot.a(listDesc);
          prot.a(new y.a.a.l.f((byte) 12, msgArgs.serviceEndpointList.size()));
          Iterator<Callback> endpoints = msgArgs.serviceEndpointList.iterator();
          
          while (endpoints.hasNext())
          {
            Callback endpoint = endpoints.next();
            endpoint.write(prot);
          }
          
          prot.x();
          prot.v();
      }
      
      prot.w();
      prot.B();
      this.protocol.z();
      this.protocol.a_5.b();
    }
  }
  public static interface ServiceListener
  {
    void refreshComplete(Map<String, String> filter);
    
    void servicesUpdate(Map<String, String> filter, List<Callback> serviceEndpointList)
        throws y.a.a.l.j;
  }
  /**
   * Dispatch goes by method name. Only servicesUpdate and refreshComplete reach the handler.
   */
  public static class Processor<I extends ServiceListener> implements y.a.a.h
  {
    public ServiceListener handler;
    
    public Processor(ServiceListener handler)
    {
      this.handler = handler;
    }

    @Override
    public boolean a(y.a.a.l.i iprot, y.a.a.l.i oprot)
    {
      boolean success;
      y.a.a.l.h message = iprot.o();
      // The id is kept before dispatch so the error reply can carry it back.
      int seqId = message.c;
      
      try
      {
        success = true;
        // The arguments are fully read and the message ended before the handler runs.
        if (message.a.equals("servicesUpdate"))
        {
          ServicesUpdate msgArgs = new ServicesUpdate();
          msgArgs.read(iprot);
          iprot.p();
          this.handler.servicesUpdate(msgArgs.filter, msgArgs.serviceEndpointList);
        }
        else if (message.a.equals("refreshComplete"))
        {
          Filter msgArgs = new Filter();
          msgArgs.read(iprot);
          iprot.p();
          this.handler.refreshComplete(msgArgs.filter);
        }
        else
        {
          // For an unknown name the arguments are skipped, an exception reply with code 1 names
          // the method, and success stays true.
          y.a.a.l.l.a(iprot, (byte) 12, Integer.MAX_VALUE);
          iprot.p();
          y.a.a.c exception = new y.a.a.c(1, "Invalid method name: \'" + message.a + "\'");
          oprot.a(new y.a.a.l.h(message.a, (byte) 3, message.c));
          exception.a(oprot);
          oprot.z();
          oprot.a_5.b();
        }
      }
      catch (y.a.a.l.j e)
      {
          // Only this exception type is turned into a reply, using code 7. Any other exception
          // from the handler propagates. This is the only path that returns false.
          iprot.p();
          y.a.a.c exception = new y.a.a.c(7, e.getMessage());
          oprot.a(new y.a.a.l.h(message.a, (byte) 3, seqId));
          exception.a(oprot);
          oprot.z();
          oprot.a_5.b();
          success = false;
      }
      
      return success;
    }
  }
  public static final class ServicesUpdate implements Serializable
  {
    public static final y.a.a.l.d FILTER_FIELD_DESC = new y.a.a.l.d("filter", (byte) 13, (short)1);
    public static final y.a.a.l.d SERVICE_ENDPOINT_LIST_FIELD_DESC = new y.a.a.l.d("serviceEndpointList", (byte) 15, (short)2);
    public Map<String, String> filter;
    public List<Callback> serviceEndpointList;
    
    public ServicesUpdate() {}
    public ServicesUpdate(Map<String, String> filter, List<Callback> serviceEndpointList)
    {
      this.filter = filter;
      this.serviceEndpointList = serviceEndpointList;
    }

    /**
     * This follows the same field scheme as DeviceServices.read. Each map or list field replaces
     * any earlier value.
     */
    public void read(y.a.a.l.i iprot)
    {
      iprot.t();
      while (true)
      {
        y.a.a.l.d field = iprot.f();
        if (field.a == 0)
        {
            break;
        }
        switch (field.b)
        {
          case 1:
            y.a.a.l.g map;
            int index;
            if (field.a == 13)
            {
              map = iprot.m();
              this.filter = new HashMap<String, String>();
              
              // Duplicate keys in the stream collapse, and the last value wins.
              for (index = 0; index < map.c; ++index)
              {
                String key = iprot.s();
                String value = iprot.s();
                this.filter.put(key, value);
              }
              
              iprot.n();
            }
            else
            {
                y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
            }
            break;
            
          case 2:
            if (field.a == 15) {
                y.a.a.l.f list = iprot.k();
                this.serviceEndpointList = new ArrayList<Callback>();
                
                for (int position = 0; position < list.b; ++position)
                {
                  Callback endpoint = new Callback();
                  endpoint.read(iprot);
                  this.serviceEndpointList.add(endpoint);
                }
                
                iprot.l();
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
    }
  }
  
  /**
   * This holds the refreshComplete arguments. Its field id and type code match ServicesUpdate's
   * filter, so both encode the map the same way.
   */
  public static final class Filter implements Serializable
  {
    public static final y.a.a.l.d FILTER_FIELD_DESC = new y.a.a.l.d("filter",
        (byte) 13, (short)1);
    public Map<String, String> filter;
    public Filter(){}
    public Filter(Map<String,String> m){
      filter = m;
    }
    /**
     * Only field 1 with type 13 fills the map. Anything else is skipped, leaving filter null on a
     * new Filter.
     */
    public void read(y.a.a.l.i iprot)
    {
      iprot.t();
      while(true){
        y.a.a.l.d field = iprot.f();
        if(field.a == 0){
          break;
        }
        switch(field.b){
        case 1:
          if(field.a == 13){
            y.a.a.l.g map = iprot.m();
            filter = new HashMap<String,String>();
            for ( int index = 0; index < map.c; ++index){
              String key;
              String value;
              key = iprot.s();
              value = iprot.s();
              filter.put(key, value);
            }
            iprot.n();
          } else {
            y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE); }
          break;
        default:
          y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE); }
        iprot.g();
      }
      iprot.u();

    }

  }
}
