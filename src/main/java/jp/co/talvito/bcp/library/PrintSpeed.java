package jp.co.talvito.bcp.library;

//---- クラスの定義 ----
class PrintSpeed {
/*	[CONSTRUCTION/DESTRUCTION]*/
	public PrintSpeed(){ //<= コンストラクション(コンストラクタ)
		// SpeedCode holds one character, whose digit CheckIssueMode compares.
		SpeedCode = new String("");     // 印字速度
		SpeedName = new String("");		// 名前
	}

	protected void finalize() {
		SpeedCode = null;     // 印字速度
		SpeedName = null;		// 名前
	}
/*	[ATTRIBUTES ]*/
	public String SpeedCode;
	public String SpeedName;
/*	[OPERATIONS ]*/
}
