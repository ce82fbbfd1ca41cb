/*
 * Holds a kind number and three index-addressed lists: mode strings, and BkMode and XYMode values
 * parsed from strings into bytes. Add methods append; Get methods return null or 0 for an index
 * outside the list instead of throwing.
 */
package jp.co.talvito.bcp.library;

import java.util.ArrayList;

class CharType {
    public int kind = 0;
    public ArrayList<String> mode = new ArrayList<>();
    public ArrayList<Byte> BkMode = new ArrayList<>();
    public ArrayList<Byte> XYMode = new ArrayList<>();

    public CharType() {
        // DeleteMode clears only mode; BkMode and XYMode keep their contents.
        DeleteMode();
    }

    @Override
    protected void finalize() {
        DeleteMode();
    }

    protected void DeleteMode() {
        mode.clear();
    }

    public void AddMode(String lpStr) {
        mode.add(lpStr);
    }

    public String GetMode(int Index) {
        String strData = null;
        // On an empty list size() - 1 is -1, so every index returns null.
        if ((Index >= 0) && (Index <= mode.size() - 1)) {
            strData = mode.get(Index);
        }
        return strData;
    }

    public void AddBkMode(String lpStr) {
        byte byteData;
        try {
            // Accepts decimal -128 to 127; null, "200" or "abc" throw NumberFormatException and
            // are stored as 0.
            byteData = Byte.parseByte(lpStr);
        } catch (NumberFormatException e) {
            byteData = 0;
        }
        BkMode.add(byteData);
    }

    public int GetBkMode(int Index) {
        int iData = 0;
        if ((Index >= 0) && (Index <= BkMode.size() - 1)) {
            // The stored byte widens with its sign, so a stored -5 returns -5.
            iData = BkMode.get(Index);
        }
        return iData;
    }

    public void AddXYMode(String lpStr) {
        byte byteData;
        try {
            byteData = Byte.parseByte(lpStr);
        } catch (NumberFormatException e) {
            byteData = 0;
        }
        XYMode.add(byteData);
    }

    public int GetXYMode(int Index) {
        int iData = 0;
        if ((Index >= 0) && (Index <= XYMode.size() - 1)) {
            iData = XYMode.get(Index);
        }
        return iData;
    }
}
