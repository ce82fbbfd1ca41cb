/*
 * Wraps one TCP socket to a device with connect, send, receive and close. Open remembers the host
 * and port, then builds a fresh socket with keep-alive, a 3-second linger and a 10-second read
 * timeout. It connects with a 5-second limit; on a connect error it rebuilds the socket and tries
 * once more through a resolved address. ReceiveTimer polls available() every 200 ms before
 * reading. Close sets sock to null, after which sends and receives return 0 until Open runs again.
 * Results are byte counts, with 0 for failure and -1 for a timed wait with no data.
 */
package jp.co.talvito.bcp.library;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;

// ---------------------------------------------------------------------
// ソケットオブジェクト
public class SocketCommunication {

    /**
     * Poll interval of both ReceiveTimer loops; a 5-second wait checks available() about 25 times.
     */
    private static final int TIMEOUT_CHECK_MSEC = 200; /*ミリ秒*/

    /**
     * Read timeout for each new socket: a blocking read gives up after 10 s with
     * SocketTimeoutException, which the receive methods turn into 0.
     */
    private static final int SOCKET_SO_TIMEOUT  = 10000; /*ミリ秒*/

    /**
     * Limit per connect attempt; since Open can try twice, a failing Open can take about 10 s.
     */
    private static final int SOCKET_CONNECT_TIMEOUT  = 5000; /*ミリ秒*/

    // ソケットオブジェクト
    protected Socket sock = null;

    // Open()で保存したバックアップ情報
    private String  m_savedHostNameString = null;
    /**
     * Kept so the three-argument ReceiveTimer can reopen the same target after a SocketException.
     */
    private int   m_savedPortNumber = 0;

