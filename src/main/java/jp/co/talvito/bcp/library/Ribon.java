/*
 * Holds a code string and a name string, both null until assigned.
 */
package jp.co.talvito.bcp.library;

class Ribon {

	public String RibonCode;
	public String RibonName;

	public Ribon()
	{
		RibonCode = null;
		RibonName = null;
	}

	@Override
	protected void finalize()
	{
		RibonCode = null;
		RibonName = null;
	}

}
