/*
 * Wraps one SharedPreferences file named after the given package, storing a flag under chackFlag
 * and reading or removing a text under backup.
 */
package game.kemco.billing.gplay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 課金のチェックフラグとバックアップ文字列をパッケージのSharedPreferencesに保存する
 */
public class savePreData {
    private final SharedPreferences pref;

    public savePreData(Activity act, String pacName) {
        pref = act.getSharedPreferences(pacName, Context.MODE_PRIVATE);
    }

    public void savChackFlag(boolean flag) {
        pref.edit().putBoolean("chackFlag", flag).apply();
    }

    public void savBackClear() {
        pref.edit().remove("backup").apply();
    }

    public String resBackup() {
        // Gives an empty string when no backup is stored.
        return pref.getString("backup", "");
    }
}
