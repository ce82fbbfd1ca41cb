package jp.co.talvito.bcp.library;

//---- クラスの定義 ----
class PrintMode {
/*	[CONSTRUCTION/DESTRUCTION]*/
	public PrintMode(){//<= コンストラクション(コンストラクタ)
		// Fields start as empty strings rather than null until PrintModeStatus fills them.
		CutMode = new String("");
		m_PrintMode = new String("");
		PrintName = new String("");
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
