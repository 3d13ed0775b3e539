/*
 * Runs a byte-level request/reply protocol with a remote central over a CommInterface link.
 * Construction connects and authenticates at once, and closes the link if that fails; afterwards a
 * caller issues commands such as the device check, reset, clock setting, or a configuration upload
 * or download. Each command sends a one-byte code and then waits for OK, RETRY or progress
 * replies, and multi-byte integers travel low byte first. Transfers report through the public
 * ProgressMonitor, which must be set before getConfiguration or sendConfiguration and is closed
 * when each returns.
 */
package bsocket;

import UI.CustomProgressMonitor;

import java.util.Calendar;

/**
 * Low level protocol client running over a CommInterface.
 */
public class BSocket
{
    public boolean useProgressDialog;
    public CustomProgressMonitor ProgressMonitor;
    CommInterface commIFace;

    /**
     * CommEth's one-argument constructor connects to this port.
     */
    public static final int defaultPort = 40999;

    //
    // Code for "WAKEUP" command
    //
    static byte TKC_CMD_WAKEUP    = myCast.intToByte(0xAB);

    //
    // Code for "RECV_CONFIG" command (send config file to PC)
    //
    static byte TKC_CMD_RECV_CONFIG = myCast.intToByte(9);

    //
    // Code for "SEND_CONFIG" command (send config file to Central)
    //
    static byte TKC_CMD_SEND_CONFIG = myCast.intToByte(18);

    //
    // Code to check whether it's a TEKNA device.
    //
    static byte TKC_CMD_ISTEKNA	    = myCast.intToByte(19); // "ISTEKNA" command in protocol

    //
    // Code for resetting the central.
    //
    static byte TKC_CMD_RESETCENTRAL = myCast.intToByte(20);

    //
    // Code to set date/time
    //
    static byte TKC_CMD_SETDATE	     = myCast.intToByte(21);

    //
    // Standard reply codes
    //
    static byte TKC_CMD_OK = myCast.intToByte(250); // Code for "OK" response in protocol
    static byte TKC_CMD_ERR = myCast.intToByte(251); // Code for "ERROR" response in protocol
    static byte TKC_CMD_PROGRESS = myCast.intToByte(252);// Code for "PROGRESS" response in protocol
    static byte TKC_CMD_RETRY = myCast.intToByte(253); // Code for "RETRY" response in protocol

    // Max Password Length
    public static int MAX_PASSWD_LEN = 20;

    // Cant. de bytes por pagina en la central
    public static int CENTRAL_BYTES_PER_PAGE = 256;

    // Cant. de bytes en los chips de 8Mbit (pagina de 2K)
    public static int BYTES_PER_PAGE = 2048;

    // Part. de recepcion: N, /N, N bytes
    static int RX_PARTITION_SIZE = 512;

     /**
      * Passed on every read and write; both link classes shown hand them to calls that count in
      * milliseconds.
      */
     static final int writeTimeout = 2000;
     static final int readTimeout = 2000;

     private void Connect(String passwd) throws Exception
     {
        // The length limit is checked before the link is opened, so an over-long password fails
        // without any traffic.
        if (passwd.length()>MAX_PASSWD_LEN)
        {
            throw (new Exception("La contraseña"+
                " no puede tener más de " + MAX_PASSWD_LEN + " caracteres."));
        }

        try
        {
            commIFace.Connect();
        }
        catch (Exception e)
        {
            throw (e);
        }

        useProgressDialog=true;
        // Enviar WakeUp/Password a booster, esperar respuesta.
        writeByte(TKC_CMD_WAKEUP);
        System.out.println("ACAA");
        waitForOK();
        System.out.println("ACAA2");
        // The password always travels as a fixed 20-byte block: each character is cut to its low 8
        // bits and the unused tail stays zero from the new array, so "abc" sends 3 bytes followed
        // by 17 zeros.
        byte[] bytePass = new byte[MAX_PASSWD_LEN];
        int i;
        for(i=0;i<passwd.length();i++)
        {
            bytePass[i]=(byte) passwd.charAt(i);
        }
        if (i<passwd.length())
        {
            bytePass[i]=0;
        }
        writeByte(bytePass); // MAX_PASSWD_LEN
        // Any read failure or non-OK reply to the password block is reported as an authentication
        // error, and the original cause is dropped.
        try
        {
            waitForOK();
        }
        catch (Exception e)
        {
            throw(new Exception("Error durante autenticación. Asegúrese que la contraseña es correcta."));
        }
    }

