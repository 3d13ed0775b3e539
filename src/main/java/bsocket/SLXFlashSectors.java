/*
 * Sector layout for the SLX mode; each getter returns a fresh inclusive start/end sector range,
 * and the general program range 0–239 also covers all the other ranges.
 */
package bsocket;

public class SLXFlashSectors implements FlashSectors {

    //Estructura de Sectores

    public SectorWidth getProgGral() {
        return new SectorWidth(0, 239);
    }

    public SectorWidth getAgendaGral() {
        return new SectorWidth(16, 19);
    }

    public SectorWidth getAgendaIndividual() {
        return new SectorWidth(20, 56);
    }

    public SectorWidth getConfigPreat() {
        return new SectorWidth(58, 59);
    }

    public SectorWidth getPlacaES() {
        return new SectorWidth(60, 60);
    }
    
}
