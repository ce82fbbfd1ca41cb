/*
 * A send buffer pBlock with BlockSize, the number of its bytes in use, where writers append and
 * then advance the count. clone copies both fields but shares the same pBlock array with the
 * original.
 */
package jp.co.talvito.bcp.library;

class TRANSBLOCK implements Cloneable {

    /**
     * 送信データバッファ
     */
    public byte[] pBlock;

    /**
     * 送信データバッファ上のデータサイズ
     */
    public int BlockSize;

    @Override
    public TRANSBLOCK clone() {
        TRANSBLOCK myObj;
        try {
            myObj = (TRANSBLOCK) super.clone();
            myObj.BlockSize = BlockSize;
            myObj.pBlock = pBlock;
            return myObj;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
