/*
 * Carries a single struct argument under field id 1. read decodes it from a Thrift protocol, and
 * the second constructor sets it directly.
 */
package app.device.rpc;

import java.io.Serializable;

@SuppressWarnings("all") public final class FilterArgs implements Serializable {
  public DescriptionFilter filter;

  public static final org.apache.thrift.protocol.TField filterField = new org.apache.thrift.protocol.TField("filter", (byte)12, (short)1);

  public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
    iprot.readStructBegin();
    while (true)
    {
      org.apache.thrift.protocol.TField curField = iprot.readFieldBegin();
      // Field type 0 is the stop marker that ends the struct. Every other field is fully consumed
      // before the next readFieldBegin.
      if (curField.type == 0) {
        break;
      }
      switch (curField.id)
      {
        case 1:
          // A field with id 1 but a type other than 12 (struct) is skipped. filter then stays null
          // or keeps its earlier value, since read never clears it.
          if (curField.type == 12) {
            this.filter = new DescriptionFilter();
            this.filter.read(iprot);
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

  public FilterArgs() {
  }

  public FilterArgs(
      DescriptionFilter filter) {
    this();
    this.filter = filter;
  }

}
