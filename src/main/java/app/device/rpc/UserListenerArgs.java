/*
 * Decodes a two-field argument struct: a string-to-string map under id 1 and a callback struct
 * under id 2. read walks the fields until the stop marker, keeps only fields whose id and type
 * both match, and skips the rest. The second constructor sets both fields directly.
 */
package app.device.rpc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("all") public final class UserListenerArgs implements Serializable {
  public Map<String,String> filter;
  public CallbackData callback;

  public static final org.apache.thrift.protocol.TField filterField = new org.apache.thrift.protocol.TField("filter", (byte)13, (short)1);
  public static final org.apache.thrift.protocol.TField callbackField = new org.apache.thrift.protocol.TField("callback", (byte)12, (short)2);

  public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException  {
    iprot.readStructBegin();
    while (true)
    {
      org.apache.thrift.protocol.TField curField = iprot.readFieldBegin();
      if (curField.type == 0) {
        break;
      }
      switch (curField.id)
      {
        case 1:
          // Type 13 is a map, and its header gives the entry count. The HashMap is sized at twice
          // that, so 3 entries give an initial capacity of 6. A count of 0 yields an empty map,
          // not null, and a repeated key keeps the later value.
          if (curField.type == 13) {
            org.apache.thrift.protocol.TMap curMap = iprot.readMapBegin();
            this.filter = new HashMap<String,String>(2*curMap.size);
            for (int i = 0; i < curMap.size; ++i)
            {
              String key;
              String val;
              key = iprot.readString();
              val = iprot.readString();
              this.filter.put(key, val);
            }
            iprot.readMapEnd();
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, curField.type, Integer.MAX_VALUE);
          }
          break;
        case 2:
          // Only a struct (type 12) is decoded here. Any other type under id 2 is skipped, and
          // callback keeps its earlier value.
          if (curField.type == 12) {
            this.callback = new CallbackData();
            this.callback.read(iprot);
          } else { 
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, curField.type, Integer.MAX_VALUE);
          }
          break;
        default:
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, curField.type, Integer.MAX_VALUE);
          break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public UserListenerArgs() {
  }

  public UserListenerArgs(
      Map<String,String> filter,
      CallbackData callback) {
    this();
    this.filter = filter;
    this.callback = callback;
  }

}
