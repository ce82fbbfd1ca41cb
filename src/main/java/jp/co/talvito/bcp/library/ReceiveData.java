/*
 * Wraps a list of RecObject replies that it shares with whoever supplied it, while clone produces
 * a deep copy of that list.
 */
package jp.co.talvito.bcp.library;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 受信データクラス
 *
 */
public class ReceiveData implements Cloneable {

	/**
	 * 受信データリスト
	 */
	private ArrayList<RecObject> mReceiveDataList = null;

	/**
	 * コンストラクタ
	 *
	 */
	public ReceiveData(ArrayList<RecObject> mObList){
		// Stores the caller's list itself, not a copy, so ClearData also empties it for the
		// caller.
		mReceiveDataList = mObList;

	}

	public void ClearData() {
		if (null != mReceiveDataList) {
			mReceiveDataList.clear();
		}
	}
	
	/**
	 * 受信データリストを取得する
	 *
	 * @return 設定された受信データリスト
	 */
	public ArrayList<RecObject> getReceiveDataList() {
		return mReceiveDataList;
	}

	/**
	 * 受信データリストをセットする
	 *
	 * @param mObList 設定するデータリスト
	 */
	public void setReceiveDataList(ArrayList<RecObject> mObList) {
		mReceiveDataList = mObList;
	}

	@Override
	public ReceiveData clone(){
		try {
			ReceiveData myObj = (ReceiveData)super.clone();
			// A fresh list of cloned entries keeps the copy independent of the original. A null
			// list throws NullPointerException at the iterator call.
			myObj.mReceiveDataList = new ArrayList<RecObject>();
			for (Iterator<RecObject> iter = mReceiveDataList.iterator(); iter.hasNext(); ) {	
			    RecObject item = iter.next();
			    myObj.mReceiveDataList.add(item.clone());
			}			
			return myObj;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
}//class
