package jp.co.talvito.bcp.library;

import java.nio.charset.Charset;

/**
 * 
 * 各図形単位クラス
 * 各図形単位ごとに使用される変数
 */
class Figure {
    /**
     * Mutable print origin; SetXYPos adds the chosen frame edge to these fields in place, so the
     * caller's object changes.
     */
    class StartPosition {
    	public int pX, pY;
    	
    	public StartPosition(int XPosition, int YPostion) {
    		pX = XPosition;
    		pY = YPostion;
    	}
    }

	public int mFigMode;				// 図形モード
	public boolean m_DataSend;			// 発行XY欄発行しましたフラグ
	public boolean m_FormatSend;		// 指令発行済みフラグ
	public int m_ObjID;					// オブジェID、0:Default図形、1〜:PP/モードオプション付き図形
	public CRectangle mFieldRect;		// 図形の指定枠
	
	protected char cLast1;				// 制御コード1
	protected char cLast2;				// 制御コード2

	protected char cTop;
	protected int	SendPosY;
	protected int	SendPosX;
	protected int	iSendY;				// 出力Y座標
	protected int	iSendX;				// 出力X座標

	protected String m_szIssData2;		// 発行XY欄のデータを加工したデータ
	protected String m_szIssData;		// 発行XY欄のデータ
	protected int mFigFlag;				// 図形のフラグ（PPを使用しているかどうかなど）				
	protected int mLColorIndex;
	protected String mFieldName;		// 発行XY欄に使用している印刷項目名
	protected int m_CustomData;			// カスタムデータ
	private Generate.ProfileInterface m_profInterface;
	
	/**
	 * コンストラクタ
	 * @param		profInterface プロファイル取得関数を持っているクラス
	 */
	public Figure(Generate.ProfileInterface profInterface){
		cLast1 = '\n';					// 制御コード1
		cLast2 = '\0';					// 制御コード2

		m_DataSend = false;				// 発行XY欄発行しましたフラグ
		m_FormatSend = false;			// 指令発行しましたフラグ


		// These defaults match SetCtlCode(0): ESC opens a command, and LF plus NUL close it.
		cTop = '\u001b';

    	SendPosY = 0;
		SendPosX = 0;
		iSendY = 0;						// 出力Y座標
		iSendX = 0;						// 出力X座標
		mFigMode = 0;					// 図形モード
		mFigFlag = 0;					// 図形のフラグ（PPを使用しているかどうかなど）				
		mLColorIndex = 0;
		m_ObjID = 0;					// オブジェID、0:Default図形、1〜:PP/モードオプション付き図形
		m_CustomData = 0;				// カスタムデータ
		m_profInterface = profInterface;
	}

	/**
	 * デストラクタ
	 */
	@Override
	protected void finalize(){
	}
	
