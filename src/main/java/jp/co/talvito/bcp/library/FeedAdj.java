/*
 * Groups three Marjin settings, for back feed, cutter and feed adjustment, all created at
 * construction; Clear resets each one through Marjin.Clear.
 */
package jp.co.talvito.bcp.library;

class FeedAdj{

	/***************************/
	/*		Feed連携パラメータ	*/
	/***************************/
	public Marjin			BackFed	= new Marjin();					//バックフィード
	public Marjin			Cut		= new Marjin();					//カッター
	public Marjin			Feed	= new Marjin();					//フィードアジャスト

	public FeedAdj( ){

	}

	protected void finalize() {
	}

	public void Clear(){
		BackFed.Clear();
		Cut.Clear();
		Feed.Clear();
	}
}
