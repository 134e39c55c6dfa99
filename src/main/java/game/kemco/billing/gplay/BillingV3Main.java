/*
 * Fronts a googleBilling instance that the constructor builds as an anonymous subclass, whose
 * hooks send init, purchase-complete, item-grant and error results back into this object.
 * start_Billing and start_Restore begin requests, and the results come back asynchronously. Each
 * grant passes through pay_result, which compares the incoming content IDs with dlContent, the
 * comma-separated content string kept between calls. A grant that adds nothing resets the saved
 * check flag and backup through savePreData; otherwise dlContent is replaced and item_Get runs.
 * initComplete, purchaseComplete and biillingError are empty here and are where a subclass
 * receives results.
 */
package game.kemco.billing.gplay;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import game.kemco.billing.KemcoBilling;
import game.kemco.billing.common.http.httpres;

import java.util.ArrayList;
import java.util.List;

/**
 * バージョンが3以降のgooglePlayの課金処理
 */
public class BillingV3Main {
    static final String TAG = "BillingV3Main";
    private Activity act;
    private httpres http;
    private boolean http_flag;
    /**
     * Product ID passed to the most recent start_Billing call.
     */
    private String item ="";
    /**
     * Comma-separated content IDs already granted. pay_result checks new grants against it and
     * overwrites it, and a restore resets it to an empty string before purchases are replayed.
     */
    private String dlContent;
    public googleBilling googleBilling;
    private String pacName;
    private List<String> app_itemlist;

    /**
     * googlePlayに関する処理を行うクラスを初期化する
     *
     * @see BillingV3Main
     * @param act アクティビティ
     * @param str 現状の有料コンテンツの文字列
     * @param skus  商品IDのリスト
     */
    public BillingV3Main(final Activity act,String str,final List<String> skus) {
        this.act = act;
        this.http_flag = true;
        this.dlContent =str;
        // Copied so that later changes to the caller's list do not reach the list handed to
        // googleBilling.
        this.app_itemlist = new ArrayList<String>(skus);
        this.pacName =this.act.getPackageName();
        // googleBilling's constructor starts connecting at once, so these overrides may fire at
        // any time after this assignment. Each one forwards to a method of the enclosing object,
        // which lets a subclass of this class see the result.
        googleBilling = new googleBilling(this.act,app_itemlist){
            @Override
            public void initComplete(SyronorInventory syronorInventory, List<SkuDetails> mySkuDetailsList) {
                BillingV3Main.this.init(syronorInventory,mySkuDetailsList);
            }

            @Override
            public void purchaseComplete(List<String> pay_item_id_List) {
                BillingV3Main.this.Complete(pay_item_id_List);
            }

            @Override
            public void item_Get(int point,String str,String pay_transaction_id){
                // Every grant from googleBilling carries an empty transaction ID, so pay_result
                // decides on points and content IDs alone.
                BillingV3Main.this.pay_result(point,str,pay_transaction_id);
            }

            @Override
            public void biillingError(String str){
                BillingV3Main.this.Error(str);
            }

            @Override
            public void getGplayUserUnlockItem(List<Purchase> purchases){
                // googleBilling's restore calls this before replaying owned purchases. Stored
                // entitlements and dlContent are cleared so the replay rebuilds them; the
                // purchases argument is not read here.
                KemcoBilling.clearEntitledItem(BillingV3Main.this.act.getApplicationContext());
                BillingV3Main.this.dlContent ="";
            }

        };

    }

    /**
     *  init
     * @param syronorInventory syronorInventory
     * @param mySkuDetailsList mySkuDetailsList
     */
    public void init(SyronorInventory syronorInventory, List<SkuDetails> mySkuDetailsList) {
        initComplete(syronorInventory,mySkuDetailsList);
    }

    /**
     * purchaseComplete
     * @param pay_item_id_List_err pay_item_id_List_err
     */
    public void Complete(List<String> pay_item_id_List_err) {
        purchaseComplete(pay_item_id_List_err);
    }

    /**
     * getItem処理
     *
     * @param point 付与ポイント
     * @param cont_list コンテンツIDのリスト
     * @param pay_item_id 購入したコンテンツID
     * @param recive_list pay_item_id配列
     */
    public void get(int point,String[] cont_list,String pay_item_id,String[] recive_list){ item_Get(point,cont_list,pay_item_id,recive_list);}
    /**
     * 処理一体
     * @param point 付与ポイント
     * @param cont_list コンテンツIDのリスト
     * @param pay_item_id 購入したコンテンツID
     * @param recive_list pay_item_id配列
     */
    public void item_Get(int point,String[] cont_list,String pay_item_id,String[] recive_list){
        // Only clears the saved check flag and backup through savePreData; its parameters are not
        // read in this body.
        savePreData ps = new savePreData(act,pacName);
        ps.savChackFlag(false);
        ps.savBackClear();
    }
    //復元に失敗した時
    public void not(){
        // Entry point for a failed restore; behaves exactly as notBilling.
        notBilling();
    }

    /**
     * googlePlay支払い失敗
     */
    public void notBilling(){
        savePreData ps = new savePreData(act,pacName);
        ps.savChackFlag(false);
        ps.savBackClear();
    }

