/*
 * Lets the user turn red-packet stock into cash: it loads the wallet's stock count and price once,
 * previews the cash value of whatever is typed, and posts the typed amount as a withdrawal.
 * initData must run before initView, because initView attaches listeners to the views that
 * initData looks up. The wallet response fills stockNum and stockPrice, which the preview and the
 * "withdraw all" shortcut read later. Until that response arrives both stay "0", so the preview
 * shows zero and the shortcut fills in "0". A successful withdrawal shows a toast and closes the
 * screen.
 */
package cmhb.vip.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cmhb.vip.R;
import cmhb.vip.base.BaseActivity;
import cmhb.vip.base.BaseModel;
import cmhb.vip.model.WalletInfo;
import cmhb.vip.network.ApiClient;
import cmhb.vip.network.ResponseObserver;
import app.vip.utils.ToastUtil;

import java.math.BigDecimal;

/**
 * 提现
 */
public class WithdrawCashActivity extends BaseActivity {

    private ImageView ivBack;
    private TextView tvWithdrawRecord;

    private EditText etWithdraw;
    private TextView tvCash;
    private TextView tvAll;
    private Button btnWithdraw;

    /**
     * Both are kept as strings exactly as the wallet response gives them; the preview parses
     * stockPrice with BigDecimal again on every edit.
     */
    private String stockNum = "0"; // 红包股
    private String stockPrice = "0"; // 红包股价格

    /**
     * Opens the screen with no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, WithdrawCashActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdraw;
    }

    @Override
    protected void initData() {
        super.initData();

        ivBack = findViewById(R.id.iv_back);
        tvWithdrawRecord = findViewById(R.id.tv_withdraw_record);
        etWithdraw = findViewById(R.id.et_withdraw);
        tvCash = findViewById(R.id.tv_cash);
        tvAll = findViewById(R.id.tv_all);
        btnWithdraw = findViewById(R.id.btn_withdraw);
    }

    @Override
    protected void initView() {
        super.initView();

        ivBack.setOnClickListener(this);
        tvWithdrawRecord.setOnClickListener(this);
        tvAll.setOnClickListener(this);
        btnWithdraw.setOnClickListener(this);

        etWithdraw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // A lone ".", which BigDecimal cannot read, previews as empty input.
                if (TextUtils.isEmpty(s) || ".".contentEquals(s)) {
                    tvCash.setText("=0.00元");
                } else {
                    // This local stockNum shadows the field: here it is the count the user typed,
                    // not the wallet's count. The price is therefore read through the outer
                    // instance explicitly.
                    BigDecimal stockNum = new BigDecimal(s.toString());
                    BigDecimal stockPrice = new BigDecimal(WithdrawCashActivity.this.stockPrice);

                    BigDecimal amount = stockNum.multiply(stockPrice);

                    // Rounds down to cents, so the preview never shows more than the exact
                    // product. For example, typing 3 at a price of 1.255 gives 3.765, which is
                    // shown as "=3.76元".
                    tvCash.setText(String.format("=%s元", amount.setScale(2, BigDecimal.ROUND_DOWN).toPlainString()));
                }
            }
        });

        // 获取红包股
        ApiClient.getService().getWalletInfo()
                .compose(rxTransformer())
                .subscribe(new ResponseObserver<WalletInfo>(context) {
                    @Override
                    public void onSuccess(WalletInfo data) {
                        // Overwrites the "0" defaults. Before this runs, the preview multiplies by
                        // zero and "withdraw all" fills in "0".
                        stockNum = data.getStock_num();
                        stockPrice = data.getStock_price();

                        String str = "我的红包股数" + stockNum + "，全部提现";
                        SpannableString spannableString = new SpannableString(str);
                        // Colours only the last four characters, the trailing 全部提现 action, so it
                        // stands out inside the count sentence.
                        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_5b6b92)),
                                str.length() - 4,
                                str.length(),
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        tvAll.setText(spannableString);
                    }
                });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_withdraw_record:
                // Opens the record screen on tab 4, the withdrawal records.
                WithdrawCashRecordActivity.start(context, 4);
                break;

            case R.id.tv_all:
                // Setting the text triggers afterTextChanged, which refreshes the preview. The
                // cursor is then moved to the end of the filled-in count.
                etWithdraw.setText(stockNum);
                etWithdraw.setSelection(etWithdraw.getText().length());
                break;

            case R.id.btn_withdraw:

                // Sends the raw text of the input, not the previewed cash amount, so the request
                // carries the stock count as typed.
                ApiClient.getService().withdraw(etWithdraw.getText().toString())
                        .compose(rxTransformer())
                        .subscribe(new ResponseObserver<BaseModel>(context) {
                            @Override
                            public void onSuccess(BaseModel data) {
                                ToastUtil.showLong("提现成功");
                                finish();
                            }
                        });
                break;

            default:
                break;
        }
    }
}