	/**
	 * 各図形ごとのデータをiniファイルから読み込む。
	 * @param iCnt 図形ID
	 * @param lpszPathName iniファイルパス
	 * @return 成功ならtrue、失敗ならfalse
	 */
	public boolean LoadFigure(int iCnt,String lpszPathName)
	{
		String No = Integer.toString(iCnt);
		// Only when the "Object" section has no entry for this ID is the "設定" section tried; an
		// empty result from both means no figure.
		String Work = GetPrivateProfileString("Object",No,"",lpszPathName);// 図形の定義取得
		if(0 == Work.length())
		{
			Work = GetPrivateProfileString("設定",No,"",lpszPathName);
		}
		if(0 == Work.length())
			return false;
		try {
			// Any field that does not parse as an integer is taken as 0 rather than failing the
			// load.
			mFigMode = Integer.parseInt(Generate.GetOneFieldFromString(Work, 0));
		} catch (NumberFormatException e) {
			mFigMode = 0;
		}

		mFieldName = Generate.GetOneFieldFromString(Work, 1);

		int iLeft;
		try {
			iLeft = Integer.parseInt(Generate.GetOneFieldFromString(Work, 2));
		} catch (NumberFormatException e) {
			iLeft = 0;
		}
		int iTop;
		try {
			iTop = Integer.parseInt(Generate.GetOneFieldFromString(Work, 3));
		} catch (NumberFormatException e) {
			iTop = 0;
		}
		int iRight;
		try {
			iRight = Integer.parseInt(Generate.GetOneFieldFromString(Work, 4));
		} catch (NumberFormatException e) {
			iRight = 0;
		}
		int iBottom;
		try {
			iBottom = Integer.parseInt(Generate.GetOneFieldFromString(Work, 5));
		} catch (NumberFormatException e) {
			iBottom = 0;
		}

		mFieldRect = CRectangle.FromLTRB(iLeft, iTop, iRight, iBottom);
		
		try {
			mLColorIndex = Integer.parseInt(Generate.GetOneFieldFromString(Work, 6));
		} catch (NumberFormatException e) {
			mLColorIndex = 0;
		}
		try {
			mFigFlag = Integer.parseInt(Generate.GetOneFieldFromString(Work, 7));
		} catch (NumberFormatException e) {
			mFigFlag = 0;
		}


		// カスタムデータを取得
		Work = GetPrivateProfileString("CustomData",No,"",lpszPathName);
		if(0 < Work.length())
		{
			try {
				m_CustomData = Integer.parseInt(Generate.GetOneFieldFromString(Work, 0));
			} catch (NumberFormatException e) {
				m_CustomData = 0;
			}
		}
		
		// Issue data is cleared on every load, so text set before reloading is lost.
		m_szIssData = "";
		m_szIssData2 = "";

		//矩形の歪み確認
		if(mFigMode != Generate.LINE_FIELD)//直線以外
		{
			if(mFieldRect.getTop()>mFieldRect.getBottom()) //上下が逆なら入れ替え
			{
				mFieldRect = CRectangle.FromLTRB(mFieldRect.getLeft(),mFieldRect.getBottom(),mFieldRect.getRight(),mFieldRect.getTop());
			}
			if(mFieldRect.getLeft()>mFieldRect.getRight()) //左右が逆なら入れ替え
			{
				mFieldRect = CRectangle.FromLTRB(mFieldRect.getRight(),mFieldRect.getTop(),mFieldRect.getLeft(),mFieldRect.getBottom());
			}
		}
		return true;
	}

	/**
	 * オブジェID0:Default図形 の保持
	 * @param iID	指定ID
	 */
	public void SetObjID(int iID){
		m_ObjID = iID;
	}

	/**
	 * オブジェクトの移動
	 * @param iTop		移動量上
	 * @param iLeft		移動量右
	 * @return 成功ならtrue、失敗ならfalse
	 */
	public boolean SetOffset(int iTop, int iLeft)
	{
		// Both parameters are deltas, with top (Y) first and left (X) second. Non-line figures are
		// re-normalised afterwards in case a corner crossed over.
		mFieldRect = CRectangle.FromLTRB(mFieldRect.getLeft()+iLeft,mFieldRect.getTop()+iTop,mFieldRect.getRight()+iLeft,mFieldRect.getBottom()+iTop);

		//矩形の歪み確認
		if(mFigMode != Generate.LINE_FIELD)	//直線以外
		{
			if(mFieldRect.getTop()>mFieldRect.getBottom()) //上下が逆なら入れ替え
			{
				mFieldRect = CRectangle.FromLTRB(mFieldRect.getLeft(),mFieldRect.getBottom(),mFieldRect.getRight(),mFieldRect.getTop());
			}
			if(mFieldRect.getLeft()>mFieldRect.getRight()) //左右が逆なら入れ替え
			{
				mFieldRect = CRectangle.FromLTRB(mFieldRect.getRight(),mFieldRect.getTop(),mFieldRect.getLeft(),mFieldRect.getBottom());
			}
		}

		return true;
	}

	/**
	 * 発行XY に文字列を加える
	 * @param		szData 指定の文字列
	 */
	public boolean SetIssData(String szData) {
		return SetIssData(szData,null);
	}

