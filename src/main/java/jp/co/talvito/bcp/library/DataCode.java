/*
 * Handles a two-dimensional code figure. LoadFigure reads its type, error correction, cell size,
 * rotation, optional separation counts and sample data from a profile file. SetFormatCommand emits
 * an XB format command and SetDataCommand an RB command carrying the data. SetDataCommand copies
 * m_szIssData into m_szIssData2 and changes only the copy, and GetSendDataSize measures that copy,
 * so the size reflects the data only after SetDataCommand has run. Format commands are written
 * into the given block in one copy, while data commands are split across blocks from the
 * ComStruct.
 */
package jp.co.talvito.bcp.library;

import java.io.UnsupportedEncodingException;

class DataCode	extends Figure {

    protected BarRotate m_BarRotate            = new BarRotate();

    protected int       iCell_Y = 0;
    protected int       iCell_X = 0;
    /**
     * Chooses the format variant that carries the C field with iCell_X and iCell_Y.
     */
    protected boolean   bCellAppoint        = false;
    /**
     * Zero means SetDataCommand applies no check digit; the constructor sets zero.
     */
    protected char      iCheckDigit;
    protected long      Increment = 0;
    protected int       Rotation;             //回転フラグ
    protected int       Cell_Dot;
    /**
     * Ecc_Type and FormID are indexes into the tables in SetFormatCommand, not the values that are
     * sent.
     */
    protected int       Ecc_Type;
    protected int       FormID;
    protected int       BarLeng;              //最大バーコード長

    public DataCode( Generate.ProfileInterface p_in )
    {
        super(p_in);

        iCheckDigit = 0;
        Rotation = 0;
        Cell_Dot = 0;
        Ecc_Type = 0;
        FormID = 0;
        BarLeng = 0;
    }

    //***********************************
    // デストラクタ
    //***********************************
    protected void finalize() {
    }

    //****************************************************************************
    //	機能：		iniファイルからバーコードデータを読み込む。
    //	引数：		iCnt:			バーコードデータ番号（１～）
    //			lpszPathName:	ファイル名（フルパス）
    //	戻り値：	true					正常終了
    //			false					異常終了
    //****************************************************************************
    public boolean LoadFigure( int iCnt,
                               String lpszPathName
    )
    {
        // Returns false on a base failure or a missing extension or sample entry; unparsable
        // numbers become 0.
        String         No;
        String         Work;
        String         str;
        boolean        iRet	= true;

        iRet = super.LoadFigure( iCnt, lpszPathName );
        if( ! iRet ){						// エラーが返ってきたら
            return false;
        }

        No = String.format("%1$d" , iCnt );
        Work = GetPrivateProfileString( "Extention", No, "", lpszPathName );
        if(Work.length() == 0){
            Work = GetPrivateProfileString( "拡張", No, "", lpszPathName );
        }
        if(Work.length() == 0){
            return false;
        }

        //２次元種類
        str = Generate.GetOneFieldFromString( Work, 0 );	// 文字格納
        try {
            FormID	= Integer.parseInt( str );	// String型 → int型
        }
        catch( NumberFormatException nfe ) {
            FormID	= 0;
        }

        //誤り訂正種類
        str = Generate.GetOneFieldFromString( Work, 1 );
        try {
            Ecc_Type	= Integer.parseInt( str );
        }
        catch( NumberFormatException nfe ) {
            Ecc_Type	= 0;
        }

        //セルサイズ
        str = Generate.GetOneFieldFromString( Work, 3 );
        try {
            Cell_Dot	= Integer.parseInt( str );
        }
        catch( NumberFormatException nfe ) {
            Cell_Dot	= 0;
        }

        //回転フラグ
        str = Generate.GetOneFieldFromString( Work, 4 );
        try {
            Rotation	= Integer.parseInt( str );
        }
        catch( NumberFormatException nfe ) {
            Rotation	= 0;
        }

        Work = GetPrivateProfileString( "PREXTENTION", No, "", lpszPathName );
        str = Generate.GetOneFieldFromString( Work, 0 );			//データ分離指定有無
        // Only the exact text "0" turns separation off; any other value, numeric or not, turns it
        // on.
        if( str.compareTo( "0" ) == 0 ){
            bCellAppoint	= false;
        }else{
            bCellAppoint	= true;
        }

        str = Generate.GetOneFieldFromString( Work, 1 );			//分離X発行単位数
        try {
            iCell_X	= Integer.parseInt( str );
        }
        catch( NumberFormatException nfe ) {
            iCell_X	= 0;
        }

        str = Generate.GetOneFieldFromString( Work, 2 );			//分離Y発行単位数
        try {
            iCell_Y	= Integer.parseInt( str );
        }
        catch( NumberFormatException nfe ) {
            iCell_Y	= 0;
        }

        // Unlike a missing PREXTENTION entry, a missing data entry fails the whole load, after the
        // other fields have already been set.
        Work = GetPrivateProfileString( "Sample", No, "", lpszPathName );
        if(Work.length() == 0){
            Work = GetPrivateProfileString( "データ", No, "", lpszPathName );
        }
        if(Work.length() == 0){
            return false;
        }
        // Only the first field is kept as the data to send.
        m_szIssData = Generate.GetOneFieldFromString( Work, 0 );

        //CRを除去
        CheckCrlf();

        return true;
    }

