/*
 * Drives one BillingV3Main through its public calls in order under Robolectric: construction,
 * price list, a purchase of the first id, a restore and a disconnect. Each callback prints what it
 * got and raises one shared flag, and await pumps the main looper until that flag is up, so each
 * step waits for a reply before the next begins. Ids come from the skus system property, with
 * three defaults.
 */
package game.kemco.billing.gplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.SkuDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The library's start, with Robolectric as the host: set up, price list, a purchase, a restore, disconnect.
 * mvn test -Dtest=BillingExample -Dskus=a,b -Ditems.url=http://127.0.0.1:PORT/app/item/getitemlist.php?
 */
@RunWith(RobolectricTestRunner.class)
public class BillingExample {
    /**
     * Set by any of the three callbacks and cleared by await, so it stands for one reply of any
     * kind.
     */
    private static boolean answered;

    /** Runs the main looper until done holds, for ten seconds at most. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 100 rounds with 100 ms sleeps give the ten-second cap; idling runs callbacks posted to
        // the main looper, and the sleep leaves time for replies produced on other threads.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!done.getAsBoolean()) Thread.sleep(100);
        }
    }

    private static void await() throws InterruptedException {
        idleUntil(() -> answered);
        // Cleared so the next await waits for a fresh reply; after a timeout it was already false.
        answered = false;
    }

    @Test
    public void run() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] ids = System.getProperty("skus", "point_100,point_500,unlock_full").split(",");
        BillingV3Main billing = new BillingV3Main(activity, "", Arrays.asList(ids)) {
            @Override
            public void initComplete(SyronorInventory syronorInventory, List<SkuDetails> mySkuDetailsList) {
                System.out.println("initComplete: " + mySkuDetailsList.size() + " product details");
                answered = true;
            }

            @Override
            public void purchaseComplete(List<String> pay_item_id_List_err) {
                System.out.println("purchaseComplete: " + pay_item_id_List_err);
                answered = true;
            }

            @Override
            public void biillingError(String str) {
                System.out.println("biillingError: " + str);
                answered = true;
            }
        };
        await();
        System.out.println(billing.getGplayItemList(ids));
        billing.start_Billing(ids[0]);
        await();
        billing.start_Restore();
        await();
        billing.googlebillingClientDisconnect();
    }
}
