/*
 * Holds the print, character, barcode and drawing-tool settings of a label layout, read from an
 * INI-style profile through a Generate.ProfileInterface. LoadBarset clears the four lists, then
 * reads every section in a fixed order into public fields and into lists of Charcters, width
 * names, height names and CharType objects, using a fallback value for each key. GetWidthRaito,
 * GetHeightRaito and GetFontSize then search those lists, so they return 0 or fallback values
 * until LoadBarset has run. The count fields (chara_kind, widthcount, hightcount) drive the lookup
 * loops and must match the sizes of their lists.
 */
package jp.co.talvito.bcp.library;

import java.util.ArrayList;

/**
 * One instance holds one loaded settings profile; its fields are public and are written in place
 * on every LoadBarset call.
 */
class BarSet {
	public String printer = null;
	public int print_dpix = 0;
	public int print_dpiy = 0;
	public int print_dotx = 0;
	public int print_doty = 0;
	public int color = 0;
	public int obj_max = 0;
	public int bar_max = 0;
	public int graph_max = 0;
	public int text_max = 0;
	public int chara_kind = 0;
	/**
	 * Filled by LoadBarset with chara_kind entries, in CHAR0..CHARn key order, so list index i
	 * matches key suffix i.
	 */
	public ArrayList<Charcters> characters = new ArrayList<Charcters>();
	/**
	 * Loop bound for GetWidthRaito, which reads widtname through GetWidth; it must not exceed
	 * widtname.size(), because the lookup uses this count rather than the list size.
	 */
	public int widthcount = 0;
	public ArrayList<String> widtname = new ArrayList<String>();
	public int hightcount = 0;
	public ArrayList<String> higtname = new ArrayList<String>();
	public int charspace = 0;
	public int linespace = 0;
	public int spacing = 0;
	public int bold = 0;
	public ArrayList<CharType> chartype = new ArrayList<CharType>();
	/**
	 * LoadBarset fills only slots 0..3 from TURNSET0..TURNSET3, so slot 4 keeps its initial 0.
	 */
	public int[] turnbarseting = new int[5];
	public int[] barcode = new int[23];
	public int datacode_enable = 0;
	public String def_datacode = null;
    public int pdfcode_enable = 0;
	public int qrcode_enable = 0;
	public String def_qrcode = null;
	public int postcode_enable = 0;
	public String def_postcode = null;
	public int maxicode_enable = 0;
	public String def_maxicode = null;
	public int gaiji_enable = 0;
	public String def_gaiji = null;
	public int gaiji_kind = 0;
	/**
	 * A single instance reused across loads; SPACE and SIZEX/SIZEY are assigned only for certain
	 * chara values, so the other field keeps whatever an earlier load left there.
	 */
	public Charcters gaiji_char = new Charcters();
	public int line_enable = 0;
	public int linecount = 0;
	public String linestyle = null;
	public String displin = null;
	public String prinlin = null;
	public int facecolor = 0;
	public int linecolor = 0;
	public int colorfill = 0;
	public int rect_enable = 0;
	public int rndrect_enable = 0;
	public int circle_enable = 0;
	public int polygon_enable = 0;
	public int bmp_autozoom = 0;
	public int bmp_sizelimit = 0;
	public int bmp_width = 0;
	public int bmp_height = 0;
	public int bmp_enable = 0;
	public int datacode_ecc200 = 0;
	public int fillcolor_max = 0;
	public int max_boldx = 0;
	public int max_boldy = 0;
	public int iErrType = 0;
	public String BarCheck = null;
	public int BarFill = 0;
	public int BarEdit = 0;
	public int BarMode = 0;
	public int SendPosY = 0;
	public int SendPosX = 0;
	public int iSendY = 0;
	public int iSendX = 0;
	public int WpcFlag = 0;
	public int RecordPrintFlag = 0;
	public int CopyPrintFlag = 0;
	public int FileOption = 0;
	/**
	 * Holds the per-rotation height/width pairs parsed from TURNOFF0..TURNOFF3 by LoadBarset.
	 */
	public BarRotate m_BarRotate = new BarRotate();
	/**
	 * Every profile read in GetStringBarsetIni and GetIntBarsetIni goes through this interface,
	 * which is set only in the constructor.
	 */
	private Generate.ProfileInterface m_profInterface;

