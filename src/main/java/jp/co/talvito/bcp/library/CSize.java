/*
 * Its setters have no checks, so zero or negative sizes are stored as given.
 */
package jp.co.talvito.bcp.library;

/**
 * Mutable width and height. BarRotate shares these objects with the figures, and
 * BarSet.LoadBarset changes them in place.
 */
class CSize {
    private int width;
    private int height;

    public CSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
