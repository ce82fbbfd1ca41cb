/*
 * The int can be read and written either through the public field or through the accessors.
 */
package jp.co.talvito.bcp.library;

/**
 * Mutable holder so a callee can hand an int back through a parameter.
 */
class IntRef {
    public int intValue;

    public int getIntValue() {
        return intValue;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    public IntRef(int p_int) {
        this.setIntValue(p_int);
    }
}
