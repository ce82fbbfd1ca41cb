/*
 * Keeps a batch of send blocks (the list, the block being filled and a count) together with a
 * received-data string and its length. clone builds a new list of cloned blocks, which still share
 * their byte arrays with the originals. ClearData empties the list, drops the current block,
 * resets the buffer to "" and sets both counts to 0.
 */
package jp.co.talvito.bcp.library;

import java.util.ArrayList;

public class TransBlockData implements Cloneable {
    /**
     * 送信データブロック数(使用済みのみ)<br>
     */
    private int TransBlockCount;

    /**
     * 送信データブロックの配列<br>
     */
    private ArrayList<TRANSBLOCK> pTransBlock;

    /**
     * 送信ブロックを積む場合のカレントブロック<br>
     */
    private TRANSBLOCK pCurrentBlock;

    /**
     * 受信データ長<br>
     */
    private int RecDataLength;

    /**
     * 受信データバッファ<br>
     */
    private String RecBuffer;

    /**
     * References are stored as given. The list and RecBuffer must not be null, since clone
     * iterates the list and ClearData locks on the buffer.
     */
    public TransBlockData(int transBlockCount, ArrayList<TRANSBLOCK> pTransBlock, TRANSBLOCK pCurrentBlock, int recDataLength, String recBuffer) {
        TransBlockCount = transBlockCount;
        this.pTransBlock = pTransBlock;
        this.pCurrentBlock = pCurrentBlock;
        RecDataLength = recDataLength;
        RecBuffer = recBuffer;
    }

    @Override
    public TransBlockData clone() {
        TransBlockData myObj = null;
        try {
            myObj = (TransBlockData) super.clone();
            myObj.TransBlockCount = TransBlockCount;
            myObj.pTransBlock = new ArrayList<TRANSBLOCK>();
            for (TRANSBLOCK item : pTransBlock) {
                myObj.pTransBlock.add(item.clone());
            }
            // If the current block is also in the list, the copy gets two separate objects for it,
            // sharing one pBlock but keeping their own BlockSize.
            myObj.pCurrentBlock = (pCurrentBlock == null ? null : pCurrentBlock.clone());
            myObj.RecDataLength = RecDataLength;
            myObj.RecBuffer = RecBuffer;
            return myObj;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 全ての蓄積データをクリア<br>
     */
    public void ClearData() {
        // 機能：全ての蓄積データをクリア
        if (getpCurrentBlock() != null)
            setpCurrentBlock(null);
        getpTransBlock().clear();
        setpCurrentBlock(null);
        // Buffer and length are reset together under a lock on the string held at entry;
        // afterwards the field refers to the new empty string.
        synchronized (getRecBuffer()) {
            setRecBuffer("");
            setRecDataLength(0);
        }
        setTransBlockCount(0);
    }

    public int getTransBlockCount() {
        return TransBlockCount;
    }

    public void setTransBlockCount(int transBlockCount) {
        TransBlockCount = transBlockCount;
    }

    public ArrayList<TRANSBLOCK> getpTransBlock() {
        return pTransBlock;
    }

    public void setpTransBlock(ArrayList<TRANSBLOCK> pTransBlock) {
        this.pTransBlock = pTransBlock;
    }

    public TRANSBLOCK getpCurrentBlock() {
        return pCurrentBlock;
    }

    public void setpCurrentBlock(TRANSBLOCK pCurrentBlock) {
        this.pCurrentBlock = pCurrentBlock;
    }

    public int getRecDataLength() {
        return RecDataLength;
    }

    public void setRecDataLength(int recDataLength) {
        RecDataLength = recDataLength;
    }

    public String getRecBuffer() {
        return RecBuffer;
    }

    public void setRecBuffer(String recBuffer) {
        RecBuffer = recBuffer;
    }
}
