/*
 * Builds the printer commands for an RSS figure from settings in a profile file. LoadFigure runs
 * the base loader first. It then reads the figure's extension line into the layout fields and the
 * first field of its data line into m_szIssData. SetFormatCommand appends one XB command with the
 * computed start position to the caller's block. SetDataCommand wraps the data in an RB command
 * and spreads its bytes over blocks taken from the ComStruct; it also copies the data into
 * m_szIssData2, so GetSendDataSize measures the data as of the last SetDataCommand.
 */
package jp.co.talvito.bcp.library;

import java.io.UnsupportedEncodingException;

class Rss14 extends Figure {
    /*
    //--------------------------------------------------
    //  ＲＳＳを印字する
    //--------------------------------------------------
    */

    /**
     * BarRotate
     */
    protected BarRotate m_BarRotate;
    /**
     * Increment
     */
    protected long Increment;
    /**
     * BarHeight
     */
    protected int BarHeight;
    /**
     * Orientation
     */
    protected int Orientation;
    /**
     * BarLeng
     */
    protected int BarLeng;
    /**
     * DetailVer
     */
    protected int DetailVer;
    /**
     * ModuleDot
     */
    protected int ModuleDot;

    /**
     * コンストラクタ
     * 初期化を行う。<br>
     */
    public Rss14(Generate.ProfileInterface p_in) {
        super(p_in);
        m_BarRotate = new BarRotate();
        Increment = 0;
        BarHeight = 0;
        Orientation = 0;
        BarLeng = 0;
        DetailVer = 0;
        ModuleDot = 0;
    }

    @Override
    protected void finalize() {
    }


    @Override
    public boolean LoadFigure(int iCnt, String lpszPathName) {
        boolean iRet = true;
        String Work = null;
        String No = null;
        String str = null;
        int iDat = 0;

        //super
        iRet = super.LoadFigure(iCnt, lpszPathName);
        // A failed base load ends the figure load before any field here is changed.
        if (!iRet) {
            return false;
        }

        No = Integer.toString(iCnt);
        //拡張部取得
        Work = GetPrivateProfileString("Extention", No, "", lpszPathName);
        // The English section name is tried first and the Japanese one second; if both give an
        // empty line, the figure can't be loaded and false is returned.
        if (Work.length() == 0) {
            Work = GetPrivateProfileString("拡張", No, "", lpszPathName);
        }
        if (Work.length() == 0) {
            return false;
        }

        // Fields are read by index: 0 BarLeng, 1 DetailVer, 2 ModuleDot, 3 BarHeight, 4
        // Orientation, 5 a switch and 6 Increment. Any field that does not parse as an integer
        // becomes 0.
        str = Generate.GetOneFieldFromString(Work, 0);
        try {
            BarLeng = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            BarLeng = 0;
        }

        str = Generate.GetOneFieldFromString(Work, 1);
        try {
            DetailVer = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            DetailVer = 0;
        }

        str = Generate.GetOneFieldFromString(Work, 2);
        try {
            ModuleDot = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            ModuleDot = 0;
        }

        str = Generate.GetOneFieldFromString(Work, 3);
        try {
            BarHeight = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            BarHeight = 0;
        }

        str = Generate.GetOneFieldFromString(Work, 4);
        try {
            Orientation = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            Orientation = 0;
        }

        // Field 5 only decides whether field 6 is used: with fields 5 and 6 set to 0 and 7,
        // Increment stays 0, while 1 and -5 give Increment -5.
        str = Generate.GetOneFieldFromString(Work, 5);
        try {
            iDat = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            iDat = 0;
        }

        str = Generate.GetOneFieldFromString(Work, 6);
        try {
            Increment = (iDat == 0 ? 0 : Integer.parseInt(str));
        } catch (NumberFormatException e) {
            Increment = 0;
        }

        //データ取得
        Work = GetPrivateProfileString("Sample", No, "", lpszPathName);
        if (Work.length() == 0) {
            Work = GetPrivateProfileString("データ", No, "", lpszPathName);
        }
        if (Work.length() == 0) {
            return false;
        }
        // Only the first field of the data line becomes the issue data.
        m_szIssData = (Generate.GetOneFieldFromString(Work, 0));

        super.CheckCrlf();

        return true;
    }

