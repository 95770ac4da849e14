/*
 * Saves or loads one string or int entry in a named private SharedPreferences file, picking the
 * direction with ACTION_SAVE or ACTION_LOAD, through a lazily created shared instance. A save
 * writes synchronously and hands back the value passed in; a load returns the stored value or a
 * default.
 */
package lib.com.asus.sharedPreference;

import android.content.Context;
import android.content.SharedPreferences;

// ----------------------------------------------------------------------------------------------------
//  Description	: Shared preference control
// ----------------------------------------------------------------------------------------------------
public class sharedPreference {

	public static final byte ACTION_SAVE	= 1;
	public static final byte ACTION_LOAD	= 2;


// ----------------------------------------------------------------------------------------------------

	public static synchronized sharedPreference getInstance() {
		if (m_instance == null) {
			m_instance = new sharedPreference();
		}
		return m_instance;
    }

    public void Destroy() {
    	if (m_instance != null) {
    		m_instance = null;
    	}
    }

	public String CtrlValue_String(int iActionType,
					  Context context,
					  String strPreferenceName,
					  String strSaveName,
					  String strSaveValue)
	{
		SharedPreferences mySharedPreference = context.getSharedPreferences(strPreferenceName, Context.MODE_PRIVATE);
		String strReturn = "";

		switch (iActionType) {
			case ACTION_SAVE:
				strReturn = strSaveValue;
				SharedPreferences.Editor editor = mySharedPreference.edit();
				editor.putString(strSaveName, strSaveValue);
				// commit blocks until the write ends; its boolean result is not checked, so
				// strSaveValue is returned even when the write fails.
				editor.commit();
				break;

			case ACTION_LOAD:
				// A key that was never saved loads as "".
				strReturn = mySharedPreference.getString(strSaveName, "");
				break;

			// An unknown action type still opens the file but returns "" without reading or
			// writing.
			default:
				break;
		}

		return strReturn;
	}

	public int CtrlValue_Int(int iActionType,
					  Context context,
					  String strPreferenceName,
					  String strSaveName,
					  int iSaveValue)
	{
		SharedPreferences mySharedPreference = context.getSharedPreferences(strPreferenceName, Context.MODE_PRIVATE);
		int iReturn = 0;

		switch (iActionType) {
			case ACTION_SAVE:
				iReturn = iSaveValue;
				SharedPreferences.Editor editor = mySharedPreference.edit();
				editor.putInt(strSaveName, iSaveValue);
				editor.commit();
				break;

			case ACTION_LOAD:
				// On load, iSaveValue serves as the default, so loading a never-saved key with 5
				// returns 5.
				iReturn = mySharedPreference.getInt(strSaveName, iSaveValue);
				break;

			// An unknown action type returns 0 without reading or writing.
			default:
				break;
		}

		return iReturn;
	}


// ----------------------------------------------------------------------------------------------------

	protected sharedPreference() {

    }


// ----------------------------------------------------------------------------------------------------

    	protected static sharedPreference m_instance = null;

}
