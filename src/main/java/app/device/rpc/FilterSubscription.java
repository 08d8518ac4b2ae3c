package app.device.rpc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Pairs a string-to-string filter map (field 1, type 13) with a Callback (field 2, type 12), as
 * declared in the constants below.
 */
public final class FilterSubscription implements Serializable
{
	public static final y.a.a.l.d FILTER_FIELD =
	new y.a.a.l.d("filter",(byte)13,(short)1);
	public static final y.a.a.l.d CALLBACK_FIELD =
	new y.a.a.l.d("callback",(byte)12,(short)2);
	
	public Map<String,String> filter;
	public Callback callback;
	
	public FilterSubscription() {
	}
	
	public void read(y.a.a.l.i iprot)  {
		y.a.a.l.d __field;
		iprot.t();
		while (true)
		{
			__field = iprot.f();
			if (__field.a == 0) {
				break;
			}
			
			switch (__field.b)
			{
				case 1:
					if (__field.a == 13) {
						y.a.a.l.g _map0 = iprot.m();
						// Each time field 1 is read, a new map replaces the old one. A key that
						// repeats keeps the last value read. A count of 0 yields an empty map, not
						// null.
						filter = new HashMap<String,String>();
						
						for (int _i1 = 0; _i1 < _map0.c; ++_i1)
						{
							String _key2 = iprot.s();
							String _val3 = iprot.s();
							filter.put(_key2, _val3);
						}
						iprot.n();
					} else { 
						y.a.a.l.l.a(iprot, __field.a, Integer.MAX_VALUE);
					}
					break;
				case 2:
					if (__field.a == 12) {
						callback = new Callback();
						callback.read(iprot);
					} else { 
						y.a.a.l.l.a(iprot, __field.a, Integer.MAX_VALUE);
					}
					break;
				default:
					y.a.a.l.l.a(iprot, __field.a, Integer.MAX_VALUE);
					break;
			}
			iprot.g();
		}
		iprot.u();
	}
	
	/**
	 * Keeps the given map and callback as they are.
	 */
	public FilterSubscription(Map<String, String> filter, Callback callback) {
		this();
		this.filter = filter;
		this.callback = callback;
	}
}
