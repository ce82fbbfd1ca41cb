package jp.co.talvito.bcp.library;

import java.nio.charset.Charset;

/**
 * The library's entry point. It owns the layout (LfmFile), the printer model's settings (BarSet,
 * PrintModeStatus), the retry data and, while a port is open, the ComStruct, and joins them.
 * Operations return true on success; on failure Result holds a Generate.CTL_E_BCP_* code.
 *
 * The printer model's settings are read from "<system folder>/<printer>.ini"; resource.xml is read
 * from the system folder.
 */
public class BcpControl extends Generate implements Generate.ProfileInterface {

	private final LfmFile m_Lfm = new LfmFile(this);
	private final BarSet m_BarSet = new BarSet(this);
	private final PrintModeStatus m_PrintModeStatus = new PrintModeStatus(this);
	private final RetryIssueData m_RetryIssueData = new RetryIssueData();
	private ComStruct m_Com = null;
	private boolean m_LfmLoaded = false;

	private String m_Printer = "";
	private String m_PortSetting = "";
	private int m_BluetoothConnectTimeout = 0;

	// ---- settings ----

	public String getPrinter() {
		return m_Printer;
	}

	/** The printer model, for example "DEMO-LP1"; it names the settings file and must match layouts. */
	public void setPrinter(String Printer) {
		m_Printer = Printer;
	}

	public String getPortSetting() {
		return m_PortSetting;
	}

	/** "FILE:&lt;path&gt;", "TCP://&lt;host&gt;:&lt;port&gt;" or "Bluetooth:AA:BB:CC:DD:EE:FF". */
	public void setPortSetting(String PortSetting) {
		m_PortSetting = PortSetting;
	}

	public int getBluetoothConnectTimeout() {
		return m_BluetoothConnectTimeout;
	}

	/** In seconds; 0 means BluetoothCommunication's default. */
	public void setBluetoothConnectTimeout(int Seconds) {
		m_BluetoothConnectTimeout = Seconds;
	}

	// ---- port ----

	/**
	 * Loads the printer model's settings and opens the port in ComStruct.BcpIssueMode IssueMode.
	 * In asynchronous mode CallBack is told whenever a status is queued; it may be null otherwise.
	 */
	public boolean OpenPort(int IssueMode, ComStruct.IComStructCallBack CallBack, LongRef Result) {
		Result.setLongValue(0);
		if (m_Com != null) {
			Result.setLongValue(CTL_E_BCP_USEOPEN);
			return false;
		}
		if (!LoadPrinterSettings(Result)) {
			return false;
		}
		ComStruct pCom = new ComStruct(CallBack);
		pCom.iIssMode = IssueMode;
		pCom.DeviceNumber = GetDeviceNumber(m_PortSetting);
		if (!pCom.InitializeDevice(m_PortSetting, Result, m_BarSet.FileOption, m_BluetoothConnectTimeout)) {
			return false;
		}
		m_Com = pCom;
		return true;
	}

	public boolean ClosePort(LongRef Result) {
		Result.setLongValue(0);
		if (m_Com == null) {
			Result.setLongValue(CTL_E_BCP_NOOPEN);
			return false;
		}
		m_Com.Dispose();
		m_Com = null;
		return true;
	}

	private static int GetDeviceNumber(String szPort) {
		if (szPort == null) {
			return -1;
		}
		if (szPort.startsWith("FILE:")) {
			return ComStruct.FILE_DEVNO;
		}
		if (szPort.startsWith("TCP:")) {
			return ComStruct.TCP_DEVNO;
		}
		if (szPort.regionMatches(true, 0, "Bluetooth:", 0, 10)) {
			return ComStruct.BLUETOOTH_DEVNO;
		}
		return -1;
	}

	private String GetPrinterSettingsPath() {
		return PathCombine(getGlobalSystemPath(), m_Printer + ".ini");
	}