	/**
	 * 発行XY に文字列を加える
	 * CheckFieldが存在する場合、フィールド名が一致していないと書き込みされない
	 * @param		szData 指定の文字列
	 * @param		szField フィールド名
	 * @return  書き込み成功かどうか
	 */
	public boolean SetIssData(String szData,String szField) {
		if(null != szField) {
			if(0 != mFieldName.compareTo(szField))	{
				return false;
			}
		}
		m_szIssData = szData;

		// CRLF handling must run before the copy so the working copy already holds the converted
		// or truncated text.
		CheckCrlf();
		CopyIssOne();

		// New data clears the sent flag, so this figure will be issued again.
		m_DataSend = false;			// 発行XY欄発行しましたフラグ
		return true;
	}

	/**
	 * 発行座標の変換
	 * @param            Rotation   回転 0,90,180,270							0
	 * @param            lpRect     図形の指定枠							NULL
	 * @param            Data	    Barコマンド情報				NULL
	 * @param            startPos   発行座標（親）						X,Y
	 * @return							                                    true
	 */
	public boolean SetXYPos(int Rotation,CRectangle lpRect,BarRotate Data,StartPosition startPos)
	{
		int xRot, yRot;
		// 1, 2 and 3 mean 90, 180 and 270 degrees; any other value falls back to the 0-degree
		// entry.
		switch(Rotation){
		case 1:
			xRot = Data.Rotate90.getWidth();
			yRot = Data.Rotate90.getHeight();			
			break;
		case 2:
			xRot = Data.Rotate180.getWidth();
			yRot = Data.Rotate180.getHeight();			
			break;
		case 3:
			xRot = Data.Rotate270.getWidth();
			yRot = Data.Rotate270.getHeight();			
			break;
		default:
			xRot = Data.Rotate0.getWidth();
			yRot = Data.Rotate0.getHeight();			
			break;
		}
	    // A nonzero width or height picks the right or bottom edge; zero picks the left or top
	    // edge.
	    startPos.pX += (xRot == 0)?lpRect.getLeft():lpRect.getRight();
	    startPos.pY += (yRot == 0)?lpRect.getTop():lpRect.getBottom();
		return true;
	}

	/**
	 * 16進文字を数値に変換
	 * @param        bData						0-F
	 * @return										RetCode
	 */
	public int AsciiToHex(char bData)
	{
		int lRetCode;
		try {
			// Gives 0 to 15 for a hex digit in either case, such as 'a' to 10; any other character
			// gives -1.
			lRetCode = Integer.parseInt(String.format("%c",bData),16);
		} catch (NumberFormatException e) {
			lRetCode = -1;
		}
		return lRetCode;
	}

	/**
	 * CTL　Data保持	Format用																																								x
	 * @param        iCode					CTL/ESC															0
	 * @param        pTrans					文字列管理クラス												NULL
	 * @param        Barset					BARSET管理データ												NULL
	 * @param        pCom					Bar/Graphic指令管理クラス										NULL
	 * @return										TRUE/FALSE
	 */
	public boolean SetFormatCommand(int iCode,TRANSBLOCK pTrans,BarSet Barset, ComStruct pCom)
	{
		SetCtlCode(iCode);	// CTL/ESC select
		return true;
	}

	/**
	 * CTL　Data保持	Data用																																								x
	 * @param        iCode						CTL/ESC														0
	 * @param        pTrans						文字列管理クラス												NULL
	 * @param        Barset						BARSET管理データ												NULL
	 * @param        pCom						Bar/Graphic指令管理クラス										NULL
	 * @return										TRUE/FALSE
	 */
	public boolean SetDataCommand(int iCode,TRANSBLOCK pTrans,BarSet Barset, ComStruct pCom)
	{
		SetCtlCode(iCode);	// CTL/ESC select
		return true;
	}

	/**
	 * オプション用XY座標	SetBMPEX2																																							x
	 * @param            iSx		Viewer　からの物理座標						0
	 * @param            iSy		Viewer　からの物理座標						0
	 * @param            iSpX	Viewer　からの発行位置Ｘ[SP]値				0
	 * @param            iSpY	Viewer　からの発行位置Ｙ[SP]値				0
	 */
	public void SetBmpEx(int iSx,int iSy,int iSpX,int iSpY)
	{

		iSendX = iSx;
		iSendY = iSy;

		SendPosX = iSpX;
		SendPosY = iSpY;
	}

