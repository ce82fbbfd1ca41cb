/*
 * Reads an Aztec barcode figure's settings and sample data from an INI-style profile, then builds
 * the printer commands that place the figure and send its data. LoadFigure fills the numeric
 * settings, MessageID and m_szIssData. SetFormatCommand reads MessageID, which only LoadFigure
 * sets. SetRotate supplies the per-rotation sizes that SetFormatCommand passes, with Rotation, to
 * SetXYPos to find the start position, then appends one format command to the given block.
 * SetDataCommand sets m_szIssData2, which GetSendDataSize later measures, and spreads the data
 * command over blocks taken from pCom.
 */
package jp.co.talvito.bcp.library;

import java.io.UnsupportedEncodingException;

class Aztec extends Figure {
    // Attributes
    protected BarRotate m_BarRotate = new BarRotate();
    /**
     * Loaded from field 5 of the extension entry; it is used for positioning and is also written
     * into the format command.
     */
    protected int Rotation = 0;
    protected int BarLeng = 0;
    protected int Mode = 0;
    protected int Module = 0;
    protected int ControlCode = 0;
    protected int Symbol;
    /**
     * Stays null until LoadFigure reaches the PREXTENTION read.
     */
    protected String MessageID;

    // Construction
    public Aztec(Generate.ProfileInterface profile) {
        super(profile);
    }

    protected void finalize() {

    }

    // ------------------------------------------------------------
    //  Function      @@LoadFigure
    //  Description : Load the extension and sample data of this figure
    //
    //  Parameter:
    //     int iCnt
    //     String lpszPathName	// IniFile Name
    //
    //  Return Value:
    //     false if the figure, its extension or its data is missing
    // ------------------------------------------------------------
    public boolean LoadFigure(int iCnt, String lpszPathName) {

        // The base class loads first, and a failure there stops loading before any Aztec field is
        // touched.
        boolean iRet = super.LoadFigure(iCnt, lpszPathName);
        if (iRet == false)
            return false;

        String Work = "";
        String No = Integer.toString(iCnt);

        // Get Extention
        Work = GetPrivateProfileString("Extention", No, "", lpszPathName);
        // If the Extention key is missing, the second section name is tried, and the load fails
        // only if both are empty.
        if (Work.length() == 0) {
            Work = GetPrivateProfileString("\u62e1\u5f35", No, "", lpszPathName);
        }
        if (Work.length() == 0)
            return false;

        // Set Extention Data
        String str;
        // Fields 0 to 5 go to BarLeng, Mode, Module, ControlCode, Symbol and Rotation, and any
        // field that does not parse becomes 0; for example "10,2,x,0,0,1" gives Module 0 and
        // Rotation 1.
        str = Generate.GetOneFieldFromString(Work, 0);
        try {
            BarLeng = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            BarLeng = 0;
        }
        str = Generate.GetOneFieldFromString(Work, 1);
        try {
            Mode = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            Mode = 0;
        }
        str = Generate.GetOneFieldFromString(Work, 2);
        try {
            Module = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            Module = 0;
        }
        str = Generate.GetOneFieldFromString(Work, 3);
        try {
            ControlCode = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            ControlCode = 0;
        }
        str = Generate.GetOneFieldFromString(Work, 4);
        try {
            Symbol = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            Symbol = 0;
        }
        str = Generate.GetOneFieldFromString(Work, 5);
        try {
            Rotation = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            Rotation = 0;
        }

        // Unlike the extension and sample entries, an empty PREXTENTION entry does not stop the
        // load.
        Work = GetPrivateProfileString("PREXTENTION", No, "", lpszPathName);
        // Set Message ID
        str = Generate.GetOneFieldFromString(Work, 0);
        try {
            MessageID = str;
        } catch (NumberFormatException e) {
            MessageID = "";
        }

        // Get & Set Data
        Work = GetPrivateProfileString("Sample", No, "", lpszPathName);
        if (Work.length() == 0) {
            Work = GetPrivateProfileString("\u30c7\u30fc\u30bf", No, "", lpszPathName);
        }
        if (Work.length() == 0)
            return false;

        // Only field 0 of the sample entry becomes the issue data, and CheckCrlf is applied to it
        // afterwards.
        m_szIssData = Generate.GetOneFieldFromString(Work, 0);
        super.CheckCrlf();
        return true;
    }

