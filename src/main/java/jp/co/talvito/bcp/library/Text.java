/*
 * Reads one text field's settings from a profile-style file and turns them into printer command
 * strings, as a subclass of Figure. LoadFigure fills the fields from the extension,
 * print-extension and sample sections. SetFormatCommand works out a print position from font
 * metrics and the field rectangle through CharTurnPos, then writes a raster (PC) or outline (PV)
 * format command. SetDataCommand copies the sample text into m_szIssData2, applies check digit,
 * decoration and trimming, and sends an RC or RV data command. selectFont picks raster or outline
 * in every builder, and LoadFigure must run before any of them because they only read the fields
 * it sets.
 */
package jp.co.talvito.bcp.library;

import java.io.UnsupportedEncodingException;

/*
 *   グラフィック系ファイル内　拡張部構造体
 */
class Text extends Figure
{
	/**
	 * Filled by CharTurnPos during SetFormatCommand and then passed by value to the raster or
	 * outline format builder.
	 */
	IntRef m_PrnPosX = new IntRef(0);							//配置Ｘ座標
	IntRef m_PrnPosY = new IntRef(0);							//配置Ｙ座標
	int BackHeight = 0;						//背景縦幅
	int BackWidth = 0;						//背景横幅
	/**
	 * Width limit in columns for SetCharPosition, where a multi-byte character counts as two; a
	 * value of 0 (also the parse-failure default) trims the data to an empty string.
	 */
	int charlen = 0;							//文字欄長さ
	int yDoubleStrike = 0;					//縦二重打指定
	int xDoubleStrike = 0;					//横二重打指定

	//	印刷方向
	int kyou = 0;							//行送り文字設定
	/**
	 * First character of field 5 of the print-extension section; 'B' means no background size is
	 * read or sent, 'C' sends the width only, and any other letter sends both width and height.
	 */
	char Back = 0;							//背景
	int RotateString = 0;					//方向（行送り不可指定）
	int RotateChar = 0;						//方向（行送り可能指定）
	int rotaLine = 0;						//行方向
	int rotaChar = 0;						//文字方向
	//	内容加工
	char cData = 0;							//データ構造指定
	/**
	 * Either 0 or a backslash, set when field 20 is nonzero; DecorateCharField puts it in front of
	 * the data.
	 */
	char cTop1 = 0;							//先頭記号
	/**
	 * Only ever 0 or 3 after loading; nonzero turns on comma grouping in DecorateCharField.
	 */
	int iDelimita = 0;						//計数区切り
	int iDecimal = 0;						//小数点桁数
	char iCheckDigit = 0;					//チェックデジット
	long Increment = 0L;					//インクリメント、デクリメント値
	/**
	 * True for any field-11 text other than exactly "0"; it decides whether fields 12 to 22 are
	 * read and whether DecorateCharField runs.
	 */
	boolean NumFlag = false;					//加工特殊処理フラグ
	int Interval = 0;						//文字間隔
	/**
	 * Alignment code capped at 2 on load (e.g. "5" becomes 2); CharTurnPos treats 1 and 3 as
	 * centre and 2 as far edge, and the format commands send DrawFlag + 1 after "P".
	 */
	int DrawFlag = 0;						//文字打ち出し位置
	int CharType = 0;						//ＪＩＳＸ０２０８文字タイプ
	int ZeroSup = 0;							//ゼロサプレス
	//	フォント
	String ySize = null;								//縦フォントサイズ
	String xSize = null;								//横フォントサイズ
	String Font = null;
	/**
	 * 0 selects a raster font, any other value an outline font; this switches object ID, command
	 * letters, size handling and buffer sizes.
	 */
	int selectFont = 0;
	String OtfFileName = null;
	int OtfFileExt = 0;
	int OtfDrive = 0;
	int OtfDirection = 0;

	public Text(Generate.ProfileInterface profileinterface)
	{
		super(profileinterface);
	}

	@Override
	protected void finalize()
	{
		// 動作なし
	}

