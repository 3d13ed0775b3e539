/*
 * Holds the application's version numbers and names, and turns them into a display string and a
 * comparable integer, plus a fixed base address for web upgrades.
 */
package app;

import javax.swing.JOptionPane;

import webupdate.AppUpdate;

public class App implements AppUpdate
{
    public static final int MajorVersion=2;
    public static final int MinorVersion=2;
    public static final String NombreApp="Nexo E&P Programación Remota";
    public static final String appName="Nexo NEP ProgRemota";
    public static final String appURL="http://www.vendor.example/soporte/nep/_index.htm";

    public static void _debugInfo(String info)
    {
        JOptionPane.showMessageDialog(null, info, "DebugInfo", JOptionPane.INFORMATION_MESSAGE);
    }

    public static String getHTMLSupportInfo()
    {
        String html="";

        return(html);
    }

    public static String getVersionString()
    {
        // The minor number is zero-padded to two digits, so version 2.2 reads "v2.02".
        String s = NombreApp + " v" + MajorVersion + ".";

        s = s + String.format("%1$02d", MinorVersion);
        return(s);
    }

    public int getIntVersion()
    {
        return(getIntVersion(MajorVersion, MinorVersion));
    }

    public int getIntVersion(int major, int minor)
    {
        // Packs the version as major*100+minor, so 2.2 gives 202; this ordering holds only while
        // minor stays below 100.
        return(major*100 + minor);
    }

    public String getWebUpgradeBase()
    {
        return("http://www.vendor.example/soporte/nep/upg/progr");
    }
}
