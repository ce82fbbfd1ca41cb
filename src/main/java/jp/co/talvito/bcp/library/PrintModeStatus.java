/*
 * Loads a printer's allowed adjustment ranges and its option lists from an ini file through a
 * profile interface, then checks requested settings against them. LoadPrintModeStatus must succeed
 * before the Check methods mean anything, since Clear leaves every range and list empty. The range
 * checks accept any value when a range's minimum equals its maximum. The option checks require
 * that each list contain the requested code.
 */
package jp.co.talvito.bcp.library;

import java.util.ArrayList;

//---- クラスの定義 ----
class PrintModeStatus {
/*	[CONSTRUCTION/DESTRUCTION]*/
	public PrintModeStatus(Generate.ProfileInterface p_in) { Clear(); m_profInterface = p_in; }				//<= コンストラクション(コンストラクタ)

	protected void finalize() {
		Clear();
	}
	
/*	[ATTRIBUTES ]*/
	/*
		以下公開メンバ
	*/
	public ArrayList<Rotation> m_RotateArray = new ArrayList<>();
	/**
	 * Each list is filled from an ini section whose KIND key gives the entry count; only the first
	 * character of each MODE or CUT value is stored.
	 */
	public ArrayList<Ribon> m_RibonArray = new ArrayList<>();
	public ArrayList<PrintSpeed> m_SpeedArray = new ArrayList<>();
	public ArrayList<Sensor> m_SensorArray = new ArrayList<>();
	public ArrayList<PrintMode> m_PrModeArray = new ArrayList<>();

