package jp.co.talvito.bcp.library;

//---- クラスの定義 ----
class PrintSpeed {
/*	[CONSTRUCTION/DESTRUCTION]*/
	public PrintSpeed(){ //<= コンストラクション(コンストラクタ)
		// SpeedCode holds one character, whose digit CheckIssueMode compares.
		SpeedCode = "";     // 印字速度
		SpeedName = "";		// 名前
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
