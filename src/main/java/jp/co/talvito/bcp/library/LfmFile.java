/*
 * Reads a label layout file through a profile-reading interface and turns its settings and objects
 * into printer command bytes. LoadPrinterInfo fills PInfo with paper, adjustment and font
 * settings, LoadExPrinterInfo reads extra print-system and barcode options, and LoadLfm builds one
 * Figure per listed object and then shifts each one by the loaded margins. CreateSendData writes
 * image-clear, label-size, adjustment, figure format and figure data commands into blocks taken
 * from a ComStruct. It skips parts already marked as sent and splices caller-supplied insert
 * strings in at five fixed points. CreateSaveData writes the same kind of sequence without those
 * checks. Commands built here are wrapped in cTop before their text and cLast1, cLast2 after it,
 * and SetCtlCode switches between two sets of these characters.
 */
package jp.co.talvito.bcp.library;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

/// <summary>
/// LFMファイルクラス
/// </summary>
class LfmFile implements Generate.ProfileInterface {
	// Member
	public int iRfid = 30;
	/**
	 * When this is 1, SetDensAdjust sends only the head-side density command. CreateSendData and
	 * CreateSaveData then reserve room for one density command instead of two.
	 */
	public int iErrType = 0;
	/**
	 * LoadExPrinterInfo reads these options, and DeleteContents puts them back to the defaults
	 * written here. SetRotate hands iSendX, iSendY, SendPosX and SendPosY to every figure.
	 */
	public String BarCheck = "";
	public int BarFill = 0;
	public int BarEdit = 0;
	public int BarMode = 0;
	public int SendPosY = 5;
	public int SendPosX = 20;
	public int iSendY = 6;
	public int iSendX = 30;
	public int WpcFlag = 0;
	public int RecordPrintFlag = 0;
	public int CopyPrintFlag = 0;
	public int mIssueCondition;

	/// <summary>
	/// プリンタ情報クラス
	/// </summary>
	public PrinterInfo PInfo = new PrinterInfo();

	/// <summary>
	/// 制御コード
	/// </summary>
	protected int m_CtlCode = 0;
	/**
	 * Framing characters placed around each command built here. The defaults are ESC, line feed
	 * and NUL. SetCtlCode swaps them for '{', '|' and '}', and Clear restores the defaults.
	 */
	protected char cLast2 = '\0', cLast1 = '\n', cTop = 0x1b;

	/**
	 * Per-category object ID counters used by LoadLfm. Each new figure takes the current value for
	 * its CheckObjID category, and that counter is then incremented, so IDs run 0, 1, 2 within a
	 * category. iRfid plays the same role for category 20 but starts at 30. DeleteContents resets
	 * all of these counters; LoadLfm does not.
	 */
	protected int iBitMap = 0;
	protected int iOutChar = 0;
	protected int iDotChar = 0;
	protected int iLine = 0;
	protected int iBarcode = 0;

	/// <summary>
	/// ＬＦＭファイルパス
	/// </summary>
	protected String m_strPathName = "";

	/// <summary>
	/// オブジェクトリスト
	/// </summary>
	protected ArrayList<Figure> mObArray = new ArrayList<Figure>();

	/// <summary>
	/// データ挿入位置用文字列
	/// </summary>
	public String[] aryInsertData = {"","","","","",""};

	/// <summary>
	/// データ保存PC/データスキップと保存用
	/// </summary>
	public String m_strLoadPCSave = "";

	/// <summary>
	/// グラフィックのデータ形式
	/// </summary>
	protected int m_GraphicType = 0;

	/// <summary>
	/// ヘッド調整チェック
	/// </summary>
	protected int m_SetHeadAdjust = 0;

	/// <summary>
	/// LFMﾌｧｲﾙﾊﾟｽ取得
	/// </summary>
	/// <returns>ﾊﾟｽ</returns>
	public String GetLFMName()
	{
		return m_strPathName;
	}

	/// <summary>
	/// LFMﾌｧｲﾙﾊﾟｽ設定
	/// </summary>
	/// <param name="pPathName">ﾊﾟｽ</param>
	public void SetLFMName(String pPathName) {
		m_strPathName = pPathName;
	}

	/**
	 * Target of every profile, byte-conversion and encoding call made by this class. It is still
	 * null while the constructor's Clear runs, which makes none of those calls.
	 */
	private Generate.ProfileInterface m_profInterface = null;

	/// <summary>
	/// インターフェース設定
	/// </summary>
	/// <param name="p_in">プロファイルインターフェース</param>
	public LfmFile(Generate.ProfileInterface p_in) {
		// Clear runs before the interface is stored. It only resets fields and the figure list, so
		// it does not need the interface.
		Clear();
		m_profInterface = p_in;
	}

	/// <summary>
	/// デストラクタ
	/// </summary>
	@Override
	protected void finalize() {
		Clear();
	}

	/// <summary>
	/// ＬＦＭメンバクリア
	/// </summary>
	public void Clear() {
		// DeleteContents goes first, so a full clear also empties the figure list and resets the
		// ID counters and the extra printer options. After that, PInfo and the path are dropped
		// and the default framing is restored with control-code mode off.
		DeleteContents();
		PInfo.Clear();
		m_strPathName = "";
		cTop = 0x1b;
		cLast1 = '\n';
		cLast2 = 0;
		m_CtlCode = 0;
		mIssueCondition = 0;
	}

	/// <summary>
	/// カウンタ、フラグ等の初期化
	/// </summary>
	public void DeleteContents() {
		// Drops the figures and returns the counters and LoadExPrinterInfo values to the
		// field-initializer defaults, including the RFID ID base of 30. The layout path, PInfo and
		// framing are left unchanged.
		mObArray.clear();
		iBarcode = 0;
		iBitMap = 0;
		iDotChar = 0;
		iLine = 0;
		iOutChar = 0;
		CopyPrintFlag = 0;
		RecordPrintFlag = 0;
		BarCheck = "";
		BarEdit = 0;
		BarFill = 0;
		BarMode = 0;
		WpcFlag = 0;
		iSendX = 30;
		iSendY = 6;
		SendPosX = 20;
		SendPosY = 5;
		iRfid = 30;
	}

