/*
 * Stand-in for the central, the device at the other end of bsocket.BSocket, for trying and
 * testing the program on a machine without one. It speaks the central's side of the protocol as
 * BSocket writes it, listens on 127.0.0.1 only, serves one connection after another and prints a
 * line for each command that it serves. Its memory is 65536 bytes, filled from a raw image file
 * when one is given, so what is sent to it can be received back.
 *
 *     java stubs/device/DeviceStandIn.java [port] [password] [type] [image]
 *
 * Defaults: port 40999 (BSocket.defaultPort), empty password, type 1, an image of zeros.
 */
package device;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class DeviceStandIn implements Runnable
{
    static final int WAKEUP = 0xAB;
    static final int RECV_CONFIG = 9;
    static final int SEND_CONFIG = 18;
    static final int ISTEKNA = 19;
    static final int RESETCENTRAL = 20;
    static final int SETDATE = 21;
    static final int OK = 250;
    static final int ERR = 251;
    static final int PROGRESS = 252;

    static final int PASSWD_LEN = 20;
    static final int PART = 512;
    static final int PAGE = 256;

    final ServerSocket server;
    final byte[] password;
    final int type;
    final byte[] memory = new byte[65536];

    public DeviceStandIn(int port, String passwd, int type, byte[] image) throws IOException
    {
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        password = Arrays.copyOf(passwd.getBytes("ISO-8859-1"), PASSWD_LEN);
        this.type = type;
        if (image != null)
            System.arraycopy(image, 0, memory, 0, Math.min(image.length, memory.length));
    }

    public int getPort()
    {
        return server.getLocalPort();
    }

    public void run()
    {
        while (true)
        {
            try (Socket s = server.accept())
            {
                serve(new DataInputStream(s.getInputStream()), s.getOutputStream());
            }
            catch (IOException e)
            {
                System.out.println("connection ended: " + e);
            }
        }
    }

    void serve(DataInputStream in, OutputStream out) throws IOException
    {
        if (in.readUnsignedByte() != WAKEUP)
            return;
        out.write(OK);
        byte[] pass = new byte[PASSWD_LEN];
        in.readFully(pass);
        if (!Arrays.equals(pass, password))
        {
            System.out.println("login: wrong password");
            out.write(ERR);
            return;
        }
        out.write(OK);
        System.out.println("login");
        while (true)
        {
            int cmd = in.readUnsignedByte();
            if (cmd == ISTEKNA)
            {
                out.write(new byte[] { (byte) PROGRESS, (byte) type });
                System.out.println("ISTEKNA: " + type);
            }
            else if (cmd == RESETCENTRAL)
            {
                out.write(OK);
                System.out.println("RESETCENTRAL");
            }
            else if (cmd == SETDATE)
            {
                out.write(OK);
                byte[] d = new byte[7];
                in.readFully(d);
                out.write(OK);
                System.out.println("SETDATE: " + d[0] + "/" + d[2] + "/" + (2000 + d[3]) + " " + d[4] + ":"
                    + d[5] + ":" + d[6] + ", day of week " + d[1]);
            }
            else if (cmd == RECV_CONFIG)
            {
                out.write(OK);
                int size = readInt16(in);
                out.write(OK);
                sendProgress(out, size);
                waitOK(in);
                for (int offset = 0; offset < size; offset += PART)
                {
                    waitOK(in);
                    out.write(memory, offset, Math.min(PART, size - offset));
                }
                waitOK(in);
                System.out.println("RECV_CONFIG: " + size + " bytes");
            }
            else if (cmd == SEND_CONFIG)
            {
                out.write(OK);
                int start = readInt16(in) * PAGE;
                out.write(OK);
                int size = readInt16(in);
                for (int offset = 0; offset < size; offset += PART)
                {
                    out.write(OK);
                    in.readFully(memory, start + offset, Math.min(PART, size - offset));
                }
                out.write(OK);
                sendProgress(out, size);
                System.out.println("SEND_CONFIG: " + size + " bytes at " + start);
            }
            else
            {
                System.out.println("unknown command " + cmd);
                return;
            }
        }
    }

    static int readInt16(DataInputStream in) throws IOException
    {
        int low = in.readUnsignedByte();
        return low + 256 * in.readUnsignedByte();
    }

    static void waitOK(DataInputStream in) throws IOException
    {
        int b = in.readUnsignedByte();
        if (b != OK)
            throw new IOException("OK expected, got " + b);
    }

    /** One PROGRESS pair for each page. */
    static void sendProgress(OutputStream out, int size) throws IOException
    {
        for (int page = 0; page < (size + PAGE - 1) / PAGE; page++)
            out.write(new byte[] { (byte) PROGRESS, (byte) page });
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 40999;
        String passwd = args.length > 1 ? args[1] : "";
        int type = args.length > 2 ? Integer.parseInt(args[2]) : 1;
        byte[] image = args.length > 3 ? Files.readAllBytes(Paths.get(args[3])) : null;
        DeviceStandIn device = new DeviceStandIn(port, passwd, type, image);
        System.out.println("Central stand-in on 127.0.0.1:" + device.getPort() + ", type " + type);
        device.run();
    }
}
