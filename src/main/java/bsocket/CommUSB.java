/*
 * Carries the byte protocol over USB bulk transfers through the ch.ntb.usb libusb wrapper. The
 * opened device lives in static fields, so every instance shares one connection. Opening closes
 * and resets any previously opened device, then finds the one matching the vendor and product IDs
 * and drains stale input. Reads and writes are split into 64-byte packets, and a timeout during a
 * read ends it with the bytes already received.
 */
package bsocket;

import ch.ntb.usb.Device;
import ch.ntb.usb.LibusbJava;
import ch.ntb.usb.USB;
import ch.ntb.usb.USBException;
import ch.ntb.usb.USBTimeoutException;

public class CommUSB implements CommInterface
{
    static final short idVendor = 0x3112;
    static final short idProduct = 0x0105;
    static final int MaxPacketSize = 64;

    static final int IN_EP = 0x88;
    static final int OUT_EP = 0x0B;
    
    static final int readTimeout = 2000;
    static final int writeTimeout = 2000;

    /**
     * Tracks the device opened last, so that a new open can close and reset it first; closeUSB
     * clears it.
     */
    static Device lastDevice = null;

    static Device dev;

    public int openUSB() throws Exception	
    {
        // Open a USB device using VendorID and ProductID
        // Throws USBException if no device is found or the device could not be opened.
        
        if (lastDevice != null)
        {
            try
            {
                lastDevice.close();
                lastDevice.reset();
            }
            catch (Exception e)
            {}
        }

        dev = USB.getDevice(idVendor, idProduct);
        try
        {
            dev.open(1, 0, -1); // Config, interf, altinterface
        }   
        catch (USBException e)
        {
            throw(new Exception("No se encontró el Nexo E&P a través de uno de los puertos USB."
                + "\nAsegúrese que está conectado y energizado e intente nuevamente."));
        }
        lastDevice = dev;

        // Vaciar datos pendientes del endpoint IN.
        try
        {
            // Reads 64-byte packets with a 1 ms timeout until one comes back empty; the timeout
            // exception that usually ends the drain is swallowed, so stale bytes are not taken as
            // replies to the first command.
            byte[] buf = new byte[MaxPacketSize];
            
            while(readSinglePacket(buf, MaxPacketSize, 0, 1) != 0);
        }
        catch (Exception e)
        {}
        return(0);
    }

    public void Connect() throws Exception
    {
        openUSB();
    }

    public void closeUSB()
    {
        try
        {
            // Any failure is swallowed; if close throws, lastDevice keeps its value and the reset
            // is skipped.
            dev.close();
            lastDevice = null;
            dev.reset();
        }
        catch (Exception e)
        {}
    }

    public void Close()
    {
        closeUSB();
    }

    public int readSinglePacket(byte[] buf, int length, int offset, int timeout) throws Exception
    {
        if (length == 0)
            return(0);

        byte[] b = new byte[length];
        // The packet is read into a scratch array and copied to buf at offset, so a short packet
        // fills only rxed bytes.
        int rxed=dev.readBulk(IN_EP, b, length, timeout, false);

        for(int i=0; i<rxed;i++)
            buf[i+offset]=b[i];

        return(rxed);
    }

    public int readBytes(byte[] buf, int length, int offset, int timeout) throws Exception
    {
        byte[] b = new byte[length];
        
        if (timeout==0)
            timeout=1;  // Sin Timeout
        
        int i,p,rxed=0;

        // Full packets come first, then one short read for the rest: 130 bytes are read as 64 + 64
        // + 2, each landing at the running count in b.
        for (p=0;p<length/MaxPacketSize;p++)
        {
            try
            {
                rxed+=readSinglePacket(b,MaxPacketSize,rxed, timeout);
            }
            catch (USBException e)
            {
                // A timeout means no more data arrived, so the bytes gathered so far are copied
                // out and their count returned; other USB errors propagate.
                if (e instanceof USBTimeoutException)
                {
                    // NO HUBO MAS.
                    System.arraycopy(b, 0, buf, offset, rxed);
                    return(rxed);
                }
                else
                {
                    throw(e);
                }
            }
        }
        if (length % MaxPacketSize != 0)
        {
            try
            {
                // Else - resto (cualquier otro tipo de paquete debe ser menor).
                rxed+=readSinglePacket(b,length%MaxPacketSize, rxed, timeout);
            }
            catch (USBException e)
            {
                if (e instanceof USBTimeoutException)
                {
                    // NO HUBO MAS.
                    System.arraycopy(b, 0, buf, offset, rxed);
                    return(rxed);
                }
                else
                {
                    throw(e);
                }
            }
        }

        // Devolver lo recibido...
        for(i=0; i<rxed;i++)
            buf[i+offset]=b[i];

        return(rxed);
    }

    public int writeSinglePacket(byte[] buf, int length, int offset, int timeout) throws Exception
    {
        byte[] b = new byte[length];

        for(int i=0;i<length;i++)
            b[i]=buf[offset+i];
        return(dev.writeBulk(OUT_EP,b,length, timeout,false));
    }

    public int writeBytes(byte[] buf, int length, int offset, int timeout) throws Exception
    {
        byte[] b = new byte[length];
        int i,txed=0;
        
        for(i=0;i<length;i++)
            b[i]=buf[offset+i];

        int p;

        // Full packets go from offsets 0, 64, and so on; afterwards p equals length/64, so the
        // remainder starts at 64*p. For example, 130 bytes go as 64 at 0, 64 at 64 and 2 at 128,
        // and the return is the sum of the counts each packet reports.
        for (p=0;p<length/MaxPacketSize;p++)
        {
            txed+=writeSinglePacket(b, MaxPacketSize, MaxPacketSize*p, timeout);
        }
        if (length % MaxPacketSize != 0)
        {
            txed+=writeSinglePacket(b, length % MaxPacketSize, MaxPacketSize*p, timeout);
        }

        return(txed);
    }

    public String getDescription()
    {
        return("USB");
    }

    public static boolean libraryFound()
    {
        try
        {
            // Any Error, such as the one raised when the native library cannot be loaded, or any
            // Exception from this first library call is taken to mean that USB is unavailable.
            LibusbJava.usb_find_busses();
            return(true);
        }
        catch (Error e)
        {
        }
        catch (Exception e)
        {
        }
        return(false);
    }
}