	/// <summary>
	/// プリンタ情報取得
	/// </summary>
	/// <param name="pPrinter">プリンタ名</param>
	/// <returns>エラーコード</returns>
	public long LoadPrinterInfo(String pPrinter) {
		// Returns 0 on success. An empty printer name or an unset layout path gives
		// CTL_E_BCP_FORMAT before anything is read, and PInfo is left untouched in that case.
		long err = 0;
		String szPrinter = pPrinter;

		if (0 == szPrinter.length()) {
			err = Integer.toUnsignedLong(Generate.CTL_E_BCP_FORMAT);
			return err;
		}

		if (0 == m_strPathName.length()) {
			err = Integer.toUnsignedLong(Generate.CTL_E_BCP_FORMAT);// パラメータ間違い
			return(err);
		}

		PInfo.Clear();
		String Buffer= GetPrivateProfileString("Paper", "Printer", "", m_strPathName);
		PInfo.piHead.piType = Buffer;
		// The name comparison ignores case, so "abc" matches "ABC". On a mismatch PInfo is cleared
		// again before CTL_E_BCP_USEPRINTER is returned, so no settings remain loaded.
		if ((szPrinter.compareToIgnoreCase(PInfo.piHead.piType)) != 0) {
			PInfo.Clear();
			err = Integer.toUnsignedLong(Generate.CTL_E_BCP_USEPRINTER);
			return err;
		}

		Buffer = GetPrivateProfileString("System", "LFMVersion", "", m_strPathName);
		PInfo.piHead.piVer = Buffer;

		// PaperSize holds "width,pitch", and the Japanese-section key is tried when the English
		// one is empty. For "1000,1500" the width is the part before the comma (1000) and the
		// pitch the part after it (1500).
		Buffer = GetPrivateProfileString("Paper", "PaperSize", "", m_strPathName);
		if (0 == Buffer.length()) {
			Buffer = GetPrivateProfileString("用紙", "ラベルフォーマットサイズ", "", m_strPathName);
		}
		try {
			// With no comma, indexOf gives -1, substring throws and the width becomes 0. The next
			// substring then starts at index 0, so the whole value is parsed as the pitch. An
			// empty value gives 0 for both.
			PInfo.piConfig.LabelSize.Width = Integer.parseInt(Buffer.substring(0, Buffer.indexOf(',')));
		} catch (NumberFormatException | IndexOutOfBoundsException ex) {
			PInfo.piConfig.LabelSize.Width = 0;
		}
		Buffer = Buffer.substring(Buffer.indexOf(',') + 1, Buffer.length());
		try {
			PInfo.piConfig.LabelSize.Pitch = Integer.parseInt(Buffer);
		} catch (NumberFormatException ex) {
			PInfo.piConfig.LabelSize.Pitch = 0;
		}

		// LabelFormSize uses the same "wide,pitch" split and the same fall-back to 0, but has no
		// Japanese-section alternative.
		Buffer = GetPrivateProfileString("Paper", "LabelFormSize", "", m_strPathName);
		try {
			PInfo.piConfig.LabelSize.FormWide = Integer.parseInt(Buffer.substring(0, Buffer.indexOf(',')));
		} catch (NumberFormatException | IndexOutOfBoundsException ex) {
			PInfo.piConfig.LabelSize.FormWide = 0;
		}
		Buffer = Buffer.substring(Buffer.indexOf(',') + 1, Buffer.length());
		try {
			PInfo.piConfig.LabelSize.FormPitch = Integer.parseInt(Buffer);
		} catch (NumberFormatException ex) {
			PInfo.piConfig.LabelSize.FormPitch = 0;
		}
		Buffer = GetPrivateProfileString("Paper", "LabelGap", "", m_strPathName);
		try {
			PInfo.piConfig.LabelSize.Gap = Integer.parseInt(Buffer);
		} catch (NumberFormatException ex) {
			PInfo.piConfig.LabelSize.Gap = 0;
		}
		// Pitch is stored including the gap: a pitch of 1500 and a gap of 30 give 1530.
		// SetLabelSize subtracts Gap again when it builds the command, so the two values must stay
		// in step.
		PInfo.piConfig.LabelSize.Pitch += PInfo.piConfig.LabelSize.Gap;

		// The position adjustment target and X offset are fixed here rather than read from the
		// file, and so are the column values below.
		PInfo.piConfig.PosAdjust.pos = "P2";
		PInfo.piConfig.PosAdjust.xPosOffset = 0;

		// The left and top margins fall back to the Japanese section. They become the offsets that
		// SetObjOffset hands to every figure at the end of LoadLfm.
		Buffer = GetPrivateProfileString("Paper", "LeftMergine", "", m_strPathName);
		if (0 == Buffer.length()) {
			Buffer = GetPrivateProfileString("用紙", "左余白", "", m_strPathName);
		}
		try {
			PInfo.piConfig.PosAdjust.leftOffset = Integer.parseInt(Buffer);
		} catch (NumberFormatException ex) {
			PInfo.piConfig.PosAdjust.leftOffset = 0;
		}
		Buffer = GetPrivateProfileString("Paper", "TopMergine", "", m_strPathName);
		if (0 == Buffer.length()) {
			Buffer = GetPrivateProfileString("用紙", "上余白", "", m_strPathName);
		}
		try {
			PInfo.piConfig.PosAdjust.topOffset = Integer.parseInt(Buffer);
		} catch (NumberFormatException ex) {
			PInfo.piConfig.PosAdjust.topOffset = 0;
		}
		PInfo.piConfig.LabelSize.Colums = 0;
		PInfo.piConfig.LabelSize.ColumnGap = 0;

		// Each remaining numeric key is parsed separately, so a missing or non-numeric value sets
		// only that one setting to 0.
		Buffer = GetPrivateProfileString("Paper", "CutAdj", "", m_strPathName);
		try {
			PInfo.piConfig.PosAdjust.CutAdjust = Integer.parseInt(Buffer);
		} catch (NumberFormatException ex) {
			PInfo.piConfig.PosAdjust.CutAdjust = 0;
		}
		Buffer = GetPrivateProfileString("Paper", "BFeedAdj", "", m_strPathName);
		try {
			PInfo.piConfig.PosAdjust.StopPos = Integer.parseInt(Buffer);
		} catch (NumberFormatException ex) {
			PInfo.piConfig.PosAdjust.StopPos = 0;
		}
		Buffer = GetPrivateProfileString("Paper", "FeedAdj", "", m_strPathName);
		try {
			PInfo.piConfig.PosAdjust.FeedAdjust = Integer.parseInt(Buffer);
		} catch (NumberFormatException ex) {
			PInfo.piConfig.PosAdjust.FeedAdjust = 0;
		}
		Buffer = GetPrivateProfileString("Paper", "VoltAdj_Heat", "", m_strPathName);
		try {
			PInfo.piConfig.DensAdjust.Direct = Integer.parseInt(Buffer);
		} catch (NumberFormatException ex) {
			PInfo.piConfig.DensAdjust.Direct = 0;
		}
		Buffer = GetPrivateProfileString("Paper", "VoltAdj_Ribn", "", m_strPathName);
		try {
			PInfo.piConfig.DensAdjust.Trans = Integer.parseInt(Buffer);
		} catch (NumberFormatException ex) {
			PInfo.piConfig.DensAdjust.Trans = 0;
		}
		Buffer = GetPrivateProfileString("Paper", "VoltAdj_Mult", "", m_strPathName);
		try {
			PInfo.piConfig.DensAdjust.Mult = Integer.parseInt(Buffer);
		} catch (NumberFormatException ex) {
			PInfo.piConfig.DensAdjust.Mult = 0;
		}
		Buffer = GetPrivateProfileString("Paper", "Sensore", "", m_strPathName);
		try {
			PInfo.piConfig.executeCmd.sensor = Integer.parseInt(Buffer);
		} catch (NumberFormatException ex) {
			PInfo.piConfig.executeCmd.sensor = 0;
		}
		Buffer = GetPrivateProfileString("Paper", "PrintSpeed", "", m_strPathName);
		try {
			PInfo.piConfig.executeCmd.speed = Integer.parseInt(Buffer);
		} catch (NumberFormatException ex) {
			PInfo.piConfig.executeCmd.speed = 0;
		}
		Buffer = GetPrivateProfileString("Paper", "Ribon", "", m_strPathName);
		try {
			PInfo.piConfig.executeCmd.ribon = Integer.parseInt(Buffer);
		} catch (NumberFormatException ex) {
			PInfo.piConfig.executeCmd.ribon = 0;
		}
		Buffer = GetPrivateProfileString("Paper", "Rotation", "", m_strPathName);
		try {
			PInfo.piConfig.executeCmd.rotation = Integer.parseInt(Buffer);
		} catch (NumberFormatException ex) {
			PInfo.piConfig.executeCmd.rotation = 0;
		}
		Buffer = GetPrivateProfileString("Paper", "PrintMode", "", m_strPathName);
		// Print mode is kept as text, taken from field 0 by Generate.GetOneFieldFromString.
		// IssueCommand and FeedCommand insert it with %s, so its length changes the length of
		// those commands.
		PInfo.piConfig.executeCmd.printMode = Generate.GetOneFieldFromString(Buffer, 0);

		// Cut, cut pitch and copy count always start at zero. The issue and feed commands take
		// their cut values from their own arguments instead.
		PInfo.piConfig.executeCmd.cut = "0";
		PInfo.piConfig.executeCmd.cutPitch = 0;
		PInfo.piComm.numCopies = 0;

		// The default "0,0,0,1" applies when the key is absent. If any of the four fields fails to
		// parse, all four are reset together to 0, 0, 0 and 1, even those already assigned. Send
		// must be 1 for SetOpenTypeFontSetting to write anything.
		Buffer = GetPrivateProfileString("Paper", "OpenTypeFont", "0,0,0,1", m_strPathName);
		try {
			PInfo.piConfig.OtfSetting.Send    = Integer.parseInt(Generate.GetOneFieldFromString(Buffer, 0));
			PInfo.piConfig.OtfSetting.Algorithm = Integer.parseInt(Generate.GetOneFieldFromString(Buffer, 1));
			PInfo.piConfig.OtfSetting.UnknownChar = Integer.parseInt(Generate.GetOneFieldFromString(Buffer, 2));
			PInfo.piConfig.OtfSetting.CharFormat    = Integer.parseInt(Generate.GetOneFieldFromString(Buffer, 3));
		} catch (NumberFormatException ex) {
			PInfo.piConfig.OtfSetting.Send    = 0;
			PInfo.piConfig.OtfSetting.Algorithm = 0;
			PInfo.piConfig.OtfSetting.UnknownChar = 0;
			PInfo.piConfig.OtfSetting.CharFormat    = 1;
		}
		return err;
	}

	/// <summary>
	/// 送り調整値取得
	/// </summary>
	/// <returns>値</returns>
	public int GetFeedAdj() 
	{
		return PInfo.piConfig.PosAdjust.FeedAdjust;
	}

	/// <summary>
	/// 濃度調整(ヘッド用)値取得
	/// </summary>
	/// <returns>値</returns>
	public int GetHeatAdj() 
	{
		return PInfo.piConfig.DensAdjust.Direct;
	}

	/// <summary>
	/// 濃度調整(リボン用)値取得
	/// </summary>
	/// <returns>値</returns>
	public int GetRibbonAdj() 
	{
		return PInfo.piConfig.DensAdjust.Trans;
	}

	/// <summary>
	/// 上昇調整値取得
	/// </summary>
	/// <returns>値</returns>
	public int GetBackFeedAdj() 
	{
		return PInfo.piConfig.PosAdjust.StopPos;
	}

