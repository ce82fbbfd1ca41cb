/*
 * Holds four integer density-adjustment values, and both construction and Clear leave every one of
 * them at zero.
 */
package jp.co.talvito.bcp.library;

class BXDensAdjust {
    // Attributes
    public int Direct;
    public int Trans;
    public int Mult;
    public int Head;

    // Construct
    public BXDensAdjust() {
        Direct = 0;
        Trans = 0;
        Mult = 0;
        Head = 0;
        Clear();
    }

    protected void finalize() {
        Clear();
    }

    public void Clear() {
        Head = 0;
        Trans = 0;
        Mult = 0;
        Direct = 0;
    }
}
