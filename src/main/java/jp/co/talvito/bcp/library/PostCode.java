/*
 * Builds printer commands for one postal barcode field on a label. LoadFigure must run first: it
 * reads the bar settings and the print data from the label file into fields. SetFormatCommand then
 * appends a position-and-bar-style command to a transmit block, and SetDataCommand appends the
 * data command. SetRotate supplies the rotation data used to place the field. GetSendFormatSize
 * and GetSendDataSize give the byte counts of the two commands.
 */
package jp.co.talvito.bcp.library;

import java.io.UnsupportedEncodingException;

//---- クラスの定義 ----
class PostCode extends Figure {
	//====== クラス変数 ======
	protected BarRotate m_BarRotate = new BarRotate();	// 回転データ

	protected char iCheckDigit = 0;		// Check Digit Add
	protected long Increment = 0;		// Increment Check
	protected int GuardBar = 0;			// Guard Bar Define
	protected int BarHeight = 0;
	protected char CDKind = 0;
	/**
	 * Used twice by SetFormatCommand: to compute the start position and as the single rotation
	 * digit in the format command.
	 */
	protected int Orientation = 0;
	protected int UnderChar = 0;
	protected int CharSpace = 0;			// 文字間ピッチ
	protected int WideSpace = 0;
	protected int NarrowSpace = 0;
	protected int WideBar = 0;
	protected int NarrowBar = 0;
	protected int BarLeng = 0;
	/**
	 * Holds the character code of the first character of field A, not a parsed number; for example
	 * '0' is stored as 0x30, which selects 'R' in the format command.
	 */
	protected int BarKind = 0;

	//====== メソッド ======
	public PostCode(Generate.ProfileInterface p_in) { super(p_in); }

