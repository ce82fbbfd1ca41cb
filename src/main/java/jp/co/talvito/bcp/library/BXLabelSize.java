/*
 * Holds label and form geometry as seven public integers, and the constructor and Clear both set
 * all of them to zero.
 */
package jp.co.talvito.bcp.library;

class BXLabelSize {
    public int Pitch;
    public int Width;
    public int Gap;
    public int FormWide;
    public int FormPitch;
    public int Colums;
    public int ColumnGap;

    // Construct
    public BXLabelSize() {
        Colums = 0;
        FormPitch = 0;
        FormWide = 0;
        Pitch = 0;
        Width = 0;
        Gap = 0;
        ColumnGap = 0;
        Clear();
    }

    protected void finalize() {
        Clear();
    }

    public void Clear() {
        Width = 0;
        Pitch = 0;
        Gap = 0;
        FormWide = 0;
        FormPitch = 0;
        Colums = 0;
        ColumnGap = 0;
    }
}
