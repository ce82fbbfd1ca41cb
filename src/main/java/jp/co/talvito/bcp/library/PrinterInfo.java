/*
 * Groups a printer's communication, configuration and header settings. Clear, called by the
 * constructor and by finalize, resets each part through its own Clear.
 */
package jp.co.talvito.bcp.library;

//---- クラスの定義 ----
class PrinterInfo {
/*	[CONSTRUCTION/DESTRUCTION]*/
	public PrinterInfo(){ Clear(); }  //<= コンストラクション(コンストラクタ)

	protected void finalize() {
		Clear();
	}

/*	[ATTRIBUTES ]*/
	/*
		以下公開メンバ
	*/
	public PrinterInfoComm piComm = new PrinterInfoComm();
	public PrinterInfoConfig piConfig = new PrinterInfoConfig();
	public PrinterInfoHeader piHead = new PrinterInfoHeader();

/*	[OPERATIONS ]*/
	public void Clear(){
		piComm.Clear();
		piConfig.Clear();
		piHead.Clear();
	}
}
