/*
 * Holds a programmer configuration image as a signature string plus a raw data byte array, and
 * reads or writes it to disk in two layouts. The constructor picks the signature, signature length
 * and total size from the static isCIOSLX and esTekna flags, so those flags must be set before
 * construction. The chosen length goes into the static signatureSize, which readFromFile and
 * writeToFile use later, so the last instance constructed decides it for all. readFromFile and
 * writeToFile handle a file that starts with the signature, the X variants handle a bare image
 * with an identification block, and getData slices data by flash sector ranges.
 */
package bsocket;

import app.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

//Definicion de la clase ConfFile que representa las estructura de un archivo de
//configuracion para el programador y deja listo los campos signatureSize y totalSize
//a valor que correspondan segun se hayan inicializado isCIOSLX y esTekna
 
public class ConfFile  {
		public static final int signatureSizeTekna = 23;
		public static final int signatureSize824 = 21;
		public static final int signatureSizeCIO = 16;
		public static final int signatureSizeSLX = 16;
		
		public static final int totalSizeTekna = 50001;
		public static final int totalSize824 = 20001;
		public static final int totalSizeCIO = 61440;
		public static final int totalSizeSLX = 61440;
	
		public static boolean esTekna = false;
		public static boolean isCIOSLX = false;
		public static FlashSectors flashSectors;
		
		/**
		 * Shared by all instances: each constructor call overwrites it, and readFromFile and
		 * writeToFile read it.
		 */
		public static int signatureSize = ConfFile.signatureSize824;
		public int totalSize;
//-----------------------------------------------------
		public final static String headerCIO = "NXPROG CIO020609";
		/**
		 * Each header's length equals its matching signatureSize constant (16, 16, 23, 21), since
		 * writeToFile copies exactly signatureSize bytes of the signature.
		 */
		public final static String headerSLX = "NXPROG SLX020609";
		public final static String headerTKN = "Programador Tekna020609";
		public final static String header824 = "Programador 824020609";
//-----------------------------------------------------
		private String fileName = "";
		private String signature = "";
		private byte[] data = null;

//---------------------------------------------------------------------------

public ConfFile() {
		// Both flags true selects CIO, and isCIOSLX alone selects SLX; without isCIOSLX, esTekna
		// selects Tekna and otherwise the 824 layout is used.
		if (ConfFile.isCIOSLX) {
			if (ConfFile.esTekna) {
				ConfFile.signatureSize = ConfFile.signatureSizeCIO;
				this.totalSize = ConfFile.totalSizeCIO;
				setSignature(ConfFile.headerCIO);
			} else {
				ConfFile.signatureSize = ConfFile.signatureSizeSLX;
				this.totalSize = ConfFile.totalSizeSLX;
				setSignature(ConfFile.headerSLX);
			}
			
		} else { //Nexo Tekna o 824
			if (ConfFile.esTekna) {
	            ConfFile.signatureSize = ConfFile.signatureSizeTekna;
	            this.totalSize = ConfFile.totalSizeTekna;
	            setSignature(ConfFile.headerTKN);
	        } else {
	        	ConfFile.signatureSize = ConfFile.signatureSize824;
	            this.totalSize = ConfFile.totalSize824;
	            setSignature(ConfFile.header824);
	        }
		}
	}

/**
 * Returns a display name from the same two flags, checked in the same order as in the constructor.
 */
public String getPBXID () {
    String spbxID = "";
    if (ConfFile.isCIOSLX) {
        if (ConfFile.esTekna) {
            spbxID = "Nexo CIO";
        } else {
        	spbxID = "Nexo SLX 24";
        }
    } else {
        if (ConfFile.esTekna) {
        	spbxID = "Nexo Tekna";
        } else {
        	spbxID = "Nexo Selenia 824";
        }
    }
    return spbxID;
}

public void writeToFile(String _fileName) throws Exception {
        fileName = _fileName;
        FileOutputStream fos = new FileOutputStream(fileName);

        try {
        	int i;

            //Escribe la firma
		    byte[] sig = new byte[ConfFile.signatureSize];
		    
            // Copies the first signatureSize bytes of the signature in the default charset: a
            // signature with fewer bytes throws ArrayIndexOutOfBoundsException, and a longer one
            // is cut.
            for (i = 0; i < sig.length; i++) {
            	sig[i] += signature.getBytes()[i];
            }
            fos.write(sig);

            //Escribe los datos
            for (i = 0; i < data.length; i++) {
            	// The whole data array follows the signature unchanged, so the file size is
            	// signatureSize plus data.length.
            	fos.write(data, i, 1);
            }
        } finally {
        	fos.close();
        }
    }    
    
public void writeToFileX(String _fileName) throws Exception {
        fileName = _fileName;
        FileOutputStream fos = new FileOutputStream(fileName);

        try {
        	int i;
        
            //Generar los datos de identificacion
            byte[] ident = new byte[512];
            byte[] sig = new byte[4096];

            for (i = 0; i < ident.length; i++) {
                // The identification block is the 512 bytes starting at 60928, ending exactly at
                // totalSizeCIO (61440), so data must hold at least 61440 bytes.
                ident[i] = data[i + 60928];
            }
            for (i = 0; i < sig.length; i++) {
            	sig[i] = (byte) 0xFF;
            }
                
            //Escribir los datos
            for (i = 0; i < data.length - ident.length; i++)	
            	fos.write(data, i, 1);
         
            //Escribir las firmas
            fos.write(sig);
            // For a 61440-byte image the output is 60928 data bytes, then 4096 bytes of 0xFF, then
            // the 512-byte block, 65536 bytes in total; the data part is always the first
            // data.length minus 512 bytes.
            fos.write(ident);
        } finally {
        	fos.close();
        }
    }

