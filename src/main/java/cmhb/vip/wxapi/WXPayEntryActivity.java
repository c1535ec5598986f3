package cmhb.vip.wxapi;

import cmhb.vip.App;
import cmhb.vip.event.RedPacketSentEvent;
import cmhb.vip.model.SendRedPacketPrepay;
import app.vip.utils.EventBusUtil;
import app.vip.utils.ToastUtil;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * WeChat calls this screen back with the pay result; a paid packet counts as sent. It has no layout and
 * takes WeChat's intent as WXEntryActivity does.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    /**
     * As a subclass, the parent's onCreate and onNewIntent pass WeChat's intent to the onResp
     * below.
     */
    public static void pay(SendRedPacketPrepay prepay) {
        PayReq req = new PayReq();
        req.appId = prepay.getAppid();
        req.partnerId = prepay.getPartnerid();
        req.prepayId = prepay.getPrepayid();
        req.packageValue = prepay.getPackage_value();
        req.nonceStr = prepay.getNoncestr();
        req.timeStamp = prepay.getTimestamp();
        req.sign = prepay.getSign();
        // Each field is passed exactly as the server's prepay gives it, because the sign was made
        // over these values.
        App.wxApi.sendReq(req);
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay results are handled; any other type gets no toast. The screen closes in every
        // case.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                ToastUtil.show("支付成功");
                // Only a successful payment posts the event.
                EventBusUtil.post(new RedPacketSentEvent());
            } else {
                ToastUtil.show("支付失败");
            }
        }
        finish();
    }
}
