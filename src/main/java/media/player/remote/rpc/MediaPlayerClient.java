package media.player.remote.rpc;

import app.common.rpc.util.StringFormatter;

/**
 * Client stub for {@link RemotePlayer}: each call is written to the output protocol
 * and the matching reply is read back from the input protocol.
 */
public class MediaPlayerClient
implements y.a.a.j, RemotePlayer {

  /**
   * Incremented before every request, so the first call on a client sends 1. Each reply is
   * compared with the current value, so calls on one client must not overlap. If a second call
   * increments it first, the first call's reply fails the check with code 4. The increment has no
   * bound, so after Integer.MAX_VALUE it wraps to Integer.MIN_VALUE.
   */
  public int seqId;

  static public class ClientFactory implements y.a.a.k {
    @Override
    public y.a.a.j a( y.a.a.l.i prot) {
      // The same protocol object is passed as both arguments, so replies are read from the object
      // that requests were written to.
      return new MediaPlayerClient (prot, prot);
    }
  }

  /**
   * i is used only for reading replies and o only for writing requests. Every method works on
   * these two fields as they are at the time of the call.
   */
  public MediaPlayerClient (y.a.a.l.i i, y.a.a.l.i o) {
    iprot = i;
    oprot = o;
  }

  public y.a.a.l.i iprot;
  public y.a.a.l.i oprot;

  @Override
  public void setVolume(double param1)
  {
    try {
      {
        oprot.a(new y.a.a.l.h("setVolume", (byte) 1, ++seqId));
        final SetVolumeArgs args = new SetVolumeArgs(param1);
        StringFormatter.beginStruct("setVolume_args", oprot);
        // The volume is a primitive and always written, so this request has no null case.
        oprot.a(SetVolumeArgs.VOLUME_FIELD_DESC);
        oprot.a(args.volume);
        oprot.v();
        oprot.w();
        oprot.B();
        oprot.z();
        oprot.a_5.b();
      }

      {
        // The reply is read in the same call, right after the request is written. No record of
        // earlier requests is kept, so only the latest seqId can match.
        final y.a.a.l.h msg = iprot.o();
        final SetVolumeResult result;

        // message type 3 carries an application exception instead of a reply
        if (msg.b == 3) {
          // The exception is read and p() is called before throwing, which is the same closing
          // call the normal path makes after its fields. This branch runs before the sequence
          // check, so an exception reply is thrown whatever sequence value it carries.
          final y.a.a.c x = y.a.a.c.b(iprot); iprot.p(); throw x;
        }

        // On a mismatch, code 4 is thrown before any field of the reply body is read.
        if (msg.c != seqId) {
          throw new y.a.a.c(4, "setVolume failed: out of sequence response");
        }

        result = new SetVolumeResult();
        iprot.t();
        // read reply fields up to the stop field (type 0); fields not expected are skipped
        while (true) {
          final y.a.a.l.d field = iprot.f();
          if (field.a == 0) {
            break;
          }
          // Only b == 1 together with a == 12 is read as a PlayerException. A b == 1 field with
          // any other a goes to the skip branch, and the call then returns normally.
          if (field.b == 1 && field.a == 12) {
            result.error = new PlayerException();
            result.error.read(iprot);
          } else {
            y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
          }
          iprot.g();
        }
        iprot.u();
        iprot.p();
        // With no error the call returns normally, including when the reply held no fields at all
        // or only skipped ones.
        if (result.error != null) {
          throw result.error;
        }
      }
    } catch (Throwable thrown) {
      // Everything thrown inside the call leaves here unchanged and unwrapped, whether checked or
      // not, including a PlayerException read from the reply or the one built for code 4. The
      // method itself declares no exceptions.
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public SimplePlayerStatus getStatus()
  {
    try {
      {
        oprot.a(new y.a.a.l.h("getStatus", (byte) 1, ++seqId));
        StringFormatter.writeEmptyStruct("getStatus_args", oprot);
        oprot.z();
        oprot.a_5.b();
      }

      {
        final y.a.a.l.h msg = iprot.o();
        final GetStatusResult result;

        if (msg.b == 3) {
          final y.a.a.c x = y.a.a.c.b(iprot); iprot.p(); throw x;
        }

        if (msg.c != seqId) {
          throw new y.a.a.c(4, "getStatus failed: out of sequence response");
        }

        result = new GetStatusResult();
        iprot.t();
        while (true) {
          final y.a.a.l.d field = iprot.f();
          if (field.a == 0) {
            break;
          }
          // Field 0 is taken as the status only when a == 12. Any other a is skipped, leaving
          // status null, so the call ends with the error or code 5.
          if (field.b == 0 && field.a == 12) {
            result.status = new SimplePlayerStatus();
            result.status.read(iprot);
          } else if (field.b == 1 && field.a == 12) {
            result.error = new PlayerException();
            result.error.read(iprot);
          } else {
            y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
          }
          iprot.g();
        }
        iprot.u();
        iprot.p();
        // A status takes precedence. If the reply carries both a status and an error, the error is
        // dropped. If neither is present, the call ends with code 5.
        if (result.status != null) {
          return result.status;
        }
        if (result.error != null) {
          throw result.error;
        }
        throw new y.a.a.c (5, "getStatus failed: unknown result");
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void sendCommand(java.lang.String param1)
  {
    try {
      {
        oprot.a(new y.a.a.l.h("sendCommand", (byte) 1, ++seqId));
        final SendCommandRequest args = new SendCommandRequest(param1);
        StringFormatter.beginStruct("sendCommand_args", oprot);
        // A null command omits the field entirely rather than sending an empty value. The struct
        // is still closed and the request still sent, so the call goes out with no argument.
        if (args.command != null) {
          oprot.a(SendCommandRequest.COMMAND_FIELD_DESC);
          oprot.a(args.command);
          oprot.v();
        }
        oprot.w();
        oprot.B();
        oprot.z();
        oprot.a_5.b();
      }

      {
        final y.a.a.l.h msg = iprot.o();
        final SendCommandResult result;

        if (msg.b == 3) {
          final y.a.a.c x = y.a.a.c.b(iprot); iprot.p(); throw x;
        }

        if (msg.c != seqId) {
          throw new y.a.a.c(4, "sendCommand failed: out of sequence response");
        }

        result = new SendCommandResult();
        iprot.t();
        while (true) {
          final y.a.a.l.d field = iprot.f();
          if (field.a == 0) {
            break;
          }
          if (field.b == 1 && field.a == 12) {
            result.ue = new PlayerException();
            result.ue.read(iprot);
          } else {
            y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
          }
          iprot.g();
        }
        iprot.u();
        iprot.p();
        if (result.ue != null) {
          throw result.ue;
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void addStatusCallback(app.device.rpc.CallbackData param1)
  {
    try {
      {
        oprot.a(new y.a.a.l.h("addStatusCallback", (byte) 1, ++seqId));
        final AddStatusCallbackArgs args = new AddStatusCallbackArgs(param1);
        StringFormatter.beginStruct("addStatusCallback_args", oprot);
        // A null callback is not written, so the request carries an argument struct with no
        // fields.
        if (args.callback != null) {
          oprot.a(AddStatusCallbackArgs.CALLBACK_FIELD_DESC);
          args.callback.write(oprot);
          oprot.v();
        }
        oprot.w();
        oprot.B();
        oprot.z();
        oprot.a_5.b();
      }

      {
        final y.a.a.l.h msg = iprot.o();

        if (msg.b == 3) {
          final y.a.a.c x = y.a.a.c.b(iprot); iprot.p(); throw x;
        }

        if (msg.c != seqId) {
          throw new y.a.a.c(4, "addStatusCallback failed: out of sequence response");
        }

        // the reply has no fields of interest; everything up to the stop field is skipped
        iprot.t();
        while (true) {
          // A PlayerException in this reply is skipped like any other field. So the call fails
          // only on a type 3 reply, on a sequence mismatch, or when reading itself throws.
          final byte fieldType = iprot.f().a;
          if (fieldType == 0) {
            break;
          }
          y.a.a.l.l.a(iprot, fieldType, Integer.MAX_VALUE);
          iprot.g();
        }
        iprot.u();
        iprot.p();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void removeStatusCallback(app.device.rpc.CallbackData param1)
  {
    try {
      {
        oprot.a(new y.a.a.l.h("removeStatusCallback", (byte) 1, ++seqId));
        final RemoveStatusCallbackArgs args = new RemoveStatusCallbackArgs(param1);
        StringFormatter.beginStruct("removeStatusCallback_args", oprot);
        // As in addStatusCallback, a null callback leaves the argument struct empty.
        if (args.callback != null) {
          oprot.a(RemoveStatusCallbackArgs.CALLBACK_FIELD_DESC);
          args.callback.write(oprot);
          oprot.v();
        }
        oprot.w();
        oprot.B();
        oprot.z();
        oprot.a_5.b();
      }

      {
        final y.a.a.l.h msg = iprot.o();

        if (msg.b == 3) {
          final y.a.a.c x = y.a.a.c.b(iprot); iprot.p(); throw x;
        }

        if (msg.c != seqId) {
          throw new y.a.a.c(4, "removeStatusCallback failed: out of sequence response");
        }

        iprot.t();
        while (true) {
          // As in addStatusCallback, a PlayerException field is skipped, so this call never throws
          // one read from the reply.
          final byte fieldType = iprot.f().a;
          if (fieldType == 0) {
            break;
          }
          y.a.a.l.l.a(iprot, fieldType, Integer.MAX_VALUE);
          iprot.g();
        }
        iprot.u();
        iprot.p();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public long getDuration()
  {
    try {
      {
        oprot.a(new y.a.a.l.h("getDuration", (byte) 1, ++seqId));
        StringFormatter.writeEmptyStruct("getDuration_args", oprot);
        oprot.z();
        oprot.a_5.b();
      }

      {
        final y.a.a.l.h msg = iprot.o();
        final GetDurationResult result;

        if (msg.b == 3) {
          final y.a.a.c x = y.a.a.c.b(iprot); iprot.p(); throw x;
        }

        if (msg.c != seqId) {
          throw new y.a.a.c(4, "getDuration failed: out of sequence response");
        }

        result = new GetDurationResult();
        iprot.t();
        while (true) {
          final y.a.a.l.d field = iprot.f();
          if (field.a == 0) {
            break;
          }
          // A duration of 0 is a valid answer, so isSet[0] records presence instead of testing the
          // value. A field 0 with any a other than 10 is skipped, and without an error the call
          // then ends with code 5.
          if (field.b == 0 && field.a == 10) {
            result.duration = iprot.j();
            result.isSet[0] = true;
          } else if (field.b == 1 && field.a == 12) {
            result.error = new PlayerException();
            result.error.read(iprot);
          } else {
            y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
          }
          iprot.g();
        }
        iprot.u();
        iprot.p();
        // The duration wins over an error if both arrive. Only when isSet[0] is false is the error
        // thrown, and only when that is null too is code 5 thrown.
        if (result.isSet[0]) {
          return result.duration;
        }
        if (result.error != null) {
          throw result.error;
        }
        throw new y.a.a.c (5, "getDuration failed: unknown result");
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public long getPosition()
  {
    try {
      {
        oprot.a(new y.a.a.l.h("getPosition", (byte) 1, ++seqId));
        StringFormatter.writeEmptyStruct("getPosition_args", oprot);
        oprot.z();
        oprot.a_5.b();
      }

      {
        final y.a.a.l.h msg = iprot.o();
        final GetPositionResult result;

        if (msg.b == 3) {
          final y.a.a.c x = y.a.a.c.b(iprot); iprot.p(); throw x;
        }

        if (msg.c != seqId) {
          throw new y.a.a.c(4, "getPosition failed: out of sequence response");
        }

        result = new GetPositionResult();
        iprot.t();
        while (true) {
          final y.a.a.l.d field = iprot.f();
          if (field.a == 0) {
            break;
          }
          // Same rule as getDuration: position 0 counts as present through isSet[0], and only a ==
          // 10 is accepted for field 0.
          if (field.b == 0 && field.a == 10) {
            result.position = iprot.j();
            result.isSet[0] = true;
          } else if (field.b == 1 && field.a == 12) {
            result.error = new PlayerException();
            result.error.read(iprot);
          } else {
            y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
          }
          iprot.g();
        }
        iprot.u();
        iprot.p();
        if (result.isSet[0]) {
          return result.position;
        }
        if (result.error != null) {
          throw result.error;
        }
        throw new y.a.a.c (5, "getPosition failed: unknown result");
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public double getVolume()
  {
    try {
      {
        oprot.a(new y.a.a.l.h("getVolume", (byte) 1, ++seqId));
        StringFormatter.writeEmptyStruct("getVolume_args", oprot);
        oprot.z();
        oprot.a_5.b();
      }

      {
        final y.a.a.l.h msg = iprot.o();
        final GetVolumeResult result;

        if (msg.b == 3) {
          final y.a.a.c x = y.a.a.c.b(iprot); iprot.p(); throw x;
        }

        if (msg.c != seqId) {
          throw new y.a.a.c(4, "getVolume failed: out of sequence response");
        }

        result = new GetVolumeResult();
        iprot.t();
        while (true) {
          final y.a.a.l.d field = iprot.f();
          if (field.a == 0) {
            break;
          }
          // Field 0 is read as the volume only when a == 4. A volume of 0.0 is still returned
          // because isSet[0] records presence.
          if (field.b == 0 && field.a == 4) {
            result.volume = iprot.e();
            result.isSet[0] = true;
          } else if (field.b == 1 && field.a == 12) {
            result.error = new PlayerException();
            result.error.read(iprot);
          } else {
            y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
          }
          iprot.g();
        }
        iprot.u();
        iprot.p();
        if (result.isSet[0]) {
          return result.volume;
        }
        if (result.error != null) {
          throw result.error;
        }
        throw new y.a.a.c (5, "getVolume failed: unknown result");
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public boolean isMute()
  {
    try {
      {
        oprot.a(new y.a.a.l.h("isMute", (byte) 1, ++seqId));
        StringFormatter.writeEmptyStruct("isMute_args", oprot);
        oprot.z();
        oprot.a_5.b();
      }

      {
        final y.a.a.l.h msg = iprot.o();
        final IsMuteResult result;

        if (msg.b == 3) {
          final y.a.a.c x = y.a.a.c.b(iprot); iprot.p(); throw x;
        }

        if (msg.c != seqId) {
          throw new y.a.a.c(4, "isMute failed: out of sequence response");
        }

        result = new IsMuteResult();
        iprot.t();
        while (true) {
          final y.a.a.l.d field = iprot.f();
          if (field.a == 0) {
            break;
          }
          // false is a valid answer, so presence is tracked in isSet[0]. A field 0 with a != 2 is
          // skipped and leads to code 5 when no error was sent.
          if (field.b == 0 && field.a == 2) {
            result.mute = iprot.c();
            result.isSet[0] = true;
          } else if (field.b == 1 && field.a == 12) {
            result.error = new PlayerException();
            result.error.read(iprot);
          } else {
            y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
          }
          iprot.g();
        }
        iprot.u();
        iprot.p();
        if (result.isSet[0]) {
          return result.mute;
        }
        if (result.error != null) {
          throw result.error;
        }
        throw new y.a.a.c (5, "isMute failed: unknown result");
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void pause()
  {
    try {
      {
        oprot.a(new y.a.a.l.h("pause", (byte) 1, ++seqId));
        StringFormatter.writeEmptyStruct("pause_args", oprot);
        oprot.z();
        oprot.a_5.b();
      }

      {
        final y.a.a.l.h msg = iprot.o();
        final PauseResult result;

        if (msg.b == 3) {
          final y.a.a.c x = y.a.a.c.b(iprot); iprot.p(); throw x;
        }

        if (msg.c != seqId) {
          throw new y.a.a.c(4, "pause failed: out of sequence response");
        }

        result = new PauseResult();
        iprot.t();
        while (true) {
          final y.a.a.l.d field = iprot.f();
          if (field.a == 0) {
            break;
          }
          if (field.b == 1 && field.a == 12) {
            result.error = new PlayerException();
            result.error.read(iprot);
          } else {
            y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
          }
          iprot.g();
        }
        iprot.u();
        iprot.p();
        if (result.error != null) {
          throw result.error;
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void play()
  {
    try {
      {
        oprot.a(new y.a.a.l.h("play", (byte) 1, ++seqId));
        StringFormatter.writeEmptyStruct("play_args", oprot);
        oprot.z();
        oprot.a_5.b();
      }

      {
        final y.a.a.l.h msg = iprot.o();
        final PlayResult result;

        if (msg.b == 3) {
          final y.a.a.c x = y.a.a.c.b(iprot); iprot.p(); throw x;
        }

        if (msg.c != seqId) {
          throw new y.a.a.c(4, "play failed: out of sequence response");
        }

        result = new PlayResult();
        iprot.t();
        while (true) {
          final y.a.a.l.d field = iprot.f();
          if (field.a == 0) {
            break;
          }
          if (field.b == 1 && field.a == 12) {
            result.error = new PlayerException();
            result.error.read(iprot);
          } else {
            y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
          }
          iprot.g();
        }
        iprot.u();
        iprot.p();
        if (result.error != null) {
          throw result.error;
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void stop()
  {
    try {
      {
        oprot.a(new y.a.a.l.h("stop", (byte) 1, ++seqId));
        StringFormatter.writeEmptyStruct("stop_args", oprot);
        oprot.z();
        oprot.a_5.b();
      }

      {
        final y.a.a.l.h msg = iprot.o();
        final StopResult result;

        if (msg.b == 3) {
          final y.a.a.c x = y.a.a.c.b(iprot); iprot.p(); throw x;
        }

        if (msg.c != seqId) {
          throw new y.a.a.c(4, "stop failed: out of sequence response");
        }

        result = new StopResult();
        iprot.t();
        while (true) {
          final y.a.a.l.d field = iprot.f();
          if (field.a == 0) {
            break;
          }
          if (field.b == 1 && field.a == 12) {
            result.error = new PlayerException();
            result.error.read(iprot);
          } else {
            y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
          }
          iprot.g();
        }
        iprot.u();
        iprot.p();
        if (result.error != null) {
          throw result.error;
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public boolean isMimeTypeSupported(java.lang.String param1)
  {
    try {
      {
        oprot.a(new y.a.a.l.h("isMimeTypeSupported", (byte) 1, ++seqId));
        final MimeTypeArgs args = new MimeTypeArgs(param1);
        StringFormatter.beginStruct("isMimeTypeSupported_args", oprot);
        // A null mimeType leaves out the field, and the request still goes out with no argument.
        if (args.mimeType != null) {
          oprot.a(MimeTypeArgs.MIME_TYPE_FIELD_DESC);
          oprot.a(args.mimeType);
          oprot.v();
        }
        oprot.w();
        oprot.B();
        oprot.z();
        oprot.a_5.b();
      }

      {
        final y.a.a.l.h msg = iprot.o();
        final IsMimeTypeSupportedResult result;

        if (msg.b == 3) {
          final y.a.a.c x = y.a.a.c.b(iprot); iprot.p(); throw x;
        }

        if (msg.c != seqId) {
          throw new y.a.a.c(4, "isMimeTypeSupported failed: out of sequence response");
        }

        result = new IsMimeTypeSupportedResult();
        iprot.t();
        while (true) {
          final y.a.a.l.d field = iprot.f();
          if (field.a == 0) {
            break;
          }
          // As in isMute, false is returned as a real answer only because isSet[0] marks it. A
          // field 0 of another type ends in code 5 or the error.
          if (field.b == 0 && field.a == 2) {
            result.supported = iprot.c();
            result.isSet[0] = true;
          } else if (field.b == 1 && field.a == 12) {
            result.error = new PlayerException();
            result.error.read(iprot);
          } else {
            y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
          }
          iprot.g();
        }
        iprot.u();
        iprot.p();
        if (result.isSet[0]) {
          return result.supported;
        }
        if (result.error != null) {
          throw result.error;
        }
        throw new y.a.a.c (5, "isMimeTypeSupported failed: unknown result");
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void setMute(boolean param1)
  {
    try {
      {
        oprot.a(new y.a.a.l.h("setMute", (byte) 1, ++seqId));
        final SetMuteRequest args = new SetMuteRequest(param1);
        StringFormatter.beginStruct("setMute_args", oprot);
        // The mute flag is a primitive and always written, false included.
        oprot.a(SetMuteRequest.MUTE_FIELD_DESC);
        oprot.a(args.mute);
        oprot.v();
        oprot.w();
        oprot.B();
        oprot.z();
        oprot.a_5.b();
      }

      {
        final y.a.a.l.h msg = iprot.o();
        final SetMuteResult result;

        if (msg.b == 3) {
          final y.a.a.c x = y.a.a.c.b(iprot); iprot.p(); throw x;
        }

        if (msg.c != seqId) {
          throw new y.a.a.c(4, "setMute failed: out of sequence response");
        }

        result = new SetMuteResult();
        iprot.t();
        while (true) {
          final y.a.a.l.d field = iprot.f();
          if (field.a == 0) {
            break;
          }
          if (field.b == 1 && field.a == 12) {
            result.ue = new PlayerException();
            result.ue.read(iprot);
          } else {
            y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
          }
          iprot.g();
        }
        iprot.u();
        iprot.p();
        if (result.ue != null) {
          throw result.ue;
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public SimplePlayerMediaInfo getMediaInfo()
  {
    try {
      {
        oprot.a(new y.a.a.l.h("getMediaInfo", (byte) 1, ++seqId));
        StringFormatter.writeEmptyStruct("getMediaInfo_args", oprot);
        oprot.z();
        oprot.a_5.b();
      }

      {
        final y.a.a.l.h msg = iprot.o();
        final GetMediaInfoResult result;

        if (msg.b == 3) {
          final y.a.a.c x = y.a.a.c.b(iprot); iprot.p(); throw x;
        }

        if (msg.c != seqId) {
          throw new y.a.a.c(4, "getMediaInfo failed: out of sequence response");
        }

        result = new GetMediaInfoResult();
        iprot.t();
        while (true) {
          final y.a.a.l.d field = iprot.f();
          if (field.a == 0) {
            break;
          }
          // Field 0 is read as media info only when a == 12. As in getStatus, a present mediaInfo
          // wins over an error.
          if (field.b == 0 && field.a == 12) {
            result.mediaInfo = new SimplePlayerMediaInfo();
            result.mediaInfo.read(iprot);
          } else if (field.b == 1 && field.a == 12) {
            result.error = new PlayerException();
            result.error.read(iprot);
          } else {
            y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
          }
          iprot.g();
        }
        iprot.u();
        iprot.p();
        if (result.mediaInfo != null) {
          return result.mediaInfo;
        }
        if (result.error != null) {
          throw result.error;
        }
        throw new y.a.a.c (5, "getMediaInfo failed: unknown result");
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void seek(ToggleState seekMode, long positionMilliseconds)
  {
    try {
      {
        oprot.a(new y.a.a.l.h("seek", (byte) 1, ++seqId));
        final SeekRequest args = new SeekRequest(seekMode, positionMilliseconds);
        StringFormatter.beginStruct("seek_args", oprot);
        // A null seekMode omits that field, but the position is a primitive and is always written,
        // 0 included. The mode is written through its value, not the enum itself.
        if (args.seekMode != null) {
          oprot.a(SeekRequest.SEEK_MODE_FIELD_DESC);
          oprot.a(args.seekMode.value);
          oprot.v();
        }
        oprot.a(SeekRequest.POSITION_FIELD_DESC);
        oprot.a(args.positionMilliseconds);
        oprot.v();
        oprot.w();
        oprot.B();
        oprot.z();
        oprot.a_5.b();
      }

      {
        final y.a.a.l.h msg = iprot.o();
        final SeekResult result;

        if (msg.b == 3) {
          final y.a.a.c x = y.a.a.c.b(iprot); iprot.p(); throw x;
        }

        if (msg.c != seqId) {
          throw new y.a.a.c(4, "seek failed: out of sequence response");
        }

        result = new SeekResult();
        iprot.t();
        while (true) {
          final y.a.a.l.d field = iprot.f();
          if (field.a == 0) {
            break;
          }
          if (field.b == 1 && field.a == 12) {
            result.ue = new PlayerException();
            result.ue.read(iprot);
          } else {
            y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
          }
          iprot.g();
        }
        iprot.u();
        iprot.p();
        if (result.ue != null) {
          throw result.ue;
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void setMediaSource(java.lang.String param1, java.lang.String param2, boolean param3, boolean param4, java.lang.String param5)
  {
    try {
      {
        oprot.a(new y.a.a.l.h("setMediaSource", (byte) 1, ++seqId));
        final SetMediaSourceRequest args = new SetMediaSourceRequest(param1, param2, param3, param4, param5);
        StringFormatter.beginStruct("setMediaSource_args", oprot);
        // source, description and options are each omitted when null. autoStart and background are
        // primitives and always written, so a request with every string null still carries the two
        // flags.
        if (args.source != null) {
          oprot.a(SetMediaSourceRequest.SOURCE_FIELD_DESC);
          oprot.a(args.source);
          oprot.v();
        }
        if (args.description != null) {
          oprot.a(SetMediaSourceRequest.DESCRIPTION_FIELD_DESC);
          oprot.a(args.description);
          oprot.v();
        }
        oprot.a(SetMediaSourceRequest.AUTO_START_FIELD_DESC);
        oprot.a(args.autoStart);
        oprot.v();
        oprot.a(SetMediaSourceRequest.BACKGROUND_FIELD_DESC);
        oprot.a(args.background);
        oprot.v();
        if (args.options != null) {
          oprot.a(SetMediaSourceRequest.OPTIONS_FIELD_DESC);
          oprot.a(args.options);
          oprot.v();
        }
        oprot.w();
        oprot.B();
        oprot.z();
        oprot.a_5.b();
      }

      {
        final y.a.a.l.h msg = iprot.o();
        final SetMediaSourceResult result;

        if (msg.b == 3) {
          final y.a.a.c x = y.a.a.c.b(iprot); iprot.p(); throw x;
        }

        if (msg.c != seqId) {
          throw new y.a.a.c(4, "setMediaSource failed: out of sequence response");
        }

        result = new SetMediaSourceResult();
        iprot.t();
        while (true) {
          final y.a.a.l.d field = iprot.f();
          if (field.a == 0) {
            break;
          }
          if (field.b == 1 && field.a == 12) {
            result.ue = new PlayerException();
            result.ue.read(iprot);
          } else {
            y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
          }
          iprot.g();
        }
        iprot.u();
        iprot.p();
        if (result.ue != null) {
          throw result.ue;
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void setPlayerStyle(java.lang.String param1)
  {
    try {
      {
        oprot.a(new y.a.a.l.h("setPlayerStyle", (byte) 1, ++seqId));
        final SetPlayerStyleRequest args = new SetPlayerStyleRequest(param1);
        StringFormatter.beginStruct("setPlayerStyle_args", oprot);
        // A null style leaves out the field, and the request still goes out.
        if (args.style != null) {
          oprot.a(SetPlayerStyleRequest.STYLE_FIELD_DESC);
          oprot.a(args.style);
          oprot.v();
        }
        oprot.w();
        oprot.B();
        oprot.z();
        oprot.a_5.b();
      }

      {
        final y.a.a.l.h msg = iprot.o();
        final SetPlayerStyleResult result;

        if (msg.b == 3) {
          final y.a.a.c x = y.a.a.c.b(iprot); iprot.p(); throw x;
        }

        if (msg.c != seqId) {
          throw new y.a.a.c(4, "setPlayerStyle failed: out of sequence response");
        }

        result = new SetPlayerStyleResult();
        iprot.t();
        while (true) {
          final y.a.a.l.d field = iprot.f();
          if (field.a == 0) {
            break;
          }
          if (field.b == 1 && field.a == 12) {
            result.ue = new PlayerException();
            result.ue.read(iprot);
          } else {
            y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
          }
          iprot.g();
        }
        iprot.u();
        iprot.p();
        if (result.ue != null) {
          throw result.ue;
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void setPosition(long param1)
  {
    try {
      {
        oprot.a(new y.a.a.l.h("setPositionUpdateInterval", (byte) 1, ++seqId));
        final ProgressFrequencyRequest args = new ProgressFrequencyRequest(param1);
        StringFormatter.beginStruct("setPositionUpdateInterval_args", oprot);
        oprot.a(ProgressFrequencyRequest.INTERVAL_FIELD_DESC);
        oprot.a(args.interval);
        oprot.v();
        oprot.w();
        oprot.B();
        oprot.z();
        oprot.a_5.b();
      }

      {
        final y.a.a.l.h msg = iprot.o();
        final SetPositionUpdateIntervalResult result;

        if (msg.b == 3) {
          final y.a.a.c x = y.a.a.c.b(iprot); iprot.p(); throw x;
        }

        if (msg.c != seqId) {
          throw new y.a.a.c(4, "setPositionUpdateInterval failed: out of sequence response");
        }

        result = new SetPositionUpdateIntervalResult();
        iprot.t();
        while (true) {
          final y.a.a.l.d field = iprot.f();
          if (field.a == 0) {
            break;
          }
          if (field.b == 1 && field.a == 12) {
            result.error = new PlayerException();
            result.error.read(iprot);
          } else {
            y.a.a.l.l.a(iprot, field.a, Integer.MAX_VALUE);
          }
          iprot.g();
        }
        iprot.u();
        iprot.p();
        if (result.error != null) {
          throw result.error;
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows any throwable, checked ones included, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is unchecked and erased, so nothing is converted at run time. The declared
    // RuntimeException return type only lets callers write throw sneakyThrow(...) so the compiler
    // sees the method end there. No value is ever returned.
    throw (T) thrown;
  }

}
