package app.device.rpc;

import e.f.b.a.StringFormatter;
import java.util.List;

/**
 * Blocking client: each call writes one request, then reads the matching reply before returning.
 * Use one call at a time per instance, because seqid_ and both protocol objects are shared state.
 */
public class ServiceClient2 implements y.a.a.j, RemoteServiceApi {
  public ServiceClient2(y.a.a.l.i iprot, y.a.a.l.i oprot) {
    iprot_ = iprot;
    oprot_ = oprot;
  }

  public y.a.a.l.i iprot_;
  public y.a.a.l.i oprot_;

  /**
   * Incremented before every request, and every reply must carry the same value.
   */
  public int seqid_;

  @Override
  public void registerUserListener(CallbackData cb,boolean deliverNow)
  {
    try {
      oprot_.a(new y.a.a.l.h("registerUserListener", (byte)1, ++seqid_));
      RegisterUserListenerArgs args = new RegisterUserListenerArgs(cb, deliverNow);
      StringFormatter.beginStruct("registerUserListener_args", oprot_);
      // A null argument is left out of the request rather than written as an empty value.
      // deliverNow is primitive, so it is always written.
      if (args.cb != null) {
        oprot_.a(RegisterUserListenerArgs.cbField);
        args.cb.write(oprot_);
        oprot_.v();
      }
      oprot_.a(RegisterUserListenerArgs.deliverNowField);
      oprot_.a(args.deliverNow);
      oprot_.v();
      oprot_.w();
      oprot_.B();
      oprot_.z();
      oprot_.a_5.b();
      y.a.a.l.h msg = iprot_.o();
      // Message type 3 marks an error reply. The error is built from the stream, and iprot_.p()
      // still runs before the throw, as it does on every normal path.
      if (msg.b == 3) {
        y.a.a.c x = y.a.a.c.b(iprot_);
        iprot_.p();
        throw x;
      }
      // A reply carrying another request's id is rejected with code 4 rather than read as this
      // call's result.
      if (msg.c != seqid_) {
        throw new y.a.a.c(4, "registerUserListener failed: out of sequence response");
      }
      iprot_.t();
      // A void call still waits for the reply and reads it to the end. Any field it carries goes
      // to y.a.a.l.l.a and is not kept, and type 0 ends the loop.
      while (true) {
        byte fieldType = iprot_.f().a;
        if (fieldType == 0) {
          iprot_.u();
          iprot_.p();
          return;
        }
        y.a.a.l.l.a(iprot_, fieldType, Integer.MAX_VALUE);
        iprot_.g();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public void deregisterUserListener(CallbackData cb)
  {
    try {
      oprot_.a(new y.a.a.l.h("deregisterUserListener", (byte)1, ++seqid_));
      DeregisterUserListenerArgs args = new DeregisterUserListenerArgs(cb);
      StringFormatter.beginStruct("deregisterUserListener_args", oprot_);
      if (args.cb != null) {
        oprot_.a(DeregisterUserListenerArgs.cbField);
        args.cb.write(oprot_);
        oprot_.v();
      }
      oprot_.w();
      oprot_.B();
      oprot_.z();
      oprot_.a_5.b();
      y.a.a.l.h msg = iprot_.o();
      if (msg.b == 3) {
        y.a.a.c x = y.a.a.c.b(iprot_);
        iprot_.p();
        throw x;
      }
      if (msg.c != seqid_) {
        throw new y.a.a.c(4, "deregisterUserListener failed: out of sequence response");
      }
      iprot_.t();
      while (true) {
        byte fieldType = iprot_.f().a;
        if (fieldType == 0) {
          iprot_.u();
          iprot_.p();
          return;
        }
        y.a.a.l.l.a(iprot_, fieldType, Integer.MAX_VALUE);
        iprot_.g();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public DeviceServices getDeviceServicesBySid(String sid)
  {
    try {
      oprot_.a(new y.a.a.l.h("getDeviceServicesBySid", (byte)1, ++seqid_));
      SessionRef args = new SessionRef(sid);
      StringFormatter.beginStruct("getDeviceServicesBySid_args", oprot_);
      if (args.sid != null) {
        oprot_.a(SessionRef.sidField);
        oprot_.a(args.sid);
        oprot_.v();
      }
      oprot_.w();
      oprot_.B();
      oprot_.z();
      oprot_.a_5.b();
      y.a.a.l.h msg = iprot_.o();
      if (msg.b == 3) {
        y.a.a.c x = y.a.a.c.b(iprot_);
        iprot_.p();
        throw x;
      }
      if (msg.c != seqid_) {
        throw new y.a.a.c(4, "getDeviceServicesBySid failed: out of sequence response");
      }
      ServiceResultHolder result = new ServiceResultHolder();
      iprot_.t();
      while (true) {
        y.a.a.l.d field = iprot_.f();
        byte fieldType = field.a;
        if (fieldType == 0) {
          iprot_.u();
          iprot_.p();
          // Only a field with id 0 and type 12 fills success. If none arrives, the call fails with
          // code 5 instead of returning null.
          if (result.success != null) {
            return result.success;
          }
          throw new y.a.a.c(5, "getDeviceServicesBySid failed: unknown result");
        }
        // Fields with a nonzero id are never stored, and neither is an id 0 field of any type
        // other than 12.
        if (field.b != 0) {
          y.a.a.l.l.a(iprot_, fieldType, Integer.MAX_VALUE);
        } else if (fieldType == 12) {
          (result.success = new DeviceServices()).read(iprot_);
        } else {
          y.a.a.l.l.a(iprot_, fieldType, Integer.MAX_VALUE);
        }
        iprot_.g();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public Device getFullDeviceInfo()
  {
    try {
      oprot_.a(new y.a.a.l.h("getFullDeviceInfo", (byte)1, ++seqid_));
      // This call takes no arguments, so an empty args struct follows the message header.
      StringFormatter.writeEmptyStruct("getFullDeviceInfo_args", oprot_);
      oprot_.z();
      oprot_.a_5.b();
      y.a.a.l.h msg = iprot_.o();
      if (msg.b == 3) {
        y.a.a.c x = y.a.a.c.b(iprot_);
        iprot_.p();
        throw x;
      }
      if (msg.c != seqid_) {
        throw new y.a.a.c(4, "getFullDeviceInfo failed: out of sequence response");
      }
      GetFullDeviceInfoResult result = new GetFullDeviceInfoResult();
      iprot_.t();
      while (true) {
        y.a.a.l.d field = iprot_.f();
        byte fieldType = field.a;
        if (fieldType == 0) {
          iprot_.u();
          iprot_.p();
          if (result.success != null) {
            return result.success;
          }
          throw new y.a.a.c(5, "getFullDeviceInfo failed: unknown result");
        }
        if (field.b != 0) {
          y.a.a.l.l.a(iprot_, fieldType, Integer.MAX_VALUE);
        } else if (fieldType == 12) {
          (result.success = new Device()).read(iprot_);
        } else {
          y.a.a.l.l.a(iprot_, fieldType, Integer.MAX_VALUE);
        }
        iprot_.g();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public CallbackData getDataExporterFor(String id)
  {
    try {
      oprot_.a(new y.a.a.l.h("getDataExporterFor", (byte)1, ++seqid_));
      DataProviderRef args = new DataProviderRef(id);
      StringFormatter.beginStruct("getDataExporterFor_args", oprot_);
      if (args.id != null) {
        oprot_.a(DataProviderRef.idField);
        oprot_.a(args.id);
        oprot_.v();
      }
      oprot_.w();
      oprot_.B();
      oprot_.z();
      oprot_.a_5.b();
      y.a.a.l.h msg = iprot_.o();
      if (msg.b == 3) {
        y.a.a.c x = y.a.a.c.b(iprot_);
        iprot_.p();
        throw x;
      }
      if (msg.c != seqid_) {
        throw new y.a.a.c(4, "getDataExporterFor failed: out of sequence response");
      }
      RegisterResultHolder result = new RegisterResultHolder();
      iprot_.t();
      while (true) {
        y.a.a.l.d field = iprot_.f();
        byte fieldType = field.a;
        if (fieldType == 0) {
          iprot_.u();
          iprot_.p();
          if (result.success != null) {
            return result.success;
          }
          throw new y.a.a.c(5, "getDataExporterFor failed: unknown result");
        }
        if (field.b != 0) {
          y.a.a.l.l.a(iprot_, fieldType, Integer.MAX_VALUE);
        } else if (fieldType == 12) {
          (result.success = new CallbackData()).read(iprot_);
        } else {
          y.a.a.l.l.a(iprot_, fieldType, Integer.MAX_VALUE);
        }
        iprot_.g();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public DeviceServices getDeviceServices()
  {
    try {
      oprot_.a(new y.a.a.l.h("getDeviceServices", (byte)1, ++seqid_));
      StringFormatter.writeEmptyStruct("getDeviceServices_args", oprot_);
      oprot_.z();
      oprot_.a_5.b();
      y.a.a.l.h msg = iprot_.o();
      if (msg.b == 3) {
        y.a.a.c x = y.a.a.c.b(iprot_);
        iprot_.p();
        throw x;
      }
      if (msg.c != seqid_) {
        throw new y.a.a.c(4, "getDeviceServices failed: out of sequence response");
      }
      GetServiceResult result = new GetServiceResult();
      iprot_.t();
      while (true) {
        y.a.a.l.d field = iprot_.f();
        byte fieldType = field.a;
        if (fieldType == 0) {
          iprot_.u();
          iprot_.p();
          if (result.success != null) {
            return result.success;
          }
          throw new y.a.a.c(5, "getDeviceServices failed: unknown result");
        }
        if (field.b != 0) {
          y.a.a.l.l.a(iprot_, fieldType, Integer.MAX_VALUE);
        } else if (fieldType == 12) {
          (result.success = new DeviceServices()).read(iprot_);
        } else {
          y.a.a.l.l.a(iprot_, fieldType, Integer.MAX_VALUE);
        }
        iprot_.g();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public ServiceDescription getLocalService(String sid)
  {
    try {
      oprot_.a(new y.a.a.l.h("getLocalService", (byte)1, ++seqid_));
      SessionHandle args = new SessionHandle(sid);
      StringFormatter.beginStruct("getLocalService_args", oprot_);
      if (args.sid != null) {
        oprot_.a(SessionHandle.sidField);
        oprot_.a(args.sid);
        oprot_.v();
      }
      oprot_.w();
      oprot_.B();
      oprot_.z();
      oprot_.a_5.b();
      y.a.a.l.h msg = iprot_.o();
      if (msg.b == 3) {
        y.a.a.c x = y.a.a.c.b(iprot_);
        iprot_.p();
        throw x;
      }
      if (msg.c != seqid_) {
        throw new y.a.a.c(4, "getLocalService failed: out of sequence response");
      }
      ServiceInfoResult result = new ServiceInfoResult();
      iprot_.t();
      while (true) {
        y.a.a.l.d field = iprot_.f();
        byte fieldType = field.a;
        if (fieldType == 0) {
          iprot_.u();
          iprot_.p();
          if (result.success != null) {
            return result.success;
          }
          throw new y.a.a.c(5, "getLocalService failed: unknown result");
        }
        if (field.b != 0) {
          y.a.a.l.l.a(iprot_, fieldType, Integer.MAX_VALUE);
        } else if (fieldType == 12) {
          (result.success = new ServiceDescription()).read(iprot_);
        } else {
          y.a.a.l.l.a(iprot_, fieldType, Integer.MAX_VALUE);
        }
        iprot_.g();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public UserInfo getCurrentUserInfo(boolean cached)
  {
    try {
      oprot_.a(new y.a.a.l.h("getCurrentUserInfo", (byte)1, ++seqid_));
      GetCurrentUserInfoArgs args = new GetCurrentUserInfoArgs(cached);
      StringFormatter.beginStruct("getCurrentUserInfo_args", oprot_);
      // cached is primitive, so it is written unconditionally, unlike the nullable arguments of
      // the other calls.
      oprot_.a(GetCurrentUserInfoArgs.cachedField);
      oprot_.a(args.cached);
      oprot_.v();
      oprot_.w();
      oprot_.B();
      oprot_.z();
      oprot_.a_5.b();
      y.a.a.l.h msg = iprot_.o();
      if (msg.b == 3) {
        y.a.a.c x = y.a.a.c.b(iprot_);
        iprot_.p();
        throw x;
      }
      if (msg.c != seqid_) {
        throw new y.a.a.c(4, "getCurrentUserInfo failed: out of sequence response");
      }
      GetCurrentUserInfoResult result = new GetCurrentUserInfoResult();
      iprot_.t();
      while (true) {
        y.a.a.l.d field = iprot_.f();
        byte fieldType = field.a;
        if (fieldType == 0) {
          iprot_.u();
          iprot_.p();
          if (result.success != null) {
            return result.success;
          }
          throw new y.a.a.c(5, "getCurrentUserInfo failed: unknown result");
        }
        if (field.b != 0) {
          y.a.a.l.l.a(iprot_, fieldType, Integer.MAX_VALUE);
        } else if (fieldType == 12) {
          (result.success = new UserInfo()).read(iprot_);
        } else {
          y.a.a.l.l.a(iprot_, fieldType, Integer.MAX_VALUE);
        }
        iprot_.g();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public DeviceServices exchangeDeviceServices(DeviceServices theirServices, String sid)
  {
    try {
      oprot_.a(new y.a.a.l.h("exchangeDeviceServices", (byte)1, ++seqid_));
      ExchangeDeviceServicesArgs args = new ExchangeDeviceServicesArgs(theirServices, sid);
      StringFormatter.beginStruct("exchangeDeviceServices_args", oprot_);
      // Each argument is written only if present, so a null theirServices still sends sid, and the
      // reverse.
      if (args.theirServices != null) {
        oprot_.a(ExchangeDeviceServicesArgs.theirServicesField);
        args.theirServices.write(oprot_);
        oprot_.v();
      }
      if (args.sid != null) {
        oprot_.a(ExchangeDeviceServicesArgs.sidField);
        oprot_.a(args.sid);
        oprot_.v();
      }
      oprot_.w();
      oprot_.B();
      oprot_.z();
      oprot_.a_5.b();
      y.a.a.l.h msg = iprot_.o();
      if (msg.b == 3) {
        y.a.a.c x = y.a.a.c.b(iprot_);
        iprot_.p();
        throw x;
      }
      if (msg.c != seqid_) {
        throw new y.a.a.c(4, "exchangeDeviceServices failed: out of sequence response");
      }
      ExchangeDeviceServicesResult result = new ExchangeDeviceServicesResult();
      iprot_.t();
      while (true) {
        y.a.a.l.d field = iprot_.f();
        byte fieldType = field.a;
        if (fieldType == 0) {
          iprot_.u();
          iprot_.p();
          if (result.success != null) {
            return result.success;
          }
          throw new y.a.a.c(5, "exchangeDeviceServices failed: unknown result");
        }
        if (field.b != 0) {
          y.a.a.l.l.a(iprot_, fieldType, Integer.MAX_VALUE);
        } else if (fieldType == 12) {
          (result.success = new DeviceServices()).read(iprot_);
        } else {
          y.a.a.l.l.a(iprot_, fieldType, Integer.MAX_VALUE);
        }
        iprot_.g();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public void remoteServicesFound(Device remote, List<ServiceDescription> descs, String filter)
  {
    try {
      oprot_.a(new y.a.a.l.h("remoteServicesFound", (byte)1, ++seqid_));
      RemoteServicesFoundArgs args = new RemoteServicesFoundArgs(remote, descs, filter);
      StringFormatter.beginStruct("remoteServicesFound_args", oprot_);
      if (args.remote != null) {
        oprot_.a(RemoteServicesFoundArgs.remoteField);
        args.remote.write(oprot_);
        oprot_.v();
      }
      // A null descs omits the field, and an empty list is sent with a count of zero. Elements are
      // written in list order.
      if (args.descs != null) {
        oprot_.a(RemoteServicesFoundArgs.descsField);
        oprot_.a(new y.a.a.l.f((byte)12, args.descs.size()));
        for (ServiceDescription desc : args.descs) {
          desc.write(oprot_);
        }
        oprot_.x();
        oprot_.v();
      }
      if (args.filter != null) {
        oprot_.a(RemoteServicesFoundArgs.filterField);
        oprot_.a(args.filter);
        oprot_.v();
      }
      oprot_.w();
      oprot_.B();
      oprot_.z();
      oprot_.a_5.b();
      y.a.a.l.h msg = iprot_.o();
      if (msg.b == 3) {
        y.a.a.c x = y.a.a.c.b(iprot_);
        iprot_.p();
        throw x;
      }
      if (msg.c != seqid_) {
        throw new y.a.a.c(4, "remoteServicesFound failed: out of sequence response");
      }
      iprot_.t();
      while (true) {
        byte fieldType = iprot_.f().a;
        if (fieldType == 0) {
          iprot_.u();
          iprot_.p();
          return;
        }
        y.a.a.l.l.a(iprot_, fieldType, Integer.MAX_VALUE);
        iprot_.g();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @Override
  public void remoteServicesLost(Device remote, List<ServiceDescription> descs, String filter)
  {
    try {
      oprot_.a(new y.a.a.l.h("remoteServicesLost", (byte)1, ++seqid_));
      ServiceDiscoveryRequest args = new ServiceDiscoveryRequest(remote, descs, filter);
      StringFormatter.beginStruct("remoteServicesLost_args", oprot_);
      if (args.remote != null) {
        oprot_.a(ServiceDiscoveryRequest.remoteField);
        args.remote.write(oprot_);
        oprot_.v();
      }
      // Same encoding as remoteServicesFound, but under the remoteServicesLost method name and the
      // ServiceDiscoveryRequest field constants.
      if (args.descs != null) {
        oprot_.a(ServiceDiscoveryRequest.descsField);
        oprot_.a(new y.a.a.l.f((byte)12, args.descs.size()));
        for (ServiceDescription desc : args.descs) {
          desc.write(oprot_);
        }
        oprot_.x();
        oprot_.v();
      }
      if (args.filter != null) {
        oprot_.a(ServiceDiscoveryRequest.filterField);
        oprot_.a(args.filter);
        oprot_.v();
      }
      oprot_.w();
      oprot_.B();
      oprot_.z();
      oprot_.a_5.b();
      y.a.a.l.h msg = iprot_.o();
      if (msg.b == 3) {
        y.a.a.c x = y.a.a.c.b(iprot_);
        iprot_.p();
        throw x;
      }
      if (msg.c != seqid_) {
        throw new y.a.a.c(4, "remoteServicesLost failed: out of sequence response");
      }
      iprot_.t();
      while (true) {
        byte fieldType = iprot_.f().a;
        if (fieldType == 0) {
          iprot_.u();
          iprot_.p();
          return;
        }
        y.a.a.l.l.a(iprot_, fieldType, Integer.MAX_VALUE);
        iprot_.g();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // Lets checked protocol exceptions pass through interface methods that declare none
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at each call site, so the original throwable leaves
    // unwrapped and undeclared. The call never returns normally; the caller's throw only marks the
    // path as ending.
    throw (T) thrown;
  }

  /**
   * The client built here reads and writes through the same protocol object.
   */
  public static class ServiceClientFactory implements y.a.a.k {
    @Override
    public y.a.a.j a(y.a.a.l.i prot)
    {return new ServiceClient2(prot, prot);}

  }
}
