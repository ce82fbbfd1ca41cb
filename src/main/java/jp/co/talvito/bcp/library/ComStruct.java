/*
 * Queues outgoing byte blocks and sends them to a file, a TCP socket or a Bluetooth link through a
 * background worker thread, and parses incoming bytes into status entries on a receive list. A
 * caller picks DeviceNumber and iIssMode and then calls InitializeDevice, which opens the device
 * and starts the worker. The caller fills blocks from GetTransBlock and hands them over with
 * FlushSendBuffer or GetTransBuffer. Each worker pass sends the head of the queue and appends
 * received bytes to a string buffer, and CheckReceiveStatus cuts status frames out of that buffer
 * as RecObject entries. The WaitReceiveStatus methods poll those entries, and CheckRecStatus
 * consumes them. The queue list, mtxRecBuffer and mtxSocket are the locks shared by the caller and
 * the workers, and CloseDevice stops the workers by clearing mThreadStatus.
 */
package jp.co.talvito.bcp.library;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ComStruct {
	
	/**
	 * iIssMode takes one of these values. In ASYNCHRONOUS_ISSUE_MODE, socket and Bluetooth
	 * connections also start a thread that fires the callback, and SetTimeOutObject and
	 * SetNoActiveObject only add entries in this mode.
	 */
	public static class BcpIssueMode{
		public final static int FILE_ISSUE_MODE = 0;
		public final static int ASYNCHRONOUS_ISSUE_MODE = 1; // 非同期発行モード
		public final static int SYNCHRONOUSE_ISSUE_MODE = 2; // 同期発行モード
	}
	/**
	 * Called by the notify threads on every 10 ms pass while the receive list has a head entry, so
	 * it fires again and again until that entry is consumed. When it is null, no notification
	 * happens.
	 */
	private IComStructCallBack m_CallBack = null;
	
	public abstract interface IComStructCallBack extends EventListener{
		public void ComStruct_BcpUnSyncMessage();
	}
   
    /**
     * GetTransBlock rejects any command longer than this, and it starts a new block when the
     * current block has less room left than the command needs.
     */
    public int COMMANDSIZE = 1024; // コマンド送信サイズ
    public int DeviceNumber = -1; // デバイス番号
    public int iIssMode = BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE; // 発行モード(0 = ファイル発行 , 1 = 非同期発行 , 2 = 同期発行)
    /**
     * Each wait and InitializeDevice sets this to 0. The worker threads set it to TIMEOUT_ERROR
     * when a send or write fails, and WaitReceiveStatus2 returns false as soon as it sees a
     * non-zero value.
     */
    public int iStatus = 0; // エラーステータス
    public int EventStatus = 0; // イベントステータス
    /**
     * Holds the block being filled, the queue of finished blocks, the count of queued blocks, and
     * the receive string with its length. The queue list object doubles as the lock for every
     * queue change.
     */
    public TransBlockData mTransBlockData = new TransBlockData(0, new ArrayList<>(), null, 0, "");
    public TransBlockData mRetryTransBlockData = null; // リトライ用領域
    /**
     * Within this class only Clear writes this field.
     */
    public int dwTimeOut = 0;
    /**
     * While true, SendBlueCommData sends nothing. Receiving goes on regardless.
     */
    public boolean ThreadSleep = false;
    public int hCom = 0;
    protected Thread m_pThread;
    /**
     * Set after each successful socket or Bluetooth send.
     */
    protected boolean bWritten = false;
    /**
     * A FIFO of parsed status entries. Every access goes through methods synchronized on this
     * instance.
     */
    protected ReceiveData mReceiveData = new ReceiveData(new ArrayList<>());
    protected ReceiveData mRetryReceiveData = null;
    /**
     * The run flag polled by every worker loop. SetStartStatus runs before each thread start, and
     * CloseDevice clears it. Being atomic makes the change visible to the worker threads.
     */
    protected final AtomicBoolean mThreadStatus = new AtomicBoolean(true);
    
    protected boolean ComReceiveWatchProc1_ThreadStatus = true;
   
    private static final int TCP_DEFAULT_PORT = 5555;  // TCPデフォルトポート番号
    /**
     * Set true by SocketUnSyncWatchProc1 before it starts the notify thread, and set false after
     * its own loop ends so that the notify thread stops.
     */
    protected boolean SocketReceiveWatchProc1_ThreadStatus = true; // SocketRecieveWatchProcスレッドを終了させるための変数
    protected SocketCommunication sck; // TCPソケット処理用
    /**
     * Cleared on each connect. The first receive failure after a connect adds one no-active entry,
     * and later failures add nothing.
     */
    protected boolean sckErrorReported = false; // TCPソケットエラー報告済フラグ
    /**
     * Has no members. Its instances serve only as monitors for synchronized blocks.
     */
    class LockObject{
    }
    public LockObject mtxSocket = new LockObject(); // sckオブジェクトに対するアクセス排他用
    // The receive buffer is a String that each change replaces, so it is guarded by this object.
    public LockObject mtxRecBuffer = new LockObject();
    
    /**
     * DeviceNumber must hold one of these values before InitializeDevice. That method rejects
     * COM_DEVNO and IRDA_DEVNO with CTL_E_BCP_ONE, and no constant here has the value 1.
     */
    public static final int COM_DEVNO = 0;
    public static final int FILE_DEVNO = 2;		// ファイルデバイス
    public static final int TCP_DEVNO = 3;	// TCPデバイス
    public static final int IRDA_DEVNO = 4;		// IRDAデバイス
    public static final int BLUETOOTH_DEVNO = 5;	// BLUETOOTHデバイス
    
    // BlueTooth通信制御 Start
    protected BluetoothCommunication m_BlueComm = null;
    protected boolean srlErrorReported = false;
    public LockObject mtxSerial = new LockObject();
    // BlueTooth通信制御 End
    
    protected boolean bIrCOMMflg = false;
    protected boolean bFCOMM = false;
    
    /**
     * Opened by ConnectFile, written by FileWatchProcThread, and closed by CloseDevice for
     * FILE_DEVNO.
     */
    protected FileOutputStream mFS = null; // FileOutputStreamクラスオブジェクト
    protected boolean flgDisposed = false; // Disposeを２度呼ばないためのフラグ
    
    final private static String TCP_CON_MATCHING = "^TCP://(.+?):(\\d+)$";

    /**
     * ListClear runs here and in the no-argument constructor, so each instance starts with an
     * empty receive list.
     */
    public ComStruct( IComStructCallBack callback )
    {
    	m_CallBack = callback;
    	ListClear();
    }
    public ComStruct()
    {
    	m_CallBack = null;
    	ListClear();
    }
    /**
     * Closes the device first, while DeviceNumber still selects which resource to release. Clear
     * then sets DeviceNumber back to -1.
     */
    public void Dispose() {
        if (!flgDisposed) {
			flgDisposed = true;
			CloseDevice();
			Clear();
		}
    }
	
	/**
	 * Lets garbage collection release the device if Dispose was never called. The flag makes this
	 * call do nothing after an explicit Dispose.
	 */
	@Override
	protected void finalize()
	{
		Dispose();
	}
    
	/**
	 * Returns the current block with its array grown by CommandSize bytes, and it queues the
	 * previous block first when that block lacks room. With COMMANDSIZE 1024, a current BlockSize
	 * of 1000 and a request of 100, the room is 1024 - 1000 = 24, which is less than 100, so a new
	 * empty block is made. BlockSize is left unchanged, so the array ends up CommandSize bytes
	 * longer than BlockSize. A request over COMMANDSIZE, or a failure to allocate, returns null.
	 */
	public TRANSBLOCK GetTransBlock(int CommandSize) {
		if (COMMANDSIZE < CommandSize) {
			return null;
		}
		if (null == mTransBlockData.getpCurrentBlock()) {
			if (!GetTransBuffer()) {
				return null;
			}
		} else if (COMMANDSIZE - mTransBlockData.getpCurrentBlock().BlockSize < CommandSize && !GetTransBuffer()) {
			return null;
		}
		try {
			byte[] buf = new byte[mTransBlockData.getpCurrentBlock().BlockSize + CommandSize];
			if (mTransBlockData.getpCurrentBlock().pBlock != null) {
				System.arraycopy(mTransBlockData.getpCurrentBlock().pBlock, 0, buf, 0, mTransBlockData.getpCurrentBlock().BlockSize);
			}
			mTransBlockData.getpCurrentBlock().pBlock = buf;
		} catch (Exception exception) {
			return null;
		}
		return mTransBlockData.getpCurrentBlock();
	}
	
	/**
	 * Makes a new empty block the current block. Under the queue lock, it appends the old current
	 * block, if there is one, to the queue and raises the count, so a worker never sees the count
	 * and the list out of step.
	 */
	public boolean GetTransBuffer() {
		TRANSBLOCK pTrans;
		try {
			pTrans = new TRANSBLOCK();
			pTrans.BlockSize = 0;
		} catch (Exception exception) {
			return false;
		}
		synchronized (mTransBlockData.getpTransBlock()) {
			if (null != mTransBlockData.getpCurrentBlock() && mTransBlockData.getpTransBlock().size() >= 0) {
				mTransBlockData.getpTransBlock().add(mTransBlockData.getpCurrentBlock());
				mTransBlockData.setTransBlockCount(mTransBlockData.getTransBlockCount() + 1);
			}
			mTransBlockData.setpCurrentBlock(pTrans);
			return true;
		}
	}
	
	/**
	 * Reads the characters at index 2 and 3 as a decimal number. For example, "0040…" gives 40,
	 * which is in the list, so the result is 0. Any unlisted or non-numeric code gives -1.
	 */
	public int CheckStatus(String lpStat, int iErrType) {
		int iCode;
		try {
			iCode = Integer.parseInt(lpStat.substring(2, 4));
		} catch (NumberFormatException e) {
			return -1;
		}

		switch (iCode) {
		case 0: // 0x00
		case 2: // 0x02
		case 5: // 0x05
		case 40: // 0x28
		case 41: // 0x29
			return 0;
		}
		return -1;
	}
	
	/**
	 * Queues the partly filled current block and clears it, so the next GetTransBlock starts a
	 * fresh block. When there is no current block, nothing changes. It returns true in every case.
	 */
	public boolean FlushSendBuffer() {
		if (null == mTransBlockData.getpCurrentBlock()) {
			return true;
		}
		synchronized (mTransBlockData.getpTransBlock()) {
			if (mTransBlockData.getpTransBlock().size() >= 0) {
				mTransBlockData.getpTransBlock().add(mTransBlockData.getpCurrentBlock());
				mTransBlockData.setpCurrentBlock(null);
				mTransBlockData.setTransBlockCount(mTransBlockData.getTransBlockCount() + 1);
			}
		}
		return true;
	}
	
	public boolean WaitReceiveStatus1() {
		return WaitReceiveStatus1(Generate.TO_DEF);
	}
	/**
	 * Deletes any leading entries whose codes are in the success list and returns true at the
	 * first entry with another code, which stays at the head for the caller. Otherwise it polls
	 * every 100 ms until the list grows or the timeout passes. The timeout count restarts whenever
	 * the number of queued blocks changes, so a long send keeps the wait going, and a TimeOutCount
	 * of 0 waits with no limit.
	 */
	public boolean WaitReceiveStatus1(int TimeOutCount) {
		iStatus = 0;
		
		int iCnt = 0;
		int iCode = 0;
		int iOldRec = 0;
		int iRec = 0;
		int BlockCount = 0;
		// The flag starts true and only SetEndStatus clears it, so this fails with SYSTEM_ERROR
		// only after CloseDevice or a failed thread start.
		if (!CheckThreadStatus()) {
			iStatus = Generate.SYSTEM_ERROR;
			return false;
		}
		if (0 < mReceiveData.getReceiveDataList().size()) {
			for (iOldRec = mReceiveData.getReceiveDataList().size(); iOldRec != 0; iOldRec = mReceiveData.getReceiveDataList().size()) {
				iCode = CheckRecStatusEx();
				if (iCode != 0) {
					return true;
				}
				DellRecData();
			}
			// The drain loop only ends on an empty list, so both counters start at 0 here, and the
			// first entry to arrive ends the wait.
			iRec = mReceiveData.getReceiveDataList().size();
			iOldRec = iRec;
		}
		BlockCount = mTransBlockData.getTransBlockCount();
		while (true) {
			if (TimeOutCount != 0) {
				if (BlockCount != mTransBlockData.getTransBlockCount()) {
					iCnt = 0;
				}
				BlockCount = mTransBlockData.getTransBlockCount();
				// Polling is in 100 ms steps and needs iCnt to exceed the limit, so the default
				// TO_DEF (90000) ends after 901 sleeps, about 90.1 s.
				if (iCnt > TimeOutCount) {
					break;
				}
			}
			if (iRec != iOldRec) {
				break;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException localInterruptedException) {
				localInterruptedException.printStackTrace();
			}
			if (TimeOutCount != 0) {
				iCnt += 100;
			}
			// The size is only copied when it is non-zero, so the loop ends on the first arrival
			// and not when the list is emptied.
			if (0 < mReceiveData.getReceiveDataList().size()) {
				iRec = mReceiveData.getReceiveDataList().size();
			}
		}
		
		// TIMEOUT_ERROR means the timeout hit with nothing left queued to send; SEND_ERROR means
		// blocks were still pending.
		if (iCnt > TimeOutCount) {
			if (BlockCount == 0) {
				iStatus = Generate.TIMEOUT_ERROR;
			} else {
				iStatus = Generate.SEND_ERROR;
			}
			return false;
		}
		return true;
	}
	public boolean WaitReceiveStatus2() {
		return WaitReceiveStatus2(Generate.TO_DEF);
	}
	/**
	 * Waits for the send queue to empty and fails at once if a sending thread has set iStatus.
	 * Unlike the other waits, zero is not unlimited here: the loop never runs and the call reports
	 * TIMEOUT_ERROR.
	 */
	public boolean WaitReceiveStatus2(int TimeOutCount) {
		int iCnt = 0;
		int BlockCount = 0;
		iStatus = 0;
		// iCnt goes up by 100 for each 100 ms sleep. With TimeOutCount 1000, the queue has about
		// one second to drain, and each change in the block count restarts that second.
		for (iCnt = 0, BlockCount = mTransBlockData.getTransBlockCount(); 0 < mTransBlockData.getpTransBlock().size() && iCnt < TimeOutCount; iCnt += 100) {
			if (BlockCount != mTransBlockData.getTransBlockCount()) {
				iCnt = 0;
			}
			BlockCount = mTransBlockData.getTransBlockCount();
			if (iStatus != 0) {
				return false;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException localInterruptedException) {
				localInterruptedException.printStackTrace();
			}
		}
		// When the queue empties before the limit, iCnt is still below TimeOutCount and the call
		// succeeds. When the queue empties just as iCnt reaches the limit, the call is still
		// reported as a timeout.
		if (iCnt >= TimeOutCount) {
			iStatus = Generate.TIMEOUT_ERROR;
			return false;
		}
		return true;
	}
	public boolean WaitReceiveStatus3() {
		return WaitReceiveStatus3(Generate.TO_DEF);
	}
	/**
	 * Works like WaitReceiveStatus1, but it waits for a head entry with code 40 or with a code
	 * CheckRecStatusEx3 reports as -1 (unlisted, non-numeric or data-less). Other listed codes are
	 * deleted as they arrive. A timeout always gives TIMEOUT_ERROR, whether or not blocks are
	 * still queued.
	 */
	public boolean WaitReceiveStatus3(int TimeOutCount) {
		iStatus = 0;

		int iCnt = 0;
		int iCode = 0;
		int iOldRec = 0;
		int iRec = 0;
		int BlockCount = 0;
		if (!CheckThreadStatus()) {
			iStatus = Generate.SYSTEM_ERROR;
			return false;
		}
		if (0 < mReceiveData.getReceiveDataList().size()) {
			for (iOldRec = mReceiveData.getReceiveDataList().size(); iOldRec != 0; iOldRec = mReceiveData
					.getReceiveDataList().size()) {
				iCode = CheckRecStatusEx3();
				if (iCode == 40 || iCode == -1) {
					return true;
				}
				DellRecData();
			}
			iRec = mReceiveData.getReceiveDataList().size();
			iOldRec = iRec;
		}
		BlockCount = mTransBlockData.getTransBlockCount();
		while (true) {
			if (TimeOutCount != 0) {
				if (BlockCount != mTransBlockData.getTransBlockCount()) {
					iCnt = 0;
				}
				BlockCount = mTransBlockData.getTransBlockCount();
				if (iCnt > TimeOutCount) {
					break;
				}
			}
			// After a non-matching entry is deleted, the list size at that moment becomes the new
			// baseline, so only a further change in size triggers the next check.
			if (iRec != iOldRec) {
				iCode = CheckRecStatusEx3();
				if (iCode == 40 || iCode == -1) {
					break;
				}
				DellRecData();
				iOldRec = mReceiveData.getReceiveDataList().size();
				iRec = iOldRec;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException localInterruptedException) {
				localInterruptedException.printStackTrace();
			}
			if (TimeOutCount != 0) {
				iCnt += 100;
			}
			if (0 < mReceiveData.getReceiveDataList().size()) {
				iRec = mReceiveData.getReceiveDataList().size();
			}
		}
		
		if (iCnt > TimeOutCount) {
			iStatus = Generate.TIMEOUT_ERROR;
			return false;
		}
		return true;
	}
	
	public boolean WaitReceiveStatus4() {
		return WaitReceiveStatus4(Generate.TO_DEF);
	}
	/**
	 * Works the same way as WaitReceiveStatus3, but the target code is 41 instead of 40.
	 */
	public boolean WaitReceiveStatus4(int TimeOutCount) {
		iStatus = 0;

		int iCnt = 0;
		int iCode = 0;
		int iOldRec = 0;
		int iRec = 0;
		int BlockCount = 0;
		if (!CheckThreadStatus()) {
			iStatus = Generate.SYSTEM_ERROR;
			return false;
		}
		if (0 < mReceiveData.getReceiveDataList().size()) {
			for (iOldRec = mReceiveData.getReceiveDataList().size(); iOldRec != 0; iOldRec = mReceiveData
					.getReceiveDataList().size()) {
				iCode = CheckRecStatusEx3();
				if (iCode == 41 || iCode == -1) {
					return true;
				}
				DellRecData();
			}
			iRec = mReceiveData.getReceiveDataList().size();
			iOldRec = iRec;
		}
		BlockCount = mTransBlockData.getTransBlockCount();
		while (true) {
			if (TimeOutCount != 0) {
				if (BlockCount != mTransBlockData.getTransBlockCount()) {
					iCnt = 0;
				}
				BlockCount = mTransBlockData.getTransBlockCount();
				if (iCnt > TimeOutCount) {
					break;
				}
			}
			if (iRec != iOldRec) {
				iCode = CheckRecStatusEx3();
				if (iCode == 41 || iCode == -1) {
					break;
				}
				DellRecData();
				iOldRec = mReceiveData.getReceiveDataList().size();
				iRec = iOldRec;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException localInterruptedException) {
				localInterruptedException.printStackTrace();
			}
			if (TimeOutCount != 0) {
				iCnt += 100;
			}
			if (0 < mReceiveData.getReceiveDataList().size()) {
				iRec = mReceiveData.getReceiveDataList().size();
			}
		}
		
		if (iCnt > TimeOutCount) {
			iStatus = Generate.TIMEOUT_ERROR;
			return false;
		}
		return true;
	}
	
	public boolean WaitReceiveStatus5() {
		return WaitReceiveStatus5(Generate.TO_DEF);
	}
	/**
	 * Looks at no codes: it returns true as soon as the receive list holds any entry, and it
	 * returns at once if the list is already non-empty.
	 */
	public boolean WaitReceiveStatus5(int TimeOutCount) {
		iStatus = 0;

		int iCnt = 0;

		int iOldRec = 0;
		int iRec = 0;
		int BlockCount = 0;
		if (!CheckThreadStatus()) {
			iStatus = Generate.SYSTEM_ERROR;
			return false;
		}
		if (0 < mReceiveData.getReceiveDataList().size()) {
			return true;
		}
		BlockCount = mTransBlockData.getTransBlockCount();
		while (true) {
			if (TimeOutCount != 0) {
				if (BlockCount != mTransBlockData.getTransBlockCount()) {
					iCnt = 0;
				}
				BlockCount = mTransBlockData.getTransBlockCount();
				if (iCnt > TimeOutCount) {
					break;
				}
			}
			if (iRec != iOldRec) {
				break;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException localInterruptedException) {
				localInterruptedException.printStackTrace();
			}
			if (TimeOutCount != 0) {
				iCnt += 100;
			}
			// The size is read on every pass, so any entry at all ends the loop on the next check.
			iRec = mReceiveData.getReceiveDataList().size();
		}
		
		if (iCnt > TimeOutCount) {
			iStatus = Generate.TIMEOUT_ERROR;
			return false;
		}
		return true;
	}
	
	public boolean InitializeDevice(String portSetting, LongRef Result, int file_option, int bluetoothConnTimeout) {
		Result.setLongValue(0);
		iStatus = 0;
		synchronized (mtxRecBuffer) {
			mTransBlockData.setRecDataLength(0);
			mTransBlockData.setRecBuffer("");
		}
		if (portSetting != null && !portSetting.equals("")) {
			String szTemp = "";
			String szPort = portSetting;
			switch (DeviceNumber) {
			case COM_DEVNO: {
				Result.setLongValue(Generate.CTL_E_BCP_ONE);
				return false;
			}
			case FILE_DEVNO: {
				if (szPort.length() < 6) {
					Result.setLongValue(Generate.CTL_E_BCP_ONE);
					return false;
				}
				szTemp = szPort.substring(0, 5);
				if (!szTemp.equals("FILE:")) {
					Result.setLongValue(Generate.CTL_E_BCP_ONE);
					return false;
				}
				szTemp = szPort.substring(5, szPort.length());
				if (!ConnectFile(szTemp, file_option)) {
					Result.setLongValue(Generate.CTL_E_BCP_PORTOPEN);
					return false;
				}
				break;
			}
			case TCP_DEVNO: {
				// The 4-character prefix check lets through settings such as "TCP:host:1", but
				// those then fail the pattern in the connect method and end with
				// CTL_E_BCP_PORTOPEN.
				if (szPort.length() < 7) {
					Result.setLongValue(Generate.CTL_E_BCP_ONE);
					Log.e(getClass().getName(), "portName length error");
					return false;
				}
				szTemp = szPort.substring(0, 4);
				if (szTemp.compareTo("TCP:") != 0) {
					Result.setLongValue(Generate.CTL_E_BCP_ONE);
					Log.e(getClass().getName(), "portName length error");
					return false;
				}
				// Every other mode, FILE_ISSUE_MODE included, uses the sync thread, which never
				// fires the callback.
				if (iIssMode == BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE)  // 非同期発行モードの場合
				{
					if (false == ConnectUnSyncSocket(portSetting)) {
						Result.setLongValue(Generate.CTL_E_BCP_PORTOPEN);
						Log.e(getClass().getName(), "ConnectUnSyncSocket error");
						return false;
					}
				} else {
					if (false == ConnectSyncSocket(portSetting)) {
						Result.setLongValue(Generate.CTL_E_BCP_PORTOPEN);
						Log.e(getClass().getName(), "ConnectSyncSocket error");
						return false;
					}
				}
				break;
			}
			case IRDA_DEVNO: {
				Result.setLongValue(Generate.CTL_E_BCP_ONE);
				return false;
			}
			case BLUETOOTH_DEVNO: {
				// An existing m_BlueComm is kept and the call returns true without reopening it; a
				// failed open leaves none behind.
				if (m_BlueComm == null) {
					if (szPort.length() < 27) {
						Result.setLongValue(Generate.CTL_E_BCP_ONE);
						Log.e(getClass().getName(), "portName length error");
						return false;
					}
					if (szPort.substring(0, 10).compareToIgnoreCase("Bluetooth:") != 0) {
						Result.setLongValue(Generate.CTL_E_BCP_ONE);
						Log.e(getClass().getName(), "deviceName error");
						return false;
					}
					m_BlueComm = new BluetoothCommunication();
					// The first colon follows "Bluetooth", so this takes characters 10 to 26, the
					// 17 characters after the prefix. Anything past character 27 is ignored.
					String macAddress = szPort.substring(szPort.indexOf(":") + 1, 27);
					try {
						m_BlueComm.Open(macAddress, bluetoothConnTimeout);
					} catch (BluetoothControlException e1) {
						Log.e(getClass().getName(), e1.getMessage());
						e1.printStackTrace();
						try {
							// Releases the socket and the thread pool that the failed open set up.
							m_BlueComm.Close();
						} catch (Throwable e2) {
							e2.printStackTrace();
						}
						m_BlueComm = null;
						Result.setLongValue(Generate.CTL_E_BCP_PORTOPEN);
						return false;
					}
					try {
						m_pThread = new BlueCommWatchProcThread();
						// The flag must be true before start, or the new thread's loop would exit
						// at once.
						SetStartStatus();
						m_pThread.start();
					} catch (Exception e) {
						try {
							SetEndStatus();
							m_BlueComm.Close();
						} catch (Throwable e1) {
							e1.printStackTrace();
						}
						e.printStackTrace();
						m_BlueComm = null;
						Log.e(getClass().getName(), "BlueCommWatchProcThread error");
						Result.setLongValue(Generate.CTL_E_BCP_PORTOPEN);
						return false;
					}
				}
				break;
			}
			default: {
				Result.setLongValue(Generate.CTL_E_BCP_PORTOPEN);
				return false;
			}
			}
			return true;
		}
		Result.setLongValue(Generate.CTL_E_BCP_ONE);
		return false;
	}
	
	/**
	 * Sets iIssMode back to FILE_ISSUE_MODE, not the asynchronous mode a new instance starts
	 * with.
	 */
	public void Clear() {
		if (null != mTransBlockData.getpCurrentBlock()) {
			mTransBlockData.setpCurrentBlock(null);
		}
		mTransBlockData.getpTransBlock().clear();
		synchronized (mtxRecBuffer) {
			mTransBlockData.setRecBuffer("");
			mTransBlockData.setRecDataLength(0);
		}
		// Until DeviceNumber is set again, InitializeDevice falls through to the default case and
		// fails with CTL_E_BCP_PORTOPEN.
		DeviceNumber = -1;
		iIssMode = BcpIssueMode.FILE_ISSUE_MODE;
		mTransBlockData.setTransBlockCount(0);
		iStatus = 0;
		EventStatus = 0;
		dwTimeOut = 0;
	}
	
	/**
	 * Clears both lists and stops the workers, waits 10 ms, which is one worker pass, and clears
	 * again to drop anything a worker added while stopping. Only then is the device released. Only
	 * the Bluetooth watch thread is joined, so its Send and Receive are finished before Close
	 * runs. The method returns true in every case.
	 */
	public boolean CloseDevice() {
		ListClear();
		TransClear();
		SetEndStatus();
		try {
			Thread.sleep(10);
		} catch (InterruptedException localInterruptedException) {
			localInterruptedException.printStackTrace();
		}
		ListClear();
		TransClear();
		switch (DeviceNumber) {
		case COM_DEVNO: {
			return true;
		}
		case FILE_DEVNO: {
			if (mFS != null) {
				try {
					mFS.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mFS = null;
			}
			return true;
		}
		case TCP_DEVNO: {
			// Any exception is ignored, including one from a socket that was never opened.
			try {
				synchronized (mtxSocket) {
					sck.Close();
					sck = null;
				}
			} catch (Exception localException) {
			}
			return true;
		}
		case IRDA_DEVNO: {
			return true;
		}
		case BLUETOOTH_DEVNO: {
			if (m_BlueComm != null) {
				if (m_pThread != null) {
					try {
						m_pThread.join();
						m_pThread = null;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				synchronized (m_BlueComm) {
					try {
						m_BlueComm.Close();
					} catch (Throwable e1) {
						e1.printStackTrace();
					}
				}
				m_BlueComm = null;
			}
			return true;
		}
		}
		return true;
	}
	
	protected void SetEndStatus() {
		mThreadStatus.set(false);
	}
	
	protected void SetStartStatus() {
		mThreadStatus.set(true);
	}
	
	protected boolean CheckThreadStatus() {
		return mThreadStatus.get();
	}
	
	protected void SetSleep(boolean iStatus) {
		ThreadSleep = iStatus;
	}
	
	/**
	 * Synchronized on this instance, like AddRecData, DellRecData and GetHeadRecData, so all list
	 * changes are serialized.
	 */
	public synchronized void ListClear() {
		mReceiveData.getReceiveDataList().clear();
	}
	
	/**
	 * For example, StrRemove("abcdef", 1, 3) returns "a" + "ef", which is "aef".
	 */
	private static String StrRemove(String str, int startIndex, int count) {
	    return str.substring(0, startIndex) + str.substring(startIndex + count);
	}	
	
	/**
	 * Cuts status frames out of the receive string and appends them to the receive list. A long
	 * frame has 13 characters: char 1, char 2, '1' or '2' at offset 4, and chars 3, 4, 13 and 10
	 * at offsets 9 to 12. A short frame has 5 characters starting at char 2. An incomplete frame
	 * stays in the buffer until more bytes arrive. A mode of 99 skips parsing and leaves the
	 * buffer as it is.
	 */
	protected boolean CheckReceiveStatus() {
		int iIndex = 0;
		int i = 0;
		StringRef StatBuffer = new StringRef("");
		if (iIssMode == 99) {
			return true;
		}

		try {
			while ( mTransBlockData.getRecDataLength() - iIndex >= 5 ) {
				// The lock is taken on every pass, because ReceiveBlueCommData calls this method
				// without holding it. ReceiveSocketData already holds it, and re-entry is allowed.
				synchronized (mtxRecBuffer) {
					if (mTransBlockData.getRecDataLength() - iIndex < 5) {
						return true;
					}
					if ((i = mTransBlockData.getRecBuffer().indexOf(2, iIndex)) == -1) {
						return true;
					}
					// The long form needs char 1 just before this char 2 and 12 more characters
					// from i, so 13 characters in all starting at i - 1.
					if (mTransBlockData.getRecBuffer().length() >= i + 12 && i > 0
							&& mTransBlockData.getRecBuffer().charAt(i - 1) == 1) {
						StatBuffer.setStringValue(mTransBlockData.getRecBuffer().substring(i - 1,
								Math.min(mTransBlockData.getRecBuffer().length(), 13 + (i - 1))));
						if (StatBuffer.getStringValue().length() >= 13) {
							// A second char 1 inside the 13-char window means this candidate is
							// not taken as a full frame; the scan moves on past its char 2
							// instead of consuming it.
							int iSearch = StatBuffer.getStringValue().indexOf(1, 1);
							if (iSearch != -1) {
								iIndex = i + 1;
								continue;
							}
							if ((StatBuffer.getStringValue().charAt(4) == '1'
									|| StatBuffer.getStringValue().charAt(4) == '2')
									&& StatBuffer.getStringValue().charAt(9) == 3
									&& StatBuffer.getStringValue().charAt(10) == 4
									&& StatBuffer.getStringValue().charAt(11) == 13
									&& StatBuffer.getStringValue().charAt(12) == 10) {
								RecObject pObj = new RecObject();
								pObj.SetRecDataEx(Generate.CTL_E_BCP_RECVSTATUS, StatBuffer.getStringValue(), 13);
								AddRecData(pObj);
								Log.d("CheckReceiveStatus", "AddRecData:" + StatBuffer.getStringValue());
								mTransBlockData.setRecBuffer(StrRemove(mTransBlockData.getRecBuffer(), i - 1, 13));
								// The frame is removed and iIndex stays where it is, so the scan
								// resumes at the characters that have shifted into the removed
								// frame's place.
								mTransBlockData.setRecDataLength(mTransBlockData.getRecDataLength()
										- Math.min(mTransBlockData.getRecDataLength(), 13));
								continue;
							}
						}
					}
					if (mTransBlockData.getRecBuffer().length() >= i + 5) {
						// The character at offset 3 is formatted as two hex digits. It is accepted
						// when the value is 0x00 to 0x0F, or when both hex digits are decimal
						// digits (0x10 to 0x19 up to 0x90 to 0x99). The character at offset 4 must
						// also be between 1 and 5.
						String ORetCode = String.format("%1$02X", Integer.valueOf(mTransBlockData.getRecBuffer().charAt(i + 3)));
						if (ORetCode.charAt(0) >= '0' && ORetCode.charAt(0) <= '9'
								&& (ORetCode.charAt(1) >= '0' && ORetCode.charAt(1) <= '9'
										|| ORetCode.charAt(0) == '0' && ORetCode.charAt(1) >= 'A'
												&& ORetCode.charAt(1) <= 'F')
								&& mTransBlockData.getRecBuffer().charAt(i + 4) >= 1
								&& mTransBlockData.getRecBuffer().charAt(i + 4) <= 5) {
							ConvertStatus(ORetCode, StatBuffer, 0);
							// The converted code is padded to 13 characters. For example, a code
							// char 0x03 formats to "03", ConvertStatus turns that into "11", and
							// the stored entry is "0011000000000".
							StatBuffer.setStringValue(String.format("00%1$s000000000", StatBuffer.getStringValue()));
						} else {
							StatBuffer.setStringValue("");
						}
						if (StatBuffer.getStringValue().length() > 0) {
							RecObject pObj = new RecObject();
							pObj.SetRecDataEx(Generate.CTL_E_BCP_RECVSTATUS, StatBuffer.getStringValue(), 13);
							AddRecData(pObj);
							mTransBlockData.setRecBuffer(StrRemove(mTransBlockData.getRecBuffer(), i, 5));
							mTransBlockData.setRecDataLength(mTransBlockData.getRecDataLength()
									- Math.min(mTransBlockData.getRecDataLength(), 5));
							continue;
						}
					}
					iIndex++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	protected synchronized void AddRecData(RecObject pObj) {
		mReceiveData.getReceiveDataList().add(pObj);
	}
	
	public synchronized void DellRecData() {
		if (0 != mReceiveData.getReceiveDataList().size()) {
			mReceiveData.getReceiveDataList().remove(0);
		}
	}
	
	/**
	 * Reads the head without removing it, so the notify threads and the CheckRecStatusEx variants
	 * leave the entry in place.
	 */
	public synchronized RecObject GetHeadRecData() {
		if (0 != mReceiveData.getReceiveDataList().size()) {
			return mReceiveData.getReceiveDataList().get(0);
		}
		return null;
	}
	
	/**
	 * Consumes the head entry. A listed status code returns 0 and any other code is returned as
	 * is. An empty list returns -1 with CTL_E_BCP_COMMS in Result, while a non-numeric code also
	 * returns -1 but with CTL_E_BCP_RECVSTATUS in Result. A data-less entry returns -1 with its own code.
	 */
	public int CheckRecStatus(StringRef PrinterStatus, LongRef Result) {
		StringRef szTempRef = new StringRef("");
		RecObject pObj = GetHeadRecData();
		if (pObj == null) {
			if (PrinterStatus != null) {
				PrinterStatus.setStringValue(szTempRef.getStringValue());
			}
			Result.setLongValue(Generate.CTL_E_BCP_COMMS);
			return -1;
		}
		long lStatus = pObj.GetRecData(szTempRef);
		DellRecData();
		pObj = null;

		int iCode;
		try {
			iCode = Integer.parseInt(szTempRef.stringValue.substring(0, 2));
		} catch (NumberFormatException e) {
			iCode = -1;
		} catch (StringIndexOutOfBoundsException e) {
			// A data-less entry from SetTimeOutObject or SetNoActiveObject gives back its code.
			if (PrinterStatus != null) {
				PrinterStatus.setStringValue("");
			}
			Result.setLongValue((int) lStatus);
			return -1;
		}

		// For example, data starting "05" parses to 5, which is listed, so the call returns 0.
		// Data starting "12" returns 12. In both cases the entry is already deleted.
		switch (iCode) {
		case 0: // 0x00
		case 2: // 0x02
		case 5: // 0x05
		case 27: // 0x1B
		case 29: // 0x1D
		case 40: // 0x28
		case 41: // 0x29
		case 55: // 0x37
		case 60: // 0x3C
		case 63: // 0x3F
			if (PrinterStatus != null) {
				PrinterStatus.setStringValue(szTempRef.getStringValue());
			}
			Result.setLongValue(Generate.CTL_E_BCP_RECVSTATUS);
			return 0;		
		default:
			if (PrinterStatus != null) {
				PrinterStatus.setStringValue(szTempRef.getStringValue());
			}
			Result.setLongValue(Generate.CTL_E_BCP_RECVSTATUS);
			return iCode;
		}
	}
	 
	/**
	 * Under the queue lock, drops the current and queued blocks and zeroes the count. It also
	 * empties the receive string, taking its own lock inside, so both locks are always taken in
	 * this order. EventStatus is reset only for COM_DEVNO.
	 */
	public boolean TransClear() {
		synchronized (mTransBlockData.getpTransBlock()) {
			if (mTransBlockData.getpCurrentBlock() != null) {
				 mTransBlockData.setpCurrentBlock(null);
			}
			mTransBlockData.getpTransBlock().clear();
			mTransBlockData.setpCurrentBlock(null);
			synchronized (mtxRecBuffer) {
				mTransBlockData.setRecBuffer("");
				mTransBlockData.setRecDataLength(0);
			}
			mTransBlockData.setTransBlockCount(0);
			if (DeviceNumber == COM_DEVNO) {
				EventStatus = 0;
			}
		}
		return true;
	}
	  
	/**
	 * Reads the head without removing it. Listed codes give 0. Unlisted codes are returned as they
	 * are. Non-numeric or data-less entries and an empty list give -1, so a data-less entry ends
	 * WaitReceiveStatus1's drain with true.
	 */
	public int CheckRecStatusEx() {
		int iCode;
		StringRef szTempRef = new StringRef("");
		RecObject pObj = GetHeadRecData();
		if (pObj == null) {
			return -1;
		}
		pObj.GetRecData(szTempRef);
		pObj = null;
		try {
			iCode = Integer.parseInt(szTempRef.stringValue.substring(0, 2));
		} catch (NumberFormatException | StringIndexOutOfBoundsException e) {
			iCode = -1;
		}

		switch (iCode) {
		case 0: // 0x00
		case 2: // 0x02
		case 5: // 0x05
		case 27: // 0x1B
		case 29: // 0x1D
		case 40: // 0x28
		case 41: // 0x29
		case 55: // 0x37
		case 60: // 0x3C
		case 63: // 0x3F
			return 0;
		default:
			return iCode;
		}
	}
	
	/**
	 * Returns the listed code itself, so callers can test for 40 or 41. Unlisted, non-numeric and
	 * data-less entries give -1, and an empty list gives -2, which keeps "nothing yet" apart from
	 * "unknown".
	 */
	public int CheckRecStatusEx3() {
		int iCode;
		StringRef szTempRef = new StringRef("");
		
		RecObject pObj = GetHeadRecData();
		if (pObj == null) {
			return -2;
		}
		pObj.GetRecData(szTempRef);
		pObj = null;
		try {
			iCode = Integer.parseInt(szTempRef.stringValue.substring(0, 2));
		} catch (NumberFormatException | StringIndexOutOfBoundsException e) {
			iCode = -1;
		}

		switch (iCode) {
		case 0: // 0x00
		case 2: // 0x02
		case 5: // 0x05
		case 27: // 0x1B
		case 29: // 0x1D
		case 40: // 0x28
		case 41: // 0x29
		case 55: // 0x37
		case 60: // 0x3C
		case 63: // 0x3F
			return iCode;
		default:
			return -1;
		}
	}
	
	/**
	 * Applies no code list: it returns the parsed code, -1 when parsing fails, and -2 for an empty
	 * list.
	 */
	public int CheckRecStatusEx4() {
		int iCode;
		RecObject pObj = GetHeadRecData();
		StringRef szTempRef = new StringRef("");
		if (pObj == null) {
			return -2;
		}
		pObj.GetRecData(szTempRef);
		pObj = null;
		try {
			iCode = Integer.parseInt(szTempRef.stringValue.substring(0, 2));
		} catch (NumberFormatException | StringIndexOutOfBoundsException e) {
			iCode = -1;
		}
		return iCode;
	}
	
	/**
	 * Adds a data-less entry, so CheckRecStatus returns -1 and passes CTL_E_BCP_PORTWRITE out
	 * through Result.
	 */
	public void SetTimeOutObject() {
		if (iIssMode == BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE) {
			RecObject pObj = new RecObject();
			pObj.SetRecDataEx(Generate.CTL_E_BCP_PORTWRITE, null, 0);
			AddRecData(pObj);
		}
	}
	
	/**
	 * Called once per connection by ReceiveSocketData. CheckRecStatus later reports the entry as
	 * -1 with CTL_E_BCP_COMMS.
	 */
	public void SetNoActiveObject() {
		if (iIssMode == BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE) {
			RecObject pObj = new RecObject();
			pObj.SetRecDataEx(Generate.CTL_E_BCP_COMMS, null, 0);
			AddRecData(pObj);
		}
	}
	
	public void SetSleepThread(boolean iFlag) {
		SetSleep(iFlag);
	}
	
	public boolean GetSleepThread() {
		return ThreadSleep;
	}
	
	/**
	 * Parses the host and port, opens the socket under mtxSocket and starts the sync worker. sck
	 * is replaced even when the open fails.
	 */
	private Boolean ConnectSyncSocket(String lpszParam) { // Syncモード時のTCPソケット接続
		int nPort = 0;
		String strHost = "";
		try {
			Pattern pattern = Pattern.compile(ComStruct.TCP_CON_MATCHING);
			Matcher matcher = pattern.matcher(lpszParam);
			if (matcher.find()) {
				strHost = matcher.group(1);
				String strPort = matcher.group(2);
				nPort = Integer.parseInt(strPort);
			} else {
				return false;
			}
		} catch (PatternSyntaxException e1) {
			e1.printStackTrace();
			return false;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			nPort = TCP_DEFAULT_PORT;
		}
		
		sck = new SocketCommunication();
		try {
			boolean bOpend = false;
			synchronized (mtxSocket) {
				bOpend = sck.Open(strHost, nPort);
			}
			sckErrorReported = false;
			if (false == bOpend) {
				return false;
			}
			m_pThread = new SocketSyncWatchProc1();
			SetStartStatus();
			m_pThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	/**
	 * Each 10 ms pass reads from the socket first, then sends at most one queued block. A failed
	 * send sets iStatus for WaitReceiveStatus2 to see.
	 */
	class SocketSyncWatchProc1 extends Thread { // Syncモード時のソケット制御スレッド
		@Override
		public void run() {
			while (CheckThreadStatus()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ReceiveSocketData();
				synchronized (mTransBlockData.getpTransBlock()) {
					if (0 >= mTransBlockData.getpTransBlock().size()) {
						continue;
					}
				}
				if (false == SendSocketData()) {
					iStatus = Generate.TIMEOUT_ERROR;
				}
			
			}
		}
	}
	
	private boolean ConnectUnSyncSocket(String lpszParam) { // Unsyncモード時のTCPソケット接続
		int nPort = 0;
		String strHost = "";
		try {
			Pattern pattern = Pattern.compile(ComStruct.TCP_CON_MATCHING);
			Matcher matcher = pattern.matcher(lpszParam);
			if (matcher.find()) {
				strHost = matcher.group(1);
				String strPort = matcher.group(2);
				nPort = Integer.parseInt(strPort);
			} else {
				return false;
			}
		} catch (PatternSyntaxException e1) {
			e1.printStackTrace();
			return false;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			nPort = TCP_DEFAULT_PORT;
		}
		
		sck = new SocketCommunication();
		try {
			boolean bOpend = false;
			synchronized (mtxSocket) {
				bOpend = sck.Open(strHost, nPort);
			}
			sckErrorReported = false;
			if (false == bOpend) {
				return false;
			}
			m_pThread = new SocketUnSyncWatchProc1();
			SetStartStatus();
			m_pThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	/**
	 * Works like the sync worker, but it also runs SocketReceiveWatchProc1 for callbacks. After
	 * its own loop ends, it stops that thread through its flag and joins it. If the notify thread
	 * cannot start, this thread exits without ever sending.
	 */
	class SocketUnSyncWatchProc1 extends Thread { // Unsyncモード時のソケット制御スレッド
		Thread thdWatchProc;
		@Override
		public void run() {
			try {
				SocketReceiveWatchProc1_ThreadStatus = true; // 受信スレッド開始
				thdWatchProc = new SocketReceiveWatchProc1(); 
				thdWatchProc.start();
			} catch (Exception e) {
            	return;
			}
			while (CheckThreadStatus()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ReceiveSocketData();
				synchronized (mTransBlockData.getpTransBlock()) {
					if (0 >= mTransBlockData.getpTransBlock().size()) {
						continue;
					}
				}
				if (false == SendSocketData()) {
					iStatus = Generate.TIMEOUT_ERROR;
				}
			}
            SocketReceiveWatchProc1_ThreadStatus  = false; // 受信スレッド終了
			try {
				thdWatchProc.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * Every 10 ms, if the receive list has a head, fires the callback. It removes nothing, so the
	 * callback repeats until the entry is consumed elsewhere.
	 */
	class SocketReceiveWatchProc1 extends Thread
	{   
		RecObject pObj = null;
		@Override
		public void run()
		{
			while(SocketReceiveWatchProc1_ThreadStatus)
			{
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				pObj = GetHeadRecData();
				if (pObj == null) {
					continue;
				}
				if ( m_CallBack != null )
				{
					m_CallBack.ComStruct_BcpUnSyncMessage();
				}
			}
		}
	}
	
	private Boolean ReceiveSocketData() { // ソケット受信部
		byte[] buffer = new byte[5000];
		// Limits each read to 1024 bytes and to the room left under 4096 characters of buffer. For
		// example, with 3500 characters held the read size is 596. With 4096 held it is 0, and
		// nothing is read until parsing removes some data.
		int BuffSize = Math.min(
				4096
						- mTransBlockData.getRecDataLength(),
				1024);
		if (0 == BuffSize) {
			return true;
		}
		int dwLength = 0;

		try {
			// ソケット送受信処理
			synchronized (mtxSocket) {
				dwLength = sck.ReceiveTimer(buffer, BuffSize, 0);
			}
			// A negative count just returns false. A count of 0 is treated as a disconnect and
			// goes through the reporting path below.
			if (dwLength < 0) {
				return false;
			} else if (0 == dwLength) {
				throw new Exception("socket disconnected.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// エラーは一度だけ通知する
			if (!sckErrorReported) {
				sckErrorReported = true;
				SetNoActiveObject();
			}
			return false;
		}
		synchronized (mtxRecBuffer)
		{
			for( int i = 0; i < dwLength; i++)
			{   
				mTransBlockData.setRecBuffer(mTransBlockData.getRecBuffer() + (char)buffer[i]);
			}
			mTransBlockData.setRecDataLength(mTransBlockData.getRecDataLength() + dwLength);
			if(false == CheckReceiveStatus() )
				return false;
		}
		return true;
	}
	
	/**
	 * Peeks at the head block, sends it outside the queue lock but under the socket lock, and only
	 * then removes it and lowers the count. A failed send therefore leaves the block queued for
	 * the next pass.
	 */
	private Boolean SendSocketData() { // ソケット送信部
		TRANSBLOCK pTrans;
		if (0 < mTransBlockData.getpTransBlock().size()) {
			synchronized (mTransBlockData.getpTransBlock()) {
				pTrans = mTransBlockData.getpTransBlock().get(0);
			}
			try {
				synchronized (mtxSocket) {
					sck.Send(pTrans.pBlock);
				}
				bWritten = true;
			} catch (Exception e) {
				return false;
			}
			synchronized (mTransBlockData.getpTransBlock()) {
				if (0 < mTransBlockData.getpTransBlock().size()) {
					mTransBlockData.getpTransBlock().remove(0);
					mTransBlockData.setTransBlockCount(mTransBlockData.getTransBlockCount() - 1);
				}
			}
		}
		return true;
	}

	
	/**
	 * A non-zero file_option appends to an existing file, and 0 truncates it. When the worker
	 * cannot start, the stream is closed again so no open file is left behind.
	 */
	private boolean ConnectFile(String lpszParam, int file_option) {
		try {
			if( 0 != file_option )
				mFS = new FileOutputStream(lpszParam, true);
			else
				mFS = new FileOutputStream(lpszParam, false);
		} catch (Exception e1) {
			e1.printStackTrace();
			iStatus = Generate.SYSTEM_ERROR;
			return false;
		}

		try {
			m_pThread = new FileWatchProcThread();
			SetStartStatus();
			m_pThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			iStatus = Generate.SYSTEM_ERROR;
			try {
				mFS.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			mFS = null;
			return false;
		}
		
		return true;
	}
	/**
	 * Each 10 ms pass writes every queued block, not just one.
	 */
	class FileWatchProcThread extends Thread {
		@Override
		public void run() {
			while (CheckThreadStatus()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				synchronized (mTransBlockData.getpTransBlock()) {
					if (0 >= mTransBlockData.getpTransBlock().size()) {
						continue;
					}
				}
				if (false == WriteFileData()) {
					iStatus = Generate.TIMEOUT_ERROR;
				}
			}
		}
		
		private boolean WriteFileData() {
			while (0 < mTransBlockData.getpTransBlock().size()) {
				TRANSBLOCK pTrans;
				synchronized (mTransBlockData.getpTransBlock()) {
					pTrans = mTransBlockData.getpTransBlock().get(0);
				}
				try {
					// Writes only the first BlockSize bytes, whereas the socket and Bluetooth
					// senders pass the whole array.
					mFS.write(pTrans.pBlock, 0, pTrans.BlockSize);
				} catch (Exception e) {
					return false;
				}
				synchronized (mTransBlockData.getpTransBlock()) {
					if (0 < mTransBlockData.getpTransBlock().size()) {
						mTransBlockData.getpTransBlock().remove(0);
						mTransBlockData.setTransBlockCount(mTransBlockData.getTransBlockCount() - 1);
					}
				}
			}
			return true;
		}
	}
	
	// Mode 0 と Mode 1 は互いに逆方向のコード変換
	private boolean ConvertStatus(String Code, StringRef Ret, int Mode) {
		// For example, mode 0 maps "0B" to "02" and mode 1 maps "02" back to "0B". Codes that are
		// not listed are returned unchanged. A mode outside 0 to 1 returns false, with Ret still
		// set to Code.
		Ret.stringValue = Code;
		if (Mode < 0 || Mode > 1) {
			return false;
		}
		if (Mode == 0)
		{
			if (Code.compareTo("00") == 0)
			{
				Ret.stringValue = "00";
			} else if (Code.compareTo("01") == 0)
			{
				Ret.stringValue = "01";
			} else if (Code.compareTo("02") == 0)
			{
				Ret.stringValue = "06";
			} else if (Code.compareTo("03") == 0)
			{
				Ret.stringValue = "11";
			} else if (Code.compareTo("04") == 0)
			{
				Ret.stringValue = "13";
			} else if (Code.compareTo("05") == 0)
			{
				Ret.stringValue = "15";
			} else if (Code.compareTo("06") == 0)
			{
				Ret.stringValue = "17";
			} else if (Code.compareTo("07") == 0)
			{
				Ret.stringValue = "18";
			} else if (Code.compareTo("08") == 0)
			{
				Ret.stringValue = "50";
			} else if (Code.compareTo("09") == 0)
			{
				Ret.stringValue = "51";
			} else if (Code.compareTo("10") == 0)
			{
				Ret.stringValue = "40";
			} else if (Code.compareTo("0A") == 0)
			{
				Ret.stringValue = "36";
			} else if (Code.compareTo("0B") == 0)
			{
				Ret.stringValue = "02";
			} else if (Code.compareTo("0C") == 0)
			{
				Ret.stringValue = "07";
			} else if (Code.compareTo("0D") == 0)
			{
				Ret.stringValue = "09";
			} else if (Code.compareTo("0E") == 0)
			{
				Ret.stringValue = "54";
			} else if (Code.compareTo("14") == 0)
			{
				Ret.stringValue = "04";
			} else {
				Ret.stringValue = Code;
			}
		} else if (Mode == 1)
		{
			if (Code.compareTo("00") == 0)
			{
				Ret.stringValue = "00";
			} else if (Code.compareTo("01") == 0)
			{
				Ret.stringValue = "01";
			} else if (Code.compareTo("02") == 0)
			{
				Ret.stringValue = "0B";
			} else if (Code.compareTo("04") == 0)
			{
				Ret.stringValue = "14";
			} else if (Code.compareTo("06") == 0)
			{
				Ret.stringValue = "02";
			} else if (Code.compareTo("07") == 0)
			{
				Ret.stringValue = "0C";
			} else if (Code.compareTo("09") == 0)
			{
				Ret.stringValue = "0D";
			} else if (Code.compareTo("11") == 0)
			{
				Ret.stringValue = "03";
			} else if (Code.compareTo("13") == 0)
			{
				Ret.stringValue = "04";
			} else if (Code.compareTo("15") == 0)
			{
				Ret.stringValue = "05";
			} else if (Code.compareTo("17") == 0)
			{
				Ret.stringValue = "06";
			} else if (Code.compareTo("18") == 0)
			{
				Ret.stringValue = "07";
			} else if (Code.compareTo("50") == 0)
			{
				Ret.stringValue = "08";
			} else if (Code.compareTo("51") == 0)
			{
				Ret.stringValue = "09";
			} else if (Code.compareTo("36") == 0)
			{
				Ret.stringValue = "0A";
			} else if (Code.compareTo("40") == 0)
			{
				Ret.stringValue = "10";
			} else if (Code.compareTo("54") == 0)
			{
				Ret.stringValue = "0E";
			} else {
				Ret.stringValue = Code;
			}
		}
		return true;
	}
	
	/**
	 * Reads the first two characters as a decimal number. The accepted list is wider than in
	 * CheckRecStatus, because it adds 38, 45, 46 and 47. Listed codes give 0, and every other
	 * code, or a non-numeric one, gives -1.
	 */
	public int CheckWatchStatus(String lpStat) {
		int iRet = 0;
		int iCode;
		try {
			iCode = Integer.parseInt(lpStat.substring(0, 2));
		} catch (NumberFormatException e) {
			return -1;
		}

		switch (iCode) {
		case 0: // 0x00
		case 2: // 0x02
		case 5: // 0x05
		case 27: // 0x1B
		case 29: // 0x1D
		case 38: // 0x26
		case 40: // 0x28
		case 41: // 0x29
		case 45: // 0x2D - '-'
		case 46: // 0x2E - '.'
		case 47: // 0x2F - '/'
		case 55: // 0x37
		case 60: // 0x3C
		case 63: // 0x3F
			iRet = 0;
			break;
		default:
			iRet = -1;
			break;
		}
		return iRet;
	}

	/**
	 * Each 10 ms pass reads and then sends one block. In asynchronous mode it also runs the notify
	 * thread, which it stops through that thread's own flag and joins once the main loop ends.
	 */
	class BlueCommWatchProcThread extends Thread {
		@Override
		public void run() {
			BlueCommReceiveProcThread receive_proc = null; 
			Log.i("BlueCommWatchProc", "-start-");
			try {
				if (iIssMode == BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE) {
                	receive_proc = new BlueCommReceiveProcThread();
                	receive_proc.start();
				}
				while (CheckThreadStatus()) {
					ReceiveBlueCommData();
					SendBlueCommData();
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}			
				if (iIssMode == BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE) {
                	receive_proc.m_blueCommReceiveProcThreadClosed.set(true);
                	try {
						receive_proc.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Log.i("BlueCommWatchProc", "-finish-");
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(getClass().getName(), e.getMessage());
			}
		}
	}
	/**
	 * Every 10 ms, fires the callback while the receive list has a head entry. This thread is
	 * stopped by its own flag, not by mThreadStatus.
	 */
	class BlueCommReceiveProcThread extends Thread {
		public final AtomicBoolean m_blueCommReceiveProcThreadClosed = new AtomicBoolean(false);
		@Override
		public void run() {
			try {
				RecObject pObj = null;
				Log.i("BlueCommReceiveProc", "-start-");
				while (!m_blueCommReceiveProcThreadClosed.get()) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					pObj = GetHeadRecData();
					if (pObj == null) {
						continue;
					}
					if (m_CallBack != null) {
						m_CallBack.ComStruct_BcpUnSyncMessage();
						Log.i("BlueCommReceiveProc", "-call ComStruct_BcpUnSyncMessage-");
					}
				}
				Log.i("BlueCommReceiveProc", "-finish-");
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("BlueCommReceiveProc", "-error finish-" + e.getMessage());
			}
		}
	}
	
	/**
	 * Uses the same peek, send and remove order as SendSocketData, so a block whose send fails
	 * stays queued. While ThreadSleep is set, it sends nothing.
	 */
	private boolean SendBlueCommData() {
		if (GetSleepThread()) {
			return true;
		}
		synchronized (mTransBlockData.getpTransBlock()) {
			if (0 >= mTransBlockData.getpTransBlock().size()) {
				return true;
			}
		}
		TRANSBLOCK pTrans;
		synchronized (mTransBlockData.getpTransBlock()) {
			pTrans = mTransBlockData.getpTransBlock().get(0);
		}
		try {
	          synchronized( m_BlueComm )
	          {
	        	  m_BlueComm.Send(pTrans.pBlock);
	          }
	        bWritten = true;
	      }
	      catch (Exception e) {
	        e.printStackTrace();
	        return false;
	      }
	      synchronized( mTransBlockData.getpTransBlock() )
	      {
	    	  if (0 < mTransBlockData.getpTransBlock().size())
	    	  {
		        mTransBlockData.getpTransBlock().remove(0);
		        mTransBlockData.setTransBlockCount(mTransBlockData.getTransBlockCount() - 1);
	    	  }
	      }
	      
	      return true;
		
	}
	/**
	 * Unlike the socket path, a zero or negative count, or an exception, returns false and adds no
	 * entry. Parsing runs after the buffer lock is released, because CheckReceiveStatus takes the
	 * lock itself.
	 */
	private boolean ReceiveBlueCommData() {
	     byte[] buffer = new byte[5000];
	     int BuffSize  = Math.min(4096  - mTransBlockData.getRecDataLength(), 1024);
	     if( 0 == BuffSize)
	       return true;
	     
	     int dwLength = 0;
	      
	      try{
	          synchronized( m_BlueComm )
	          {
	              dwLength = m_BlueComm.Receive(buffer,BuffSize);
	          }
	          if( dwLength < 0 )
	            return false;
	          else if( 0 == dwLength )
	            return false; 
	      }
	      catch( Exception e )
	      {
	        return false;
	      }
	      
	      
	      synchronized( mtxRecBuffer )
	      {
	        for( int i = 0 ; i < dwLength ; i++ )
	            mTransBlockData.setRecBuffer(mTransBlockData.getRecBuffer() + (char)buffer[i]);
	        mTransBlockData.setRecDataLength(mTransBlockData.getRecDataLength()+ dwLength);
	      }
	      
	      if(false == CheckReceiveStatus() )
	      {
	        return false;
	      }
	      
	     
	      return true;
	}
	
	/**
	 * Stores clones of the send and receive state in the retry fields. Any exception gives false.
	 */
	public boolean backupData()
	{	
		try
		{
			mRetryTransBlockData = mTransBlockData.clone();
			mRetryReceiveData = mReceiveData.clone();
		}
		catch( Exception e )
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Replaces the live send and receive state with clones of the backups and skips any backup
	 * that is null. Any exception gives false.
	 */
	public boolean restoreData()
	{
		try
		{
			if( null != mRetryTransBlockData )
				mTransBlockData = mRetryTransBlockData.clone();
			if( null != mRetryReceiveData )
				mReceiveData = mRetryReceiveData.clone();
		}
		catch( Exception e )
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Clears the contents of the backups but keeps the backup objects, so a later restoreData
	 * restores cleared state.
	 */
	public void clearData()
	{
		if( null != mRetryTransBlockData )
			mRetryTransBlockData.ClearData();
		if( null != mRetryReceiveData )
			mRetryReceiveData.ClearData();
	}
}