	// 作成したレーベルファイルよりファイルを読み込む
	// 戻り値：TRUE=正常
	//		：FALSE=読み込みエラー
	public boolean LoadFigure(int iCnt, String lpszPathName)
	{
		String No = "";
		String Work = "";
		boolean iRet = true;
		// The base class reads the common figure data first; if that fails, no barcode fields are
		// read.
		iRet = super.LoadFigure(iCnt, lpszPathName);
		if (!iRet)
			return false;
		
		No = Integer.toString(iCnt);		// 読み込む番号を設定
		// The key is the figure number as text, for example "3" for iCnt 3. The English section
		// name is tried first and the Japanese one is used when it is empty; if both are empty,
		// loading fails.
		Work = GetPrivateProfileString("Extention", No, "", lpszPathName);	
		if(Work.length() == 0){
			Work = GetPrivateProfileString("拡張", No, "", lpszPathName);
		}
		if (Work.length() == 0)
			return false;

		//	A	バーコードタイプ
		String str = Generate.GetOneFieldFromString(Work, 0);
		try{
			// Keeps only the first character's code, so "0" becomes 0x30.
			BarKind = str.charAt(0);
		}catch(NumberFormatException e){
			BarKind = 0;
		}
		
		//	B	バーコード長
		str = Generate.GetOneFieldFromString(Work, 1);
		try{
			BarLeng = Integer.parseInt(str);
		}catch(NumberFormatException e){
			BarLeng = 0;
		}

		//	C	the width of the narrow bars
		str = Generate.GetOneFieldFromString(Work, 2);
		try{
			NarrowBar = Integer.parseInt(str);
		}catch(NumberFormatException e){
			NarrowBar = 0;
		}

		//	D	the width of the wide bars
		str = Generate.GetOneFieldFromString(Work, 3);
		try{
			WideBar = Integer.parseInt(str);
		}catch(NumberFormatException e){
			WideBar = 0;
		}

		//	E	ナロースペースの幅
		str = Generate.GetOneFieldFromString(Work, 4);
		try{
			NarrowSpace = Integer.parseInt(str);
		}catch(NumberFormatException e){
			NarrowSpace = 0;
		}

		//	F	ワイドスペースの幅
		str = Generate.GetOneFieldFromString(Work, 5);
		try{
			WideSpace = Integer.parseInt(str);
		}catch(NumberFormatException e){
			WideSpace = 0;
		}

		//	G	文字間ピッチ
		str = Generate.GetOneFieldFromString(Work, 6);
		try{
			CharSpace = Integer.parseInt(str);
		}catch(NumberFormatException e){
			CharSpace = 0;
		}
		
		//	H	バーコード下の文字
		str = Generate.GetOneFieldFromString(Work, 7);
		try{
			UnderChar = Integer.parseInt(str);
		}catch(NumberFormatException e){
			UnderChar = 0;
		}

		//	I	バーの高さ
		str = Generate.GetOneFieldFromString(Work, 8);
		try{
			BarHeight = Integer.parseInt(str);
		}catch(NumberFormatException e){
			BarHeight = 0;
		}

		//	J	ガードバーの幅
		str = Generate.GetOneFieldFromString(Work, 9);
		try{
			GuardBar = Integer.parseInt(str);
		}catch(NumberFormatException e){
			GuardBar = 0;
		}

		//	K	チェックデジットの付加
		str = Generate.GetOneFieldFromString(Work, 10);
		// Fields K and L keep only their first character as a char and are not parsed as numbers.
		iCheckDigit = str.charAt(0);

		//	L	種別
		str = Generate.GetOneFieldFromString(Work, 11);
		CDKind = str.charAt(0);

		//	M	増減率設定の有無
		str = Generate.GetOneFieldFromString(Work, 12);
		// Field M acts as a switch: when it is 0 or not numeric, field N is ignored and Increment
		// stays 0.
		int iDat;
		try{
			iDat = Integer.parseInt(str);
		}catch(NumberFormatException e){
			iDat = 0;
		}

		//	N	増減率
		str = Generate.GetOneFieldFromString(Work, 13);
		try{
			Increment = (iDat == 0) ? 0 : Integer.parseInt(str);
		}catch(NumberFormatException e){
			Increment = 0;
		}


		//	O	回転
		str = Generate.GetOneFieldFromString(Work, 14);
		try{
			Orientation = Integer.parseInt(str);
		}catch(NumberFormatException e){
			Orientation = 0;
		}

		// 発行データのセクションを読み込む
		Work = GetPrivateProfileString("Sample", No, "", lpszPathName);

		//	日本語のセクション名の場合
		if(Work.length() == 0){
			// The print data uses the same English-then-Japanese section fallback as the settings
			// above.
			Work = GetPrivateProfileString("データ", No, "", lpszPathName);
		}
		if (Work.length() == 0)
			return false;
		
		// Only the first field of the data entry becomes the print data, which SetDataCommand
		// sends later.
		m_szIssData = Generate.GetOneFieldFromString(Work, 0);	// 発行データ
		super.CheckCrlf();

		return true;
	}

	// 回転データを保存
	// 引数：回転データ
	public void SetRotate(BarRotate Data)
	{
		// Copies the four rotation values one by one into this object's own m_BarRotate, which
		// SetFormatCommand passes to SetXYPos.
		m_BarRotate.Rotate0 = Data.Rotate0;
		m_BarRotate.Rotate90 = Data.Rotate90;
		m_BarRotate.Rotate180 = Data.Rotate180;
		m_BarRotate.Rotate270 = Data.Rotate270;
	}