	public HeadAdj m_HeadAdj = new HeadAdj();
	public FeedAdj m_FeedAdj = new FeedAdj();
	/**
	 * Every ini read goes through this interface, so it must be set before LoadPrintModeStatus
	 * runs.
	 */
	private Generate.ProfileInterface m_profInterface = null;

/*	[OPERATIONS ]*/
	public boolean LoadPrintModeStatus(String szIniFile){
		// Reloading starts from an empty state, so entries from an earlier load never remain in
		// the lists.
		Clear();

		// The first nine Item keys are read from Entry[0] (feed, cut and back-feed ranges); the
		// last nine are read from Entry[1] (heat, ribbon and mult ranges).
		String Entry[] = {"PRINTADJUST", "VOLTAGEADJUST"};
		String Item[] = {	"FEEDAJUSTMIN",
							"FEEDAJUSTMAX",
							"FEEDDEF",
							"CUTADJUSTMIN",
							"CUTADJUSTMAX",
							"CUTDEF",
							"BCKADJUSTMIN",
							"BCKADJUSTMAX",
							"BCKDEF",

							"HETADJMIN",
							"HETADJMAX",
							"HETADJDEF",
							"RIBADJMIN",
							"RIBADJMAX",
							"RIBADJDEF",
							"MLTADJMIN",
							"MLTADJMAX",
							"MLTADJDEF"
		};
		int iCnt = 0;


		int i;
		String szEntry = "";
		PrintMode pPrintMode = null;
		String Work = "";
		PrintSpeed pPrintSpeed = null;
		Rotation pRotation = null;
		Ribon pRibon = null;
		Sensor pSensor = null;


		// -1 is the default for a missing key, so any missing range value stops the load with
		// false. A stored value of -1 is treated the same way. Values read before the failure stay
		// in place.
		if((m_FeedAdj.Feed.Minimum = GetPrivateProfileInt( Entry[0], Item[0], -1, szIniFile)) == -1)
			return false;
		if((m_FeedAdj.Feed.Maximum = GetPrivateProfileInt( Entry[0], Item[1], -1, szIniFile)) == -1)
			return false;
		if((m_FeedAdj.Feed.DefData = GetPrivateProfileInt( Entry[0], Item[2], -1, szIniFile)) == -1)
			return false;
		if((m_FeedAdj.Cut.Minimum = GetPrivateProfileInt( Entry[0], Item[3], -1, szIniFile)) == -1)
			return false;
		if((m_FeedAdj.Cut.Maximum = GetPrivateProfileInt( Entry[0], Item[4], -1, szIniFile)) == -1)
			return false;
		if((m_FeedAdj.Cut.DefData = GetPrivateProfileInt( Entry[0], Item[5], -1, szIniFile)) == -1)
			return false;
		if((m_FeedAdj.BackFed.Minimum = GetPrivateProfileInt( Entry[0], Item[6], -1, szIniFile)) == -1)
			return false;
		if((m_FeedAdj.BackFed.Maximum = GetPrivateProfileInt( Entry[0], Item[7], -1, szIniFile)) == -1)
			return false;
		if((m_FeedAdj.BackFed.DefData = GetPrivateProfileInt( Entry[0], Item[8], -1, szIniFile)) == -1)
			return false;
		if((m_HeadAdj.Heat.Minimum = GetPrivateProfileInt( Entry[1], Item[9], -1, szIniFile)) == -1)
			return false;
		if((m_HeadAdj.Heat.Maximum = GetPrivateProfileInt( Entry[1], Item[10], -1, szIniFile)) == -1)
			return false;
		if((m_HeadAdj.Heat.DefData = GetPrivateProfileInt( Entry[1], Item[11], -1, szIniFile)) == -1)
			return false;
		if((m_HeadAdj.Ribon.Minimum = GetPrivateProfileInt( Entry[1], Item[12], -1, szIniFile)) == -1)
			return false;
		if((m_HeadAdj.Ribon.Maximum = GetPrivateProfileInt( Entry[1], Item[13], -1, szIniFile)) == -1)
			return false;
		if((m_HeadAdj.Ribon.DefData = GetPrivateProfileInt( Entry[1], Item[14], -1, szIniFile)) == -1)
			return false;
		if((m_HeadAdj.Mult.Minimum = GetPrivateProfileInt( Entry[1], Item[15], -1, szIniFile)) == -1)
			return false;
		if((m_HeadAdj.Mult.Maximum = GetPrivateProfileInt( Entry[1], Item[16], -1, szIniFile)) == -1)
			return false;
		if((m_HeadAdj.Mult.DefData = GetPrivateProfileInt( Entry[1], Item[17], -1, szIniFile)) == -1)
			return false;

		// When KIND is missing, the default of -1 makes the loop run zero times and the list stays
		// empty, but the load still succeeds.
		iCnt = GetPrivateProfileInt( "PRINTMODE", "KIND", -1, szIniFile);
		for(i = 0; i < iCnt; i++)
		{
			pPrintMode = new PrintMode();

			szEntry = String.format( "NAME%d", i);
			pPrintMode.PrintName = GetPrivateProfileString( "PRINTMODE", szEntry, "", szIniFile);
			szEntry = String.format( "MODE%d", i);
			Work = GetPrivateProfileString( "PRINTMODE", szEntry, "", szIniFile);
			// Only the first character of the MODE and CUT values is kept.
			pPrintMode.m_PrintMode = Work.substring(0, 1);
			szEntry = String.format( "CUT%d", i);
			Work = GetPrivateProfileString( "PRINTMODE", szEntry, "", szIniFile);
			pPrintMode.CutMode = Work.substring(0, 1);

			m_PrModeArray.add(pPrintMode);
		}
		iCnt = GetPrivateProfileInt( "FEEDSPEED", "KIND", -1, szIniFile);
		for(i = 0; i < iCnt; i++)
		{
			pPrintSpeed = new PrintSpeed();

			szEntry = String.format( "NAME%d", i);
			pPrintSpeed.SpeedName = GetPrivateProfileString( "FEEDSPEED", szEntry, "", szIniFile);
			szEntry = String.format( "MODE%d", i);
			Work = GetPrivateProfileString( "FEEDSPEED", szEntry, "", szIniFile);
			pPrintSpeed.SpeedCode = Work.substring(0, 1);

			m_SpeedArray.add(pPrintSpeed);
		}
		iCnt = GetPrivateProfileInt( "ROTATION", "KIND", -1, szIniFile);
		for(i = 0; i < iCnt; i++)
		{
			pRotation = new Rotation();

			szEntry = String.format( "NAME%d", i);
			pRotation.RotateName = GetPrivateProfileString( "ROTATION", szEntry, "", szIniFile);
			szEntry = String.format( "MODE%d", i);
			Work = GetPrivateProfileString( "ROTATION", szEntry, "", szIniFile);
			pRotation.RotateCode = Work.substring(0, 1);

			m_RotateArray.add(pRotation);
		}
		iCnt = GetPrivateProfileInt( "SENCEMODE", "KIND", -1, szIniFile);
		for(i = 0; i < iCnt; i++)
		{
			pSensor = new Sensor();

			szEntry = String.format( "NAME%d", i);
			pSensor.SensorName = GetPrivateProfileString( "SENCEMODE", szEntry, "", szIniFile);
			szEntry = String.format( "MODE%d", i);
			Work = GetPrivateProfileString( "SENCEMODE", szEntry, "", szIniFile);
			pSensor.SensorCode = Work.substring(0, 1);

			m_SensorArray.add(pSensor);
		}
		iCnt = GetPrivateProfileInt( "RIBONMODE", "KIND", -1, szIniFile);
		for(i = 0; i < iCnt; i++)
		{
			pRibon = new Ribon();

			szEntry = String.format( "NAME%d", i);
			pRibon.RibonName = GetPrivateProfileString( "RIBONMODE", szEntry, "", szIniFile);
			szEntry = String.format( "MODE%d", i);
			Work = GetPrivateProfileString( "RIBONMODE", szEntry, "", szIniFile);
			pRibon.RibonCode = Work.substring(0, 1);

			m_RibonArray.add(pRibon);
		}

		return true;
	}

