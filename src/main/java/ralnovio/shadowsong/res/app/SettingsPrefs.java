/*
 * Returns the app-private SharedPreferences store named settings, so every caller reads and writes
 * one shared file.
 */
package ralnovio.shadowsong.res.app;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPrefs {
	public static SharedPreferences getSettings(Context context) {
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}
}
