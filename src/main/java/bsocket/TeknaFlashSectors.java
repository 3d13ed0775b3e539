/*
 * Sector layout for Tekna, with a larger individual agenda (20–166), configuration at 168–191 and
 * getPlacaES at sector 192; each getter builds a new inclusive range.
 */
package bsocket;

public class TeknaFlashSectors implements FlashSectors {

    //Estructura de Sectores
    
    public SectorWidth getProgGral() {
        return new SectorWidth(0, 13);
    }

    public SectorWidth getAgendaGral() {
        return new SectorWidth(16, 19);
    }

    public SectorWidth getAgendaIndividual() {
        return new SectorWidth(20, 166);
    }

    public SectorWidth getConfigPreat() {
        return new SectorWidth(168, 191);
    }

    public SectorWidth getPlacaES() {
        return new SectorWidth(192, 192);
    }
}