    //---------------------------------------------------------------------------
    // ソケットデストラクタ
    // 機能：ソケットオブジェクトを破棄する。
    @Override
    protected void finalize() {
        Close();
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a new unconnected socket with the options Open relies on. A failure setting any
     * option is only printed, and the method returns true in every case.
     */
    private boolean NewSockCreate() {
        if (null != sock) {
            // An existing socket that is either connected or not yet closed is closed first, so it
            // does not stay open once sock is replaced.
            if ((sock.isConnected()) || (!sock.isClosed())) {
                Close();
            }
        }
        //以下ソケットのさまざまなパラメータを変える、初期化と同じ設定を行う
        sock = new Socket();
        try {
            sock.setKeepAlive(true);
        } catch (SocketException e2) {
            e2.printStackTrace();
        }
        try {
            sock.setSoLinger(true, 3);
        } catch (SocketException e2) {
            e2.printStackTrace();
        }
        //ソケットのタイムアウト設定
        try {
            sock.setSoTimeout(SOCKET_SO_TIMEOUT);
        } catch (SocketException e1) {
            e1.printStackTrace();
        }

        // バッファサイズの取得
        int get_receive_buff_size;
        try {
            get_receive_buff_size = sock.getReceiveBufferSize();
            Generate.OutLog("receive_buff_size=" + Integer.toString(get_receive_buff_size));
        } catch (SocketException e1) {
            e1.printStackTrace();
        }
        int get_send_buff_size;
        try {
            get_send_buff_size = sock.getSendBufferSize();
            Generate.OutLog("send_buff_size=" + Integer.toString(get_send_buff_size));
        } catch (SocketException e1) {
            e1.printStackTrace();
        }
        return true;
    }

    //---------------------------------------------------------------------------
    // ソケットオブジェクト	ソケット接続処理
    //【パラメータ】
    //			HostNameString: サーバ側IPアドレス
    //			PortNumber:サーバ側ポート番号
    //【戻値】true 正常終了
    // 機能：サーバに対し接続要求を行い、通信ソケットを開く。
    public boolean Open(String HostNameString, int PortNumber) {
        if (HostNameString == null) return false;

        //失敗後再接続時初期化情報喪失防止のため設定を記憶
        m_savedHostNameString = HostNameString;
        m_savedPortNumber = PortNumber;
        NewSockCreate();

        try {
            //ここでＦＲＯＭと接続。ＦＲＯＭが受けつけない時にエラー
            sock.connect(new InetSocketAddress(HostNameString, PortNumber), SOCKET_CONNECT_TIMEOUT);
            return true;
        } catch (ConnectException e) {
            e.printStackTrace();
            //ECONNREFUSED 接続先不明の場合の例外
            //例。IPは正しいがプリンタの電源が入っていない場合。IPがちがっていて、他機器接続され、そこが拒否した場合等。
            //ここに来た時に、通信ソケットを再生成しないとconnectが効かなくなる。
            // 例外が出た後socketを初期化し直す。
            NewSockCreate();
            return ConnectByHostName(HostNameString, PortNumber);
        } catch (SocketException e) {
            e.printStackTrace();
            //ENETUNREACH ENETUNREACH 宛先が「ネットワークの到達できない場所」を表すエラー
            //同上
            //例．IP設定をおかしくして、ネットワークに接続不能な場合
            // 例外が出た後socketを初期化し直す。
            NewSockCreate();
            return ConnectByHostName(HostNameString, PortNumber);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            //EAGAIN connectでのタイムアウトエラー
            //例：FROMの物理的な電源を落とした場合など
            // 例外が出た後socketを初期化し直す。
            // ＦＲＯＭの電源が切れた場合、connectでのタイムアウトになる。
            // この時、戻す先を失うと、後でFROMのあるプリンタが動いても再接続ができなくなるので
            // ここでエラーの時点でsocketを作り直す
            NewSockCreate();
            return ConnectByHostName(HostNameString, PortNumber);
        } catch (Exception e) {
            // Other failures, such as an unresolvable host name or a port out of range, return
            // false with no retry.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Second attempt: resolves the name with InetAddress.getByName and connects with the same
     * 5-second limit; any exception gives false and leaves sock as it is.
     */
    private boolean ConnectByHostName(String HostNameString, int PortNumber) {
        InetAddress adr;
        try {
            adr = InetAddress.getByName(HostNameString);
            InetSocketAddress isadr = new InetSocketAddress(adr, PortNumber);
            sock.connect(isadr, SOCKET_CONNECT_TIMEOUT);
        } catch (ConnectException e) {
            e.printStackTrace();
            return false;
        } catch (SocketException e) {
            e.printStackTrace();
            return false;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //---------------------------------------------------------------------------
    //ソケットデータ送信処理
    //【パラメータ】
    //			buffer:		送信データ格納バッファ
    //【戻値】データ送信数
    //			0以外：		送信バイト数
    //			0:			送信失敗（※ネットワーク異常、ソケットエラーなど）
    public int Send(byte[] buffer) {
        // Writes the whole buffer and flushes. Returns its length, or 0 when there is no socket or
        // an IOException occurs, so an empty buffer also returns 0.
        if (null == sock)
            return 0;
        try {
            sock.getOutputStream().write(buffer);
            sock.getOutputStream().flush();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        return buffer.length;
    }

    //ソケットデータ送信処理
    //【パラメータ】
    //			buffer:		送信データ格納バッファ
    //			size:		送信バイト数
    //【戻値】データ送信数
    //			0以外：		送信バイト数
    //			0:			送信失敗（※ネットワーク異常、ソケットエラーなど）
    public int Send(byte[] buffer, int size) {
        if (null == sock)
            return 0;
        try {
            sock.getOutputStream().write(buffer, 0, size);
            sock.getOutputStream().flush();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        return size;
    }

    //---------------------------------------------------------------------------
    //ソケットデータ受信処理
    //【パラメータ】
    //			buffer:		受信データ格納バッファ
    //【戻値】データ受信数
    //			0以外：		受信データ数
    //			0:			受信失敗（※ネットワークエラーなど）
    public int Receive(byte[] buffer) {
        if (null == sock)
            return 0;
        try {
            // Blocks up to the 10-second read timeout. A timeout or I/O error gives 0, while the
            // stream's -1 at end of stream is returned unchanged.
            return sock.getInputStream().read(buffer);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    private static long TickCount() {
        return new Date().getTime();
    }

    //---------------------------------------------------------------------------
    //タイマー機能付きソケットデータ受信処理
    //【パラメータ】
    //			buffer:		受信データ格納バッファ
    //			WaitSecond:タイムアウト時間（秒数）
    //【戻値】データ受信数
    //			0以外：		受信データ数
    //			0:			受信失敗（※ネットワークエラーなど）
    //		 -1:			タイムアウト
    public int ReceiveTimer(byte[] buffer, int WaitSecond) {
        if (null == sock)
            return 0;

        // Computed in int before widening; WaitSecond 5 gives 5000 ms.
        long timeoutMilisec = WaitSecond * 1000;
        long startTick = TickCount();
        try {
            // Waits until data is available, the time is up, the socket is closed or the thread is
            // interrupted; an IOException here also ends the wait.
            while ((sock.getInputStream().available() <= 0) && (TickCount() - startTick < timeoutMilisec) && !sock.isClosed()) {
                try {
                    Thread.sleep(TIMEOUT_CHECK_MSEC);
                } catch (InterruptedException ee) {
                    // Keeps the interrupt for the caller and stops waiting.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        } catch (IOException ee) {
            ee.printStackTrace();
        }
        // After the wait, no data on an open, connected socket counts as a timeout and gives -1,
        // as does a closed or unconnected socket; 0 is kept for read errors.
        if ((!sock.isClosed()) && (sock.isConnected())) {
            try {
                if (sock.getInputStream().available() <= 0) {
                    return -1;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
            try {
                return sock.getInputStream().read(buffer);
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return 0;
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }
        }
        return -1;
    }

    //ソケットデータ受信処理
    //【パラメータ】
    //			buffer:		受信データ格納バッファ
    //			size:		受信バイト数
    //【戻値】データ受信数
    //			0以外：		受信データ数
    //			0:			受信失敗（※ネットワークエラーなど）
    public int Receive(byte[] buffer, int size) {
        if (null == sock)
            return 0;
        try {
            return sock.getInputStream().read(buffer, 0, size);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    //---------------------------------------------------------------------------
    //タイマー機能付きソケットデータ受信処理
    //【パラメータ】
    //			buffer:		受信データ格納バッファ
    //			size:		受信バイト数
    //			WaitSecond:タイムアウト時間（秒数）
    //【戻値】データ受信数
    //			0以外：		受信データ数
    //			0:			受信失敗（※ネットワークエラーなど）
    //		 -1:			タイムアウト
    //***【ＳｅｒｖｅｒＢｵｘ共通】ＳＴｏｃｋモードで区別を付けるため-1を戻値に付加***
    public int ReceiveTimer(byte[] buffer, int size, int WaitSecond) {
        if (null == sock)
            return 0;

        long timeoutMilisec = WaitSecond * 1000;
        long startTick = TickCount();
        int RecvSize = 0;
        try {
            // Same wait as the two-argument version, except that a SocketException while polling
            // triggers a reconnect.
            while (sock.getInputStream().available() <= 0) {
                if (TickCount() - startTick >= timeoutMilisec) {
                    break;
                }
                if (sock.isClosed()) {
                    break;
                }
                try {
                    Thread.sleep(TIMEOUT_CHECK_MSEC);/*ミリ秒*/
                } catch (InterruptedException ee) {
                    // Keeps the interrupt for the caller and stops waiting.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        } catch (SocketException se) {
            se.printStackTrace();
            // Reconnects to the target saved by Open and ignores the result; the checks below then
            // run on whatever socket Open left in sock.
            Open(m_savedHostNameString, m_savedPortNumber);/*再接続を試みる*/
        } catch (IOException ee) {
            ee.printStackTrace();
        }
        // A closed or unconnected socket returns -1 here, the same value as a timeout.
        if (sock.isClosed()) {
            return -1;
        } else if (!sock.isConnected()) {
            return -1;
        } else {
            try {
                if (sock.getInputStream().available() <= 0) {
                    return -1;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
            try {
                RecvSize = sock.getInputStream().read(buffer, 0, size);
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return 0;
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }
            return RecvSize;
        }
    }

    //---------------------------------------------------------------------------
    //ソケットオブジェクト	ソケット閉じる処理
// 機能：通信用ソケットを閉じる。
    public void Close() {
        // Shuts down output, then input, then closes. Each step's IOException is printed and the
        // next step still runs, and sock is nulled in all cases, so a second call returns at once.
        try {
            if (null == sock)
                return;
            try {
                if (sock.isConnected()) {
                    sock.shutdownOutput();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            try {
                if (sock.isConnected()) {
                    sock.shutdownInput();
                }
            } catch (IOException ioe1) {
                ioe1.printStackTrace();
            }
            try {
                if (!sock.isClosed()) {
                    sock.close();
                }
            } catch (IOException ee) {
                //shutdown後のcloseでＥＣＯＮＮＲＥＳＥＴが出る場合がある。
                ee.printStackTrace();
            }
        } finally {
            sock = null;
        }

    }

    public boolean getConnected() {
        // Java's isConnected stays true once a connection has been made, even after the peer goes
        // away, so false here means only that there is no socket or it never connected.
        if (null == sock)
            return false;
        return sock.isConnected();
    }

}
