/*
 * Opens a serial-style RFCOMM link to a Bluetooth device given by MAC address, sends bytes on the
 * caller's thread and collects received bytes on a worker thread. Open looks up the adapter and
 * device and creates the socket, then runs ConnecterTask on a cached pool with a timeout. After
 * connecting, it prepares ReceiverTask's streams and submits its read loop, which appends incoming
 * data to the shared m_ReceiveBuffer. Send and Receive return 0 until m_ReceiverFuture is set;
 * Receive drains that buffer under the same lock the loop uses. m_Sock is shared by Open, both
 * tasks and Close, and whichever cancel runs first sets it to null, so the others skip it.
 */
package jp.co.talvito.bcp.library;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class BluetoothCommunication
{
    /**
     * Used only when Open receives connectTimeout 0; any other value is used as given.
     */
    private static final int TIMEOUT_SECONDS_CONNECT  = 10; //connecttimeout設定
    /**
     * Upper bound Close waits for the receive loop to finish after cancelling it.
     */
    private static final int TIMEOUT_SECONDS_CLOSE    = 3;
    /**
     * Capacity of m_ReceiveBuffer: bytes not yet taken by Receive pile up here, and the read loop
     * never reads more than the free space left.
     */
    private static final int RECEIVE_BUFFER_SIZE = 1024;
    private ReceiverTask m_ReceiverTask = null;
    private Future<String> m_ReceiverFuture = null;
    private ExecutorService m_CommunicaterExecutorService = null;
    private BluetoothSocketWrap m_Sock = null;
    private BluetoothDevice m_Device = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Raised by a looper-less calling thread before posting the adapter lookup to the main looper,
     * and lowered by the posted runnable when it finishes.
     */
    private AtomicBoolean mIsGetBluetoothTask = new AtomicBoolean(false);

    /**
     * Written by the receive thread and read by Receive, both while holding its lock; it stays in
     * write mode between calls, so position is the count of bytes waiting.
     */
    private ByteBuffer m_ReceiveBuffer = ByteBuffer.allocateDirect(RECEIVE_BUFFER_SIZE);

    @SuppressLint("NewApi")
    public void Open(String macaddress, int connectTimeout) throws BluetoothControlException {
        Generate.OutLog("Start");
        // A running receiver means the link is already open, so a second Open returns without
        // touching it.
        if (m_ReceiverFuture != null) {
            return;
        }

        getBluetoothAdapter();
        if (mBluetoothAdapter == null) {
            //not open
            throw new BluetoothControlException(getClass().getName() + " BluetoothAdapter is null");
        }

        // making sure BT is ON
        try {
            // The BluetoothControlException catch below rethrows this exception unchanged, so only
            // other exceptions from isEnabled are wrapped.
            if (!mBluetoothAdapter.isEnabled()) {
                throw new BluetoothControlException(getClass().getName() + " Bluetooth not Enable");
            }
        } catch(BluetoothControlException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new BluetoothControlException(getClass().getName() + " Bluetooth Enable not get " + e.getMessage());
        }

        try {
            // A malformed address makes getRemoteDevice throw IllegalArgumentException, which is
            // converted to BluetoothControlException below.
            m_Device = mBluetoothAdapter.getRemoteDevice(macaddress);
            if (m_Device == null) {
                //その他はエラーへ
                throw new BluetoothControlException(getClass().getName() + " Not found BluetoothDevice");
            }
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
            throw new BluetoothControlException(getClass().getName() + " Not found BluetoothDevice " + e.getMessage());
        }

        try {
            // The socket targets the service UUID held in Constants.SERIAL_PORT_PROFILE;
            // ConnecterTask may later swap in a different socket inside the same wrap.
            m_Sock = new BluetoothSocketWrap(m_Device.createInsecureRfcommSocketToServiceRecord(Constants.SERIAL_PORT_PROFILE));
        } catch (IOException e) {
            e.printStackTrace();
            try {
                // Close is called only to reset state; anything it throws is printed and the
                // wrapping exception below is thrown instead.
                Close();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            throw new BluetoothControlException(getClass().getName() + " Failed to BluetoothSocket");
        }

        // Cancel discovery
        if (mBluetoothAdapter.isDiscovering()) {
            // Android advises stopping discovery before connecting, because an ongoing discovery
            // slows the connection.
            mBluetoothAdapter.cancelDiscovery();
        }

        // The cached pool gives the connect task and later the read loop their own threads; it
        // lives until Close shuts it down.
        m_CommunicaterExecutorService = Executors.newCachedThreadPool();

        ConnecterTask connecterTask = new ConnecterTask();
        Future<String> future = null;

        try {
            future = m_CommunicaterExecutorService.submit(connecterTask);
        }catch(RejectedExecutionException e){
            Generate.WriteErrorLog("connecterTask RejectedExecutionException Message=" + e.getMessage());
            e.printStackTrace();
            throw new BluetoothControlException("Connect RejectedExecutionException Error");
        }catch(NullPointerException e){
            Generate.WriteErrorLog("connecterTask NullPointerException Message=" + e.getMessage());
            e.printStackTrace();
            throw new BluetoothControlException("Connect NullPointerException Error");
        }

        try {
            final int timeoutSec;
            // Example: connectTimeout 0 waits 10 seconds, connectTimeout 5 waits 5 seconds.
            if (connectTimeout != 0 ) {
                timeoutSec = connectTimeout; //引数で渡された値にする
            }else{
                timeoutSec = TIMEOUT_SECONDS_CONNECT; //デフォルト値 10秒
            }
            future.get(timeoutSec, TimeUnit.SECONDS);
            Generate.OutLog("SockConnected true");
            // The flag must be set before any later close: BluetoothSocketWrap.close, which
            // ReceiverTask.cancel uses, only closes a socket marked connected.
            m_Sock.setSockConnected(true);
        } catch (CancellationException e) {
            Generate.WriteErrorLog("connecterTask CancellationException Message=" + e.getMessage());
            e.printStackTrace();
            throw new BluetoothControlException("Connect CancellationException Error");
        } catch (InterruptedException e) {
            Generate.WriteErrorLog("connecterTask InterruptedException Message=" + e.getMessage());
            e.printStackTrace();
            throw new BluetoothControlException("Connect InterruptedException Error");
        } catch (ExecutionException e) {
            Generate.WriteErrorLog("connecterTask ExecutionException Message=" + e.getMessage());
            e.printStackTrace();
            throw new BluetoothControlException("Connect ExecutionException Error");
        } catch (TimeoutException e) {
            Generate.WriteErrorLog("connecterTask TimeoutException Message=" + e.getMessage());
            e.printStackTrace();

            // Closing the socket unblocks connect() on the worker thread, and future.cancel then
            // interrupts it; m_Sock is null afterwards, while the pool stays until Close.
            connecterTask.cancel();
            future.cancel(true);
            throw new BluetoothControlException("Connect Timeout Error");
        } catch(Exception e){
            Generate.WriteErrorLog("connecterTask Exception Message=" + e.getMessage());
            e.printStackTrace();
            throw new BluetoothControlException("Connect Exception Error");
        }

        // ReadyStream runs here on the caller's thread so both streams exist before the loop
        // starts; call() refuses to run without them.
        m_ReceiverTask = new ReceiverTask();
        try
        {
            try {
                m_ReceiverTask.ReadyStream();
            } catch (BluetoothControlException e) {
                connecterTask.cancel();
                throw e;
            }

            // Only after this assignment do Send, Receive and a repeated Open treat the link as
            // open.
            m_ReceiverFuture = m_CommunicaterExecutorService.submit(m_ReceiverTask);
        }catch(RejectedExecutionException e){
            Generate.WriteErrorLog("ReceiverTask RejectedExecutionException Message=" + e.getMessage());
            e.printStackTrace();
            // connecterTask.cancel uses closeCompulsory, so it also closes this already-connected
            // socket.
            connecterTask.cancel();
            throw new BluetoothControlException("ReceiverTask RejectedExecutionException Error");
        }catch(NullPointerException e){
            Generate.WriteErrorLog("ReceiverTask NullPointerException Message=" + e.getMessage());
            e.printStackTrace();
            connecterTask.cancel();
            throw new BluetoothControlException("ReceiverTask NullPointerException Error");
        }
    }

    /**
     * main looper上で実行されているか状態分けて BluetoothAdapterを取得する
     * さらにroot化された端末でpermissionを無視した場合のnull対策
     */
    private void getBluetoothAdapter() {
        // A thread without a looper, such as a pool thread, gets the adapter through the main
        // looper and polls the flag every 100 ms until the posted runnable clears it; a thread
        // with a looper fetches it directly.
        if (Looper.myLooper() == null) {
            mIsGetBluetoothTask.set(true);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    } catch (Exception e) {
                        // A failed lookup leaves the adapter null, which Open reports as
                        // "BluetoothAdapter is null".
                        mBluetoothAdapter = null;
                    } finally {
                        mIsGetBluetoothTask.set(false);
                    }
                }
            });

            while (mIsGetBluetoothTask.get()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            mIsGetBluetoothTask.set(false);
        } else {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
    }

    public void Close() throws Throwable
    {
        Generate.OutLog("Start");
        Throwable returnst = null;//最後にthrow
        // Only an opened link has a receiver to stop; after a failed Open, only the pool and
        // socket below are released.
        if (m_ReceiverFuture != null) {
            if (m_ReceiverTask != null) {
                try {
                    // cancel closes the streams and socket, which makes the blocking read in
                    // call() throw, so the loop ends and the future completes within the wait.
                    m_ReceiverTask.cancel();
                } catch(Exception e){
                    e.printStackTrace();
                }

                try {
                    //closeは長くかからないため、以下のようなハンドリングにする
                    m_ReceiverFuture.get(TIMEOUT_SECONDS_CLOSE, TimeUnit.SECONDS);
                } catch (CancellationException e) {
                    e.printStackTrace();
                    // Failures are kept, not thrown at once, so the pool and socket are still
                    // released; the last one is rethrown at the end.
                    returnst = e;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    returnst = e;
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    returnst = e;
                } catch(TimeoutException e) {
                    e.printStackTrace();
                    // The loop did not finish in time, so its thread is interrupted.
                    m_ReceiverFuture.cancel(true);
                    returnst = e;
                } catch (Exception e) {
                    e.printStackTrace();
                    returnst = e;
                }
            }
            if (returnst != null){
                Generate.WriteErrorLog("BluetoothCommunication Close Error " + returnst.getMessage());
            }

            m_ReceiverFuture = null;
            m_ReceiverTask = null;
        }
        // The pool and the socket are also released when Open failed before the receiver
        // started; that socket never connected, so it is closed whatever the flag says.
        if (m_CommunicaterExecutorService != null) {
            m_CommunicaterExecutorService.shutdownNow();
            m_CommunicaterExecutorService = null;
        }
        if (m_Sock != null) {
            // セーフティーとしてここでも処理
            try {
                m_Sock.closeCompulsory();
            } catch (IOException e) {
            }
            // Dropping the socket reference turns any later close on this wrap into a no-op.
            m_Sock.setBluetoothSocket(null);
            m_Sock = null;
        }

        if (returnst != null){
            throw returnst; //returnst として投げる
        }
    }

    public int Send(byte[] buffer) throws BluetoothControlException
    {
        Generate.OutLog("Start");
        int sended_byte = 0;
        // The 0 returned here is the same value write returns for a null or empty buffer.
        if (m_ReceiverFuture == null || m_ReceiverTask == null) {
            Generate.OutLog("not open");
            return sended_byte;
        }

        // The write runs on the caller's thread through the receiver's output stream and returns
        // buffer.length, or throws on an IOException.
        sended_byte = m_ReceiverTask.write(buffer);
        return sended_byte;
    }


    /**
     * 送信してすぐに呼び出しを行う
     * 別スレッドでの受信を行っているので受信後に強制的に待ち受けバッファを参照する
     */
    public int Receive(byte[] buffer, int size)
    {
        int received_size = 0;
        if (m_ReceiverFuture == null) {
            Generate.OutLog("not open");
            return received_size;
        }
        int copy_size = 0;
        synchronized (m_ReceiveBuffer) {
            // Example: 10 bytes waiting and size 4 copies 4 and leaves 6; buffer must hold at
            // least min(size, bytes waiting) elements, and a size of 0 or less returns 0.
            copy_size = Math.min(size, m_ReceiveBuffer.position());
            if (copy_size <= 0) {
                return 0;
            }
            // flip exposes the waiting bytes for reading; compact then moves the unread rest to
            // the front and returns to write mode, so the read loop appends after them.
            m_ReceiveBuffer.flip();

            for (int i=0;i<copy_size;i++) {
                buffer[i] = m_ReceiveBuffer.get();
            }

            m_ReceiveBuffer.compact();
            received_size = copy_size;
        }
        return received_size;
    }


    /**
     * ソケットの接続を別スレッドで行う
     */
    private final class ConnecterTask implements Cancelable<String>
    {
        /**
         * Called by Open on timeout or failure; it sets the shared m_Sock to null, so Close and
         * ReceiverTask.cancel later find nothing to close.
         */
        public void cancel() {
            Generate.OutLog("start");
            if (m_Sock != null) {
                try {
                    Generate.OutLog(" m_Sock.close() start");
                    // A connect still under way is not marked connected, so the socket is closed
                    // whatever the flag says; that also ends the blocking connect.
                    m_Sock.closeCompulsory();
                    Generate.OutLog(" m_Sock.close() end");
                } catch (IOException e) {
                }

                m_Sock.setBluetoothSocket(null);
                m_Sock = null;
            }
        }

        @Override
        public String call() throws Exception
        {
            Generate.OutLog("start");
            try {
                // Blocks until connected or failed; an IOException leads to the single retry
                // below.
                m_Sock.connect();
                Generate.OutLog("Connect OK");
            } catch (IOException e0) {
                e0.printStackTrace();
                Generate.WriteErrorLog("Not Connect " + e0.getMessage());

                //１回再接続をこころみる
                try {
                    BluetoothSocket btSocket;
                    // The retry builds a socket by calling createRfcommSocket(int) through
                    // reflection with the argument 1, puts it into the same wrap and connects
                    // again.
                    Method m = m_Device.getClass().getMethod(
                            "createRfcommSocket", new Class[] { int.class });
                    btSocket = (BluetoothSocket) m.invoke( m_Device, Integer.valueOf(1));
                    m_Sock.setBluetoothSocket(btSocket);
                    m_Sock.connect();
                    Generate.OutLog("Connect OK(Retry)");
                } catch (Exception e) {
                    Generate.WriteErrorLog("Not Connect (Retry)");
                    // The exception carries the first failure e0, not the retry's; Open receives
                    // it as an ExecutionException and reports "Connect ExecutionException Error".
                    throw new BluetoothControlException(getClass().getName() + " BluetoothSocket connect error", e0);
                }
            }
            // The value is not used; Open only waits for this call to complete.
            return null;
        }
    }

    /**
     * Socketから受け取ったデータをReceiveBufferに収める
     * 閉じられるまでループで動かす
     */
    private final class ReceiverTask implements Cancelable<String>
    {
        /**
         * Set once by cancel; it also ends the read loop.
         */
        private final AtomicBoolean mm_Closed = new AtomicBoolean(false);
        private InputStream mm_In = null;
        private OutputStream mm_Out = null;

        //本当はコンストラクタのあとでやるのがいいが、taskスレッドではなくコンストラクターでのメイン側スレッドでこの処理を行う
        public void ReadyStream() throws BluetoothControlException
        {
            Generate.OutLog("start");
            try {
                mm_In = m_Sock.getBluetoothSocket().getInputStream();
                mm_Out = m_Sock.getBluetoothSocket().getOutputStream();
                Generate.OutLog("Stream OK");
            } catch (IOException e) {
                e.printStackTrace();
                cancel();
                throw new BluetoothControlException(getClass().getName() + " Failed to getStream", e);
            }
        }

        public void cancel()
        {
            Generate.OutLog("start");
            // A second call returns at once, as when Close cancels after the loop has already
            // cancelled itself on an IOException.
            if (mm_Closed.getAndSet(true)) {
                return;
            }
            if (mm_Out != null) {
                try {
                    mm_Out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                mm_Out = null;
            }
            if (mm_In != null) {
                try {
                    mm_In.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mm_In = null;
            }
            if (m_Sock != null) {
                try {
                    // close only acts on a socket marked connected, which Open sets after a
                    // successful connect.
                    m_Sock.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                m_Sock.setBluetoothSocket(null);
                m_Sock = null;
            }
        }

        @Override
        public String call() throws Exception
        {
            Generate.OutLog("start");
            // Reached only if the task was submitted without a successful ReadyStream.
            if (mm_Out == null || mm_In == null) {
                //ReadyStream()を通らずに、スレッドが動いたのはおかしい
                Generate.WriteErrorLog("Not Stream Init. Please Call before ReadyStream()");
                throw new BluetoothControlException(getClass().getName() + "Not Stream Init. Please Call before ReadyStream()");
            }

            // Keep listening to the InputStream until an exception occurs
            while (!mm_Closed.get()) {
                try {
                    int remaining = 0;
                    synchronized (m_ReceiveBuffer) {
                        // The read is limited to the free space so the puts below cannot overflow;
                        // Receive can only remove bytes in between, so the space can only grow.
                        // Example: 1000 bytes waiting gives a 24-byte array.
                        remaining = m_ReceiveBuffer.capacity() - m_ReceiveBuffer.position();
                    }
                    byte[] buffer = new byte[remaining];

                    // Blocks until data arrives; cancel closing the stream or socket makes it
                    // throw, which ends the loop.
                    int read_result = mm_In.read(buffer);
                    Generate.OutLog("read size =" + Integer.toString(read_result));
                    synchronized (m_ReceiveBuffer) {
                        for (int i=0;i<read_result;i++) {
                            m_ReceiveBuffer.put(buffer[i]);
                        }
                    }
                } catch (IOException e1) {
                    Generate.OutLog("Call cancel()");
                    // cancel releases the streams and socket and sets mm_Closed, so Close's later
                    // cancel returns immediately.
                    cancel();
                    break;
                }
            }
            Generate.OutLog("finish");
            return null;
        }

        /**
         * 書き込み実行部分
         * @param buffer
         * @throws BluetoothControlException
         */
        public int write(byte[] buffer) throws BluetoothControlException
        {
            Generate.OutLog("start");
            // Read once: the receive thread's cancel() may set mm_Out to null meanwhile, and then
            // the write below fails on the closed stream with an IOException.
            OutputStream out = mm_Out;
            if (out == null){
                Generate.OutLog("mm_Out null");
                return 0;
            }

            if (buffer == null) {
                Generate.OutLog("buffer null");
                return 0;
            }

            if (buffer.length <= 0) {
                Generate.OutLog("buffer no data");
                return 0;
            }

            try {
                // The whole array is written on the caller's thread, without the buffer lock; the
                // read loop only uses the input stream.
                out.write(buffer);
            } catch (IOException e) {
                e.printStackTrace();
                Generate.WriteErrorLog("Error " + e.getMessage());
                throw new BluetoothControlException(e);
            }
            return buffer.length;
        }
    }
}
