package bsocket;

/**
 * Link to the central. Counts are in bytes; timeouts in milliseconds.
 */
public interface CommInterface
{
    public void Connect() throws Exception;

    public void Close();

    public int readBytes(byte[] buf, int length, int offset, int timeout) throws Exception;

    public int writeBytes(byte[] buf, int length, int offset, int timeout) throws Exception;

    public String getDescription();
}
