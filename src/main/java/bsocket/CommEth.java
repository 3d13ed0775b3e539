/*
 * Carries the byte protocol over a TCP socket. Connect opens the socket and keeps its streams, the
 * read and write calls use them with a per-call socket timeout, and Close shuts the socket.
 * Connect must run before any read or write, since the socket and streams stay null until then.
 */
package bsocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class CommEth implements CommInterface
{
    protected Socket socket;
    protected InputStream is;
    protected OutputStream os;
    String host;
    int port;

    public static int defaultPort=8722;

    public void Connect() throws Exception
    {
        //
        // Connect to server, get input/output streams.
        //
        try
        {
            socket = new Socket(host, port);
        }
        catch (Exception e)
        {
            throw(e);
        }
        is = socket.getInputStream();
        os = socket.getOutputStream();
    }

    public void Close()
    {
        try
        {
            socket.close();
        }
        catch (Exception e)
        {}
    }

    public CommEth(String _host)
    {
        host=_host;
        // This constructor takes BSocket.defaultPort, not this class's own defaultPort field.
        port=BSocket.defaultPort;
    }

    public CommEth(String _host, int _port)
    {
        host=_host;
        port=_port;
    }

    public int readBytes(byte[] buf, int length, int offset, int timeout) throws Exception
    {
        if (timeout==0)
            timeout=1;  // Sin Timeout
        socket.setSoTimeout(timeout);
        // InputStream.read may return fewer bytes than asked, or -1 at end of stream; callers
        // compare the count with what they wanted.
        return(is.read(buf,offset,length));
    }

    public int writeBytes(byte[] buf, int length, int offset, int timeout) throws Exception
    {
        if (timeout==0)
            timeout=1;  // Sin Timeout
        socket.setSoTimeout(timeout);
        os.write(buf,offset,length);
        return(length);
    }

    public String getDescription()
    {
        return("ETH");
    }
}
