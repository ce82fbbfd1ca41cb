/*
 * Reads one "Z"-type figure from a profile file and turns it into two printer commands. LoadFigure
 * first loads the common part through the parent, then parses four numeric settings from the
 * "Extention" entry and takes the data string from "Sample" or, when that is empty, "データ".
 * SetFormatCommand writes the "XB" format command straight into the given block, and
 * SetDataCommand writes the "RB" command with the prepared data into blocks it requests from the
 * ComStruct. GetSendFormatSize and GetSendDataSize report the byte lengths of those commands.
 */
package jp.co.talvito.bcp.library;

import java.io.UnsupportedEncodingException;

class MaxiCode extends Figure {
	
	//回転情報
	protected BarRotate 	m_BarRotate = new BarRotate();
	
	//チェックデジット情報
	protected char			iCheckDigit = 0;
	
	//可変印字の行送り値
	protected long			Increment = 0;
	
	//拡張項目部データ
	protected int			Additional = 0;
	protected int			MaxiLeng = 0;
	protected int			Mode = 0;
	/**
	 * Added to the Y start coordinate in SetFormatCommand, so it can push Y past 9999 and switch
	 * the command to a five-digit Y.
	 */
	protected int			OffsetY = 0;
	
	public MaxiCode(Generate.ProfileInterface p_in){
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
		String		No;
		String strField;
		
		//基本部データの読み込み
		iRet = super.LoadFigure(iCnt, lpszPathName);
		if(!iRet){
			return false;
		}
		
		//2) 拡張項目部の取得
		No = Integer.toString(iCnt);
		// The entry key is the figure index as a decimal string, so figure 3 reads key "3". A
		// missing or empty entry ends the load with false.
		Work = GetPrivateProfileString("Extention", No, "",lpszPathName);
		if(0 == Work.length()){
			return false;
		}
		
		//Mode
		strField = Generate.GetOneFieldFromString(Work, 0);
		try{
			Mode = Integer.parseInt(strField);
		}catch(NumberFormatException nfe){
			Mode = 0;
		}
		
		//MaxiLength
		strField = Generate.GetOneFieldFromString(Work, 1);
		try{
			MaxiLeng= Integer.parseInt(strField);
		}catch(NumberFormatException nfe){
			MaxiLeng = 0;
		}
		
		//Additional
		strField = Generate.GetOneFieldFromString(Work, 2);
		try{
			Additional = Integer.parseInt(strField);
		}catch(NumberFormatException nfe){
			Additional = 0;
		}
		
		//OffsetY
		strField = Generate.GetOneFieldFromString(Work, 3);
		try{
			OffsetY = Integer.parseInt(strField);
		}catch(NumberFormatException nfe){
			OffsetY = 0;
		}
		
		//4)データの取得
		Work = GetPrivateProfileString("Sample", No, "",lpszPathName);
	    // "Sample" is tried first, and "データ" is read only when that comes back empty. Only the
	    // first field of the entry becomes the data.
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
		// Copies the four flags one by one into this object's own BarRotate instead of keeping the
		// caller's object.
		m_BarRotate.Rotate0 = Data.Rotate0;
		m_BarRotate.Rotate90 = Data.Rotate90;
		m_BarRotate.Rotate180 = Data.Rotate180;
		m_BarRotate.Rotate270 = Data.Rotate270;
	}
	
	@Override
	public boolean SetFormatCommand(int iCode, TRANSBLOCK pTrans, BarSet Barset, ComStruct pCom) {
		byte[] bsData;
		String strCommandData;
		StartPosition		spPos = new StartPosition(0,0);
		
		//制御コードの設定
		super.SetCtlCode(iCode);
		
		//印字開始座標の取得
		super.SetXYPos(0, mFieldRect, m_BarRotate, spPos);
		
		//印字開始座標設定
		spPos.pY += OffsetY;
		
		//フォーマット設定コマンド文字列の生成
		if(spPos.pY > 9999){
			strCommandData = String.format("%1$cXB%2$02d;%3$04d,%4$05d,Z,%5$d,Z%6$d%7$c%8$c"
											, cTop, m_ObjID, spPos.pX, spPos.pY,Mode,Additional
											, cLast1, cLast2);	   
		}else{
			strCommandData = String.format("%1$cXB%2$02d;%3$04d,%4$04d,Z,%5$d,Z%6$d%7$c%8$c"
											, cTop, m_ObjID, spPos.pX, spPos.pY,Mode,Additional
											, cLast1, cLast2);
		}
		
		
		//バーコードコマンド設定
		bsData = GetBytes(strCommandData,strCommandData.length(),null);
		// The bytes go in at BlockSize, so the caller's block needs room for the whole command.
		// Advancing BlockSize lets the next command append after this one.
		System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
		// 24 = top code 1 + "XB" 2 + ID 2 + ";" 1 + X 4 + Y 4 + four commas + two "Z" + Mode 1 +
		// Additional 1 + two end codes, 25 with a five-digit Y, more with a longer Mode or
		// Additional.
		pTrans.BlockSize += bsData.length;
		
		
		return true;
	}
	
	@Override
	public boolean SetDataCommand(int iCode, TRANSBLOCK wpTrans, BarSet Barset, ComStruct pCom) {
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
			// Multibyte characters in the current encoding count as several bytes in the split
			// below. An unsupported encoding prints the trace and returns false with nothing
			// written.
			b = strCommandData.getBytes(GetCurrentEncoding().name());
			
			//転送バッファに書き込み
		    while (b.length > nCommandPos) {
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
		//コマンド長＋パラメータ (five-digit Y, and Mode and Additional at their own widths)
		return 23 + Integer.toString(Mode).length() + Integer.toString(Additional).length();
	}
	
	@Override
	public int GetSendDataSize(){
		byte[] b = null;
		
		try {
			// Measures m_szIssData2, the string SetDataCommand builds, in the same encoding the
			// data command uses.
			b = m_szIssData2.getBytes(GetCurrentEncoding().name());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// If encoding failed, the data counts as zero bytes and the result is 8: the top code,
		// "RB", the two-digit ID, ";" and the two end codes.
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
