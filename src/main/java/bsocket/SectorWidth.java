package bsocket;

/**
 * Inclusive range of central sectors (pages of CENTRAL_BYTES_PER_PAGE bytes).
 */
public class SectorWidth
{
    private int startSector;
    private int endSector;

    public SectorWidth(int start, int end)
    {
        startSector=start;
        endSector=end;
    }

    public int getStartSector()
    {
        return(startSector);
    }

    public int getEndSector()
    {
        return(endSector);
    }
}
