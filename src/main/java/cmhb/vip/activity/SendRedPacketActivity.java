/*
 * Lets the user compose and pay for a location-bound red packet: amount, count, message, up to
 * nine uploaded images, optional password or voice code, target gender, range and optional app
 * links. On open it takes the coordinates passed to start, or gets a single location fix if both
 * are -1. It then reverse-geocodes them to fill the address label and the province, city and
 * district fields, and loads the wallet balance. The checkboxes, the two code dialogs and
 * onCheckedChanged work together so that at most one of password and voice code stays active.
 * submitRedPacket validates the form and sends it; success either hands off to WeChat payment or
 * posts RedPacketSentEvent, which onEvent turns into closing the screen.
 */
package cmhb.vip.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cmhb.vip.R;
import cmhb.vip.adapter.ImageListAdapter;
import cmhb.vip.base.BaseActivity;
import cmhb.vip.event.RedPacketSentEvent;
import cmhb.vip.model.SendRedPacketPrepay;
import cmhb.vip.model.WalletInfo;
import cmhb.vip.network.ApiClient;
import cmhb.vip.network.ResponseObserver;
import cmhb.vip.network.file.FileUpload;
import cmhb.vip.network.file.FileUploader;
import cmhb.vip.network.file.UploadListenerAdapter;
import app.vip.utils.EventBusUtil;
import app.vip.utils.LogUtil;
import app.vip.utils.ToastUtil;
import cmhb.vip.utils.helper.ImagePicker;
import cmhb.vip.utils.permission.PermissionCallback;
import app.vip.view.PasswordSetDialog;
import app.vip.view.VoiceSetDialog;
import cmhb.vip.wxapi.WXPayEntryActivity;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class SendRedPacketActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private TextView cancelText;
    private TextView recordText;
    private EditText contentEdit;
    private RecyclerView recyclerView;
    private EditText moneyEdit;
    private EditText packetNumEdit;
    private TextView rangeText;
    private TextView addressText;
    private CheckBox passwordCheck;
    private CheckBox voiceCheck;
    private ImageView helpIcon;
    private CheckBox moreCheck;
    private LinearLayout moreLayout;
    private TextView targetText;
    private EditText iosTitleEdit;
    private EditText iosUrlEdit;
    private EditText androidTitleEdit;
    private EditText androidUrlEdit;
    private TextView balanceText;
    private Button sendButton;
    private NestedScrollView scrollView;

    private ImageListAdapter imageAdapter;
    private View footerView;
    private VoiceSetDialog voiceCodeDialog;
    PasswordSetDialog passwordDialog;
    private AlertView targetPicker;
    /**
     * Indexes into the picker's list: 0 male, 1 female, 2 any, so the default matches the "不限"
     * entry.
     */
    private int targetGender = 2;   // 默认全部
    private GeoCoder geoCoder;
    private LocationClient locationClient;
    /**
     * -1 in both coordinates means no position yet; reverseGeocode and initView test for exactly
     * that pair.
     */
    private double latitude = -1;
    private double longitude = -1;
    /**
     * 0 one kilometre, 1 district or county, 2 whole city; updateRangeLabel maps any other value
     * to the city label.
     */
    private int rangeType = 2;
    private String voiceCode;
    private String password;
    /**
     * Uploaded server file names, kept at the same indexes as the adapter's local paths so a tap
     * can remove both at one position.
     */
    private final List<String> imageUrls = new ArrayList<>();
    /**
     * Filled by a location fix or a reverse-geocode result and sent with the packet; they stay
     * null if neither succeeds.
     */
    private String province;
    private String city;
    private String district;

    /**
     * 启动页面
     * @param context 上下文
     * @param latitude 纬度
     * @param longitude 经度
     */
    public static void start(Context context, double latitude, double longitude) {
        // initView reads these extras back under the same "lat" and "lng" keys, defaulting each to
        // -1.
        Intent intent = new Intent(context, SendRedPacketActivity.class);
        intent.putExtra("lng", longitude);
        intent.putExtra("lat", latitude);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_send_red_packet;
    }

    @Override
    protected void initData() {
        super.initData();
        cancelText = findViewById(R.id.tv_cancel);
        recordText = findViewById(R.id.tv_record);
        contentEdit = findViewById(R.id.et_content);
        recyclerView = findViewById(R.id.list);
        moneyEdit = findViewById(R.id.et_money);
        packetNumEdit = findViewById(R.id.et_red_packet_num);
        rangeText = findViewById(R.id.tv_range);
        addressText = findViewById(R.id.tv_addr);
        passwordCheck = findViewById(R.id.cb_password);
        voiceCheck = findViewById(R.id.cb_voice);
        helpIcon = findViewById(R.id.iv_help);
        moreCheck = findViewById(R.id.cb_more);
        moreLayout = findViewById(R.id.ll_more);
        targetText = findViewById(R.id.tv_target);
        iosTitleEdit =findViewById(R.id.et_ios_title);
        iosUrlEdit = findViewById(R.id.et_ios_url);
        androidTitleEdit = findViewById(R.id.et_android_title);
        androidUrlEdit = findViewById(R.id.et_android_url);
        balanceText = findViewById(R.id.tv_balance);
        sendButton = findViewById(R.id.btn_send);
        scrollView = findViewById(R.id.nsv);
    }

    @Override
    protected void initView() {
        super.initView();
        EventBusUtil.register(this);
        if (extras != null) {
            latitude = extras.getDouble("lat", -1);
            longitude = extras.getDouble("lng", -1);
        }
        cancelText.setOnClickListener(this);
        recordText.setOnClickListener(this);
        rangeText.setOnClickListener(this);
        helpIcon.setOnClickListener(this);
        targetText.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        passwordCheck.setOnCheckedChangeListener(this);
        voiceCheck.setOnCheckedChangeListener(this);
        moreCheck.setOnCheckedChangeListener(this);
        // Four columns; the add button is a footer shown as a grid cell, so it sits after the last
        // image.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        imageAdapter = new ImageListAdapter();
        imageAdapter.bindToRecyclerView(recyclerView);
        footerView = LayoutInflater.from(context).inflate(R.layout.item_image_list, recyclerView, false);
        ImageView imageView = footerView.findViewById(R.id.iv);
        imageView.setImageResource(R.drawable.add_img);
        imageView.setOnClickListener(this);
        imageAdapter.setFooterView(footerView);
        imageAdapter.setFooterViewAsFlow(true);
        imageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping an image deletes it from both the grid and the URL list at the same
                // index. With nine images the footer is removed, and with fewer it is put back, so
                // the add button only shows while there is room.
                adapter.remove(position);
                imageUrls.remove(position);
                if (adapter.getData().size() >= 9) {
                    adapter.removeAllFooterView();
                } else {
                    adapter.setFooterView(footerView);
                }
            }
        });

        initDialogs();
        initTargetPicker();
        initGeoCoder();
        // Only the -1 pair counts as missing; a real coordinate with one part equal to -1 is still
        // geocoded.
        if (longitude == -1 && latitude == -1) {
            requestLocation();
        } else {
            reverseGeocode(latitude, longitude);
        }

        // The balance request is made without a progress indicator (the false flag) and only
        // updates the label on success.
        ApiClient.getService().getWalletInfo()
                .compose(rxTransformer())
                .subscribe(new ResponseObserver<WalletInfo>(context, false) {
                    @Override
                    public void onSuccess(WalletInfo response) {
                        balanceText.setText(response.getPre_deposit()+"元");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Result of ImagePicker.start. The chosen images are uploaded before anything is
                // shown, so a failed upload adds neither paths nor URLs. On success the server
                // names and local paths are appended in the same order, and the footer is hidden
                // once the grid reaches nine.
                case 306: {
                    final List<BaseMedia> selected = ImagePicker.obtainResult(data);
                    if (selected == null) return;

                    final List<String> paths = new ArrayList<>();
                    for (BaseMedia image : selected) {
                        paths.add(image.getPath());
                    }

                    FileUploader.upload(context, paths, new UploadListenerAdapter(context) {
                        @Override
                        public void onSuccess(FileUpload result) {
                            imageUrls.addAll(result.getFilename());
                            imageAdapter.addData(paths);
                            if (imageAdapter.getData().size() >= 9) {
                                imageAdapter.removeAllFooterView();
                            } else {
                                imageAdapter.setFooterView(footerView);
                            }
                        }
                    });
                    break;
                }
               // Result of PickerLocationActivity. reverseGeocode clears the address first, then
               // the picked POI text is shown at once; when the asynchronous geocode answer
               // arrives it replaces the label with its first POI name, or clears it on failure.
               case 307: {
                   latitude = data.getDoubleExtra("PICKER_LAT", -1);
                   longitude = data.getDoubleExtra("PICKER_LNG", -1);
                   reverseGeocode(latitude, longitude);
                   String addr = data.getStringExtra("PICKER_POI");
                   addressText.setText(addr);
                   int range = data.getIntExtra("RANGE_TYPE", 2);
                   updateRangeLabel(range);
                   break;
               }
            }
        }
    }

    private void updateRangeLabel(int rangeType) {
        // Stored before the label changes, so the value sent by submitRedPacket and passed back to
        // the picker is the raw number, even one that shows the city label.
        this.rangeType = rangeType;
        switch (rangeType) {
            case 0:
                rangeText.setText("一公里");
                break;

            case 1:
                rangeText.setText("全区/县");
                break;

            default:
            case 2:
                rangeText.setText("全市");
                break;
        }
    }

    private void reverseGeocode(double latitude, double longitude) {
        // Skips the lookup while no position is known, leaving the address label as it is.
        if (latitude == -1 && longitude == -1) return;
        addressText.setText(null);
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)));
    }

    private void initTargetPicker() {

        final String target[] = new String[] {"男", "女", "不限"};
         targetPicker = new AlertView.Builder().setContext(context)
                .setStyle(AlertView.Style.ActionSheet).setTitle("发布对象").setMessage(null).setCancelText("取消")
                .setOthers(target)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object item, int position) {
                        // Negative positions are ignored, keeping the previous target.
                        if (position >= 0) {
                            targetGender = position;
                            targetText.setText(target[position]);
                        }
                    }
                }).build();
    }

    private void initDialogs() {
        voiceCodeDialog = new VoiceSetDialog(context, new VoiceSetDialog.OnVoiceSetListener() {
            @Override
            public void onVoiceSet(VoiceSetDialog dialog, String text) {
                // Spaces are stripped before the code is stored. An empty result unchecks the
                // voice box, which through onCheckedChanged nulls voiceCode again. A non-empty one
                // unchecks the password box, which clears password, so only one code stays active.
                if (text != null) {
                    text = text.replaceAll(" ", "");
                }
                voiceCode = text;
                final CheckBox checkBox = TextUtils.isEmpty(voiceCode) ? voiceCheck : passwordCheck;
                checkBox.setChecked(false);
            }
        });

        passwordDialog = new PasswordSetDialog(context, new PasswordSetDialog.OnPasswordSetListener() {
            @Override
            public void onPasswordSet(PasswordSetDialog dialog, String text) {
                // Only a four-character password counts. Any other length unchecks the password
                // box, which clears password through onCheckedChanged. A valid one unchecks the
                // voice box and clears voiceCode.
                password = text;
                CheckBox checkBox = TextUtils.isEmpty(password) || password.length() != 4 ? passwordCheck : voiceCheck;
                checkBox.setChecked(false);
            }
        });
    }

    private void initGeoCoder() {
        geoCoder = GeoCoder.newInstance();
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                // 正向地理编码的结果不做处理
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // A failed lookup or one with no POIs clears the address and leaves province, city
                // and district as they were.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR
                        || result.getPoiList() == null || result.getPoiList().isEmpty()) {
                    LogUtil.info("没有找到检索结果");
                    addressText.setText(null);
                    return;
                }

                final ReverseGeoCodeResult.AddressComponent address = result.getAddressDetail();
                if (address != null) {
                    province = address.province;
                    city = address.city;
                    district = address.district;
                }

                // The first nearby POI's name is preferred over the formatted street address for
                // the label.
                String addr = result.getAddress();
                List<PoiInfo> poiList = result.getPoiList();
                if (poiList != null && !poiList.isEmpty()) {
                    PoiInfo poiInfo = poiList.get(0);
                    addr = poiInfo.name;
                }

                addressText.setText(addr);
            }
        };
        geoCoder.setOnGetGeoCodeResultListener(listener);
    }

    private void requestLocation() {
        // The client and its listener are built once and reused on later calls; the permission
        // request still runs every time.
        if (locationClient == null) {
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType(SDKInitializer.getCoordType().name());
            option.setOpenGps(true);
            option.setLocationNotify(false);
            option.setIgnoreKillProcess(false);
            option.SetIgnoreCacheException(false);
            option.setWifiCacheTimeOut(5 * 60 * 1000);
            option.setEnableSimulateGps(false);
            locationClient = new LocationClient(context.getApplicationContext());
            locationClient.setLocOption(option);
            locationClient.registerLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // Stopping on the first callback makes each start a one-shot fix.
                    locationClient.stop();
                    // A failed request carries no position: latitude and longitude stay as they were.
                    int type = location.getLocType();
                    if (type != BDLocation.TypeGpsLocation && type != BDLocation.TypeNetWorkLocation
                            && type != BDLocation.TypeOffLineLocation) {
                        return;
                    }
                    province = location.getProvince();
                    city = location.getCity();
                    district = location.getDistrict();
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    reverseGeocode(latitude, longitude);
                }
            });
        }

        // Fine location is required, and the client starts only once it is granted; a permanent
        // refusal just shows a toast.
        getPermissionHelper()
                .setPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .setRequired(true)
                .setCallback(new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        locationClient.start();
                    }

                    @Override
                    public void onDenied(String[] permission) {

                    }

                    @Override
                    public void onRefused() {
                        Toast.makeText(context, "没有定位权限", Toast.LENGTH_SHORT).show();
                    }
                })
                .request();
    }

    private void submitRedPacket() {
        int authType;
        String auth = null;
        // Password wins if both boxes were checked. authType 1 sends the password, 2 the voice
        // code, and 0 sends a null auth.
        if (passwordCheck.isChecked()) {
            authType = 1;
            auth = password;
        } else if (voiceCheck.isChecked()) {
            authType = 2;
            auth = voiceCode;
        } else {
            authType = 0;
        }

        final String redPacketSum = moneyEdit.getText().toString();
        final String redPacketNum = packetNumEdit.getText().toString();
        final String aTitle = androidTitleEdit.getText().toString();
        final String aAddr = androidUrlEdit.getText().toString();
        final String iTitle = iosTitleEdit.getText().toString();
        final String iAddr = iosUrlEdit.getText().toString();

        if (TextUtils.isEmpty(redPacketSum)) {
            ToastUtil.showLong("请输入金额");
            return;
        }

        // Checks run in order and the first failure shows a toast and returns. The amount must be
        // non-empty, numeric and at least 1. The count must be non-empty, numeric and above 0.
        // Each packet must get at least 0.01.
        try {
            final double sum = Double.parseDouble(redPacketSum);
            if (sum < 1) {
                ToastUtil.showLong("红包至少发一元哦！");
                return;
            }
        } catch (NumberFormatException e) {
            ToastUtil.showLong("请输入正确的金额");
            return;
        }

        if (TextUtils.isEmpty(redPacketNum)) {
            ToastUtil.showLong("请填写个数");
            return;

        }

        // Count is parsed as a double, so "2.5" passes. Example: amount 1 with count 101 gives
        // about 0.0099 per packet and is rejected; with count 100 it gives 0.01 and passes. The
        // amount already parsed above, so a failure here comes from the count.
        try {
            double sum = Double.parseDouble(redPacketSum);
            double num = Double.parseDouble(redPacketNum);
            if (num <= 0) {
                ToastUtil.showLong("请输入正确的红包数量");
                return;
            }

            if (sum / num < 0.01) {
                ToastUtil.showLong("每个包最小一分钱哦！");
                return;
            }
        } catch (NumberFormatException e) {
            ToastUtil.showLong("请输入正确的红包个数");
            return;
        }

        // A link address needs a title on the same platform; a title alone is allowed.
        if (!TextUtils.isEmpty(aAddr) && TextUtils.isEmpty(aTitle)) {
            ToastUtil.showLong("请填写安卓链接标题");
            return;
        }

        if (!TextUtils.isEmpty(iAddr) && TextUtils.isEmpty(iTitle)) {
            ToastUtil.showLong("请填写苹果链接标题");
            return;
        }

        // Amount and count go as the raw text the user typed, together with the current
        // coordinates, range, target and region fields.
        ApiClient.getService()
                .sendPacket(redPacketSum, contentEdit.getText().toString(),
                        latitude, longitude, joinImageUrls(), rangeType, redPacketNum, authType, auth, aTitle, aAddr, iTitle, iAddr, targetGender,
                        province, city, district)
                .compose(rxTransformer())
                .subscribe(new ResponseObserver<SendRedPacketPrepay>(context) {
                    @Override
                    public void onSuccess(SendRedPacketPrepay response) {
                        // If the server asks for extra payment, WeChat Pay takes over. Otherwise
                        // the sent event is posted at once, and onEvent closes this screen.
                        if (response.isNeed_extra_pay()) {
                            WXPayEntryActivity.pay(response);
                        } else {
                            EventBusUtil.post(new RedPacketSentEvent());
                        }
                    }
                });
    }

    /**
     * Joins non-empty URLs with "||" and trims the trailing separator. Example: ["a", "", "b"]
     * builds "a||b||" and returns "a||b". No URLs returns "".
     */
    private String joinImageUrls() {
        final StringBuilder joinedUrls = new StringBuilder();
        for (String url : imageUrls) {
            if (!TextUtils.isEmpty(url)) {
                joinedUrls.append(url).append("||");
            }
        }

        // 去除最后追加的 ||
        if (joinedUrls.length() > 0) {
            joinedUrls.replace(joinedUrls.length() - 2, joinedUrls.length(), "");
        }

        return joinedUrls.toString();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking a code box opens its dialog, and unchecking one discards the stored code. The
        // dialog callbacks uncheck boxes themselves, so this path also enforces that password and
        // voice code exclude each other.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.cb_password:
                    passwordDialog.show();
                    break;
                case R.id.cb_voice:
                    voiceCodeDialog.show();
                    break;

                case R.id.cb_more:
                    moreLayout.setVisibility(View.VISIBLE);
                    // The 100 ms delay lets the newly visible section be laid out before scrolling
                    // down to it.
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, 2000);
                        }
                    }, 100);
                    break;
            }
        } else {
            switch (buttonView.getId()) {
                case R.id.cb_password:
                    password = null;
                    break;

                case R.id.cb_voice:
                    voiceCode = null;
                    break;

                case R.id.cb_more:
                    moreLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_cancel:
                finish();
                break;

            case R.id.tv_record:
                WithdrawCashRecordActivity.start(context, 3);
                break;

            case R.id.tv_range:
                // The current position and range go to the picker, and its answer comes back under
                // request code 306's sibling 307 in onActivityResult.
                PickerLocationActivity.launch(this, 307, latitude, longitude, rangeType);
                break;

            case R.id.iv_help:
                WebActivity.start(context, "http://redpacket.example:80/page/password");
                break;

            case R.id.tv_target:
                targetPicker.show();
                break;

            case R.id.btn_send:
                submitRedPacket();
                LogUtil.info(targetGender+","+rangeType+","+latitude+","+longitude);
                break;

            case R.id.iv:
                // Room left in the grid, e.g. six images allow three more. The footer is hidden at
                // nine, so this is not reached with zero room.
                int num = 9 - imageAdapter.getData().size();
                ImagePicker.start(num, SendRedPacketActivity.this, 306);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both services may be absent: the location client exists only if a fix was requested.
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        if (locationClient != null) {
            locationClient.stop();
        }
    }


    /**
     * Fired by the success path in submitRedPacket, and by wxapi.WXPayEntryActivity.onResp after a
     * paid order. It closes the screen.
     */
    @Subscribe
    public void onEvent(RedPacketSentEvent sent) {
        // Finishing also ends any pending geocoder and location work through onDestroy.
        ToastUtil.showLong("发送成功");
        finish();
    }

}
