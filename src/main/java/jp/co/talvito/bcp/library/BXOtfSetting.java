/*
 * Holds five integer settings, and CharFormat defaults to 1, not zero, both after construction and
 * after Clear.
 */
package jp.co.talvito.bcp.library;

class BXOtfSetting {

    public int Enable;
    public int Send;
    public int Algorithm;
    public int UnknownChar;
    public int CharFormat;

    // Construct
    public BXOtfSetting() {
        Enable = 0;
        Send = 0;
        Algorithm = 0;
        UnknownChar = 0;
        CharFormat = 1;
        Clear();
    }

    protected void finalize() {
        Clear();
    }

    public void Clear() {
        Enable = 0;
        Send = 0;
        Algorithm = 0;
        UnknownChar = 0;
        // Resets CharFormat to 1 so that it matches the value the constructor gives.
        CharFormat = 1;
    }
}
