/*
 * Sends each RemoteServiceApi call over Thrift as a blocking request and reply on the two
 * protocols it holds. Every method follows the same order. It writes a call message (type 1)
 * tagged with a freshly incremented seqid_, writes the argument struct and flushes the output
 * transport. It then reads the reply, turning an exception message (type 3) into a thrown
 * TApplicationException and checking the reply's seqid against seqid_. Value-returning methods
 * keep the struct found in field 0 and fail with code 5 when it is absent, while void methods read
 * the reply to its end. Every failure leaves through sneakyThrow without wrapping.
 */
package app.device.rpc;

import media.common.thrift.util.StructHelper;
import java.util.List;

public class RemoteServiceApiClient extends org.apache.thrift.TServiceClient implements RemoteServiceApi {
  /**
   * Both protocols go to TServiceClient and are also kept in iprot_ and oprot_, which every method
   * here uses directly. Passing one protocol twice, as the single-argument factory does, reads and
   * writes on the same object.
   */
  public RemoteServiceApiClient(org.apache.thrift.protocol.TProtocol iprot, org.apache.thrift.protocol.TProtocol oprot) {
    super(iprot, oprot);
    iprot_ = iprot;
    oprot_ = oprot;
  }

  /**
   * These public fields hide TServiceClient's own iprot_, oprot_ and seqid_. The methods here read
   * only these, so replacing one redirects later calls here but not the superclass's own send and
   * receive helpers.
   */
  public org.apache.thrift.protocol.TProtocol iprot_;
  public org.apache.thrift.protocol.TProtocol oprot_;

  /**
   * Incremented before each call is written and compared with the reply's seqid. Starting at 0,
   * the first call sends 1 and accepts only a reply tagged 1. After Integer.MAX_VALUE it wraps to
   * Integer.MIN_VALUE, and since both sides wrap alike the check still holds. One call must finish
   * before the next starts on this client, because each reply is matched against the latest value.
   */
  public int seqid_;

