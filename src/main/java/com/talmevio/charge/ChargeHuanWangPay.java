/*
 * Routes a purchase to PayActivity and reports its outcome to a callback. pay reads settings from
 * the "huanwangpay" object of chargeData, fills intent extras, stores the callback in the static
 * mPayCallback and starts PayActivity with request code 0. The host must forward onActivityResult
 * here, which turns the "state" extra into success or failure, calls the stored callback and then
 * opens WaitActivity. Because that state is static, pay must run before the result arrives, and
 * only one payment can be pending, since each pay call replaces the callback. init only creates an
 * idle handler; getValues and onPause do nothing.
 */
package com.talmevio.charge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talmevio.library.charge.ChargePayCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeHuanWangPay
{
    /**
     * Assigned only inside init's posted runnable, on the main looper; its handleMessage ignores
     * every message.
     */
    static Handler mHandler = null;
    /**
     * Written by pay just before PayActivity launches and read by onActivityResult.
     */
    static ChargePayCallback mPayCallback;
    
    /**
     * Reads the label of the caller's own package from the application context's PackageManager
     * and casts it to String.
     */
    public static String getApplicationName(Context context) {
        Context applicationContext = context.getApplicationContext();
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = applicationContext.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException ex) {}
        final String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }

    public static void init(final Context context, final JSONObject jsonObject) {
        // Posting to the main looper makes the handler built inside bind there, whatever thread
        // calls init.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ChargeHuanWangPay.mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                    }
                };
            }
        });

    }

    public static JSONObject getValues() {
        return null;
    }

    /**
     * Only request code 0, the one pay uses, is handled. WaitActivity opens for any result code,
     * including cancel, and the callback fires only on RESULT_OK.
     */
    public static void onActivityResult(final Context context, int requestCode, int resultCode, final Intent data) {
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing extra defaults to 0 and so counts as failure; 1 or any other non-zero
                // value counts as success.
                int state = data.getIntExtra("state", 0);
                JSONObject results = new JSONObject();
                if (state == 0) {
                    try {
                        // The result object carries a single "msg" key, and the callback receives
                        // false.
                        results.put("msg", "支付失败");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mPayCallback.result(false, results);
                }
                else {
                    try {
                        results.put("msg", "支付成功");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mPayCallback.result(true, results);
                }
            }
            ((Activity)context).startActivity(new Intent(context, WaitActivity.class));
        }
    }

    public static void onPause(Context context){
    }

    public static void pay(final Context context, final String chargeID, final JSONObject chargeData, final ChargePayCallback callback) {
        // Runs on the main looper so startActivityForResult happens on the UI thread; context must
        // be an Activity for the casts.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i("ChargeHuanWangPay", "ChargeHuanWangPay pay");
                try {
                    JSONObject huanwangpay = chargeData.getJSONObject("huanwangpay");
                    JSONObject chargeInfos = huanwangpay.getJSONObject("chargeInfo");
                    // chargeID picks the entry under chargeInfo. A missing key throws
                    // JSONException, which is caught below, so nothing launches and the callback
                    // is not stored.
                    JSONObject chargeInfo1 = chargeInfos.getJSONObject(chargeID);
                    String appPayCode = huanwangpay.getString("appPayKey");
                    // required fields; a missing one aborts the payment
                    huanwangpay.getString("huanId");
                    String goodsName = chargeInfo1.getString("goodName");
                    String price = chargeInfo1.getString("price");
                    chargeInfo1.getString("chargeID");
                    chargeInfo1.getString("desc");
                    // The serial is appPayKey followed by the current milliseconds, e.g. key "K"
                    // at 12345 ms gives "K12345".
                    String appSerialNo = appPayCode + System.currentTimeMillis();

                    // Values other than 0 or 1 match no case, so nothing launches, yet the
                    // callback is still stored.
                    int payType = Integer.parseInt(huanwangpay.getString("payType"));
                    
                    mPayCallback = callback;
                    Intent intent = new Intent(context, PayActivity.class);

                    switch (payType) {
                    case 0:
                        intent.putExtra("productName", goodsName);
                        intent.putExtra("productCount", "1");
                        intent.putExtra("productPrice", price);
                        intent.putExtra("appSerialNo", appSerialNo);
                        intent.putExtra("appPayKey", appPayCode);
                        intent.putExtra("orderType", "rmb");
                        intent.putExtra("noticeUrl", "http://203.0.113.10:8080");
                        intent.putExtra("huan", false);
                        ((Activity)context).startActivityForResult(intent, 0);
                        break;

                    // Same extras as case 0, plus an md5 signType, huan set to true and a
                    // different notice URL.
                    case 1:
                        intent.putExtra("productName", goodsName);
                        intent.putExtra("productCount", "1");
                        intent.putExtra("productPrice", price);
                        intent.putExtra("appSerialNo", appSerialNo);
                        intent.putExtra("appPayKey", appPayCode);
                        intent.putExtra("orderType", "rmb");
                        intent.putExtra("noticeUrl", "http://reports.example/report/notify");
                        intent.putExtra("signType", "md5");
                        intent.putExtra("huan", true);
                        ((Activity)context).startActivityForResult(intent, 0);
                        break;
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }
}
