/*
 * Turns a bitmap file named in a layout profile into SG image commands. LoadFigure must run first:
 * it reads the image path, the zoom setting and the rotation flag from the profile. SetDataCommand
 * then loads the bitmap and may rotate it a quarter turn clockwise. It sizes the field in dots,
 * draws the image onto a white canvas whose width is a multiple of 32, and passes that canvas to
 * SetGraphicCommand. SetGraphicCommand cuts the canvas into tiles and appends one command per tile
 * to transfer blocks taken from the ComStruct. It encodes pixels as ASCII nibbles, raw bytes or
 * compressed bytes, as GraphicType selects.
 */
package jp.co.talvito.bcp.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;

class Graphic extends Figure
{
    /**
     * Set when the profile's second field is anything but "0"; GetRealRect then scales the image
     * to fit the field instead of clipping it.
     */
    protected boolean ZoomFlag = false;
    /**
     * True when the Paper IssueCondition profile value is nonzero; it rotates the source bitmap
     * and changes how GetDestBmp places and crops it.
     */
    protected boolean RotFlag = false;
    /**
     * Selects the pixel encoding in SetGraphicCommand: 0 sends four pixels per ASCII character, 2
     * tries compression, and any other value sends plain bit-packed bytes.
     */
    protected int GraphicType = 0;

    public Graphic( Generate.ProfileInterface pIn )
    {
        super( pIn );
        ZoomFlag = false;
    	RotFlag = false;
    }

    protected void finalize()
    {
    }

    /**
     * Returns false when the base load fails or when neither extension section has an entry for
     * this index; otherwise fills m_szIssData, ZoomFlag and RotFlag and returns true.
     */
    public boolean LoadFigure( int iCnt, String lpszPathName )
    {
        boolean iRet = true;

        iRet = super.LoadFigure( iCnt, lpszPathName );
        if ( false == iRet )
        {
            return false;
        }

        String No;
        String Work;

        No = Integer.toString( iCnt );

        Work = GetPrivateProfileString( "Extention", No, "", lpszPathName );
        if ( 0 == Work.length() )
        {
            // Falls back to the alternate section name when "Extention" gives no entry.
            Work = GetPrivateProfileString( "拡張", No, "", lpszPathName );
        }
        if ( 0 == Work.length() )
        {
            return false;
        }

        m_szIssData = Generate.GetOneFieldFromString( Work, 0 );

        StringRef str_ref_tmp = new StringRef(m_szIssData);
        // The path goes through a mutable StringRef so that CheckBitmapFilePath, which is also
        // given the profile path, can replace it.
        Generate.CheckBitmapFilePath( lpszPathName, str_ref_tmp );
        m_szIssData = str_ref_tmp.getStringValue();

        String str;
        str = Generate.GetOneFieldFromString( Work, 1 );
        if ( str.compareTo( "0" ) == 0 )
        {
            ZoomFlag = false;
        }
        else
        {
            ZoomFlag = true;
        }
        super.CheckCrlf();

        // A value that fails to parse leaves rotation off instead of aborting the load.
        try {
            RotFlag = (GetPrivateProfileInt( "Paper", "IssueCondition", 0, lpszPathName ) != 0);
        } catch (NumberFormatException e) {
            RotFlag = false;
        }

        return true;
    }

