/*
 * Drives Google Play in-app billing through a BillingClient. The constructor connects, queries
 * SkuDetails for the given INAPP IDs, then downloads the app's item list over HTTP and builds a
 * SyronorInventory. A non-empty inventory fires initComplete; anything else fires biillingError.
 * Purchases from the billing flow (onPurchasesUpdated) or from a restore (queryOwned) go into a
 * queue handled one at a time: each is checked against the inventory and its signature, then
 * consumed if its point value is positive or acknowledged if zero. Each outcome is appended to
 * purchaseErrMessage before the next purchase is posted to the main looper, and an empty queue
 * hands that list to purchaseComplete. The inventory must exist before any purchase is handled,
 * since handlePurchase reads it without a null check.
 */
package game.kemco.billing.gplay;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import game.kemco.billing.common.http.GetUrlconnect;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 *googlePlayに関する処理を行うクラス
 */
class googleBilling implements PurchasesUpdatedListener{
    //デバッグ用ログ
    private static final String TAG = "googleBilling";
    /**
     * Can be overridden through the items.url system property; the package name is appended as the
     * pname query parameter.
     */
    private static final String ITEMS_URL = System.getProperty("items.url", "https://android.game-vendor.example/app/item/getitemlist.php?");//appitem一覧取得サイトアドレス
    private List<String> itemList;
    private List<Purchase> userPurchaselist;
    /**
     * Stays null until the SKU query succeeds. Until then getSkuDetails finds nothing, so
     * billingRequest does nothing and getGplayItemList returns only its prefix.
     */
    private List<SkuDetails> mySkuDetailsList;
    /**
     * Set to null by billingClientEndConnection.
     */
    private BillingClient billingClient;
    private Activity activity;
    /**
     * Main-looper handler used to step through the purchase queue.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared between handlePurchaseList, which replaces it for each batch, and
     * handlePurchaseCallback, which resumes it. A batch started before the previous one ends takes
     * it over.
     */
    private Queue<Purchase> purchaseQueue;
    /**
     * Built from the HTTP item list; decides which SKUs are handled and how many points each one
     * grants.
     */
    private SyronorInventory syronorInventory;
    /**
     * Outcome entries of the form "sku:result:points" for the current batch. It is set to null at
     * batch start, so a batch with no purchases reports null to purchaseComplete.
     */
    private List<String> purchaseErrMessage ;