	// 設定値より、指定したヘッド電圧値の有効性を確認します。
	// 引数：iHeat   :印字電圧
	//     ：iRibon  :リボン電圧
	// 戻り値：TRUE :OK
	//       ：FALSE:NG
	public boolean CheckHeadVoltage(int iHeat, int iRibon)
	{
		// 印字電圧のチェック
		if( m_HeadAdj.Heat.Minimum != m_HeadAdj.Heat.Maximum){
			// Bounds are inclusive: with a minimum of 5 and a maximum of 10, a value of 10 passes
			// and 11 fails. When the minimum equals the maximum, for example both 0, this check is
			// skipped and any value passes.
			if( iHeat > m_HeadAdj.Heat.Maximum || iHeat < m_HeadAdj.Heat.Minimum){
				return false;
			}
		}

		// リボン電圧のチェック
		if( m_HeadAdj.Ribon.Minimum != m_HeadAdj.Ribon.Maximum){
			if( iRibon > m_HeadAdj.Ribon.Maximum || iRibon < m_HeadAdj.Ribon.Minimum){
				return false;
			}
		}

		return true;
	}

	// 設定値より、指定したポジションの有効性を確認します。
	// 引数：iFeed  :フィード位置
	//     ：iCut   :カット位置
	//     ：iBackF :戻し量
	// 戻り値：TRUE :OK
	//       ：FALSE:NG
	public boolean CheckPosition(int iFeed, int iCut, int iBackF)
	{
		// フィード位置のチェック
		if( m_FeedAdj.Feed.Minimum != m_FeedAdj.Feed.Maximum){
			// Each of the three positions is checked on its own range, using the same inclusive,
			// skip-when-equal rule as the voltage check.
			if( iFeed > m_FeedAdj.Feed.Maximum || iFeed < m_FeedAdj.Feed.Minimum){
				return false;
			}
		}

		// カット位置のチェック
		if( m_FeedAdj.Cut.Minimum != m_FeedAdj.Cut.Maximum){
			if( iCut > m_FeedAdj.Cut.Maximum || iCut < m_FeedAdj.Cut.Minimum){
				return false;
			}
		}

		// 戻し量のチェック
		if( m_FeedAdj.BackFed.Minimum != m_FeedAdj.BackFed.Maximum){
			if( iBackF > m_FeedAdj.BackFed.Maximum || iBackF < m_FeedAdj.BackFed.Minimum){
				return false;
			}
		}

		return true;
	}