    /**
     * @throws java.lang.Exception
     */
    public BSocket(CommInterface ciface, String passwd) throws Exception
    {
        commIFace=ciface;

        try
        {
            Connect(passwd);
        }
        catch (Exception e)
        {
            // Closing on failure keeps a half-opened link from staying open, since the caller
            // never receives an object it could close.
            commIFace.Close();
            throw(e);
        }
    }

    /**
     * Errors from the link are swallowed, so calling this on an already closed link does not
     * throw.
     */
    public void Close()
    {
        try
        {
            commIFace.Close();
        }
        catch (Exception e) {}
    }

    /**
     * @param host unused
     * @throws java.lang.Exception
     */
    public BSocket(CommInterface ciface, String host, String passwd) throws Exception
    {
        commIFace=ciface;
        
        try
        {
            Connect(passwd);
        }
        catch (Exception e)
        {
            commIFace.Close();
            throw(e);
        }
    }

    private void writeByte(byte b) throws Exception
    {
        byte[] ba = new byte[1];

        ba[0]=b;
        commIFace.writeBytes(ba,1,0, writeTimeout);
    }

    private void writeByte(byte[] b) throws Exception
    {
        commIFace.writeBytes(b,b.length,0, writeTimeout);
    }

    /**
     * Takes offset before length, the reverse of CommInterface.writeBytes, and returns the count
     * the link reports.
     */
    private int writeByte(byte[] b, int offset, int length) throws Exception
    {
        return(commIFace.writeBytes(b,length,offset, writeTimeout));
    }

    private byte readByte() throws Exception
    {
        byte[] buf = new byte[1];

        commIFace.readBytes(buf,1,0,readTimeout);
        return(buf[0]);
    }

    /**
     * Same argument swap as the write helper; the returned count may be shorter than asked, which
     * callers compare against what they wanted.
     */
    private int readBytes(byte[] dest, int offset, int length) throws Exception
    {
        return(commIFace.readBytes(dest,length,offset, readTimeout));
    }

    protected void sendOK() throws Exception
    {
        writeByte(TKC_CMD_OK);
    }

    /**
     * Copies length bytes starting at offset; a range past the end of data throws
     * ArrayIndexOutOfBoundsException.
     */
    protected byte[] subByteArray(byte[] data, int offset, int length)
    {
        byte[] ret = new byte[length];

        for(int i=0;i<length;i++)
            ret[i]=data[offset+i];
        return(ret);
    }

    protected int recvInt16() throws Exception
    {
        byte[] b = new byte[2];

        if (readBytes(b,0,2) != b.length) throw(new Exception("Error recibiendo."));
        int ret=0;

        // The first byte is the low one, so bytes 0x34, 0x12 give 0x1234 = 4660.
        ret=myCast.byteToInt(b[0]);    
        ret+=256*myCast.byteToInt(b[1]);
        return(ret);
    }

    protected void sendInt32(int i) throws Exception
    {
        byte[] b = new byte[4];

        // Low byte first; 3000 (0x00000BB8) goes out as B8 0B 00 00.
        b[0]=myCast.intToByte(i & 0x000000FF);
        b[1]=myCast.intToByte((i>>8) & 0x000000FF);
        b[2]=myCast.intToByte((i>>16) & 0x000000FF);
        b[3]=myCast.intToByte((i>>24) & 0x000000FF);

        writeByte(b);
    }

