package jp.co.talvito.bcp.library;

/**
 * Holds one figure size per rotation; each is 0 by 0 until set.
 */
class BarRotate {
    // Attributes
    public CSize Rotate0;
    public CSize Rotate90;
    public CSize Rotate180;
    public CSize Rotate270;

    // Construction
    public BarRotate() {
        Rotate0 = new CSize(0, 0);
        Rotate90 = new CSize(0, 0);
        Rotate180 = new CSize(0, 0);
        Rotate270 = new CSize(0, 0);
    }

    void Finalize() {
    }

    // ------------------------------------------------------------
    //  Function      @@SetRotate
    //  Description : Copy the figure sizes of all rotations
    //
    //  Parameter:
    //     BarRotate Data
    //
    //  Return Value:
    //     None
    // ------------------------------------------------------------
    public void SetRotate(BarRotate Data) {
        // Shares the CSize objects with Data instead of copying their values, so a later change to
        // one of Data's sizes shows here too.
        Rotate0 = Data.Rotate0;
        Rotate90 = Data.Rotate90;
        Rotate180 = Data.Rotate180;
        Rotate270 = Data.Rotate270;
    }

}
