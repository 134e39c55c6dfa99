/*
 * Empties the app's KemcoBilling SharedPreferences file in one static call, removing every entry
 * it holds, written asynchronously through apply.
 */
package game.kemco.billing;

import android.content.Context;

/**
 * アプリが保存した購入済みアイテムの管理
 */
public class KemcoBilling {
    /**
     * 保存済みの購入済みアイテムをすべて消す
     * @param context context
     */
    public static void clearEntitledItem(Context context) {
        context.getSharedPreferences("KemcoBilling", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