	// 印字形式コマンド作成：１ラベル単位
	// 操作概要：印字形式コマンドを作成する
	// 引数：iCode  :コントロールコード
	//     ：pTrans :送信用バッファ
	//     ：Barset :発行パラメータ
	//     ：pCom   :送信情報
	// 戻り値：TRUE=正常終了
	//       ：FALSE=異常
	public boolean SetFormatCommand(int iCode, TRANSBLOCK pTrans, BarSet Barset, ComStruct pCom)
	{
		String strCommandData = "";
		
		// 先頭のコントロールコードを設定する
		super.SetCtlCode(iCode);
		
		// SetXYPos fills in spPos from the orientation, the field rectangle and the rotation data.
		StartPosition spPos = new StartPosition(0, 0);
		// スタート位置を設定
		super.SetXYPos(Orientation, mFieldRect, m_BarRotate, spPos);

		// Y values above 9999 get a five-digit zero-padded field, for example 10000 gives "10000";
		// smaller values are padded to four digits, for example 25 gives "0025".
		if ( spPos.pY > 9999 ) {
			strCommandData = String.format( "%1$cXB%2$02d;%3$04d,%4$05d,%5$c,3,%6$02d,%7$d,%8$04d%9$c%10$c",
				cTop, m_ObjID, spPos.pX, spPos.pY,
				((BarKind == 0x30) ? 'R' : 'S'), NarrowBar, Orientation, BarHeight,
				cLast1, cLast2);
		} else {
			strCommandData = String.format( "%1$cXB%2$02d;%3$04d,%4$04d,%5$c,3,%6$02d,%7$d,%8$04d%9$c%10$c",
				cTop, m_ObjID, spPos.pX, spPos.pY,
				((BarKind == 0x30) ? 'R' : 'S'), NarrowBar, Orientation, BarHeight,
				cLast1, cLast2);
		}


		// The bytes are appended at the block's current BlockSize, so pBlock must have room past
		// that offset for the whole command.
		byte[] bsData = GetBytes(strCommandData, strCommandData.length(), null);

		// コマンドをコピーする
		System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
		// 31 is the four-digit layout: 1+2+2+1+4+1+4+1+1+3+2+1+1+1+4+2; a five-digit Y adds one.
		pTrans.BlockSize += bsData.length;		// コマンドサイズ

		return true;
	}

	// データコマンド作成：１ラベル単位
	// 操作概要：データコマンドを作成する
	// 引数：iCode  :コントロールコード
	//     ：wpTrans:送信用バッファ
	//     ：Barset :発行パラメータ
	//     ：pCom   :送信情報
	// 戻り値：TRUE=正常終了
	//       ：FALSE=異常
	public boolean SetDataCommand(int iCode, TRANSBLOCK wpTrans, BarSet Barset, ComStruct pCom)
	{
		// 先頭のコントロールコードを設定する
		super.SetCtlCode(iCode);

		byte[] bsData;

		// GetSendDataSize later measures m_szIssData2.
		m_szIssData2 = m_szIssData;

		// 発行データコマンドを作成
		String strCommandData = String.format("%1$cRB%2$02d;%3$s%4$c%5$c",
				cTop, m_ObjID, m_szIssData2,
				cLast1, cLast2);

		// If the current encoding is not supported, the method prints the stack trace and returns
		// false, and nothing is added to any block.
		try {
			bsData = strCommandData.getBytes(GetCurrentEncoding().name());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}

		// 送信ブロックに保存する
		byte[] buf;
		int iIndex = 0;
		// Splits the encoded command into chunks of at most pCom.COMMANDSIZE bytes, and each chunk
		// gets its own block from GetTransBlock. For example, 250 bytes with COMMANDSIZE 100 are
		// sent as 100, 100 and 50.
		while (bsData.length > iIndex) {
			buf = new byte[ Math.min(pCom.COMMANDSIZE, bsData.length - iIndex) ];
			TRANSBLOCK pTrans = pCom.GetTransBlock(buf.length);
			System.arraycopy(bsData, iIndex, buf, 0, buf.length);
			System.arraycopy(buf, 0, pTrans.pBlock, pTrans.BlockSize, buf.length);
			pTrans.BlockSize += buf.length;

			iIndex = iIndex + buf.length;
		}

		return true;
	}

	// コマンドサイズの取得
	// 戻り値：コマンドのサイズ
	public int GetSendFormatSize() {
		// A constant, equal to the five-digit-Y layout (31 plus one) that SetFormatCommand builds.
		return 32;
	}

	// データ部分のサイズを取得
	public int GetSendDataSize() {
		byte[] buf = null;

		try {
			buf = m_szIssData2.getBytes(GetCurrentEncoding().name());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (buf == null) buf = new byte[0];

		// The 8 extra bytes are the data command's wrapper: cTop, "RB", the two-digit ID, ";",
		// cLast1 and cLast2. For example, 4 bytes of data give 12; if encoding fails, only 8 is
		// returned.
		return buf.length + 8;
	}

	// オブジェクトのＩＤをチェック
	public int CheckObjID() { return 3; }			// バーコード用ID
}
