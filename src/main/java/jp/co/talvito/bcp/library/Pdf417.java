/*
 * Reads one "P"-type figure from a profile file and turns it into a format command and a data
 * command for the printer. LoadFigure loads the common part through the parent, then takes five
 * numeric settings from the "Extention" entry, or from "拡張" when that is empty, and the data from
 * "Sample" or "データ". SetFormatCommand places the "XB" command with those settings at a start
 * position computed with Rotation. SetDataCommand sends the "RB" command with the prepared data,
 * split over blocks from the ComStruct. GetSendFormatSize and GetSendDataSize give the byte
 * lengths of the two commands.
 */
package jp.co.talvito.bcp.library;

import java.io.UnsupportedEncodingException;

class Pdf417 extends Figure {
	
	//回転情報
	protected BarRotate 	m_BarRotate = new BarRotate();
	
	//チェックデジット情報
	protected char			iCheckDigit = 0;
	
	//可変印字の行送り値
	protected long			Increment = 0;
	
	//拡張項目部データ	
	protected int			Rotation = 0;
	protected int			Height = 0;
	protected int			Rows = 0;
	protected int			Col = 0;
	protected int			SccLevel = 0;
	protected int			BarLeng = 0;
	
	public Pdf417(Generate.ProfileInterface p_in){
		super(p_in);
	}
	
	protected void finalize(){
		/* Do cleanup*/
	}
	
	@Override
	//SRR用ファイルからオブジェクトデータを取得
	public boolean	LoadFigure(int iCnt, String lpszPathName){
		boolean		iRet;
		String		Work;
		String strField;
		String		No;
		
		//基本部データの読み込み
		iRet = super.LoadFigure(iCnt, lpszPathName);
		if(!iRet){
			return false;
		}
		
		//2) 拡張項目部の取得
		No = Integer.toString(iCnt);
		Work = GetPrivateProfileString("Extention", No, "",lpszPathName);
		if(0 == Work.length()){
			// Either section name is accepted. Only when both are empty does the load fail.
			Work = GetPrivateProfileString("拡張", No, "",lpszPathName);
		}
		if(0 == Work.length()){
			return false;
		}
		
		//SccLevel
		strField = Generate.GetOneFieldFromString(Work, 0);
		try{
			SccLevel = Integer.parseInt(strField);
		}catch(NumberFormatException nfe){
			SccLevel = 0;
		}
		
		//Col
		strField = Generate.GetOneFieldFromString(Work, 2);
		try{
			Col = Integer.parseInt(strField);
		}catch(NumberFormatException nfe){
			Col = 0;
		}
		
		//Rows
		strField = Generate.GetOneFieldFromString(Work, 3);
		try{
			Rows = Integer.parseInt(strField);
		}catch(NumberFormatException nfe){
			Rows = 0;
		}
		
		//Height
		strField = Generate.GetOneFieldFromString(Work, 4);
		try{
			Height = Integer.parseInt(strField);
		}catch(NumberFormatException nfe){
			Height = 0;
		}
		
		//Rotate
		strField = Generate.GetOneFieldFromString(Work, 5);
		try{
			Rotation = Integer.parseInt(strField);
		}catch(NumberFormatException nfe){
			Rotation = 0;
		}
		
		//4)データの取得
		Work = GetPrivateProfileString("Sample", No, "",lpszPathName);
	    // "Sample" wins when both exist, and only its first field becomes the data.
	    if(0 == Work.length()){
	    	Work = GetPrivateProfileString("データ", No, "",lpszPathName);
	    }
		if(0 == Work.length()){
			return false;
		}
		m_szIssData = Generate.GetOneFieldFromString(Work, 0); //データ部	
		
		
		super.CheckCrlf();		
		return true;
	}
	
	@Override
	public void	SetRotate(BarRotate Data){
		// Copies each flag into this object's own BarRotate, which SetFormatCommand later hands to
		// SetXYPos.
		m_BarRotate.Rotate0 = Data.Rotate0;
		m_BarRotate.Rotate90 = Data.Rotate90;
		m_BarRotate.Rotate180 = Data.Rotate180;
		m_BarRotate.Rotate270 = Data.Rotate270;
	}
	