  /**
   * Sends cb as a struct field only when it is non-null, and deliverNow always, in that field
   * order. The reply carries no value, so success means reaching the stop field.
   */
  @Override
  public void registerUserListener(CallbackData cb,boolean deliverNow)
  {
    try {
      // Message type 1 is a call. Pre-incrementing makes the seqid on the wire equal to seqid_
      // when the reply is checked.
      oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("registerUserListener", (byte)1, ++seqid_));
      RegisterUserListenerArgs args = new RegisterUserListenerArgs(cb, deliverNow);
      StructHelper.writeStructBegin("registerUserListener_args", oprot_);
      if (args.cb != null) {
        oprot_.writeFieldBegin(RegisterUserListenerArgs.cbField);
        args.cb.write(oprot_);
        oprot_.writeFieldEnd();
      }
      oprot_.writeFieldBegin(RegisterUserListenerArgs.deliverNowField);
      oprot_.writeBool(args.deliverNow);
      oprot_.writeFieldEnd();
      oprot_.writeFieldStop();
      oprot_.writeStructEnd();
      oprot_.writeMessageEnd();
      // flush pushes the buffered request out before the blocking readMessageBegin. Without it, a
      // buffered transport would wait for the reply to a request it never sent.
      oprot_.getTransport().flush();
      org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
      // Message type 3 marks an error reply. The error is built from the stream, and iprot_.readMessageEnd()
      // still runs before the throw, as it does on every normal path.
      if (msg.type == 3) {
        org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot_);
        iprot_.readMessageEnd();
        throw x;
      }
      // Checked after the exception test, so an error reply is thrown even when its seqid differs.
      // Code 4 is TApplicationException.BAD_SEQUENCE_ID: with seqid_ at 7, a reply tagged 6 fails
      // here.
      if (msg.seqid != seqid_) {
        throw new org.apache.thrift.TApplicationException(4, "registerUserListener failed: out of sequence response");
      }
      iprot_.readStructBegin();
      // A void call still waits for the reply and reads it to the end. Any field it carries goes
      // to org.apache.thrift.protocol.TProtocolUtil.a and is not kept, and type 0 ends the loop.
      while (true) {
        byte fieldType = iprot_.readFieldBegin().type;
        if (fieldType == 0) {
          iprot_.readStructEnd();
          iprot_.readMessageEnd();
          return;
        }
        org.apache.thrift.protocol.TProtocolUtil.skip(iprot_, fieldType, Integer.MAX_VALUE);
        iprot_.readFieldEnd();
      }
    } catch (Throwable t) {
      // Catches everything, including a NullPointerException from a null list element or a runtime
      // exception from the transport, and rethrows the same object unchanged.
      throw sneakyThrow(t);
    }
  }

  /**
   * Same exchange as registerUserListener, with one optional field: a null cb sends an empty
   * argument struct.
   */
  @Override
  public void deregisterUserListener(CallbackData cb)
  {
    try {
      oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("deregisterUserListener", (byte)1, ++seqid_));
      DeregisterUserListenerArgs args = new DeregisterUserListenerArgs(cb);
      StructHelper.writeStructBegin("deregisterUserListener_args", oprot_);
      if (args.listener != null) {
        oprot_.writeFieldBegin(DeregisterUserListenerArgs.LISTENER_FIELD);
        args.listener.write(oprot_);
        oprot_.writeFieldEnd();
      }
      oprot_.writeFieldStop();
      oprot_.writeStructEnd();
      oprot_.writeMessageEnd();
      oprot_.getTransport().flush();
      org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
      if (msg.type == 3) {
        org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot_);
        iprot_.readMessageEnd();
        throw x;
      }
      if (msg.seqid != seqid_) {
        throw new org.apache.thrift.TApplicationException(4, "deregisterUserListener failed: out of sequence response");
      }
      iprot_.readStructBegin();
      while (true) {
        byte fieldType = iprot_.readFieldBegin().type;
        if (fieldType == 0) {
          iprot_.readStructEnd();
          iprot_.readMessageEnd();
          return;
        }
        org.apache.thrift.protocol.TProtocolUtil.skip(iprot_, fieldType, Integer.MAX_VALUE);
        iprot_.readFieldEnd();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Sends sid as a string field when it is non-null, and returns the DeviceServices struct read
   * from reply field 0.
   */
  @Override
  public DeviceServices getDeviceServicesBySid(String sid)
  {
    try {
      oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getDeviceServicesBySid", (byte)1, ++seqid_));
      SessionRef args = new SessionRef(sid);
      StructHelper.writeStructBegin("getDeviceServicesBySid_args", oprot_);
      if (args.sid != null) {
        oprot_.writeFieldBegin(SessionRef.sidField);
        oprot_.writeString(args.sid);
        oprot_.writeFieldEnd();
      }
      oprot_.writeFieldStop();
      oprot_.writeStructEnd();
      oprot_.writeMessageEnd();
      oprot_.getTransport().flush();
      org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
      if (msg.type == 3) {
        org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot_);
        iprot_.readMessageEnd();
        throw x;
      }
      if (msg.seqid != seqid_) {
        throw new org.apache.thrift.TApplicationException(4, "getDeviceServicesBySid failed: out of sequence response");
      }
      // The holder's success starts null and is filled only by a struct in field 0. A null at the
      // stop marker therefore means the reply held no result.
      ServiceResultHolder result = new ServiceResultHolder();
      iprot_.readStructBegin();
      while (true) {
        org.apache.thrift.protocol.TField field = iprot_.readFieldBegin();
        byte fieldType = field.type;
        if (fieldType == 0) {
          iprot_.readStructEnd();
          iprot_.readMessageEnd();
          if (result.success != null) {
            return result.success;
          }
          // Code 5 is TApplicationException.MISSING_RESULT. A reply whose only field is id 0 of
          // type 11 (string) is skipped below and ends here.
          throw new org.apache.thrift.TApplicationException(5, "getDeviceServicesBySid failed: unknown result");
        }
        // Fields other than 0 are skipped whatever their type. A second struct in field 0 replaces
        // the first, so the last one wins.
        if (field.id != 0) {
          org.apache.thrift.protocol.TProtocolUtil.skip(iprot_, fieldType, Integer.MAX_VALUE);
        } else if (fieldType == 12) {
          (result.success = new DeviceServices()).read(iprot_);
        } else {
          org.apache.thrift.protocol.TProtocolUtil.skip(iprot_, fieldType, Integer.MAX_VALUE);
        }
        iprot_.readFieldEnd();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Takes no arguments, so writeEmptyStruct replaces the field writes. The reply's field 0 is read
   * as a Device.
   */
  @Override
  public Device getFullDeviceInfo()
  {
    try {
      oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getFullDeviceInfo", (byte)1, ++seqid_));
      StructHelper.writeEmptyStruct("getFullDeviceInfo_args", oprot_);
      oprot_.writeMessageEnd();
      oprot_.getTransport().flush();
      org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
      if (msg.type == 3) {
        org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot_);
        iprot_.readMessageEnd();
        throw x;
      }
      if (msg.seqid != seqid_) {
        throw new org.apache.thrift.TApplicationException(4, "getFullDeviceInfo failed: out of sequence response");
      }
      OperationResult result = new OperationResult();
      iprot_.readStructBegin();
      while (true) {
        org.apache.thrift.protocol.TField field = iprot_.readFieldBegin();
        byte fieldType = field.type;
        if (fieldType == 0) {
          iprot_.readStructEnd();
          iprot_.readMessageEnd();
          if (result.success != null) {
            return result.success;
          }
          throw new org.apache.thrift.TApplicationException(5, "getFullDeviceInfo failed: unknown result");
        }
        if (field.id != 0) {
          org.apache.thrift.protocol.TProtocolUtil.skip(iprot_, fieldType, Integer.MAX_VALUE);
        } else if (fieldType == 12) {
          (result.success = new Device()).read(iprot_);
        } else {
          org.apache.thrift.protocol.TProtocolUtil.skip(iprot_, fieldType, Integer.MAX_VALUE);
        }
        iprot_.readFieldEnd();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * The id argument travels as the dataProvider string of the request struct and is left out when
   * null. The reply's field 0 is decoded as CallbackData.
   */
  @Override
  public CallbackData getDataExporterFor(String id)
  {
    try {
      oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getDataExporterFor", (byte)1, ++seqid_));
      DataProviderRef args = new DataProviderRef(id);
      StructHelper.writeStructBegin("getDataExporterFor_args", oprot_);
      if (args.dataProvider != null) {
        oprot_.writeFieldBegin(DataProviderRef.dataProviderField);
        oprot_.writeString(args.dataProvider);
        oprot_.writeFieldEnd();
      }
      oprot_.writeFieldStop();
      oprot_.writeStructEnd();
      oprot_.writeMessageEnd();
      oprot_.getTransport().flush();
      org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
      if (msg.type == 3) {
        org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot_);
        iprot_.readMessageEnd();
        throw x;
      }
      if (msg.seqid != seqid_) {
        throw new org.apache.thrift.TApplicationException(4, "getDataExporterFor failed: out of sequence response");
      }
      RegisterResultHolder result = new RegisterResultHolder();
      iprot_.readStructBegin();
      while (true) {
        org.apache.thrift.protocol.TField field = iprot_.readFieldBegin();
        byte fieldType = field.type;
        if (fieldType == 0) {
          iprot_.readStructEnd();
          iprot_.readMessageEnd();
          if (result.success != null) {
            return result.success;
          }
          throw new org.apache.thrift.TApplicationException(5, "getDataExporterFor failed: unknown result");
        }
        if (field.id != 0) {
          org.apache.thrift.protocol.TProtocolUtil.skip(iprot_, fieldType, Integer.MAX_VALUE);
        } else if (fieldType == 12) {
          (result.success = new CallbackData()).read(iprot_);
        } else {
          org.apache.thrift.protocol.TProtocolUtil.skip(iprot_, fieldType, Integer.MAX_VALUE);
        }
        iprot_.readFieldEnd();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Works like getFullDeviceInfo but decodes field 0 as DeviceServices, using the same result
   * holder type as exchangeDeviceServices.
   */
  @Override
  public DeviceServices getDeviceServices()
  {
    try {
      oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getDeviceServices", (byte)1, ++seqid_));
      StructHelper.writeEmptyStruct("getDeviceServices_args", oprot_);
      oprot_.writeMessageEnd();
      oprot_.getTransport().flush();
      org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
      if (msg.type == 3) {
        org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot_);
        iprot_.readMessageEnd();
        throw x;
      }
      if (msg.seqid != seqid_) {
        throw new org.apache.thrift.TApplicationException(4, "getDeviceServices failed: out of sequence response");
      }
      GetServiceResult result = new GetServiceResult();
      iprot_.readStructBegin();
      while (true) {
        org.apache.thrift.protocol.TField field = iprot_.readFieldBegin();
        byte fieldType = field.type;
        if (fieldType == 0) {
          iprot_.readStructEnd();
          iprot_.readMessageEnd();
          if (result.success != null) {
            return result.success;
          }
          throw new org.apache.thrift.TApplicationException(5, "getDeviceServices failed: unknown result");
        }
        if (field.id != 0) {
          org.apache.thrift.protocol.TProtocolUtil.skip(iprot_, fieldType, Integer.MAX_VALUE);
        } else if (fieldType == 12) {
          (result.success = new DeviceServices()).read(iprot_);
        } else {
          org.apache.thrift.protocol.TProtocolUtil.skip(iprot_, fieldType, Integer.MAX_VALUE);
        }
        iprot_.readFieldEnd();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * sid is sent through SessionHandle rather than the SessionRef that getDeviceServicesBySid uses,
   * each with its own sidField. The reply yields a ServiceDescription.
   */
  @Override
  public ServiceDescription getLocalService(String sid)
  {
    try {
      oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getLocalService", (byte)1, ++seqid_));
      SessionHandle args = new SessionHandle(sid);
      StructHelper.writeStructBegin("getLocalService_args", oprot_);
      if (args.sid != null) {
        oprot_.writeFieldBegin(SessionHandle.sidField);
        oprot_.writeString(args.sid);
        oprot_.writeFieldEnd();
      }
      oprot_.writeFieldStop();
      oprot_.writeStructEnd();
      oprot_.writeMessageEnd();
      oprot_.getTransport().flush();
      org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
      if (msg.type == 3) {
        org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot_);
        iprot_.readMessageEnd();
        throw x;
      }
      if (msg.seqid != seqid_) {
        throw new org.apache.thrift.TApplicationException(4, "getLocalService failed: out of sequence response");
      }
      ServiceInfoResult result = new ServiceInfoResult();
      iprot_.readStructBegin();
      while (true) {
        org.apache.thrift.protocol.TField field = iprot_.readFieldBegin();
        byte fieldType = field.type;
        if (fieldType == 0) {
          iprot_.readStructEnd();
          iprot_.readMessageEnd();
          if (result.success != null) {
            return result.success;
          }
          throw new org.apache.thrift.TApplicationException(5, "getLocalService failed: unknown result");
        }
        if (field.id != 0) {
          org.apache.thrift.protocol.TProtocolUtil.skip(iprot_, fieldType, Integer.MAX_VALUE);
        } else if (fieldType == 12) {
          (result.success = new ServiceDescription()).read(iprot_);
        } else {
          org.apache.thrift.protocol.TProtocolUtil.skip(iprot_, fieldType, Integer.MAX_VALUE);
        }
        iprot_.readFieldEnd();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * cached is a primitive, so its field is written with no null check, and a false value still
   * appears on the wire.
   */
  @Override
  public UserInfo getCurrentUserInfo(boolean cached)
  {
    try {
      oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getCurrentUserInfo", (byte)1, ++seqid_));
      GetCurrentUserInfoArgs args = new GetCurrentUserInfoArgs(cached);
      StructHelper.writeStructBegin("getCurrentUserInfo_args", oprot_);
      oprot_.writeFieldBegin(GetCurrentUserInfoArgs.cachedField);
      oprot_.writeBool(args.cached);
      oprot_.writeFieldEnd();
      oprot_.writeFieldStop();
      oprot_.writeStructEnd();
      oprot_.writeMessageEnd();
      oprot_.getTransport().flush();
      org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
      if (msg.type == 3) {
        org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot_);
        iprot_.readMessageEnd();
        throw x;
      }
      if (msg.seqid != seqid_) {
        throw new org.apache.thrift.TApplicationException(4, "getCurrentUserInfo failed: out of sequence response");
      }
      GetCurrentUserInfoResult result = new GetCurrentUserInfoResult();
      iprot_.readStructBegin();
      while (true) {
        org.apache.thrift.protocol.TField field = iprot_.readFieldBegin();
        byte fieldType = field.type;
        if (fieldType == 0) {
          iprot_.readStructEnd();
          iprot_.readMessageEnd();
          if (result.success != null) {
            return result.success;
          }
          throw new org.apache.thrift.TApplicationException(5, "getCurrentUserInfo failed: unknown result");
        }
        if (field.id != 0) {
          org.apache.thrift.protocol.TProtocolUtil.skip(iprot_, fieldType, Integer.MAX_VALUE);
        } else if (fieldType == 12) {
          (result.success = new UserInfo()).read(iprot_);
        } else {
          org.apache.thrift.protocol.TProtocolUtil.skip(iprot_, fieldType, Integer.MAX_VALUE);
        }
        iprot_.readFieldEnd();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Sends the caller's DeviceServices and then sid, each left out when null, and returns the
   * peer's DeviceServices from field 0. With both arguments null, the request is an empty struct
   * and the call still expects a result.
   */
  @Override
  public DeviceServices exchangeDeviceServices(DeviceServices theirServices, String sid)
  {
    try {
      oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("exchangeDeviceServices", (byte)1, ++seqid_));
      ExchangeDeviceServicesArgs args = new ExchangeDeviceServicesArgs(theirServices, sid);
      StructHelper.writeStructBegin("exchangeDeviceServices_args", oprot_);
      if (args.theirServices != null) {
        oprot_.writeFieldBegin(ExchangeDeviceServicesArgs.theirServicesField);
        args.theirServices.write(oprot_);
        oprot_.writeFieldEnd();
      }
      if (args.sid != null) {
        oprot_.writeFieldBegin(ExchangeDeviceServicesArgs.sidField);
        oprot_.writeString(args.sid);
        oprot_.writeFieldEnd();
      }
      oprot_.writeFieldStop();
      oprot_.writeStructEnd();
      oprot_.writeMessageEnd();
      oprot_.getTransport().flush();
      org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
      if (msg.type == 3) {
        org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot_);
        iprot_.readMessageEnd();
        throw x;
      }
      if (msg.seqid != seqid_) {
        throw new org.apache.thrift.TApplicationException(4, "exchangeDeviceServices failed: out of sequence response");
      }
      GetServiceResult result = new GetServiceResult();
      iprot_.readStructBegin();
      while (true) {
        org.apache.thrift.protocol.TField field = iprot_.readFieldBegin();
        byte fieldType = field.type;
        if (fieldType == 0) {
          iprot_.readStructEnd();
          iprot_.readMessageEnd();
          if (result.success != null) {
            return result.success;
          }
          throw new org.apache.thrift.TApplicationException(5, "exchangeDeviceServices failed: unknown result");
        }
        if (field.id != 0) {
          org.apache.thrift.protocol.TProtocolUtil.skip(iprot_, fieldType, Integer.MAX_VALUE);
        } else if (fieldType == 12) {
          (result.success = new DeviceServices()).read(iprot_);
        } else {
          org.apache.thrift.protocol.TProtocolUtil.skip(iprot_, fieldType, Integer.MAX_VALUE);
        }
        iprot_.readFieldEnd();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Writes up to three optional fields in order: the device struct, the descriptions as a list of
   * structs, and the filter string. Returns once the reply reaches its stop field.
   */
  @Override
  public void remoteServicesFound(Device remote, List<ServiceDescription> descs, String filter)
  {
    try {
      oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("remoteServicesFound", (byte)1, ++seqid_));
      RemoteServicesFoundArgs args = new RemoteServicesFoundArgs(remote, descs, filter);
      StructHelper.writeStructBegin("remoteServicesFound_args", oprot_);
      if (args.remote != null) {
        oprot_.writeFieldBegin(RemoteServicesFoundArgs.remoteField);
        args.remote.write(oprot_);
        oprot_.writeFieldEnd();
      }
      if (args.descs != null) {
        oprot_.writeFieldBegin(RemoteServicesFoundArgs.descsField);
        // The list header fixes element type 12 and takes the count from size() before any element
        // is written, so descs must not change during the loop. A null element throws
        // NullPointerException out of the call.
        oprot_.writeListBegin(new org.apache.thrift.protocol.TList((byte)12, args.descs.size()));
        for (ServiceDescription desc : args.descs) {
          desc.write(oprot_);
        }
        oprot_.writeListEnd();
        oprot_.writeFieldEnd();
      }
      if (args.filter != null) {
        oprot_.writeFieldBegin(RemoteServicesFoundArgs.filterField);
        oprot_.writeString(args.filter);
        oprot_.writeFieldEnd();
      }
      oprot_.writeFieldStop();
      oprot_.writeStructEnd();
      oprot_.writeMessageEnd();
      oprot_.getTransport().flush();
      org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
      if (msg.type == 3) {
        org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot_);
        iprot_.readMessageEnd();
        throw x;
      }
      if (msg.seqid != seqid_) {
        throw new org.apache.thrift.TApplicationException(4, "remoteServicesFound failed: out of sequence response");
      }
      iprot_.readStructBegin();
      while (true) {
        byte fieldType = iprot_.readFieldBegin().type;
        if (fieldType == 0) {
          iprot_.readStructEnd();
          iprot_.readMessageEnd();
          return;
        }
        org.apache.thrift.protocol.TProtocolUtil.skip(iprot_, fieldType, Integer.MAX_VALUE);
        iprot_.readFieldEnd();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Same wire shape as remoteServicesFound, but built through ServiceDiscoveryRequest, whose
   * explorerId field carries the filter argument. Each of the three fields is left out when null.
   */
  @Override
  public void remoteServicesLost(Device remote, List<ServiceDescription> descs, String filter)
  {
    try {
      oprot_.writeMessageBegin(new org.apache.thrift.protocol.TMessage("remoteServicesLost", (byte)1, ++seqid_));
      ServiceDiscoveryRequest args = new ServiceDiscoveryRequest(remote, descs, filter);
      StructHelper.writeStructBegin("remoteServicesLost_args", oprot_);
      if (args.remoteDevice != null) {
        oprot_.writeFieldBegin(ServiceDiscoveryRequest.remoteDeviceField);
        args.remoteDevice.write(oprot_);
        oprot_.writeFieldEnd();
      }
      if (args.serviceDescriptions != null) {
        oprot_.writeFieldBegin(ServiceDiscoveryRequest.serviceDescriptionsField);
        oprot_.writeListBegin(new org.apache.thrift.protocol.TList((byte)12, args.serviceDescriptions.size()));
        for (ServiceDescription desc : args.serviceDescriptions) {
          desc.write(oprot_);
        }
        oprot_.writeListEnd();
        oprot_.writeFieldEnd();
      }
      if (args.explorerId != null) {
        oprot_.writeFieldBegin(ServiceDiscoveryRequest.explorerIdField);
        oprot_.writeString(args.explorerId);
        oprot_.writeFieldEnd();
      }
      oprot_.writeFieldStop();
      oprot_.writeStructEnd();
      oprot_.writeMessageEnd();
      oprot_.getTransport().flush();
      org.apache.thrift.protocol.TMessage msg = iprot_.readMessageBegin();
      if (msg.type == 3) {
        org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot_);
        iprot_.readMessageEnd();
        throw x;
      }
      if (msg.seqid != seqid_) {
        throw new org.apache.thrift.TApplicationException(4, "remoteServicesLost failed: out of sequence response");
      }
      iprot_.readStructBegin();
      while (true) {
        byte fieldType = iprot_.readFieldBegin().type;
        if (fieldType == 0) {
          iprot_.readStructEnd();
          iprot_.readMessageEnd();
          return;
        }
        org.apache.thrift.protocol.TProtocolUtil.skip(iprot_, fieldType, Integer.MAX_VALUE);
        iprot_.readFieldEnd();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // Lets checked protocol exceptions pass through interface methods that declare none
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is erased, so the cast does nothing at run time and the original throwable propagates
    // unchanged. The declared RuntimeException return only lets callers write throw
    // sneakyThrow(t), and the method never returns normally.
    throw (T) thrown;
  }

  /**
   * Builds clients for Thrift's client factory contract. The one-protocol form uses the same
   * protocol for reading and writing.
   */
  public static class ServiceClientFactory implements org.apache.thrift.TServiceClientFactory {
    @Override
    public org.apache.thrift.TServiceClient getClient(org.apache.thrift.protocol.TProtocol prot)
    {return new RemoteServiceApiClient(prot, prot);}

    @Override
    public org.apache.thrift.TServiceClient getClient(org.apache.thrift.protocol.TProtocol iprot, org.apache.thrift.protocol.TProtocol oprot)
    {return new RemoteServiceApiClient(iprot, oprot);}

  }
}