    protected void sendInt16(int i) throws Exception
    {
        byte[] b = new byte[2];

        // Only the low 16 bits are sent: 3000 goes out as B8 0B, and 70000 would arrive as 70000 -
        // 65536 = 4464.
        b[0]=myCast.intToByte(i & 0x000000FF);
        b[1]=myCast.intToByte((i>>8) & 0x000000FF);
        writeByte(b);
    }

    /**
     * Returns 0 for OK and the RETRY code for RETRY, so callers can resend; a read failure or any
     * other byte throws, which ends the current command.
     */
    protected int waitForOK() throws Exception
    {
        int ch;
        
        try
        {
            ch = readByte();
        }
        catch (Exception e)
        {
            throw(new Exception("Error esperando OK"));
        }
        if (myCast.intToByte(ch) == TKC_CMD_OK)
        {
            return(0);
        }
        else
        {
            if (myCast.intToByte(ch) == TKC_CMD_RETRY)
            {
                return(TKC_CMD_RETRY);
            }
            else
            {
                throw(new Exception("Ok no válido: " + myCast.byteToInt((byte) ch)));
            }
        }
    }

    public boolean isTekna() throws Exception
    {
        int p;

        // The reply comes in progress format and its value byte selects the outcome: 1 means yes
        // and 0 means no. A value of 5 becomes a message about the internal link and the central's
        // second serial port setting, and anything else is reported as an unknown central.
        writeByte(TKC_CMD_ISTEKNA);
        p=waitProgress();
        if (p==1)
            return(true);
        else
            if (p==0)
                return(false);
            else
            {
                if (p==5)
                    throw(new Exception("Error de conexión interna Nexo E&P - Central."+
                                        "\nAsegúrese que la central tiene habilitada"+
                                        "\nla opción Puerto RS232 #2 en su configuración."
                                        ));
                else
                    throw(new Exception("Error: central desconocida " + p));
            }
    }

    public boolean resetCentral() throws Exception
    {
        writeByte(TKC_CMD_RESETCENTRAL);
        // A refused reset throws from waitForOK, so this method either returns true or throws,
        // never false.
        waitForOK();
        return(true);
    }

    public String setDate(Calendar date) throws Exception
    {
        writeByte(TKC_CMD_SETDATE);
        // The command is acknowledged first, then a 7-byte block follows and is acknowledged
        // separately.
        waitForOK();
        byte[] buf=new byte[7];
        // Fecha (dia, dia de semana, mes, a-2000), hora, minutos, segundos
        buf[0]=myCast.intToByte(date.get(Calendar.DAY_OF_MONTH));
        // Calendar numbers weekdays from 1 (Sunday) to 7 (Saturday) and months from 0, hence the
        // +1 for the month; the year goes as a one-byte offset from 2000.
        buf[1]=myCast.intToByte(date.get(Calendar.DAY_OF_WEEK));
        System.out.println("DOW: "+buf[1]);
        buf[2]=myCast.intToByte(1+date.get(Calendar.MONTH));
        buf[3]=myCast.intToByte(date.get(Calendar.YEAR)-2000);
        buf[4]=myCast.intToByte(date.get(Calendar.HOUR_OF_DAY));
        buf[5]=myCast.intToByte(date.get(Calendar.MINUTE));
        buf[6]=myCast.intToByte(date.get(Calendar.SECOND));
        writeByte(buf);
        waitForOK();
        // The returned text is built from the same calendar fields without zero padding, as a
        // readable record of what was sent.
        return(date.get(Calendar.DAY_OF_MONTH) + "/" + (1+date.get(Calendar.MONTH)) +
                "/" + date.get(Calendar.YEAR) + " " + date.get(Calendar.HOUR_OF_DAY) +
                ":" + date.get(Calendar.MINUTE) + ":" + date.get(Calendar.SECOND));
    }

