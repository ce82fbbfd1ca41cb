/*
 * Builds the printer commands for one QR code object from a layout profile. LoadFigure first reads
 * the base figure, then the Extension, PREXTENTION and Sample entries keyed by the object's index,
 * filling the error-correction, mode, cell, rotation, model and mask fields and the data string.
 * SetFormatCommand then writes the layout command into the caller's block. SetDataCommand writes
 * the data command, split into blocks no larger than pCom.COMMANDSIZE. GetSendDataSize measures
 * the data copy that SetDataCommand prepared, so its result reflects the last call.
 */
package jp.co.talvito.bcp.library;

import java.io.UnsupportedEncodingException;

//////////////////////////////////////////////////////////////////////////////
// QRコード

class QRCode extends Figure {
	////////////////////////////////////////////////////////////////////////////////
	//データ変数定義
	////////////////////////////////////////////////////////////////////////////////
	//▼QRコード固有情報
	protected BarRotate m_BarRotate;
	protected int  iMaskIndex;
	protected boolean bMaskAppoint;
	protected int  iModel     ;		//型番
	protected char iCheckDigit;      //QRコードには無い項目
	protected int  Increment  ;		//分割数
	protected int  Rotation   ;	    //印字回転
	protected int  Height     ;		//ダミー(未使用)
	protected int  Cell       ;		//セルサイズ
	/**
	 * Used as an index into "MA": 0 gives 'M' and 1 gives 'A'. Any other value throws when the
	 * format command is built.
	 */
	protected int  Mode       ;		//モード
	/**
	 * Used as an index into "LMQH", so only 0 to 3 are valid; for example, 2 selects 'Q'.
	 */
	protected int  EccLevel   ;		//誤り訂正レベル 0:L - 3:H
	protected int  BarLeng    ;		//バーコードデータ長
	////////////////////////////////////////////////////////////////////////////////
	
	
	public QRCode( Generate.ProfileInterface p_in){
		super(p_in);
		m_BarRotate = new BarRotate();
		iMaskIndex = 0;
		bMaskAppoint = false;
		iModel = 0;
		iCheckDigit = 0;
		Increment = 0;
		Rotation = 0;
		Height = 0;
		Cell = 0;
		Mode = 0;
		EccLevel = 0;
		BarLeng = 0;
	}
	
	/////////////////////////////////////
	//レイアウト情報の読み込み
	//引数:iCnt
	//
	//戻り値:TRUE：読み込み成功
	//       FALSE：読み込み失敗
	/////////////////////////////////////
	