    @Override
    public void SetRotate(BarRotate Data) {
        m_BarRotate.Rotate0 = Data.Rotate0;
        m_BarRotate.Rotate90 = Data.Rotate90;
        m_BarRotate.Rotate180 = Data.Rotate180;
        m_BarRotate.Rotate270 = Data.Rotate270;
    }

    @Override
    public boolean SetFormatCommand(int iCode, TRANSBLOCK pTrans, BarSet Barset, ComStruct pCom) {
        byte[] bsData = null;

        super.SetCtlCode(iCode);

        Figure.StartPosition spPos = new Figure.StartPosition(0, 0);

        //先頭位置を計算
        SetXYPos(Orientation, mFieldRect, m_BarRotate, spPos);

        // Example: ObjID 3, position (120,45), DetailVer 1, ModuleDot 3, Orientation 0, BarHeight
        // 80 and Increment -5 give XB03;0120,0045,b,1,03,0,0080,-0000000005,00 between cTop and
        // cLast1/cLast2. That is 46 bytes; GetSendFormatSize adds one for a five-digit Y. The sign is written
        // separately so the magnitude always fills 10 digits.
        String strCommandData = "";
        //ＸＢコマンドフォーマット作成
        strCommandData = String.format("%1$cXB%2$02d;" + "%3$04d,%4$04d,b," + "%5$d,%6$02d,%7$d," + "%8$04d,%9$c%10$010d," + "00%11$c%12$c",
                cTop, m_ObjID, spPos.pX, spPos.pY,
                DetailVer, ModuleDot, Orientation,
                BarHeight, (Increment < 0 ? '-' : '+'), (Increment < 0 ? -Increment : Increment),
                cLast1, cLast2);


        //送信バッファに蓄積
        bsData = Generate.StrToBytes(strCommandData, strCommandData.length());
        // The command goes after the bytes already in pTrans, and BlockSize grows by its length,
        // so a later append lands after it.
        System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
        pTrans.BlockSize += bsData.length;


        return true;
    }

    @Override
    public boolean SetDataCommand(int iCode, TRANSBLOCK wpTrans, BarSet Barset, ComStruct pCom) {
        byte[] bsData = null;
        int i = 0;

        super.SetCtlCode(iCode);

        m_szIssData2 = m_szIssData;

        // The frame is cTop, RB, the two-digit object ID, a semicolon, the data, then cLast1 and
        // cLast2. That is eight bytes around the data, which is the 8 that GetSendDataSize adds.
        String strCommandData = String.format("%1$cRB%2$02d;%3$s%4$c%5$c",
                cTop, m_ObjID, m_szIssData2, cLast1, cLast2);


        try {
            // Encoding first makes the chunk sizes count bytes, not characters. If the encoding
            // name is rejected, false is returned before any block is touched.
            bsData = strCommandData.getBytes(GetCurrentEncoding().name());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }

        //COMMANDSIZEごとに分割して送信ブロックに蓄積
        byte[] buf;
        // Each pass takes at most COMMANDSIZE bytes and a block from GetTransBlock sized for them;
        // for example, 600 bytes with COMMANDSIZE 256 go out as 256, 256 and 88.
        for (i = 0; bsData.length > i; i += buf.length) {
            buf = new byte[Math.min(pCom.COMMANDSIZE, bsData.length - i)];
            TRANSBLOCK pTrans = pCom.GetTransBlock(buf.length);

            System.arraycopy(bsData, i, buf, 0, buf.length);
            System.arraycopy(buf, 0, pTrans.pBlock, pTrans.BlockSize, buf.length);
            pTrans.BlockSize += buf.length;
        }

        return true;
    }

    @Override
    public int GetSendFormatSize() {
        // 46 bytes, the length of the XB command when DetailVer and Orientation are single digits,
        // and one more for a Y past 9999.
        return 8 + 31 + 8;
    }

    @Override
    public int GetSendDataSize() {
        byte[] buf = null;

        // Counts the encoded bytes of m_szIssData2 plus the 8 framing bytes: 13 single-byte
        // characters give 21. If encoding fails, the data counts as zero and 8 is returned.
        try {
            buf = m_szIssData2.getBytes(GetCurrentEncoding().name());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(buf == null)
            buf = new byte[0];

        return (8 + buf.length);
    }

    @Override
    public int CheckObjID() {
        return (3);
    }
}
