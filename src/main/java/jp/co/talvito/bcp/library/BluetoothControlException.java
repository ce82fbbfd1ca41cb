/*
 * Checked exception that the Bluetooth code in this package throws; its four constructors pass a
 * message, a cause, both or neither straight to Exception.
 */
package jp.co.talvito.bcp.library;

/**
 * libs/ 以下にあるモジュールで発生する例外はこのクラスで包んで呼び出し側へスローする
 * として、直接モジュールのクラスの例外を外部にスローしない
 *
 */
public class BluetoothControlException extends Exception
{
    private static final long serialVersionUID = 1L;

    public BluetoothControlException() {
    }

    public BluetoothControlException(String detailMessage) {
        super(detailMessage);
    }

    public BluetoothControlException(Throwable throwable) {
        super(throwable);
    }

    public BluetoothControlException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
