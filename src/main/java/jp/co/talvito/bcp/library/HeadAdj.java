/*
 * The three Marjin holders are created once in the constructor, so the fields are never null, and
 * Clear resets them in place instead of replacing them.
 */
package jp.co.talvito.bcp.library;

/**
 * Holds three Marjin values; Clear resets each of them to zero.
 */
class HeadAdj
{
    public Marjin Mult;
    public Marjin Ribon;
    public Marjin Heat;

    public HeadAdj()
    {
        Mult = new Marjin();
        Ribon = new Marjin();
        Heat = new Marjin();
    }

    protected void finalize()
    {
    }

    public void Clear()
    {
        Heat.Clear();
        Mult.Clear();
        Ribon.Clear();
    }
}
