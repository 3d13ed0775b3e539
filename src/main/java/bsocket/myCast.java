/*
 * Casts between int and byte; intToByte keeps the low eight bits, so 300 gives 44.
 */
package bsocket;

public class myCast
{
    public static byte intToByte(int i)
    {
        return((byte) i);
    }

    /**
     * Unsigned: 0xFF gives 255.
     */
    public static int byteToInt(byte b)
    {
        return(b & 0xFF);
    }
}
