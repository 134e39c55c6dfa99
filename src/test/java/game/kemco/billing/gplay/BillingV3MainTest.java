/*
 * Checks BillingV3Main against the BillingClient on the test classpath and a local item-list
 * server process, recording each callback as a text event in arrival order. The server starts once
 * per class on a free port whose URL goes into the items.url property. Each test builds a fresh
 * activity and billing object and reads events one at a time with next. Tests that stop the server
 * or move its data file restore both, since other tests rely on them.
 */
package game.kemco.billing.gplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingV3MainTest {
    /**
     * Names both the server's data file and the preferences file the tests seed and read.
     */
    private static final String PKG = "syronor.execreate.amaterasu";
    private static File data;
    private static int port;
    private static Process server;

    /**
     * JUnit makes a new instance per test, so this list starts empty in each.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        data = Files.createTempDirectory("items").toFile();
        // Working on a copy lets setUpFailures move the file without touching the checked-in data.
        Files.copy(Paths.get("stubs/itemserver/data", PKG), new File(data, PKG).toPath());
        // Binding port 0 picks a free port, closed again so the server process can take it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        System.setProperty("items.url", "http://127.0.0.1:" + port + "/app/item/getitemlist.php?");
        server = start();
    }

    private static Process start() throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/itemserver/ItemListServer.java", String.valueOf(port), data.getPath()).start();
        // Blocks until the server prints its first line, which it does after it starts listening,
        // so no request races its start-up; null would mean it exited without output.
        assertNotNull(new BufferedReader(new InputStreamReader(p.getInputStream())).readLine());
        return p;
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.destroy();
        // Waiting for exit frees the port before setUpFailures restarts the server on it.
        server.waitFor();
    }

    private BillingV3Main billing() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new BillingV3Main(activity, "", Arrays.asList("point_100", "point_500", "unlock_full")) {
            @Override
            public void initComplete(SyronorInventory inventory, List<SkuDetails> details) {
                events.add("init:" + inventory.getConsumablePoint("point_100") + ","
                        + inventory.getConsumablePoint("unlock_full") + "," + details.size());
            }

            @Override
            public void purchaseComplete(List<String> results) {
                events.add("complete:" + results);
            }

            @Override
            public void biillingError(String str) {
                events.add("error:" + str);
            }

            @Override
            public void item_Get(int point, String[] cont_list, String pay_item_id, String[] recive_list) {
                events.add("grant:" + point + ":" + pay_item_id);
                // Calls through so the real granting, including the preference changes checked
                // below, still runs.
                super.item_Get(point, cont_list, pay_item_id, recive_list);
            }
        };
    }

    private String next() throws InterruptedException {
        BillingExample.idleUntil(() -> !events.isEmpty());
        return events.isEmpty() ? null : events.remove(0);
    }

    private BillingV3Main ready() throws InterruptedException {
        BillingV3Main billing = billing();
        // Expects point_100 worth 100 points, unlock_full worth 0, and product details for all
        // three ids.
        assertEquals("init:100,0,3", next());
        return billing;
    }

    private SharedPreferences prefs(String name) {
        return activity.getSharedPreferences(name, 0);
    }

    @Test
    public void setUpReportsInventoryAndDetails() throws Exception {
        ready();
    }

    @Test
    public void setUpFailures() throws Exception {
        Path file = new File(data, PKG).toPath();
        Path away = new File(data, "away").toPath();
        Files.move(file, away);
        try {
            billing();
            // The server answers ERR:NO_ITEM_LIST when the data file is missing, and the error
            // text carries it unchanged.
            assertEquals("error:ERR:NO_ITEM_LIST", next());
        } finally {
            Files.move(away, file);
        }
        stopServer();
        try {
            billing();
            // With nothing listening the fetch fails, and the expected error is ACCESSERROR.
            assertEquals("error:ACCESSERROR", next());
        } finally {
            server = start();
        }
    }

    @Test
    public void buyEndsUnpaid() throws Exception {
        ready().start_Billing("point_100");
        // BillingClient's launchBillingFlow here always reports USER_CANCELED, so a buy never
        // grants anything.
        assertEquals("error:BILLINGERROR_USER_CANCELED", next());
    }

    @Test
    public void purchaseChecks() throws Exception {
        BillingV3Main billing = ready();
        billing.start_Billing("unknown");
        // Idled once instead of waiting, because an id outside the product list should cause no
        // callback at all.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());

        BillingClient.reportPurchase("point_100");
        // Each result joins the sku, a status word and its getConsumablePoint value: 100 for
        // point_100, and -1 for other, which the inventory lacks.
        assertEquals("complete:[point_100:ERR:100]", next());
        BillingClient.reportPurchase("other");
        assertEquals("complete:[other:VERIFYERR:-1]", next());
        assertTrue(events.isEmpty());
    }

    @Test
    public void restoreWithNothingOwned() throws Exception {
        BillingV3Main billing = ready();
        // Seeds an entry in the file KemcoBilling.clearEntitledItem empties, to show that a
        // restore finding nothing clears it.
        prefs("KemcoBilling").edit().putBoolean("unlock_full", true).commit();
        billing.start_Restore();
        assertEquals("error:NOTPAY", next());
        assertTrue(prefs("KemcoBilling").getAll().isEmpty());
    }

    @Test
    public void restoreReplaysOwnedPurchasesIntoOneResultList() throws Exception {
        BillingV3Main billing = ready();
        BillingClient.reportPurchase("unlock_full");
        // Drains each purchase's own event so only the restore's result is read below.
        next();
        BillingClient.reportPurchase("other");
        next();
        billing.start_Restore();
        // Both earlier purchases come back in one list, in reporting order, each in the same form
        // as a single purchase.
        assertEquals("complete:[unlock_full:ERR:0, other:VERIFYERR:-1]", next());
    }

    @Test
    public void priceListHoldsKnownIdsOnly() throws Exception {
        // Only ids with catalogue prices appear, each as sku=price plus a comma after a
        // GET_ITEM_LIST: prefix.
        assertEquals("GET_ITEM_LIST:point_500=\u00a5480,",
                ready().getGplayItemList(new String[] {"point_500", "unknown"}));
    }

    @Test
    public void consumedPointsAreGrantedAndResetTheBackup() throws Exception {
        BillingV3Main billing = ready();
        prefs(PKG).edit().putBoolean("chackFlag", true).putString("backup", "a=10").commit();
        billing.googleBilling.item_Get(100, "", "");
        assertEquals("grant:100:", next());
        // The default true means a missing key also fails; the grant must store false.
        assertFalse(prefs(PKG).getBoolean("chackFlag", true));
        assertFalse(prefs(PKG).contains("backup"));
    }

    @Test
    public void payResultRules() throws Exception {
        BillingV3Main billing = billing();
        // An empty item id grants nothing, and a repeated id grants only once.
        billing.pay_result(0, "", "");
        billing.pay_result(0, "unlock_full", "");
        billing.pay_result(0, "unlock_full", "");
        assertEquals(Arrays.asList("grant:0:unlock_full"), events);

        events.clear();
        prefs(PKG).edit().putString("backup", "a=10,b,c=5").commit();
        // The backup "a=10,b,c=5" yields one grant of 15, the sum of 10 and 5, under b, the only
        // entry without '='.
        billing.pay_result();
        assertEquals(Arrays.asList("grant:15:b"), events);

        // Text that is not a plain number gives -1.
        assertEquals(-1, billing.payPoint_re("10a"));
    }

    @Test
    public void dlItemCheckRules() {
        BillingV3Main billing = billing();
        // The lists compare as sets: order and empty entries between commas do not count, but an
        // id on one side only does.
        assertTrue(billing.dlItemCheck("", ""));
        assertFalse(billing.dlItemCheck("", "a"));
        assertTrue(billing.dlItemCheck("a,,b", "b,a"));
        assertFalse(billing.dlItemCheck("a,b", "a,c"));
    }

    @Test
    public void disconnectEndsTheStoreConnection() throws Exception {
        // After disconnect the client forgets its connection, so a store report reaches nobody and
        // no event follows.
        ready().googlebillingClientDisconnect();
        BillingClient.reportPurchase("point_100");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
    }

    @Test
    public void responseCodeTexts() {
        googleBilling google = billing().googleBilling;
        String[] texts = {"BILLINGERROR_NOTSUPPORTED", "BILLINGERROR_RESULT_SERVICE_UNAVAILABLE", "OK",
                "BILLINGERROR_USER_CANCELED", "BILLINGERROR_RESULT_SERVICE_UNAVAILABLE",
                "BILLINGERROR_RESULT_BILLING_UNAVAILABLE", "BILLINGERROR_RESULT_ITEM_UNAVAILABLE",
                "BILLINGERRORNOT_SERVER", "BILLINGERRORNOT_SERVER", "BILLINGERROR_ITEM_ALREADY_OWNED",
                "BILLINGERROR_ITEM_NOT_OWNED"};
        // texts[code + 2] covers codes -2 through 8, for example code 1 gives
        // BILLINGERROR_USER_CANCELED and 7 BILLINGERROR_ITEM_ALREADY_OWNED; 12 lies outside and
        // gives null.
        for (int code = -2; code <= 8; code++) {
            assertEquals(texts[code + 2], google.ResponseCodeCheck(code));
        }
        assertNull(google.ResponseCodeCheck(12));
    }
}
