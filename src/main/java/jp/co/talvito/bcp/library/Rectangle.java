/*
 * Builds the command for a rectangle figure from a layout profile. LoadFigure reads the base
 * figure, then takes DrawFlag from field 0 of the Extension entry (or its fallback section) and
 * PointLine from field 0 of PREXTENTION. SetDataCommand turns the field rectangle and PointLine
 * into a single LC command and splits it across transmission blocks. GetSendDataSize reports a
 * fixed length for that command.
 */
package jp.co.talvito.bcp.library;

//////////////////////////////////////////////////////////////////////////////
// Rectangle

class Rectangle extends Figure {
	////////////////////////////////////////////////////////////////////////////////
	//▼矩形固有情報
	private int PointLine;
	private int DrawFlag;

	////////////////////////////////////////////////////////////////////////////////

	public Rectangle( Generate.ProfileInterface p_in){
		super(p_in);

		PointLine =   0;
		DrawFlag  =   0;
	}


	/////////////////////////////////////
	//レイアウト情報の読み込み
	//引数:iCnt
	//
	//戻り値:TRUE：読み込み成功
	//       FALSE：読み込み失敗
	/////////////////////////////////////
	@Override
	public boolean LoadFigure(int iCnt, String lpszPathName){
		String No = "";
		String Work = "";
		String str = "";
		boolean iRet = true ;

		//▼Figureオブジェクトの読み込み
		iRet = super.LoadFigure(iCnt,lpszPathName);
		if(iRet == false) return false;

		//▼Extensionセクションの読み込み
		No = Integer.toString(iCnt);

	    Work = GetPrivateProfileString("Extention", No, "", lpszPathName);
	    if(Work.length() == 0){
	    	//▼Extensionがない場合は、拡張をみる
	    	Work = GetPrivateProfileString("\u62e1\u5f35", No, "", lpszPathName);
	    }
    	// Without an entry in either section the load fails. A non-numeric field becomes 0 instead
    	// of failing.
    	if(Work.length() == 0) return false;//▼無条件中止

	    str = Generate.GetOneFieldFromString(Work,0);
	    try{
	    	DrawFlag = Integer.parseInt(str);
	    }catch(NumberFormatException ne){
	    	DrawFlag = 0;
	    }

		//▼PrintExtensionセクションの読み込み
	    Work = GetPrivateProfileString("PREXTENTION", No, "", lpszPathName);

	    // PREXTENTION is not checked for emptiness, so an absent entry does not fail the load.
	    str = Generate.GetOneFieldFromString(Work,0);
	    try{
	    	PointLine = Integer.parseInt(str);
	    }catch(NumberFormatException ne){
	    	PointLine = 0;
	    }

	    return true;
	}


	//データコマンドの作成
	//
	//iCpde:発行 or 発行停止：OPEC_ISSUE,OPEC_STOP
	//TRANSBLOCK:トランスブロックへのポインタ
	//
	//戻り値： TRUE : 作成成功、ＦＡＬＳＥ：エラー
	//
	@Override
	public boolean SetDataCommand(int iCode, TRANSBLOCK wpTrans, BarSet Barset, ComStruct pCom){

		int iOfs=0 ;

		byte[] bsData = null;
		byte[] buf;

		super.SetCtlCode(iCode);

		//▼コマンド文字列の作成
	    String strCommandData = "";
	    // The five-digit form is used when either the top or the bottom exceeds 9999, and then
	    // both are widened; the X values stay at four digits. Example: top 500 and bottom 10200
	    // print as 00500 and 10200.
	    if( mFieldRect.getTop() > 9999 || mFieldRect.getBottom() > 9999 ){
		   strCommandData = String.format("%1$cLC;%2$04d,%3$05d,%4$04d,%5$05d,%6$c,%7$d,000%8$c%9$c",
			        cTop,
			        mFieldRect.getLeft(),
			        mFieldRect.getTop(),
			        mFieldRect.getRight(),
			        mFieldRect.getBottom(),
			        '1',
			        PointLine,
			        cLast1,cLast2);
	    }else{
	    	strCommandData = String.format("%1$cLC;%2$04d,%3$04d,%4$04d,%5$04d,%6$c,%7$d,000%8$c%9$c",
		        cTop,
		        mFieldRect.getLeft(),
		        mFieldRect.getTop(),
		        mFieldRect.getRight(),
		        mFieldRect.getBottom(),
		        '1',
		        PointLine,
		        cLast1,cLast2);
	    }
	    bsData = super.GetBytes(strCommandData, strCommandData.length(), null);

	    //▼１回の送信で送るバイト数
	    iOfs = 0;
	    // The command is cut into pieces of at most pCom.COMMANDSIZE bytes, each copied into a
	    // block from GetTransBlock; wpTrans is not used. COMMANDSIZE must be positive, or the loop
	    // never ends.
	    while( bsData.length > iOfs ){//１回毎の送信 最長 pCom->COMMANDSIZE
	    	buf = new byte[Math.min(pCom.COMMANDSIZE,(bsData.length - iOfs))];
	    	TRANSBLOCK pTrans = pCom.GetTransBlock((buf.length));
			//▼コマンドデータセット
	    	System.arraycopy(bsData, iOfs, buf, 0, buf.length);
	    	System.arraycopy(buf,0,pTrans.pBlock,pTrans.BlockSize,buf.length);
	    	//▼位置を更新する
	    	pTrans.BlockSize += buf.length;
	    	iOfs += buf.length;
	    }
	    return true;
	}

	//現在のデータコマンドのサイズを送る
	@Override
	public int GetSendDataSize(){
		// Returns the constant from Generate rather than measuring the command string that was
		// built.
		return Generate.LINE_CMD_LENGTH;
	}

}
//////////////////////////////////////////////////////////////////////////////