	/********************************************************************
	 *
	 *  教示ファイルから拡張部及び文字固有部のフォーマットデータを読み込む
	 *
	 *   int iCnt				;行頭番号
	 *
	 *   String lpszPathName		;ファイルパス
	 *
	 *********************************************************************/
	@Override
	public boolean LoadFigure(int iCnt, String lpszPathName)
	{

		boolean iRet = true;

		// The base class loads the common part of the record first; if that fails none of the
		// fields here are touched.
		iRet = super.LoadFigure(iCnt, lpszPathName);
		//	各項目の固有部のフォーマットデータを読み込む

		if (!iRet)
		{
			return false;
		}

		//	拡張部の読み込み
		//	拡張部のセクション名を設定
		String EXTSECTION = "Extention";
		//	行頭番号を文字列へ変換
		String No = Integer.toString(iCnt);
		//	設定ファイルを読み込む
		String Work = GetPrivateProfileString(EXTSECTION, No, "", lpszPathName);
		// The English section name is tried first and the Japanese one only when it yields an
		// empty string; if both are empty the load fails before any extension field is set.
		if (0 == Work.length())
		{
			Work = GetPrivateProfileString("拡張", No, "", lpszPathName);
		}
		if (0 == Work.length())
		{
			return false;
		}
		// Fields are picked by position in the comma-style line; each numeric field falls back to
		// 0 when it does not parse.
		String strField = Generate.GetOneFieldFromString(Work, 0);
		try
		{
			charlen = Integer.parseInt(strField);
		}
		catch (NumberFormatException e)
		{
			charlen = 0;
		}
		strField = Generate.GetOneFieldFromString(Work, 4);
		try
		{
			// The field is parsed twice, once to test and once to keep; a value of "7" is stored
			// as 2, and negative values pass through unchanged.
			DrawFlag = (Integer.parseInt(strField) > 2) ? 2 : Integer.parseInt(strField);
		}
		catch (NumberFormatException e)
		{
			DrawFlag = 0;
		}
		strField = Generate.GetOneFieldFromString(Work, 7);
		try
		{
			kyou = Integer.parseInt(strField);
		}
		catch (NumberFormatException e)
		{
			kyou = 0;
		}
		strField = Generate.GetOneFieldFromString(Work, 9);
		try
		{
			rotaLine = Integer.parseInt(strField);
		}
		catch (NumberFormatException e)
		{
			rotaLine = 0;
		}
		// The Rotate* copies are the values written into the commands. rotaLine and rotaChar
		// drive positioning and the font-size swap.
		RotateString = rotaLine;
		strField = Generate.GetOneFieldFromString(Work, 10);
		try
		{
			rotaChar = Integer.parseInt(strField);
		}
		catch (NumberFormatException e)
		{
			rotaChar = 0;
		}
		RotateChar = rotaChar;
		strField = Generate.GetOneFieldFromString(Work, 11);
		if ((strField.compareTo("0")) == 0)
		{
			NumFlag = false;
		}
		else
		{
			NumFlag = true;
		}
		// When NumFlag is false, the decoration fields keep the values they had before this call,
		// which for a fresh object are all 0.
		if (NumFlag)
		{
			strField = Generate.GetOneFieldFromString(Work, 12);
			try
			{
				ZeroSup = Integer.parseInt(strField);
			}
			catch (NumberFormatException e)
			{
				ZeroSup = 0;
			}
			int iDat;
			strField = Generate.GetOneFieldFromString(Work, 13);
			try
			{
				iDat = Integer.parseInt(strField);
			}
			catch (NumberFormatException e)
			{
				iDat = 0;
			}
			strField = Generate.GetOneFieldFromString(Work, 14);
			// Each option below is paired: an enable flag in one field and its value in the next,
			// so the value is only taken when its flag is nonzero.
			iCheckDigit = (iDat == 0) ? 0 : strField.charAt(0);
			strField = Generate.GetOneFieldFromString(Work, 15);
			try
			{
				iDat = Integer.parseInt(strField);
			}
			catch (NumberFormatException e)
			{
				iDat = 0;
			}

			strField = Generate.GetOneFieldFromString(Work, 16);
			try
			{
				Increment = (iDat == 0) ? 0L : Long.parseLong(strField);

			}
			catch (NumberFormatException e)
			{
				Increment = 0L;
			}
			strField = Generate.GetOneFieldFromString(Work, 17);
			try
			{
				iDat = Integer.parseInt(strField);
			}
			catch (NumberFormatException e)
			{
				iDat = 0;
			}

			strField = Generate.GetOneFieldFromString(Work, 18);
			try
			{
				iDecimal = (iDat == 0) ? 0 : Integer.parseInt(strField);
			}
			catch (NumberFormatException e)
			{
				iDecimal = 0;
			}
			strField = Generate.GetOneFieldFromString(Work, 19);
			try
			{
				iDat = Integer.parseInt(strField);
			}
			catch (NumberFormatException e)
			{
				iDat = 0;
			}

			// The delimiter field only switches grouping on; the group size used later is always
			// three digits.
			iDelimita = (iDat == 0) ? 0 : 3;
			strField = Generate.GetOneFieldFromString(Work, 20);
			try
			{
				iDat = Integer.parseInt(strField);
			}
			catch (NumberFormatException e)
			{
				iDat = 0;
			}
			cTop1 = (iDat == 0) ? 0 : '\\';
			strField = Generate.GetOneFieldFromString(Work, 21);
			try
			{
				iDat = Integer.parseInt(strField);
			}
			catch (NumberFormatException e)
			{
				iDat = 0;
			}
			strField = Generate.GetOneFieldFromString(Work, 22);
			cData = (iDat == 0) ? 0 : strField.charAt(0);
			//	加工後の処理
			if (((iCheckDigit != 0) | (iDecimal != 0) | (cData != 0) | (iDelimita != 0) | (cTop1 != 0)) != false)
			{
				Increment = 0L;
			}
			if (((ZeroSup != 0) | (iDecimal != 0) | (cData != 0) | (iDelimita != 0) | (cTop1 != 0)) != false)
			{
				iCheckDigit = 0;
			}
			if (((iDecimal != 0) | (iDelimita != 0) | (cTop1 != 0)) != false)
			{
				cData = 0;
			}
		}
		//	各項目拡張部のフォーマットデータを読み込む
		//	拡張部のセクション名を設定
		EXTSECTION = "PREXTENTION";
		//	設定ファイルを読み込む
		Work = GetPrivateProfileString(EXTSECTION, No, "", lpszPathName);

		strField = Generate.GetOneFieldFromString(Work, 0);
		try
		{
			selectFont = Integer.parseInt(strField);
		}
		catch (NumberFormatException e)
		{
			selectFont = 0;
		}
		Font = Generate.GetOneFieldFromString(Work, 1);
		xSize = Generate.GetOneFieldFromString(Work, 2);
		ySize = Generate.GetOneFieldFromString(Work, 3);
		strField = Generate.GetOneFieldFromString(Work, 4);
		try
		{
			CharType = Integer.parseInt(strField);
		}
		catch (NumberFormatException e)
		{
			CharType = 0;
		}
		strField = Generate.GetOneFieldFromString(Work, 5);
		try
		{
			// On failure the stack trace is printed and Back keeps its previous value instead of
			// being reset.
			Back = strField.charAt(0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		strField = Generate.GetOneFieldFromString(Work, 8);
		try
		{
			Interval = Integer.parseInt(strField);
		}
		catch (NumberFormatException e)
		{
			Interval = 0;
		}
		// Background size fields 9 and 10 are read only when Back is not 'B'; otherwise both are
		// forced to 0, which the format builders treat as "no background box".
		if (Back != 'B')
		{
			strField = Generate.GetOneFieldFromString(Work, 9);
			try
			{
				BackWidth = Integer.parseInt(strField);
			}
			catch (NumberFormatException e)
			{
				BackWidth = 0;
			}
			strField = Generate.GetOneFieldFromString(Work, 10);
			try
			{
				BackHeight = Integer.parseInt(strField);
			}
			catch (NumberFormatException e)
			{
				BackHeight = 0;
			}
		}
		else
		{
			BackWidth = 0;
			BackHeight = 0;
		}
		// Double-strike settings are only read when the line-feed setting kyou is nonzero, and are
		// zeroed otherwise.
		if (kyou != 0)
		{
			strField = Generate.GetOneFieldFromString(Work, 11);
			try
			{
				xDoubleStrike = Integer.parseInt(strField);
			}
			catch (NumberFormatException e)
			{
				xDoubleStrike = 0;
			}
			strField = Generate.GetOneFieldFromString(Work, 12);
			try
			{
				yDoubleStrike = Integer.parseInt(strField);
			}
			catch (NumberFormatException e)
			{
				yDoubleStrike = 0;
			}
		}
		else
		{
			xDoubleStrike = 0;
			yDoubleStrike = 0;
		}
		// The file name, extension, drive and direction fields are only read for outline fonts;
		// for raster fonts they keep their earlier values and are not used.
		if (selectFont != 0)
		{
			OtfFileName = Generate.GetOneFieldFromString(Work, 13);
			strField = Generate.GetOneFieldFromString(Work, 14);
			try
			{
				OtfFileExt = Integer.parseInt(strField);
			}
			catch (NumberFormatException e)
			{
				OtfFileExt = 0;
			}
			strField = Generate.GetOneFieldFromString(Work, 15);
			try
			{
				OtfDrive = Integer.parseInt(strField);
			}
			catch (NumberFormatException e)
			{
				OtfDrive = 0;
			}
			strField = Generate.GetOneFieldFromString(Work, 16);
			try
			{
				OtfDirection = Integer.parseInt(strField);
			}
			catch (NumberFormatException e)
			{
				OtfDirection = 0;
			}
		}

		//	文字データ、発行回数を読み込む
		EXTSECTION = "Sample";
		// Same English-then-Japanese fallback as the extension section; without sample data the
		// load fails even though the other fields are already filled.
		Work = GetPrivateProfileString(EXTSECTION, No, "", lpszPathName);
		if (0 == Work.length())
		{
			Work = GetPrivateProfileString("データ", No, "", lpszPathName);
		}
		if (0 == Work.length())
		{
			return false;
		}
		// Only the first field of the sample line becomes the data; the base class's CheckCrlf is
		// then applied to it.
		m_szIssData = Generate.GetOneFieldFromString(Work, 0);
		super.CheckCrlf();

		return true;
	}

	/********************************************************************
	 *
	 * オブジェクトIDを返す
	 *
	 *    戻り値	オブジェクトID
	 *
	 *********************************************************************/
	@Override
	public int CheckObjID()
	{
		// The object ID matches the font kind: 1 for raster and 2 for outline.
		if (selectFont == 0)
		{
			return 1;
		}
		else
		{
			return 2;
		}
	}

	/***********************************************************************
	 *  関数名		: SetFormatCommand
	 *  機能概要	: フォーマットデータをコマンド化する
	 *  パラメータ	: TRANSBLOCK &pTrans		イベント別出力バッファ(formatset)
	 *				  BarSet Barset				グラフィック共通部
	 *				  ComStruct &pCom			通信データ構造
	 *
	 *  戻り値		: TRUE=正常終了、FALSE=異常終了
	 ***********************************************************************/
	@Override
	public boolean SetFormatCommand(int iCode, TRANSBLOCK pTrans, BarSet Barset, ComStruct pCom)
	{
		//	制御コード設定関数を呼び出す
		super.SetCtlCode(iCode);
		//	文字列を作成
		DoubleRef FontPoint = new DoubleRef(0.0);
		DoubleRef Width = new DoubleRef(0.0);
		DoubleRef Heigt = new DoubleRef(0.0);
		int PosX = 0;
		int PosY = 0;
		// BarSet supplies magnification ratios for the size strings and the point size plus width
		// and height percentages for the font; the position offsets below are built from these.
		double WidthRatio = Barset.GetWidthRaito(xSize);
		double HeigtRatio = Barset.GetHeightRaito(ySize);
		Barset.GetFontSize(Font, FontPoint, Width, Heigt);
		// Points are converted with 254/72, i.e. to tenths of a millimetre (254 per inch, 72
		// points per inch). With 12 pt, height 100 and ratio 100, the Y offset is 12*254/72 =
		// 42.3, stored as 42. When line and character directions differ, the axes swap and the
		// offsets become half the height (21) for X and twice the width for Y.
		if (rotaLine == rotaChar)
		{
			double defFontSize = FontPoint.getDoubleValue() * 254.0 / 72.0;
			defFontSize *= (Heigt.getDoubleValue() / 100.0);
			PosY = (int)(defFontSize * (HeigtRatio / 100.0));
			defFontSize = FontPoint.getDoubleValue() * 254.0 / 72.0;
			defFontSize *= (Width.getDoubleValue() / 100.0);
			PosX = (int)(defFontSize * (WidthRatio / 100.0));
		}
		else
		{
			double defFontSize = FontPoint.getDoubleValue() * 254.0 / 72.0;
			defFontSize *= (Heigt.getDoubleValue() / 100.0);
			PosX = (int)((defFontSize / 2.0) * (HeigtRatio / 100.0));
			defFontSize = FontPoint.getDoubleValue() * 254.0 / 72.0;
			defFontSize *= (Width.getDoubleValue() / 100.0);
			PosY = (int)((defFontSize * 2.0) * (WidthRatio / 100.0));
		}
		// Outline fonts replace the computed offsets with the numeric size fields, swapped when
		// the two directions differ; a nonzero CharType then halves the X offset, e.g. 30 becomes
		// 15.
		if (selectFont != 0)
		{
			if (rotaLine == rotaChar)
			{
				try
				{
					PosX = Integer.parseInt(xSize);
				}
				catch (NumberFormatException e)
				{
					PosX = 0;
				}
				try
				{
					PosY = Integer.parseInt(ySize);
				}
				catch (NumberFormatException e)
				{
					PosY = 0;
				}
			}
			else
			{
				try
				{
					PosX = Integer.parseInt(ySize);
				}
				catch (NumberFormatException e)
				{
					PosX = 0;
				}
				try
				{
					PosY = Integer.parseInt(xSize);
				}
				catch (NumberFormatException e)
				{
					PosY = 0;
				}
			}
			if (CharType != 0)
			{
				if (PosX != 0)
				{
					PosX = PosX / 2;
				}
			}
		}

		//	印刷位置を求める
		CharTurnPos(m_PrnPosX, m_PrnPosY, PosX, PosY);
		//	ラスタフォントを使用している時
		if (selectFont == 0)
		{
			//	ラスタフォントデータ関数へ
			return RasterFontFormat(m_PrnPosX.getIntValue(), m_PrnPosY.getIntValue(), pTrans);
		}
		else		//アウトラインフォント
		{
			//	アウトラインフォントデータ関数へ
			return OutLineFontFormat(m_PrnPosX.getIntValue(), m_PrnPosY.getIntValue(), pTrans);
		}
	}

	/***********************************************************************
	 *  関数名		: SetDataCommand
	 *  機能概要	: データをコマンド化する
	 *  パラメータ	: TRANSBLOCK trans			イベント別出力バッファ(dataset)
	 *				  BarSet Barset				グラフィック共通部
	 *				  ComStruct &pCom			通信データ構造
	 *
	 *  戻り値		: TRUE=正常終了、FALSE=異常終了
	 ***********************************************************************/
	@Override
	public boolean SetDataCommand(int iCode, TRANSBLOCK trans, BarSet Barset, ComStruct pCom)
	{
		//	制御コード設定関数を呼び出す
		super.SetCtlCode(iCode);
		//	ワーク領域に文字を出力する
		// m_szIssData2 is the working copy that the check-digit, decoration and positioning steps
		// below rewrite and that gets sent. m_szIssData itself is not changed in this method.
		m_szIssData2 = m_szIssData;
		//	チェックデジットをする
		if (iCheckDigit != 0)
		{
			// Runs before decoration, so the check digit is computed from the raw copy of the
			// sample data.
			SetCheckDigit(iCheckDigit);
		}
		//	文字加工をする
		if (NumFlag)
		{
			DecorateCharField();
		}
		//	位置決めをする
		SetCharPosition();
		//	コマンドの作成
		int iIndex = 0;
		byte[] bsData = null;
		String strCommandData = "";
		//	ラスタフォント使用時
		if (selectFont == 0)
		{
			// The object ID width differs by font kind: ID 5 becomes "RC005;" for raster and
			// "RV05;" for outline, which is why GetSendDataSize adds 9 or 8.
			strCommandData = String.format("%1$cRC%2$03d;%3$s%4$c%5$c", cTop, m_ObjID, m_szIssData2, cLast1, cLast2);
		}
		else
		{
			strCommandData = String.format("%1$cRV%2$02d;%3$s%4$c%5$c", cTop, m_ObjID, m_szIssData2, cLast1, cLast2);
		}
		//	コマンドを作成
		try
		{
			// If the current encoding is not supported the method returns false and nothing has
			// been added to any block.
			bsData = strCommandData.getBytes(GetCurrentEncoding().name());
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return false;
		}
		//	コマンドをbyte配列に分割し、送信ブロックに追加
		byte[] buf;
		// The encoded command is split into chunks of at most pCom.COMMANDSIZE bytes, each
		// appended to a block obtained from pCom for that chunk's size at its current BlockSize.
		// For example, 700 bytes with a size of 256 go out as 256, 256 and 188.
		while (bsData.length > iIndex)
		{
			buf = new byte[Math.min(pCom.COMMANDSIZE, (bsData.length - iIndex))];
			TRANSBLOCK pTrans = pCom.GetTransBlock(buf.length);
			System.arraycopy(bsData, iIndex, buf, 0, buf.length);
			System.arraycopy(buf, 0, pTrans.pBlock, pTrans.BlockSize, buf.length);
			pTrans.BlockSize += buf.length;
			iIndex += buf.length;
		}
		return true;
	}

	/***********************************************************************
	 *  関数名		: GetSendFormatSize
	 *  機能概要	: フォーマットデータ送信に必要なバッファ量を返す
	 *
	 *	戻り値		: フォーマットデータ送信に必要なバッファ量
	 *
	 ***********************************************************************/
	@Override
	public int GetSendFormatSize()
	{
		// Returns a fixed length per font kind rather than measuring the command actually built.
		if (selectFont == 0)
		{
			return Generate.RASTER2_FONT_FORMAT_CMD_LENGTH;
		}
		else
		{
			return Generate.OUTLINE2_FORMAT_CMD_LENGTH;
		}
	}

	/***********************************************************************
	 *  関数名		: GetSendDataSize
	 *  機能概要	: データ送信に必要なバッファ量を返す
	 *
	 *	戻り値		: データ送信に必要なバッファ量
	 *
	 ***********************************************************************/
	@Override
	public int GetSendDataSize()
	{
		int iRet = 0;
		byte[] buf = null;
		try
		{
			// Measures whatever m_szIssData2 currently holds, so the result matches the data
			// command only after SetDataCommand has prepared that text.
			buf = m_szIssData2.getBytes(GetCurrentEncoding().name());
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		if (buf == null)
		{
			buf = new byte[0];
		}
		if (selectFont == 0)
		{
			// The fixed part is cTop, two command letters, the ID digits, ";" and the two trailing
			// codes: 1+2+3+1+2 = 9 for raster and 1+2+2+1+2 = 8 for outline.
			iRet = buf.length + 9; // ＋９は固定長
		}
		else
		{
			iRet = buf.length + 8; // ＋８は固定長
		}
		return iRet;
	}

	/********************************************************************
	 *
	 *  ラスタフォントデータ作成
	 *
	 *	 int pPointX			;ddot X
	 *    int pPointY			;ddot Ｙ
	 *    TRANSBLOCK &pTrans		;バッファ
	 *
	 *******************************************************************/
	protected boolean RasterFontFormat(int pPointX, int pPointY, TRANSBLOCK pTrans)
	{
		String strCommandData = "";
		byte[] bsData = null;
		// With no background size the command carries only the Back letter; this branch returns at
		// once, so the branches below run only when a width or height is nonzero.
		if ((BackWidth == 0) && (BackHeight == 0))
		{
			// The Y field widens from four to five digits past 9999: 850 is written as "0850" and
			// 12000 as "12000". Interval is sent as a sign plus two digits (-3 gives "-03"), and
			// Increment as a sign plus ten digits (5 gives "+0000000005").
			if (pPointY > 9999)
			{
				//	コマンド
				strCommandData = String.format("%1$cPC%2$03d;%3$04d,%4$05d,%5$s,%6$s,%7$s,"
							+ "%8$c%9$02d,%10$d%11$d,%12$c,J%13$02d%14$02d,%15$c%16$010d,P%17$d%18$c%19$c",
						cTop, m_ObjID, pPointX, pPointY, xSize, ySize, Font, (Interval < 0) ? '-' : '+',
						Math.abs(Interval), RotateChar, RotateString, Back, xDoubleStrike, yDoubleStrike,
						(Increment < 0) ? '-' : '+', Math.abs(Increment), DrawFlag + 1, cLast1, cLast2);
			}
			else
			{
				strCommandData = String.format("%1$cPC%2$03d;%3$04d,%4$04d,%5$s,%6$s,%7$s,"
							+ "%8$c%9$02d,%10$d%11$d,%12$c,J%13$02d%14$02d,%15$c%16$010d,P%17$d%18$c%19$c",
						cTop, m_ObjID, pPointX, pPointY, xSize, ySize, Font, (Interval < 0) ? '-' : '+',
						Math.abs(Interval), RotateChar, RotateString, Back, xDoubleStrike, yDoubleStrike,
						(Increment < 0) ? '-' : '+', Math.abs(Increment), DrawFlag + 1, cLast1, cLast2);
			}
			// The command bytes are appended to pTrans at its current BlockSize, and BlockSize is
			// then advanced by their length.
			bsData = GetBytes(strCommandData, strCommandData.length(), null);
			System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
			pTrans.BlockSize += bsData.length;
			return true;
		}
		//	反転印刷の時
		if (Back == 'C')
		{
			if (pPointY > 9999)
			{
				//	コマンド
				strCommandData = String.format("%1$cPC%2$03d;%3$04d,%4$05d,%5$s,%6$s,%7$s,"
							+ "%8$c%9$02d,%10$d%11$d,%12$c%13$02d,J%14$02d%15$02d,%16$c%17$010d,P%18$d%19$c%20$c",
						cTop, m_ObjID, pPointX, pPointY, xSize, ySize, Font, (Interval < 0) ? '-' : '+',
						Math.abs(Interval), RotateChar, RotateString, Back, BackWidth, xDoubleStrike,
						yDoubleStrike, (Increment < 0) ? '-' : '+', Math.abs(Increment), DrawFlag + 1, cLast1, cLast2);
			}
			else
			{
				strCommandData = String.format("%1$cPC%2$03d;%3$04d,%4$04d,%5$s,%6$s,%7$s,"
							+ "%8$c%9$02d,%10$d%11$d,%12$c%13$02d,J%14$02d%15$02d,%16$c%17$010d,P%18$d%19$c%20$c",
						cTop, m_ObjID, pPointX, pPointY, xSize, ySize, Font, (Interval < 0) ? '-' : '+',
						Math.abs(Interval), RotateChar, RotateString, Back, BackWidth, xDoubleStrike,
						yDoubleStrike, (Increment < 0) ? '-' : '+', Math.abs(Increment), DrawFlag + 1, cLast1, cLast2);
			}
		}
		else
		{
			//	背景を縁取りする時
			if (Back != 'B')
			{
				if (pPointY > 9999)
				{
					//	コマンド
					strCommandData = String.format("%1$cPC%2$03d;%3$04d,%4$05d,%5$s,%6$s,%7$s,"
								+ "%8$c%9$02d,%10$d%11$d,%12$c%13$02d%14$02d,J%15$02d%16$02d,%17$c%18$010d,P%19$d%20$c%21$c",
							cTop, m_ObjID, pPointX, pPointY, xSize, ySize, Font, (Interval < 0) ? '-' : '+',
							Math.abs(Interval), RotateChar, RotateString, Back, BackWidth, BackHeight, xDoubleStrike,
							yDoubleStrike, (Increment < 0) ? '-' : '+', Math.abs(Increment), DrawFlag + 1, cLast1, cLast2);
				}
				else
				{
					strCommandData = String.format("%1$cPC%2$03d;%3$04d,%4$04d,%5$s,%6$s,%7$s,"
								+ "%8$c%9$02d,%10$d%11$d,%12$c%13$02d%14$02d,J%15$02d%16$02d,%17$c%18$010d,P%19$d%20$c%21$c",
							cTop, m_ObjID, pPointX, pPointY, xSize, ySize, Font, (Interval < 0) ? '-' : '+',
							Math.abs(Interval), RotateChar, RotateString, Back, BackWidth, BackHeight, xDoubleStrike,
							yDoubleStrike, (Increment < 0) ? '-' : '+', Math.abs(Increment), DrawFlag + 1, cLast1, cLast2);
				}
			}
			//	背景を縁取りしない時
			else
			{
				if (pPointY > 9999)
				{
					//	コマンド
					strCommandData = String.format("%1$cPC%2$03d;%3$04d,%4$05d,%5$s,%6$s,%7$s,"
								+ "%8$c%9$02d,%10$d%11$d,%12$c,J%13$02d%14$02d,%15$c%16$010d,P%17$d%18$c%19$c",
							cTop, m_ObjID, pPointX, pPointY, xSize, ySize, Font, (Interval < 0) ? '-' : '+',
							Math.abs(Interval), RotateChar, RotateString, Back, xDoubleStrike, yDoubleStrike,
							(Increment < 0) ? '-' : '+', Math.abs(Increment), DrawFlag + 1, cLast1, cLast2);
				}
				else
				{
					strCommandData = String.format("%1$cPC%2$03d;%3$04d,%4$04d,%5$s,%6$s,%7$s,"
								+ "%8$c%9$02d,%10$d%11$d,%12$c,J%13$02d%14$02d,%15$c%16$010d,P%17$d%18$c%19$c",
							cTop, m_ObjID, pPointX, pPointY, xSize, ySize, Font, (Interval < 0) ? '-'
									: '+',
							Math.abs(Interval), RotateChar, RotateString, Back, xDoubleStrike, yDoubleStrike,
							(Increment < 0) ? '-' : '+', Math.abs(Increment), DrawFlag + 1, cLast1, cLast2);
				}
			}
		}
		bsData = GetBytes(strCommandData, strCommandData.length(), null);
		System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
		pTrans.BlockSize += bsData.length;
		return true;
	}

	/********************************************************************
	 *
	 *  アウトラインフォントデータ作成
	 *
	 *	 int pPointX			;ddot X
	 *    int pPointY			;ddot Ｙ
	 *    TRANSBLOCK &pTrans		;バッファ
	 *
	 ********************************************************************/
	protected boolean OutLineFontFormat(int pPointX, int pPointY, TRANSBLOCK pTrans)
	{
		int iX, iY;
		try
		{
			// The size strings are parsed to numbers here because the outline command writes them
			// as four-digit fields; text that does not parse is sent as 0000.
			iX = Integer.parseInt(xSize);
		}
		catch (NumberFormatException e)
		{
			iX = 0;
		}
		try
		{
			iY = Integer.parseInt(ySize);
		}
		catch (NumberFormatException e)
		{
			iY = 0;
		}

		String strCommandData = "";
		byte[] bsData = null;
		//	OTFファイル指定の時
		if ((selectFont == 1) && (Font.equals("!")))
		{
			strCommandData = String.format("%1$cPV%2$02d;%3$04d,%4$04d,%5$04d,%6$04d,%7$d,%8$s,%9$d,%10$c%11$03d,%12$d%13$d,B,%14$d%15$c%16$c",
					cTop, m_ObjID, pPointX, pPointY, iX, iY, OtfFileExt, OtfFileName, OtfDrive, (Interval < 0) ?
							'-' : '+', Math.abs(Interval), RotateChar, RotateString, OtfDirection, cLast1, cLast2);
		}
		else
		{
			// The remaining forms follow the raster ones, except that the sizes are numeric,
			// Interval uses three digits instead of two, and there are no double-strike fields.
			if ((BackWidth == 0) && (BackHeight == 0))
			{
				if (pPointY > 9999)
				{
					//	コマンド
					strCommandData = String.format("%1$cPV%2$02d;%3$04d,%4$05d,%5$04d,%6$04d,%7$s,"
								+ "%8$c%9$03d,%10$d%11$d,%12$c,%13$c%14$010d,P%15$d%16$c%17$c",
							cTop, m_ObjID, pPointX, pPointY, iX, iY, Font, (Interval < 0) ? '-' : '+',
							Math.abs(Interval), RotateChar, RotateString, Back, (Increment < 0) ? '-' : '+',
							Math.abs(Increment), DrawFlag + 1, cLast1, cLast2);
				}
				else
				{
					strCommandData = String.format("%1$cPV%2$02d;%3$04d,%4$04d,%5$04d,%6$04d,%7$s,"
								+ "%8$c%9$03d,%10$d%11$d,%12$c,%13$c%14$010d,P%15$d%16$c%17$c",
							cTop, m_ObjID, pPointX, pPointY, iX, iY, Font, (Interval < 0) ? '-' : '+',
							Math.abs(Interval), RotateChar, RotateString, Back, (Increment < 0) ? '-' : '+',
							Math.abs(Increment), DrawFlag + 1, cLast1, cLast2);
				}
				bsData = GetBytes(strCommandData, strCommandData.length(), null);
				System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
				pTrans.BlockSize += bsData.length;
				return true;
			}
			//	反転印刷の時
			if (Back == 'C')
			{
				if (pPointY > 9999)
				{
					//	コマンド
					strCommandData = String.format("%1$cPV%2$02d;%3$04d,%4$05d,%5$04d,%6$04d,%7$s,"
								+ "%8$c%9$03d,%10$d%11$d,%12$c%13$02d,%14$c%15$010d,P%16$d%17$c%18$c",
							cTop, m_ObjID, pPointX, pPointY, iX, iY, Font, (Interval < 0) ? '-' : '+',
							Math.abs(Interval), RotateChar, RotateString, Back, BackWidth, (Increment < 0)
									? '-' : '+',
							Math.abs(Increment), DrawFlag + 1, cLast1, cLast2);
				}
				else
				{
					strCommandData = String.format("%1$cPV%2$02d;%3$04d,%4$04d,%5$04d,%6$04d,%7$s,"
								+ "%8$c%9$03d,%10$d%11$d,%12$c%13$02d,%14$c%15$010d,P%16$d%17$c%18$c",
							cTop, m_ObjID, pPointX, pPointY, iX, iY, Font, (Interval < 0) ? '-' : '+',
							Math.abs(Interval), RotateChar, RotateString, Back, BackWidth, (Increment < 0)
									? '-' : '+',
							Math.abs(Increment), DrawFlag + 1, cLast1, cLast2);
				}
			}
			else
			{
				//	背景を縁取りする時
				if (Back != 'B')
				{
					if (pPointY > 9999)
					{
						//	コマンド
						strCommandData = String.format("%1$cPV%2$02d;%3$04d,%4$05d,%5$04d,%6$04d,%7$s,"
									+ "%8$c%9$03d,%10$d%11$d,%12$c%13$02d%14$02d,%15$c%16$010d,P%17$d%18$c%19$c",
								cTop, m_ObjID, pPointX, pPointY, iX, iY, Font, (Interval < 0) ? '-' : '+',
								Math.abs(Interval), RotateChar, RotateString, Back, BackWidth, BackHeight,
								(Increment < 0) ? '-' : '+', Math.abs(Increment), DrawFlag + 1, cLast1, cLast2);
					}
					else
					{
						strCommandData = String.format("%1$cPV%2$02d;%3$04d,%4$04d,%5$04d,%6$04d,%7$s,"
									+ "%8$c%9$03d,%10$d%11$d,%12$c%13$02d%14$02d,%15$c%16$010d,P%17$d%18$c%19$c",
								cTop, m_ObjID, pPointX, pPointY, iX, iY, Font, (Interval < 0) ? '-' : '+',
								Math.abs(Interval), RotateChar, RotateString, Back, BackWidth, BackHeight,
								(Increment < 0) ? '-' : '+', Math.abs(Increment), DrawFlag + 1, cLast1, cLast2);
					}
				}
				//	背景を縁取りしない時
				else
				{
					if (pPointY > 9999)
					{
						//	コマンド
						strCommandData = String.format("%1$cPV%2$02d;%3$04d,%4$05d,%5$04d,%6$04d,%7$s,"
									+ "%8$c%9$03d,%10$d%11$d,%12$c,%13$c%14$010d,P%15$d%16$c%17$c",
								cTop, m_ObjID, pPointX, pPointY, iX, iY, Font, (Interval < 0) ? '-' : '+',
								Math.abs(Interval), RotateChar, RotateString, Back, (Increment < 0) ? '-'
										: '+',
								Math.abs(Increment), DrawFlag + 1, cLast1, cLast2);
					}
					else
					{
						strCommandData = String.format("%1$cPV%2$02d;%3$04d,%4$04d,%5$04d,%6$04d,%7$s,"
									+ "%8$c%9$03d,%10$d%11$d,%12$c,%13$c%14$010d,P%15$d%16$c%17$c",
								cTop, m_ObjID, pPointX, pPointY, iX, iY, Font, (Interval < 0) ? '-' : '+',
								Math.abs(Interval), RotateChar, RotateString, Back, (Increment < 0) ? '-'
										: '+',
								Math.abs(Increment), DrawFlag + 1, cLast1, cLast2);
					}
				}
			}
		}
		bsData = GetBytes(strCommandData, strCommandData.length(), null);
		System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
		pTrans.BlockSize += bsData.length;
		return true;
	}

	/*******************************************************************************
	 *
	 *   文字回転位置判定
	 *
	 *   IntRef pPosX			文字Ｘ座標ddot
	 *   IntRef pPosY			文字Ｙ座標ddot
	 *   int pFontX				フォントＸ座標ddot
	 *   int pFontY				フォントＹ座標ddot
	 *
	 *********************************************************************************/
	protected void CharTurnPos(IntRef pPosX, IntRef pPosY, int pFontX, int pFontY)
	{
		// Anchor along the line direction, chosen by DrawFlag; the character direction then
		// offsets from it by the font sizes.
		int iPoint = 0;
		//	行方向で分岐
		switch (rotaLine)
		{
			case 0:
				// For horizontal lines the anchor is the left edge, the centre or the right edge;
				// with left 100 and right 500 the centre is 100 + 400/2 = 300.
				switch (DrawFlag)
				{
					//	中央寄せの指定
					case 1:
					case 3:
						iPoint = mFieldRect.getLeft() + (mFieldRect.getRight() - mFieldRect.getLeft()) / 2;
						break;
					//	右寄せの指定
					case 2:
						iPoint = mFieldRect.getRight();
						break;
					//	それ以外の処理
					default:
						iPoint = mFieldRect.getLeft();
						break;
				}
				//	文字方向で分岐
				switch (rotaChar)
				{
					//	正方向
					case 0:
						// Trace: rotaLine 0, rotaChar 0, DrawFlag 0, rectangle left 100 and top
						// 200, font Y 42 gives a position of (100, 242).
						pPosX.setIntValue(iPoint);
						pPosY.setIntValue(mFieldRect.getTop() + pFontY);
						break;
					case 1:
						pPosX.setIntValue(iPoint + pFontY);
						pPosY.setIntValue(mFieldRect.getTop());
						break;
					case 2:
						pPosX.setIntValue(iPoint - pFontX);
						pPosY.setIntValue(mFieldRect.getTop() + pFontY);
						break;
					default:
						pPosX.setIntValue(iPoint + pFontX * 2);
						pPosY.setIntValue(mFieldRect.getTop() + pFontY);
						break;
				}
				break;

			case 1:
				// Line direction 1 measures along Y from top to bottom, so "right" alignment
				// anchors at the bottom edge.
				switch (DrawFlag)
				{
					//	中央寄せの指定
					case 1:
					case 3:
						iPoint = mFieldRect.getTop() + (mFieldRect.getBottom() - mFieldRect.getTop()) / 2;
						break;

					//	右寄せの指定
					case 2:
						iPoint = mFieldRect.getBottom();
						break;

					//	それ以外の処理
					default:
						iPoint = mFieldRect.getTop();
						break;
				}
				//	文字方向で分岐
				switch (rotaChar)
				{
					//	正方向
					case 0:
						pPosX.setIntValue(mFieldRect.getRight() - pFontY);
						pPosY.setIntValue(iPoint + pFontX * 2);
						break;
					case 1:
						pPosX.setIntValue(mFieldRect.getRight() - pFontY);
						pPosY.setIntValue(iPoint);
						break;
					case 2:
						pPosX.setIntValue(mFieldRect.getLeft() + pFontY);
						pPosY.setIntValue(iPoint);
						break;
					default:
						pPosX.setIntValue(mFieldRect.getLeft() + pFontX);
						pPosY.setIntValue(iPoint + pFontY);
						break;
				}
				break;
			case 2:
				// Line direction 2 mirrors direction 0: the default anchor is the right edge, and
				// "right" alignment uses the left edge.
				switch (DrawFlag)
				{
					case 1:
					case 3:
						//	中央寄せの指定
						iPoint = mFieldRect.getRight() - (mFieldRect.getRight() - mFieldRect.getLeft()) / 2;
						break;

					case 2:
						//	右寄せの指定
						iPoint = mFieldRect.getLeft();
						break;
					//	それ以外の処理
					default:
						iPoint = mFieldRect.getRight();
						break;
				}
				//	文字方向で分岐
				switch (rotaChar)
				{
					//	正方向
					case 0:
						pPosX.setIntValue(iPoint - pFontY);
						pPosY.setIntValue(mFieldRect.getBottom());
						break;
					case 1:
						pPosX.setIntValue(iPoint - pFontX * 2);
						pPosY.setIntValue(mFieldRect.getBottom() - pFontY);
						break;
					case 2:
						pPosX.setIntValue(iPoint);
						pPosY.setIntValue(mFieldRect.getBottom() - pFontY);
						break;
					default:
						pPosX.setIntValue(iPoint);
						pPosY.setIntValue(mFieldRect.getBottom());
						break;
				}
				break;
			case 3:
				// Line direction 3 runs from bottom to top, so the default anchor is the bottom
				// edge and "right" alignment uses the top edge.
				switch (DrawFlag)
				{
					//	中央寄せの指定
					case 1:
					case 3:
						iPoint = mFieldRect.getBottom() - (mFieldRect.getBottom() - mFieldRect.getTop()) / 2;
						break;
					//	右寄せの指定
					case 2:
						iPoint = mFieldRect.getTop();
						break;
					//	それ以外の処理
					default:
						iPoint = mFieldRect.getBottom();
						break;
				}
				//	文字方向で分岐
				switch (rotaChar)
				{
					//	正方向
					case 0:
						pPosX.setIntValue(mFieldRect.getLeft());
						pPosY.setIntValue(iPoint);
						break;
					case 1:
						pPosX.setIntValue(mFieldRect.getLeft());
						pPosY.setIntValue(iPoint - pFontY);
						break;
					case 2:
						pPosX.setIntValue(mFieldRect.getLeft() + pFontY);
						pPosY.setIntValue(iPoint - pFontX * 2);
						break;
					default:
						pPosX.setIntValue(mFieldRect.getLeft() + pFontY);
						pPosY.setIntValue(iPoint);
						break;
				}
				break;
			// For any other rotaLine the outputs keep whatever values they already had, and only
			// the clamp below applies.
			default:
				break;
		}
		// Offsets can push a coordinate below zero, e.g. anchor 10 minus font X 30 gives -20,
		// which is stored as 0.
		if (pPosX.getIntValue() < 0)
		{
			pPosX.setIntValue(0);
		}
		if (pPosY.getIntValue() < 0)
		{
			pPosY.setIntValue(0);
		}
	}

	/*******************************************************************************
	 *
	 *   加工処理（文字構成用）
	 *
	 ********************************************************************************/
	protected boolean DecorateCharField()
	{
		int iIndex = 0, Leng = 0, iCnt = 0, iSet = 0, iLoop = 0;
		// Only text before the first CR LF pair is decorated and sent.
		if ((iIndex = m_szIssData2.indexOf("\r\n")) != -1)
		{
			//	改行コード以降を切り捨てる
			m_szIssData2 = m_szIssData2.substring(0, iIndex);
		}
		//	ゼロサプレス指定
		if (ZeroSup != 0)
		{
			// Leading '0' and space characters are stripped one at a time while at least two
			// characters remain: "0007" becomes "7", "000" becomes "0" and two spaces become one
			// space.
			while (true)
			{
				if (m_szIssData2.length() == 0)
				{
					break;
				}
				// 先頭の'0'や空白を取り除く（最低1文字は残す）
				char wk = m_szIssData2.charAt(0);
				if (wk != '0' && wk != ' ')
				{
					break;
				}
				Leng = m_szIssData2.length() - 1;
				if (Leng <= 0)
				{
					break;
				}
				m_szIssData2 = m_szIssData2.substring(1, Leng + 1);
			}
		}
		//	データ構造記号挿入（後ろから2桁目、5桁目の前）
		if ((cData != 0))
		{
			// Inserts the symbol first before the last two characters, then before the last five
			// of the already-changed string; with '-', "123456" becomes "1234-56" and then
			// "12-34-56". Text of two characters or fewer is left unchanged.
			for (iCnt = 0; iCnt < 2; iCnt++)
			{
				Leng = m_szIssData2.length();
				Leng -= 2 + iCnt * 3;
				if (Leng <= 0)
				{
					break;
				}
				String Base = m_szIssData2.substring(0, Leng);
				String Column = m_szIssData2.substring(m_szIssData2.length() - (2 + iCnt * 3));
				m_szIssData2 = Base + cData + Column;
			}
		}

		//	変動データ小数点処理
		if (iDecimal != 0)
		{
			String szTemp = m_szIssData2;
			Leng = m_szIssData2.length();
			if (Leng <= iDecimal)
			{
				// Pads with zeros to iDecimal digits: with iDecimal 2, "5" becomes "0.05".
				m_szIssData2 = "0." + "0".repeat(iDecimal - Leng) + szTemp;
			}
			else
			{
				// "." を間に挟む
				String szTemp2;
				// With iDecimal 2, "12345" is split as "123" and "45" and becomes "123.45".
				szTemp = m_szIssData2.substring(0, Leng - iDecimal);
				szTemp2 = m_szIssData2.substring(m_szIssData2.length() - iDecimal);
				m_szIssData2 = szTemp + "." + szTemp2;
			}
		}

		//	区切り記号挿入
		if (iDelimita != 0)
		{
			Leng = m_szIssData2.length();
			// Scans from the end for the decimal point; iCnt ends as its 1-based position, or 0
			// when there is none.
			for (iCnt = Leng; iCnt > 0; iCnt--)
			{
				//	小数点をさがす
				if (m_szIssData2.charAt(iCnt - 1) == '.')
				{
					break;
				}
			}
			//	一度も見つからなかったとき
			if (iCnt == 0)
			{
				//	区切り記号を後ろから挿入する
				for (iSet = 0;; iSet++)
				{
					// Each comma adds one character, so the split point moves back by 4 per group:
					// "1234567" becomes "1234,567" and then "1,234,567", after which 9 - 11 is
					// negative and the loop stops.
					Leng = m_szIssData2.length();
					Leng -= 3 + iSet * 4;
					if (Leng <= 0)
					{
						break;
					}
					String Base = m_szIssData2.substring(0, Leng);
					String Column = m_szIssData2.substring(m_szIssData2.length() - (3 + iSet * 4));
					m_szIssData2 = Base + "," + Column;
				}
			}
			else
			{
				iSet = 0;
				//	小数点以下以外の部分を区切り記号で仕切る
				while (true)
				{
					Leng = m_szIssData2.length();
					// iLoop counts the point and the digits after it, so grouping starts left of
					// the point: "1234.56" has iCnt 5 and iLoop 3, giving 7 - 3 - 3 = 1 and
					// "1,234.56".
					iLoop = Leng - iCnt + 1;
					Leng -= 3 + iSet * 4 + iLoop;
					if (Leng <= 0)
					{
						break;
					}
					String Base = m_szIssData2.substring(0, Leng);
					String Column = m_szIssData2.substring(m_szIssData2.length() - (3 + iSet * 4 + iLoop));
					m_szIssData2 = Base + "," + Column;
					// The comma moved the point one place to the right.
					iCnt++;
					iSet++;
				}
			}
		}
		//	先頭に文字ひとつ追加
		if (cTop1 != 0)
		{
			m_szIssData2 = String.valueOf(cTop1) + m_szIssData2;
		}
		return true;
	}

	/********************************************************************
	 *
	 *   文字配置処理
	 *
	 *******************************************************************/
	protected void SetCharPosition()
	{
		// Builds the text actually sent by taking characters until charlen columns are used;
		// characters past the first one that overflows are dropped.
		int Length = m_szIssData2.length();

		StringBuilder workBuf = new StringBuilder();
		// 2桁単位（漢字等）に対応するため、桁数で長さを数える
		int workLength = 0;

		// 文字欄長さに収まるよう切り詰める
		for (int i = 0; i < Length; i++)
		{
			// 右寄せの場合は後ろから数える
			int index = (DrawFlag == 2) ? Length - i - 1 : i;
			char letter = m_szIssData2.charAt(index);
			// 文字列を "byte" 化して2桁文字かを判定する
			int digit = (String.valueOf(letter).getBytes().length <= 1) ? 1 : 2;
			// 2桁の場合は、上記のキャラクタを２つ重なっているものとして処理
			workLength += digit;
			// 文字欄長さを超えたら処理を抜ける
			if (workLength > charlen)
			{
				// The loop stops at the first character that does not fit, so a two-column
				// character that overflows ends the text even if a one-column character after it
				// would still have fitted.
				break;
			}
			// 右寄せの場合
			if (DrawFlag == 2)
			{
				// 先頭に挿入して元の並びを保つ
				workBuf.insert(0, letter);
			}
			else
			{
				// 末尾に追加する
				workBuf.append(letter);
			}
		}
		m_szIssData2 = workBuf.toString();
	}

}
