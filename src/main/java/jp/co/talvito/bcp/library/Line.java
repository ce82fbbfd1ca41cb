/*
 * Builds an LC command for a figure field. LoadFigure reads the base figure data, then takes
 * PointLine from the first field of the PREXTENTION entry. SetDataCommand formats the command from
 * the field's corners and PointLine, then copies it into transfer blocks of at most COMMANDSIZE
 * bytes each.
 */
package jp.co.talvito.bcp.library;

class Line extends Figure
{
    /**
     * Set by LoadFigure; stays 0 when the field doesn't parse as an integer.
     */
    protected int PointLine;

    public Line( Generate.ProfileInterface pIn )
    {
        super( pIn );
        PointLine = 0;
    }
    protected void finalize()
    {
    }

    public boolean LoadFigure( int iCnt, String lpszPathName )
    {
        boolean iRet = super.LoadFigure( iCnt, lpszPathName );
        if ( false == iRet )
        {
            return false;
        }

        String No,Work;
        No = Integer.toString( iCnt );
        // Reads the whole entry string, of which only the first field is used.
        Work = GetPrivateProfileString( "PREXTENTION", No, "", lpszPathName );

        String strField;
        strField = Generate.GetOneFieldFromString( Work, 0 );
        try {
            PointLine = Integer.parseInt(strField);
        } catch (NumberFormatException e) {
            PointLine = 0;
        }

        return true;
    }

    public boolean SetDataCommand( int iCode, TRANSBLOCK wpTrans,  final BarSet Barset, ComStruct pCom )
    {
        super.SetCtlCode( iCode );

        String strCommandData = "";

        // If either Y coordinate passes four digits, both Y fields use five digits, while the X
        // fields stay at four.
        if ( mFieldRect.getTop() > 9999 || mFieldRect.getBottom() > 9999 ) {
            strCommandData = String.format( "%1$cLC;%2$04d,%3$05d,%4$04d,%5$05d,%6$c,%7$d,000%8$c%9$c"
                    , cTop
                    , mFieldRect.getLeft()
                    , mFieldRect.getTop()
                    , mFieldRect.getRight()
                    , mFieldRect.getBottom()
                    , '0'
                    , PointLine
                    , cLast1
                    , cLast2
            );
        } else {
            strCommandData = String.format( "%1$cLC;%2$04d,%3$04d,%4$04d,%5$04d,%6$c,%7$d,000%8$c%9$c"
                    , cTop
                    , mFieldRect.getLeft()
                    , mFieldRect.getTop()
                    , mFieldRect.getRight()
                    , mFieldRect.getBottom()
                    , '0'
                    , PointLine
                    , cLast1
                    , cLast2
            );
        }

        byte bsData[] = GetBytes(strCommandData,strCommandData.length(), null);
        int iIndex = 0;
        // Splits the bytes across blocks: a 40-byte command with COMMANDSIZE 32 goes out as 32
        // bytes, then 8, each in its own requested block.
        while ( bsData.length > iIndex )
        {
            int iRest = Math.min( pCom.COMMANDSIZE, bsData.length - iIndex );
            byte[] buf = new byte[iRest];

            TRANSBLOCK pTrans = pCom.GetTransBlock( buf.length );

            System.arraycopy( bsData, iIndex, buf, 0, buf.length );

            System.arraycopy( buf, 0, pTrans.pBlock, pTrans.BlockSize, buf.length );

            pTrans.BlockSize += buf.length;

            iIndex += buf.length;
        }

        return true;
    }

    public int GetSendDataSize()
    {
        return Generate.LINE_CMD_LENGTH;
    }

}
