/*
 * Encodes the reply of a getLocalRegisteredServices call, a list of ServiceDescription structs
 * under field id 0.
 */
package app.device.rpc;

import java.io.Serializable;
import java.util.List;

public final class GetLocalRegisteredServicesResult implements Serializable
{
	public static final org.apache.thrift.protocol.TField SUCCESS_FIELD =
			new org.apache.thrift.protocol.TField("success",(byte)15,(short)0);

	public List<ServiceDescription> services;

	/**
	 * A null services list writes a struct holding only STOP. Otherwise the list header declares
	 * element type 12 (struct) and the current size, and then each element writes itself in
	 * iteration order.
	 */
	public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
		org.apache.thrift.protocol.TStruct __struct = new org.apache.thrift.protocol.TStruct("getLocalRegisteredServices_result");
		oprot.writeStructBegin(__struct);

		if (services != null) {
			oprot.writeFieldBegin(SUCCESS_FIELD);
			oprot.writeListBegin(new org.apache.thrift.protocol.TList(
					(byte) 12, this.services.size()));

			for (ServiceDescription objResult:services) {
				objResult.write(oprot);
			}

			oprot.writeListEnd();
			oprot.writeFieldEnd();
		}
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}
}