	public BarSet(Generate.ProfileInterface p_in) {
        // The lists start empty from their initializers, so these calls only establish the same
        // state LoadBarset starts from.
        DeleteChar();
		DeleteWidth();
		DeleteHight();
		DeleteCharType();
		FileOption = 0;
		m_profInterface = p_in;
	}

	/**
	 * Runs only if the garbage collector finalizes the object; it just empties the lists.
	 */
	protected void finalize() {
		DeleteChar();
		DeleteWidth();
		DeleteHight();
		DeleteCharType();
	}

	protected void DeleteChar() {
		characters.clear();
	}

	public void AddChar(Charcters pFigure) {
		characters.add(pFigure);
	}

	/**
	 * Valid indexes are 0..size-1; any other index, including every index when the list is empty,
	 * yields null instead of an exception.
	 */
	public Charcters GetCharcters(int Index) {
		if (Index >= 0 && Index <= characters.size() -1)
			return characters.get(Index);
		else
			return null;
	}

	protected void DeleteWidth() {
		widtname.clear();
	}

	public void AddWidth(String lpStr) {
		widtname.add(lpStr);
	}

	public String GetWidth(int Index) {
		if (Index >= 0 && Index <= widtname.size() - 1)
			return widtname.get(Index);
		else
			return null;
	}

	protected void DeleteHight() {
		higtname.clear();
	}

	public void AddHight(String lpStr) {
		higtname.add(lpStr);
	}

	public String GetHight(int Index) {
		if (Index >= 0 && Index <= higtname.size() - 1)
			return higtname.get(Index);
		else
			return null;
	}

	protected void DeleteCharType() {
		chartype.clear();
	}

	public void AddCharType(CharType pFigure) {
		chartype.add(pFigure);
	}

	public CharType GetCharType(int Index) {
		if (Index >= 0 && Index <= chartype.size() - 1)
			return chartype.get(Index);
		else
			return null;
	}