	private boolean LoadPrinterSettings(LongRef Result) {
		String szIni = GetPrinterSettingsPath();
		if (!FileExists(szIni) || !m_BarSet.LoadBarset(szIni)) {
			Result.setLongValue(CTL_E_BCP_READBARSET);
			return false;
		}
		boolean bRet;
		try {
			bRet = m_PrintModeStatus.LoadPrintModeStatus(szIni);
		} catch (RuntimeException e) {
			bRet = false;
		}
		if (!bRet) {
			Result.setLongValue(CTL_E_BCP_READPRINTERSET);
			return false;
		}
		m_Lfm.iErrType = m_BarSet.iErrType;
		return true;
	}

	// ---- layout and data ----

	/** Loads a layout (.lfm) made for the printer model. */
	public boolean LoadLfm(String LfmPath, LongRef Result) {
		Result.setLongValue(0);
		m_LfmLoaded = false;
		m_Lfm.Clear();
		m_Lfm.SetLFMName(LfmPath);
		long err = m_Lfm.LoadPrinterInfo(m_Printer);
		if (err != 0) {
			Result.setLongValue((int) err);
			return false;
		}
		if (m_Lfm.LoadLfm() != 0) {
			m_Lfm.Clear();
			Result.setLongValue(CTL_E_BCP_LOADLFMFILE);
			return false;
		}
		m_Lfm.LoadExPrinterInfo(LfmPath);
		m_Lfm.iErrType = m_BarSet.iErrType;
		m_Lfm.SetRotate(m_BarSet.m_BarRotate);
		m_LfmLoaded = true;
		return true;
	}

	/** Fills every field named Field (a bitmap field takes a .bmp path). */
	public boolean SetObjDataEx(String Field, String Data, LongRef Result) {
		if (!CheckLfmLoaded(Result)) {
			return false;
		}
		return m_Lfm.SetObjDataEx2(Field, Data, Result);
	}

	/** Fills the field at Index (0 = the layout's first object). */
	public boolean SetObjData(int Index, String Data, LongRef Result) {
		if (!CheckLfmLoaded(Result)) {
			return false;
		}
		Result.setLongValue((int) m_Lfm.SetObjData(Index, Data));
		return Result.getLongValue() == 0;
	}

	private boolean CheckLfmLoaded(LongRef Result) {
		Result.setLongValue(0);
		if (!m_LfmLoaded) {
			Result.setLongValue(CTL_E_BCP_NOLOADLFM);
			return false;
		}
		return true;
	}

	private boolean CheckOpen(LongRef Result) {
		Result.setLongValue(0);
		if (m_Com == null) {
			Result.setLongValue(CTL_E_BCP_NOOPEN);
			return false;
		}
		return true;
	}

	// ---- issue and status ----

	/**
	 * Issues IssueCount labels, cutting every CutInterval labels. In synchronous mode it waits for
	 * the printer's issue-ended status, and Status gives back the status the printer sent; in
	 * asynchronous mode it returns once the commands are queued.
	 */
	public boolean Issue(int IssueCount, int CutInterval, StringRef Status, LongRef Result) {
		if (!CheckOpen(Result) || !CheckLfmLoaded(Result)) {
			return false;
		}
		Status.setStringValue("");
		long err = m_Lfm.CreateSendData(m_Com, m_BarSet);
		if (err != 0) {
			Result.setLongValue((int) err);
			return false;
		}
		TRANSBLOCK pTrans = m_Com.GetTransBlock(ISSUE_CMD_LENGTH);
		if (pTrans == null) {
			Result.setLongValue(CTL_E_BCP_MEMOVER);
			return false;
		}
		m_Lfm.IssueCommand(IssueCount, CutInterval, pTrans);
		m_RetryIssueData.Backup(IssueCount, CutInterval, m_Lfm.GetPrintMode(), 0);
		m_Com.backupData();
		m_Com.FlushSendBuffer();
		return WaitSendEnd(WAIT_ISSUE_END, Status, Result);
	}

	/** Sends the last issue again after the printer reported an error for it. */
	public boolean RetryIssue(StringRef Status, LongRef Result) {
		if (!CheckOpen(Result)) {
			return false;
		}
		Status.setStringValue("");
		if (!m_RetryIssueData.ismRetryError()) {
			Result.setLongValue(CTL_E_BCP_NOTRETRYERROR);
			return false;
		}
		m_Com.restoreData();
		m_Com.FlushSendBuffer();
		if (!WaitSendEnd(WAIT_ISSUE_END, Status, Result)) {
			return false;
		}
		m_Com.clearData();
		return true;
	}

