package media.player.remote.rpc;

import y.a.a.c;
import y.a.a.l.d;
import y.a.a.l.h;
import y.a.a.l.i;
import y.a.a.l.j;
import y.a.a.l.l;
import y.a.a.l.n_2;

/**
 * Serves RemotePlayer calls. Each call of a reads one request from iprot and answers it on oprot,
 * reusing the request's method name and sequence id.
 */
public class PlayerProcessor<I extends RemotePlayer> implements y.a.a.h {
    /**
     * Every dispatched call goes to this instance. The field is public and not final, so a
     * replacement takes effect from the next request.
     */
    public RemotePlayer handler;

    public PlayerProcessor(RemotePlayer handler) {
        this.handler = handler;
    }

    /**
     * Reads one call from iprot, dispatches it to the handler by method name and writes the reply to oprot.
     */
    @Override
    public boolean a(final i iprot, final i oprot) {
        // This header is read before the try. A j raised here leaves a without any reply, because
        // the catch below needs msg.
        final h msg = iprot.o();
        final int seqid = msg.c;
        // a returns false only when the handler throws something other than SimplePlayerException,
        // or when a j is caught. Successful calls, declared handler errors and unknown names all
        // return true.
        try {
            // Names are matched exactly and case-sensitively. Every name is distinct, so branch
            // order carries no meaning.
            if (msg.a.equals("getVolume")) {
                // getVolume takes no arguments. Each incoming field, whatever its id, goes to l.a
                // and is dropped, so a caller that sends extra fields is still served.
                iprot.t();
                while (true) {
                    final d field = iprot.f();
                    if (field.a == 0) {
                        break;
                    }
                    l.a(iprot, field.a, Integer.MAX_VALUE);
                    iprot.g();
                }
                iprot.u();
                iprot.p();
                GetVolumeResult result = new GetVolumeResult();
                // The presence flag is set only after the handler returns. If the handler throws,
                // the result holds error alone.
                try {
                    result.volume = this.handler.getVolume();
                    GetVolumeResult.getSetFlags(result)[0] = true;
                }
                catch (SimplePlayerException error) {
                    result.error = error;
                }
                catch (Throwable th) {
                    final c x = new c(6, "Internal error processing getVolume");
                    oprot.a(new h("getVolume", (byte)3, seqid));
                    x.a(oprot);
                    oprot.z();
                    oprot.a().b();
                    return false;
                }
                // Kind 2 is written for both success and a declared error; the result's contents
                // tell them apart.
                oprot.a(new h("getVolume", (byte)2, seqid));
                result.a(oprot);
                oprot.z();
                oprot.a().b();
                return true;
            }
            else if (msg.a.equals("setVolume")) {
                // Arguments are read completely before the handler runs. A j while reading skips
                // the handler and goes to the outer catch.
                SetVolumeArgs args = new SetVolumeArgs();
                args.read(iprot);
                iprot.p();
                SetVolumeResult result2 = new SetVolumeResult();
                try {
                    // If the request had no field 1, volume is 0.0 and isSet[0] is false. The
                    // value is passed on either way.
                    this.handler.setVolume(args.volume);
                }
                catch (SimplePlayerException error) {
                    result2.error = error;
                }
                catch (Throwable th) {
                    final c x = new c(6, "Internal error processing setVolume");
                    oprot.a(new h("setVolume", (byte)3, seqid));
                    x.a(oprot);
                    oprot.z();
                    oprot.a().b();
                    return false;
                }
                oprot.a(new h("setVolume", (byte)2, seqid));
                result2.write(oprot);
                oprot.z();
                // There is no explicit return here. Like the other branches without one, control
                // falls through to the final return true.
                oprot.a().b();
            }
            else if (msg.a.equals("isMute")) {
                iprot.t();
                while (true) {
                    final d field = iprot.f();
                    if (field.a == 0) {
                        break;
                    }
                    l.a(iprot, field.a, Integer.MAX_VALUE);
                    iprot.g();
                }
                iprot.u();
                iprot.p();
                IsMuteResult result3 = new IsMuteResult();
                try {
                    result3.mute = this.handler.isMute();
                    IsMuteResult.getSetFlags(result3)[0] = true;
                }
                catch (SimplePlayerException error) {
                    result3.error = error;
                }
                catch (Throwable th) {
                    final c x = new c(6, "Internal error processing isMute");
                    oprot.a(new h("isMute", (byte)3, seqid));
                    x.a(oprot);
                    oprot.z();
                    oprot.a().b();
                    return false;
                }
                oprot.a(new h("isMute", (byte)2, seqid));
                result3.a(oprot);
                oprot.z();
                oprot.a().b();
                return true;
            }
            else if (msg.a.equals("setMute")) {
                SetMuteRequest args2 = new SetMuteRequest();
                args2.a(iprot);
                iprot.p();
                SetMuteResult result4 = new SetMuteResult();
                try {
                    this.handler.setMute(args2.mute);
                }
                catch (SimplePlayerException error) {
                    result4.ue = error;
                }
                catch (Throwable th) {
                    final c x = new c(6, "Internal error processing setMute");
                    oprot.a(new h("setMute", (byte)3, seqid));
                    x.a(oprot);
                    oprot.z();
                    oprot.a().b();
                    return false;
                }
                oprot.a(new h("setMute", (byte)2, seqid));
                result4.a(oprot);
                oprot.z();
                oprot.a().b();
            }
            else if (msg.a.equals("getPosition")) {
                iprot.t();
                while (true) {
                    final d field = iprot.f();
                    if (field.a == 0) {
                        break;
                    }
                    l.a(iprot, field.a, Integer.MAX_VALUE);
                    iprot.g();
                }
                iprot.u();
                iprot.p();
                GetPositionResult result5 = new GetPositionResult();
                try {
                    result5.position = this.handler.getPosition();
                    GetPositionResult.getSetFlags(result5)[0] = true;
                }
                catch (SimplePlayerException error) {
                    result5.error = error;
                }
                catch (Throwable th) {
                    final c x = new c(6, "Internal error processing getPosition");
                    oprot.a(new h("getPosition", (byte)3, seqid));
                    x.a(oprot);
                    oprot.z();
                    oprot.a().b();
                    return false;
                }
                oprot.a(new h("getPosition", (byte)2, seqid));
                result5.a(oprot);
                oprot.z();
                oprot.a().b();
                return true;
            }
            else if (msg.a.equals("getDuration")) {
                iprot.t();
                while (true) {
                    final d field = iprot.f();
                    if (field.a == 0) {
                        break;
                    }
                    l.a(iprot, field.a, Integer.MAX_VALUE);
                    iprot.g();
                }
                iprot.u();
                iprot.p();
                GetDurationResult result6 = new GetDurationResult();
                try {
                    result6.duration = this.handler.getDuration();
                    GetDurationResult.getSetFlags(result6)[0] = true;
                }
                catch (SimplePlayerException error) {
                    result6.error = error;
                }
                catch (Throwable th) {
                    final c x = new c(6, "Internal error processing getDuration");
                    oprot.a(new h("getDuration", (byte)3, seqid));
                    x.a(oprot);
                    oprot.z();
                    oprot.a().b();
                    return false;
                }
                oprot.a(new h("getDuration", (byte)2, seqid));
                result6.a(oprot);
                oprot.z();
                oprot.a().b();
                return true;
            }
            else if (msg.a.equals("getStatus")) {
                iprot.t();
                while (true) {
                    final d field = iprot.f();
                    if (field.a == 0) {
                        break;
                    }
                    l.a(iprot, field.a, Integer.MAX_VALUE);
                    iprot.g();
                }
                iprot.u();
                iprot.p();
                GetStatusResult result7 = new GetStatusResult();
                try {
                    // No presence flag is set for this object result; only status is assigned.
                    result7.status = this.handler.getStatus();
                }
                catch (SimplePlayerException error) {
                    result7.error = error;
                }
                catch (Throwable th) {
                    final c x = new c(6, "Internal error processing getStatus");
                    oprot.a(new h("getStatus", (byte)3, seqid));
                    x.a(oprot);
                    oprot.z();
                    oprot.a().b();
                    return false;
                }
                oprot.a(new h("getStatus", (byte)2, seqid));
                result7.a(oprot);
                oprot.z();
                oprot.a().b();
                return true;
            }
            else if (msg.a.equals("isMimeTypeSupported")) {
                MimeTypeArgs args3 = new MimeTypeArgs();
                args3.a(iprot);
                iprot.p();
                IsMimeTypeSupportedResult result8 = new IsMimeTypeSupportedResult();
                try {
                    result8.supported = this.handler.isMimeTypeSupported(args3.mimeType);
                    IsMimeTypeSupportedResult.getSetFlags(result8)[0] = true;
                }
                catch (SimplePlayerException error) {
                    result8.error = error;
                }
                catch (Throwable th) {
                    final c x = new c(6, "Internal error processing isMimeTypeSupported");
                    oprot.a(new h("isMimeTypeSupported", (byte)3, seqid));
                    x.a(oprot);
                    oprot.z();
                    oprot.a().b();
                    return false;
                }
                oprot.a(new h("isMimeTypeSupported", (byte)2, seqid));
                result8.a(oprot);
                oprot.z();
                oprot.a().b();
            }
            else if (msg.a.equals("pause")) {
                iprot.t();
                while (true) {
                    final d field = iprot.f();
                    if (field.a == 0) {
                        break;
                    }
                    l.a(iprot, field.a, Integer.MAX_VALUE);
                    iprot.g();
                }
                iprot.u();
                iprot.p();
                PauseResult result9 = new PauseResult();
                try {
                    this.handler.pause();
                }
                catch (SimplePlayerException error) {
                    result9.error = error;
                }
                catch (Throwable th) {
                    final c x = new c(6, "Internal error processing pause");
                    oprot.a(new h("pause", (byte)3, seqid));
                    x.a(oprot);
                    oprot.z();
                    oprot.a().b();
                    return false;
                }
                oprot.a(new h("pause", (byte)2, seqid));
                result9.a(oprot);
                oprot.z();
                oprot.a().b();
                return true;
            }
            else if (msg.a.equals("play")) {
                iprot.t();
                while (true) {
                    final d field = iprot.f();
                    if (field.a == 0) {
                        break;
                    }
                    l.a(iprot, field.a, Integer.MAX_VALUE);
                    iprot.g();
                }
                iprot.u();
                iprot.p();
                PlayResult result10 = new PlayResult();
                try {
                    this.handler.play();
                }
                catch (SimplePlayerException error) {
                    result10.error = error;
                }
                catch (Throwable th) {
                    final c x = new c(6, "Internal error processing play");
                    oprot.a(new h("play", (byte)3, seqid));
                    x.a(oprot);
                    oprot.z();
                    oprot.a().b();
                    return false;
                }
                oprot.a(new h("play", (byte)2, seqid));
                result10.a(oprot);
                oprot.z();
                oprot.a().b();
                return true;
            }
            else if (msg.a.equals("stop")) {
                iprot.t();
                while (true) {
                    final d field = iprot.f();
                    if (field.a == 0) {
                        break;
                    }
                    l.a(iprot, field.a, Integer.MAX_VALUE);
                    iprot.g();
                }
                iprot.u();
                iprot.p();
                StopResult result11 = new StopResult();
                try {
                    this.handler.stop();
                }
                catch (SimplePlayerException error) {
                    result11.error = error;
                }
                catch (Throwable th) {
                    final c x = new c(6, "Internal error processing stop");
                    oprot.a(new h("stop", (byte)3, seqid));
                    x.a(oprot);
                    oprot.z();
                    oprot.a().b();
                    return false;
                }
                oprot.a(new h("stop", (byte)2, seqid));
                result11.write(oprot);
                oprot.z();
                oprot.a().b();
                return true;
            }
            else if (msg.a.equals("seek")) {
                SeekRequest args4 = new SeekRequest();
                args4.a(iprot);
                iprot.p();
                SeekResult result12 = new SeekResult();
                try {
                    this.handler.seek(args4.seekMode, args4.positionMilliseconds);
                }
                catch (SimplePlayerException error) {
                    result12.ue = error;
                }
                catch (Throwable th) {
                    final c x = new c(6, "Internal error processing seek");
                    oprot.a(new h("seek", (byte)3, seqid));
                    x.a(oprot);
                    oprot.z();
                    oprot.a().b();
                    return false;
                }
                oprot.a(new h("seek", (byte)2, seqid));
                result12.a(oprot);
                oprot.z();
                oprot.a().b();
            }
            else if (msg.a.equals("setMediaSource")) {
                SetMediaSourceRequest args5 = new SetMediaSourceRequest();
                args5.a(iprot);
                iprot.p();
                SetMediaSourceResult result13 = new SetMediaSourceResult();
                try {
                    this.handler.setMediaSource(args5.source, args5.metadataJson, args5.autoPlay, args5.playInBg, args5.info);
                }
                catch (SimplePlayerException error) {
                    result13.ue = error;
                }
                catch (Throwable th) {
                    final c x = new c(6, "Internal error processing setMediaSource");
                    oprot.a(new h("setMediaSource", (byte)3, seqid));
                    x.a(oprot);
                    oprot.z();
                    oprot.a().b();
                    return false;
                }
                oprot.a(new h("setMediaSource", (byte)2, seqid));
                result13.a(oprot);
                oprot.z();
                oprot.a().b();
            }
            else if (msg.a.equals("setPlayerStyle")) {
                SetPlayerStyleRequest args6 = new SetPlayerStyleRequest();
                args6.a(iprot);
                iprot.p();
                SetPlayerStyleResult result14 = new SetPlayerStyleResult();
                try {
                    this.handler.setPlayerStyle(args6.styleJson);
                }
                catch (SimplePlayerException error) {
                    result14.ue = error;
                }
                catch (Throwable th) {
                    final c x = new c(6, "Internal error processing setPlayerStyle");
                    oprot.a(new h("setPlayerStyle", (byte)3, seqid));
                    x.a(oprot);
                    oprot.z();
                    oprot.a().b();
                    return false;
                }
                oprot.a(new h("setPlayerStyle", (byte)2, seqid));
                result14.a(oprot);
                oprot.z();
                oprot.a().b();
            }
            else if (msg.a.equals("addStatusCallback")) {
                AddStatusCallbackArgs args7 = new AddStatusCallbackArgs();
                args7.read(iprot);
                iprot.p();
                // Nothing here catches what the handler throws. A failure skips the reply below
                // and leaves a, passing through the outer catch only if it is a j.
                this.handler.addStatusCallback(args7.callback);
                // The reply carries an empty struct named addStatusCallback_result, because the
                // interface declares neither a value nor an error for this call.
                oprot.a(new h("addStatusCallback", (byte)2, seqid));
                oprot.a(new n_2("addStatusCallback_result"));
                oprot.w();
                oprot.B();
                oprot.z();
                oprot.a().b();
            }
            else if (msg.a.equals("removeStatusCallback")) {
                RegisterCallbackRequest args8 = new RegisterCallbackRequest();
                args8.a(iprot);
                iprot.p();
                // Handled like addStatusCallback: there is no catch around the handler, and the
                // reply is an empty result struct.
                this.handler.removeStatusCallback(args8.cb);
                oprot.a(new h("removeStatusCallback", (byte)2, seqid));
                oprot.a(new n_2("removeStatusCallback_result"));
                oprot.w();
                oprot.B();
                oprot.z();
                oprot.a().b();
            }
            else if (msg.a.equals("setPositionUpdateInterval")) {
                ProgressFrequencyRequest args9 = new ProgressFrequencyRequest();
                args9.a(iprot);
                iprot.p();
                // This result has only an error field, so success replies with an empty struct.
                SetPositionUpdateIntervalResult result15 = new SetPositionUpdateIntervalResult();
                try {
                    this.handler.setPosition(args9.freqMs);
                }
                catch (SimplePlayerException error) {
                    result15.error = error;
                }
                catch (Throwable th) {
                    final c x = new c(6, "Internal error processing setPositionUpdateInterval");
                    oprot.a(new h("setPositionUpdateInterval", (byte)3, seqid));
                    x.a(oprot);
                    oprot.z();
                    oprot.a().b();
                    return false;
                }
                oprot.a(new h("setPositionUpdateInterval", (byte)2, seqid));
                result15.write(oprot);
                oprot.z();
                oprot.a().b();
            }
            else if (msg.a.equals("sendCommand")) {
                SendCommandRequest args10 = new SendCommandRequest();
                args10.a(iprot);
                iprot.p();
                SendCommandResult result16 = new SendCommandResult();
                try {
                    this.handler.sendCommand(args10.command);
                }
                catch (SimplePlayerException error) {
                    result16.ue = error;
                }
                catch (Throwable th) {
                    final c x = new c(6, "Internal error processing sendCommand");
                    oprot.a(new h("sendCommand", (byte)3, seqid));
                    x.a(oprot);
                    oprot.z();
                    oprot.a().b();
                    return false;
                }
                oprot.a(new h("sendCommand", (byte)2, seqid));
                result16.a(oprot);
                oprot.z();
                oprot.a().b();
            }
            else if (msg.a.equals("getMediaInfo")) {
                iprot.t();
                while (true) {
                    final d field = iprot.f();
                    if (field.a == 0) {
                        break;
                    }
                    l.a(iprot, field.a, Integer.MAX_VALUE);
                    iprot.g();
                }
                iprot.u();
                iprot.p();
                GetMediaInfoResult result17 = new GetMediaInfoResult();
                try {
                    result17.mediaInfo = this.handler.getMediaInfo();
                }
                catch (SimplePlayerException error) {
                    result17.error = error;
                }
                catch (Throwable th) {
                    final c x = new c(6, "Internal error processing getMediaInfo");
                    oprot.a(new h("getMediaInfo", (byte)3, seqid));
                    x.a(oprot);
                    oprot.z();
                    oprot.a().b();
                    return false;
                }
                oprot.a(new h("getMediaInfo", (byte)2, seqid));
                result17.a(oprot);
                oprot.z();
                oprot.a().b();
                return true;
            }
            else {
                // For an unknown name, the whole argument block goes to l.a as one value of kind
                // 12. An error with code 1 that names the method is then returned, and a still
                // returns true.
                l.a(iprot, (byte)12);
                iprot.p();
                final c x2 = new c(1, "Invalid method name: '" + msg.a + "'");
                // msg.c is the same value that was copied into seqid above.
                oprot.a(new h(msg.a, (byte)3, msg.c));
                x2.a(oprot);
                oprot.z();
                oprot.a().b();
            }
        }
        catch (j i) {

            iprot.p();
            final c x = new c(7, i.getMessage());
            oprot.a(new h(msg.a, (byte)3, seqid));
            x.a(oprot);
            oprot.z();
            oprot.a().b();
            return false;
        }
        return true;
    }
}
