/*
 * A single public long, read directly or through the accessors; BcpControl writes each call's
 * result code here, and the constructor sets the starting value.
 */
package jp.co.talvito.bcp.library;

/**
 * Mutable holder so a callee can hand a result code back through a parameter. Values are stored
 * as given, so a negative int code stays negative.
 */
public class LongRef {
    public long longValue;

    public long getLongValue() {
        return longValue;
    }

    public void setLongValue(long longValue) {
        this.longValue = longValue;
    }

    public LongRef(long p_long) {
        this.setLongValue(p_long);
    }
}
