/*
 * Holds a rotation code and its name, both null until callers assign them.
 */
package jp.co.talvito.bcp.library;

class Rotation {

	public String RotateCode;
	public String RotateName;

	public Rotation()
	{
		RotateCode = null;
		RotateName = null;
	}

	@Override
	protected void finalize()
	{
		RotateCode = null;
		RotateName = null;
	}

}
