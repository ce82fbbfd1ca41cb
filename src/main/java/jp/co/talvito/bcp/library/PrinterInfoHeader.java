/*
 * Holds the printer type and model version strings, both set to empty by Clear and at
 * construction.
 */
package jp.co.talvito.bcp.library;

//Header情報
class PrinterInfoHeader {
	public String piType; //プリンタタイプ
	public String piVer ;//モデルバージョン
	
	public PrinterInfoHeader(){
		Clear();		
	}
	
    @Override
    protected void finalize(){
    	piType = null;
    	piVer = null;
	}
    
	public void Clear(){
		piType = "";
		piVer = "";
	}	
	
}//end of PrinterInfoHeader