	/**
	 * Reloading is allowed: the lists are cleared first, so entries from a previous file do not
	 * accumulate. Scalar fields are overwritten with file or default values, except gaiji_char
	 * parts noted below. Returns true on every path, so a failed or empty read cannot be detected
	 * from the return value.
	 */
	public boolean LoadBarset(String pathName) {
		int i;
		DeleteChar();
		DeleteWidth();
		DeleteHight();
		DeleteCharType();

		printer = GetStringBarsetIni("PRINTSYSTEM", "PRINTER", "", pathName);
		print_dpix = GetIntBarsetIni("PRINTSYSTEM", "PRINT_DPIX", 0, pathName);
		print_dpiy = GetIntBarsetIni("PRINTSYSTEM", "PRINT_DPIY", 0, pathName);
		print_dotx = GetIntBarsetIni("PRINTSYSTEM", "PRINT_DOTX", 0, pathName);
		print_doty = GetIntBarsetIni("PRINTSYSTEM", "PRINT_DOTY", 0, pathName);
		color = GetIntBarsetIni("PRINTSYSTEM", "COLOR", 0, pathName);
		obj_max = GetIntBarsetIni("PRINTSYSTEM", "OBJ_MAX", 0, pathName);
		bar_max = GetIntBarsetIni("PRINTSYSTEM", "BAR_MAX", 0, pathName);
		graph_max = GetIntBarsetIni("PRINTSYSTEM", "GRAPH_MAX", 0, pathName);
		text_max = GetIntBarsetIni("PRINTSYSTEM", "TEXT_MAX", 0, pathName);
		// Defaults to -1 rather than 0, so callers can tell an absent FILLCOLOR_MAX key from an
		// explicit 0.
		fillcolor_max = GetIntBarsetIni("PRINTSYSTEM", "FILLCOLOR_MAX", -1, pathName);

		chara_kind = GetIntBarsetIni("CHARACTERS", "KIND", 0, pathName);
		Charcters pChar = null;
		// A zero or negative KIND leaves characters empty, and GetFontSize then leaves its outputs
		// unchanged.
		for (i = 0; i < chara_kind; i++) {
			pChar = new Charcters();
			String entryName  = String.format("%s%d", "CHAR", i);
			pChar.chara = GetIntBarsetIni("CHARACTERS", entryName, 0, pathName);
			entryName  = String.format("%s%d", "CONTR", i);
			pChar.contr = GetStringBarsetIni("CHARACTERS", entryName, " ", pathName);
			entryName  = String.format("%s%d", "MODE", i);
			pChar.mode = GetIntBarsetIni("CHARACTERS", entryName, 0, pathName);
			entryName  = String.format("%s%d", "POINT", i);
			pChar.point = GetIntBarsetIni("CHARACTERS", entryName, 0, pathName);
			entryName  = String.format("%s%d", "STYLE", i);
			pChar.style = GetIntBarsetIni("CHARACTERS", entryName, 0, pathName);
			entryName  = String.format("%s%d", "OFFSETX", i);
			pChar.offsetx = GetIntBarsetIni("CHARACTERS", entryName, 0, pathName);
			entryName  = String.format("%s%d", "OFFSETY", i);
			pChar.offsety = GetIntBarsetIni("CHARACTERS", entryName, 0, pathName);
			entryName  = String.format("%s%d", "PRTOFFSETX", i);
			// The current OFFSETX value is passed as the default, so PRTOFFSETX overrides it only
			// when present. Example: OFFSETX0=3 and no PRTOFFSETX0 gives offsetx 3; adding
			// PRTOFFSETX0=5 gives 5.
			pChar.offsetx = GetIntBarsetIni("CHARACTERS", entryName, pChar.offsetx, pathName);
			entryName  = String.format("%s%d", "PRTOFFSETY", i);
			pChar.offsety = GetIntBarsetIni("CHARACTERS", entryName, pChar.offsety, pathName);
			AddChar(pChar);
		}
		widthcount = GetIntBarsetIni("CHARACTERS", "WIDTHCOUNT", 0, pathName);
		for (i = 0; i < widthcount; i++) {
			String entryName  = String.format("%s%d", "WIDTNAME", i);
			// A missing name entry is stored as a single space, so the list length always equals
			// widthcount.
			String szTemp = GetStringBarsetIni("CHARACTERS", entryName, " ", pathName);
			AddWidth(szTemp);
		}
		hightcount = GetIntBarsetIni("CHARACTERS", "HIGHTCOUNT", 0, pathName);
		for (i = 0; i < hightcount; i++) {
			String entryName  = String.format("%s%d", "HIGTNAME", i);
			String szTemp = GetStringBarsetIni("CHARACTERS", entryName, " ", pathName);
			AddHight(szTemp);
		}
		charspace = GetIntBarsetIni("CHARSYSTEM", "CHARSPACE", 0, pathName);
		linespace = GetIntBarsetIni("CHARSYSTEM", "LINESPACE", 0, pathName);
		spacing = GetIntBarsetIni("CHARSYSTEM", "SPACING", 0, pathName);
		bold = GetIntBarsetIni("CHARSYSTEM", "BOLD", 0, pathName);

		String szTemp;
		// Field 0 becomes max_boldx and field 1 max_boldy; a field that does not parse as an
		// integer sets that bound to 0 on its own, without affecting the other.
		szTemp = GetStringBarsetIni("CHARSYSTEM", "BOLDMAX", "17,17", pathName);
		try {
			max_boldx = Integer.parseInt(Generate.GetOneFieldFromString(szTemp, 0));
		} catch (NumberFormatException e) {
			max_boldx = 0;
		}
		try {
			max_boldy = Integer.parseInt(Generate.GetOneFieldFromString(szTemp, 1));
		} catch (NumberFormatException e) {
			max_boldy = 0;
		}
		CharType pCharType;
		// Exactly two CharType entries are built, from KIND0 and KIND1; GetCharType(2) and beyond
		// return null.
		for (i = 0; i < 2; i++) {
			pCharType = new CharType();
			String entryName  = String.format("%s%d", "KIND", i);
			pCharType.kind = GetIntBarsetIni("CHARTYPE", entryName, 0, pathName);
			entryName  = String.format("MODE%d_BK", i);
			String szBkMode = GetStringBarsetIni("CHARTYPE", entryName, "", pathName);
			entryName  = String.format("MODE%d_XY", i);
			String szXYMode = GetStringBarsetIni("CHARTYPE", entryName, "", pathName);
			// For chart type i and mode j, the mode text comes from its own key and the background
			// and XY values come from field j of the shared MODEi_BK and MODEi_XY strings.
			// Example: i=1, j=2 reads key MODE1_2 and the third field of MODE1_BK and MODE1_XY.
			for (int j = 0; j < pCharType.kind; j++) {
				entryName  = String.format("%s%d%s%d", "MODE", i, "_", j);
				szTemp = GetStringBarsetIni("CHARTYPE", entryName, " ", pathName);
				pCharType.AddMode(szTemp);
				String szBkTemp = Generate.GetOneFieldFromString(szBkMode, j);
				pCharType.AddBkMode(szBkTemp);
				String szXYTemp = Generate.GetOneFieldFromString(szXYMode, j);
				pCharType.AddXYMode(szXYTemp);
			}
			AddCharType(pCharType);
		}
		for (i = 0; i < 4; i++) {
			String entryName  = String.format("%s%d", "TURNSET", i);
			turnbarseting[i] = GetIntBarsetIni("TURNBARSETING", entryName, 0, pathName);
		}
		// WPCCHAR is '@', so barcode[0] comes from key "BARCODE@". BARCODE0..BARCODE21 then
		// fill barcode[1..22], which uses all 23 slots.
		String entryName = String.format("%s%s", "BARCODE", Generate.WPCCHAR);
		barcode[0] = GetIntBarsetIni("BARCODE", entryName, 0, pathName);
		for (i = 0; i < 22; i++) {
			entryName  = String.format("%s%d", "BARCODE", i);
			barcode[i + 1] = GetIntBarsetIni("BARCODE", entryName, 0, pathName);
		}
		datacode_enable = GetIntBarsetIni("DATACODE", "ENABLEF", 0, pathName);
		szTemp = GetStringBarsetIni("DATACODE", "DEFBMP", "DATA.BMP", pathName);
		def_datacode = szTemp;
		// Defaults to 1, unlike the other DATACODE integers, so ECC200 extension use stays on when
		// the key is absent.
		datacode_ecc200 = GetIntBarsetIni("DATACODE", "ExtensionUse", 1, pathName);
		pdfcode_enable = GetIntBarsetIni("PDFCODE", "ENABLEF", 0, pathName);
		qrcode_enable = GetIntBarsetIni("QRCODE", "ENABLEF", 0, pathName);
		szTemp = GetStringBarsetIni("QRCODE", "DEFBMP", "QR.BMP", pathName);
		def_qrcode = szTemp;
		postcode_enable = GetIntBarsetIni("POSTCODE", "ENABLEF", 0, pathName);
		szTemp = GetStringBarsetIni("POSTCODE", "DEFBMP", "POST.BMP", pathName);
		def_postcode = szTemp;
		maxicode_enable = GetIntBarsetIni("MAXICODE", "ENABLEF", 0, pathName);
		szTemp = GetStringBarsetIni("MAXICODE", "DEFBMP", "MAXI.BMP", pathName);
		def_maxicode = szTemp;
		gaiji_enable = GetIntBarsetIni("FREEGAIJI", "ENABLEF", 0, pathName);
		szTemp = GetStringBarsetIni("FREEGAIJI", "DEFBMP", "gaiji.BMP", pathName);
		def_gaiji = szTemp;
		gaiji_kind = GetIntBarsetIni("GAIJITOOL", "KIND", 0, pathName);
		gaiji_char.chara = GetIntBarsetIni("GAIJITOOL", "CHAR", 0, pathName);
		gaiji_char.name = GetStringBarsetIni("GAIJITOOL", "NAME", " ", pathName);
		gaiji_char.contr = "";
		gaiji_char.font = "";
		gaiji_char.mode = GetIntBarsetIni("GAIJITOOL", "MODE", 0, pathName);
		gaiji_char.point = 0;
		// chara 0 reads SPACE and chara 1 reads SIZEX/SIZEY; any other chara value reads neither
		// and leaves both at their previous values.
		if (gaiji_char.chara == 0) {
			gaiji_char.space = GetIntBarsetIni("GAIJITOOL", "SPACE", 0, pathName);
		}
		if (gaiji_char.chara == 1) {
			gaiji_char.sizex = GetStringBarsetIni("GAIJITOOL", "SIZEX", " ", pathName);
			gaiji_char.sizey = GetStringBarsetIni("GAIJITOOL", "SIZEY", " ", pathName);
		}
		gaiji_char.style = 0;
		gaiji_char.offsetx = 0;
		gaiji_char.offsety = 0;
		// The turn list is cleared before the four TURNSET strings are added, so repeated loads
		// keep it at four entries.
		gaiji_char.DeleteTurn();
		for (int j = 0; j < 4; j++) {
			entryName  = String.format("%s%d", "TURNSET", j);
			szTemp = GetStringBarsetIni("GAIJITOOL", entryName, " ", pathName);
			gaiji_char.AddTurn(szTemp);
		}
		line_enable = GetIntBarsetIni("LINETOOL", "ENABLEF", 0, pathName);
		linecount = GetIntBarsetIni("LINETOOL", "LINECOUNT", 0, pathName);
		linestyle = GetStringBarsetIni("LINETOOL", "LINESTYLE", " ", pathName);
		displin = GetStringBarsetIni("LINETOOL", "DISPLIN", " ", pathName);
		prinlin = GetStringBarsetIni("LINETOOL", "PRINLIN", " ", pathName);
		facecolor = GetIntBarsetIni("FIGURETOOL", "FACECOLOR", 0, pathName);
		linecolor = GetIntBarsetIni("FIGURETOOL", "LINECOLOR", 0, pathName);
		colorfill = GetIntBarsetIni("FIGURETOOL", "COLORFILL", 0, pathName);
		rect_enable = GetIntBarsetIni("RECTANGLETOOL", "ENABLEF", 0, pathName);
		rndrect_enable = GetIntBarsetIni("ROUNDRECTTOOL", "ENABLEF", 0, pathName);
		circle_enable = GetIntBarsetIni("CIRCLETOOL", "ENABLEF", 0, pathName);
		polygon_enable = GetIntBarsetIni("POLYGONTOOL", "ENABLEF", 0, pathName);
		bmp_autozoom = GetIntBarsetIni("BITMAPTOOL", "AUTOZOOM", 0, pathName);
		bmp_sizelimit = GetIntBarsetIni("BITMAPTOOL", "SIZELIMIT", 0, pathName);
		bmp_width = GetIntBarsetIni("BITMAPTOOL", "WIDTH", 0, pathName);
		bmp_height = GetIntBarsetIni("BITMAPTOOL", "HEIGHT", 0, pathName);
		// Defaults to 1, so the bitmap tool is enabled unless the file turns it off.
		bmp_enable = GetIntBarsetIni("BITMAPTOOL", "ENABLEF", 1, pathName);
		String szTemp2;
		// Each TURNOFFn string supplies a height in field 0 and a width in field 1 for one
		// rotation, in the order 0, 90, 180, 270. A missing key reads as an empty string, and a
		// field that fails to parse as an integer sets that dimension to 0.
		szTemp = GetStringBarsetIni("TURNBARSETING", "TURNOFF0", "", pathName);
		szTemp2 = Generate.GetOneFieldFromString(szTemp, 0);
		try {
			m_BarRotate.Rotate0.setHeight(Integer.parseInt(szTemp2));
		} catch (NumberFormatException e) {
			m_BarRotate.Rotate0.setHeight(0);
		}
		szTemp2 = Generate.GetOneFieldFromString(szTemp, 1);
		try {
			m_BarRotate.Rotate0.setWidth(Integer.parseInt(szTemp2));
		} catch (NumberFormatException e) {
			m_BarRotate.Rotate0.setWidth(0);
		}
		szTemp = GetStringBarsetIni("TURNBARSETING", "TURNOFF1", "", pathName);
		szTemp2 = Generate.GetOneFieldFromString(szTemp, 0);
		try {
			m_BarRotate.Rotate90.setHeight(Integer.parseInt(szTemp2));
		} catch (NumberFormatException e) {
			m_BarRotate.Rotate90.setHeight(0);
		}
		szTemp2 = Generate.GetOneFieldFromString(szTemp, 1);
		try {
			m_BarRotate.Rotate90.setWidth(Integer.parseInt(szTemp2));
		} catch (NumberFormatException e) {
			m_BarRotate.Rotate90.setWidth(0);
		}
		szTemp = GetStringBarsetIni("TURNBARSETING", "TURNOFF2", "", pathName);
		szTemp2 = Generate.GetOneFieldFromString(szTemp, 0);
		try {
			m_BarRotate.Rotate180.setHeight(Integer.parseInt(szTemp2));
		} catch (NumberFormatException e) {
			m_BarRotate.Rotate180.setHeight(0);
		}
		szTemp2 = Generate.GetOneFieldFromString(szTemp, 1);
		try {
			m_BarRotate.Rotate180.setWidth(Integer.parseInt(szTemp2));
		} catch (NumberFormatException e) {
			m_BarRotate.Rotate180.setWidth(0);
		}
		szTemp = GetStringBarsetIni("TURNBARSETING", "TURNOFF3", "", pathName);
		szTemp2 = Generate.GetOneFieldFromString(szTemp, 0);
		try {
			m_BarRotate.Rotate270.setHeight(Integer.parseInt(szTemp2));
		} catch (NumberFormatException e) {
			m_BarRotate.Rotate270.setHeight(0);
		}
		szTemp2 = Generate.GetOneFieldFromString(szTemp, 1);
		try {
			m_BarRotate.Rotate270.setWidth(Integer.parseInt(szTemp2));
		} catch (NumberFormatException e) {
			m_BarRotate.Rotate270.setWidth(0);
		}
		iErrType  =GetIntBarsetIni("PRINTSYSTEM", "ERRTYPE", 0, pathName);
		CopyPrintFlag = GetIntBarsetIni("PRINTSYSTEM", "COPYPRINT", 0, pathName);
		RecordPrintFlag = GetIntBarsetIni("PRINTSYSTEM", "RECORDPRINT", 0, pathName);
		WpcFlag = GetIntBarsetIni("PRINTSYSTEM", "WPC_SpaceCut", 0, pathName);
		// These send-position values fall back to 30, 6, 20 and 5 rather than 0 when their keys
		// are absent.
		iSendX = GetIntBarsetIni("PRINTSYSTEM", "SENDBYTE", 30, pathName);
		iSendY = GetIntBarsetIni("PRINTSYSTEM", "SENDLINE", 6, pathName);
		SendPosX = GetIntBarsetIni("PRINTSYSTEM", "SENDPOSX", 20, pathName);
		SendPosY = GetIntBarsetIni("PRINTSYSTEM", "SENDPOSY", 5, pathName);

		BarMode = GetIntBarsetIni("BARCODE", "BARMODE", 0, pathName);
		BarEdit = GetIntBarsetIni("BARCODE", "BAREDIT", 0, pathName);
		BarFill = GetIntBarsetIni("BARCODE", "BARFILL", 0, pathName);
		BarCheck = GetStringBarsetIni("BARCODE", "CHECKBAR", "", pathName);
		// FileOption is reset to 0 in the constructor and takes its loaded value only here, at the
		// end of the load.
		FileOption = GetIntBarsetIni("COMMSETTING", "FILEOPTION", 0, pathName);

		return true;
	}

