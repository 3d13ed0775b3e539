/*
 * Sector layout for Selenia, with the same ranges as SLX except the general program, which is
 * limited to sectors 0–13; each call returns a new inclusive range.
 */
package bsocket;

public class SeleniaFlashSectors implements FlashSectors {

    public SectorWidth getProgGral() {
        return new SectorWidth(0, 13);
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
