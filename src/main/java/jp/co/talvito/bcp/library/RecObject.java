/*
 * Holds one received reply: its text with the framing stripped, and a status kept as an unsigned
 * 32-bit value.
 */
package jp.co.talvito.bcp.library;

//////////////////////////////////////////////////////////////////////////////
// RecObject クラス

class RecObject implements Cloneable {


	String lpData = null;
	protected long mReceiveStatus = 0;


	public RecObject(){
		lpData = "";
		mReceiveStatus=0;

	}
	void Finalize(){
		lpData = null;
	}

	@Override
	public RecObject clone(){
		// The copy carries lpData and mReceiveStatus.
		RecObject myObj = new RecObject();
		myObj.lpData = lpData;
		myObj.mReceiveStatus = mReceiveStatus;
		return myObj;
	}

	//受信データを取得し、受信ステータスを返す
	public long GetRecData(StringRef szData){
		if(lpData != null){
			szData.stringValue = lpData;
		}else{
			szData.stringValue = "";
		}
		return mReceiveStatus;
	}

	//受信データの先頭2文字と末尾4文字を除いて保持し、ステータスを符号なし32ビットで保持する
	public void SetRecDataEx(int lStatus, String lpcData, int iLen){
		if(lpcData != null && iLen != 0){
			// Keeps the characters from index 2 up to iLen-4, so iLen must be at least 6 and no
			// more than the string's length. For example, iLen 10 keeps four characters. Null data
			// or an iLen of 0 leaves the previous text in place.
			lpData = lpcData.substring(2, iLen - 4);
		}
		// Masking stops sign extension, so a status of -1 is stored as 4294967295.
		mReceiveStatus = lStatus & 0xffffffffL;
	}
	
	
}//class