	/// <summary>
	/// カット調整値取得
	/// </summary>
	/// <returns>値</returns>
	public int GetCutAdj() 
	{
		return PInfo.piConfig.PosAdjust.CutAdjust;
	}

	/// <summary>
	/// 印字モード取得
	/// </summary>
	/// <returns>値</returns>
	public String GetPrintMode() 
	{
		return PInfo.piConfig.executeCmd.printMode;
	}

	/// <summary>
	/// 印字速度(IP)取得
	/// </summary>
	/// <returns>値</returns>
	public int GetPrintSpeed() 
	{
		return PInfo.piConfig.executeCmd.speed;
	}

	/// <summary>
	/// リボン使用モード取得
	/// </summary>
	/// <returns>値</returns>
	public  int GetRibbonMode()
	{
		return PInfo.piConfig.executeCmd.ribon;
	}

	/// <summary>
	/// 印字方向取得
	/// </summary>
	/// <returns>値</returns>
	public int GetRotation() 
	{
		return PInfo.piConfig.executeCmd.rotation;
	}

	/// <summary>
	/// センサーモード取得
	/// </summary>
	/// <returns>値</returns>
	public int GetSensor() 
	{
		return PInfo.piConfig.executeCmd.sensor;
	}

	/// <summary>
	/// 上昇調整値設定
	/// </summary>
	/// <param name="Adj">値</param>
	public void SetBackFeedAdj(int Adj) 
	{
		PInfo.piConfig.PosAdjust.StopPos = Adj;
	}

	/// <summary>
	/// カット調整値設定
	/// </summary>
	/// <param name="Adj">値</param>
	public void SetCutAdj(int Adj) 
	{
		PInfo.piConfig.PosAdjust.CutAdjust = Adj;
	}

	/// <summary>
	///  送り調整値設定
	/// </summary>
	/// <param name="Adj">値</param>
	public void SetFeedAdj(int Adj) 
	{
		PInfo.piConfig.PosAdjust.FeedAdjust = Adj;
	}

	/// <summary>
	/// 濃度調整値(ヘッド)設定
	/// </summary>
	/// <param name="Adj">値</param>
	public void SetHeatAdj(int Adj) 
	{
		PInfo.piConfig.DensAdjust.Direct = Adj;
	}

	/// <summary>
	/// 印字モード設定
	/// </summary>
	/// <param name="cMode">印字モード</param>
	public void SetPrintMode(char cMode)
	{
		// Only a single character is stored here, while LoadPrinterInfo stores whatever text field
		// 0 holds.
		PInfo.piConfig.executeCmd.printMode = String.valueOf(cMode);
	}

	/// <summary>
	/// 印字速度(IP)設定
	/// </summary>
	/// <param name="iSpeed">印字速度</param>
	public void SetPrintSpeed(int iSpeed) 
	{
		PInfo.piConfig.executeCmd.speed = iSpeed;
	}

	/// <summary>
	/// 濃度調整値(リボン)設定
	/// </summary>
	/// <param name="Adj">値</param>
	public void SetRibbonAdj(int Adj) 
	{
		PInfo.piConfig.DensAdjust.Trans = Adj;
	}

	/// <summary>
	/// リボンモード設定
	/// </summary>
	/// <param name="iMode">リボンモード</param>
	public void SetRibbonMode(int iMode) 
	{
		PInfo.piConfig.executeCmd.ribon = iMode;
	}

	/// <summary>
	/// 印字方向設定
	/// </summary>
	/// <param name="iRotation">印字方向</param>
	public void SetRotation(int iRotation) 
	{
		PInfo.piConfig.executeCmd.rotation = iRotation;
	}

	/// <summary>
	/// ｾﾝｻｰﾓｰﾄﾞ設定
	/// </summary>
	/// <param name="iSensor">センサーモード</param>
	public void SetSensor(int iSensor) 
	{
		PInfo.piConfig.executeCmd.sensor = iSensor;
	}

	/// <summary>
	/// ヘッド調整値設定
	/// </summary>
	/// <param name="Adj">ヘッド調整値</param>
	public void SetHeadAdj(int Adj) 
	{
		// The head value only reaches the printer if SetHeadAdjustFlg(1) has also been called
		// before SetDensAdjust runs.
		PInfo.piConfig.DensAdjust.Head = Adj;
	}

	/// <summary>
	/// LFMレイアウト読み込み
	/// </summary>
	/// <returns>エラーコード</returns>
	public long LoadLfm() {
		// Needs SetLFMName first. LoadPrinterInfo should also have run, because SetObjOffset at
		// the end uses the margins it loads. The figure list is not cleared here, so a second call
		// appends to the first unless DeleteContents or Clear runs in between.
		long err = 0;
		if (0 == m_strPathName.length()){
			err = Integer.toUnsignedLong(Generate.CTL_E_BCP_FORMAT);
			return(err);
		}

		int iRet = 0;
		String Work = null;
		Figure pFigure = null;
		// -1 marks a missing English key so that the Japanese-section count is tried next. A count
		// of 0 from either source is treated as a format error.
		if(((iRet =GetPrivateProfileInt("Paper", "NoOfObjects", -1, m_strPathName)) == -1)) {
			iRet = GetPrivateProfileInt("用紙", "オブジェクト数", 0, m_strPathName);
		}
		if (iRet == 0) {
			err = Integer.toUnsignedLong(Generate.CTL_E_BCP_FORMAT);
			return err;
		}

		for(int i = 0; i<iRet; i++){
			String Mode = "";
			// Objects are numbered from 1 in the file: for 3 objects the keys "1", "2" and "3" are
			// read, each from the Object section or, if empty there, from the Japanese one. A
			// missing entry stops the load with CTL_E_BCP_FORMAT and leaves the figures already
			// added in the list.
			String No = Integer.toString(i + 1);
			Work = GetPrivateProfileString("Object", No, "", m_strPathName);
			if (0 == Work.length()) {
				Work = GetPrivateProfileString("設定", No, "", m_strPathName);
			}
			if (0 == Work.length()) {
				err = Integer.toUnsignedLong(Generate.CTL_E_BCP_FORMAT);
				return err;
			}
			// The first field of the entry selects the figure type. A non-numeric field becomes 0
			// and is then matched like any other value.
			Mode = Generate.GetOneFieldFromString(Work, 0);
			int ModeNo = 0;
			try {
				ModeNo = Integer.parseInt(Mode);
			} catch (NumberFormatException ex) {
				ModeNo = 0;
			}
			switch (ModeNo) {
			case Generate.CHAR:		// テキスト
				pFigure = new Text(this);
				break;
			case Generate.LINE_FIELD:		// ライン
				pFigure = new Line(this);
				break;
			case Generate.RECTANGLE:		// ボックス
				pFigure = new Rectangle(this);
				break;
			case Generate.ROUNDRECT:		// 角丸四角形
				pFigure = new RoundRect(this);
				break;
			case Generate.CIRCLE_FIELD:		// 楕円
				pFigure = new Circle(this);
				break;
			case Generate.BARCODE:		// バーコード
				pFigure = new Barcode(this);
				break;
			case Generate.BMPFILE:		// グラフィック
				pFigure = new Graphic(this);
				break;
			case Generate.POLYGON:		// ポリゴン
				pFigure = new Polygon(this);
				break;
			case Generate.DATACODE:		// ２次元コード	(DataCode)
				pFigure = new DataCode(this);
				break;
			case Generate.PDF417:		// ２次元コード	(PDF417)
				pFigure = new Pdf417(this);
				break;
			case Generate.QRCODE:		// QRコード
				pFigure = new QRCode(this);
				break;
			case Generate.POSTCODE:		// ポストコード
				pFigure = new PostCode(this);
				break;
			case Generate.MAXICODE:		// MaxiCode
				pFigure = new MaxiCode(this);
				break;
			case Generate.RSS14:
				pFigure = new Rss14(this);
				break;
			case 16:
				pFigure = new Aztec(this);
				break;
			case Generate.RFID:		// RFID
				pFigure = new Rfid(this);
				break;
			// Any unlisted type ends the load with a format error, and figures added earlier stay
			// in the list.
			default:
				pFigure = null;
				return Integer.toUnsignedLong(Generate.CTL_E_BCP_FORMAT);
			}

			if (pFigure == null) {
				err = Integer.toUnsignedLong(Generate.CTL_E_BCP_MEMOVER);
				return(err);
			}
			// Each figure reads its own settings from the file using its 1-based number. A false
			// result aborts the load with a format error.
			if (false == pFigure.LoadFigure(i+1, m_strPathName)) {
				err = Integer.toUnsignedLong(Generate.CTL_E_BCP_FORMAT);
				return(err);
			}

			// IDs are numbered per CheckObjID category. For example, three category-1 figures and
			// one category-3 figure get IDs 0, 1, 2 and 0. Category 20 continues from iRfid, so
			// its first figure gets 30. Any other category gets 0 without touching a counter.
			int iObjID = pFigure.CheckObjID();
			switch (iObjID)
			{
			case 1:
				pFigure.SetObjID(iDotChar);
				iDotChar++;
				break;
			case 2:
				pFigure.SetObjID(iOutChar);
				iOutChar++;
				break;
			case 3:
				pFigure.SetObjID(iBarcode);
				iBarcode++;
				break;
			case 4:
				pFigure.SetObjID(iBitMap);
				iBitMap++;
				break;
			case 20:
				pFigure.SetObjID(iRfid);
				iRfid++;
				break;
			default:
				pFigure.SetObjID(0);
				break;
			}
			AddFigure(pFigure);
		}

		// Offsets are applied only after every figure has loaded. An early error return skips this
		// step, so figures left over from a failed load get no offset.
		SetObjOffset();
		return(err);
	}

