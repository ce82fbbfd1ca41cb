/*
 * Holds one print mode entry from the PRINTMODE ini section: its name, its mode code and its
 * cut-mode code, all starting empty.
 */
package jp.co.talvito.bcp.library;

//---- クラスの定義 ----
class PrintMode {
/*	[CONSTRUCTION/DESTRUCTION]*/
	public PrintMode(){//<= コンストラクション(コンストラクタ)
		CutMode = "";
		m_PrintMode = "";
		PrintName = "";
	}

	protected void finalize() {
		CutMode = null;
		m_PrintMode = null;
		PrintName = null;
	}

/*	[ATTRIBUTES ]*/
	public String CutMode;
	public String m_PrintMode;
	public String PrintName;
/*	[OPERATIONS ]*/
}
