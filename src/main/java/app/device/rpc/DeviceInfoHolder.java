package app.device.rpc;

import java.io.Serializable;

/**
 * Wraps one DeviceInfo under field id 1, type 12.
 */
public final class DeviceInfoHolder implements Serializable
{
	public static final y.a.a.l.d DEVICE_FIELD =
		new y.a.a.l.d("device",(byte)12,(short)1);
	
	public DeviceInfo device;
	
	public DeviceInfoHolder() {
		
	}
	
	/**
	 * If field 1 arrives with a type other than 12 it is skipped, and device keeps its previous
	 * value, which is null for a new holder. Unknown ids are skipped until the type-0 field ends
	 * the struct.
	 */
	public void read(y.a.a.l.i iprot) {
		y.a.a.l.d field;
		iprot.t();
		while(true) {
			field = iprot.f();
			if(field.a == 0) {
				break;
			}
			
			switch(field.b) {
				case 1:
					if(field.a == 12) {
						device = new DeviceInfo();
						device.read(iprot);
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
	
	public DeviceInfoHolder(DeviceInfo device) {
		this();
		this.device = device;
	}
}
