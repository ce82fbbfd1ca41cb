/*
 * Loads a circle figure's settings from a profile file and turns its field rectangle into an LC
 * command, which SetDataCommand splits across transmission blocks taken from the ComStruct.
 * LoadFigure must run first so PointLine is set, while the radius in the command is always derived
 * from the rectangle's width.
 */
package jp.co.talvito.bcp.library;

class Circle	extends Figure{

	protected  int Radius;
	protected  int PointLine;
	protected  int DrawFlag;

	public Circle( Generate.ProfileInterface p_in )
	{
		super(p_in);
		Radius = 0;
		PointLine = 0;
		DrawFlag = 0;
	}

	protected void finalize() {

	}
	
	/**
	 * Returns false if the base load fails or if neither the "Extention" nor the "拡張" entry exists
	 * for this index; missing or non-numeric fields fall back to 0 instead.
	 */
	public boolean LoadFigure( int iCnt, String lpszPathName )
	{
		boolean iRet = true;
		
		iRet = super.LoadFigure( iCnt, lpszPathName );
		if( ! iRet ){
			return false;
		}
		// The key is the decimal index, so iCnt 3 looks up entry "3".
		String No = String.format("%1$d", iCnt);
		String Work = GetPrivateProfileString( "Extention", No, "", lpszPathName );
		if( Work.length() == 0 ){
			Work = GetPrivateProfileString( "拡張", No, "", lpszPathName );
		}
		if( Work.length() == 0 ){
			return false;
		}
		
		String str = Generate.GetOneFieldFromString( Work, 0 );
		try {
			DrawFlag = Integer.parseInt(str);
		}
		catch( NumberFormatException nfe ) {
			DrawFlag = 0;
		}
		
		// This entry has no fallback section, and an absent entry does not fail the load.
		Work = GetPrivateProfileString( "PREXTENTION", No, "", lpszPathName );
		str = Generate.GetOneFieldFromString( Work, 0 );
		try {
			PointLine = Integer.parseInt(str);
		}
		catch( NumberFormatException nfe ) {
			PointLine = 0;
		}
		// Field 1 is skipped; the radius is field 2.
		str = Generate.GetOneFieldFromString( Work, 2 );
		try {
			Radius = Integer.parseInt(str);
		}
		catch( NumberFormatException nfe ) {
			Radius = 0;
		}

		return true;
	}

	public boolean SetDataCommand( int iCode, TRANSBLOCK wpTrans, BarSet Barset,ComStruct pCom ) 
	{
		super.SetCtlCode( iCode );
		
		int			iRadius;
		byte		bsData[];
		String		strCommandData;
		
		// Half the horizontal extent, whatever the left/right order: left 100 and right 300 give
		// 100, sent as "100".
		iRadius	= ( Math.max( mFieldRect.getLeft(), mFieldRect.getRight() ) -
					Math.min( mFieldRect.getLeft(),  mFieldRect.getRight() ) ) / 2;
		
		strCommandData = "";
		// When either Y value is over 9999, both Y fields widen to five digits; X stays at four.
		if( mFieldRect.getTop() > 9999  ||  mFieldRect.getBottom() > 9999 ){
			strCommandData		= String.format("%1$cLC;%2$04d,%3$05d,%4$04d,%5$05d,1,%6$d,%7$03d%8$c%9$c",
													cTop, 
													mFieldRect.getLeft(),
													mFieldRect.getTop(), 
													mFieldRect.getRight(),
													mFieldRect.getBottom(),
													PointLine,
													iRadius,
													cLast1, 
													cLast2 );
		}else{
			strCommandData		= String.format("%1$cLC;%2$04d,%3$04d,%4$04d,%5$04d,1,%6$d,%7$03d%8$c%9$c",
													cTop, 
													mFieldRect.getLeft(),
													mFieldRect.getTop(), 
													mFieldRect.getRight(),
													mFieldRect.getBottom(),
													PointLine,
													iRadius,
													cLast1, 
													cLast2 );
		}
		
		bsData		= GetBytes( strCommandData, strCommandData.length(), null );
		
		byte[] buf;
		TRANSBLOCK	pTrans;
		int	iIndex = 0;
		// Sends the bytes in pieces of at most pCom.COMMANDSIZE, each appended at the current
		// BlockSize of a block from GetTransBlock; 250 bytes with size 100 go as 100, 100 and 50.
		while( bsData.length > iIndex )
		{
			buf = new byte[ Math.min( pCom.COMMANDSIZE, bsData.length - iIndex ) ];
			pTrans = pCom.GetTransBlock( buf.length );
			System.arraycopy(bsData, iIndex, buf, 0, buf.length);
			
			System.arraycopy(buf, 0,
											pTrans.pBlock, pTrans.BlockSize, buf.length);
			pTrans.BlockSize+= buf.length;

			iIndex+= buf.length;
		}
		return true;
	}

	public int GetSendDataSize(){
		return Generate.CIRCLE_CMD_LENGTH;
	}
}
