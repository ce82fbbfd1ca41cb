/*
 * Reads one RFID figure's settings from a profile file and turns them into printer command bytes.
 * LoadFigure runs the base loader and then three section readers in a fixed order, and later
 * readers depend on fields set by earlier ones: TagKind and EPCFormat decide which PREXTENTION
 * fields are read. SetFormatCommand appends one format command into a caller-supplied block. Each
 * optional field is written only when it differs from its "absent" sentinel: -1, 99, 0, or a null
 * or empty string. SetDataCommand sends the sample data split into blocks, and the two size
 * methods report the byte counts of both commands. When fEnable is false, both builders append
 * nothing and both size methods return 0.
 */
package jp.co.talvito.bcp.library;

import java.io.UnsupportedEncodingException;

//
// RFID
//
class Rfid extends Figure {
	
	/**
	 * Signed step sent as a sign plus ten digits; 0 leaves the field out.
	 */
	protected int   Increment;
	/**
	 * Always sent as the one-digit G field, even when left at 0.
	 */
	protected int   DataKind;
	/**
	 * 99 means no lock field; otherwise it is the sum of the two lock fields read by
	 * SetGen2Option.
	 */
	protected int   LockFunction;
	/**
	 * Each password is 8 hex digits from CnvtPassword, or null when not set.
	 */
	protected String   KillPassword;
	protected String   ExecPassword;
	protected String   AccessPassword;
	/**
	 * EndPos and StartPos are used only for an on-the-fly write, as four-digit S and E fields.
	 */
	protected int   EndPos;
	protected int   StartPos;
	/**
	 * Signed offset, used only for a write that is not on-the-fly.
	 */
	protected int   FeedAdjust;
	protected boolean fOnTheFly;
	protected boolean fWriteAction;
	/**
	 * Filter, Partation, WriteAddress, WriteArea, EPCFormat and TagKind all use -1 for "not set".
	 */
	protected int   Filter;
	protected int   Partation;
	protected int   WriteAddress;
	protected int   WriteArea;
	protected int   EPCFormat;
	protected int   TagKind;
	/**
	 * Only a profile value of exactly 1 turns the figure on.
	 */
	protected boolean fEnable;
	
	/**
	 * The defaults are the same sentinels the builders treat as absent, and fEnable starts false,
	 * so an unloaded figure emits nothing.
	 */
	public Rfid(Generate.ProfileInterface p_in)
	{
		super(p_in);
		Increment = 0;
		DataKind = 0;
		LockFunction = 99;
		KillPassword = null;
		ExecPassword = null;
		AccessPassword = null;
		EndPos = 0;
		StartPos = 0;
		FeedAdjust = 0;
		fOnTheFly = false;
		fWriteAction = false;
		Filter = -1;
		Partation = -1;
		WriteAddress = -1;
		WriteArea = -1;
		EPCFormat = -1;
		TagKind = -1;
		fEnable = false;
	}

	@Override
	protected void finalize()
	{
	}

	public boolean LoadFigure(int iCnt , String lpszPathName)
	{
		boolean iRet = true;
		
		// If the base load fails, the RFID sections are not read at all.
		iRet = super.LoadFigure(iCnt,lpszPathName);
		if (!iRet){
			return (false);
		}

		// The figure index is the key inside every section; for example, iCnt 3 reads key "3".
		String No = String.format("%1$d" , iCnt);

		// Order matters: this call sets TagKind and EPCFormat, which SetPREXTENTIONSection and
		// SetGen2Option test. A missing section makes the whole load fail.
		if ( !SetExtentionSection(No , lpszPathName) ){
			return (false);
		}

		if ( !SetPREXTENTIONSection(No , lpszPathName) ){
			return (false);
		}

		if ( !SetSampleSection(No , lpszPathName) ){
			return (false);
		}
		
		// Runs after SetSampleSection has stored the sample data in m_szIssData.
		super.CheckCrlf();
		
		return (true);
	}

	@Override
	public int CheckObjID() {
		return (20);
	}


