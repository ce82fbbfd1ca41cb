/*
 * Keeps printer setup state: label size, print-position adjustment, density adjustment, EXEC
 * command and Otf settings, plus four flags recording whether label size, position, density and
 * EXEC have been sent. Clear resets every sub-object and drops all four flags, and both the
 * constructor and finalize run it. Callers mark an item sent with the boolean setter and read it
 * back with the matching getter.
 */
package jp.co.talvito.bcp.library;

/////////////////////////////////////////////////////////////////////////////

//Config情報

class PrinterInfoConfig {
	
	/**
	 * The four flags are public, so code can also change them directly without going through the
	 * setters.
	 */
	public boolean m_exeCmdSend ; //(1):EXEC送信済み (0):EXEC未送信
	public boolean m_DensAdjSend ; //(1):濃度調整値設定送信済み (0):濃度調整値設定未送信
	public boolean m_PosAdjSend; //(1):印字位置調整値設定送信済み (0):印字位置調整値設定未送信
	public boolean m_LabelSizeSend; //(1):ラベルサイズ設定済み (0):ラベルサイズ未設定

    public BXLabelSize          LabelSize = new BXLabelSize(); //ラベルサイズ
    
	/////////////////////////////////////////////////////////////////////////////
	public BXPosAdjust PosAdjust = new BXPosAdjust(); //印字位置調整値;
	public BXDensAdjust DensAdjust = new BXDensAdjust();//濃度調整値;
	public  BXExecute executeCmd = new BXExecute(); //EXECコマンドの情報;
	public BXOtfSetting OtfSetting  = new BXOtfSetting();
	/////////////////////////////////////////////////////////////////////////////
	
	public PrinterInfoConfig(){
		Clear();
	}
	
	
    @Override
    protected void finalize(){
    	Clear();
    }    

	/**
	 * Resets the five sub-objects before the flags; no flag tracks OtfSetting, so its only reset
	 * is here.
	 */
	public void Clear(){
		DensAdjust.Clear();
		executeCmd.Clear();
		LabelSize.Clear();
        PosAdjust.Clear();
        OtfSetting.Clear();
        m_LabelSizeSend = false;
        m_DensAdjSend = false;
        m_PosAdjSend = false;
        m_exeCmdSend = false;
	}
	
	
    /**
     * The no-argument form clears the flag rather than setting it, because it passes false; the
     * other three no-argument setters behave the same way.
     */
    public void SetLabelSizeSendState() {
    	SetLabelSizeSendState(false);
    }
    public void SetLabelSizeSendState(boolean iSet){
    	m_LabelSizeSend = iSet;
	}
    public boolean GetLabelSizeSendState(){
    	return m_LabelSizeSend;
	}

    public void SetDensAdjSendState() {
    	SetDensAdjSendState(false);
    }
    public void SetDensAdjSendState(boolean iSet){
    	m_DensAdjSend = iSet;
	}
    public boolean GetDensAdjSendState(){
    	return m_DensAdjSend;
	}

    public void SetPosAdjSendState() {
    	SetPosAdjSendState(false);
    }
    public void SetPosAdjSendState(boolean iSet){
    	m_PosAdjSend = iSet;
	}
    public boolean GetPosAdjSendState(){
    	return m_PosAdjSend;
	}
    
    public void SetExeCmdSendState() {
    	SetExeCmdSendState(false);
    }
    public void SetExeCmdSendState(boolean iSet){
    	m_exeCmdSend = iSet;
	}
    public boolean GetExeCmdSendState(){
    	return m_exeCmdSend;
	}

    
    
    
}//class
	
/////////////////////////////////////////////////////////////////////////////
