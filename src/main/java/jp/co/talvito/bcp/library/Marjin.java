/*
 * Holds three public ints, DefData, Maximum and Minimum, each zero after construction and after
 * Clear.
 */
package jp.co.talvito.bcp.library;

class Marjin
{
    public int DefData;
    public int Maximum;
    public int Minimum;

    public Marjin()
    {
        DefData = 0;
        Maximum = 0;
        Minimum = 0;
    }

    protected void finalize()
    {
    }

    public void Clear()
    {
        DefData = 0;
        Maximum = 0;
        Minimum = 0;
    }

}