    /**
     * googleBillingの初期化クラスです
     * バージョンが3以上のgooglePlayからの課金に対応
     * @param mActivity mActivity
     * @param skus skus
     */
    public googleBilling(Activity mActivity ,List<String> skus){
        debugLog("googleBilling start");
        this.activity = mActivity;
        this.itemList = new ArrayList<String>(skus);

        this.billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()//これを必ず記述
                .build();
        // Each step runs inside the previous step's callback: setup, then SKU details, then the
        // HTTP item list, then the inventory.
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int BillingResponseCode = billingResult.getResponseCode();
                if (BillingResponseCode == BillingClient.BillingResponseCode.OK) {
                    debugLog("billingClient setUp complete!");
                    //GooglePlayに接続できた
                    //非同期で商品情報を取得
                    SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
                    // Only INAPP products are queried.
                    skuDetailsParamsBuilder.setSkusList(itemList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                                    int BillingResponseCode = billingResult.getResponseCode();
                                    if (BillingResponseCode == BillingClient.BillingResponseCode.OK) {
                                        // 結果のリストを処理
                                        mySkuDetailsList = skuDetailsList;
                                        skuDetailsListLog(mySkuDetailsList);
                                        //ログインユーザが購入可能な商品一覧判定（appリツトの中にgoogleに登録されている商品を取得)する。
                                        String url = ITEMS_URL + "pname=" + activity.getPackageName();
                                        new GetUrlconnect(activity,url,false){
                                            @Override
                                            public void dataLoad(String res){
                                                debugLog("resStr="+res);
                                                syronorInventory = new SyronorInventory(res);
                                                if(syronorInventory.isEmpty() == false){
                                                    initComplete(syronorInventory,mySkuDetailsList);
                                                }else{
                                                    // A failure text without "ERR" is replaced by
                                                    // "ACCESSERROR", while server texts containing "ERR"
                                                    // reach biillingError unchanged.
                                                    if(res.indexOf("ERR")==-1)res="ACCESSERROR";
                                                    biillingError(res);
                                                }
                                            }
                                        }.start();

                                    } else {
                                        ErrorCheck(BillingResponseCode);
                                    }
                                }
                            });
                } else {
                    //ここにエラー
                    ErrorCheck(BillingResponseCode);
                }
            }

            // Nothing reconnects here; after a disconnect, later requests still use the same
            // client.
            @Override
            public void onBillingServiceDisconnected() {
                // Googleサービスとの接続が切断された時
            }
        });
    }


    /**
     * googleBillingClient接続終了処理
     */
    public void  billingClientEndConnection(){
        // Clearing the field makes a second call a no-op.
        if(this.billingClient != null){
            this.billingClient.endConnection();
            this.billingClient = null;
        }
    }

    /**
     *　商品IDから、SkuDetailsを取得する
     * @param itemId String型
     * @return SkuDetails型
     */
    public SkuDetails getSkuDetails(String itemId) {
        // Linear scan of the loaded details; with duplicate IDs the last match wins. A null result
        // means the details are not loaded or the ID was not found.
        SkuDetails sk = null;
        if(mySkuDetailsList != null){
            for (SkuDetails buf : mySkuDetailsList) {
                if (buf.getSku().equals(itemId)) {
                    sk = buf;
                }
            }
        }
        return sk;
    }

    /**
     * SkuDetailsをもとに課金処理を始める
     * @param itemId itemId
     */
    public void billingRequest(String itemId) {
        // An ID without details is ignored and no callback follows; otherwise the outcome arrives
        // in onPurchasesUpdated.
        SkuDetails sk = getSkuDetails(itemId);
        if(sk != null){
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(sk)
                    .build();
            billingClient.launchBillingFlow(activity, billingFlowParams);
        }
    }

    /**
     *　リストア
     */
    public void restoreRequest() {
        // The argument is only logged.
        restoreRequest("");
    }

    /**
     * リストア処理
     * @param saveDlItem String型
     */
    public void  restoreRequest(String saveDlItem ){
        debugLog("restoreRequest call:saveDlItem="+saveDlItem);
        // getGplayUserUnlockItem runs before the null check below, so entitlements are cleared
        // even when nothing is owned.
        List<Purchase> purchases = queryOwned();

        //ここでアプリ特有の処理を実装
        getGplayUserUnlockItem(purchases);

        // queryOwned returns null both when there are no purchases and when the query fails. A
        // failure has already been reported by ErrorCheck, so in that case NOTPAY follows as a
        // second error.
        if(purchases == null){
            biillingError("NOTPAY");
        }else{
            if(!purchases.isEmpty()){
                debugLog("restoreRequest purchases.isEmpty");
                // Copied before handling so that the batch works on its own list.
                userPurchaselist = new ArrayList<Purchase>(purchases);
                handlePurchaseList(userPurchaselist);
            }else{
                biillingError("NOTPAY");
            }
        }

    }

    /**
     * 支払い済みの商品を取得する
     * @return Purchase型
     */
    protected List<Purchase> queryOwned() {
        // Synchronous query of the client's cached INAPP purchases; an empty list is turned into
        // null.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchases = null;
        int BillingResponseCode = purchasesResult.getResponseCode();
        if (BillingResponseCode == BillingClient.BillingResponseCode.OK) {
            purchases = purchasesResult.getPurchasesList();
            if(!purchases.isEmpty()){
                return purchases;
            }
        } else {
            ErrorCheck(BillingResponseCode);
            return null;
        }
        return null;
    }

    /**
     * 購入履歴を確認する
     */
    private void queryPurchaseHistory() {
        // Reads the purchase history but only logs whether each known, validly signed record is
        // point type or non-consumable. Nothing is granted, and the only reports are NOTPAY for an
        // empty history and mapped errors.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                        int BillingResponseCode = billingResult.getResponseCode();
                        if (BillingResponseCode == BillingClient.BillingResponseCode.OK) {
                            if (purchaseHistoryRecordList == null || purchaseHistoryRecordList.size() == 0) {
                                biillingError("NOTPAY");
                                return;
                            }

                            for (PurchaseHistoryRecord purchase : purchaseHistoryRecordList) {
                                if (syronorInventory.exists(purchase.getSku()) && (verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature()))) {
                                    // ポイント型の処理
                                    if (syronorInventory.getConsumablePoint(purchase.getSku()) > 0) {

                                        Log.d("queryPurchaseHistory","ポイント型");

                                    } else if(syronorInventory.getConsumablePoint(purchase.getSku()) == 0){
                                        //非消費型の処理
                                        Log.d("queryPurchaseHistory","非消費型");

                                    }

                                }
                            }

                        } else {
                            ErrorCheck(BillingResponseCode);
                        }
                    }
                });
    }


    /**
     * 購入処理関係
     * @see PurchasesUpdatedListener#onPurchasesUpdated(BillingResult, List)
     * @param billingResult billingResult
     * @param purchases purchases
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        debugLog("onPurchasesUpdated call");
        int BillingResponseCode = billingResult.getResponseCode();
        // A null list with OK is reported through ErrorCheck, which maps OK to "OK" as an error
        // message.
        if (BillingResponseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchaseList(purchases);
        } else {
            // Also covers USER_CANCELED and other failures, which reach biillingError as the
            // mapped string.
            ErrorCheck(BillingResponseCode);
        }
    }

    /**
     * getQueuePurchaseList
     * @param purchaseList purchaseList
     * @return Queue<Purchase>型
     */
    private Queue<Purchase> getQueuePurchaseList(List<Purchase> purchaseList) {
        // Keeps the list order, so purchases are handled first to last.
        Queue<Purchase> queue = new ArrayDeque<Purchase>();
        for(Purchase p: purchaseList) {
            queue.add(p);
        }

        return queue;
    }

    /**
     * handlePurchaseList
     * @param purchaseList purchaseList
     */
    public void handlePurchaseList(List<Purchase> purchaseList) {
        // Replaces both per-batch fields and starts the first step. An empty list ends at once
        // with purchaseComplete(null).
        purchaseQueue = getQueuePurchaseList(purchaseList);//Queue型に変換
        purchaseErrMessage =null;
        handlePurchaseQueueCheck(purchaseQueue);
    }

    /**
     * handlePurchaseQueueCheck
     * @param mQueue mQueue
     */
    public void handlePurchaseQueueCheck( Queue<Purchase> mQueue) {
        // Each call takes one purchase. handlePurchaseCallback calls back here for the next one,
        // and an empty queue ends the batch.
        Purchase purchase = mQueue.poll();// リターン＋先頭要素を削除
        if(purchase != null){
            handlePurchase(purchase);
        }else{
            purchaseComplete(purchaseErrMessage);
        }
    }
    /**
     *
     * @param purchase purchase
     */
    public void  handlePurchase(Purchase purchase) {
        // Each branch below records exactly one outcome via handlePurchaseCallback, which advances
        // the queue; the async branches do so from their callbacks. As coded, a SKU absent from
        // the inventory gets "VERIFYERR" and a failed signature check gets "ERR".
        if(syronorInventory.exists(purchase.getSku())){
            debugLog(purchase.getSku());
            if(verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())){

                // 正常な支払い認証が完了しているか、PurchaseStateを確認する
                int purchaseState = purchase.getPurchaseState();
                debugLog("purchase.itemid="+purchase.getSku()+":Token="+purchase.getPurchaseToken());
                if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                    //購入完了しているので消費処理

                    // ポイント型の処理
                    if (syronorInventory.getConsumablePoint(purchase.getSku()) > 0) {

                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        debugLog("consumeAsync");

                        billingClient.consumeAsync(consumeParams, new ConsumeResponseSkuListener(purchase.getSku()) {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String payItemid,String outToken) {
                                debugLog("onConsumeResponse:"+payItemid+":token="+outToken);
                                int BillingResponseCode = billingResult.getResponseCode();
                                if(BillingResponseCode == BillingClient.BillingResponseCode.OK){
                                    // Points are granted only on OK, but the outcome is recorded
                                    // either way, e.g. "sku:OK:100", or a failure string with the
                                    // same points.
                                    item_Get(syronorInventory.getConsumablePoint(payItemid),"","");
                                }
                                handlePurchaseCallback(payItemid,ResponseCodeCheck(BillingResponseCode));
                            }
                        });

                    } else if(syronorInventory.getConsumablePoint(purchase.getSku()) == 0){
                        // 非消費型の処理
                        debugLog("acknowledgePurchase");
                        // A zero point value means non-consumable. An unacknowledged purchase is
                        // acknowledged first, and it is granted with its SKU as the content ID
                        // only on OK.
                        if(!purchase.isAcknowledged()){
                            // 購入が非承認
                            debugLog("購入が非承認");
                            AcknowledgePurchaseParams params
                                    = AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                            billingClient.acknowledgePurchase(params,
                                    new AcknowledgePurchaseResponseSkuIDListener(purchase.getSku()) {
                                        @Override
                                        public void onAcknowledgePurchaseResponse(BillingResult billingResult,String payItemid) {
                                            debugLog("onAcknowledgePurchaseResponse:"+payItemid);
                                            int BillingResponseCode = billingResult.getResponseCode();
                                            if(BillingResponseCode == BillingClient.BillingResponseCode.OK){
                                                item_Get(0,payItemid,"");
                                            }
                                            handlePurchaseCallback(payItemid,ResponseCodeCheck(BillingResponseCode));
                                        }
                                    });
                        }else{
                            // Already acknowledged, as when a restore replays an old purchase, so
                            // it is granted straight away and recorded as OK.
                            item_Get(0,purchase.getSku(),"");
                            handlePurchaseCallback(purchase.getSku(),"OK");
                        }

                    } else {
                        // Reached for negative point values; the purchase is recorded but neither
                        // granted nor consumed.
                        handlePurchaseCallback(purchase.getSku(),"NON_PROCESS");

                    }
                }else if( purchaseState == Purchase.PurchaseState.PENDING){ //pending 処理
                    debugLog("PENDING");
                    // Pending purchases are neither granted nor consumed; they are only recorded.
                    handlePurchaseCallback(purchase.getSku(),"PENDING");
                }else if( purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE){ // Google側で不明な値が入ってきた場合は考えない（消費をしない）
                    debugLog("UNSPECIFIED_STATE");
                    handlePurchaseCallback(purchase.getSku(),"UNSPECIFIED_STATE");
                }
            }else{
                debugLog("Not purchase id");
                handlePurchaseCallback(purchase.getSku(),"ERR");
            }


        }else{
            debugLog("Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            handlePurchaseCallback(purchase.getSku(),"VERIFYERR");
        }
    }
    //復帰を待ってから実施
    /**
     * handlePurchaseCallback
     * @param itemid itemid
     * @param result result
     */
    public void  handlePurchaseCallback(String itemid,String result) {
        // Example entry: "gem_pack:OK:50", with the point value looked up again from the inventory
        // at this moment.
        if(purchaseErrMessage == null) purchaseErrMessage=new ArrayList<String>();
        purchaseErrMessage.add(itemid+":"+result+":"+syronorInventory.getConsumablePoint(itemid));
        // Posting with zero delay runs the next step on a later main-looper turn instead of
        // nesting it inside this call or a billing callback, so a long batch does not deepen the
        // stack.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handlePurchaseQueueCheck(purchaseQueue);
            }
        },0);
    }

    /**
     * デバックログ
     * @param mess mess
     */
    private void debugLog(String mess){
        Log.d(TAG,mess);
    }

    /**
     * エラーチェック
     * @param mcode mcode
     */
    public void ErrorCheck(int mcode) {
        // Unlisted codes map to null, which is then what biillingError receives.
        String err = ResponseCodeCheck(mcode);
        biillingError(err);
    }

    /**
     * ログ出力用
     * @param skuDetailsList skuDetailsList
     */
    private void skuDetailsListLog(List<SkuDetails> skuDetailsList) {
        // Debug-only summary of the loaded SKUs and their prices.
        StringBuffer debugMessage = new StringBuffer("");
        if (skuDetailsList != null) {
            for (SkuDetails skuDetails : skuDetailsList) {
                debugMessage.append(   "Sku="+skuDetails.getSku()+ " Price=" + skuDetails.getPrice() + "\n");
            }
        }else{
            debugMessage.append("No Sku");
        }
        debugLog("querySkuDetailsAsync complete! : mySkuDetailsList="+debugMessage.toString());
    }

    /**
     *
     * @param skus skus
     * @return String型
     */
    public String getGplayItemList(String[] skus) {
        // Example: with details loaded for "a" and "b", skus {"a","x","b"} gives
        // "GET_ITEM_LIST:a=<price>,b=<price>,". Unknown IDs are skipped, the trailing comma is
        // kept, and only the prefix is returned before the details load.
        StringBuffer itemPrices = new StringBuffer("");
        itemPrices.append("GET_ITEM_LIST:");
        if (mySkuDetailsList != null) {
            for (int i = 0; i < skus.length; i++) {
                SkuDetails skuDetails = getSkuDetails(skus[i]);
                if(skuDetails!=null){
                    itemPrices.append(skuDetails.getSku() + "="+skuDetails.getPrice()+",");
                }
            }
        }
        return itemPrices.toString();
    }

    /**
     * verifyValidSignature
     * @param signedData signedData
     * @param signature signature
     * @return boolean型
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        // The public key comes from manifest meta-data "android.publickey". If the package lookup
        // fails, the exception is printed and verification still runs with the initial key.
        String key="";
        //アプリからgooglePlayのライセンスキーを取得する
        try {
            ApplicationInfo ai = null;

            ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);

            Bundle aBundle = ai.metaData;
            key = aBundle.getString("android.publickey");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return Security.verifyPurchase(key, signedData, signature);
    }
    /**
     *
     * @param bcode bcode
     * @return String型
     */
    public String ResponseCodeCheck(int bcode){
        // Two pairs of codes share one string (-1 with 2, and 5 with 6), and any code not listed
        // returns null.
        String er = null;
        switch (bcode){
            case BillingClient.BillingResponseCode.OK:
                er = "OK";
                break;
            case -2:    // FEATURE_NOT_SUPPORTED
                er = "BILLINGERROR_NOTSUPPORTED";
                break;
            case 2:    // SERVICE_UNAVAILABLE
                er = "BILLINGERROR_RESULT_SERVICE_UNAVAILABLE";
                break;
            case -1:    // SERVICE_DISCONNECTED
                er = "BILLINGERROR_RESULT_SERVICE_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                er = "BILLINGERROR_USER_CANCELED";
                break;
            case 3:    // BILLING_UNAVAILABLE
                er = "BILLINGERROR_RESULT_BILLING_UNAVAILABLE";
                break;
            case 4:    // ITEM_UNAVAILABLE
                er = "BILLINGERROR_RESULT_ITEM_UNAVAILABLE";
                break;
            case 5:    // DEVELOPER_ERROR
            case 6:    // ERROR
                er = "BILLINGERRORNOT_SERVER";
                break;
            case 7:    // ITEM_ALREADY_OWNED
                er = "BILLINGERROR_ITEM_ALREADY_OWNED";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                er = "BILLINGERROR_ITEM_NOT_OWNED";
                break;
        }
        return er;
    }

    //------------------------------------公開変数用 ----------------------------------

    //void 公開変数

    public void purchaseComplete(List<String> pay_item_id_List_err){}
    /**
     * Empty hooks, purchaseComplete above included, overridden by BillingV3Main's anonymous
     * subclass. Every item_Get call here passes an empty transaction ID, with either points and no
     * content ID or zero points and one SKU.
     */
    public void item_Get(int point,String str,String pay_transaction_id){}
    public void initComplete(SyronorInventory syronorInventory,List<SkuDetails> mySkuDetailsList){}
    public void biillingError(String str){}
    public void getGplayUserUnlockItem(List<Purchase> purchases){}
}
