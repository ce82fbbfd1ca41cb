/*
 * Plain holder of one character entry's settings as public fields, plus a turnset list of strings
 * with append, clear and an index lookup that returns null when out of range.
 */
package jp.co.talvito.bcp.library;

import java.util.ArrayList;

class Charcters {
    public int chara = 0;
    public String name = null;
    public String contr = null;
    public String font = null;
    public int mode = 0;
    public int point = 0;
    public int space = 0;
    public int style = 0;
    public String sizex = null;
    public String sizey = null;
    public int offsetx = 0;
    public int offsety = 0;
    public ArrayList<String> turnset = new ArrayList<>();

    public Charcters() {
        DeleteTurn();
    }

    @Override
    protected void finalize() {
        DeleteTurn();
    }

    protected void DeleteTurn() {
        turnset.clear();
    }

    public void AddTurn(String lpStr) {
        turnset.add(lpStr);
    }

    public String GetTurn(int Index) {
        String strData = null;
        // On an empty list size() - 1 is -1, so every index returns null.
        if ((Index >= 0) && (Index <= turnset.size() - 1)) {
            strData = turnset.get(Index);
        }
        return strData;
    }
}