    /**
     * Copies the four values into this object's own BarRotate instead of keeping Data.
     */
    public void SetRotate(BarRotate Data)
    {
        m_BarRotate.Rotate0		= Data.Rotate0;
        m_BarRotate.Rotate90	= Data.Rotate90;
        m_BarRotate.Rotate180	= Data.Rotate180;
        m_BarRotate.Rotate270	= Data.Rotate270;
    }


    //****************************************************************************
    //	機能：		コマンドデータをタイプ別に作成し返す
    //	引数：		pTrans				：　コマンド格納構造体(Out).
    //			Barset				：	バーコードパラメータの構造体
    //	戻り値：		true　		：　コマンド作成成功
    //					false				:　コマンド作成失敗
    //		pCom			：	通信クラスのポインタ
    //***************************************************************************/
    public boolean SetFormatCommand( int iCode,
                                     TRANSBLOCK pTrans,
                                     BarSet Barset,
                                     ComStruct pCom
    )
    {
        super.SetCtlCode( iCode );

        byte bsData[];
        String  strCommandData;
        // Valid indexes are 0–12 for Ecc_Type and 0–11 for FormID, and anything outside throws
        // ArrayIndexOutOfBoundsException; for example, Ecc_Type 2 sends "08" and FormID 6 sends
        // "11".
        int EccTable[] = {0,5,8,10,14,20,0,0,0,0,0,0,0};
        int FrmTable[] = {1,2,3,4,5,6,11,12,13,14,15,16};

        // Starts at (0,0) and is read only after SetXYPos, which supplies the start position for
        // the rotation.
        StartPosition spPos = new StartPosition(0,0);

        //位置・向き設定
        super.SetXYPos( Rotation, mFieldRect, m_BarRotate, spPos );

        strCommandData = "";
        bsData = null;
        if(bCellAppoint){
            // A Y above 9999 widens Y to five digits; X stays at four.
            if(spPos.pY > 9999){
                strCommandData = String.format( "%1$cXB%2$02d;%3$04d,%4$05d,Q,%5$02d,%6$02d,%7$02d,%8$d,C%9$03d%10$03d%11$c%12$c",
                        cTop,
                        m_ObjID,
                        spPos.pX,
                        spPos.pY,
                        EccTable[Ecc_Type],
                        Cell_Dot,
                        FrmTable[FormID],
                        Rotation,
                        iCell_X,
                        iCell_Y,
                        cLast1,
                        cLast2 );
            }else{
                strCommandData = String.format( "%1$cXB%2$02d;%3$04d,%4$04d,Q,%5$02d,%6$02d,%7$02d,%8$d,C%9$03d%10$03d%11$c%12$c",
                        cTop,
                        m_ObjID,
                        spPos.pX,
                        spPos.pY,
                        EccTable[Ecc_Type],
                        Cell_Dot,
                        FrmTable[FormID],
                        Rotation,
                        iCell_X,
                        iCell_Y,
                        cLast1,
                        cLast2 );
            }

            bsData = GetBytes( strCommandData, strCommandData.length(), null );
            // Written whole at pTrans.BlockSize with no splitting, so the block must have room for
            // the full command.
            System.arraycopy(bsData, 0,
                    pTrans.pBlock, pTrans.BlockSize, bsData.length);
            // 38 is this format's length with four-digit Y and every field at its width: 1 + "XB"
            // 2 + ID 2 + ";" 1 + X 4 + "," 1 + Y 4 + ",Q," 3 + 2+1+2+1+2+1+1 + ",C" 2 + 3 + 3 + 2
            // terminators, and one more with a five-digit Y.
            pTrans.BlockSize += bsData.length;

            return true;
        }



        // Without separation, the command ends after the rotation digit and drops the C field.
        if(spPos.pY > 9999){
            strCommandData = String.format( "%1$cXB%2$02d;%3$04d,%4$05d,Q,%5$02d,%6$02d,%7$02d,%8$d%9$c%10$c",
                    cTop,
                    m_ObjID,
                    spPos.pX,
                    spPos.pY,
                    EccTable[Ecc_Type],
                    Cell_Dot,
                    FrmTable[FormID],
                    Rotation,
                    cLast1,
                    cLast2 );
        }else{
            strCommandData = String.format( "%1$cXB%2$02d;%3$04d,%4$04d,Q,%5$02d,%6$02d,%7$02d,%8$d%9$c%10$c",
                    cTop,
                    m_ObjID,
                    spPos.pX,
                    spPos.pY,
                    EccTable[Ecc_Type],
                    Cell_Dot,
                    FrmTable[FormID],
                    Rotation,
                    cLast1,
                    cLast2 );
        }

        bsData = GetBytes( strCommandData, strCommandData.length(), null );
        System.arraycopy(bsData, 0,
                pTrans.pBlock, pTrans.BlockSize, bsData.length);
        pTrans.BlockSize += bsData.length;

        return true;
    }


