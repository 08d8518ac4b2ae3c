/*
 * Carries out each remote player call as one Thrift request and reply over a pair of protocols.
 * Each method increments the shared seqId, writes a CALL message (type 1) holding an args struct,
 * flushes the transport, then reads one reply from iprot. An EXCEPTION message (type 3) is thrown
 * as a TApplicationException, and a reply whose seqid differs from seqId is rejected. Otherwise
 * the result struct is read up to its stop field; a SimplePlayerException in field 1 is thrown
 * and, for calls with a result, field 0 is returned. Because every call writes and then reads on
 * the same streams and bumps the same counter, calls on one instance must run one after another.
 */
package media.player.remote.rpc;

import media.common.thrift.util.StructHelper;

/**
 * Client stub for {@link RemotePlayer}: each call is written to the output protocol
 * and the matching reply is read back from the input protocol.
 */
public class MediaPlayerClient
extends org.apache.thrift.TServiceClient implements RemotePlayer {

  /**
   * Sequence number of the last request sent; it starts at 0, so the first call sends 1. Each
   * method raises it with ++seqId before writing and compares the reply's seqid with it
   * afterwards. As a plain int it wraps after 2147483647 calls to -2147483648; both sides of the
   * comparison wrap together, so the check still holds.
   */
  public int seqId;

  /**
   * Builds clients for the TServiceClientFactory interface, so code written against that interface
   * can make MediaPlayerClient instances without calling the constructor.
   */
  static public class ClientFactory implements org.apache.thrift.TServiceClientFactory {
    @Override
    public org.apache.thrift.TServiceClient getClient(org.apache.thrift.protocol.TProtocol iprot, org.apache.thrift.protocol.TProtocol oprot) {
      // Keeps the input and output protocols apart, so replies can come in on a different protocol
      // than the one requests go out on.
      return new MediaPlayerClient (iprot, oprot);
    }

    @Override
    public org.apache.thrift.TServiceClient getClient(org.apache.thrift.protocol.TProtocol prot) {
      // Uses one protocol for both directions, so each request and its reply travel over the same
      // protocol object.
      return new MediaPlayerClient (prot, prot);
    }
  }

  /**
   * Hands both protocols to TServiceClient and also keeps them in this class's public fields,
   * which every call method reads and writes through directly.
   */
  public MediaPlayerClient (org.apache.thrift.protocol.TProtocol i, org.apache.thrift.protocol.TProtocol o) {
    super(i, o);
    iprot = i;
    oprot = o;
  }

  /**
   * Protocol that replies are read from; each method reads exactly one message from it after
   * flushing its request.
   */
  public org.apache.thrift.protocol.TProtocol iprot;
  /**
   * Protocol that requests are written to; the transport behind it is flushed at the end of each
   * write so the request is sent before the method waits for a reply.
   */
  public org.apache.thrift.protocol.TProtocol oprot;

  /**
   * Sends the new volume as a double in the single args field and waits for the reply. It returns
   * nothing; it completes normally unless the reply carries an exception.
   */
  @Override
  public void setVolume(double newVolume)
  {
    try {
      {
        // Type 1 is a Thrift CALL; the incremented seqId written here is the value the reply must
        // echo back.
        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("setVolume", (byte) 1, ++seqId));
        final SetVolumeArgs args = new SetVolumeArgs(newVolume);
        StructHelper.writeStructBegin("setVolume_args", oprot);
        oprot.writeFieldBegin(SetVolumeArgs.volumeField);
        // The double is always written, because a primitive has no null case that would allow the
        // field to be left out.
        oprot.writeDouble(args.volume);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
        oprot.writeMessageEnd();
        // Without this flush a buffered transport could hold the request back while
        // readMessageBegin below waits for a reply.
        oprot.getTransport().flush();
      }

      {
        final org.apache.thrift.protocol.TMessage msg = iprot.readMessageBegin();
        final SetVolumeResult result;

        // message type 3 carries an application exception instead of a reply
        if (msg.type == 3) {
          // The exception is read and readMessageEnd() is called before throwing, which is the same closing
          // call the normal path makes after its fields. This branch runs before the sequence
          // check, so an exception reply is thrown whatever sequence value it carries.
          final org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot); iprot.readMessageEnd(); throw x;
        }

        if (msg.seqid != seqId) {
          // Code 4 is Thrift's BAD_SEQUENCE_ID, used when the reply belongs to some request other
          // than the one just sent.
          throw new org.apache.thrift.TApplicationException(4, "setVolume failed: out of sequence response");
        }

        result = new SetVolumeResult();
        iprot.readStructBegin();
        // read reply fields up to the stop field (type 0); fields not expected are skipped
        while (true) {
          final org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          // Field 1 with type 12 (struct) is the declared SimplePlayerException; a field 1 of any
          // other type is skipped rather than read.
          if (field.id == 1 && field.type == 12) {
            result.error = new SimplePlayerException();
            result.error.read(iprot);
          } else {
            // The depth limit of Integer.MAX_VALUE lets nested containers and structs of any depth
            // be skipped whole.
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        iprot.readMessageEnd();
        // The exception is thrown only after readMessageEnd, so the whole reply is consumed before
        // control leaves the method; if no error field came, setVolume simply returns.
        if (result.error != null) {
          throw result.error;
        }
      }
    } catch (Throwable thrown) {
      // Routes every throwable, including checked TException and SimplePlayerException, out
      // unchanged without the method having to declare it.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Sends an empty args struct and returns the SimplePlayerStatus struct from reply field 0.
   */
  @Override
  public SimplePlayerStatus getStatus()
  {
    try {
      {
        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getStatus", (byte) 1, ++seqId));
        // No parameters are sent, so the args struct written here holds no fields.
        StructHelper.writeEmptyStruct("getStatus_args", oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
      }

      {
        final org.apache.thrift.protocol.TMessage msg = iprot.readMessageBegin();
        final GetStatusResult result;

        if (msg.type == 3) {
          final org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot); iprot.readMessageEnd(); throw x;
        }

        if (msg.seqid != seqId) {
          throw new org.apache.thrift.TApplicationException(4, "getStatus failed: out of sequence response");
        }

        result = new GetStatusResult();
        iprot.readStructBegin();
        while (true) {
          final org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          // Field 0 is the success value by Thrift's result convention; as a struct it is read
          // through its own read method.
          if (field.id == 0 && field.type == 12) {
            result.success = new SimplePlayerStatus();
            result.success.read(iprot);
          } else if (field.id == 1 && field.type == 12) {
            result.ue = new SimplePlayerException();
            result.ue.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        iprot.readMessageEnd();
        // Success wins: if a reply held both field 0 and field 1, the status is returned and the
        // exception ignored.
        if (result.success != null) {
          return result.success;
        }
        if (result.ue != null) {
          throw result.ue;
        }
        // Code 5 is Thrift's MISSING_RESULT, thrown when the reply holds neither a status nor an
        // exception, for example an empty result struct.
        throw new org.apache.thrift.TApplicationException (5, "getStatus failed: unknown result");
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Sends the command string and waits for a reply that may only hold an exception.
   */
  @Override
  public void sendCommand(java.lang.String command)
  {
    try {
      {
        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("sendCommand", (byte) 1, ++seqId));
        final SendCommandRequest args = new SendCommandRequest(command);
        StructHelper.writeStructBegin("sendCommand_args", oprot);
        // A null command leaves the field out entirely instead of writing an empty value; the
        // struct then holds only the stop field.
        if (args.command != null) {
          oprot.writeFieldBegin(SendCommandRequest.commandKey);
          oprot.writeString(args.command);
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
      }

      {
        final org.apache.thrift.protocol.TMessage msg = iprot.readMessageBegin();
        final SendCommandResult result;

        if (msg.type == 3) {
          final org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot); iprot.readMessageEnd(); throw x;
        }

        if (msg.seqid != seqId) {
          throw new org.apache.thrift.TApplicationException(4, "sendCommand failed: out of sequence response");
        }

        result = new SendCommandResult();
        iprot.readStructBegin();
        while (true) {
          final org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          // Only a struct in field 1 is taken as an error; the call returns normally on an empty
          // result.
          if (field.id == 1 && field.type == 12) {
            result.ue = new SimplePlayerException();
            result.ue.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        iprot.readMessageEnd();
        if (result.ue != null) {
          throw result.ue;
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Registers a callback struct on the remote side; the callback object writes itself into args
   * field cbField.
   */
  @Override
  public void addStatusCallback(app.device.rpc.CallbackData callback)
  {
    try {
      {
        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("addStatusCallback", (byte) 1, ++seqId));
        final AddStatusCallbackArgs args = new AddStatusCallbackArgs(callback);
        StructHelper.writeStructBegin("addStatusCallback_args", oprot);
        // When callback is null no field is written, so the server receives an args struct holding
        // only the stop field.
        if (args.callback != null) {
          oprot.writeFieldBegin(AddStatusCallbackArgs.cbField);
          // The callback writes its own fields with its write method, nested inside the field
          // begun just before.
          args.callback.write(oprot);
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
      }

      {
        final org.apache.thrift.protocol.TMessage msg = iprot.readMessageBegin();

        if (msg.type == 3) {
          final org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot); iprot.readMessageEnd(); throw x;
        }

        if (msg.seqid != seqId) {
          throw new org.apache.thrift.TApplicationException(4, "addStatusCallback failed: out of sequence response");
        }

        // the reply has no fields of interest; everything up to the stop field is skipped
        iprot.readStructBegin();
        while (true) {
          // Only the field type is needed here, because every field is skipped regardless of its
          // id.
          final byte fieldType = iprot.readFieldBegin().type;
          if (fieldType == 0) {
            break;
          }
          // Because no field is examined, a SimplePlayerException in the reply is skipped too;
          // this method never throws it.
          org.apache.thrift.protocol.TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        iprot.readMessageEnd();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Writes the same args layout as addStatusCallback, using AddStatusCallbackArgs and its cbField,
   * but under the message name removeStatusCallback.
   */
  @Override
  public void removeStatusCallback(app.device.rpc.CallbackData callback)
  {
    try {
      {
        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("removeStatusCallback", (byte) 1, ++seqId));
        final AddStatusCallbackArgs args = new AddStatusCallbackArgs(callback);
        StructHelper.writeStructBegin("removeStatusCallback_args", oprot);
        if (args.callback != null) {
          oprot.writeFieldBegin(AddStatusCallbackArgs.cbField);
          args.callback.write(oprot);
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
      }

      {
        final org.apache.thrift.protocol.TMessage msg = iprot.readMessageBegin();

        if (msg.type == 3) {
          final org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot); iprot.readMessageEnd(); throw x;
        }

        if (msg.seqid != seqId) {
          throw new org.apache.thrift.TApplicationException(4, "removeStatusCallback failed: out of sequence response");
        }

        iprot.readStructBegin();
        // Like addStatusCallback, every reply field is skipped and the method returns after the
        // message end unless the message was an exception or out of sequence.
        while (true) {
          final byte fieldType = iprot.readFieldBegin().type;
          if (fieldType == 0) {
            break;
          }
          org.apache.thrift.protocol.TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        iprot.readMessageEnd();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Returns the i64 in reply field 0; field 1 as a struct is thrown as SimplePlayerException.
   */
  @Override
  public long getDuration()
  {
    try {
      {
        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getDuration", (byte) 1, ++seqId));
        StructHelper.writeEmptyStruct("getDuration_args", oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
      }

      {
        final org.apache.thrift.protocol.TMessage msg = iprot.readMessageBegin();
        final GetDurationResult result;

        if (msg.type == 3) {
          final org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot); iprot.readMessageEnd(); throw x;
        }

        if (msg.seqid != seqId) {
          throw new org.apache.thrift.TApplicationException(4, "getDuration failed: out of sequence response");
        }

        result = new GetDurationResult();
        iprot.readStructBegin();
        while (true) {
          final org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          // Type 10 is i64; a field 0 of any other type falls to the skip branch and leaves the
          // flag unset.
          if (field.id == 0 && field.type == 10) {
            result.success = iprot.readI64();
            // A primitive long can't be null, so this flag records that field 0 arrived; a reply
            // whose value is 0 still sets it and returns 0.
            result.issetFlags[0] = true;
          } else if (field.id == 1 && field.type == 12) {
            result.ue = new SimplePlayerException();
            result.ue.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        iprot.readMessageEnd();
        // Checked before the error field, so a value is returned even if an exception field also
        // came.
        if (result.issetFlags[0]) {
          return result.success;
        }
        if (result.ue != null) {
          throw result.ue;
        }
        // Reached when neither a value nor an exception arrived; the default 0 in result.success
        // is never returned in that case.
        throw new org.apache.thrift.TApplicationException (5, "getDuration failed: unknown result");
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Returns the i64 position from field 0 by the same flag-then-error-then-code-5 order as
   * getDuration.
   */
  @Override
  public long getPosition()
  {
    try {
      {
        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getPosition", (byte) 1, ++seqId));
        StructHelper.writeEmptyStruct("getPosition_args", oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
      }

      {
        final org.apache.thrift.protocol.TMessage msg = iprot.readMessageBegin();
        final GetPositionResult result;

        if (msg.type == 3) {
          final org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot); iprot.readMessageEnd(); throw x;
        }

        if (msg.seqid != seqId) {
          throw new org.apache.thrift.TApplicationException(4, "getPosition failed: out of sequence response");
        }

        result = new GetPositionResult();
        iprot.readStructBegin();
        while (true) {
          final org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          if (field.id == 0 && field.type == 10) {
            result.success = iprot.readI64();
            result.issetFlags[0] = true;
          } else if (field.id == 1 && field.type == 12) {
            result.ue = new SimplePlayerException();
            result.ue.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        iprot.readMessageEnd();
        if (result.issetFlags[0]) {
          return result.success;
        }
        if (result.ue != null) {
          throw result.ue;
        }
        throw new org.apache.thrift.TApplicationException (5, "getPosition failed: unknown result");
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Returns the volume from field 0, which must have type 4 (double) to be accepted; other types
   * are skipped.
   */
  @Override
  public double getVolume()
  {
    try {
      {
        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getVolume", (byte) 1, ++seqId));
        StructHelper.writeEmptyStruct("getVolume_args", oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
      }

      {
        final org.apache.thrift.protocol.TMessage msg = iprot.readMessageBegin();
        final GetVolumeResult result;

        if (msg.type == 3) {
          final org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot); iprot.readMessageEnd(); throw x;
        }

        if (msg.seqid != seqId) {
          throw new org.apache.thrift.TApplicationException(4, "getVolume failed: out of sequence response");
        }

        result = new GetVolumeResult();
        iprot.readStructBegin();
        while (true) {
          final org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          if (field.id == 0 && field.type == 4) {
            result.success = iprot.readDouble();
            result.issetFlags[0] = true;
          } else if (field.id == 1 && field.type == 12) {
            result.ue = new SimplePlayerException();
            result.ue.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        iprot.readMessageEnd();
        // As with getDuration, the flag rather than the value decides, so a volume of 0.0 is
        // returned as a real result.
        if (result.issetFlags[0]) {
          return result.success;
        }
        if (result.ue != null) {
          throw result.ue;
        }
        throw new org.apache.thrift.TApplicationException (5, "getVolume failed: unknown result");
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Returns the mute state from field 0 when it has type 2 (bool); the flag separates a real false
   * from a missing value.
   */
  @Override
  public boolean isMute()
  {
    try {
      {
        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("isMute", (byte) 1, ++seqId));
        StructHelper.writeEmptyStruct("isMute_args", oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
      }

      {
        final org.apache.thrift.protocol.TMessage msg = iprot.readMessageBegin();
        final IsMuteResult result;

        if (msg.type == 3) {
          final org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot); iprot.readMessageEnd(); throw x;
        }

        if (msg.seqid != seqId) {
          throw new org.apache.thrift.TApplicationException(4, "isMute failed: out of sequence response");
        }

        result = new IsMuteResult();
        iprot.readStructBegin();
        while (true) {
          final org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          if (field.id == 0 && field.type == 2) {
            result.success = iprot.readBool();
            result.issetFlags[0] = true;
          } else if (field.id == 1 && field.type == 12) {
            result.ue = new SimplePlayerException();
            result.ue.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        iprot.readMessageEnd();
        if (result.issetFlags[0]) {
          return result.success;
        }
        if (result.ue != null) {
          throw result.ue;
        }
        throw new org.apache.thrift.TApplicationException (5, "isMute failed: unknown result");
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Sends an empty args struct; the reply can only carry an exception in field 1.
   */
  @Override
  public void pause()
  {
    try {
      {
        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("pause", (byte) 1, ++seqId));
        StructHelper.writeEmptyStruct("pause_args", oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
      }

      {
        final org.apache.thrift.protocol.TMessage msg = iprot.readMessageBegin();
        final PauseResult result;

        if (msg.type == 3) {
          final org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot); iprot.readMessageEnd(); throw x;
        }

        if (msg.seqid != seqId) {
          throw new org.apache.thrift.TApplicationException(4, "pause failed: out of sequence response");
        }

        result = new PauseResult();
        iprot.readStructBegin();
        while (true) {
          final org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          if (field.id == 1 && field.type == 12) {
            result.ue = new SimplePlayerException();
            result.ue.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        iprot.readMessageEnd();
        if (result.ue != null) {
          throw result.ue;
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Same exchange as pause under the name play: empty args, and a struct in field 1 is thrown.
   */
  @Override
  public void play()
  {
    try {
      {
        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("play", (byte) 1, ++seqId));
        StructHelper.writeEmptyStruct("play_args", oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
      }

      {
        final org.apache.thrift.protocol.TMessage msg = iprot.readMessageBegin();
        final PlayResult result;

        if (msg.type == 3) {
          final org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot); iprot.readMessageEnd(); throw x;
        }

        if (msg.seqid != seqId) {
          throw new org.apache.thrift.TApplicationException(4, "play failed: out of sequence response");
        }

        result = new PlayResult();
        iprot.readStructBegin();
        while (true) {
          final org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          if (field.id == 1 && field.type == 12) {
            result.ue = new SimplePlayerException();
            result.ue.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        iprot.readMessageEnd();
        if (result.ue != null) {
          throw result.ue;
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Same exchange as pause under the name stop; here the exception is kept in result.error instead
   * of result.ue.
   */
  @Override
  public void stop()
  {
    try {
      {
        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("stop", (byte) 1, ++seqId));
        StructHelper.writeEmptyStruct("stop_args", oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
      }

      {
        final org.apache.thrift.protocol.TMessage msg = iprot.readMessageBegin();
        final StopResult result;

        if (msg.type == 3) {
          final org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot); iprot.readMessageEnd(); throw x;
        }

        if (msg.seqid != seqId) {
          throw new org.apache.thrift.TApplicationException(4, "stop failed: out of sequence response");
        }

        result = new StopResult();
        iprot.readStructBegin();
        while (true) {
          final org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          if (field.id == 1 && field.type == 12) {
            result.error = new SimplePlayerException();
            result.error.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        iprot.readMessageEnd();
        if (result.error != null) {
          throw result.error;
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Sends the MIME type string and returns the bool from field 0 of the reply.
   */
  @Override
  public boolean isMimeTypeSupported(java.lang.String mimeType)
  {
    try {
      {
        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("isMimeTypeSupported", (byte) 1, ++seqId));
        final MimeTypeArgs args = new MimeTypeArgs(mimeType);
        StructHelper.writeStructBegin("isMimeTypeSupported_args", oprot);
        // A null mimeType omits the field, so the server receives an empty args struct.
        if (args.mimeType != null) {
          oprot.writeFieldBegin(MimeTypeArgs.MIME_TYPE_FIELD_DESC);
          oprot.writeString(args.mimeType);
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
      }

      {
        final org.apache.thrift.protocol.TMessage msg = iprot.readMessageBegin();
        final IsMimeTypeSupportedResult result;

        if (msg.type == 3) {
          final org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot); iprot.readMessageEnd(); throw x;
        }

        if (msg.seqid != seqId) {
          throw new org.apache.thrift.TApplicationException(4, "isMimeTypeSupported failed: out of sequence response");
        }

        result = new IsMimeTypeSupportedResult();
        iprot.readStructBegin();
        while (true) {
          final org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          if (field.id == 0 && field.type == 2) {
            result.success = iprot.readBool();
            result.issetFlags[0] = true;
          } else if (field.id == 1 && field.type == 12) {
            result.ue = new SimplePlayerException();
            result.ue.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        iprot.readMessageEnd();
        // A false answer is returned as well, because issetFlags[0] is checked rather than the
        // value.
        if (result.issetFlags[0]) {
          return result.success;
        }
        if (result.ue != null) {
          throw result.ue;
        }
        throw new org.apache.thrift.TApplicationException (5, "isMimeTypeSupported failed: unknown result");
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Sends the mute flag as a bool that is always written, then accepts only an exception in the
   * reply.
   */
  @Override
  public void setMute(boolean mute)
  {
    try {
      {
        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("setMute", (byte) 1, ++seqId));
        final SetMuteRequest args = new SetMuteRequest(mute);
        StructHelper.writeStructBegin("setMute_args", oprot);
        oprot.writeFieldBegin(SetMuteRequest.muteKey);
        oprot.writeBool(args.mute);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
      }

      {
        final org.apache.thrift.protocol.TMessage msg = iprot.readMessageBegin();
        final SetMuteResult result;

        if (msg.type == 3) {
          final org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot); iprot.readMessageEnd(); throw x;
        }

        if (msg.seqid != seqId) {
          throw new org.apache.thrift.TApplicationException(4, "setMute failed: out of sequence response");
        }

        result = new SetMuteResult();
        iprot.readStructBegin();
        while (true) {
          final org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          if (field.id == 1 && field.type == 12) {
            result.ue = new SimplePlayerException();
            result.ue.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        iprot.readMessageEnd();
        if (result.ue != null) {
          throw result.ue;
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Returns the SimplePlayerMediaInfo struct from field 0; a null success field and no error lead
   * to code 5.
   */
  @Override
  public SimplePlayerMediaInfo getMediaInfo()
  {
    try {
      {
        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("getMediaInfo", (byte) 1, ++seqId));
        StructHelper.writeEmptyStruct("getMediaInfo_args", oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
      }

      {
        final org.apache.thrift.protocol.TMessage msg = iprot.readMessageBegin();
        final GetMediaInfoResult result;

        if (msg.type == 3) {
          final org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot); iprot.readMessageEnd(); throw x;
        }

        if (msg.seqid != seqId) {
          throw new org.apache.thrift.TApplicationException(4, "getMediaInfo failed: out of sequence response");
        }

        result = new GetMediaInfoResult();
        iprot.readStructBegin();
        while (true) {
          final org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          if (field.id == 0 && field.type == 12) {
            result.success = new SimplePlayerMediaInfo();
            result.success.read(iprot);
          } else if (field.id == 1 && field.type == 12) {
            result.ue = new SimplePlayerException();
            result.ue.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        iprot.readMessageEnd();
        if (result.success != null) {
          return result.success;
        }
        if (result.ue != null) {
          throw result.ue;
        }
        throw new org.apache.thrift.TApplicationException (5, "getMediaInfo failed: unknown result");
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Sends the seek mode as an i32 and the target position as an i64 in milliseconds.
   */
  @Override
  public void seek(ToggleState seekMode, long positionMilliseconds)
  {
    try {
      {
        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("seek", (byte) 1, ++seqId));
        final SeekRequest args = new SeekRequest(seekMode, positionMilliseconds);
        StructHelper.writeStructBegin("seek_args", oprot);
        // A null seekMode drops only that field, while the position is still written.
        if (args.seekMode != null) {
          oprot.writeFieldBegin(SeekRequest.seekModeKey);
          // The enum travels as its int value, not as its name.
          oprot.writeI32(args.seekMode.value);
          oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(SeekRequest.positionMillisecondsKey);
        oprot.writeI64(args.positionMilliseconds);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
      }

      {
        final org.apache.thrift.protocol.TMessage msg = iprot.readMessageBegin();
        final SeekResult result;

        if (msg.type == 3) {
          final org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot); iprot.readMessageEnd(); throw x;
        }

        if (msg.seqid != seqId) {
          throw new org.apache.thrift.TApplicationException(4, "seek failed: out of sequence response");
        }

        result = new SeekResult();
        iprot.readStructBegin();
        while (true) {
          final org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          if (field.id == 1 && field.type == 12) {
            result.ue = new SimplePlayerException();
            result.ue.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        iprot.readMessageEnd();
        if (result.ue != null) {
          throw result.ue;
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Builds the args struct from all five parameters and writes its fields in a fixed order:
   * source, metadataJson, autoPlay, playInBg, info.
   */
  @Override
  public void setMediaSource(java.lang.String source, java.lang.String title, boolean auto_start, boolean background, java.lang.String info)
  {
    try {
      {
        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("setMediaSource", (byte) 1, ++seqId));
        final SetMediaSourceRequest args = new SetMediaSourceRequest(source, title, auto_start, background, info);
        StructHelper.writeStructBegin("setMediaSource_args", oprot);
        // Each string field is written only when non-null, so any of source, metadataJson and info
        // can be left out of the request.
        if (args.source != null) {
          oprot.writeFieldBegin(SetMediaSourceRequest.sourceKey);
          oprot.writeString(args.source);
          oprot.writeFieldEnd();
        }
        if (args.metadataJson != null) {
          oprot.writeFieldBegin(SetMediaSourceRequest.metadataJsonKey);
          oprot.writeString(args.metadataJson);
          oprot.writeFieldEnd();
        }
        // The two booleans are always written, whatever the string fields hold.
        oprot.writeFieldBegin(SetMediaSourceRequest.autoPlayKey);
        oprot.writeBool(args.autoPlay);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(SetMediaSourceRequest.playInBgKey);
        oprot.writeBool(args.playInBg);
        oprot.writeFieldEnd();
        if (args.info != null) {
          oprot.writeFieldBegin(SetMediaSourceRequest.infoKey);
          oprot.writeString(args.info);
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
      }

      {
        final org.apache.thrift.protocol.TMessage msg = iprot.readMessageBegin();
        final SetMediaSourceResult result;

        if (msg.type == 3) {
          final org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot); iprot.readMessageEnd(); throw x;
        }

        if (msg.seqid != seqId) {
          throw new org.apache.thrift.TApplicationException(4, "setMediaSource failed: out of sequence response");
        }

        result = new SetMediaSourceResult();
        iprot.readStructBegin();
        while (true) {
          final org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          if (field.id == 1 && field.type == 12) {
            result.ue = new SimplePlayerException();
            result.ue.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        iprot.readMessageEnd();
        if (result.ue != null) {
          throw result.ue;
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Sends the style string and waits for a reply that can only carry an exception.
   */
  @Override
  public void setPlayerStyle(java.lang.String styleJson)
  {
    try {
      {
        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("setPlayerStyle", (byte) 1, ++seqId));
        final SetPlayerStyleRequest args = new SetPlayerStyleRequest(styleJson);
        StructHelper.writeStructBegin("setPlayerStyle_args", oprot);
        // A null styleJson leaves the field out, so the server gets an args struct with no fields.
        if (args.styleJson != null) {
          oprot.writeFieldBegin(SetPlayerStyleRequest.styleJsonKey);
          oprot.writeString(args.styleJson);
          oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
      }

      {
        final org.apache.thrift.protocol.TMessage msg = iprot.readMessageBegin();
        final SetPlayerStyleResult result;

        if (msg.type == 3) {
          final org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot); iprot.readMessageEnd(); throw x;
        }

        if (msg.seqid != seqId) {
          throw new org.apache.thrift.TApplicationException(4, "setPlayerStyle failed: out of sequence response");
        }

        result = new SetPlayerStyleResult();
        iprot.readStructBegin();
        while (true) {
          final org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          if (field.id == 1 && field.type == 12) {
            result.ue = new SimplePlayerException();
            result.ue.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        iprot.readMessageEnd();
        if (result.ue != null) {
          throw result.ue;
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Sends freqMs as an i64 under the message name setPositionUpdateInterval, not setPosition, and
   * the reply is checked against that name's result.
   */
  @Override
  public void setPosition(long freqMs)
  {
    try {
      {
        // The message name written here is the name the server dispatches on, so it differs from
        // the Java method name.
        oprot.writeMessageBegin(new org.apache.thrift.protocol.TMessage("setPositionUpdateInterval", (byte) 1, ++seqId));
        final ProgressFrequencyRequest args = new ProgressFrequencyRequest(freqMs);
        StructHelper.writeStructBegin("setPositionUpdateInterval_args", oprot);
        // The interval field is always written; a value of 0 or a negative number is sent as it
        // stands, with no range check here.
        oprot.writeFieldBegin(ProgressFrequencyRequest.freqMsKey);
        oprot.writeI64(args.freqMs);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
      }

      {
        final org.apache.thrift.protocol.TMessage msg = iprot.readMessageBegin();
        final SetPositionUpdateIntervalResult result;

        if (msg.type == 3) {
          final org.apache.thrift.TApplicationException x = org.apache.thrift.TApplicationException.read(iprot); iprot.readMessageEnd(); throw x;
        }

        if (msg.seqid != seqId) {
          // The error text uses the message name, so logs show setPositionUpdateInterval rather
          // than setPosition.
          throw new org.apache.thrift.TApplicationException(4, "setPositionUpdateInterval failed: out of sequence response");
        }

        result = new SetPositionUpdateIntervalResult();
        iprot.readStructBegin();
        while (true) {
          final org.apache.thrift.protocol.TField field = iprot.readFieldBegin();
          if (field.type == 0) {
            break;
          }
          if (field.id == 1 && field.type == 12) {
            result.error = new SimplePlayerException();
            result.error.read(iprot);
          } else {
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        iprot.readMessageEnd();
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
    // The cast to T is unchecked and erased, so the same object is thrown unchanged and checked
    // exceptions pass without a throws clause. The RuntimeException return type lets callers write
    // throw sneakyThrow(x), which tells the compiler the catch block cannot complete normally.
    throw (T) thrown;
  }

}
