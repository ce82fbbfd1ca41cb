/*
 * Holds one static Android Context so any caller can look up localized strings by resource id.
 */
package jp.co.talvito.bcp.library;

import android.content.Context;

/**
 * Resourcesから値を取得するクラス
 */
public class GetResources {
	private static Context currentContext = null;
	
	public static void setContext(Context context) {
		// Only the first non-null context is kept; later calls never replace it.
		if(currentContext == null)currentContext = context;
	}
	
	public static String GetLocalizedResourceString(int id) {
		return currentContext.getString(id);
	}
}
