package bsocket;

/**
 * Sector ranges of each configuration area of a central.
 */
public interface FlashSectors
{
    public SectorWidth getProgGral();

    public SectorWidth getAgendaGral();

    public SectorWidth getAgendaIndividual();

    public SectorWidth getConfigPreat();

    public SectorWidth getPlacaES();
}
