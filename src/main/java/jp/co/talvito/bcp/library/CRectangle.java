/*
 * Stores an axis-aligned rectangle as its top-left corner plus width and height; right and bottom
 * are computed from them, and edge coordinates are converted back to a size.
 */
package jp.co.talvito.bcp.library;

public class CRectangle {
    protected int m_x;
    protected int m_y;
    protected int m_height;
    protected int m_width;

    public CRectangle(int x, int y, int width, int height){
        m_x = x;
        m_y = y;
        m_width = width;
        m_height = height;
    }

    public int getBottom(){
        // Example: y 5 and height 10 gives bottom 15.
        return (m_height + m_y);
    }
    public int getHeight(){
        return m_height;
    }
    public int getLeft(){
        return m_x;
    }
    public int getLocation(){
        return 0;
    }
    public int getRight(){
        return (m_width + m_x);
    }
    public int getSize(){
        return 0;
    }
    public int getTop(){
        return m_y;
    }
    public int getWidth(){
        return m_width;
    }
    public int getX(){
        return m_x;
    }
    public int getY(){
        return m_y;
    }
    public void setFromLTRB(int left, int top, int right, int bottom){
        m_x = left;
        m_y = top;
        // Example: left 2 and right 10 gives width 8; right less than left yields a negative
        // width, with no check.
        m_width = right - left;
        m_height = bottom - top;
    }

    public static CRectangle FromLTRB(int left, int top, int right, int bottom) {
        // Same conversion as setFromLTRB, passed through the constructor's (x, y, width, height)
        // order.
        return new CRectangle(left, top, right - left, bottom - top);
    }
}