	//
	// Builds the RFID format command
	//
	public boolean SetFormatCommand(int iCode, TRANSBLOCK pTrans, BarSet Barset,ComStruct pCom)
	{
		// The control code is set even when the figure is disabled.
		super.SetCtlCode(iCode);

		if(!fEnable)
		{
			return true;
		}

		String strCommandData = "";
		byte[] bsData = null;
		
		// A write that is not on-the-fly is preceded by a separate @003 command carrying the feed
		// adjustment, for example FeedAdjust -15 gives "-0015".
		if (fWriteAction && !fOnTheFly)
		{
			strCommandData = String.format("%1$c@003;%2$c%3$04d%4$c%5$c",
					cTop ,
					(FeedAdjust<0 ? '-' : '+') , Math.abs(FeedAdjust) ,
					cLast1 , cLast2);
			
			bsData = GetBytes(strCommandData, strCommandData.length(), null);
			// pTrans.pBlock must have room past BlockSize for every piece, or arraycopy throws
			// IndexOutOfBoundsException. The fields follow in a fixed order, each starting with a
			// comma.
			System.arraycopy(bsData, 0, pTrans.pBlock,pTrans.BlockSize, bsData.length);
			pTrans.BlockSize += bsData.length;
		}

		strCommandData = String.format("%1$cXB%2$02d;0000,0000,r",
				cTop , m_ObjID);
		
		bsData = GetBytes(strCommandData, strCommandData.length(), null);
		System.arraycopy(bsData, 0, pTrans.pBlock,pTrans.BlockSize, bsData.length);
		pTrans.BlockSize += bsData.length;


		if (WriteAddress != -1)
		{
			strCommandData = String.format(",A%1$03d" , WriteAddress);
			
			bsData = GetBytes(strCommandData, strCommandData.length(), null);
			System.arraycopy(bsData, 0, pTrans.pBlock,pTrans.BlockSize, bsData.length);
			pTrans.BlockSize += bsData.length;
		}

		if (Partation != -1)
		{
			strCommandData = String.format(",P%1$01d" , Partation);
			
			bsData = GetBytes(strCommandData, strCommandData.length(), null);
			System.arraycopy(bsData, 0, pTrans.pBlock,pTrans.BlockSize, bsData.length);
			pTrans.BlockSize += bsData.length;
		}

		if (Filter != -1)
		{
			strCommandData = String.format(",F%1$01d" , Filter);
			
			bsData = GetBytes(strCommandData, strCommandData.length(), null);
			System.arraycopy(bsData, 0, pTrans.pBlock,pTrans.BlockSize, bsData.length);
			pTrans.BlockSize += bsData.length;
		}

		// TagKind is always written; at -1 it formats as "-1", still two characters.
		strCommandData = String.format(",T%1$02d" , TagKind);
		
		bsData = GetBytes(strCommandData, strCommandData.length(), null);
		System.arraycopy(bsData, 0, pTrans.pBlock,pTrans.BlockSize, bsData.length);
		pTrans.BlockSize += bsData.length;

		if (EPCFormat != -1)
		{
			strCommandData = String.format(",D%1$02d" , EPCFormat);
			
			bsData = GetBytes(strCommandData, strCommandData.length(), null);
			System.arraycopy(bsData, 0, pTrans.pBlock,pTrans.BlockSize, bsData.length);
			pTrans.BlockSize += bsData.length;
		}

		strCommandData = String.format(",G%1$01d" , DataKind);
		
		bsData = GetBytes(strCommandData, strCommandData.length(), null);
		System.arraycopy(bsData, 0, pTrans.pBlock,pTrans.BlockSize, bsData.length);
		pTrans.BlockSize += bsData.length;

		// An on-the-fly write adds C1 with four-digit start and end positions, for example
		// ",C1,S0010,E0200".
		if (fWriteAction && fOnTheFly)
		{
			strCommandData = String.format(",C1,S%1$04d,E%2$04d" , StartPos , EndPos);
			
			bsData = GetBytes(strCommandData, strCommandData.length(), null);
			System.arraycopy(bsData, 0, pTrans.pBlock,pTrans.BlockSize, bsData.length);
			pTrans.BlockSize += bsData.length;
		}

		if (AccessPassword != null && !AccessPassword.equals(""))
		{
			strCommandData = String.format(",R%1$s" , AccessPassword);
			
			bsData = GetBytes(strCommandData, strCommandData.length(), null);
			System.arraycopy(bsData, 0, pTrans.pBlock,pTrans.BlockSize, bsData.length);
			pTrans.BlockSize += bsData.length;
		}

		if (KillPassword != null && !KillPassword.equals(""))
		{
			strCommandData = String.format(",K%1$s" , KillPassword);
			
			bsData = GetBytes(strCommandData, strCommandData.length(), null);
			System.arraycopy(bsData, 0, pTrans.pBlock,pTrans.BlockSize, bsData.length);
			pTrans.BlockSize += bsData.length;
		}

		// For example, LockFunction 12 gives ",L12".
		if (LockFunction != 99)
		{
			strCommandData = String.format(",L%1$02d" , LockFunction);
			
			bsData = GetBytes(strCommandData, strCommandData.length(), null);
			System.arraycopy(bsData, 0, pTrans.pBlock,pTrans.BlockSize, bsData.length);
			pTrans.BlockSize += bsData.length;
		}

		if (ExecPassword != null && !ExecPassword.equals(""))
		{
			strCommandData = String.format(",J%1$s" , ExecPassword);
			
			bsData = GetBytes(strCommandData, strCommandData.length(), null);
			System.arraycopy(bsData, 0, pTrans.pBlock,pTrans.BlockSize, bsData.length);
			pTrans.BlockSize += bsData.length;
		}

		if (WriteArea != -1)
		{
			strCommandData = String.format(",B%1$02d" , WriteArea);
			
			bsData = GetBytes(strCommandData, strCommandData.length(), null);
			System.arraycopy(bsData, 0, pTrans.pBlock,pTrans.BlockSize, bsData.length);
			pTrans.BlockSize += bsData.length;
		}

		// The sign is explicit and the magnitude is zero-padded, so -5 gives ",-0000000005", 12
		// characters.
		if (Increment != 0)
		{
			strCommandData = String.format(",%1$c%2$010d" , (Increment<0 ? '-' : '+') ,
					Math.abs(Increment));
			
			bsData = GetBytes(strCommandData, strCommandData.length(), null);
			System.arraycopy(bsData, 0, pTrans.pBlock,pTrans.BlockSize, bsData.length);
			pTrans.BlockSize += bsData.length;
		}

		strCommandData = String.format("%1$c%2$c" , cLast1 , cLast2); 
		
		bsData = GetBytes(strCommandData, strCommandData.length(), null);
		System.arraycopy(bsData, 0, pTrans.pBlock,pTrans.BlockSize, bsData.length);
		pTrans.BlockSize += bsData.length;

		return (true);
	}

