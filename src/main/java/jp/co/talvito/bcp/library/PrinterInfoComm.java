/*
 * Holds the number of copies to print, which is reset to zero through Clear on construction and in
 * finalize.
 */
package jp.co.talvito.bcp.library;

//---- クラスの定義 ----
class PrinterInfoComm {
/*	[CONSTRUCTION/DESTRUCTION]*/
	public PrinterInfoComm(){ //<= コンストラクション(コンストラクタ)
		Clear();
	} 

	protected void finalize() {
		Clear();
	}
	
/*	[ATTRIBUTES ]*/
	public int numCopies = 0;
/*	[OPERATIONS ]*/
	public void Clear(){
		numCopies = 0;		// 印字部数
	}
}
