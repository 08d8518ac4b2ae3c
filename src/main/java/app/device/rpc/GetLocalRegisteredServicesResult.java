package app.device.rpc;

import java.io.Serializable;
import java.util.List;

public final class GetLocalRegisteredServicesResult implements Serializable
{
	public static final y.a.a.l.d SUCCESS_FIELD =
			new y.a.a.l.d("success",(byte)15,(short)0);

	public List<Service2> services;

	/**
	 * A null services list omits field 0 entirely. An empty list writes a zero-length list.
	 */
	public void write(y.a.a.l.i oprot) throws y.a.a.l.j {
		y.a.a.l.n_2 __struct = new y.a.a.l.n_2("getLocalRegisteredServices_result");
		oprot.a(__struct);

		if (services != null) {
			oprot.a(SUCCESS_FIELD);
			// The size is written before the elements, so services must not change while it is
			// being written.
			oprot.a(new y.a.a.l.f(
					(byte) 12, this.services.size()));

			for (Service2 objResult:services) {
				objResult.write(oprot);
			}

			oprot.x();
			oprot.v();
		}
		oprot.w();
		oprot.B();
	}
}