	//
	// Builds the RFID data command, split into transfer blocks
	//
	public boolean SetDataCommand(int iCode , TRANSBLOCK wpTrans,BarSet Barset,ComStruct pCom)
	{
		// As in SetFormatCommand, the control code is set before the enable check.
		super.SetCtlCode(iCode);
		
		if(!fEnable)
		{
			return (true);
		}

		// GetSendDataSize measures m_szIssData2.
		m_szIssData2 = m_szIssData;
		
		String strCommandData = "";
		// Wraps the sample data in an RB command, for example object 5 with data "ABC" gives cTop
		// "RB05;ABC" and the two end characters.
		strCommandData = String.format("%1$cRB%2$02d;%3$s%4$c%5$c",
				cTop ,
				m_ObjID,
				m_szIssData2,
				cLast1 , cLast2);

		byte[] bsData;
		
		try {
			// If the encoding is not supported, the method returns false before any block is taken
			// from pCom.
			bsData = strCommandData.getBytes(GetCurrentEncoding().name());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return (false);
		}
		
		// Each chunk gets its own block from pCom, sized to that chunk. For example, 250 bytes
		// with COMMANDSIZE 100 give blocks of 100, 100 and 50 bytes.
		for(int iIndex=0; bsData.length > iIndex; )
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

	//
	// Size of the format command to send
	//
	@Override
	public int GetSendFormatSize()
	{
		if (!fEnable)
		{
			return (0);
		}

		// The fixed fields are the XB header (17 characters), ",Tnn" (4), ",Gn" (3) and the two
		// end characters (2), 26 in total.
		int iSize = 13+6+7;

		if (fWriteAction && !fOnTheFly)
		{
			// @003 command: cTop, "@003;", sign, four digits and two end characters, 13 in all.
			iSize += 13;
		}

		// Each addend matches the characters SetFormatCommand appends for that field. The counts
		// hold only while every value fits its padded width.
		if (WriteAddress != -1)
			iSize += 5;

		if (Partation != -1)
			iSize += 3;

		if (Filter != -1)
			iSize += 3;

		if (EPCFormat != -1)
			iSize += 4;

		if (fWriteAction && fOnTheFly)
		{
			// ",C1" is 3 and ",Snnnn,Ennnn" is 12.
			iSize += (12+3);
		}

		if (AccessPassword != null && !AccessPassword.equals(""))
		{
			// ",R" plus the 8 hex digits CnvtPassword produces.
			iSize += (4+6);
		}

		if (ExecPassword != null && !ExecPassword.equals(""))
		{
			iSize += (4+6);
		}

		if (LockFunction != 99)
		{
			iSize += (3 + 1);
		}

		if (KillPassword != null && !KillPassword.equals(""))
		{
			iSize += (4+6);
		}

		if (WriteArea != -1)
			iSize += 4;

		// Sign plus ten digits plus the comma.
		if (Increment != 0)
			iSize += 12;

		return (iSize);
	}

	//
	// Size of the data command to send
	//
	@Override
	public int GetSendDataSize()
	{
		if(!fEnable)
		{
			return (0);
		}

		byte[] buf = null;

		try {
			// If the encoding is not supported, buf stays null and is replaced below by an empty
			// array, so the result is 8.
			buf = m_szIssData2.getBytes(GetCurrentEncoding().name() );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if( buf == null)
		{
			buf = new byte[0];
		}
		
		// The 8 bytes are cTop, "RB", the two-digit object id, ";" and the two end characters.
		return (buf.length + 8);
	}

	//
	// Reads the extension section of the profile
	public boolean SetExtentionSection(String No , String lpszPathName)
	{
		String Work;
		String strField;
		int iPos;
		
		// Falls back to an alternative section name, and returns false only when both are empty.
		Work = GetPrivateProfileString("Extention",No,"",lpszPathName);
		if(0==Work.length() )
		{
			Work = GetPrivateProfileString("\u62e1\u5f35",No,"",lpszPathName);
			if(0 == Work.length())
			{
				return(false);
			}
		}

		// Field 1 is the enable flag, and any value other than 1, or text that does not parse,
		// disables the figure.
		strField = Generate.GetOneFieldFromString(Work, 1);
		try{
			fEnable = Integer.parseInt(strField)==1;
		} catch(NumberFormatException e) { fEnable = false; }

		// tag kind, optionally followed by ":" and a label
		strField = Generate.GetOneFieldFromString(Work, 3);
		try {
			iPos = strField.indexOf(":");
			if(iPos > 0)
			{
				TagKind = Integer.parseInt(strField.substring(0, iPos));
			}
			else
			{
				TagKind = Integer.parseInt(strField);
			}
			
		} catch( NumberFormatException e) {TagKind = -1; }

		// Tag kind 24 whose field text ends in "(2)" reads the write area from field 5 and clears
		// EPCFormat. Every other case reads EPCFormat from field 4 and clears WriteArea. So at
		// most one of the two is ever set.
		if ((TagKind == 24) && ((strField.length()>2) && strField.lastIndexOf("(2)")==strField.length()-3))
		{
			EPCFormat = -1;
			strField = Generate.GetOneFieldFromString(Work, 5);
			try {
				iPos = strField.indexOf(":");
				if(iPos > 0)
				{
					WriteArea = Integer.parseInt(strField.substring(0, iPos));
				}
				else
				{
					WriteArea = Integer.parseInt(strField);
				}
			} catch(NumberFormatException e) { WriteArea = -1; }
		}
		else
		{
			WriteArea = -1;
			strField = Generate.GetOneFieldFromString(Work, 4);
			try {
				iPos = strField.indexOf(":");
				if(iPos>0)
				{
					EPCFormat = Integer.parseInt(strField.substring(0, iPos));
				}
				else
				{
					EPCFormat = Integer.parseInt(strField);
				}
			} catch(NumberFormatException e ){ EPCFormat = -1; }
		}

		return (true);
	}

	//
	// Reads the PREXTENTION section of the profile
	public boolean SetPREXTENTIONSection(String No , String lpszPathName)
	{
		String Work;
		String strField;
		
		// Unlike the other sections there is no alternative name, and a missing line fails
		// LoadFigure.
		Work = GetPrivateProfileString("PREXTENTION",No,"",lpszPathName);
		if(0==Work.length() )
		{
			return(false);
		}

		// Field 0 is read as the write address only for tag kind 14.
		if (TagKind == 14)
		{
			strField = Generate.GetOneFieldFromString(Work, 0);
			try{
				WriteAddress = Integer.parseInt(strField);
			} catch (NumberFormatException e) { WriteAddress = -1; }
		}
		else
		{
			WriteAddress = -1;
		}

		// Partition (field 1) and filter (field 2) are read only when EPCFormat was set to a
		// non-zero value. Otherwise both are cleared, so neither P nor F is sent.
		if (EPCFormat != 0 && EPCFormat != -1)
		{
			strField = Generate.GetOneFieldFromString(Work, 1);
			try {
				Partation = Integer.parseInt(strField);
			}catch(NumberFormatException e) { Partation = -1; }

			strField = Generate.GetOneFieldFromString(Work, 2);
			try{
				Filter = Integer.parseInt(strField);
			}catch(NumberFormatException e){ Filter = -1; }
		}
		else
		{
			Partation = -1;
			Filter = -1;
		}

		// Both calls parse this same line: SetWriteOption uses fields 3 to 7 and SetGen2Option
		// uses fields 8 to 15.
		SetWriteOption(Work);

		SetGen2Option(Work);

		return (true);
	}

	//
	// Write action parameters
	public void SetWriteOption(String pBuff)
	{
		String strField;
		
		// Field 3 turns write action on only for the value 1.
		strField = Generate.GetOneFieldFromString(pBuff, 3);
		try {
			fWriteAction = Integer.parseInt(strField)==1;
		}catch(NumberFormatException e){ fWriteAction = false; }
		
		// Returning here leaves fOnTheFly and the position fields as they were. The builders read
		// them only when fWriteAction is true.
		if (!fWriteAction)
		{
			return;
		}

		strField = Generate.GetOneFieldFromString(pBuff, 4);
		try {
			fOnTheFly = Integer.parseInt(strField)==1;
		}catch(NumberFormatException e){ fOnTheFly=false; }
		
		if (!fOnTheFly)
		{
			// Field 5 is the signed feed adjustment, used in the @003 command.
			strField = Generate.GetOneFieldFromString(pBuff, 5);
			
			try{
				FeedAdjust = Integer.parseInt(strField);
			} catch(NumberFormatException e) { FeedAdjust = 0; }
		}
		else
		{
			// write start and end positions
			strField = Generate.GetOneFieldFromString(pBuff, 6);
			try {
				StartPos = Integer.parseInt(strField);
			}catch(NumberFormatException e){ StartPos = 0; }
			
			strField = Generate.GetOneFieldFromString(pBuff, 7);
			try{
				EndPos = Integer.parseInt(strField);
			}catch (NumberFormatException e ){ EndPos = 0; }
		}
	}

	//
	// Gen2 parameters: passwords and lock function
	public void SetGen2Option(String pBuff)
	{
		String strField;
		// Clears all four Gen2 fields first, so any tag kind other than 24 sends no password and
		// no lock field.
		AccessPassword = null;
		ExecPassword = null;
		KillPassword = null;
		LockFunction = 99;

		if (TagKind != 24)
		{
			return;
		}

		// Fields 8 and 9 are a flag and access password pair; only flag 1 reads the password. The
		// same pattern uses fields 10/11 for ExecPassword and 12/13 for KillPassword.
		strField = Generate.GetOneFieldFromString(pBuff, 8);
		try{
			if (Integer.parseInt(strField) != 1)
			{
				AccessPassword = null;
			}
			else
			{
				strField = Generate.GetOneFieldFromString(pBuff, 9);
				// CnvtPassword returns null for fewer than four characters, which leaves the R
				// field out.
				AccessPassword = CnvtPassword(strField);
			}
		}catch(NumberFormatException e){ AccessPassword = null; }

		strField = Generate.GetOneFieldFromString(pBuff, 10);
		try {
			if (Integer.parseInt(strField) != 1)
			{
				ExecPassword = null;
			}
			else
			{
				strField = Generate.GetOneFieldFromString(pBuff, 11);
				ExecPassword = CnvtPassword(strField);
			}
		}catch(NumberFormatException e){ ExecPassword = null; }

		strField = Generate.GetOneFieldFromString(pBuff, 12);
		try{
			if (Integer.parseInt(strField) != 1)
			{
				KillPassword = null;
			}
			else
			{
				strField = Generate.GetOneFieldFromString(pBuff, 13);
				KillPassword = CnvtPassword(strField);
			}
		}catch(NumberFormatException e){ KillPassword = null; }

		// Field 14 is the lock function, with an optional ":label" suffix. Text that does not
		// parse keeps 99, meaning no lock.
		strField = Generate.GetOneFieldFromString(pBuff, 14);
		int iPos = 0;
		try {
			iPos = strField.indexOf(":");
			if(iPos > 0)
			{
				LockFunction = Integer.parseInt(strField.substring(0, iPos));
			}
			else
			{
				LockFunction = Integer.parseInt(strField);
			}
		}catch(NumberFormatException e){ LockFunction = 99; }

		// Field 15 is added to the base, for example 10 plus 2 gives 12. If field 15 does not
		// parse, the base is kept.
		if (LockFunction != 99)
		{
			strField = Generate.GetOneFieldFromString(pBuff, 15);
			try{
				LockFunction += Integer.parseInt(strField);
			} catch (NumberFormatException e) { LockFunction += 0; }
		}
	}

	//
	// First four characters as 8 hex digits
	public String CnvtPassword(String sPassword){
		String sWk = null;
		// Needs at least four characters, and only the first four are used. Each keeps its low 8
		// bits as two hex digits, e.g. "ABCD" gives "41424344". Null, empty or shorter yields
		// null.
		if(sPassword != null && !sPassword.equals(""))
		{
			try{
				sWk = String.format("%1$02X%2$02X%3$02X%4$02X",
						(byte)sPassword.charAt(0),
						(byte)sPassword.charAt(1),
						(byte)sPassword.charAt(2),
						(byte)sPassword.charAt(3));
			} catch(NumberFormatException | StringIndexOutOfBoundsException e){ sWk = null; }
		}

		return (sWk);
	}

	//
	// Reads the sample data section of the profile
	public boolean SetSampleSection(String No , String lpszPathName)
	{
		String Work;
		String strField;
		
		// Tries "Sample" first and then an alternative section name; a missing section fails
		// LoadFigure.
		Work = GetPrivateProfileString("Sample",No,"",lpszPathName);
		if(0==Work.length() )
		{
			Work = GetPrivateProfileString("\u30c7\u30fc\u30bf",No,"",lpszPathName);
			if(0 == Work.length())
			{
				return(false);
			}
		}

		// Field 0 is the data kind, with an optional ":label" suffix; text that does not parse
		// gives 0.
		strField = Generate.GetOneFieldFromString(Work, 0);
		try {
			int iPos = strField.indexOf(":");
			if(iPos > 0)
			{
				DataKind = Integer.parseInt(strField.substring(0, iPos));
			}
			else
			{
				DataKind = Integer.parseInt(strField);
			}
		} catch (NumberFormatException e) { DataKind = 0; }

		// increment, only when enabled
		strField = Generate.GetOneFieldFromString(Work, 1);
		try {
			// Field 2 is read as the increment only when field 1 is exactly 1; otherwise Increment
			// stays 0 and is not sent.
			if (Integer.parseInt(strField) == 1)
			{
				strField = Generate.GetOneFieldFromString(Work, 2);
				Increment = Integer.parseInt(strField);
			}
			else
			{
				Increment = 0;
			}
		}catch(NumberFormatException e){ Increment=0; }

		// Field 3 is the payload that SetDataCommand later wraps in the RB command.
		m_szIssData = Generate.GetOneFieldFromString(Work, 3);
		
		return (true);
	}

}