    public void readFromFile(String _fileName) throws Exception {
        fileName = _fileName;
        File file = new File(fileName);
        FileInputStream fis = new FileInputStream(file);

        try {
            int i;
            // Data length is the file length minus the current static signatureSize, so a
            // constructor for the matching mode must have run first; the first signatureSize bytes
            // become the signature, one char per byte.
            data = new byte[(int) (file.length() - ConfFile.signatureSize)];
            byte[] sig = new byte[ConfFile.signatureSize];
            if (fis.read(sig) != sig.length)
                throw new Exception ("No se puede leer archivo.");
            //Lee la firma del archivo
            signature = "";
            for (i = 0; i < sig.length; i++)
            	signature += (char) sig[i];
            //Lee los datos
            for (i = 0; i < data.length; i++)
            	fis.read(data, i, 1);
        } finally {
        	fis.close();
        }
    }

    public void readFromFileX(String _fileName) throws Exception {
        fileName = _fileName;
        File file = new File(fileName);
        FileInputStream fis = new FileInputStream(file);

        try {
        	int i;
        
            // The whole file becomes data and no signature is stripped. Errors inside this block
            // are only logged and not rethrown, but a failure to open the file above still throws.
            data = new byte[(int) (file.length())];

            //Leer los datos
            for (i = 0; i < data.length; i++)
            	fis.read(data, i, 1);
        } 
        catch(Exception ex) {
                App._debugInfo("Error(rFFX):" + ex.getMessage());
        }
        
        finally {
        	fis.close();
        }
    }
       
    public byte[] getData(SectorWidth sw) {
        // Sector numbers are page indices and the end sector is inclusive: with P bytes per page,
        // range (58, 59) copies 2*P bytes starting at 58*P. The range must lie within data.
        int startOffset = BSocket.CENTRAL_BYTES_PER_PAGE * sw.getStartSector();
        int length = BSocket.CENTRAL_BYTES_PER_PAGE * (1 + sw.getEndSector() - sw.getStartSector());
        byte[] ret = new byte[length];
        for (int i = 0; i < length; i++) {
            ret[i] = data[startOffset + i];
        }
        return ret;
    }

    public int getDataLength() {
        return data.length;
    }

    public String getSignature() {
        return signature;
    }

    public void setData(byte[] d) {
        data = d;
    }

    public void setSignature(String s) {
        signature = s;
    }

}
