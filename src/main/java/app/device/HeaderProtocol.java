package app.device;

import net.gardanex.CodedException;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Protocol that handles only a header block, read as one string. Other typed reads and writes
 * throw with type code 5, structure markers do nothing, and structure reads return null or an
 * empty struct.
 */
public abstract class HeaderProtocol extends y.a.a.l.i {
    /**
     * One scratch buffer serves every read, so an instance must not read two headers at once.
     * Eight bytes fits the largest fixed read.
     */
    public final byte[] headerBuff = new byte[8];

    public HeaderProtocol(y.a.a.n.e_2 t) {
        super(t);
    }
    
    /**
     * Reads the start line from the transport into buffer and returns the
     * state with which the following header lines are read.
     */
    public abstract int readStartLine(ByteArrayOutputStream buffer) throws CodedException, y.a.a.l.j;


    @Override
    public void a(y.a.a.l.n_2 struct) {
    }


    @Override
    public void v() {
    }


    @Override
    public void a(byte value) throws y.a.a.l.j {
        throw new y.a.a.l.j(5, "Cannot write byte to headers");
    }
    @Override
    public byte d() throws y.a.a.l.j {
        throw new y.a.a.l.j(5, "Cannot read byte from headers");
    }


    @Override
    public void a(boolean value) throws y.a.a.l.j {
        throw new y.a.a.l.j(5, "Cannot write boolean to headers");
    }
    @Override
    public boolean c() throws y.a.a.l.j {
        throw new y.a.a.l.j(5, "Cannot read boolean from headers");
    }


    @Override
    public void a(short value) throws y.a.a.l.j {
        throw new y.a.a.l.j(5, "Cannot write i16 to headers");
    }
    /**
     * These overrides declare no checked exception, so the same error is thrown through
     * sneakyThrow.
     */
    @Override
    public short h() {
        throw sneakyThrow(new y.a.a.l.j(5, "Cannot read i16 from headers"));
    }

    
    @Override
    public void a(int value) {
        throw sneakyThrow(new y.a.a.l.j(5, "Cannot write i32 to headers"));
    }
    @Override
    public int i() {
        throw sneakyThrow(new y.a.a.l.j(5, "Cannot read i32 from headers"));
    }

    
    @Override
    public void a(long value) {
        throw sneakyThrow(new y.a.a.l.j(5, "Cannot write i64 to headers"));
    }
    @Override
    public long j() {
        throw sneakyThrow(new y.a.a.l.j(5, "Cannot read i64 from headers"));
    }

    
    /**
     * Doubles go through the i64 methods, so they fail the same way.
     */
    @Override
    public void a(double value) {
        a(Double.doubleToLongBits(value));
    }
    @Override
    public double e() {
        return Double.longBitsToDouble(j()); 
    }

    
    @Override
    public void a(String value) {
        try {
            try {
                // The limit counts chars, not bytes: 8192 chars can encode to as many as 24576
                // UTF-8 bytes.
                if (value.length() > 8192) {
                    throw new y.a.a.g("String write contains more than max chars. Size:" + value.length() + ". Max:8192");
                }
                byte[] output = value.getBytes("UTF-8");
                a_5.c(output, 0, output.length);
            } catch (UnsupportedEncodingException e) {
                throw new y.a.a.g("JVM does not support UTF-8");
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }
    /**
     * Reads the start line, then header lines through the blank line, and returns the whole block
     * with its CRLFs. The state from readStartLine tells how much of the closing CRLF CRLF is
     * already matched.
     */
    @Override
    public String s() {
        try {
            try{
                ByteArrayOutputStream body = new ByteArrayOutputStream(200);
                
                readHeaderLines(body, 
                        readStartLine(body));
                
                return body.toString("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new y.a.a.g("JVM does not support UTF-8");
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    
    @Override
    public void a(byte[] value) throws y.a.a.l.j {
        throw new y.a.a.l.j(5, "Cannot write binary data to headers");
    }
    @Override
    public byte[] b() throws y.a.a.l.j {
        throw new y.a.a.l.j(5, "Cannot read binary data from headers");
    }

    
    @Override
    public void y() {
    }
    @Override
    public void z() {
    }

    
    @Override
    public y.a.a.l.n_2 t() {
        return new y.a.a.l.n_2();
    }
    
    
    @Override
    public void u() {
    }


    @Override
    public void n()
    {
    }


    @Override
    public void p()
    {
    }


    @Override
    public void B()
    {
    }


    @Override
    public void x()
    {
    }



    @Override
    public void l()
    {
    }


    @Override
    public void r()
    {
    }


    @Override
    public void g()
    {
    }
    
    
    @Override
    public y.a.a.l.d f()
    {
        return null;
    }


    @Override
    public void A()
    {
    }


    @Override
    public y.a.a.l.f k()
    {
        return null;
    }


    @Override
    public y.a.a.l.g m()
    {
        return null;
    }


    @Override
    public y.a.a.l.h o()
    {
        return null;
    }


    @Override
    public y.a.a.l.m q()
    {
        return null;
    }


    @Override
    public void w()
    {
    }

    @Override
    public void a(y.a.a.l.g map)
    {
    }


    @Override
    public void a(y.a.a.l.f message)
    {
    }


    @Override
    public void a(y.a.a.l.d field)
    {
    }


    @Override
    public void a(y.a.a.l.h list)
    {
    }


    @Override
    public void a(y.a.a.l.m set)
    {
    }

    /**
     * Bytes are read one at a time, so nothing after the final LF is consumed. State counts the
     * matched part of CRLF CRLF: 0 none, 1 CR, 2 CR LF, 3 CR LF CR. From state 2, one more CRLF
     * ends the header. Every byte, terminator included, is kept in buffer.
     */
    public final void readHeaderLines(ByteArrayOutputStream buffer, int state) throws y.a.a.g
    {
        int hbc = 0;
        
        while (true) {
            
            // Checked before each read, so at most 8192 bytes are read here, start line excluded.
            if (hbc >= 8192) {
                throw new y.a.a.l.j(1, "Header data too long.");
            }
            
            a_5.b(headerBuff, 0, 1);
            buffer.write(headerBuff, 0, 1);
            hbc += 1;
            
            switch (state) {
            case 0:
                if (headerBuff[0] == '\r')
                {
                    state = 1;
                }
                else
                {
                    state = 0;
                }
                break;
            case 1:
                if (headerBuff[0] == '\n')
                {
                    state = 2;
                }
                else
                {
                    state = 0;
                }
                break;
            case 2:
                if (headerBuff[0] == '\r')
                {
                    state = 3;
                }
                else
                {
                    state = 0;
                }
                break;
            case 3:
                if (headerBuff[0] == '\n')
                {
                    return;
                }
                else
                {
                    state = 0;
                }
                break;
            default:
                throw new y.a.a.g("Unknown state reading header");
            }
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