    public ConfFile getConfiguration(boolean isTekna, boolean noAgendas) throws Exception
    {
        // The transfer size is not announced by the central: it is taken from totalSize of a new
        // ConfFile and sent to the central, which then streams that many bytes.
        ProgressMonitor.setNote("Recibiendo configuración...");
        int progress=0;
        int p,i,r;
        ConfFile cf = new ConfFile();

        try
        {
            // The maximum allows one step per byte, one per 512-byte block and ten for the
            // handshake steps; for 3000 bytes that is 3000+5+10 = 3015.
            ProgressMonitor.setMinimum(0);
            // +cantidad de paquetes nros.
            ProgressMonitor.setMaximum(cf.totalSize+cf.totalSize/RX_PARTITION_SIZE+10);
            ProgressMonitor.setProgress(progress++);
            // Mostrar la ventanita...
            Thread.sleep(10);
            ProgressMonitor.setProgress(progress++);
            writeByte(TKC_CMD_RECV_CONFIG);
            waitForOK();
            ProgressMonitor.setProgress(progress++);
            System.out.println("Got ok");
            int filesize=cf.totalSize;

            sendInt16(filesize); // filesize
            waitForOK();
            ProgressMonitor.setProgress(progress++);
            // Recibir progresos, por cada pag en la central!
            for(i=0; i<(filesize+CENTRAL_BYTES_PER_PAGE-1)/CENTRAL_BYTES_PER_PAGE; i++)
            {
                // One progress reply arrives per 256-byte page the central prepares, rounded up:
                // 3000 bytes give (3000+255)/256 = 12 pages.
                p=waitProgress();
                progress+=CENTRAL_BYTES_PER_PAGE;
                ProgressMonitor.setProgress(progress);
                System.out.println("Progress " + p + "/" + i);
            }
            // This OK starts the data phase; each block below is then requested by its own OK.
            sendOK();
            byte[] filedata = new byte[filesize];
            // OK de Baja de Central -> PC.
            // Recibir de a RX_PARTITION_SIZE...
            for(i=0; i<filesize/RX_PARTITION_SIZE; i++)
            {
                // OK first, then the read, so the central sends a block only when asked; a short
                // read aborts with the count received. For example, 3000 bytes bring five 512-byte
                // blocks at offsets 0 to 2048.
                sendOK();
                ProgressMonitor.setProgress(progress++);
                System.out.println("Iter " + i);
                r=readBytes(filedata,RX_PARTITION_SIZE*i, RX_PARTITION_SIZE);
                if (r!=RX_PARTITION_SIZE)
                    throw(new Exception("Error leyendo de red: " + r));
            }
            // The final partial block starts where the loop stopped, at i*512; for 3000 bytes that
            // is 440 bytes at offset 2560.
            int resto=filesize % RX_PARTITION_SIZE;

            if (resto != 0)
            {
                System.out.println("Resto!");
                sendOK();
                ProgressMonitor.setProgress(progress++);
                if (readBytes(filedata,RX_PARTITION_SIZE*i, resto) != resto)
                    throw(new Exception("Error leyendo de red."));
            }
            System.out.println("OK Final");
            // A last OK confirms receipt before the bytes are handed to the ConfFile.
            sendOK();
            System.out.println("Set data");
            cf.setData(filedata);
        }
        finally
        {
            // Closing in finally shuts the monitor both on success and on any protocol error.
            ProgressMonitor.close();
        }
        return(cf);
    }

    private int waitProgress() throws Exception
    {
        byte[] buf = new byte[2];

        try
        {
            if (readBytes(buf,0,2) != 2)
                throw(new Exception("Wrong length"));
        }
        catch(Exception e)
        {
            throw(new Exception("Error esperando Progress"));
        }
        // The first byte must be the progress code; the second is returned as the value.
        if (buf[0] != TKC_CMD_PROGRESS)
            throw(new Exception("Progr no válido: " + myCast.byteToInt(buf[0])));
        return(myCast.byteToInt(buf[1]));
    }