	/// <summary>
	/// Figure追加
	/// </summary>
	/// <param name="pFigure">追加Figure</param>
	protected void AddFigure(Figure pFigure)
	{
		mObArray.add(pFigure);
	}

	/// <summary>
	/// オフセット設定
	/// </summary>
	/// <returns>常にtrue</returns>
	public boolean SetObjOffset() {
		// Passes the top margin and then the left margin, in that order, to every figure in the
		// list.
		int iCnt = 0;
		Figure pFigure;
		iCnt = GetNumFigure();

		for (int i = 0;i<iCnt;i++) {
			pFigure = GetFigure(i);
			pFigure.SetOffset(PInfo.piConfig.PosAdjust.topOffset ,PInfo.piConfig.PosAdjust.leftOffset);
		}
		return true;
	}

	/// <summary>
	/// オブジェクト数取得
	/// </summary>
	/// <returns>オブジェクト数</returns>
	public int GetNumFigure()
	{
		return mObArray.size();
	}

	/// <summary>
	/// Figure取得
	/// </summary>
	/// <param name="Index">取得Figureのインデックス</param>
	/// <returns>取得Figure</returns>
	public Figure GetFigure(int Index) {
		// Out-of-range indexes give null instead of throwing. SetObjData relies on this to report
		// CTL_E_BCP_NOFIELD.
		if (Index<0 || Index>=mObArray.size()) {
			return null;
		}
		return mObArray.get(Index);
	}

	/// <summary>
	/// 回転設定
	/// </summary>
	/// <param name="Data">回転角度</param>
	public void SetRotate(BarRotate Data) 
	{
		// Applies the rotation to every figure, then the send sizes and positions read by
		// LoadExPrinterInfo. If LoadExPrinterInfo has not run, the DeleteContents defaults of 30,
		// 6, 20 and 5 are used.
		Figure pFigure = null;
		int iCnt = GetNumFigure();
		for (int i = 0;i<iCnt;i++) {
			pFigure= GetFigure(i);
			pFigure.SetRotate(Data);
			pFigure.SetBmpEx(iSendX,iSendY,SendPosX,SendPosY);
		}
	}

	/// <summary>
	///  拡張プリンタ情報取得
	/// </summary>
	/// <param name="lpszPathName">ＬＦＭファイルパス</param>
	public void LoadExPrinterInfo(String lpszPathName)
	{
		// Reads from the path passed in, not from m_strPathName. Missing keys give the same
		// defaults DeleteContents sets, so a file without these sections restores those values.
		CopyPrintFlag = GetPrivateProfileInt("PRINTSYSTEM", "COPYPRINT", 0, lpszPathName);
		RecordPrintFlag = GetPrivateProfileInt("PRINTSYSTEM", "RECORDPRINT", 0, lpszPathName);
		WpcFlag = GetPrivateProfileInt("PRINTSYSTEM", "WPC_SpaceCut", 0, lpszPathName);
		iSendX = GetPrivateProfileInt("PRINTSYSTEM", "SENDBYTE", 30, lpszPathName);
		iSendY = GetPrivateProfileInt("PRINTSYSTEM", "SENDLINE", 6, lpszPathName);
		SendPosX = GetPrivateProfileInt("PRINTSYSTEM", "SENDPOSX", 20, lpszPathName);
		SendPosY = GetPrivateProfileInt("PRINTSYSTEM", "SENDPOSY", 5, lpszPathName);
		BarMode = GetPrivateProfileInt("BARCODE", "BARMODE", 0, lpszPathName);
		BarEdit = GetPrivateProfileInt("BARCODE", "BAREDIT", 0, lpszPathName);
		BarFill = GetPrivateProfileInt("BARCODE", "BARFILL", 0, lpszPathName);
		String Work = GetPrivateProfileString("BARCODE", "CHECKBAR", "", lpszPathName);
		BarCheck = Work;
	}

	/// <summary>
	/// オブジェクトデータセット(インデックス指定)
	/// </summary>
	/// <param name="iCnt">インデックス</param>
	/// <param name="szData">データ</param>
	/// <returns>エラーコード</returns>
	public long SetObjData(int iCnt,String szData)	{
		// The index is the zero-based position in the list built by LoadLfm, that is, the file's
		// object number minus 1.
		long Result = 0;
		StringRef refData = new StringRef(szData);

		// カウンタが負の場合
		if (iCnt < 0)
		{
			Result = Integer.toUnsignedLong(Generate.CTL_E_BCP_NOFIELD);	// パラメータ間違い
			return Result;
		}

		// Figureを取得
		Figure pFigure = GetFigure(iCnt);
		if (pFigure == null)
		{
			Result = Integer.toUnsignedLong(Generate.CTL_E_BCP_NOFIELD);	// パラメータ間違い
			return Result;
		}

		// Figureがグラフィックで、ファイル名のチェックに失敗した場合
		if (pFigure.mFigMode == Generate.BMPFILE)
		{
			// The data is passed in as a StringRef and read back after the check. For a graphic,
			// the figure therefore receives whatever value CheckBitmapFilePath leaves in the
			// reference.
			if (Generate.CheckBitmapFilePath (m_strPathName, refData)  == false) {
				Result = Integer.toUnsignedLong(Generate.CTL_E_BCP_NOBITMAP);	// ビットマップファイル名間違い
				return Result;
			}
		}

		// The figure's own return value is not checked. Once the index and bitmap checks pass,
		// this method reports 0.
		pFigure.SetIssData (refData.getStringValue());
		return Result;
	}

	/// <summary>
	/// オブジェクトデータセット(フィールド名指定)
	/// </summary>
	/// <param name="lpField">フィールド名</param>
	/// <param name="szData">データ</param>
	/// <param name="Result">エラーコード</param>
	/// <returns>成功=true／失敗=false</returns>
	public boolean SetObjDataEx2(String lpField,String szData,LongRef Result){
		// Every figure whose field name equals lpField exactly, with case, receives the data, so
		// one name can fill several figures. The method returns true if at least one SetIssData
		// call succeeded.
		Result.setLongValue(0);
		boolean bRet =false,bRetN = false,bBitmap = true;
		Figure pFigure = null;
		String sFieldName = "";
		StringRef refData = new StringRef(szData);

		int iCnt = GetNumFigure();
		for (int i = 0;i<iCnt;i++) {
			pFigure = GetFigure(i);
			if (pFigure != null) {
				sFieldName = pFigure.GetFieldName();
				if (sFieldName.compareTo(lpField) ==0 ){
					// Figureがグラフィックで、ファイル名のチェックに失敗した場合
					if (pFigure.mFigMode == Generate.BMPFILE) {
						// A failed bitmap check records CTL_E_BCP_NOBITMAP and moves on to the
						// next figure. The same reference is reused, so later matches see any
						// change the check made to the data.
						bBitmap = Generate.CheckBitmapFilePath (m_strPathName, refData);
						if (!bBitmap) {
							Result.setLongValue(Generate.CTL_E_BCP_NOBITMAP);
							bBitmap = true;
							bRetN = false;
							bRet |= bRetN;
							continue;
						}
					}
					bRetN = pFigure.SetIssData(refData.getStringValue(), lpField);
					bRet |= bRetN;
				}
			}
		}
		// With no success, the code becomes CTL_E_BCP_NOFIELD unless a bitmap error was recorded.
		// A bitmap error stays in Result even when another figure succeeded and true is returned.
		if (!bRet && Result.getLongValue() != Generate.CTL_E_BCP_NOBITMAP) {
			Result.setLongValue(Generate.CTL_E_BCP_NOFIELD);
		}
		return bRet;
	}

	/// <summary>
	/// 傷サーマルドットチェック用コマンド構築
	/// </summary>
	/// <param name="pTrans">トランスブロック</param>
	/// <returns>常にtrue</returns>
	public boolean BadDotCheckCommand(TRANSBLOCK pTrans)
	{
		// This and the other fixed builders copy the encoded command at the block's current cursor
		// and then advance the cursor by a fixed Generate length constant, so that constant has to
		// equal the bytes written. The caller must supply a block with at least that much room.
		String strCommandData = String.valueOf(cTop) + "HD001,A" + String.valueOf(cLast1) + String.valueOf(cLast2);

		byte [] bsData = GetBytes(strCommandData, strCommandData.length(), null);

		System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);

