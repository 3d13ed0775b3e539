/*
 * Reports the program's version as an integer and its web upgrade base.
 */
package webupdate;

public interface AppUpdate
{
    public int getIntVersion();

    public int getIntVersion(int major, int minor);

    public String getWebUpgradeBase();
}
