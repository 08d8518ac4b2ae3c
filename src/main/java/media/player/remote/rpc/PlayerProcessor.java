/*
 * Server-side dispatcher for the remote player RPC service. Each process call reads one Thrift
 * message from iprot, decodes its arguments and invokes the matching RemotePlayer method on the
 * handler. It then writes a reply with the same name and sequence id to oprot and flushes. A
 * SimplePlayerException goes back inside the normal result struct. In every branch except the two
 * callback ones, any other Throwable becomes an internal-error TApplicationException. Unknown
 * names get an unknown-method error, and a TProtocolException gets a protocol error. The order is
 * fixed: read the whole request, then readMessageEnd, then call the handler, then write.
 */
package media.player.remote.rpc;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/**
 * Holds no per-call state; everything about a request lives in locals of process, so the handler
 * reference is the only state shared across calls.
 */
public class PlayerProcessor<I extends RemotePlayer> implements org.apache.thrift.TProcessor {
    /**
     * Target of every dispatched call; it is public and not final, so it can be replaced between
     * calls.
     */
    public RemotePlayer handler;

    public PlayerProcessor(RemotePlayer handler) {
        this.handler = handler;
    }

    /**
     * Reads one call from iprot, dispatches it to the handler by method name and writes the reply to oprot.
     */
    @Override
    public boolean process(final TProtocol iprot, final TProtocol oprot) throws org.apache.thrift.TException {
        // The header supplies the method name used for dispatch and the seqid that each reply
        // echoes, so the client can match the reply to its request.
        final TMessage msg = iprot.readMessageBegin();
        final int seqid = msg.seqid;
        try {
            // getVolume takes no arguments, so every field of the argument struct is skipped up to
            // the stop marker. This still consumes whatever the client sent and keeps the stream
            // aligned for the next message.
            if (msg.name.equals("getVolume")) {
                iprot.readStructBegin();
                while (true) {
                    final TField field = iprot.readFieldBegin();
                    if (field.type == 0) {
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                // The result carries either success or ue. success is a primitive double, so index
                // 0 of issetFlagsOf(result) is what marks it present. The flag is set only after
                // the handler returns, so a thrown exception leaves it false.
                GetVolumeResult result = new GetVolumeResult();
                try {
                    result.success = this.handler.getVolume();
                    GetVolumeResult.issetFlagsOf(result)[0] = true;
                }
                catch (SimplePlayerException error) {
                    result.ue = error;
                }
                catch (Throwable th) {
                    final TApplicationException x = new TApplicationException(6, "Internal error processing getVolume");
                    oprot.writeMessageBegin(new TMessage("getVolume", (byte)3, seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return false;
                }
                // Message type 2 is a normal reply. The result struct is written whole, then the
                // transport is flushed so the bytes leave before process returns.
                oprot.writeMessageBegin(new TMessage("getVolume", (byte)2, seqid));
                result.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            }
            else if (msg.name.equals("setVolume")) {
                SetVolumeArgs args = new SetVolumeArgs();
                args.read(iprot);
                iprot.readMessageEnd();
                // SetVolumeResult has only an error slot, so a successful call writes an empty
                // struct. This branch has no return of its own and reaches the final return true
                // after the try.
                SetVolumeResult result2 = new SetVolumeResult();
                try {
                    this.handler.setVolume(args.volume);
                }
                catch (SimplePlayerException error) {
                    result2.error = error;
                }
                catch (Throwable th) {
                    final TApplicationException x = new TApplicationException(6, "Internal error processing setVolume");
                    oprot.writeMessageBegin(new TMessage("setVolume", (byte)3, seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return false;
                }
                oprot.writeMessageBegin(new TMessage("setVolume", (byte)2, seqid));
                result2.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            }
            else if (msg.name.equals("isMute")) {
                iprot.readStructBegin();
                while (true) {
                    final TField field = iprot.readFieldBegin();
                    if (field.type == 0) {
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                IsMuteResult result3 = new IsMuteResult();
                try {
                    result3.success = this.handler.isMute();
                    IsMuteResult.issetFlagsOf(result3)[0] = true;
                }
                catch (SimplePlayerException error) {
                    result3.ue = error;
                }
                catch (Throwable th) {
                    final TApplicationException x = new TApplicationException(6, "Internal error processing isMute");
                    oprot.writeMessageBegin(new TMessage("isMute", (byte)3, seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return false;
                }
                oprot.writeMessageBegin(new TMessage("isMute", (byte)2, seqid));
                result3.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            }
            else if (msg.name.equals("setMute")) {
                SetMuteRequest args2 = new SetMuteRequest();
                args2.read(iprot);
                iprot.readMessageEnd();
                SetMuteResult result4 = new SetMuteResult();
                try {
                    this.handler.setMute(args2.mute);
                }
                catch (SimplePlayerException error) {
                    result4.ue = error;
                }
                catch (Throwable th) {
                    final TApplicationException x = new TApplicationException(6, "Internal error processing setMute");
                    oprot.writeMessageBegin(new TMessage("setMute", (byte)3, seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return false;
                }
                oprot.writeMessageBegin(new TMessage("setMute", (byte)2, seqid));
                result4.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            }
            else if (msg.name.equals("getPosition")) {
                iprot.readStructBegin();
                while (true) {
                    final TField field = iprot.readFieldBegin();
                    if (field.type == 0) {
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                GetPositionResult result5 = new GetPositionResult();
                try {
                    result5.success = this.handler.getPosition();
                    GetPositionResult.issetFlagsOf(result5)[0] = true;
                }
                catch (SimplePlayerException error) {
                    result5.ue = error;
                }
                catch (Throwable th) {
                    final TApplicationException x = new TApplicationException(6, "Internal error processing getPosition");
                    oprot.writeMessageBegin(new TMessage("getPosition", (byte)3, seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return false;
                }
                oprot.writeMessageBegin(new TMessage("getPosition", (byte)2, seqid));
                result5.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            }
            else if (msg.name.equals("getDuration")) {
                iprot.readStructBegin();
                while (true) {
                    final TField field = iprot.readFieldBegin();
                    if (field.type == 0) {
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                GetDurationResult result6 = new GetDurationResult();
                try {
                    result6.success = this.handler.getDuration();
                    GetDurationResult.issetFlagsOf(result6)[0] = true;
                }
                catch (SimplePlayerException error) {
                    result6.ue = error;
                }
                catch (Throwable th) {
                    final TApplicationException x = new TApplicationException(6, "Internal error processing getDuration");
                    oprot.writeMessageBegin(new TMessage("getDuration", (byte)3, seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return false;
                }
                oprot.writeMessageBegin(new TMessage("getDuration", (byte)2, seqid));
                result6.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            }
            else if (msg.name.equals("getStatus")) {
                iprot.readStructBegin();
                while (true) {
                    final TField field = iprot.readFieldBegin();
                    if (field.type == 0) {
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                GetStatusResult result7 = new GetStatusResult();
                try {
                    result7.success = this.handler.getStatus();
                }
                catch (SimplePlayerException error) {
                    result7.ue = error;
                }
                catch (Throwable th) {
                    final TApplicationException x = new TApplicationException(6, "Internal error processing getStatus");
                    oprot.writeMessageBegin(new TMessage("getStatus", (byte)3, seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return false;
                }
                oprot.writeMessageBegin(new TMessage("getStatus", (byte)2, seqid));
                result7.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            }
            else if (msg.name.equals("isMimeTypeSupported")) {
                MimeTypeArgs args3 = new MimeTypeArgs();
                args3.read(iprot);
                iprot.readMessageEnd();
                IsMimeTypeSupportedResult result8 = new IsMimeTypeSupportedResult();
                try {
                    result8.success = this.handler.isMimeTypeSupported(args3.mimeType);
                    IsMimeTypeSupportedResult.issetFlagsOf(result8)[0] = true;
                }
                catch (SimplePlayerException error) {
                    result8.ue = error;
                }
                catch (Throwable th) {
                    final TApplicationException x = new TApplicationException(6, "Internal error processing isMimeTypeSupported");
                    oprot.writeMessageBegin(new TMessage("isMimeTypeSupported", (byte)3, seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return false;
                }
                oprot.writeMessageBegin(new TMessage("isMimeTypeSupported", (byte)2, seqid));
                result8.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            }
            else if (msg.name.equals("pause")) {
                iprot.readStructBegin();
                while (true) {
                    final TField field = iprot.readFieldBegin();
                    if (field.type == 0) {
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                PauseResult result9 = new PauseResult();
                try {
                    this.handler.pause();
                }
                catch (SimplePlayerException error) {
                    result9.ue = error;
                }
                catch (Throwable th) {
                    final TApplicationException x = new TApplicationException(6, "Internal error processing pause");
                    oprot.writeMessageBegin(new TMessage("pause", (byte)3, seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return false;
                }
                oprot.writeMessageBegin(new TMessage("pause", (byte)2, seqid));
                result9.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            }
            else if (msg.name.equals("play")) {
                iprot.readStructBegin();
                while (true) {
                    final TField field = iprot.readFieldBegin();
                    if (field.type == 0) {
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                PlayResult result10 = new PlayResult();
                try {
                    this.handler.play();
                }
                catch (SimplePlayerException error) {
                    result10.ue = error;
                }
                catch (Throwable th) {
                    final TApplicationException x = new TApplicationException(6, "Internal error processing play");
                    oprot.writeMessageBegin(new TMessage("play", (byte)3, seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return false;
                }
                oprot.writeMessageBegin(new TMessage("play", (byte)2, seqid));
                result10.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            }
            else if (msg.name.equals("stop")) {
                iprot.readStructBegin();
                while (true) {
                    final TField field = iprot.readFieldBegin();
                    if (field.type == 0) {
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                StopResult result11 = new StopResult();
                try {
                    this.handler.stop();
                }
                catch (SimplePlayerException error) {
                    result11.error = error;
                }
                catch (Throwable th) {
                    final TApplicationException x = new TApplicationException(6, "Internal error processing stop");
                    oprot.writeMessageBegin(new TMessage("stop", (byte)3, seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return false;
                }
                oprot.writeMessageBegin(new TMessage("stop", (byte)2, seqid));
                result11.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            }
            else if (msg.name.equals("seek")) {
                SeekRequest args4 = new SeekRequest();
                args4.read(iprot);
                iprot.readMessageEnd();
                SeekResult result12 = new SeekResult();
                try {
                    this.handler.seek(args4.seekMode, args4.positionMilliseconds);
                }
                catch (SimplePlayerException error) {
                    result12.ue = error;
                }
                catch (Throwable th) {
                    final TApplicationException x = new TApplicationException(6, "Internal error processing seek");
                    oprot.writeMessageBegin(new TMessage("seek", (byte)3, seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return false;
                }
                oprot.writeMessageBegin(new TMessage("seek", (byte)2, seqid));
                result12.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            }
            else if (msg.name.equals("setMediaSource")) {
                SetMediaSourceRequest args5 = new SetMediaSourceRequest();
                args5.read(iprot);
                iprot.readMessageEnd();
                SetMediaSourceResult result13 = new SetMediaSourceResult();
                try {
                    this.handler.setMediaSource(args5.source, args5.metadataJson, args5.autoPlay, args5.playInBg, args5.info);
                }
                catch (SimplePlayerException error) {
                    result13.ue = error;
                }
                catch (Throwable th) {
                    final TApplicationException x = new TApplicationException(6, "Internal error processing setMediaSource");
                    oprot.writeMessageBegin(new TMessage("setMediaSource", (byte)3, seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return false;
                }
                oprot.writeMessageBegin(new TMessage("setMediaSource", (byte)2, seqid));
                result13.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            }
            else if (msg.name.equals("setPlayerStyle")) {
                SetPlayerStyleRequest args6 = new SetPlayerStyleRequest();
                args6.read(iprot);
                iprot.readMessageEnd();
                SetPlayerStyleResult result14 = new SetPlayerStyleResult();
                try {
                    this.handler.setPlayerStyle(args6.styleJson);
                }
                catch (SimplePlayerException error) {
                    result14.ue = error;
                }
                catch (Throwable th) {
                    final TApplicationException x = new TApplicationException(6, "Internal error processing setPlayerStyle");
                    oprot.writeMessageBegin(new TMessage("setPlayerStyle", (byte)3, seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return false;
                }
                oprot.writeMessageBegin(new TMessage("setPlayerStyle", (byte)2, seqid));
                result14.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            }
            else if (msg.name.equals("addStatusCallback")) {
                AddStatusCallbackArgs args7 = new AddStatusCallbackArgs();
                args7.read(iprot);
                iprot.readMessageEnd();
                this.handler.addStatusCallback(args7.callback);
                oprot.writeMessageBegin(new TMessage("addStatusCallback", (byte)2, seqid));
                oprot.writeStructBegin(new TStruct("addStatusCallback_result"));
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            }
            else if (msg.name.equals("removeStatusCallback")) {
                RegisterCallbackRequest args8 = new RegisterCallbackRequest();
                args8.read(iprot);
                iprot.readMessageEnd();
                this.handler.removeStatusCallback(args8.cb);
                oprot.writeMessageBegin(new TMessage("removeStatusCallback", (byte)2, seqid));
                oprot.writeStructBegin(new TStruct("removeStatusCallback_result"));
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            }
            else if (msg.name.equals("setPositionUpdateInterval")) {
                ProgressFrequencyRequest args9 = new ProgressFrequencyRequest();
                args9.read(iprot);
                iprot.readMessageEnd();
                SetPositionUpdateIntervalResult result15 = new SetPositionUpdateIntervalResult();
                try {
                    this.handler.setPosition(args9.freqMs);
                }
                catch (SimplePlayerException error) {
                    result15.error = error;
                }
                catch (Throwable th) {
                    final TApplicationException x = new TApplicationException(6, "Internal error processing setPositionUpdateInterval");
                    oprot.writeMessageBegin(new TMessage("setPositionUpdateInterval", (byte)3, seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return false;
                }
                oprot.writeMessageBegin(new TMessage("setPositionUpdateInterval", (byte)2, seqid));
                result15.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            }
            else if (msg.name.equals("sendCommand")) {
                SendCommandRequest args10 = new SendCommandRequest();
                args10.read(iprot);
                iprot.readMessageEnd();
                SendCommandResult result16 = new SendCommandResult();
                try {
                    this.handler.sendCommand(args10.command);
                }
                catch (SimplePlayerException error) {
                    result16.ue = error;
                }
                catch (Throwable th) {
                    final TApplicationException x = new TApplicationException(6, "Internal error processing sendCommand");
                    oprot.writeMessageBegin(new TMessage("sendCommand", (byte)3, seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return false;
                }
                oprot.writeMessageBegin(new TMessage("sendCommand", (byte)2, seqid));
                result16.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            }
            else if (msg.name.equals("getMediaInfo")) {
                iprot.readStructBegin();
                while (true) {
                    final TField field = iprot.readFieldBegin();
                    if (field.type == 0) {
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                GetMediaInfoResult result17 = new GetMediaInfoResult();
                try {
                    result17.success = this.handler.getMediaInfo();
                }
                catch (SimplePlayerException error) {
                    result17.ue = error;
                }
                catch (Throwable th) {
                    final TApplicationException x = new TApplicationException(6, "Internal error processing getMediaInfo");
                    oprot.writeMessageBegin(new TMessage("getMediaInfo", (byte)3, seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    return false;
                }
                oprot.writeMessageBegin(new TMessage("getMediaInfo", (byte)2, seqid));
                result17.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return true;
            }
            else {
                // For an unknown name, the arguments are skipped as one struct (type 12) so the
                // stream stays aligned. An exception message with code 1, unknown method, then
                // quotes the name. For example, a call named "rewind" gets "Invalid method name:
                // 'rewind'".
                TProtocolUtil.skip(iprot, (byte)12);
                iprot.readMessageEnd();
                final TApplicationException x2 = new TApplicationException(1, "Invalid method name: '" + msg.name + "'");
                // msg.seqid is the same value that was copied into seqid above.
                oprot.writeMessageBegin(new TMessage(msg.name, (byte)3, msg.seqid));
                x2.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            }
        }
        catch (TProtocolException i) {

            // Any TProtocolException raised in the try, whether while reading or writing, lands
            // here. The message end is read, then an exception message with code 7, protocol
            // error, carrying the exception text is sent under the original name and seqid, and
            // false is returned.
            iprot.readMessageEnd();
            final TApplicationException x = new TApplicationException(7, i.getMessage());
            oprot.writeMessageBegin(new TMessage(msg.name, (byte)3, seqid));
            x.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            return false;
        }
        // Reached by the branches with no return of their own, such as setVolume, setMute, the
        // callback calls and the unknown-method path. All of them report true.
        return true;
    }
}
