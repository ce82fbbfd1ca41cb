/*
 * Holds a pos string and six integer position adjustments, and the constructor and Clear both
 * leave pos as an empty string and every number at zero.
 */
package jp.co.talvito.bcp.library;

class BXPosAdjust {

    public String pos;
    public int xPosOffset;
    public int leftOffset;
    public int topOffset;
    public int CutAdjust;
    public int FeedAdjust;
    public int StopPos;

    // Construct
    public BXPosAdjust() {
        pos = null;
        xPosOffset = 0;
        leftOffset = 0;
        topOffset = 0;
        CutAdjust = 0;
        FeedAdjust = 0;
        StopPos = 0;
        pos = "";
        Clear();
    }

    protected void finalize() {
        Clear();
    }

    public void Clear() {
        pos = "";
        xPosOffset = 0;
        topOffset = 0;
        StopPos = 0;
        leftOffset = 0;
        FeedAdjust = 0;
        CutAdjust = 0;
    }
}