	public void SetRotate(BarRotate Data){}
	public void SetGraphicType(int iType){}

	/**
	 * Obj ID チェック
	 * @return									OBJ_ID
	 */
	public int CheckObjID()
	{
		return 0;
	}

	/**
	 * CTL/ESC 制御コードの保持
	 * @param            iCode		CTL/ESC select								0
	 */
	public void SetCtlCode(int iCode)
	{
		// Any nonzero code selects the brace set { | }; zero restores ESC, LF and NUL.
		if (0 != iCode)
		{
			cTop = '{';
			cLast1 = '|';
			cLast2 = '}';
		}
		else
		{
			cLast1 = '\n';
			cLast2 = '\0';
			cTop = '\u001b';
		}

	}

	/**
	 * 指令発行用サイズ返還	OL
	 * @return							GDF指令発行用
	 */
	public int GetSendFormatSize()
	{
		return 0;
	}

	/**
	 * データ発行用サイズ返還	NO.1
	 * @return							GDF指令発行用
	 */
	public int GetSendDataSize()
	{
		return 0;
	}

	/**
	 * 発行XY のデータを加工元にコピー
	 */
	public void CopyIssOne()
	{
		m_szIssData2 = m_szIssData;
	}

	/**
	 * CheckDigit 追加
	 * @param        CDKind				CD種類																					0
	 * @return										戻り値
	 */
	protected int SetCheckDigit(char CDKind)
	{
		// '\0' or '0' means no check digit; the data is unchanged and its length is returned.
		if(CDKind == '\0' || CDKind == '0')
			return m_szIssData2.length();
			
		// Example: kind '1' with 12 characters maps to 'B'. A return of 0 means no mapping or a
		// failed callback, and the data is then left unchanged.
		char cBar = CheckBarKind(CDKind,m_szIssData2.length());
		if(cBar == '\0')
			return 0;
			
		StringBuilder wkBuff = new StringBuilder(m_szIssData2);
		String szTemp1 = String.format("%c",cBar);
		String szTemp2 = String.format("%c",CDKind);
		boolean iRet = m_profInterface.wishGenerateBarcode(szTemp1, szTemp2, wkBuff);
		if(!iRet)
		{
			return 0;
		}

		m_szIssData2 = wkBuff.toString();
		return m_szIssData2.length();
	}

	/**
	 * 2次元　特殊処理用
	 */
	protected void Set2BarData()
	{
		// A CRLF pair becomes ">M>J" in the two-dimensional code data.
		m_szIssData2 = m_szIssData2.replace("\r\n", ">M>J");
	}

	/**
	 * CrLf チェック
	 */
	protected void CheckCrlf()
	{
		// In these modes the two-character sequence backslash-n becomes CRLF. Bitmap and RFID
		// fields keep it as typed, and all other modes cut the text there, so "AB\nCD" becomes "AB".
		if((mFigMode == Generate.DATACODE) || (mFigMode == Generate.PDF417) || (mFigMode == Generate.QRCODE) || (mFigMode == Generate.MAXICODE))		// CrLf再変換
		{
			m_szIssData = m_szIssData.replace("\\n", "\r\n");
		}
		else if((mFigMode != Generate.BMPFILE) && (mFigMode != Generate.RFID) )		// 6,20以外は改行を使用不可
		{
			int n = m_szIssData.indexOf("\\n");
			if(n == -1)
				return;
			m_szIssData = m_szIssData.substring(0, n);			// 最初の改行以降を削除する
		}
	}
	
	/**
	 * 発行済みセット
	 */
	public void SetDataSendState()
	{
		SetDataSendState(true);
	}
	
	/**
	 * 発行済み
	 * @param iSet 状態
	 */
	public void SetDataSendState(boolean iSet){
		m_DataSend = iSet;
	}

	/**
	 * Custom Data を返す
	 * @return	CustomData
	 */
	public int GetCustomData(){
		return m_CustomData;
	}

	/**
	 * 発行済み取得
	 * @return	発行済み状態
	 */
	public boolean GetDataSendState(){return m_DataSend;}

