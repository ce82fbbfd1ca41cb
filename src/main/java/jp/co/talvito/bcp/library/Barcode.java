/*
 * Turns one bar code object of a layout file into printer commands. LoadFigure fills the fields
 * from the object's extension entry and its sample data entry, and SetRotate supplies the rotation
 * table. SetFormatCommand then writes the XB command into a given send block. SetDataCommand
 * writes the RB command and splits it across blocks taken from ComStruct. Both builders read only
 * the stored fields, so LoadFigure must have succeeded first.
 */
package jp.co.talvito.bcp.library;

import java.io.UnsupportedEncodingException;

//---- クラスの定義 ----
/**
 * One-dimensional bar code figure (layout mode 5): an XB format command and an RB data command.
 */
class Barcode extends Figure {
	//====== クラス変数 ======
	protected BarRotate m_BarRotate = new BarRotate();	// 回転データ

	/**
	 * Printer type codes for the type letters Generate.JAN8 ('A') to Generate.INDUSTRIAL_2_OF_5
	 * ('V'), one character per letter.
	 */
	private static final String PRINTER_TYPES = "056789ACGHIJKLMN123B4O";

	/**
	 * These fields are filled by LoadFigure from fields A to O of the entry, in the order
	 * PostCode reads them. A number that fails to parse is stored as 0.
	 */
	protected char iCheckDigit = 0;		// Check Digit Add
	protected long Increment = 0;		// Increment Check
	protected int GuardBar = 0;			// Guard Bar Define
	protected int BarHeight = 0;
	protected char CDKind = 0;
	protected int Orientation = 0;
	protected int UnderChar = 0;
	protected int CharSpace = 0;			// 文字間ピッチ
	protected int WideSpace = 0;
	protected int NarrowSpace = 0;
	protected int WideBar = 0;
	protected int NarrowBar = 0;
	protected int BarLeng = 0;
	protected char BarKind = 0;

	//====== メソッド ======
	public Barcode(Generate.ProfileInterface p_in) { super(p_in); }

	// 作成したレーベルファイルよりファイルを読み込む
	// 戻り値：TRUE=正常
	//		：FALSE=読み込みエラー
	public boolean LoadFigure(int iCnt, String lpszPathName)
	{
		if (!super.LoadFigure(iCnt, lpszPathName))
			return false;

		String No = Integer.toString(iCnt);		// 読み込む番号を設定
		// The English section name is tried first and the Japanese one only when that entry is
		// missing or empty; if neither has the entry, the method returns false.
		String Work = GetPrivateProfileString("Extention", No, "", lpszPathName);
		if (Work.length() == 0) {
			Work = GetPrivateProfileString("拡張", No, "", lpszPathName);
		}
		if (Work.length() == 0)
			return false;

		//	A	バーコードタイプ (Generate.JAN8 .. Generate.INDUSTRIAL_2_OF_5)
		String str = Generate.GetOneFieldFromString(Work, 0);
		// Only the first character of field A is kept; an empty field leaves 0, which
		// SetFormatCommand later sends as type '0'.
		BarKind = (str.length() == 0) ? 0 : str.charAt(0);

		BarLeng = GetIntField(Work, 1);		//	B	バーコード長
		NarrowBar = GetIntField(Work, 2);	//	C	ナローバー幅 (モジュール幅)
		WideBar = GetIntField(Work, 3);		//	D	ワイドバー幅
		NarrowSpace = GetIntField(Work, 4);	//	E	ナロースペース幅
		WideSpace = GetIntField(Work, 5);	//	F	ワイドスペース幅
		CharSpace = GetIntField(Work, 6);	//	G	文字間ピッチ
		UnderChar = GetIntField(Work, 7);	//	H	バーコード下の文字
		BarHeight = GetIntField(Work, 8);	//	I	バーの高さ
		GuardBar = GetIntField(Work, 9);	//	J	ガードバーの長さ

		//	K	チェックデジットの付加 ('0' = none)
		str = Generate.GetOneFieldFromString(Work, 10);
		iCheckDigit = (str.length() == 0) ? 0 : str.charAt(0);

		//	L	種別 (Generate.MODULUS10 ..)
		str = Generate.GetOneFieldFromString(Work, 11);
		CDKind = (str.length() == 0) ? 0 : str.charAt(0);

		//	M	増減率設定の有無, N	増減率
		int iDat = GetIntField(Work, 12);
		// Field N is read only when field M is nonzero, so "0,5" gives an increment of 0.
		Increment = (iDat == 0) ? 0 : GetIntField(Work, 13);

		Orientation = GetIntField(Work, 14);	//	O	回転

		// 発行データのセクションを読み込む
		Work = GetPrivateProfileString("Sample", No, "", lpszPathName);
		if (Work.length() == 0) {
			Work = GetPrivateProfileString("データ", No, "", lpszPathName);
		}
		if (Work.length() == 0)
			return false;

		m_szIssData = Generate.GetOneFieldFromString(Work, 0);	// 発行データ
		super.CheckCrlf();

		return true;
	}