	/**
	 * Passes the arguments straight to the profile interface, so any defaulting or file handling
	 * is the interface's own.
	 */
	protected String GetStringBarsetIni(String sectionName, String entryName, String defString, String pathName) {
		return m_profInterface.wishGetPrivateProfileString(sectionName, entryName, defString, pathName);
	}

	protected int GetIntBarsetIni(String sectionName, String entryName, int defInt, String pathName) {
		return m_profInterface.wishGetPrivateProfileInt(sectionName, entryName, defInt, pathName);
	}

	/**
	 * Finds the width entry whose field 2 equals lpWidth, ignoring case, and returns its field 0
	 * parsed as a double. Example: with entry "1.5,x,WIDE" and lpWidth "wide" it returns 1.5.
	 * lpWidth must be non-null. With no entries it returns 0.
	 */
	public double GetWidthRaito(String lpWidth) {
		if (widthcount == 0)
			return 0;
		String szTemp;
		String szRatio;
		double dwRet = 0;

		int i;
		for (i = 0; i < widthcount; i++) {
			szTemp = GetWidth(i);
			szRatio = Generate.GetOneFieldFromString(szTemp, 2);
			if (szRatio.compareToIgnoreCase(lpWidth) == 0) {
				szRatio = Generate.GetOneFieldFromString(szTemp, 0);
				try {
					// A matching entry whose ratio does not parse gives 0 and ends the search; it
					// does not fall back to entry 0.
					dwRet = Double.parseDouble(szRatio);
				} catch (NumberFormatException e) {
					dwRet = 0;
				}
				break;
			}
		}
		// The loop reaches widthcount only when no name matched; the ratio of entry 0 is then
		// returned as the default.
		if (i >= widthcount) {
			szTemp = GetWidth(0);
			szRatio = Generate.GetOneFieldFromString(szTemp, 0);
			try {
				dwRet = Double.parseDouble(szRatio);
			} catch (NumberFormatException e) {
				dwRet = 0;
			}
		}
		return dwRet;
	}

