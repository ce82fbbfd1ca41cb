/*
 * Enumerates three choices: Bluetooth, WLAN and None, with no behavior.
 */
package jp.co.talvito.bcp.library;

public enum InterfaceSelection{
    Bluetooth,
    WLAN,
    None
}