		pTrans.BlockSize += Generate.BADDOT_CMD_LENGTH;
		return true;
	}

	/// <summary>
	/// リセットコマンド構築
	/// </summary>
	/// <param name="pTrans">トランスブロック</param>
	/// <returns>常にtrue</returns>
	public boolean PrinterResetCommand(TRANSBLOCK pTrans)
	{
		// The framing end is written before the command as well as after it, giving cLast1,
		// cLast2, cTop, "WR", cLast1, cLast2.
		String strCommandData = String.valueOf(cLast1) + String.valueOf(cLast2) + String.valueOf(cTop) + "WR" + String.valueOf(cLast1) + String.valueOf(cLast2);

		byte [] bsData = GetBytes(strCommandData, strCommandData.length(), null);

		System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);

		pTrans.BlockSize += Generate.PRINTER_RESET_CMD_LENGTH;
		return true;
	}

	/// <summary>
	/// ステータス要求コマンド構築
	/// </summary>
	/// <param name="pTrans">トランスブロック</param>
	/// <returns>常にtrue</returns>
	public boolean RequestStatusCommand(TRANSBLOCK pTrans)
	{
		// The status request is "WS" between the framing characters, and the cursor advances by
		// REQUEST_STATUS_CMD_LENGTH.
		String strCommandData = String.valueOf(cTop) + "WS" + String.valueOf(cLast1) + String.valueOf(cLast2);

		byte [] bsData = GetBytes(strCommandData, strCommandData.length(), null);

		System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);

		pTrans.BlockSize += Generate.REQUEST_STATUS_CMD_LENGTH;
		return true;
	}

	/// <summary>
	/// 印字指示コマンド構築
	/// </summary>
	/// <param name="IssueCount">発行枚数</param>
	/// <param name="CutInterval">カット間隔</param>
	/// <param name="pTrans">トランスブロック</param>
	/// <returns>常にtrue</returns>
	public boolean IssueCommand(int IssueCount, int CutInterval, TRANSBLOCK pTrans)
	{
		// The fields are a 4-digit issue count, a comma, and a 3-digit cut interval. Sensor, print
		// mode, speed, ribbon and rotation follow with no separators, and the command ends with a
		// literal 1. Count 1, interval 0, sensor 0, mode "C", speed 3, ribbon 0 and rotation 0
		// give "XS;I,0001,0000C3001". The values are expected to fit these widths, because the
		// cursor advances by the fixed ISSUE_CMD_LENGTH.
		String strCommandData = String.format("%1$cXS;I,%2$04d,%3$03d%4$d%5$s%6$d%7$d%8$d1%9$c%10$c",
													cTop,
													IssueCount,
													CutInterval,
													PInfo.piConfig.executeCmd.sensor,
													PInfo.piConfig.executeCmd.printMode,
													PInfo.piConfig.executeCmd.speed,
													PInfo.piConfig.executeCmd.ribon,
													PInfo.piConfig.executeCmd.rotation,
													cLast1,
													cLast2);

		byte []bsData = GetBytes(strCommandData, strCommandData.length(), null);
		System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);

		pTrans.BlockSize += Generate.ISSUE_CMD_LENGTH;
		return true;
	}

	/// <summary>
	/// 送りコマンド構築
	/// </summary>
	/// <param name="Cut">カット</param>
	/// <param name="pTrans">トランスブロック</param>
	/// <returns>常にtrue</returns>
	public boolean FeedCommand(long Cut,TRANSBLOCK pTrans)
	{
		// Sensor, the cut argument, print mode, speed and ribbon follow T with no separators.
		// Sensor 0, cut 1, mode "C", speed 3 and ribbon 0 give "T01C30".
		String strCommandData = String.format("%1$cT%2$d%3$d%4$s%5$d%6$d%7$c%8$c",
												cTop,
												PInfo.piConfig.executeCmd.sensor,
												Cut,
												PInfo.piConfig.executeCmd.printMode,
												PInfo.piConfig.executeCmd.speed,
												PInfo.piConfig.executeCmd.ribon,
												cLast1,
												cLast2);

		byte[] bsData = GetBytes(strCommandData, strCommandData.length(), null);

		System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);

		pTrans.BlockSize += Generate.FEED_CMD_LENGTH;
		return true;
	}

	/// <summary>
	/// 排紙コマンド構築
	/// </summary>
	/// <param name="pTrans">トランスブロック</param>
	/// <returns>常にtrue</returns>
	public boolean ExhaustCommand(TRANSBLOCK pTrans)
	{
		String strCommandData = String.format("%1$cIB%2$c%3$c",
												cTop,
												cLast1,
												cLast2);

		byte[] bsData = GetBytes(strCommandData, strCommandData.length(), null);

		System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);

		pTrans.BlockSize += Generate.EXHAUST_CMD_LENGTH;
		return true;
	}

	/// <summary>
	/// 前方向送りコマンド構築
	/// </summary>
	/// <param name="FeedCount">送り量</param>
	/// <param name="pTrans">トランスブロック</param>
	/// <returns>常にtrue</returns>
	public boolean ForwardFeedCommand(int FeedCount,TRANSBLOCK pTrans)
	{
		// U1 feeds forward and U2 feeds backward, by a count padded to 4 digits: 25 becomes
		// "U1;0025".
		String strCommandData = String.format("%1$cU1;%2$04d%3$c%4$c",
												cTop,
												FeedCount,
												cLast1,
												cLast2);

		byte[] bsData = GetBytes(strCommandData, strCommandData.length(), null);

		System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);

		pTrans.BlockSize += Generate.FORWARD_FEED_CMD_LENGTH;
		return true;
	}

	/// <summary>
	/// 後方向送りコマンド構築
	/// </summary>
	/// <param name="FeedCount">送り量</param>
	/// <param name="pTrans">トランスブロック</param>
	/// <returns>常にtrue</returns>
	public boolean BackwardFeedCommand(int FeedCount,TRANSBLOCK pTrans)
	{
		String strCommandData = String.format("%1$cU2;%2$04d%3$c%4$c",
												cTop,
												FeedCount,
												cLast1,
												cLast2);

		byte[] bsData = GetBytes(strCommandData, strCommandData.length(), null);

		System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);

		pTrans.BlockSize += Generate.BACKWARD_FEED_CMD_LENGTH;
		return true;
	}

	/// <summary>
	///  ラベルサイズ設定コマンド構築
	/// </summary>
	/// <param name="pTrans">トランスブロック</param>
	/// <returns>常にtrue</returns>
	public boolean SetLabelSize(TRANSBLOCK pTrans)
	{
		String strCommandData = "";

		// The pitch field widens to 5 digits above 9999. Because Pitch already includes Gap (see
		// LoadPrinterInfo), the third field, Pitch minus Gap, is the pitch as read from the file.
		if(PInfo.piConfig.LabelSize.Pitch > 9999) {
			// ５桁設定
			strCommandData = String.format("%1$cD%2$05d,%3$04d,%4$05d%5$c%6$c",
												cTop,
												PInfo.piConfig.LabelSize.Pitch,
												PInfo.piConfig.LabelSize.Width,
												PInfo.piConfig.LabelSize.Pitch-PInfo.piConfig.LabelSize.Gap,
												cLast1,
												cLast2);
		}
		else {
			// ４桁設定
			strCommandData = String.format("%1$cD%2$04d,%3$04d,%4$04d%5$c%6$c",
												cTop,
												PInfo.piConfig.LabelSize.Pitch,
												PInfo.piConfig.LabelSize.Width,
												PInfo.piConfig.LabelSize.Pitch-PInfo.piConfig.LabelSize.Gap,
												cLast1,
												cLast2);
		}

		byte [] bsData = GetBytes(strCommandData, strCommandData.length(), null);
		System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);

		// The four-digit form is 1 + "D" + 4 + "," + 4 + "," + 4 + 2 = 18 bytes, the five-digit one
		// 20. For example, Pitch 1530, Gap 30 and Width 1000 give "D1530,1000,1500".
		pTrans.BlockSize += bsData.length;
		return true;
	}

	/// <summary>
	/// 位置調整設定コマンド構築
	/// </summary>
	/// <param name="pTrans">トランスブロック</param>
	/// <returns>常にtrue</returns>
	public boolean SetPosAdjust(TRANSBLOCK pTrans)
	{
		// Each adjustment is sent as a sign followed by its absolute value, with 3 digits for feed
		// and cut and 2 for the stop position. FeedAdjust -5, CutAdjust 10 and StopPos 3 give
		// "AX;-005,+010,+03".
		String strCommandData = String.format("%1$cAX;%2$c%3$03d,%4$c%5$03d,%6$c%7$02d%8$c%9$c",
												cTop,
												PInfo.piConfig.PosAdjust.FeedAdjust < 0 ? '-' : '+',
												Math.abs(PInfo.piConfig.PosAdjust.FeedAdjust),
												PInfo.piConfig.PosAdjust.CutAdjust < 0 ? '-' : '+',
												Math.abs(PInfo.piConfig.PosAdjust.CutAdjust),
												PInfo.piConfig.PosAdjust.StopPos < 0 ? '-' : '+',
												Math.abs(PInfo.piConfig.PosAdjust.StopPos),
												cLast1,
												cLast2);

		byte [] bsData = GetBytes(strCommandData, strCommandData.length(), null);
		System.arraycopy(bsData,0,pTrans.pBlock,pTrans.BlockSize,bsData.length);

		pTrans.BlockSize += Generate.PADJUST_CMD_LENGTH;
		return true;
	}

	/// <summary>
	/// 濃度調整設定コマンド構築
	/// </summary>
	/// <param name="pTrans">トランスブロック</param>
	/// <returns>常にtrue</returns>
	public boolean SetDensAdjust(TRANSBLOCK pTrans)
	{
		String strCommandData = "";

		// Without the head flag, each density command is "AY;" plus a signed 2-digit value and
		// then 1 for the head side or 0 for the ribbon side; Direct 3 gives "AY;+03,1". With the
		// flag set, the Head value is appended after another comma and the longer
		// DADJUST_CMD_LENGTH2 is used.
		if (m_SetHeadAdjust == 0)
		{
			// ヘッド側の調整値送信
			strCommandData = String.format("%1$cAY;%2$c%3$02d,1%4$c%5$c",
												cTop,
												PInfo.piConfig.DensAdjust.Direct < 0 ? '-' : '+',
												Math.abs(PInfo.piConfig.DensAdjust.Direct),
												cLast1,
												cLast2);

			byte []bsData = GetBytes(strCommandData, strCommandData.length(), null);
			System.arraycopy(bsData,0,pTrans.pBlock,pTrans.BlockSize,bsData.length);
			pTrans.BlockSize += Generate.DADJUST_CMD_LENGTH;

			// iErrTypeが1でない場合、リボン側の調整値送信
			if (iErrType != 1) {
				strCommandData = String.format("%1$cAY;%2$c%3$02d,0%4$c%5$c",
													cTop,
													PInfo.piConfig.DensAdjust.Trans < 0 ? '-' : '+',
													Math.abs(PInfo.piConfig.DensAdjust.Trans),
													cLast1,
													cLast2);

				byte[] bData = GetBytes(strCommandData, strCommandData.length(), null);
				System.arraycopy(bData, 0, pTrans.pBlock, pTrans.BlockSize, bData.length);

				pTrans.BlockSize += Generate.DADJUST_CMD_LENGTH;
			}
		}
		else {
			// ヘッド側の調整値送信
			strCommandData = String.format("%1$cAY;%2$c%3$02d,1,%4$d%5$c%6$c",
												cTop,
												PInfo.piConfig.DensAdjust.Direct < 0 ? '-' : '+',
												Math.abs(PInfo.piConfig.DensAdjust.Direct),
												Math.abs(PInfo.piConfig.DensAdjust.Head),
												cLast1,
												cLast2);

			byte []bsData = GetBytes(strCommandData, strCommandData.length(), null);
			System.arraycopy(bsData,0,pTrans.pBlock,pTrans.BlockSize,bsData.length);

			pTrans.BlockSize += Generate.DADJUST_CMD_LENGTH2;

			// iErrTypeが1でない場合、リボン側の調整値送信
			if (iErrType != 1) {
				strCommandData = String.format("%1$cAY;%2$c%3$02d,0,%4$d%5$c%6$c",
													cTop,
													PInfo.piConfig.DensAdjust.Trans < 0 ? '-' : '+',
													Math.abs(PInfo.piConfig.DensAdjust.Trans),
													Math.abs(PInfo.piConfig.DensAdjust.Head),
													cLast1,
													cLast2);

				byte[] bData = GetBytes(strCommandData, strCommandData.length(), null);
				System.arraycopy(bData, 0, pTrans.pBlock, pTrans.BlockSize, bData.length);

				pTrans.BlockSize += Generate.DADJUST_CMD_LENGTH2;
			}

			// The flag is cleared after use, so the head value goes out only once per
			// SetHeadAdjustFlg(1). The next call sends the shorter form.
			m_SetHeadAdjust = 0;
		}

		return true;
	}

	/// <summary>
	/// イメージクリアコマンド構築
	/// </summary>
	/// <param name="pTrans">トランスブロック</param>
	/// <returns>常にtrue</returns>
	public boolean ClrImage(TRANSBLOCK pTrans)
	{
		// CreateSaveData writes this before the label size and again before the figure commands.
		// CreateSendData does the same only on a first send.
		String strCommandData = String.format("%1$cC%2$c%3$c", cTop, cLast1,cLast2);

		byte []bsData = GetBytes(strCommandData, strCommandData.length(), null);

		System.arraycopy(bsData,0,pTrans.pBlock,pTrans.BlockSize,bsData.length);

		pTrans.BlockSize += Generate.CLRIMAGE_CMD_LENGTH;
		return true;
	}

	/// <summary>
	/// 制御コード設定
	/// </summary>
	/// <param name="iCode">制御コード</param>
	public void SetCtlCode(int iCode) {
		// Any non-zero code selects brace framing and sets m_CtlCode to 1, which both send paths
		// pass to each figure's format and data commands. Zero restores ESC, line feed and NUL.
		if (iCode != 0) {
			cTop = '{';
			cLast1 = '|';
			cLast2 = '}';
			m_CtlCode = 1;
		}
		else {
			cTop = 0x1b;
			cLast1 = '\n';
			cLast2 = 0;
			m_CtlCode = 0;
		}
	}

	/// <summary>
	/// コマンドセットコマンド作成
	/// </summary>
	/// <param name="lpCmd">コマンド</param>
	/// <param name="pTrans">トランスブロック</param>
	/// <returns>成功=true／失敗=false</returns>
	public boolean SetSendCommand(String lpCmd, TRANSBLOCK pTrans)
	{
		// Unlike the fixed builders, the text is encoded with the current encoding, so multi-byte
		// characters are counted by their bytes.
		String strCommandData = String.format("%1$c%2$s%3$c%4$c",
												cTop,
												lpCmd,
												cLast1,
												cLast2);

		byte[] bsData;
		Charset code = GetCurrentEncoding();
		try {
			bsData = strCommandData.getBytes(code.name());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return false;
		}
		// A block too small for the bytes makes arraycopy throw. The exception is printed and
		// false is returned with BlockSize unchanged.
		try {
			System.arraycopy(bsData,0,pTrans.pBlock,pTrans.BlockSize,bsData.length);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// The advance is the encoded length: lpCmd's bytes and the 3 framing characters.
		pTrans.BlockSize += bsData.length;
		return true;
	}

	/// <summary>
	/// コマンドセットコマンド作成
	/// </summary>
	/// <param name="lpCmd">コマンド</param>
	/// <returns>常にtrue</returns>
	public  boolean SetSendCommand2(StringRef lpCmd)
	{
		// Only wraps the text in the framing characters and writes it back into the same
		// reference; no bytes are produced.
		String strCommandData = String.format("%1$c%2$s%3$c%4$c",
												cTop,
												lpCmd.getStringValue(),
												cLast1,
												cLast2);

		lpCmd.setStringValue(strCommandData);
		return true;
	}

	/// <summary>
	///  送信データ作成
	/// </summary>
	/// <param name="pCom">Comデータ</param>
	/// <param name="Barset">バーコード設定</param>
	/// <returns>エラーコード</returns>
	public  long CreateSendData(ComStruct pCom,BarSet Barset) {
		// pTrans starts null and is passed to LoadInsertData. That method ignores the passed block
		// and takes its own from pCom.
		TRANSBLOCK pTrans = null;
		long err = 0;
		Figure pFigure = null;
		// bFlag ends true only when the label size, position and density commands were all sent by
		// an earlier call. It decides whether insert position 1 is written.
		boolean bFlag = true;
		int iCmdSize = 0;
		int i = 0;

		// ラベルサイズ設定コマンド構築・送信
		bFlag &= PInfo.piConfig.GetLabelSizeSendState();

		// ラベルサイズ設定コマンドが既に出力されていなかったら
		boolean iFlag = PInfo.piConfig.GetLabelSizeSendState();
		int iInsertPosition = 0;
		// On a first send for this PInfo, insert 0, the image clear, the font setting and the
		// label size go out. The label-size state is then marked, so later calls skip this part
		// and the second image clear.
		if (iFlag == false)
		{
			// 差し込みデータ取得
			err = LoadInsertData(iInsertPosition, pCom, pTrans);
			if (err != 0) {
				return err;
			}

			// イメージクリア
			pTrans = pCom.GetTransBlock(Generate.CLRIMAGE_CMD_LENGTH);
			if (pTrans == null) {
				err = Integer.toUnsignedLong(Generate.CTL_E_BCP_MEMOVER);
				return(err);
			}
			ClrImage(pTrans);

			if (SetOpenTypeFontSetting(PInfo, pCom) == false)
			{
				err = Generate.CTL_E_BCP_MEMOVER;
				return err;
			}

			pTrans = pCom.GetTransBlock(20);
			if (pTrans == null) {
				err = Integer.toUnsignedLong(Generate.CTL_E_BCP_MEMOVER);
				return(err);
			}


			SetLabelSize(pTrans);
			PInfo.piConfig.SetLabelSizeSendState(true);
		}
		// 次の差し込み位置へ
		iInsertPosition++;

		// Insert positions advance even when nothing is written, so each keeps a fixed place.
		// Position 0 comes before the first clear, 1 after the adjustments, 2 after the second
		// clear, 3 before the figure data and 4 at the end.
		bFlag &= PInfo.piConfig.GetPosAdjSendState();

		// 位置調整設定コマンドが既に出力されていなかったら
		if (PInfo.piConfig.GetPosAdjSendState() == false)
		{
			pTrans = pCom.GetTransBlock(Generate.PADJUST_CMD_LENGTH);
			if (pTrans == null)
			{
				err = Integer.toUnsignedLong(Generate.CTL_E_BCP_MEMOVER);
				return(err);
			}

			SetPosAdjust(pTrans);
			PInfo.piConfig.SetPosAdjSendState(true);
		}

		bFlag &= PInfo.piConfig.GetDensAdjSendState();

		// 濃度調整設定コマンドが既に出力されていなかったら
		if (PInfo.piConfig.GetDensAdjSendState() == false)
		{

			// The block size must match what SetDensAdjust will write: one or two commands, each
			// in the long form when the head flag is set.
			int BlockSize = Generate.DADJUST_CMD_LENGTH;
			if (m_SetHeadAdjust == 1) {
				BlockSize = Generate.DADJUST_CMD_LENGTH2;
			}

			if (iErrType != 1) {
				pTrans = pCom.GetTransBlock(BlockSize*2);
				if (pTrans == null) {
					err = Integer.toUnsignedLong(Generate.CTL_E_BCP_MEMOVER);
					return(err);
				}
			} else {
				pTrans = pCom.GetTransBlock(BlockSize);
				if (pTrans == null) {
					err = Integer.toUnsignedLong(Generate.CTL_E_BCP_MEMOVER);
					return(err);
				}
			}

			SetDensAdjust(pTrans);
			PInfo.piConfig.SetDensAdjSendState(true);
		}


		// 位置調整設定コマンド、濃度調整設定コマンドが出力されていなかったら
		if (!bFlag)
		{
			// Insert 1 follows the adjustment commands only when at least one of the three
			// settings had not been sent before this call.
			err = LoadInsertData(iInsertPosition, pCom, pTrans);
			if (err != 0) {
				return err;
			}
		}

		// 次の差し込み位置へ
		iInsertPosition++;

		// イメージクリア
		if (iFlag == false)
		{
			// The second image clear and insert 2 happen only on a first send, after the
			// adjustment commands.
			pTrans = pCom.GetTransBlock(Generate.CLRIMAGE_CMD_LENGTH);
			if (pTrans == null) {
				err = Integer.toUnsignedLong(Generate.CTL_E_BCP_MEMOVER);
				return(err);
			}

			ClrImage(pTrans);
			// 差し込みデータ取得
			err = LoadInsertData(iInsertPosition,pCom, pTrans);
			if (err != 0) {
				return err;
			}
		}

		// 次の差し込み位置へ
		iInsertPosition++;

		// レイアウト(LFM)オブジェクト数分ループ
		int iCnt = GetNumFigure();
		// Records the first figure whose format command is written in this call; insert 3 is later
		// placed just before that figure's data.
		int iInsertIndex = -1;
		for (i = 0; i<iCnt; i++) {
			// オブジェクト取得
			pFigure = GetFigure(i);

			// LFMオブジェクトがフォーマットコマンドの送信状態でなかったら
			if (pFigure.GetFormatSendState() == false) {
				// フォーマットコマンドの送信サイズ取得
				iCmdSize = pFigure.GetSendFormatSize();

				// コマンドバッファが取得できなかったら
				pTrans = pCom.GetTransBlock(iCmdSize);
				// A block failure stops the loop. Figures already handled stay marked as sent, so
				// a later call continues with the rest.
				if (pTrans == null) {
					err = Integer.toUnsignedLong(Generate.CTL_E_BCP_MEMOVER);
					break;
				}
				if (iInsertIndex == -1) {
					iInsertIndex = i;
				}

				// LFMオブジェクトにコマンド送信用バッファを渡す
				pFigure.SetFormatCommand(m_CtlCode, pTrans, Barset, pCom);

				// LFMオブジェクトをフォーマットコマンドの送信完了状態にする
				pFigure.SetFormatSendState();
			}
		}

		if (err != 0) {
			return err;
		}

		for (i = 0;i<iCnt;i++) {
			// Figures whose data was already sent are sent again only when their mode lies between
			// LINE_FIELD and CIRCLE_FIELD and they report custom data 1. Every other figure sends
			// its data once.
			pFigure = GetFigure(i);
			// データ未送信、またはカスタムデータ指定の図形(モード1～4)なら送信
			if (pFigure.GetDataSendState() == false
					|| (pFigure.mFigMode >= Generate.LINE_FIELD && pFigure.mFigMode <= Generate.CIRCLE_FIELD && pFigure.GetCustomData() == 1)) {

				// If no format command was written in this call, insert 3 goes before the first
				// figure that sends data. Otherwise it is written only if the figure at
				// iInsertIndex also sends data here.
				if (iInsertIndex == -1 || iInsertIndex == i) {
					// 差し込みデータ取得
					err = LoadInsertData(iInsertPosition, pCom, pTrans);
					if (err != 0) {
						return err;
					}
					iInsertIndex = i;
				}

				if (pFigure.mFigMode == Generate.BMPFILE) {
					// Bitmap figures get the type set by SetGraphicType just before their data
					// command is built.
					pFigure.SetGraphicType(m_GraphicType);
				}

				pFigure.SetDataCommand(m_CtlCode, pTrans, Barset, pCom);
				pFigure.SetDataSendState();
			}
		}

		if(err !=0 ) {
			return err;
		}

		// 次の差し込み位置へ
		iInsertPosition++;

		// Insert 4 closes the sequence after all figure data.
		err = LoadInsertData(iInsertPosition, pCom, pTrans);

		if(err !=0 ) {
			return(err);
		}
		return(err);
	}

	/// <summary>
	/// 保存データ作成
	/// </summary>
	/// <param name="pCom">Comデータ</param>
	/// <param name="Barset">バーコード設定</param>
	/// <returns>エラーコード</returns>
	public long CreateSaveData(ComStruct pCom,BarSet Barset){
		// Writes the whole set every time. No send states are read or marked, and no insert data
		// or font setting is written.
		TRANSBLOCK pTrans = null;
		long err = 0;

		// イメージクリア
		pTrans = pCom.GetTransBlock(Generate.CLRIMAGE_CMD_LENGTH);
		if (pTrans == null) {
			err = Integer.toUnsignedLong(Generate.CTL_E_BCP_MEMOVER);
			return(err);
		}
		ClrImage(pTrans);

		pTrans = pCom.GetTransBlock(20);
		if (pTrans == null) {
			err = Integer.toUnsignedLong(Generate.CTL_E_BCP_MEMOVER);
			return(err);
		}

		SetLabelSize(pTrans);


		pTrans = pCom.GetTransBlock(Generate.PADJUST_CMD_LENGTH);
		if (pTrans == null)	{
			err = Integer.toUnsignedLong(Generate.CTL_E_BCP_MEMOVER);
			return(err);
		}
		SetPosAdjust(pTrans);


		// Uses the same sizing rule as CreateSendData so that SetDensAdjust fits. SetDensAdjust
		// clears the head flag, so a later send uses the short form.
		int BlockSize = Generate.DADJUST_CMD_LENGTH;
		if (m_SetHeadAdjust == 1) {
			BlockSize = Generate.DADJUST_CMD_LENGTH2;
		}
		if (iErrType != 1) {
			pTrans = pCom.GetTransBlock(BlockSize*2);
			if (pTrans == null) {
				err = Integer.toUnsignedLong(Generate.CTL_E_BCP_MEMOVER);
				return(err);
			}
		}
		else {
			pTrans = pCom.GetTransBlock(BlockSize);
			if (pTrans == null)	{
				err = Integer.toUnsignedLong(Generate.CTL_E_BCP_MEMOVER);
				return(err);
			}
		}
		SetDensAdjust(pTrans);

		pTrans = pCom.GetTransBlock(Generate.CLRIMAGE_CMD_LENGTH);
		if (pTrans == null) {
			err = Integer.toUnsignedLong(Generate.CTL_E_BCP_MEMOVER);
			return(err);
		}
		ClrImage(pTrans);

		// レイアウト(LFM)オブジェクト数分ループ
		int iCnt = GetNumFigure();
		int iInsertIndex = -1;
		Figure pFigure = null;
		int iCmdSize = 0;
		
		int i = 0;
		// Format commands go out for every figure, and a block failure stops here with
		// CTL_E_BCP_MEMOVER.
		for (i=0; i<iCnt; i++) {
			// オブジェクト取得
			pFigure = GetFigure(i);

			// フォーマットコマンドの送信サイズ取得
			iCmdSize = pFigure.GetSendFormatSize();

			// コマンドバッファが取得できなかったら
			pTrans = pCom.GetTransBlock(iCmdSize);
			if (pTrans == null) {
				err = Integer.toUnsignedLong(Generate.CTL_E_BCP_MEMOVER);
				break;
			}
			if (iInsertIndex == -1) {
				iInsertIndex = i;
			}

			// LFMオブジェクトにコマンド送信用バッファを渡す
			pFigure.SetFormatCommand(m_CtlCode, pTrans, Barset, pCom);
		}

		if(err !=0 ) {
			return err;
		}

		for (i=0; i<iCnt; i++) {
			pFigure = GetFigure(i);

			// Data is written only for figures without custom data 1, the opposite of the resend
			// rule in CreateSendData.
			if(pFigure.GetCustomData() != 1) {

				if (pFigure.mFigMode == Generate.BMPFILE) {
					pFigure.SetGraphicType(m_GraphicType);
				}

				pFigure.SetDataCommand(m_CtlCode, pTrans, Barset, pCom);
			}
		}

		return err;
	}

	/// <summary>
	///  差し込みデータセット
	/// </summary>
	/// <param name="Position">挿入位置</param>
	/// <param name="Data">設定データ</param>
	public void SetInsertData(int Position, String Data) throws Exception {
		try {
			// Positions 0 to 5 are valid; any other index throws ArrayIndexOutOfBoundsException,
			// which is rethrown unchanged. CreateSendData reads positions 0 to 4.
			aryInsertData[Position] = Data;
		} catch (Exception ex) {
			throw ex;
		}
	}

	/// <summary>
	/// 差し込みデータ取得
	/// </summary>
	/// <param name="Position">挿入位置</param>
	/// <param name="pCom">Comデータ</param>
	/// <param name="pTrans">Transデータ</param>
	/// <returns>エラーコード</returns>
	public long LoadInsertData(int Position, ComStruct pCom, TRANSBLOCK pTrans) {
		long Result = 0;
		// Position must be 0 to 5, or the array index throws. A null or empty entry writes nothing
		// and returns 0.
		String strInsertData = aryInsertData[Position];

		if (strInsertData == null || strInsertData.equals("")) {
			return Result;
		}

		// The first character is a marker and is never sent. When it is 0xf0a0, the rest is
		// encoded with the current encoding; otherwise Generate.StrToBytes converts it.
		String strTemp = strInsertData.substring(1);
		byte[] bsData;
		if (strInsertData.charAt(0) == 0xf0a0) {
			try {
				bsData = strTemp.getBytes(GetCurrentEncoding().name());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Result = Integer.toUnsignedLong(Generate.CTL_E_BCP_FORMAT);
				return Result;
			}
		}
		else {
			bsData = Generate.StrToBytes(strTemp,strTemp.length());
		}

		int iIndex = 0;
		while (bsData.length > iIndex) {
			byte[] buf;

			// Bytes go out in pieces of at most pCom.COMMANDSIZE, each in a fresh block: with
			// COMMANDSIZE 100, 250 bytes become blocks of 100, 100 and 50. A block failure returns
			// CTL_E_BCP_MEMOVER, and the earlier pieces stay written.
			buf = new byte[Math.min(pCom.COMMANDSIZE, bsData.length - iIndex)];

			pTrans = pCom.GetTransBlock(buf.length);
			if (pTrans == null) {
				Result = Integer.toUnsignedLong(Generate.CTL_E_BCP_MEMOVER);
				return Result;
			}
			System.arraycopy(bsData, iIndex, buf, 0, buf.length);
			System.arraycopy(buf, 0, pTrans.pBlock, pTrans.BlockSize, buf.length);
			pTrans.BlockSize += buf.length;
			iIndex = iIndex + buf.length;
		}

		return Result;
	}

	/// <summary>
	/// 差し込みデータクリア
	/// </summary>
	public void DelInsertData() {
		// Empties all six positions, so CreateSendData writes no insert data until SetInsertData
		// is called again.
		for (int i = 0; i< aryInsertData.length; i++) {
			aryInsertData[i] = "";
		}
	}

	/// <summary>
	/// グラフィック形式設定
	/// </summary>
	/// <param name="iType">グラフィック形式</param>
	public void SetGraphicType(int iType) {
		m_GraphicType = iType;
	}

	/// <summary>
	/// ヘッド調整フラグ設定
	/// </summary>
	/// <param name="iFlg">0:ヘッド調整値なし/1:ヘッド調整値あり</param>
	public void SetHeadAdjustFlg(int iFlg) {
		// The next SetDensAdjust consumes this flag and resets it to 0.
		m_SetHeadAdjust = iFlg;
	}

	private String GetPrivateProfileString(String AppName, String KeyName,
			String Default, String FileName) {
		// These private helpers forward to the interface given to the constructor. The public wish
		// methods below route through them, so this object can be used as a
		// Generate.ProfileInterface while still reading through the caller's implementation.
		return m_profInterface.wishGetPrivateProfileString(AppName, KeyName,
				Default, FileName);
	}

	private int GetPrivateProfileInt(String AppName, String KeyName,
			int Default, String FileName) {
		return m_profInterface.wishGetPrivateProfileInt(AppName, KeyName,
				Default, FileName);
	}

	private byte[] GetBytes(String szSourceString, int StringLength,
			Charset UseEncoding) {
		// Every fixed command builder here calls this with a null encoding; what that selects is
		// up to the interface.
		return m_profInterface.wishGetBytes(szSourceString, StringLength,
				UseEncoding);
	}

	private Charset GetCurrentEncoding() {
		return m_profInterface.wishGetCurrentEncoding();
	}

	@Override
	public int wishGetPrivateProfileInt(String AppName, String KeyName,
			int Default, String FileName) {
		return GetPrivateProfileInt(AppName, KeyName, Default, FileName);
	}

	@Override
	public String wishGetPrivateProfileString(String AppName, String KeyName,
			String Default, String FileName) {
		return GetPrivateProfileString(AppName, KeyName, Default, FileName);
	}

	@Override
	public byte[] wishGetBytes(String szSourceString, int StringLength,
			Charset UseEncoding) {
		return GetBytes(szSourceString, StringLength, UseEncoding);
	}

	@Override
	public Charset wishGetCurrentEncoding() {
		return GetCurrentEncoding();
	}

	@Override
	public boolean wishGenerateBarcode(String BarType, String CDType,
			StringBuilder lpData) {
		// Barcode generation is passed straight through to the constructor's interface.
		return m_profInterface.wishGenerateBarcode(BarType, CDType, lpData);
	}

	public boolean SetOpenTypeFontSetting(PrinterInfo pInfo, ComStruct pCom)
	{
		// Nothing is written unless Send is 1. Returning true here lets CreateSendData carry on.
		if (pInfo.piConfig.OtfSetting.Send != 1) {
			return true;
		}

		boolean Result = true;
		// Algorithm, unknown-character handling and character format follow "PS;" in that order,
		// so the defaults 0, 0 and 1 give "PS;0,0,1".
		String strCommandData = String.format("%1$cPS;%2$d,%3$d,%4$d%5$c%6$c",
												cTop,
												pInfo.piConfig.OtfSetting.Algorithm,
												pInfo.piConfig.OtfSetting.UnknownChar,
												pInfo.piConfig.OtfSetting.CharFormat,
												cLast1,
												cLast2);

		byte[] bsData = Generate.StrToBytes(strCommandData,strCommandData.length());
		TRANSBLOCK pTrans = null;
		// The block is requested at exactly the converted byte length. Only a failed request
		// returns false, which CreateSendData reports as CTL_E_BCP_MEMOVER.
		if ((pTrans = pCom.GetTransBlock(bsData.length)) == null) {
			Result = false;
		}
		else {
			System.arraycopy(bsData,0,pTrans.pBlock,pTrans.BlockSize,bsData.length);
			pTrans.BlockSize += bsData.length;
		}
		return Result;
	}

}
