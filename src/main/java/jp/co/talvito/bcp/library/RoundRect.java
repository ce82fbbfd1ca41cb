/*
 * Reads a rounded rectangle's line setting and radius from profile sections. It then emits one LC
 * drawing command built from the field rectangle's coordinates, split into transfer blocks.
 * LoadFigure must run first, because the base loader fills the field rectangle that SetDataCommand
 * reads.
 */
package jp.co.talvito.bcp.library;

class RoundRect extends Figure {
	
	
	protected int   Radius;
	protected int   PointLine;
	protected int   DrawFlag;
	protected int   PointNum;
	protected int   Color;

	public RoundRect(Generate.ProfileInterface p_in)
	{
		super(p_in);
		this.Radius = 0;
		this.PointLine = 0;
		this.DrawFlag = 0;
		this.PointNum = 0;
		this.Color = 0;
	}

	@Override
	public boolean LoadFigure(int iCnt , String lpszPathName)
	{
		String No = "";
		String str ="";
		boolean iRet = true;
		
		// A failed base load stops here, before any section is read.
		iRet = super.LoadFigure(iCnt , lpszPathName);
		
		if (!iRet){
			return (false);
		}

		No = Integer.toString(iCnt);
		// Tries "Extention" and then an alternative section name; only this section's absence
		// fails the load.
		String Work = GetPrivateProfileString("Extention",No,"",lpszPathName);
		if(Work.length() == 0 )
		{
			Work = GetPrivateProfileString("\u62e1\u5f35",No,"",lpszPathName);
		}
		if(Work.length() == 0 )
		{
			return(false);
		}

		str = Generate.GetOneFieldFromString(Work, 0);
		try{
			DrawFlag = Integer.parseInt(str);
		} catch( NumberFormatException e)
		{DrawFlag = 0; }
		
		
		// The PREXTENTION line is not checked for emptiness. Fields that do not parse leave
		// PointLine and Radius at 0. Field 0 is the line setting and field 2 is the radius; field
		// 1 is not read.
		Work = GetPrivateProfileString("PREXTENTION",No,"",lpszPathName);
	
		str = Generate.GetOneFieldFromString(Work, 0);
		try{
			PointLine = Integer.parseInt(str);
		}catch(NumberFormatException e)
		{ PointLine = 0;}
		
		str = Generate.GetOneFieldFromString(Work, 2);
		try{
			Radius = Integer.parseInt(str);
		}catch(NumberFormatException e)
		{ Radius = 0;}

		return (true);
	}

	@Override
	public boolean SetDataCommand(int iCode , TRANSBLOCK wpTrans,BarSet Barset,ComStruct pCom)
	{
		super.SetCtlCode(iCode);
		
		String strCommandData = "";
		// Four-digit vertical coordinates are used only when both top and bottom are at most 9999.
		// Otherwise both use five digits, for example bottom 10240 gives "10240" and top 120 gives
		// "00120".
		if (mFieldRect.getTop() <= 9999 && mFieldRect.getBottom() <= 9999)
		{
			strCommandData = String.format("%1$cLC;%2$04d,%3$04d,%4$04d,%5$04d,1,%6$d,%7$03d%8$c%9$c",
					cTop ,
					mFieldRect.getLeft() ,	mFieldRect.getTop(),	mFieldRect.getRight() ,	mFieldRect.getBottom(),	PointLine ,	Radius,
					cLast1 , cLast2);
		}
		else
		{
			// five-digit vertical coordinates
			strCommandData = String.format("%1$cLC;%2$04d,%3$05d,%4$04d,%5$05d,1,%6$d,%7$03d%8$c%9$c",
				cTop ,
				mFieldRect.getLeft() ,	mFieldRect.getTop() ,	mFieldRect.getRight() ,	mFieldRect.getBottom() ,	PointLine ,	Radius ,
				cLast1 , cLast2);
		}

		byte[] bsData = GetBytes(strCommandData, strCommandData.length(), null);
		// Each chunk of at most COMMANDSIZE bytes gets a new block of its own size from pCom.
		for(int iIndex=0; bsData.length > iIndex;)
		{
			int buflen = Math.min(pCom.COMMANDSIZE, (bsData.length - iIndex) );
			byte[] buf = new byte[buflen];
			TRANSBLOCK pTrans = pCom.GetTransBlock(buf.length); 
			System.arraycopy(bsData, iIndex, buf, 0, buflen );
			System.arraycopy(buf, 0 , pTrans.pBlock, pTrans.BlockSize, buf.length );
			pTrans.BlockSize += buf.length;
			iIndex += buf.length;
		}
		
		return (true);
	}
	
	@Override
	public int GetSendDataSize()
	{
		// The size is a shared constant, not a measurement of the built string.
		return(Generate.ROUNDRECT_CMD_LENGTH);
	}

}