	@Override
	public boolean LoadFigure(int iCnt, String lpszPathName) {
		String No = "";
		String Work = "";
		String str = "";
		
		boolean iRet = true ;

		//▼Figureオブジェクトの読み込み
		iRet = super.LoadFigure(iCnt,lpszPathName);
		if(iRet == false) return false;

		//▼Extensionセクションの読み込み
		No = Integer.toString(iCnt);

	    // Entries are looked up with the object's index as the key. If the Extension section has
	    // none, the fallback section is tried, and an empty result from both aborts the load.
	    Work = GetPrivateProfileString("Extention", No, "",lpszPathName);
	    if(Work.length() == 0){
	    	//▼Extensionがない場合は、拡張をみる
	    	Work = GetPrivateProfileString("\u62e1\u5f35", No, "", lpszPathName);
	    }
    	if(Work.length() == 0) return false;//▼無条件中止

		//▼誤り訂正レベル
	    str = Generate.GetOneFieldFromString(Work,0);
	    // A field that is not a whole number becomes 0 instead of failing the load. Fields 0, 1, 3
	    // and 4 are read here; field 2 is skipped.
	    try{
	    	EccLevel = Integer.parseInt(str);
	    }catch(NumberFormatException ne){
	    	EccLevel = 0;
	    }

		//▼モードの読み込み
		str = Generate.GetOneFieldFromString(Work,1);
	    try{
	    	Mode = Integer.parseInt(str);
	    }catch(NumberFormatException ne){
	    	Mode = 0;
	    }

		//▼セルサイズの読み込み
		str = Generate.GetOneFieldFromString(Work,3);
	    try{
	    	Cell = Integer.parseInt(str);
	    }catch(NumberFormatException ne){
	    	Cell = 0;
	    }

		//▼回転の読み込み
		str = Generate.GetOneFieldFromString(Work,4);
	    try{
	    	Rotation = Integer.parseInt(str);
	    }catch(NumberFormatException ne){
	    	Rotation = 0;
	    }

		//▼PrintExtensionセクションの読み込み
	    Work = GetPrivateProfileString("PREXTENTION", No, "", lpszPathName);
   	 
	    //▼型番
		str = Generate.GetOneFieldFromString(Work,1);
	    // The PREXTENTION entry is not checked for emptiness, so an absent entry does not abort
	    // the load.
	    try{
	    	iModel = Integer.parseInt(str);
	    }catch(NumberFormatException ne){
	    	iModel = 0;
	    }

		//▼マスクパターン
		str = Generate.GetOneFieldFromString(Work,2);
		
	    // Only the exact text "0" leaves the mask unspecified. Any other value makes
	    // SetFormatCommand append the K mask index.
	    if(str.compareTo("0") == 0){
	    	bMaskAppoint = false;
	    }
	    else{
	    	bMaskAppoint = true;
	    }

		//▼マスクインデックス
		str = Generate.GetOneFieldFromString(Work,3);
	    try{
	    	iMaskIndex = Integer.parseInt(str);
	    }catch(NumberFormatException ne){
	    	iMaskIndex = 0;
	    }

	    //▼Dataセクションの読み込み
		Work = GetPrivateProfileString("Sample", No, "", lpszPathName);
    	// The data string is field 0 of the Sample entry, or of the fallback section. Without
    	// either, the load fails even though the geometry was already read.
    	if(Work.length() == 0){
    		//▼Sampleがない場合は、データをみる
    		Work = GetPrivateProfileString("\u30c7\u30fc\u30bf", No, "", lpszPathName);
    	}
    	if(Work.length() == 0) return false;//▼無条件中止

        m_szIssData = Generate.GetOneFieldFromString(Work,0);
    	super.CheckCrlf();

		return true;
	}

	/**
	 * Copies each of the four rotate values into this object's own BarRotate, so later changes to
	 * the caller's object have no effect here.
	 */
	@Override
	public void SetRotate(BarRotate Data){
    	//▼Rotate0-270をセットする
    	m_BarRotate.Rotate0 = Data.Rotate0;
    	m_BarRotate.Rotate90 = Data.Rotate90;
    	m_BarRotate.Rotate180 = Data.Rotate180;
    	m_BarRotate.Rotate270 = Data.Rotate270;
	}

	@Override
	public boolean SetFormatCommand(int iCode, TRANSBLOCK pTrans, BarSet barset, ComStruct pCom ){

		//レイアウト定義コマンドの作成
		//iCpde:発行 or 発行停止 ：OPEC_ISSUE,OPEC_STOP
		//pTrans:トランスブロックへのポインタ
		//戻り値： TRUE : 作成成功、ＦＡＬＳＥ：エラー
		Figure.StartPosition spPos = new Figure.StartPosition(0,0);
		//▼検索用文字列
		String Err = "LMQH";
		String cMode = "MA";
	 	
		super.SetCtlCode(iCode);

	    //▼X,Yを求める
	    super.SetXYPos(Rotation, mFieldRect, m_BarRotate, spPos);

	    //▼コマンド文字列を作成する
	    String strCommandData = "";
	    byte[] bsData = null;
	    // A Y above 9999 needs five digits, so the width grows from %04d to %05d while X stays at
	    // four. Example: pY 12345 prints as 12345, and pY 800 prints as 0800.
	    if (spPos.pY > 9999){
	        strCommandData = String.format("%1$cXB%2$02d;%3$04d,%4$05d,T,%5$c,%6$02d,%7$c,%8$d,M%9$d",cTop,m_ObjID,spPos.pX,spPos.pY,Err.charAt(EccLevel),Cell,cMode.charAt(Mode),Rotation,iModel);
	    }else{
	        strCommandData = String.format("%1$cXB%2$02d;%3$04d,%4$04d,T,%5$c,%6$02d,%7$c,%8$d,M%9$d",cTop,m_ObjID,spPos.pX,spPos.pY,Err.charAt(EccLevel),Cell,cMode.charAt(Mode),Rotation,iModel);
	    }
	    // When a mask is specified, the command gets ",K" plus the index (for example ",K3")
	    // before the two closing characters. Otherwise a bare comma precedes them.
	    if(bMaskAppoint){
	    	strCommandData += String.format(",K%1$d%2$c%3$c",iMaskIndex,cLast1,cLast2);
	    }else{
	    	strCommandData += String.format(",%1$c%2$c",cLast1,cLast2);
	    }	    
	    bsData = super.GetBytes(strCommandData, strCommandData.length(), null);

		// The whole command goes into the caller's block at its current BlockSize without
		// splitting. The block must have room for it, or arraycopy throws.
		System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
		//▼位置を更新する
		pTrans.BlockSize += bsData.length;

		return true;
	}

