/*
 * Callable task that another thread can also stop through cancel, which BluetoothCommunication
 * uses to close a task's socket and streams.
 */
package jp.co.talvito.bcp.library;

import java.util.concurrent.Callable;

public interface Cancelable<V> extends Callable<V> {
    void cancel();
}
