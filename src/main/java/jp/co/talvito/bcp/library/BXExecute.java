/*
 * Carries the printer run settings as public fields, and because construction ends in Clear, the
 * two strings start empty rather than null.
 */
package jp.co.talvito.bcp.library;

class BXExecute {
    // Attributes
    public int sensor;
    public int speed;
    public int feedMode;
    public int ribon;
    public int rotation;
    public String printMode;
    public String cut;
    public int cutPitch;

    // Construct
    public BXExecute() {
        sensor = 0;
        speed = 0;
        feedMode = 0;
        ribon = 0;
        printMode = null;
        rotation = 0;
        cutPitch = 0;
        cut = null;
        Clear();
    }

    protected void finalize() {
        Clear();
    }

    /**
     * Called by the constructor and by finalize, Clear sets cut and printMode to empty strings and
     * every integer setting to zero.
     */
    public void Clear() {
        cut = "";
        printMode = "";

        sensor = 0;
        speed = 0;
        rotation = 0;
        ribon = 0;
        feedMode = 0;
        cutPitch = 0;
    }
}
