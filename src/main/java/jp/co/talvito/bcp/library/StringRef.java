/*
 * A mutable box around one String, read and replaced through the public field or the getter and
 * setter; it may hold null.
 */
package jp.co.talvito.bcp.library;

public class StringRef {
    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public StringRef(String stringValue) {
        this.stringValue = stringValue;
    }

    public String stringValue;
}