	// 設定値より、指定した発行モードの有効性を確認します。
	public boolean CheckIssueMode(String lpszPrintMode, int iSpeed, int iRibon, int iRotation, int iSensor)
	{

		int iCnt = 0;
		int i;
		boolean iFlag = false;
		PrintMode pPrintMode;
		PrintSpeed pPrintSpeed;
		Ribon pRibon;
		Rotation pRotation;
		Sensor pSensor;
		int iCheck = 0;
		String szTemp;

		// プリントモードのチェック
		iCnt = m_PrModeArray.size();
		for( i = 0; i < iCnt; i++)
		{
			pPrintMode = m_PrModeArray.get(i);
			szTemp = pPrintMode.m_PrintMode;
			// The stored one-character mode is compared with the requested string, ignoring case,
			// so "a" matches a stored "A". If the list is empty, the method returns false.
			if (szTemp.compareToIgnoreCase(lpszPrintMode) == 0){
				iFlag = true;
			}

		}
		if( !iFlag){
			return false;
		}
		// 印字速度のチェック
		iFlag = false;
		iCnt = m_SpeedArray.size();
		for( i = 0; i < iCnt; i++)
		{
			pPrintSpeed = m_SpeedArray.get(i);
			try {
				// Turns the first code character into a digit by subtracting '0', so '3' becomes
				// 3. The same conversion is used for the ribbon, rotation and sensor codes.
				iCheck = pPrintSpeed.SpeedCode.charAt(0) - 0x30;
			}catch(NumberFormatException e){
				return false;
			}
			if( iCheck == iSpeed){
				iFlag = true;
			}
		}
		if( !iFlag){
			return false;
		}

		// リボンのチェック
		iFlag = false;
		iCnt = m_RibonArray.size();
		for( i = 0; i < iCnt; i++)
		{
			pRibon = m_RibonArray.get(i);
			try {
				iCheck = pRibon.RibonCode.charAt(0) - 0x30;
			}catch(NumberFormatException e){
				return false;
			}
			if( iCheck == iRibon){
				iFlag = true;
			}
		}
		if( !iFlag){
			return false;
		}

		// ローテーションのチェック
		iFlag = false;
		iCnt = m_RotateArray.size();
		for( i = 0; i < iCnt; i++)
		{
			pRotation = m_RotateArray.get(i);
			try {
				iCheck = pRotation.RotateCode.charAt(0) - 0x30;
			}catch(NumberFormatException e){
				return false;
			}
			if( iCheck == iRotation){
				iFlag = true;
			}
		}
		if( !iFlag){
			return false;
		}

		// センサのチェック
		iFlag = false;
		iCnt = m_SensorArray.size();
		for( i = 0; i < iCnt; i++)
		{
			pSensor = m_SensorArray.get(i);
			try {
				iCheck = pSensor.SensorCode.charAt(0) - 0x30;
			}catch(NumberFormatException e){
				return false;
			}
			if( iCheck == iSensor){
				iFlag = true;
			}
		}
		if( !iFlag){
			return false;
		}

		return true;
	}

	// プリントモードの中に、カッター操作を伴うカットモードがあるかチェックします。
	// 戻り値：TRUE:ある
	//       ：FALSE:ない
	public boolean CheckCutMode()
	{
		int iCnt = 0; 
		int i;
		boolean iFlag = false; 
		String szTemp = "";
		PrintMode pPrintMode;

		iCnt = m_PrModeArray.size();
		for( i = 0; i < iCnt; i ++)
		{
			pPrintMode = m_PrModeArray.get(i);
			szTemp = pPrintMode.CutMode;
			// Returns true if any print mode's cut code parses to 1; later entries do not reset
			// the flag.
			if( Integer.parseInt(szTemp) == 1)
			{
				iFlag = true;
			}
		}

		return iFlag;
	}


	// 戻し量の設定があるかチェックします。
	public boolean CheckBkFeed() {
		// Reports no back-feed setting only when both the minimum and the maximum are 0; any other
		// pair, such as 0 and 5, returns true.
		if(	m_FeedAdj.BackFed.Maximum == 0 &&
			m_FeedAdj.BackFed.Minimum == 0 &&
			m_FeedAdj.BackFed.Maximum == m_FeedAdj.BackFed.Minimum){

			return false;
		}else{
			return true;
		}
	}


	/**
	 * Resets the two adjustment groups through their own Clear and empties the five lists. The
	 * profile interface is left alone, which is why the constructor can call this before assigning
	 * it.
	 */
	public void Clear(){
		m_FeedAdj.Clear();
		m_HeadAdj.Clear();
		m_PrModeArray.clear();
		m_RibonArray.clear();
		m_RotateArray.clear();
		m_SensorArray.clear();
		m_SpeedArray.clear();
	}

	// ini file　から文字列を読み込む。
	private String GetPrivateProfileString(String AppName, String KeyName,
	String Default, String FileName)
	{
		// Passes the call through unchanged to the profile interface.
		return	m_profInterface.wishGetPrivateProfileString(
				AppName, KeyName, Default, FileName);
	}


	// ini file　から整数を読み込む。
	private int GetPrivateProfileInt(String AppName, String KeyName,
	int Default, String FileName)
	{
		return	m_profInterface.wishGetPrivateProfileInt(
				AppName, KeyName, Default, FileName);
	}
}