	@Override
	public boolean SetFormatCommand(int iCode, TRANSBLOCK pTrans, BarSet Barset, ComStruct pCom) {
		String strCommandData;
		StartPosition		spPos = new StartPosition(0,0);
		
		//制御コードの設定
		super.SetCtlCode(iCode);
		
		//印字開始座標の取得
		super.SetXYPos(Rotation, mFieldRect, m_BarRotate, spPos);
		
		//フォーマット設定コマンド文字列の生成
		if(spPos.pY > 9999){
			strCommandData = String.format("%1$cXB%2$02d;%3$04d,%4$05d,P,%5$02d,%6$02d,%7$02d,%8$d,%9$04d%10$c%11$c"
											, cTop, m_ObjID, spPos.pX, spPos.pY,SccLevel,Rows
											, Col,Rotation, Height, cLast1, cLast2);	   
		}else{
			strCommandData = String.format("%1$cXB%2$02d;%3$04d,%4$04d,P,%5$02d,%6$02d,%7$02d,%8$d,%9$04d%10$c%11$c"
											, cTop, m_ObjID, spPos.pX, spPos.pY,SccLevel,Rows
											, Col,Rotation, Height, cLast1, cLast2);
		}
		
		
		
		//バーコードコマンド設定
		byte[] bsData = GetBytes(strCommandData,strCommandData.length(),null);
		// Appended at BlockSize, so pBlock needs room for the whole command. BlockSize then moves
		// past it for the next command.
		System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
		// 35 = top code 1 + "XB" 2 + ID 2 + ";" 1 + X 4 + Y 4 + seven commas + "P" 1 + SccLevel,
		// Rows, Col 2 each + Rotation 1 + Height 4 + two end codes, 36 with a five-digit Y.
		pTrans.BlockSize += bsData.length;
		
		
			
		return true;
	}
	
	@Override
	public boolean SetDataCommand(int iCode, TRANSBLOCK wpTrans, BarSet Barse, ComStruct pCom) {
		byte[] b;
		int nCommandPos = 0;
		int iAllocateSize = 0;
		TRANSBLOCK pTrans;
		
		//制御コードの設定
		super.SetCtlCode(iCode);
		
		//入力データの代入
		m_szIssData2 = m_szIssData;
		
		//チェックデジットの設定
		if(iCheckDigit != 0){
			SetCheckDigit(iCheckDigit);
		}
		
		//2バイト文字対応チェック
		Set2BarData();
		
		//データ設定コマンド文字列の生成
		String strCommandData = String.format("%1$cRB%2$02d;", cTop, m_ObjID) 
									+ m_szIssData2 + String.format("%1$c%2$c"
									, cLast1, cLast2);
		
		//コマンド設定
		try {
			// Lengths below are in bytes of the current encoding. An unsupported encoding prints
			// the trace and returns false before anything is written.
			b = strCommandData.getBytes(GetCurrentEncoding().name());
			
			//転送バッファに書き込み
		    while (b.length > nCommandPos){
				iAllocateSize = Math.min(pCom.COMMANDSIZE, b.length - nCommandPos);
				byte[] buf = new byte[iAllocateSize];
				pTrans = pCom.GetTransBlock(iAllocateSize);
				System.arraycopy(b, nCommandPos, buf, 0, buf.length);
				System.arraycopy(buf, 0, pTrans.pBlock, pTrans.BlockSize, buf.length);
				pTrans.BlockSize += buf.length;
				nCommandPos +=  buf.length;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		
		
		return true;
	}
	
	@Override
	public int GetSendFormatSize(){
		//コマンド長＋パラメータ (five-digit Y)
		return 36;
	}
	
	@Override
	public int GetSendDataSize(){
		byte[] b = null;
		
		try {
			// Measures m_szIssData2 in the encoding the data command uses, so the count matches
			// SetDataCommand's output.
			b = m_szIssData2.getBytes(GetCurrentEncoding().name());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// A failed encoding counts as zero data bytes, leaving 8: the top code, "RB", the ID, ";"
		// and the two end codes.
		if(b == null){
			b = new byte[0];
		}
		
		//コマンド長＋データ長
		return (8 + b.length);
	}

	@Override
	public int CheckObjID(){
		return 3;
	}
	
}