	/**
	 * Same search as GetWidthRaito over the height list: field 2 is the name matched ignoring
	 * case, field 0 the ratio, entry 0 the fallback and 0 the result with no entries.
	 */
	public double GetHeightRaito(String lpHeight) {
		if (hightcount == 0)
			return 0;
		String szTemp;
		String szRatio;
		double dwRet = 0;

		int i;
		for (i = 0; i < hightcount; i++) {
			szTemp = GetHight(i);
			szRatio = Generate.GetOneFieldFromString(szTemp, 2);
			if (szRatio.compareToIgnoreCase(lpHeight) == 0) {
				szRatio = Generate.GetOneFieldFromString(szTemp, 0);
				try {
					dwRet = Double.parseDouble(szRatio);
				} catch (NumberFormatException e) {
					dwRet = 0;
				}
				break;
			}
		}
		if (i >= hightcount) {
			szTemp = GetHight(0);
			szRatio = Generate.GetOneFieldFromString(szTemp, 0);
			try {
				dwRet = Double.parseDouble(szRatio);
			} catch (NumberFormatException e) {
				dwRet = 0;
			}
		}
		return dwRet;
	}

	/**
	 * Returns the index of the first character entry whose contr equals lpFont exactly, case
	 * included, and whose chara is 0. It writes that entry's point, offsetx and offsety into the
	 * three DoubleRef outputs. Entries with other chara values are skipped even when the name
	 * matches. chara_kind must not exceed the list size, since each loop index is dereferenced.
	 */
	public int GetFontSize(String lpFont, DoubleRef pSize, DoubleRef pWidth, DoubleRef pHeight) {
		int iRet = 0;
		Charcters pChar = null;
		int i;

		for (i = 0; i < chara_kind; i++) {
			pChar = GetCharcters(i);
			if (pChar.contr.compareTo(lpFont) == 0) {
				if (pChar.chara == 0) {
					pSize.setDoubleValue(pChar.point);
					// offsetx and offsety here already hold PRTOFFSETX/PRTOFFSETY when those keys
					// were present, because LoadBarset overwrote them.
					pWidth.setDoubleValue(pChar.offsetx);
					pHeight.setDoubleValue(pChar.offsety);
					iRet = i;
					break;
				}
			}
		}
		// With no match, entry 0 is used and 0 is returned, so the caller cannot tell this
		// fallback from a real match at index 0. With no entries at all the sizes are left as
		// they are.
		if (i >= chara_kind) {
			pChar = GetCharcters(0);
			if (pChar != null) {
				pSize.setDoubleValue(pChar.point);
				pWidth.setDoubleValue(pChar.offsetx);
				pHeight.setDoubleValue(pChar.offsety);
			}
			iRet = 0;
		}

		return iRet;
	}
}
