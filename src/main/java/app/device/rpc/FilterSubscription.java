/*
 * Decodes a subscription, a string-to-string filter plus a callback, from a Thrift stream field by
 * field, passing the nested callback struct to CallbackData.read.
 */
package app.device.rpc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Pairs a string-to-string filter map (field 1, type 13) with a CallbackData (field 2, type 12), as
 * declared in the constants below.
 */
public final class FilterSubscription implements Serializable
{
	public static final org.apache.thrift.protocol.TField FILTER_FIELD =
	new org.apache.thrift.protocol.TField("filter",(byte)13,(short)1);
	public static final org.apache.thrift.protocol.TField CALLBACK_FIELD =
	new org.apache.thrift.protocol.TField("callback",(byte)12,(short)2);
	
	public Map<String,String> filter;
	public CallbackData callback;
	
	public FilterSubscription() {
	}
	
	/**
	 * Stops at a type-0 field. A known id arriving with an unexpected type is skipped, so filter
	 * or callback keeps its prior value.
	 */
	public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException  {
		org.apache.thrift.protocol.TField __field;
		iprot.readStructBegin();
		while (true)
		{
			__field = iprot.readFieldBegin();
			if (__field.type == 0) {
				break;
			}
			
			switch (__field.id)
			{
				case 1:
					if (__field.type == 13) {
						// Reads _map0.size entries, each as a key string followed by a value
						// string. The map is replaced rather than merged, and a repeated key keeps
						// the later value through HashMap.put. A size of 0 gives an empty map, not
						// null.
						org.apache.thrift.protocol.TMap _map0 = iprot.readMapBegin();
						filter = new HashMap<String,String>();
						
						for (int _i1 = 0; _i1 < _map0.size; ++_i1)
						{
							String _key2 = iprot.readString();
							String _val3 = iprot.readString();
							filter.put(_key2, _val3);
						}
						iprot.readMapEnd();
					} else { 
						org.apache.thrift.protocol.TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
					}
					break;
				case 2:
					if (__field.type == 12) {
						callback = new CallbackData();
						callback.read(iprot);
					} else { 
						org.apache.thrift.protocol.TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
					}
					break;
				default:
					org.apache.thrift.protocol.TProtocolUtil.skip(iprot, __field.type, Integer.MAX_VALUE);
					break;
			}
			iprot.readFieldEnd();
		}
		iprot.readStructEnd();
	}
	
	/**
	 * Stores the given map reference as is.
	 */
	public FilterSubscription(Map<String, String> filter, CallbackData callback) {
		this();
		this.filter = filter;
		this.callback = callback;
	}
}