    /**
     * Error
     * @param erro erro
     */
    public void Error(String erro){
        biillingError(erro);
    }
    /**
     * start_Billing
     * @param item item
     */

    public void start_Billing(String item){
        // Nothing happens if the ID has no SkuDetails loaded yet; any outcome arrives later
        // through the googleBilling hooks.
        this.item = item;
        googleBilling.billingRequest(item);
    }

    /**
     * start_Restore
     */
    public void start_Restore(){
        googleBilling.restoreRequest();
    }

    /**
     * googlebillingClient終了処理
     */
    public void googlebillingClientDisconnect(){
        // Guards against a null googleBilling; disconnecting also makes googleBilling drop its
        // client.
        if(googleBilling != null) googleBilling.billingClientEndConnection();
    }
    /**
     * コンテンツIDから付与ポイント割り出し
     * @param pay_item_id String型
     * @return int型
     */
    public int payPoint_re(String pay_item_id){
        // Maps a numeric string to its int value, e.g. "300" gives 300; text that is not a decimal
        // int, or null, gives -1.
        int point ;
        try {
            point = Integer.parseInt(pay_item_id);
        } catch (final NumberFormatException e) {
            point = -1;
        }
        return point;
    }

    /**
     * pay_result
     */
    public void pay_result ()
    {
        // Rebuilds a grant from the savePreData backup string. Tokens holding "=" add the number
        // after it to the points, and all other tokens are joined into the content-ID list.
        // Example: "a,b=30,c=20" gives points 50 and IDs "a"; "d=x" adds 0 because the number
        // fails to parse.
        int point_buf = 0 ;
        savePreData ps = new savePreData(act,pacName);
        String s = ps.resBackup() ;
        String[] recive_str_ary = s.split("," ,0);
        String id = "";
        for(String tmp :recive_str_ary){
            if(tmp.indexOf("=")!=-1){
                int ps_buf = 0;
                String[] split =tmp.split("=", 0);
                try {
                    ps_buf = Integer.parseInt(split[1]);
                } catch (NumberFormatException e) {
                    ps_buf=0;
                }
                point_buf += ps_buf;
            }else{
                if(id.equals("")){
                    id =id +  tmp;
                }else{
                    id =id +  "," + tmp;
                }
            }
        }

        // An empty transaction ID is passed, matching grants from googleBilling.
        pay_result(point_buf,id,"");
    }

    /**
     * エラーチェック
     * @param item_config String型
     * @param item_res String型
     * @return boolean型
     */
    public boolean dlItemCheck(String item_config,String item_res){
        // Returns true when item_res is empty and false when item_config is empty. When
        // item_config holds at least one ID, returns true only if each non-empty ID in item_res
        // equals some ID in item_config. Example: config "a,b" with res "b" gives true; res "b,c"
        // gives false at "c".
        if(item_res.equals("") || item_res == null)return true;
        if(item_config.equals("") || item_config == null)return false;
        boolean buf=true;
        String[] config_list = item_config.split("," ,0);
        String[] res_list = item_res.split("," ,0);
        for(String s_res: res_list){
            if(!s_res.equals("")){
                for(String s_con: config_list){
                    if(!s_con.equals("")){
                        if(s_res.equals(s_con)){
                            buf=true;
                            break;
                        }
                        buf=false;
                    }
                }
                if(!buf){
                    return buf;
                }
            }
        }

        return buf;
    }

    /**
     * pay_result
     * @param point point
     * @param cont_list cont_list
     * @param pay_item_id pay_item_id
     */
    public void pay_result(int point,String cont_list,String pay_item_id){
        // A grant with no points, no new content IDs and no transaction ID is treated as not
        // billed. Example: with dlContent "a,b", (0,"a","") resets via notBilling. After a restore
        // has emptied dlContent, (0,"a","") passes, because dlItemCheck returns false for an empty
        // config, and dlContent becomes "a".
        if(point == 0 && dlItemCheck(dlContent,cont_list) && pay_item_id.equals("")){
            notBilling();
            return;
        }
        // Overwritten even with an empty cont_list, as happens with a points-only grant
        // (point,"","").
        dlContent =cont_list;
        String[] cl_list = cont_list.split("," ,0);
        String[] pay_list = pay_item_id.split("," ,0);
        http_flag = true;
        item_Get(point,cl_list,cont_list,pay_list);
    }

    /**
     * payInfo_error
     * @param erro_str erro_str
     */
    public void payInfo_error(String erro_str){
        http_flag = true;
        biillingError(erro_str);
    }

    //getGplayItemList
    public String getGplayItemList(String[] appList){
        return googleBilling.getGplayItemList(appList);
    }

    //getQueryOwned
    protected List<Purchase> getQueryOwned(){
        return googleBilling.queryOwned();
    }

    //------------------------------------公開変数用 ----------------------------------

    //void 公開変数
    public void initComplete(SyronorInventory syronorInventory, List<SkuDetails> mySkuDetailsList){}
    /**
     * Empty hooks that, like initComplete above, receive the forwarded results; override them to
     * act on initialisation, batch end and errors.
     */
    public void purchaseComplete(List<String> pay_item_id_List_err){}
    public void biillingError(String str){}
    public void payInfo(){}

}
