/*
 * Parses the item-list server's comma-separated sku=points text into a map, then answers whether
 * an id is known and what it is worth.
 */
package game.kemco.billing.gplay;

import java.util.HashMap;
import java.util.Map;

/**
 * アイテム一覧サーバーの応答 ("sku=points,...") から作る、このアプリが扱う商品の一覧
 */
public class SyronorInventory {
    private final Map<String, Integer> points = new HashMap<String, Integer>();

    /**
     * @param res サーバーの応答
     */
    public SyronorInventory(String res) {
        // Example: "point_100=100,unlock_full=0,x" keeps point_100→100 and unlock_full→0, while
        // "x" has no '=' and is dropped; an empty reply leaves the map empty, and a repeated id
        // keeps its last value.
        for (String entry : res.split(",")) {
            String[] pair = entry.trim().split("=", 2);
            if (pair.length == 2) {
                try {
                    points.put(pair[0], Integer.parseInt(pair[1]));
                } catch (NumberFormatException e) {
                    // 数値でない項目は扱わない
                }
            }
        }
    }

    public boolean isEmpty() {
        return points.isEmpty();
    }

    public boolean exists(String sku) {
        return points.containsKey(sku);
    }

    /**
     * @param sku 商品ID
     * @return 0より大きい:消費型の付与ポイント、0:非消費型、負:どちらでもない
     */
    public int getConsumablePoint(String sku) {
        Integer point = points.get(sku);
        // An id missing from the reply gives -1, so it falls into the negative case.
        return point == null ? -1 : point;
    }
}
