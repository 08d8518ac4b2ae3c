package media.player.remote.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.device.rpc.CallbackData;
import java.net.InetSocketAddress;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The remote player protocol: MediaPlayerClient on the phone, PlayerProcessor on a stand-in TV on 127.0.0.1. */
public class RemotePlayerRpcTest {
    /** The TV side: keeps what it is told; pausing with nothing loaded is refused, stop breaks. */
    static class TvPlayer implements RemotePlayer {
        String source;
        double volume = 0.5;
        long position;
        boolean playing;

        public void setVolume(double v) { volume = v; }
        public void setPosition(long p) { position = p; }
        public void seek(ToggleState mode, long p) { position = mode == ToggleState.ENABLED ? position + p : p; }
        public void setPlayerStyle(String styleJson) { }
        public void setMediaSource(String s, String title, boolean autoStart, boolean bg, String info) {
            source = s;
            playing = autoStart;
        }
        public void setMute(boolean mute) { }
        public SimplePlayerStatus getStatus() {
            SimplePlayerStatus status = new SimplePlayerStatus(playing ? StreamType.PLAYING : StreamType.PAUSED, PlaybackState.GOOD);
            status.volume = volume;
            status.issetFlags[1] = true;
            return status;
        }
        public boolean isMimeTypeSupported(String mimeType) { return mimeType.startsWith("video/"); }
        public SimplePlayerMediaInfo getMediaInfo() { return new SimplePlayerMediaInfo(source, null, null); }
        public void sendCommand(String command) { }
        public void addStatusCallback(CallbackData callback) { }
        public void removeStatusCallback(CallbackData callback) { }
        public long getDuration() { return 60000; }
        public long getPosition() { return position; }
        public double getVolume() { return volume; }
        public boolean isMute() { return false; }
        public void pause() throws SimplePlayerException {
            if (source == null) {
                throw new SimplePlayerException(ErrorCode.INVALID, "nothing loaded");
            }
            playing = false;
        }
        public void play() { playing = true; }
        public void stop() { throw new IllegalStateException("broken"); }
    }

    private TServerSocket server;
    private Thread serverThread;
    private TSocket socket;
    private MediaPlayerClient client;
    private final TvPlayer tv = new TvPlayer();

    @Before
    public void startTv() throws Exception {
        server = new TServerSocket(new InetSocketAddress("127.0.0.1", 0));
        server.listen();
        final PlayerProcessor<TvPlayer> processor = new PlayerProcessor<>(tv);
        serverThread = new Thread(() -> {
            try {
                TTransport peer = server.accept();
                TProtocol protocol = new TBinaryProtocol(peer);
                while (true) {
                    processor.process(protocol, protocol);
                }
            } catch (Exception closed) {
                // the phone hung up
            }
        });
        serverThread.start();
        socket = new TSocket("127.0.0.1", server.getServerSocket().getLocalPort());
        socket.open();
        TProtocol protocol = new TBinaryProtocol(socket);
        client = new MediaPlayerClient(protocol, protocol);
    }

    @After
    public void stopTv() throws Exception {
        socket.close();
        server.close();
        serverThread.join(2000);
    }

    @Test
    public void castsAVideoAndControlsIt() throws Exception {
        client.setMediaSource("http://127.0.0.1:8080/v.mp4", "{\"title\":\"v\"}", true, false, null);
        client.setVolume(0.8);
        client.seek(ToggleState.DISABLED, 1000);
        client.seek(ToggleState.ENABLED, 500);
        client.pause();

        SimplePlayerStatus status = client.getStatus();
        assertSame(StreamType.PAUSED, status.state);
        assertSame(PlaybackState.GOOD, status.condition);
        assertEquals(0.8, status.volume, 0.0);
        assertEquals(0.8, client.getVolume(), 0.0);
        assertEquals(1500, client.getPosition());
        assertEquals(60000, client.getDuration());
        assertEquals("http://127.0.0.1:8080/v.mp4", client.getMediaInfo().source);
        assertTrue(client.isMimeTypeSupported("video/mp4"));
        assertFalse(client.isMimeTypeSupported("audio/mp3"));
    }

    @Test
    public void declaredPlayerErrorReachesThePhone() {
        try {
            client.pause();
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof SimplePlayerException);
            assertSame(ErrorCode.INVALID, ((SimplePlayerException) e).error);
            assertEquals("nothing loaded", ((SimplePlayerException) e).message);
        }
    }

    @Test
    public void unexpectedFailureOnTheTvIsAnInternalError() throws Exception {
        try {
            client.stop();
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof TApplicationException);
            assertEquals(TApplicationException.INTERNAL_ERROR, ((TApplicationException) e).getType());
        }
        // the connection still serves the next call
        client.play();
        assertSame(StreamType.PLAYING, client.getStatus().state);
    }

    @Test
    public void unknownMethodIsAnsweredWithItsName() throws Exception {
        TProtocol raw = new TBinaryProtocol(socket);
        raw.writeMessageBegin(new TMessage("rewind", (byte) 1, 7));
        raw.writeStructBegin(new org.apache.thrift.protocol.TStruct("rewind_args"));
        raw.writeFieldStop();
        raw.writeStructEnd();
        raw.writeMessageEnd();
        raw.getTransport().flush();
        TMessage reply = raw.readMessageBegin();
        assertEquals(3, reply.type);
        assertEquals(7, reply.seqid);
        TApplicationException error = TApplicationException.read(raw);
        assertEquals(TApplicationException.UNKNOWN_METHOD, error.getType());
        assertEquals("Invalid method name: 'rewind'", error.getMessage());
    }
}
