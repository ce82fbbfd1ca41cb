/*
 * Holds the current BluetoothSocket together with an atomic connected flag. The socket can be
 * replaced, as ConnecterTask's retry does, or cleared, and connect does nothing while none is
 * held. close only acts on a socket flagged connected, while closeCompulsory closes any socket it
 * holds; both clear the flag only after the close succeeds.
 */
package jp.co.talvito.bcp.library;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * BluetoothSocket に複数経路データを渡すので同期を取れるようにする
 *
 */
public class BluetoothSocketWrap {
    private BluetoothSocket mBluetoothSocket;
    /**
     * Starts false; BluetoothCommunication sets it after a successful connect.
     */
    private AtomicBoolean m_SockConnected = new AtomicBoolean(false);

    public BluetoothSocketWrap(BluetoothSocket bluetoothSocket) {
        this.mBluetoothSocket = bluetoothSocket;
    }

    public void setBluetoothSocket(BluetoothSocket bluetoothSocket) {
        this.mBluetoothSocket = bluetoothSocket;
    }

    public BluetoothSocket getBluetoothSocket() {
        return mBluetoothSocket;
    }

    public void setSockConnected(boolean newValue){
        m_SockConnected.set(newValue);
    }

    public boolean isSockConnected() {
        return m_SockConnected.get();
    }
    public void close() throws IOException {
        if ((mBluetoothSocket != null) && (isSockConnected())) {
            mBluetoothSocket.close();
            // If close throws, this line is skipped and the flag stays set.
            setSockConnected(false);
        }
    }
    public void closeCompulsory() throws IOException {
        if (mBluetoothSocket != null) {
            // Ignores the flag, so a socket still connecting or never connected is closed too.
            mBluetoothSocket.close();
            setSockConnected(false);
        }
    }


    public void connect() throws IOException {
        if (mBluetoothSocket != null) {
            mBluetoothSocket.connect();
        }
    }
}