    public void sendConfiguration(String descr, ConfFile cf,
        SectorWidth SWidth) throws Exception
    {
        // Both the bytes and the start sector come from SWidth, so the sector range decides what
        // is sent and where the central stores it.
        byte[] filedata = cf.getData(SWidth);
        int filesize = filedata.length;
        int p,i,r,numPagCentral=0;

        ProgressMonitor.setNote(descr);
        int progress=0;
        try
        {
            ProgressMonitor.setMinimum(0);
            // +cantidad de paquetes nros.
            ProgressMonitor.setMaximum(filesize+filesize/RX_PARTITION_SIZE+10);
            ProgressMonitor.setProgress(progress++);
            // Mostrar la ventanita...
            Thread.sleep(10);
            ProgressMonitor.setProgress(progress++);
            writeByte(TKC_CMD_SEND_CONFIG);
            waitForOK();
            ProgressMonitor.setProgress(progress++);
            sendInt16(SWidth.getStartSector()); // Primer Sector
            waitForOK();
            sendInt16(filesize); // Tamaño Area
            // OK de Alta de PC -> Central.
            ProgressMonitor.setProgress(progress++);
            // Enviar de a RX_PARTITION_SIZE; ante RETRY se reenvía el bloque anterior.
            boolean isRetry=false;
            // The reply to the size is consumed by the first block's waitForOK; a RETRY to it is
            // ignored, as are those to the command and the start sector.
            for(i=0; i<filesize/RX_PARTITION_SIZE; i++)
            {
                // Short-circuit order matters: while isRetry is set, no reply is read, because the
                // resent block's reply is awaited on the following pass.
                if ((isRetry) || !(waitForOK()==TKC_CMD_RETRY) || (i == 0))
                {
                    System.out.println("Ok "+i);
                    ProgressMonitor.setProgress(progress++);
                    r=writeByte(filedata,RX_PARTITION_SIZE*i, RX_PARTITION_SIZE);
                    System.out.println("Wrote: " + i + " " + r);
                    isRetry=false;
                }
                else
                {
                    // Subtracting 2, then the loop's i++, steps back one block. For example, a
                    // RETRY seen at i=3 answers block 2, so block 2 is resent at once, and then
                    // i=3 waits for a reply again.
                    i-=2;
                    isRetry=true;
                    System.out.println("RETRRRYY");
                }
            }
            int resto=filesize % RX_PARTITION_SIZE;

            if (resto != 0)
            {
                // Ante RETRY se reenvía el último bloque completo.
                while ((waitForOK()==TKC_CMD_RETRY) && (i > 0))
                    writeByte(filedata,RX_PARTITION_SIZE*(i-1), RX_PARTITION_SIZE);
                ProgressMonitor.setProgress(progress++);
                // The remainder starts right after the last full block, at i*512; for 3000 bytes
                // that is 440 bytes at offset 2560.
                writeByte(filedata,RX_PARTITION_SIZE*i, resto);
            }
            // OK de Central -> PC; ante RETRY se reenvía la última parte.
            while (waitForOK()==TKC_CMD_RETRY)
                writeByte(filedata,RX_PARTITION_SIZE*((filesize-1)/RX_PARTITION_SIZE),
                    (filesize-1)%RX_PARTITION_SIZE+1);
            // Recibir progresos, por cada pag en la central!
            numPagCentral=(filesize+CENTRAL_BYTES_PER_PAGE-1)/CENTRAL_BYTES_PER_PAGE;
            // The resend above repeats whatever went last: for 3000 bytes, 440 bytes from offset
            // 2560; for 2048 bytes, the whole block at 1536, since 2047 % 512 + 1 = 512. Then one
            // progress reply follows per 256-byte central page, 12 for 3000 bytes.
            for(i=0; i<numPagCentral; i++)
            {
                p=waitProgress();
                System.out.println("Progress: " + i + "/" + p);
                progress+=CENTRAL_BYTES_PER_PAGE;
                ProgressMonitor.setProgress(progress);
            }
        }
        finally
        {
            ProgressMonitor.close();
        }
    }
}
