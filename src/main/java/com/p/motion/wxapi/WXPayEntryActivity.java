/*
 * Handles responses the same way as WXEntryActivity: each delivering intent goes to an IWXAPI that
 * calls back onReq or onResp here. Error code 0 shows a dialog whose button closes the activity,
 * -1 shows a dialog that closes it however it is dismissed, and -2 closes it directly.
 */
package com.p.motion.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youth.banner.util.LogUtils;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    /**
     * Set once in onCreate. onNewIntent relies on onCreate having already run, since it calls
     * handleIntent on this field.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d("jieguo ol");
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Calling setIntent first means any later getIntent returns this newer intent instead of
        // the launching one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests arrive here but nothing is done with them.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {

        // For success the dialog has no dismiss listener, so backing out of it closes the dialog
        // but keeps the activity.
        if (resp.errCode == 0) {
            LogUtils.d("test支付成功的回调方法--onResp--");
            new AlertDialog.Builder(this).setMessage("支付成功")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).setTitle("提示").create().show();
        } else if (resp.errCode == -1) {
            LogUtils.d("fail:-1 错误 可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。");
            // The activity stays while the dialog shows and finishes once it is closed, by its
            // button or by back.
            new AlertDialog.Builder(this).setMessage("支付出错")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    }).setTitle("提示").create().show();
        } else if (resp.errCode == -2) {
            // Returns with no dialog for -2. Any code outside 0, -1 and -2 takes no branch, and
            // the activity stays open.
            finish();
        }
    }
}