    /**
     * Runs the load, rotate, size, draw and encode steps in that order; a missing or undecodable
     * file, or any exception along the way, returns false.
     */
    public boolean SetDataCommand( int iCode, TRANSBLOCK pTrans, final BarSet Barset, ComStruct pCom )
    {
        Bitmap lpSBmi = null;
        Bitmap lpDBmi = null;
        CRectangle	rect = new CRectangle(0, 0, 0, 0);
        CRectangle	RealRect = new CRectangle(0, 0, 0, 0);

        super.SetCtlCode( iCode );

        // The trimmed copy is used so that whitespace around the profile field doesn't reach the
        // file lookup.
        m_szIssData2 = m_szIssData.trim();

        try
        {
            if ( ( lpSBmi = ReadBmpFile( m_szIssData2 ) ) == null )
            {
                return false;
            }

            // Rotating first means GetRealRect and GetDestBmp see the swapped sizes: a 200x50 file
            // becomes 50x200.
            if (RotFlag) {
                lpSBmi = BitmapRotation90(lpSBmi);
            }

            // rect becomes the field size in dots, anchored at 0,0.
            GetDestRect( rect, Barset );

            // 実サイズを取得する
            GetRealRect( lpSBmi, rect, RealRect );

            lpDBmi = GetDestBmp( lpSBmi, rect, RealRect, RotFlag, ZoomFlag );

            SetGraphicCommand( pCom, lpDBmi );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public int GetSendDataSize()
    {
        return 0;
    }

    /**
     * Walks the bitmap in tiles iSendX*8 pixels wide and iSendY lines tall, building one command
     * per tile; edge tiles are narrower or shorter. Example: a 300-pixel-wide bitmap with iSendX
     * 16 gives tiles of 128, 128 and 44 pixels.
     */
    protected void SetGraphicCommand( ComStruct pCom, Bitmap lpBmi ) throws Exception
    {
        int SendLine = 0;
        int SendWidth = 0;
        // Tile width in pixels: iSendX bytes of eight pixels each.
        int iSendByte = iSendX * 8;
        int iSendLine = iSendY;

        String strCommandData = "";

        int iPixel = lpBmi.getWidth();
        int r, g, b;
        int pos;

        int[] pixels;
        try {
            pixels = new int[lpBmi.getWidth() * lpBmi.getHeight()];
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        // Copies every ARGB pixel once, so the loops index the array by x + y * width.
        lpBmi.getPixels(pixels, 0, lpBmi.getWidth(), 0, 0, lpBmi.getWidth(), lpBmi.getHeight());

        for ( int iLoop = 0; iLoop < lpBmi.getHeight(); iLoop += iSendLine )
        {
            // The last band of rows may be short: a height of 100 with iSendLine 64 gives bands of
            // 64 and 36.
            if ( iLoop > lpBmi.getHeight() - iSendLine )
            {
                SendLine = lpBmi.getHeight() - iLoop;
            }
            else
            {
                SendLine = iSendLine;
            }

            for ( int iCnt = 0; iCnt < lpBmi.getWidth(); iCnt += iSendByte )
            {
                if ( iCnt > lpBmi.getWidth() - iSendByte )
                {
                    SendWidth = lpBmi.getWidth() - iCnt;
                }
                else
                {
                    SendWidth = iSendByte;
                }
                // Tile indices are scaled by SendPosX and SendPosY and offset by the field's left
                // and top to give the position written into the command.
                int xPos = iCnt / iSendByte;
                int yPos = iLoop / iSendLine;
                // Rounds up to whole bytes: 44 pixels give 6 bytes, declared as 48 pixels.
                int Width = ( SendWidth + 7 ) / 8;
                int Height = SendLine;
                int X_Cou = SendPosX;
                int Y_Cou = SendPosY;

                int iCommandByteCount = 0;
                int iDataLength = 0;
                StringBuilder stbCommand = new StringBuilder();
                ArrayList<Byte> list = new ArrayList<Byte>();

                // A Y value past four digits switches to a five-digit field. The byte counts cover
                // the header plus the later height and type prefix, 19 + 7 = 26 in the short form.
                if (yPos * Y_Cou + mFieldRect.getTop() > 9999) {
                    strCommandData = String.format( "%cSG;%04d,%05d,%04d,",  cTop, xPos * X_Cou + mFieldRect.getLeft(), yPos * Y_Cou + mFieldRect.getTop(), Width * 8);
                    iCommandByteCount += 28;
                } else {
                    strCommandData = String.format( "%cSG;%04d,%04d,%04d,",  cTop, xPos * X_Cou + mFieldRect.getLeft(), yPos * Y_Cou + mFieldRect.getTop(), Width * 8);
                    iCommandByteCount += 26;
                }

                int iBit = 0;
                byte bPix = 0x00;
                for ( int iSet = 0; iSet < SendLine; iSet++ )
                {
                    iBit = 0;
                    bPix = 0;

                    for ( iBit = 0; iBit < SendWidth; iBit++ )
                    {
                        // Type 0 packs four pixels into a nibble, with the first pixel in bit 3,
                        // and sends the nibble as character 0x30|nibble: dark, light, dark, dark
                        // gives 0x0B, sent as 0x3B.
                        if (GraphicType == 0){
                            // Flushes the previous group at each multiple of four, before the new
                            // pixel is ORed in.
                            if ( 0 != iBit && (0 == (iBit % 4 )))
                            {
                                stbCommand.append((char)(0x30|bPix));
                                iDataLength++;
                                bPix = 0;
                            }

                            pos = (iCnt + iBit) + (iLoop + iSet) * iPixel;
                            r = Color.red(pixels[pos]);
                            g = Color.green(pixels[pos]);
                            b = Color.blue(pixels[pos]);

                            // A pixel counts as dark, and its bit is set, when r+g+b is below 382,
                            // about half of 765; alpha is ignored.
                            if (((b + g + r) < 382))
                            {
                                switch(iBit % 4){
                                    case 0:
                                        bPix |= 0x08;
                                        break;
                                    case 1:
                                        bPix |= 0x04;
                                        break;
                                    case 2:
                                        bPix |= 0x02;
                                        break;
                                    case 3:
                                        bPix |= 0x01;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            // Other types pack eight pixels per byte, with the first pixel in the
                            // top bit, and collect the bytes in list.
                            if ( 0 != iBit && (0 == (iBit % 8 )))
                            {
                                list.add(Byte.valueOf(bPix));
                                iDataLength++;
                                bPix = 0;
                            }

                            pos = iCnt + iBit + (iLoop + iSet) * iPixel;
                            r = Color.red(pixels[pos]);
                            g = Color.green(pixels[pos]);
                            b = Color.blue(pixels[pos]);

                            if (((b + g + r) < 382))
                            {
                                switch(iBit % 8){
                                    case 0:
                                        bPix |= 0x80;
                                        break;
                                    case 1:
                                        bPix |= 0x40;
                                        break;
                                    case 2:
                                        bPix |= 0x20;
                                        break;
                                    case 3:
                                        bPix |= 0x10;
                                        break;
                                    case 4:
                                        bPix |= 0x08;
                                        break;
                                    case 5:
                                        bPix |= 0x04;
                                        break;
                                    case 6:
                                        bPix |= 0x02;
                                        break;
                                    case 7:
                                        bPix |= 0x01;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }

                    }
                    // After the loop iBit equals SendWidth, so stepping back gives the last
                    // pixel's index. The held group is flushed only when that index isn't a
                    // multiple of the group size; with SendWidth 8 the index is 7, so the final
                    // byte is added.
                    iBit--;

                    if (GraphicType == 0) {
                        if (0 != (iBit % 4)) {
                            stbCommand.append((char)(0x30|bPix));
                            iDataLength++;
                        }
                    } else {
                        if (0 != (iBit % 8)) {
                            list.add(Byte.valueOf(bPix));
                            iDataLength++;
                        }
                    }
                }

                // Type 2 keeps the compressed tile only if it is shorter, marking it type 3 with a
                // two-byte length prefix; otherwise the tile falls back to type 1 raw bytes.
                if(GraphicType == 2)
                {
                    long gLength;
                    byte[] bData = new byte[list.size()];

                    bytearraycopy( list, 0, bData, 0, list.size() );

                    // The result is read back from bData, so the call writes its output into that
                    // array; the width argument is in whole bytes.
                    gLength = Generate.TopixCompress( bData, (SendWidth/8), 0, SendLine );

                    if ( (int)gLength < list.size() ) {
                        list.clear();
                        // The length goes high byte first: 300 becomes 0x01, 0x2C.
                        list.add(Byte.valueOf((byte)((gLength&0xFF00)>>8)));
                        list.add(Byte.valueOf((byte)(gLength&0xFF)));
                        for ( int iM = 0; iM < (int)gLength; iM++ ) {
                            list.add(Byte.valueOf(bData[iM]));
                        }
                        iDataLength = (int)gLength + 2;
                        // Only this branch writes a four-digit height regardless of its size.
                        stbCommand.insert( 0, String.format("%04d,%01d,", Height, 3) );
                    }
                    else
                    {
                        if ( Height > 9999 ) {
                            stbCommand.insert( 0, String.format("%05d,%01d,", Height, 1) );
                        }
                        else {
                            stbCommand.insert( 0, String.format("%04d,%01d,", Height, 1) );
                        }
                    }
                }
                else
                {
                    if ( Height > 9999 ) {
                        stbCommand.insert( 0, String.format("%05d,%01d,", Height, GraphicType) );
                    }
                    else {
                        stbCommand.insert( 0, String.format("%04d,%01d,", Height, GraphicType) );
                    }
                }

                iCommandByteCount += iDataLength;
                // Adds the two terminator characters before sizing the block request.
                iCommandByteCount += 2;

                // Each tile gets its own block from pCom, and bytes are appended at that block's
                // BlockSize.
                TRANSBLOCK pTrans = pCom.GetTransBlock( iCommandByteCount );
                byte[] bsData;
                // Type 0 is all text, so header, data and terminator convert to bytes in one step;
                // the other types copy the binary data between the text header and the terminator.
                if (GraphicType == 0) {
                    strCommandData = strCommandData
                            + stbCommand.toString()
                            + String.format( "%c%c", cLast1, cLast2 );
                    bsData = GetBytes(strCommandData, strCommandData.length(), null);

                    // A failed copy ends the whole method, so later tiles are not written.
                    try {
                        System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    pTrans.BlockSize += bsData.length;
                } else {
                    strCommandData = strCommandData
                            + stbCommand.toString();

                    bsData = GetBytes(strCommandData, strCommandData.length(), null);

                    try {
                        System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    pTrans.BlockSize += bsData.length;
                    try {
                        bytearraycopy( list, 0, pTrans.pBlock, pTrans.BlockSize, list.size() );
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    pTrans.BlockSize += list.size();

                    String work_stoper = String.format( "%c%c", cLast1, cLast2 );
                    bsData = GetBytes(work_stoper, work_stoper.length(), null);
                    try {
                        System.arraycopy(bsData, 0, pTrans.pBlock, pTrans.BlockSize, bsData.length);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    pTrans.BlockSize += bsData.length;
                }
           }
        }
    }

    /**
     * Returns null when the file is absent, when decoding yields nothing, or when decoding throws.
     */
    protected Bitmap ReadBmpFile(String lpFile)
    {
        try
        {
            Bitmap lpBmi = null;

            if ( Generate.FileExists( lpFile ) )
            {
                lpBmi = BitmapFactory.decodeFile( lpFile );
            }

            return lpBmi;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Makes a canvas of field height, with width rounded up to a multiple of 32 (300 becomes 320),
     * fills it white and draws the image at its real size. Without zoom, an oversized image is cut
     * to its bottom rows. It keeps its left columns when unrotated and its right columns when
     * rotated.
     */
    protected Bitmap GetDestBmp( Bitmap lpSBmi, CRectangle lpRect, CRectangle lpRealRect, boolean RotFlag, boolean iZoom )
    {
        Bitmap lpDBmi = null;
        lpDBmi = Bitmap.createBitmap(((lpRect.getRight() + 31) / 32) * 32, lpRect.getBottom(), lpSBmi.getConfig());
        Canvas bitmapCanvas = new Canvas(lpDBmi);
        Paint paint;

        paint = new Paint();
        paint.setColor(Color.WHITE);

        // The fill uses lpRect's height; GetDestRect sets its top to 0, so this matches the canvas
        // height.
        bitmapCanvas.drawRect(new Rect(0, 0, lpDBmi.getWidth(), lpRect.getHeight()), paint);

        if ( null != lpSBmi ) {
            int iX = 0;
            // A rotated image narrower than the field is pushed to the right edge: a field of 300
            // and a real width of 200 give iX 100.
            if (RotFlag && (lpRect.getRight() > lpRealRect.getRight())) {
                iX = lpRect.getRight() - lpRealRect.getRight();
            }

            int dX = 0;
            int sY = 0;
            int sX = 0;
            if ( ! iZoom && (lpRealRect.getRight() < lpSBmi.getWidth()) ) {
                if ( ! RotFlag ) {
                    dX = lpSBmi.getWidth() - lpRealRect.getRight();
                }
                else {
                    dX = lpSBmi.getWidth() - lpRealRect.getRight();
                    sX = dX;
                }
            }

            if ( ! iZoom && (lpRealRect.getBottom() < lpSBmi.getHeight()) ) {
                sY = lpSBmi.getHeight() - lpRealRect.getBottom();
            }

            Rect dstRect = new Rect(iX, 0, lpRealRect.getRight() + iX, lpRealRect.getBottom());
            // With zoom, dX and sY stay 0, so the whole source is scaled into dstRect; without
            // zoom both rects are the same size and the copy is one to one.
            Rect srcRect = new Rect(sX, sY, (lpSBmi.getWidth() - dX) + sX, (lpSBmi.getHeight() - sY) + sY);

            bitmapCanvas.drawBitmap(lpSBmi, srcRect, dstRect, null);
        }

        return lpDBmi;
    }

    /**
     * A null bitmap gets the whole field. With ZoomFlag set, the image is scaled by the smaller of
     * the two ratios to keep its shape: 100x100 into 400x200 gives ratio 2 and 200x200. Otherwise
     * it is clipped to the field.
     */
    protected void GetRealRect( Bitmap lpBmi,  CRectangle rect, CRectangle RealRect )
    {
        int Width = 0;
        int Height = 0;
        float HorzRatio = 0;
        float VertRatio = 0;
        float Ratio = 0;

        RealRect.setFromLTRB( 0, 0, 0, 0 );

        if ( lpBmi == null )
        {
            RealRect.setFromLTRB( 0, 0, rect.getRight(), rect.getBottom() );
            return;
        }

        if ( ZoomFlag )
        {
            HorzRatio = (float)rect.getRight() / lpBmi.getWidth();
            VertRatio = (float)rect.getBottom() / lpBmi.getHeight();
            Ratio = ( HorzRatio > VertRatio ) ? VertRatio : HorzRatio;
            // Casting truncates, so sizes round down: a ratio of 1.5 on 33 pixels gives 49.
            RealRect.setFromLTRB( 0, 0, (int)( lpBmi.getWidth() * Ratio), (int)( lpBmi.getHeight() * Ratio ) );
        }
        else
        {
            Width = lpBmi.getWidth();
            if ( Width > rect.getRight() )
            {
                Width = rect.getRight();
            }
            Height = lpBmi.getHeight();
            if ( Height > rect.getBottom() )
            {
                Height = rect.getBottom();
            }
            RealRect.setFromLTRB( 0, 0, Width, Height );
        }
    }

    /**
     * Converts the field size into dots by dividing by the dot size over 100, then caps each side
     * at 9992. Example: a width of 300 with print_dotx 12.5 gives 300 * 8 = 2400.
     */
    protected void GetDestRect( CRectangle rect, final BarSet Barset )
    {
        final float XDotSiz = Barset.print_dotx;
        final float YDotSiz = Barset.print_doty;
        int RectWidth;
        int RectHeight;

        RectWidth = mFieldRect.getRight() - mFieldRect.getLeft();
        RectHeight = mFieldRect.getBottom() - mFieldRect.getTop();

        RectWidth = (int)( RectWidth * (float)( 1.0 / ( XDotSiz / 100.0 ) ) );
        RectHeight = (int)( RectHeight * (float)( 1.0 / ( YDotSiz / 100.0 ) ) );

        RectWidth = Math.min( RectWidth, 9992 );
        RectHeight = Math.min( RectHeight, 9992 );

        rect.setFromLTRB( 0, 0, RectWidth, RectHeight );
    }

    /**
     * Returns a new bitmap turned a quarter turn clockwise: source pixel (X, Y) goes to column
     * SizeY-1-Y, row X, so the top-left pixel lands top right. Each pixel is rebuilt from RGB
     * alone, so alpha becomes fully opaque.
     */
    protected Bitmap BitmapRotation90( Bitmap lpBmi )
    {
        int[] src_pixels = new int[lpBmi.getWidth() * lpBmi.getHeight()];
        lpBmi.getPixels(src_pixels, 0, lpBmi.getWidth(), 0, 0, lpBmi.getWidth(), lpBmi.getHeight());
        int[] dst_pixels = new int[lpBmi.getWidth() * lpBmi.getHeight()];

        int SizeX = lpBmi.getWidth();
        int SizeY = lpBmi.getHeight();

        Bitmap rotBmp = Bitmap.createBitmap(SizeY, SizeX, lpBmi.getConfig());

        int iPixel = lpBmi.getWidth();
        int iPixel2 = rotBmp.getWidth();
        int r,g,b;
        int pos = 0;

        for ( int Y = 0; Y < SizeY; Y++ )
        {
            for ( int X = 0; X < SizeX; X++ )
            {
                pos = X + Y * iPixel;
                r = Color.red(src_pixels[pos]);
                g = Color.green(src_pixels[pos]);
                b = Color.blue(src_pixels[pos]);

                pos = ((X * iPixel2) + iPixel2) - (Y + 1);
                dst_pixels[pos] = Color.rgb(r, g, b);
            }
        }

        rotBmp.setPixels(dst_pixels, 0, rotBmp.getWidth(), 0, 0, rotBmp.getWidth(), rotBmp.getHeight());
        return rotBmp;
    }

    public int CheckObjID()
    {
        return 4;
    }

    /**
     * Takes effect on the next SetGraphicCommand; GraphicType lists what each value does.
     */
    public void SetGraphicType( int iType )
    {
        GraphicType = iType;
    }

    /**
     * Copies count boxed bytes from source, starting at sourceIndex, into dest starting at
     * destIndex. A count of zero or less copies nothing.
     */
    public static void bytearraycopy( ArrayList<Byte> source, int sourceIndex, byte[] dest, int destIndex, int count )
    {
        int offset_source = sourceIndex;
        int offset_dest = destIndex;
        int copied_size = 0;

        // The post-increment compares before counting, so the body runs exactly count times; a
        // null element in source fails on unboxing.
        while ( copied_size++ < count )
        {
            dest[offset_dest++] = source.get( offset_source++ );
        }
    }
}