    // ------------------------------------------------------------
    //  Function      @@SetRotate
    //  Description : Set CSize Data
    //
    //  Parameter:
    //     BarRotate Data
    // ------------------------------------------------------------
    public void SetRotate(BarRotate Data) {
        // Copies the four CSize references, so these size objects are shared with Data rather than
        // duplicated.
        m_BarRotate.Rotate0 = Data.Rotate0;
        m_BarRotate.Rotate90 = Data.Rotate90;
        m_BarRotate.Rotate180 = Data.Rotate180;
        m_BarRotate.Rotate270 = Data.Rotate270;
    }

    // ------------------------------------------------------------
    //  Function      @@SetFormatCommand
    //  Description : Set Aztec Format command into the transfer block
    // ------------------------------------------------------------
    public boolean SetFormatCommand(int iCode, TRANSBLOCK pTrans, BarSet Barset, ComStruct pCom) {
        String strCommandData;
        byte bsData[];

        // ---- Calculate ---- 
        super.SetCtlCode(iCode);
        Figure.StartPosition spPos = new Figure.StartPosition(0, 0);
        SetXYPos(Rotation, mFieldRect, m_BarRotate, spPos);

        // With ObjID 1, start (120,45), Module 5, every other setting 0 and an empty MessageID,
        // the text between cTop and the terminators is "XB01;0120,0045,d,000,05,0,0,00,00".
        strCommandData = String.format("%1$cXB%2$02d;%3$04d,%4$04d,d,%5$03d,%6$02d,%7$d,%8$d,%9$02d,%10$02d%11$s%12$s%13$s",
                cTop, m_ObjID, spPos.pX, spPos.pY, Mode, Module, Rotation, ControlCode, Symbol, MessageID.length(), MessageID, cLast1, cLast2);

        // Encoding
        bsData = GetBytes(strCommandData, strCommandData.length(), null);

        // pBlock must have room for bsData.length bytes after BlockSize; otherwise arraycopy
        // throws and BlockSize is not advanced.
        System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
        pTrans.BlockSize += bsData.length;

        return true;
    }

    // ------------------------------------------------------------
    //  Function      @@SetDataCommand
    //  Description : Set Aztec Data command, split into transfer blocks
    // ------------------------------------------------------------
    public boolean SetDataCommand(int iCode, TRANSBLOCK wpTrans, BarSet Barset, ComStruct pCom) {
        String strCommandData;
        int iIndex;
        byte bsData[], buf[];

        // ---- Calculate ---- 
        super.SetCtlCode(iCode);
        // m_szIssData2 starts as a copy of the loaded data and is the value used in the command
        // after Set2BarData runs.
        m_szIssData2 = m_szIssData;
        Set2BarData();

        strCommandData = String.format("%1$cRB%2$02d;%3$s%4$c%5$c", cTop, m_ObjID, m_szIssData2, cLast1, cLast2);

        // Encoding
        try {
            // If the encoding is unsupported, the method returns false before any block is
            // requested.
            bsData = strCommandData.getBytes(GetCurrentEncoding().name());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        // Split Into Block
        for (iIndex = 0; bsData.length > iIndex;) {
            int len = Math.min(pCom.COMMANDSIZE, bsData.length - iIndex);
            buf = new byte[len];
            TRANSBLOCK pTrans = pCom.GetTransBlock(buf.length);
            System.arraycopy(bsData, iIndex, buf, 0, buf.length);

            System.arraycopy(buf, 0, pTrans.pBlock, pTrans.BlockSize, buf.length);
            pTrans.BlockSize += buf.length;
            iIndex += buf.length;
        }

        return true;
    }

    // ------------------------------------------------------------
    //  Function      @@GetSendFormatSize
    //  Description : Get Format size
    // ------------------------------------------------------------
    public int GetSendFormatSize() {
        // A fixed length from Generate, whatever the settings or the data are.
        return Generate.AZTEC_FORMAT_CMD_LENGTH;
    }

    // ------------------------------------------------------------
    //  Function      @@GetSendDataSize
    //  Description : Get Data size
    // ------------------------------------------------------------
    public int GetSendDataSize() {
        byte buf[] = null;

        try {
            // Measures m_szIssData2, so the result reflects the last SetDataCommand call.
            buf = m_szIssData2.getBytes(GetCurrentEncoding().name());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (buf == null)
            buf = new byte[0];
        // Adds 8 fixed bytes to the encoded data; 10 data bytes give 18, and an encoding failure
        // counts the data as 0 bytes, giving 8.
        return 2 + 5 + buf.length + 1;
    }

    // ------------------------------------------------------------
    //  Function      @@CheckObjID
    //  Description : Overide CanvasObjct->CheckObjID
    // ------------------------------------------------------------
    public int CheckObjID() {
        // Always returns 3, in place of the base class result.
        return 3;
    }
}