	/**
	 * Reads the printer's status into Status (for example "0000000": two digits of status, the
	 * reply kind, four digits of labels still to print). In asynchronous mode it reads the status
	 * already queued, as a callback does; otherwise it asks the printer and waits for the reply.
	 */
	public boolean GetStatus(StringRef Status, LongRef Result) {
		if (!CheckOpen(Result)) {
			return false;
		}
		if (m_Com.iIssMode != ComStruct.BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE) {
			m_Com.ListClear();
			TRANSBLOCK pTrans = m_Com.GetTransBlock(REQUEST_STATUS_CMD_LENGTH);
			if (pTrans == null) {
				Result.setLongValue(CTL_E_BCP_MEMOVER);
				return false;
			}
			m_Lfm.RequestStatusCommand(pTrans);
			m_Com.FlushSendBuffer();
			if (!m_Com.WaitReceiveStatus5()) {
				Result.setLongValue(WaitError());
				return false;
			}
		}
		return CheckStatus(Status, Result);
	}

	/**
	 * Takes the head status; a printer error code marks the last issue for RetryIssue.
	 */
	private boolean CheckStatus(StringRef Status, LongRef Result) {
		LongRef RecResult = new LongRef(0);
		int iCode = m_Com.CheckRecStatus(Status, RecResult);
		if (iCode != 0) {
			m_RetryIssueData.setmRetryError(iCode > 0);
			Result.setLongValue(RecResult.getLongValue());
			return false;
		}
		m_RetryIssueData.setmRetryError(false);
		Result.setLongValue(0);
		return true;
	}

	private int WaitError() {
		return (m_Com.iStatus == -4) ? CTL_E_BCP_REMAINSEND : CTL_E_BCP_TIMEOUT;
	}

	private static final int WAIT_QUEUE = 0;
	private static final int WAIT_ISSUE_END = 40;
	private static final int WAIT_FEED_END = 41;

	/**
	 * A FILE port or file mode waits for the queue to drain and asynchronous mode returns at once.
	 * Synchronous mode waits for the issue-ended (WAIT_ISSUE_END) or feed-ended (WAIT_FEED_END)
	 * status and takes it into Status, or with WAIT_QUEUE for the queue to drain.
	 */
	private boolean WaitSendEnd(int iWait, StringRef Status, LongRef Result) {
		boolean bFile = m_Com.DeviceNumber == ComStruct.FILE_DEVNO
				|| m_Com.iIssMode == ComStruct.BcpIssueMode.FILE_ISSUE_MODE;
		if (!bFile && m_Com.iIssMode == ComStruct.BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE) {
			return true;
		}
		boolean bRet;
		if (bFile || iWait == WAIT_QUEUE) {
			bRet = m_Com.WaitReceiveStatus2();
		} else {
			bRet = (iWait == WAIT_ISSUE_END) ? m_Com.WaitReceiveStatus3() : m_Com.WaitReceiveStatus4();
		}
		if (!bRet) {
			Result.setLongValue(WaitError());
			return false;
		}
		if (bFile || iWait == WAIT_QUEUE) {
			return true;
		}
		return CheckStatus(Status, Result);
	}

	// ---- ProfileInterface: each wish... method hands on to the Generate method of the same name ----

	@Override
	public String wishGetPrivateProfileString(String AppName, String KeyName, String Default, String FileName) {
		return GetPrivateProfileString(AppName, KeyName, Default, FileName);
	}

	@Override
	public int wishGetPrivateProfileInt(String AppName, String KeyName, int Default, String FileName) {
		return GetPrivateProfileInt(AppName, KeyName, Default, FileName);
	}

	@Override
	public byte[] wishGetBytes(String szSourceString, int StringLength, Charset UseEncoding) {
		return GetBytes(szSourceString, StringLength, UseEncoding);
	}

	@Override
	public Charset wishGetCurrentEncoding() {
		return GetCurrentEncoding();
	}

	@Override
	public boolean wishGenerateBarcode(String BarType, String CDType, StringBuilder lpData) {
		return GenerateBarcode(BarType, CDType, lpData);
	}
}