	//データコマンドの作成
	//
	//iCpde:発行 or 発行停止：OPEC_ISSUE,OPEC_STOP
	//TRANSBLOCK:トランスブロックへのポインタ
	//
	//戻り値： TRUE : 作成成功、ＦＡＬＳＥ：エラー
	//
	//25.QRｺｰﾄﾞ
	@Override
	public boolean SetDataCommand(int iCode, TRANSBLOCK wpTrans, BarSet barset, ComStruct pCom){
		int iOfs=0 ;
	    byte[] bsData = null;
	    int iSize = 0;
	    
		super.SetCtlCode(iCode);

	    // The copy is encoded and sent below, while m_szIssData keeps the loaded text.
	    m_szIssData2 = m_szIssData;

		// チェック文字 設定
		if (iCheckDigit != 0)
		{
			SetCheckDigit(iCheckDigit);
		}
	    
	    Set2BarData();

	    //▼コマンド文字列を作成する
	    String strCommandData = String.format("%1$cRB%2$02d;",cTop,m_ObjID) + m_szIssData2 + String.format("%1$c%2$c",cLast1,cLast2);
	    // Encodes with the figure's current encoding. An unsupported encoding name makes the
	    // method return false with nothing written.
	    try {
			bsData = strCommandData.getBytes(super.GetCurrentEncoding().name());
		} catch (UnsupportedEncodingException exEnc) {
			exEnc.printStackTrace();
			return false;
		}

	    //▼１回の送信で送るバイト数
	    iOfs = 0;
	    // wpTrans is not used here; each chunk of at most pCom.COMMANDSIZE bytes gets its own
	    // block from GetTransBlock. Example: 300 bytes with COMMANDSIZE 128 go as 128, 128 and 44.
	    // COMMANDSIZE must be positive, or iOfs never advances.
	    while( bsData.length > iOfs){//１回毎の送信 最長 pCom->COMMANDSIZE
	    	TRANSBLOCK pTrans = null;
	    	iSize = Math.min(pCom.COMMANDSIZE,bsData.length - iOfs);
	    	byte[] buf=new byte[iSize];
	    	pTrans = pCom.GetTransBlock(iSize);
	    	System.arraycopy(bsData, iOfs, buf, 0, buf.length);

	    	System.arraycopy(buf,0,pTrans.pBlock,pTrans.BlockSize,buf.length);
	    	//▼位置を更新する
	    	pTrans.BlockSize += buf.length;
	    	iOfs += buf.length;
	    }
	    
		return true;
	}

	//現在のフォームコマンドのサイズを送る
	@Override
	public int GetSendFormatSize() {
		// A fixed value, not computed from any field of this object.
		return 35;
	}

	//現在のデータコマンドのサイズを送る
	@Override
	public int GetSendDataSize() {
	    byte[] buf = null;
	    try {
			buf = m_szIssData2.getBytes(super.GetCurrentEncoding().name());
		} catch (UnsupportedEncodingException exEnc) {
			exEnc.printStackTrace();
		}
	    if(buf == null) buf = new byte[0];
		// The 8 covers the framing around the data: cTop, "RB", a two-digit ID and ';' before it,
		// and two closing characters after, each taken as one byte. Example: "ABC" in a one-byte
		// encoding gives 11. An encoding failure counts the data as 0 bytes.
		return buf.length + 8;
	}


	@Override
	public int CheckObjID() {
		return 3;
	}
}//class
