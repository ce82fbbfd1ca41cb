/*
 * Wraps one mutable double so that a callee can pass a value back through its argument.
 */
package jp.co.talvito.bcp.library;

public class DoubleRef {
    public double doubleValue;

    public double getDoubleValue() {
        return doubleValue;
    }

    public void setDoubleValue(double doubleValue) {
        this.doubleValue = doubleValue;
    }

    public DoubleRef(double p_double) {
        this.setDoubleValue(p_double);
    }
}