    //****************************************************************************
    //	機能：		コマンドデータを作成し返す
    //	引数：		wpTrans				：　コマンド格納構造体(Out).
    //			Barset				：	バーコードパラメータの構造体
    //	戻り値：		true　		：　コマンド作成成功
    //					false				:　コマンド作成失敗
    //		pCom			：	通信クラスのポインタ
    //***************************************************************************/
    public boolean SetDataCommand( int iCode,
                                   TRANSBLOCK wpTrans,
                                   BarSet Barset,
                                   ComStruct pCom
    )
    {
        //基底情報設定
        super.SetCtlCode( iCode );

        // Works on a copy, so m_szIssData stays as loaded and every call starts from it.
        m_szIssData2 = m_szIssData;

        if(iCheckDigit != 0){
            SetCheckDigit(iCheckDigit);	//CD設定
        }

        // Runs after the check digit step, on m_szIssData2.
        Set2BarData();

        String  strCommandData = String.format( "%1$cRB%2$02d;",
                cTop,
                m_ObjID ) + m_szIssData2 + String.format( "%1$c%2$c",
                cLast1,
                cLast2 );

        byte bsData[];
        try {
            // Bytes come from the current encoding, so multibyte characters make the byte count
            // larger than the string length.
            bsData = strCommandData.getBytes(GetCurrentEncoding().name());
        }
        catch (UnsupportedEncodingException e){
            // For an unknown encoding, nothing is queued and false is returned.
            e.printStackTrace();
            return false;
        }

        byte[] buf;
        TRANSBLOCK	pTrans;
        int	iIndex = 0;
        // Splits the bytes into pieces of at most pCom.COMMANDSIZE, each appended to its own block
        // from GetTransBlock.
        while( bsData.length > iIndex )
        {
            buf = new byte[ Math.min( pCom.COMMANDSIZE, bsData.length - iIndex ) ];
            pTrans = pCom.GetTransBlock( buf.length );
            System.arraycopy(bsData, iIndex, buf, 0, buf.length);

            System.arraycopy(buf, 0, pTrans.pBlock, pTrans.BlockSize, buf.length);

            pTrans.BlockSize += buf.length;
            iIndex += buf.length;
        }

        return true;
    }


    /**
     * The separated format's 38 bytes plus one for a five-digit Y; the non-separated format
     * writes 30.
     */
    public int GetSendFormatSize(){

        return 39;
    }

    /**
     * The 8 counts cTop, "RB", a two-digit ID, ";" and the two terminators, so data "ABC" in a
     * single-byte encoding gives 11. If encoding fails, the data counts as 0 bytes.
     */
    public int GetSendDataSize(){
        byte[] buf = null;
        try {
            buf = m_szIssData2.getBytes(GetCurrentEncoding().name());
        }
        catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        if(buf == null){
            buf = new byte[0];
        }
        return buf.length + 8;
    }

    public int CheckObjID(){
        return 3;
    }

}
