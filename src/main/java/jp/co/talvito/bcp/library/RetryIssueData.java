/*
 * Holds values for a retry: an issue count, a counter, a print mode and a second count, set
 * together by Backup, plus a retry error flag, a title and an error message, each set on its own.
 * It only stores and returns these values.
 */
package jp.co.talvito.bcp.library;

class RetryIssueData {

	private int mIssueCnt;
	private int mICnt;
	private String mPrintMode;
	private int mIIssCnt;

	private boolean mRetryError;
	private String mTitle;
	private String mErrorMessage;

	public RetryIssueData() {
		mIssueCnt = 0;
		mICnt = 0;
		mPrintMode = "";
		mIIssCnt = 0;

		mRetryError = false;
		mTitle = "";
		mErrorMessage = "";
	}

	/**
	 * Overwrites the three counters and the mode in one call, leaving the error flag, title and
	 * message unchanged.
	 */
	public void Backup(int issueCnt, int icnt, String printMode,
			int iissCnt) {

		mIssueCnt = issueCnt;
		mICnt = icnt;
		mPrintMode = printMode;
		mIIssCnt = iissCnt;

	}

	public void setIssueCnt(int issueCnt) {
		this.mIssueCnt = issueCnt;
	}

	public int getIssueCnt() {
		return mIssueCnt;
	}

	public void setiCnt(int iCnt) {
		this.mICnt = iCnt;
	}

	public int getiCnt() {
		return mICnt;
	}

	public void setSzPrintMode(String szPrintMode) {
		this.mPrintMode = szPrintMode;
	}

	public String getSzPrintMode() {
		return mPrintMode;
	}

	public void setiIssCnt(int iIssCnt) {
		this.mIIssCnt = iIssCnt;
	}

	public int getiIssCnt() {
		return mIIssCnt;
	}

	public void setmRetryError(boolean mRetryError) {
		this.mRetryError = mRetryError;
	}

	public boolean ismRetryError() {
		return mRetryError;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setErrorMessage(String errorMessage) {
		this.mErrorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

}
