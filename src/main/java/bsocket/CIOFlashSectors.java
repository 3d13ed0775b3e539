/*
 * Gives the fixed sector numbers for each configuration area of this device type, building a new
 * SectorWidth on every call.
 */
package bsocket;

public class CIOFlashSectors implements FlashSectors
{
    public SectorWidth getProgGral()
    {
        return(new SectorWidth(0,13));
    }

    public SectorWidth getAgendaGral()
    {
        return(new SectorWidth(16,19));
    }

    public SectorWidth getAgendaIndividual()
    {
        return(new SectorWidth(20,166));
    }   

    public SectorWidth getConfigPreat()
    {
        return(new SectorWidth(168,191));
    }

    public SectorWidth getPlacaES()
    {
        return(new SectorWidth(192, 192));
    }
}
