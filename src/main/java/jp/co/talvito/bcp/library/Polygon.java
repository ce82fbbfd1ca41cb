/*
 * LoadFigure always returns false without reading anything, and SetDataCommand only sets the
 * control code and writes no bytes, so this figure adds no data command of its own.
 */
package jp.co.talvito.bcp.library;

class Polygon extends Figure {
	public Polygon(Generate.ProfileInterface p_in){
		super(p_in);
	}
	
	protected void finalize(){
		/* Do cleanup*/
	}
	
	@Override
	//SRR用ファイルからオブジェクトデータを取得
	public boolean	LoadFigure(int iCnt, String lpszPathName){
		
		return false;
	}
	
	@Override
	public boolean SetDataCommand(int iCode, TRANSBLOCK pTrans, BarSet Barset, ComStruct pCom) {

		//制御コードの設定
		super.SetCtlCode(iCode);
		
		return true;
	}

}
