package app.device.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceServices implements Serializable
{
  /**
   * Field ids and type codes here must equal the ones read() checks. Otherwise read() skips the
   * field.
   */
  public static final y.a.a.l.d DEVICE_FIELD_DESC = new y.a.a.l.d("device", (byte) 12, (short)1);
  public static final y.a.a.l.d SERVICES_FIELD_DESC = new y.a.a.l.d("services", (byte) 15, (short)2);
  
  public Device device;
  public List<ServiceDescription> services;
  
  public DeviceServices(){}

  public DeviceServices(Device device, List<ServiceDescription> services)
  {
    this.device = device;
    this.services = services;
  }

  /**
   * Fields are read until one with type 0 ends the struct. An unknown id or an unexpected type is
   * skipped rather than rejected. An absent field keeps its current value, which is null on a new
   * object.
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
        if (field.a == 12) {
            this.device = new Device();
            this.device.read(iprot);
        } else {
            y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
        }
        break;
        
      case 2:
        if (field.a == 15) {
            y.a.a.l.f list = iprot.k();
            // This replaces any earlier list and reads exactly the announced count.
            this.services = new ArrayList<ServiceDescription>();
            
            int index = 0;
            
            while (true)
            {
              if (index >= list.b)
              {
                  iprot.l();
                  break;
              }
              
              ServiceDescription service = new ServiceDescription();
              service.read(iprot);
              this.services.add(service);
              ++index;
            }
        } else {
            y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
        }
        break;
        
     default:
         y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
      }
      
      iprot.g();
    }
    
    iprot.u();
  }

  public void write(y.a.a.l.i oprot) throws y.a.a.l.j
  {
    e.f.b.a.a.a("DeviceServices", oprot);
    // Null fields are omitted entirely, so the reader leaves them null and a round trip preserves
    // null.
    if (this.device != null)
    {
      oprot.a(DEVICE_FIELD_DESC);
      this.device.write(oprot);
      oprot.v();
    }
    if (this.services != null)
    {
      oprot.a(SERVICES_FIELD_DESC);
      // The count is written before the elements and must equal how many follow.
      oprot.a(new y.a.a.l.f((byte) 12, this.services.size()));
      Iterator<ServiceDescription> iter = this.services.iterator();
      
      while (iter.hasNext())
      {
        ServiceDescription service = iter.next();
        service.write(oprot);
      }
      
      oprot.x();
      oprot.v();
    }
    
    oprot.w();
    oprot.B();
  }

  /**
   * Two null fields count as equal, while null versus set is unequal. The services lists are
   * compared with List.equals, so their order matters.
   */
  @Override
  public boolean  equals(Object obj)
  {
    boolean result = false;
    
    if (obj == null)
    {
      result = false;
    }
    else if (obj instanceof DeviceServices)
    {
      DeviceServices that = (DeviceServices) obj;
      boolean thisPresent;
      
      if (this.device != null)
      {
          thisPresent = true;
      }
      else
      {
          thisPresent = false;
      }
      
      boolean thatPresent;
      
      if (that.device != null)
      {
          thatPresent = true;
      }
      else
      {
          thatPresent = false;
      }
      
      compare:
      {
        if (thisPresent || thatPresent)
        {
          if (!thisPresent || !thatPresent || !this.device.equals(that.device))
          {
              break compare;
          }
        }
        
        if (this.services != null)
        {
            thisPresent = true;
        }
        else
        {
            thisPresent = false;
        }
        
        if (that.services != null)
        {
            thatPresent = true;
        }
        else
        {
            thatPresent = false;
        }
        
        if (thisPresent || thatPresent)
        {
          if (!thisPresent || !thatPresent || !this.services.equals(that.services))
          {
              break compare;
          }
        }
        
        result = true;
      }
    }
    
    return result;
  }

  @Override
  public int hashCode()
  {
    y.a.a.a builder = new y.a.a.a();
    boolean present = this.device != null;
    
    builder.a(present);
    
    if (present)
    {
        builder.a(this.device);
    }
    
    present = this.services != null;
    builder.a(present);
    
    if (present)
    {
        builder.a(this.services);
    }
    
    return builder.b;
  }

  @Override
  public String toString()
  {
    StringBuffer buffer = new StringBuffer("DeviceServices(");
    buffer.append("device:");
    
    if (this.device == null)
    {
        buffer.append("null");
    }
    else
    {
        buffer.append(this.device);
    }
    
    buffer.append(", ");
    buffer.append("services:");
    
    if (this.services == null)
    {
        buffer.append("null");
    }
    else
    {
        buffer.append(this.services);
    }
    
    buffer.append(")");
    return buffer.toString();
  }
  
}