	/**
	 * Integer.parseInt neither trims nor skips characters, so an empty field, " 12" and "12a" all
	 * give 0.
	 */
	private static int GetIntField(String Work, int iField)
	{
		try {
			return Integer.parseInt(Generate.GetOneFieldFromString(Work, iField));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// 回転データを保存
	public void SetRotate(BarRotate Data)
	{
		m_BarRotate.Rotate0 = Data.Rotate0;
		m_BarRotate.Rotate90 = Data.Rotate90;
		m_BarRotate.Rotate180 = Data.Rotate180;
		m_BarRotate.Rotate270 = Data.Rotate270;
	}

	/**
	 * True for MSI, ITF, Code 39, Code 39 full ASCII, NW-7 and Industrial 2 of 5, whose command
	 * gives narrow and wide bars and spaces instead of one module width.
	 */
	private boolean IsWideNarrowType()
	{
		// Relies on the wide/narrow types holding consecutive letters from Generate.MSI up to
		// Generate.INDUSTRIAL_2_OF_5.
		return BarKind >= Generate.MSI && BarKind <= Generate.INDUSTRIAL_2_OF_5;
	}

	// 印字形式コマンド作成：１ラベル単位
	public boolean SetFormatCommand(int iCode, TRANSBLOCK pTrans, BarSet Barset, ComStruct pCom)
	{
		super.SetCtlCode(iCode);

		StartPosition spPos = new StartPosition(0, 0);
		// The start position comes from Orientation, the field rect and the rotation table; later
		// its Y takes five digits only above 9999, so pY 400 gives "0400" and pY 12345 gives
		// "12345", while X always takes four.
		super.SetXYPos(Orientation, mFieldRect, m_BarRotate, spPos);

		// 'A' gives index 0 and 'V' gives index 21, the string's last character; anything outside
		// that range, including an unset BarKind of 0, becomes '0'.
		int iType = BarKind - Generate.JAN8;
		char cType = (iType >= 0 && iType < PRINTER_TYPES.length()) ? PRINTER_TYPES.charAt(iType) : '0';
		// The library writes any check digit into the data itself, so the printer is told the
		// data already holds it.
		String strHead = String.format((spPos.pY > 9999) ? "%1$cXB%2$02d;%3$04d,%4$05d,%5$c,1,"
				: "%1$cXB%2$02d;%3$04d,%4$04d,%5$c,1,", cTop, m_ObjID, spPos.pX, spPos.pY, cType);
		// A sign plus ten digits of magnitude: -5 gives "-0000000005" and 0 gives "+0000000000".
		String strIncrement = String.format("%1$c%2$010d", (Increment < 0 ? '-' : '+'), Math.abs(Increment));
		String strCommandData;
		// The wide/narrow form sends the narrow bar, narrow space, wide bar, wide space and pitch;
		// the other form sends a single module width and a three-digit guard bar length instead.
		if (IsWideNarrowType()) {
			strCommandData = strHead + String.format("%1$02d,%2$02d,%3$02d,%4$02d,%5$02d,%6$d,%7$04d,%8$s,%9$d%10$c%11$c",
					NarrowBar, NarrowSpace, WideBar, WideSpace, CharSpace, Orientation, BarHeight,
					strIncrement, UnderChar, cLast1, cLast2);
		} else {
			strCommandData = strHead + String.format("%1$02d,%2$d,%3$04d,%4$s,%5$03d,%6$d%7$c%8$c",
					NarrowBar, Orientation, BarHeight, strIncrement, GuardBar, UnderChar, cLast1, cLast2);
		}

		byte[] bsData = GetBytes(strCommandData, strCommandData.length(), null);
		// pTrans must have bsData.length bytes free after BlockSize, or arraycopy throws.
		System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
		pTrans.BlockSize += bsData.length;		// コマンドサイズ
		return true;
	}

	// データコマンド作成：１ラベル単位
	public boolean SetDataCommand(int iCode, TRANSBLOCK wpTrans, BarSet Barset, ComStruct pCom)
	{
		super.SetCtlCode(iCode);

		// Because each call restarts from the loaded data, the RB data is rebuilt every time; a K
		// field of '0' or an empty one skips the check digit step.
		m_szIssData2 = m_szIssData;
		if (iCheckDigit != 0 && iCheckDigit != '0') {
			SetCheckDigit(CDKind);	// CD設定
		}

		String strCommandData = String.format("%1$cRB%2$02d;%3$s%4$c%5$c",
				cTop, m_ObjID, m_szIssData2, cLast1, cLast2);

		byte[] bsData;
		try {
			// Unlike the format command, the data is encoded with the current encoding; if that
			// fails the method returns false and adds nothing.
			bsData = strCommandData.getBytes(GetCurrentEncoding().name());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}

		// 送信ブロックに保存する (COMMANDSIZE ごとに分割)
		byte[] buf;
		// Splits the bytes into chunks of at most COMMANDSIZE, each requested from GetTransBlock
		// with its own length: 250 bytes with a size of 100 go as 100, 100 and 50.
		for (int iIndex = 0; bsData.length > iIndex; iIndex += buf.length) {
			buf = new byte[Math.min(pCom.COMMANDSIZE, bsData.length - iIndex)];
			TRANSBLOCK pTrans = pCom.GetTransBlock(buf.length);
			System.arraycopy(bsData, iIndex, buf, 0, buf.length);
			System.arraycopy(buf, 0, pTrans.pBlock, pTrans.BlockSize, buf.length);
			pTrans.BlockSize += buf.length;
		}
		return true;
	}

	// コマンドサイズの取得: the long form, which also holds a five-digit Y
	public int GetSendFormatSize() {
		return IsWideNarrowType() ? Generate.BARCODE2_FORMAT_CMD_LENGTH : Generate.BARCODE1_FORMAT_CMD_LENGTH;
	}

	// オブジェクトのＩＤをチェック
	public int CheckObjID() { return 3; }			// バーコード用ID
}
