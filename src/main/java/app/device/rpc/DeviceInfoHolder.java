/*
 * Decodes a struct whose only known field is a Device, passing the nested struct to Device.read
 * and skipping every other field.
 */
package app.device.rpc;

import java.io.Serializable;

/**
 * Wraps one Device under field id 1, type 12.
 */
public final class DeviceInfoHolder implements Serializable
{
	public static final org.apache.thrift.protocol.TField DEVICE_FIELD =
		new org.apache.thrift.protocol.TField("device",(byte)12,(short)1);
	
	public Device device;
	
	public DeviceInfoHolder() {
		
	}
	
	/**
	 * Loops until a field of type 0 (Thrift STOP). Field 1 is read only when it is typed as a
	 * struct; otherwise it is skipped whole, so a missing or mistyped field leaves device null or
	 * unchanged.
	 */
	public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
		org.apache.thrift.protocol.TField field;
		iprot.readStructBegin();
		while(true) {
			field = iprot.readFieldBegin();
			if(field.type == 0) {
				break;
			}
			
			switch(field.id) {
				case 1:
					if(field.type == 12) {
						device = new Device();
						device.read(iprot);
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
	
	public DeviceInfoHolder(Device device) {
		this();
		this.device = device;
	}
}
