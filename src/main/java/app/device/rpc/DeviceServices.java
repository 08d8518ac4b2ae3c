/*
 * Holds a device together with the list of service descriptions it offers, and converts that pair
 * to and from the Thrift wire format. read walks the incoming fields until the stop marker,
 * filling device from field 1 and services from field 2 and skipping anything else. write emits
 * only the non-null fields, under the same ids. equals, hashCode and toString first treat each
 * field as present or absent, so two instances with both fields null are equal and hash alike.
 */
package app.device.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceServices implements Serializable
{
  /**
   * Field descriptors used by write: type 12 is the Thrift struct type and 15 the list type, and
   * ids 1 and 2 are what read switches on.
   */
  public static final org.apache.thrift.protocol.TField DEVICE_FIELD_DESC = new org.apache.thrift.protocol.TField("device", (byte) 12, (short)1);
  public static final org.apache.thrift.protocol.TField SERVICES_FIELD_DESC = new org.apache.thrift.protocol.TField("services", (byte) 15, (short)2);
  
  public Device device;
  public List<ServiceDescription> services;
  
  public DeviceServices(){}

  public DeviceServices(Device device, List<ServiceDescription> services)
  {
    this.device = device;
    this.services = services;
  }

  /**
   * Fills this object in place from the protocol. A field absent from the input keeps whatever
   * value it already had, and a field sent twice ends with its last occurrence. A known id
   * arriving with the wrong type is skipped rather than rejected, which keeps the reader aligned
   * with the stream.
   */
  public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException 
  {
    iprot.readStructBegin();
    while (true)
    {
      org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
      // Type 0 is the stop marker that ends every struct, so this is the only exit from the loop.
      if (field.type == 0)
      {
        break;
      }
      
      switch (field.id)
      {
      case 1:
        if (field.type == 12) {
            this.device = new Device();
            this.device.read(iprot);
        } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
        }
        break;
        
      case 2:
        if (field.type == 15) {
            // A fresh list is created each time field 2 arrives, and exactly list.size elements
            // are read before the list end; for example, size 3 reads three ServiceDescription
            // structs.
            org.apache.thrift.protocol.TList list = iprot.readListBegin();
            this.services = new ArrayList<ServiceDescription>();
            
            int index = 0;
            
            while (true)
            {
              if (index >= list.size)
              {
                  iprot.readListEnd();
                  break;
              }
              
              ServiceDescription service = new ServiceDescription();
              service.read(iprot);
              this.services.add(service);
              ++index;
            }
        } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
        }
        break;
        
     default:
         org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      
      iprot.readFieldEnd();
    }
    
    iprot.readStructEnd();
  }

  /**
   * Null fields are left out entirely, so a reader sees them as absent. The stop field must follow
   * the last field, or the peer's read loop would not end.
   */
  public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException
  {
    media.common.thrift.util.StructHelper.writeStructBegin("DeviceServices", oprot);
    if (this.device != null)
    {
      oprot.writeFieldBegin(DEVICE_FIELD_DESC);
      this.device.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.services != null)
    {
      oprot.writeFieldBegin(SERVICES_FIELD_DESC);
      // Element type 12 declares each element a struct, matching what read expects for field 2.
      oprot.writeListBegin(new org.apache.thrift.protocol.TList((byte) 12, this.services.size()));
      Iterator<ServiceDescription> iter = this.services.iterator();
      
      while (iter.hasNext())
      {
        ServiceDescription service = iter.next();
        service.write(oprot);
      }
      
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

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
          // Reached when at least one side has a device; the objects are unequal unless both have
          // one and Device.equals says they match.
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
          // Services compare with List.equals, which is order-sensitive: the same descriptions in
          // another order make the objects unequal.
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
    // Presence flags are hashed before each value, mirroring equals, so objects equal there get
    // the same hash; a null field contributes only its false flag.
    org.apache.commons.lang3.builder.HashCodeBuilder builder = new org.apache.commons.lang3.builder.HashCodeBuilder();
    boolean present = this.device != null;
    
    builder.append(present);
    
    if (present)
    {
        builder.append(this.device);
    }
    
    present = this.services != null;
    builder.append(present);
    
    if (present)
    {
        builder.append(this.services);
    }
    
    return builder.toHashCode();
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
