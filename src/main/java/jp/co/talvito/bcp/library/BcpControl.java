/*
 * Coordinates the library's parts around an open port. OpenPort reads the model's settings file
 * into m_BarSet and m_PrintModeStatus and creates m_Com, and LoadLfm fills m_Lfm. Issue and the
 * other operations have m_Lfm write commands into m_Com's send blocks, flush them, and wait in the
 * way WaitSendEnd chooses for the issue mode. Status replies pass through CheckStatus, which marks
 * m_RetryIssueData so RetryIssue can resend the bytes saved by the last issue. The print setting
 * setters check a proposed value against m_PrintModeStatus before m_Lfm takes it.
 */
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
	/**
	 * Non-null exactly while a port is open; OpenPort, ClosePort and CheckOpen test only this
	 * field.
	 */
	private ComStruct m_Com = null;
	/**
	 * True only after a complete LoadLfm; a failed load leaves it false.
	 */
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
		// The settings are read again at every open, so a changed printer or settings file takes
		// effect at the next OpenPort.
		if (!LoadPrinterSettings(Result)) {
			return false;
		}
		ComStruct pCom = new ComStruct(CallBack);
		pCom.iIssMode = IssueMode;
		// An unrecognised prefix gives -1, which is passed to InitializeDevice unchanged.
		pCom.DeviceNumber = GetDeviceNumber(m_PortSetting);
		if (!pCom.InitializeDevice(m_PortSetting, Result, m_BarSet.FileOption, m_BluetoothConnectTimeout)) {
			return false;
		}
		// Stored only after the device has opened, so a failed open leaves the port closed and
		// OpenPort can be called again.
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
		// With the flag cleared, RetryIssue after a reopen gives CTL_E_BCP_NOTRETRYERROR.
		m_RetryIssueData.setmRetryError(false);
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
		// A printer named X gives X.ini in the global system path.
		return PathCombine(getGlobalSystemPath(), m_Printer + ".ini");
	}

	private boolean LoadPrinterSettings(LongRef Result) {
		String szIni = GetPrinterSettingsPath();
		// The existence check runs first, so LoadBarset is never asked for a missing file; both
		// failures give CTL_E_BCP_READBARSET.
		if (!FileExists(szIni) || !m_BarSet.LoadBarset(szIni)) {
			Result.setLongValue(CTL_E_BCP_READBARSET);
			return false;
		}
		boolean bRet;
		// A RuntimeException while reading the print mode settings is treated like a failed read.
		try {
			bRet = m_PrintModeStatus.LoadPrintModeStatus(szIni);
		} catch (RuntimeException e) {
			bRet = false;
		}
		if (!bRet) {
			Result.setLongValue(CTL_E_BCP_READPRINTERSET);
			return false;
		}
		// LoadLfm copies the same value, so the layout gets the current error type whichever of
		// OpenPort and LoadLfm runs last.
		m_Lfm.iErrType = m_BarSet.iErrType;
		return true;
	}

	// ---- layout and data ----

	/** Loads a layout (.lfm) made for the printer model. */
	public boolean LoadLfm(String LfmPath, LongRef Result) {
		Result.setLongValue(0);
		// Clearing first means a failed load leaves no layout, and the field setters and Issue
		// then refuse with CTL_E_BCP_NOLOADLFM.
		m_LfmLoaded = false;
		m_Lfm.Clear();
		m_Lfm.SetLFMName(LfmPath);
		// The layout must be made for m_Printer; the code is passed back as is, for example
		// CTL_E_BCP_USEPRINTER for a layout made for another model.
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
		// The rotation table and error type come from m_BarSet as last loaded by OpenPort or
		// SaveLfmCommands; LoadLfm itself can run before any port is opened.
		m_Lfm.SetRotate(m_BarSet.m_BarRotate);
		m_LfmLoaded = true;
		return true;
	}

	/** Fills every field named Field (a bitmap field takes a .bmp path). */
	public boolean SetObjDataEx(String Field, String Data, LongRef Result) {
		if (!CheckLfmLoaded(Result)) {
			return false;
		}
		// SetObjDataEx2 writes Result itself, for example CTL_E_BCP_NOFIELD for an unknown field
		// name.
		return m_Lfm.SetObjDataEx2(Field, Data, Result);
	}

	/** Fills the field at Index (0 = the layout's first object). */
	public boolean SetObjData(int Index, String Data, LongRef Result) {
		if (!CheckLfmLoaded(Result)) {
			return false;
		}
		Result.setLongValue((int) m_Lfm.SetObjData(Index, Data));
		// A code of 0 means success; an index past the layout's last object gives
		// CTL_E_BCP_NOFIELD.
		return Result.getLongValue() == 0;
	}

	/**
	 * Both checks reset Result to 0 first, so a success never carries the code of an earlier
	 * failed call.
	 */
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
		// The port is checked before the layout, so when neither is ready the code is
		// CTL_E_BCP_NOOPEN.
		if (!CheckOpen(Result) || !CheckLfmLoaded(Result)) {
			return false;
		}
		Status.setStringValue("");
		long err = m_Lfm.CreateSendData(m_Com, m_BarSet);
		if (err != 0) {
			Result.setLongValue((int) err);
			return false;
		}
		TRANSBLOCK pTrans = GetBlock(ISSUE_CMD_LENGTH, Result);
		if (pTrans == null) {
			return false;
		}
		m_Lfm.IssueCommand(IssueCount, CutInterval, pTrans);
		// CreateSendData writes insert positions 0 to 4; position 5 follows the issue command.
		err = m_Lfm.LoadInsertData(5, m_Com, pTrans);
		if (err != 0) {
			Result.setLongValue((int) err);
			return false;
		}
		m_RetryIssueData.Backup(IssueCount, CutInterval, m_Lfm.GetPrintMode(), 0);
		m_RetryIssueData.setmRetryError(false);
		// The send blocks are copied before they are flushed, so RetryIssue can send the same
		// bytes again through restoreData.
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
		// The flag is set only after CheckStatus has seen a printer error code.
		if (!m_RetryIssueData.ismRetryError()) {
			Result.setLongValue(CTL_E_BCP_NOTRETRYERROR);
			return false;
		}
		m_Com.restoreData();
		m_Com.FlushSendBuffer();
		if (!WaitSendEnd(WAIT_ISSUE_END, Status, Result)) {
			return false;
		}
		// The copy is dropped and the flag cleared only when the resend succeeds; after a failure
		// RetryIssue can be tried again.
		m_Com.clearData();
		m_RetryIssueData.setmRetryError(false);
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
			// Older queued statuses are dropped before the request, so the reply read below
			// answers this request.
			m_Com.ListClear();
			TRANSBLOCK pTrans = GetBlock(REQUEST_STATUS_CMD_LENGTH, Result);
			if (pTrans == null) {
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
	 * Takes the head status; a printer error code marks the last issue for RetryIssue until an
	 * issue or retry goes through.
	 */
	private boolean CheckStatus(StringRef Status, LongRef Result) {
		LongRef RecResult = new LongRef(0);
		int iCode = m_Com.CheckRecStatus(Status, RecResult);
		// A positive code is a printer error and arms RetryIssue; a negative one fails without
		// arming it. Either way Status holds the received text, as "0610000" does after a failed
		// issue.
		if (iCode != 0) {
			if (iCode > 0) {
				m_RetryIssueData.setmRetryError(true);
			}
			Result.setLongValue(RecResult.getLongValue());
			return false;
		}
		Result.setLongValue(0);
		return true;
	}

	private int WaitError() {
		return (m_Com.iStatus == SEND_ERROR) ? CTL_E_BCP_REMAINSEND : CTL_E_BCP_TIMEOUT;
	}

	// ---- the printer's other operations ----

	/** Feeds one label, cutting it when Cut is true; synchronous mode waits for feed ended (41). */
	public boolean Feed(boolean Cut, StringRef Status, LongRef Result) {
		TRANSBLOCK pTrans = BeginCommand(FEED_CMD_LENGTH, Result);
		if (pTrans == null) {
			return false;
		}
		// Status is cleared only after the block is obtained, so a failed BeginCommand leaves it
		// unchanged.
		Status.setStringValue("");
		m_Lfm.FeedCommand(Cut ? 1 : 0, pTrans);
		m_Com.FlushSendBuffer();
		return WaitSendEnd(WAIT_FEED_END, Status, Result);
	}

	/** Ejects the label (IB). */
	public boolean Eject(LongRef Result) {
		TRANSBLOCK pTrans = BeginCommand(EXHAUST_CMD_LENGTH, Result);
		// Each step runs only if the one before it succeeded; EndCommand flushes and waits only
		// for the queue to drain, never for a status.
		return pTrans != null && m_Lfm.ExhaustCommand(pTrans) && EndCommand(Result);
	}

	/** Feeds FeedCount (0.1 mm, at most 9999) forward. */
	public boolean ForwardFeed(int FeedCount, LongRef Result) {
		TRANSBLOCK pTrans = BeginCommand(FORWARD_FEED_CMD_LENGTH, Result);
		return pTrans != null && m_Lfm.ForwardFeedCommand(FeedCount, pTrans) && EndCommand(Result);
	}

	/** Feeds FeedCount (0.1 mm, at most 9999) backward. */
	public boolean BackwardFeed(int FeedCount, LongRef Result) {
		TRANSBLOCK pTrans = BeginCommand(BACKWARD_FEED_CMD_LENGTH, Result);
		return pTrans != null && m_Lfm.BackwardFeedCommand(FeedCount, pTrans) && EndCommand(Result);
	}

	public boolean PrinterReset(LongRef Result) {
		TRANSBLOCK pTrans = BeginCommand(PRINTER_RESET_CMD_LENGTH, Result);
		return pTrans != null && m_Lfm.PrinterResetCommand(pTrans) && EndCommand(Result);
	}

	public boolean BadDotCheck(LongRef Result) {
		TRANSBLOCK pTrans = BeginCommand(BADDOT_CMD_LENGTH, Result);
		return pTrans != null && m_Lfm.BadDotCheckCommand(pTrans) && EndCommand(Result);
	}

	/** Sends Command, in the current encoding, framed like every other command. */
	public boolean SendCommand(String Command, LongRef Result) {
		// The block is sized from the encoded byte length rather than the character count, so
		// multi-byte characters are counted in full, plus three bytes.
		TRANSBLOCK pTrans = BeginCommand(Command.getBytes(GetCurrentEncoding()).length + 3, Result);
		if (pTrans == null) {
			return false;
		}
		if (!m_Lfm.SetSendCommand(Command, pTrans)) {
			Result.setLongValue(CTL_E_BCP_MEMOVER);
			return false;
		}
		return EndCommand(Result);
	}

	private TRANSBLOCK BeginCommand(int iLength, LongRef Result) {
		// A closed port gives null with CTL_E_BCP_NOOPEN, so callers test only for null.
		return CheckOpen(Result) ? GetBlock(iLength, Result) : null;
	}

	/** A send block with iLength bytes free, or null with CTL_E_BCP_MEMOVER. */
	private TRANSBLOCK GetBlock(int iLength, LongRef Result) {
		TRANSBLOCK pTrans = m_Com.GetTransBlock(iLength);
		if (pTrans == null) {
			Result.setLongValue(CTL_E_BCP_MEMOVER);
		}
		return pTrans;
	}

	private boolean EndCommand(LongRef Result) {
		m_Com.FlushSendBuffer();
		return WaitSendEnd(WAIT_QUEUE, null, Result);
	}

	// ---- insert data, control codes, graphic type ----

	/**
	 * Sets the data sent at insert position Position (0 to 5). Its first character is a marker
	 * that is not sent: U+F0A0 sends the rest in the current encoding, any other the low bytes.
	 */
	public boolean SetInsertData(int Position, String Data, LongRef Result) {
		Result.setLongValue(0);
		// Any exception thrown by the layout becomes CTL_E_BCP_INCOLLECTVAL.
		try {
			m_Lfm.SetInsertData(Position, Data);
		} catch (Exception e) {
			Result.setLongValue(CTL_E_BCP_INCOLLECTVAL);
			return false;
		}
		return true;
	}

	public void DelInsertData() {
		m_Lfm.DelInsertData();
	}

	/** 0 frames commands as ESC ... LF NUL, any other value as { ... | }. */
	public void SetCtlCode(int Code) {
		m_Lfm.SetCtlCode(Code);
	}

	public void SetGraphicType(int Type) {
		m_Lfm.SetGraphicType(Type);
	}

	// ---- save ----

	/** Writes the loaded layout's commands (setup, formats and data, no issue) to FilePath. */
	public boolean SaveLfmCommands(String FilePath, LongRef Result) {
		// The printer settings are loaded again so the saved commands follow the current printer's
		// settings, even with no port open.
		if (!CheckLfmLoaded(Result) || !LoadPrinterSettings(Result)) {
			return false;
		}
		// A ComStruct of its own, so saving works without an open port and leaves m_Com untouched;
		// it uses a file option of 0 rather than the model's.
		ComStruct pCom = new ComStruct();
		pCom.iIssMode = ComStruct.BcpIssueMode.FILE_ISSUE_MODE;
		pCom.DeviceNumber = ComStruct.FILE_DEVNO;
		if (!pCom.InitializeDevice("FILE:" + FilePath, Result, 0, 0)) {
			return false;
		}
		long err = m_Lfm.CreateSaveData(pCom, m_BarSet);
		// The flush, wait and Dispose run even when CreateSaveData failed, so the file device is
		// always disposed; the creation error is reported ahead of a timeout.
		pCom.FlushSendBuffer();
		boolean bDrained = pCom.WaitReceiveStatus2();
		pCom.Dispose();
		if (err != 0) {
			Result.setLongValue((int) err);
			return false;
		}
		if (!bDrained) {
			Result.setLongValue(CTL_E_BCP_TIMEOUT);
			return false;
		}
		return true;
	}

	// ---- print settings: a value the printer model's settings reject changes nothing ----

	public int GetFeedAdjust() {
		return m_Lfm.GetFeedAdj();
	}

	public boolean SetFeedAdjust(int Adjust, LongRef Result) {
		// The proposed value is checked together with the two current position adjustments; if it
		// is rejected, the layout stays unchanged and Result is CTL_E_BCP_PROP_FEED.
		if (!CheckSetting(m_PrintModeStatus.CheckPosition(Adjust, m_Lfm.GetCutAdj(), m_Lfm.GetBackFeedAdj()),
				CTL_E_BCP_PROP_FEED, Result)) {
			return false;
		}
		m_Lfm.SetFeedAdj(Adjust);
		// Clears the layout's sent state for position adjustments so they go out again with the
		// new value.
		m_Lfm.PInfo.piConfig.SetPosAdjSendState(false);
		return true;
	}

	public int GetCutAdjust() {
		return m_Lfm.GetCutAdj();
	}

	public boolean SetCutAdjust(int Adjust, LongRef Result) {
		// A cut adjustment also needs the model's settings to allow cut mode.
		if (!CheckSetting(m_PrintModeStatus.CheckCutMode()
				&& m_PrintModeStatus.CheckPosition(m_Lfm.GetFeedAdj(), Adjust, m_Lfm.GetBackFeedAdj()),
				CTL_E_BCP_PROP_CUT, Result)) {
			return false;
		}
		m_Lfm.SetCutAdj(Adjust);
		m_Lfm.PInfo.piConfig.SetPosAdjSendState(false);
		return true;
	}

	public int GetBackFeedAdjust() {
		return m_Lfm.GetBackFeedAdj();
	}

	public boolean SetBackFeedAdjust(int Adjust, LongRef Result) {
		// A back feed adjustment also needs CheckBkFeed to pass.
		if (!CheckSetting(m_PrintModeStatus.CheckBkFeed()
				&& m_PrintModeStatus.CheckPosition(m_Lfm.GetFeedAdj(), m_Lfm.GetCutAdj(), Adjust),
				CTL_E_BCP_PROP_BACKFEED, Result)) {
			return false;
		}
		m_Lfm.SetBackFeedAdj(Adjust);
		m_Lfm.PInfo.piConfig.SetPosAdjSendState(false);
		return true;
	}

	public int GetHeatAdjust() {
		return m_Lfm.GetHeatAdj();
	}

	public boolean SetHeatAdjust(int Adjust, LongRef Result) {
		// Heat and ribbon are checked as a pair, so each setter passes the other one's current
		// value.
		if (!CheckSetting(m_PrintModeStatus.CheckHeadVoltage(Adjust, m_Lfm.GetRibbonAdj()), CTL_E_BCP_PROP_HEAT, Result)) {
			return false;
		}
		m_Lfm.SetHeatAdj(Adjust);
		m_Lfm.PInfo.piConfig.SetDensAdjSendState(false);
		return true;
	}

	public int GetRibbonAdjust() {
		return m_Lfm.GetRibbonAdj();
	}

	public boolean SetRibbonAdjust(int Adjust, LongRef Result) {
		if (!CheckSetting(m_PrintModeStatus.CheckHeadVoltage(m_Lfm.GetHeatAdj(), Adjust), CTL_E_BCP_PROP_RIBBON, Result)) {
			return false;
		}
		m_Lfm.SetRibbonAdj(Adjust);
		m_Lfm.PInfo.piConfig.SetDensAdjSendState(false);
		return true;
	}

	public int GetHeadAdjust() {
		return m_Lfm.PInfo.piConfig.DensAdjust.Head;
	}

	/** Sends the head adjustment with the next density commands. */
	public boolean SetHeadAdjust(int Adjust, LongRef Result) {
		// No limit check is made here, so any value is accepted and Result is always 0.
		Result.setLongValue(0);
		m_Lfm.SetHeadAdj(Adjust);
		m_Lfm.SetHeadAdjustFlg(1);
		m_Lfm.PInfo.piConfig.SetDensAdjSendState(false);
		return true;
	}

	public String GetPrintMode() {
		return m_Lfm.GetPrintMode();
	}

	public boolean SetPrintMode(char Mode, LongRef Result) {
		// The five issue settings are checked as one combination: each setter puts its proposed
		// value in place of the current one, so SetPrintSpeed(x) checks mode, x, ribbon mode,
		// rotation and sensor.
		if (!CheckSetting(m_PrintModeStatus.CheckIssueMode(String.valueOf(Mode), m_Lfm.GetPrintSpeed(),
				m_Lfm.GetRibbonMode(), m_Lfm.GetRotation(), m_Lfm.GetSensor()), CTL_E_BCP_PROP_PRINTMODE, Result)) {
			return false;
		}
		m_Lfm.SetPrintMode(Mode);
		return true;
	}

	public int GetPrintSpeed() {
		return m_Lfm.GetPrintSpeed();
	}

	public boolean SetPrintSpeed(int Speed, LongRef Result) {
		if (!CheckSetting(m_PrintModeStatus.CheckIssueMode(m_Lfm.GetPrintMode(), Speed,
				m_Lfm.GetRibbonMode(), m_Lfm.GetRotation(), m_Lfm.GetSensor()), CTL_E_BCP_PROP_PRINTSPEED, Result)) {
			return false;
		}
		m_Lfm.SetPrintSpeed(Speed);
		return true;
	}

	public int GetRibbonMode() {
		return m_Lfm.GetRibbonMode();
	}

	public boolean SetRibbonMode(int Mode, LongRef Result) {
		if (!CheckSetting(m_PrintModeStatus.CheckIssueMode(m_Lfm.GetPrintMode(), m_Lfm.GetPrintSpeed(),
				Mode, m_Lfm.GetRotation(), m_Lfm.GetSensor()), CTL_E_BCP_PROP_RIBBONMODE, Result)) {
			return false;
		}
		m_Lfm.SetRibbonMode(Mode);
		return true;
	}

	public int GetRotation() {
		return m_Lfm.GetRotation();
	}

	public boolean SetRotation(int Rotation, LongRef Result) {
		if (!CheckSetting(m_PrintModeStatus.CheckIssueMode(m_Lfm.GetPrintMode(), m_Lfm.GetPrintSpeed(),
				m_Lfm.GetRibbonMode(), Rotation, m_Lfm.GetSensor()), CTL_E_BCP_PROP_ROTATION, Result)) {
			return false;
		}
		m_Lfm.SetRotation(Rotation);
		return true;
	}

	public int GetSensor() {
		return m_Lfm.GetSensor();
	}

	public boolean SetSensor(int Sensor, LongRef Result) {
		if (!CheckSetting(m_PrintModeStatus.CheckIssueMode(m_Lfm.GetPrintMode(), m_Lfm.GetPrintSpeed(),
				m_Lfm.GetRibbonMode(), m_Lfm.GetRotation(), Sensor), CTL_E_BCP_PROP_SENSOR, Result)) {
			return false;
		}
		m_Lfm.SetSensor(Sensor);
		return true;
	}

	private static boolean CheckSetting(boolean bValid, int iError, LongRef Result) {
		// Writes 0 on success as well, so a passing setter clears any earlier code.
		Result.setLongValue(bValid ? 0 : iError);
		return bValid;
	}

	/**
	 * The wait codes match the statuses awaited: an issue-ended reply starts with "40", as in
	 * "4010000", and a feed-ended reply with "41".
	 */
	private static final int WAIT_QUEUE = 0;
	private static final int WAIT_ISSUE_END = 40;
	private static final int WAIT_FEED_END = 41;

	/**
	 * A FILE port or file mode waits for the queue to drain and asynchronous mode returns at once.
	 * Synchronous mode waits for the issue-ended (WAIT_ISSUE_END) or feed-ended (WAIT_FEED_END)
	 * status and takes it into Status, or with WAIT_QUEUE for the queue to drain.
	 */
	private boolean WaitSendEnd(int iWait, StringRef Status, LongRef Result) {
		// A FILE port or file issue mode counts as a file, so a Bluetooth port opened in file mode
		// only waits for the queue to drain.
		boolean bFile = m_Com.DeviceNumber == ComStruct.FILE_DEVNO
				|| m_Com.iIssMode == ComStruct.BcpIssueMode.FILE_ISSUE_MODE;
		if (!bFile && m_Com.iIssMode == ComStruct.BcpIssueMode.ASYNCHRONOUS_ISSUE_MODE) {
			return true;
		}
		// When only draining, no status is read and Status keeps whatever the caller left in it.
		boolean bDrainOnly = bFile || iWait == WAIT_QUEUE;
		boolean bRet;
		if (bDrainOnly) {
			bRet = m_Com.WaitReceiveStatus2();
		} else {
			// WaitReceiveStatus3 serves the issue-ended wait and WaitReceiveStatus4 the feed-ended
			// wait.
			bRet = (iWait == WAIT_ISSUE_END) ? m_Com.WaitReceiveStatus3() : m_Com.WaitReceiveStatus4();
		}
		if (!bRet) {
			Result.setLongValue(WaitError());
			return false;
		}
		return bDrainOnly || CheckStatus(Status, Result);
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