	/**
	 * 発行済みセット
	 */
	public void SetFormatSendState()
	{
		SetFormatSendState(true);
	}
	
	/**
	 * 発行済み
	 * @param iSet 状態
	 */
	public void SetFormatSendState(boolean iSet){
		m_FormatSend = iSet;
	}

	/**
	 * 指令発行済み取得
	 * @return	指令発行済み状態
	 */
	public boolean GetFormatSendState()
	{
		return m_FormatSend;
	}

	/**
	 * フィールド名取得
	 * @return フィールド名
	 */
	public String GetFieldName()
	{
		return mFieldName;
	}

	/**
	 * バーコードチェック変換
	 * @param        cd						CD種類																					0
	 * @param        iLeng					Data長																					0
	 * @return										戻り値
	 */
	protected char CheckBarKind(char cd, int iLeng)
	{
		char cRet = '\0';
		switch(cd)
		{
			case '0' : break;
			// For kind '1', lengths without a match give 'R'. For kinds '2' and '3', lengths
			// without a match give '\0', and SetCheckDigit then returns 0.
			case '1' :
				switch(iLeng)
				{
					case 6   : cRet = 'C'; break;
					case 7   : cRet = 'A'; break;
					case 8   : cRet = 'I'; break;
					case 9   : cRet = 'K'; break;
					case 11  : cRet = 'M'; break;
					case 12  : cRet = 'B'; break;
					case 14  : cRet = 'D'; break;
					case 16  : cRet = 'O'; break;
					case 17  : cRet = 'E'; break;
					default  : cRet = 'R'; break;
				}
				break;
			case '2' :
			case '3' :
				switch(iLeng)
				{
					case 10  : cRet = 'M'; break;
					case 11  : cRet = 'B'; break;
					case 12  : cRet = 'N'; break;
					case 13  : cRet = 'D'; break;
					case 15  : cRet = 'O'; break;
					case 16  : cRet = 'E'; break;
					default  : break;
				}
				break;
			case '4' :
				cRet = 'T';
				break;
			case '5' :
				cRet = 'H';
				break;
			case '6' :
			case '7' :
			case '8' :
			case '9' :
				cRet = 'Q';
				break;
			case 'A' :
				cRet = 'F';
				break;
			case 'B' :
				cRet = 'P';
				break;
			case 'C' :
				cRet = 'V';
				break;
			case 'D' :
				cRet = 'R';
				break;
			default  : break;
		}
		return cRet;
	}
	
	/**
	 * 指定した文字列から指定したINIファイルの設定値を取得
	 * @param AppName セクション名
	 * @param KeyName 設定項目
	 * @param Default 取得できなかった場合の値
	 * @param FileName INIファイル名
	 * @return 結果の文字列
	 */
	protected String GetPrivateProfileString(String AppName, String KeyName, String Default, String FileName) {
		return m_profInterface.wishGetPrivateProfileString(AppName, KeyName, Default, FileName);
	}
	
	/**
	 * 指定したファイルの設定値を取得
	 * @param AppName セクション名
	 * @param KeyName 設定項目
	 * @param Default 取得できなかった場合の値
	 * @param FileName INIファイル名
	 * @return 結果の数値
	 */
	protected int GetPrivateProfileInt(String AppName, String KeyName, int Default, String FileName) {
		return m_profInterface.wishGetPrivateProfileInt(AppName, KeyName, Default, FileName);
	}
	
	/**
	 * ASCIIデータを指定されたプリンタの文字コードのbyte配列に変換して取得
	 * @param szSourceString ASCIIデータ
	 * @param StringLength 文字列の長さ
	 * @param UseEncoding 変換する文字コード
	 * @return 変換した文字列のbyte配列
	 */
	protected byte[] GetBytes(String szSourceString, int StringLength, Charset UseEncoding) {
		return m_profInterface.wishGetBytes(szSourceString, StringLength, UseEncoding);
	}
	
	/**
	 * 現在のプリンタの文字コードを返す
	 * @return 文字コード
	 */
	protected Charset GetCurrentEncoding() {
		return m_profInterface.wishGetCurrentEncoding();
	}
}
