/*
 * Shows the user's position on a map with nearby red packets as markers, and lets the user open
 * them. startLocation asks for the location permission and runs a single location request. Each
 * usable fix stores the position and address fields. For a logged-in user it then fetches nearby
 * packets, clears the map, and redraws the user marker, the range circle with its label and one
 * jittered marker per packet before moving the camera to the fix. Tapping a packet marker fetches
 * its brief and opens a dialog chosen by packet type. A successful open shows the detail screen
 * and hides that marker, while the balance view reads AppSession and is refreshed on
 * MoneyChangedEvent.
 */
package cmhb.vip.fragment;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cmhb.vip.MainActivity;
import cmhb.vip.R;
import cmhb.vip.activity.InvitationActivity;
import cmhb.vip.activity.MsgActivity;
import cmhb.vip.activity.RedPacketDetailActivity;
import cmhb.vip.activity.RedPacketListActivity;
import cmhb.vip.activity.SendRedPacketActivity;
import cmhb.vip.activity.UserActivity;
import cmhb.vip.base.BaseFragment;
import cmhb.vip.event.MoneyChangedEvent;
import cmhb.vip.model.MapRedPacket;
import cmhb.vip.model.PacketDetail;
import cmhb.vip.model.RedPacketBrief;
import cmhb.vip.network.ApiClient;
import cmhb.vip.network.ResponseObserver;
import app.vip.utils.EventBusUtil;
import app.vip.utils.ScreenUtil;
import app.vip.utils.ToastUtil;
import cmhb.vip.utils.permission.PermissionCallback;
import cmhb.vip.utils.session.AppSession;
import app.vip.view.FixNumberRunningTextView;
import app.vip.view.RedPacketDialog;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment {

    private MapView mapView;
    private FixNumberRunningTextView moneyView;
    private ImageView avatarView, msgView;
    private View redPacketView, refreshView, sendRedPacketView;
    /**
     * Assigned from mapView in initData. The location callback and moveToCurrentLocation draw on
     * it, so they depend on initData having run first.
     */
    private BaiduMap baiduMap;
    private LocationClient locationClient;

    /**
     * -1 marks that no fix has arrived yet: moveToCurrentLocation checks for it, and the
     * send-packet screen receives -1 values if opened before a fix. The address fields hold the
     * last fix's values and are sent with the nearby-packets query.
     */
    private double latitude = -1, longitude = -1;
    private String province, city, district;

    /**
     * 随机偏移少许经纬度
     *
     * @param latitude  纬度
     * @param longitude 经度
     */
    private LatLng jitterLatLng(double latitude, double longitude) {
        // Each offset is the difference of two uniform draws in [0, 1000) divided by 700000, so it
        // lies strictly between about -0.00143 and +0.00143 degrees; draws of 800 and 100 give 700
        // / 700000 = 0.001 degrees. Latitude and longitude get independent offsets, and fresh
        // offsets are drawn on every redraw, so packets at the same point land apart.
        double maxDeviation = 1000, weight = 700000;
        double randomLatDeviation = ((Math.random() * maxDeviation - Math.random() * maxDeviation) / weight);
        double randomLngDeviation = ((Math.random() * maxDeviation - Math.random() * maxDeviation) / weight);
        return new LatLng(latitude + randomLatDeviation, longitude + randomLngDeviation);
    }

    /**
     * 拆开红包
     */
    private void showRedPacketDialog(final RedPacketBrief packetInfo, final Marker marker) {
        RedPacketDialog dialog;
        // Type 1 gets the password dialog, type 2 the voice dialog and every other value the ad
        // dialog. All three call openPacket with the packet id and differ only in the second
        // argument: the typed password, the voice string, or null.
        switch (packetInfo.getPacket_type()) {
            case 1: {//密码红包
                dialog = new RedPacketDialog(context,
                        packetInfo,
                        new RedPacketDialog.OnPasswordListener() {
                            @Override
                            public void onPasswordSet(final RedPacketDialog redPacketDialog, String password) {
                                ApiClient.getService().openPacket(packetInfo.getPacket_id(), password)
                                        .compose(rxTransformer())
                                        .subscribe(new ResponseObserver<PacketDetail>(context, false) {

                                            @Override
                                            public void onSuccess(PacketDetail detail) {
                                                // The marker is hidden rather than removed, so it
                                                // stays among the map's overlays until the next
                                                // baiduMap.clear() in a location refresh.
                                                RedPacketDetailActivity.startByHistory(context, detail.getReceive_history_id());
                                                redPacketDialog.dismiss();
                                                marker.setVisible(false);
                                                marker.setAlpha(0.0f);
                                                marker.setZIndex(0);
                                            }
                                        });
                            }

                            @Override
                            public void onTimeout(final RedPacketDialog redPacketDialog) {
                                // On timeout the packet is not opened and its marker is hidden. A
                                // new location run starts, which for a logged-in user clears and
                                // redraws every marker from the server's list.
                                startLocation();
                                redPacketDialog.dismiss();
                                marker.setVisible(false);
                                marker.setAlpha(0.0f);
                                marker.setZIndex(0);
                                ToastUtil.showLong("输入超时");
                            }
                        });
                break;
            }
            case 2: {//语音红包
                dialog = new RedPacketDialog(context,
                        packetInfo,
                        new RedPacketDialog.OnSendListener() {
                            @Override
                            public void onSend(final RedPacketDialog dialog, String password, String voice) {
                                ApiClient.getService().openPacket(packetInfo.getPacket_id(), voice)
                                        .compose(rxTransformer())
                                        .subscribe(new ResponseObserver<PacketDetail>(context, false) {

                                            @Override
                                            public void onSuccess(PacketDetail detail) {
                                                RedPacketDetailActivity.startByHistory(context, detail.getReceive_history_id());
                                                dialog.dismiss();
                                                marker.setVisible(false);
                                                marker.setAlpha(0.0f);
                                                marker.setZIndex(0);
                                            }
                                        });
                            }
                        });
                // This branch shows the dialog itself and then requests RECORD_AUDIO. It returns
                // so that the shared dialog.show() below does not run a second time.
                dialog.show();
                getPermissionHelper().setPermissions(new String[]{Manifest.permission.RECORD_AUDIO}).request();
                return;
            }
            default: {//广告红包
                dialog = new RedPacketDialog(context,
                        packetInfo,
                        new RedPacketDialog.OnAdOpenListener() {
                            @Override
                            public void onAdOpen(final RedPacketDialog dialog, ImageView targetView) {
                                ApiClient.getService().openPacket(packetInfo.getPacket_id(), null)
                                        .compose(rxTransformer())
                                        .subscribe(new ResponseObserver<PacketDetail>(context, false) {

                                            @Override
                                            public void onSuccess(PacketDetail detail) {
                                                RedPacketDetailActivity.startByHistory(context, detail.getReceive_history_id());
                                                dialog.dismiss();
                                                marker.setVisible(false);
                                                marker.setAlpha(0.0f);
                                                marker.setZIndex(0);
                                            }
                                        });
                            }
                        });
            }
        }
        // Shared show for the password and ad branches, which break out of the switch to reach it.
        dialog.show();
    }

    /**
     * 添加红包标记
     */
    private void addRedPacketMarkers(List<MapRedPacket> packets) {
        List<OverlayOptions> options = new ArrayList<>();
        // Both icons are built once per call and shared by all markers; type 1 packets get the
        // password icon and all others the plain one.
        BitmapDescriptor location = BitmapDescriptorFactory.fromResource(R.drawable.red_packet_location);
        BitmapDescriptor password = BitmapDescriptorFactory.fromResource(R.drawable.red_packet_password_location);
        for (MapRedPacket item : packets) {
            Bundle bundle = new Bundle();
            // The packet rides in the marker's extra info under "bean". The marker-click listener
            // in initData reads it back from there to know which packet was tapped.
            bundle.putSerializable("bean", item);
            BitmapDescriptor targetLocation = location;
            if (item.getPacket_type() == 1) {
                targetLocation = password;
            }
            options.add(new MarkerOptions().position(jitterLatLng(item.getLat(), item.getLng()))
                    .icon(targetLocation)
                    .extraInfo(bundle)
                    .draggable(false)
                    .perspective(true)
                    .visible(true));
        }
        // All markers are added in one call, after the caller has cleared the map, so markers from
        // the previous fix are already gone.
        baiduMap.addOverlays(options);
    }

    /**
     * Places the range label south of the user by 0.01 degrees per 1000 metres of range. For
     * example, a range of 500 gives 0.005 degrees, about 555 m.
     */
    private LatLng getOffsetPosition(int range) {
        // range / 1000f is float division, so a range of 1500 gives 1.5, not 1, and the label
        // moves 0.015 degrees south.
        double latitude = this.latitude - 0.01 * (range / 1000f);
        return new LatLng(latitude, this.longitude);
    }

    /**
     * 刷新余额
     */
    private void refreshMoney() {
        // Guard so that a call made before initView has found the view does nothing.
        if (moneyView != null) {
            moneyView.setContent(AppSession.getMoney());
        }
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // The client and its listener are built once and reused. Later calls only repeat the
        // permission request and start the client.
        if (locationClient == null) {
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType(SDKInitializer.getCoordType().name());
            // 600000 ms is ten minutes. The listener stops the client after its first result,
            // though, so each start yields one result.
            option.setScanSpan(600000);//设置发起定位请求的间隔时间,ms
            option.setOpenGps(true);//设置是否使用gps
            option.setLocationNotify(false);//设置是否当GPS有效时按照1S/1次频率输出GPS结果
            option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位进程
            option.SetIgnoreCacheException(false);//设置是否收集Crash信息
            option.setWifiCacheTimeOut(5 * 60 * 1000);//WiFi缓存有效期，超出后先重新扫描WiFi再定位
            option.setEnableSimulateGps(false);//设置是否需要过滤GPS仿真结果
            option.setIsNeedAltitude(true);
            option.setIsNeedAddress(true);
            option.setIsNeedLocationDescribe(true);
            option.setIsNeedLocationPoiList(true);
            locationClient = new LocationClient(context.getApplicationContext());
            locationClient.setLocOption(option);
            locationClient.registerLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    // Stopping here makes each start a single request. The next one comes from
                    // onResume, the refresh button or a password-dialog timeout.
                    locationClient.stop();
                    // A failed request carries no position: the last fix stays.
                    int type = bdLocation.getLocType();
                    if (type != BDLocation.TypeGpsLocation && type != BDLocation.TypeNetWorkLocation
                            && type != BDLocation.TypeOffLineLocation) {
                        return;
                    }
                    // The fix is stored before the login check, so moveToCurrentLocation and the
                    // send-packet screen get the position even when logged out.
                    province = bdLocation.getProvince();
                    city = bdLocation.getCity();
                    district = bdLocation.getDistrict();
                    latitude = bdLocation.getLatitude();
                    longitude = bdLocation.getLongitude();
                    if (AppSession.isLoggedIn()) {
                        //获取附近红包
                        ApiClient.getService()
                                .getAvailablePackets(latitude, longitude, province, city, district)
                                .compose(rxTransformer())
                                .subscribe(new ResponseObserver<List<MapRedPacket>>(context, false) {

                                    @Override
                                    public void onSuccess(List<MapRedPacket> packets) {
                                        // The same range value sets the circle radius and the
                                        // label offset in getOffsetPosition. The label's text
                                        // comes separately from getRangeText.
                                        int range = AppSession.getRange();
                                        LatLng center = new LatLng(latitude, longitude);
                                        //中心标记
                                        OverlayOptions location = new MarkerOptions().position(center)
                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.my_loaction))
                                                .draggable(false)
                                                .perspective(true)
                                                .visible(true);
                                        //范围标记
                                        OverlayOptions circle = new CircleOptions().center(center)
                                                .radius(range)
                                                .fillColor(getResources().getColor(R.color.map_fill))
                                                .stroke(new Stroke(ScreenUtil.dip2px(context, 1), getResources().getColor(R.color.c_eeeeee)));
                                        //范围标记尺寸
                                        View markerView = LayoutInflater.from(context).inflate(R.layout.marker_dilatation, mapView, false);
                                        ((TextView) markerView.findViewById(R.id.tv_range)).setText(String.format("%s米", AppSession.getRangeText()));
                                        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(markerView);
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("isRange", true);
                                        // The isRange flag tells the marker-click listener to open
                                        // the invitation screen instead of a packet. zIndex 9999
                                        // puts it above markers added without a zIndex.
                                        OverlayOptions dilatation = new MarkerOptions().position(getOffsetPosition(range))
                                                .extraInfo(bundle)
                                                .icon(markerIcon)
                                                .zIndex(9999)
                                                .draggable(false)
                                                .perspective(false)
                                                .visible(true);
                                        // Clearing first drops the previous fix's overlays,
                                        // including hidden markers of packets already opened,
                                        // before the fresh set is drawn.
                                        baiduMap.clear();
                                        baiduMap.addOverlay(location);
                                        baiduMap.addOverlay(dilatation);
                                        baiduMap.addOverlay(circle);
                                        addRedPacketMarkers(packets);
                                        // On this path the camera moves only after a successful
                                        // packet fetch. A logged-out user gets camera moves only
                                        // through the refresh button's direct call.
                                        moveToCurrentLocation();
                                    }
                                });
                    }
                }
            });
        }
        // The permission is requested on every call, and the client starts only in onGranted. A
        // refusal shows a toast and no request is made.
        getPermissionHelper()
                .setPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .setRequired(true)
                .setCallback(new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        locationClient.start();
                    }

                    @Override
                    public void onDenied(String[] denied) {

                    }

                    @Override
                    public void onRefused() {
                        Toast.makeText(context, "没有权限", Toast.LENGTH_SHORT).show();
                    }
                })
                .request();
    }

    /**
     * 移动到当前位置
     */
    private void moveToCurrentLocation() {
        // Both coordinates must differ from the -1 sentinel. Otherwise no fix has arrived yet, and
        // the user is told to wait instead.
        if (latitude != -1 && longitude != -1) {
            //设置地图中心点
            LatLng center = new LatLng(latitude, longitude);
            //通过中心点和缩放比例设置地图
            MapStatusUpdate status = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                    .target(center)
                    .zoom(16)
                    .build());
            //使用動畫效果移動到當前位置
            baiduMap.animateMapStatus(status);
            return;
        }
        ToastUtil.showLong("等待定位成功");
    }

    @Override
    protected void initData() {
        super.initData();
        // Registers this fragment so onEvent receives MoneyChangedEvent.
        EventBusUtil.register(this);
        avatarView.setOnClickListener(this);
        msgView.setOnClickListener(this);
        moneyView.setOnClickListener(this);
        refreshView.setOnClickListener(this);
        redPacketView.setOnClickListener(this);
        sendRedPacketView.setOnClickListener(this);
        mapView.showZoomControls(false);
        // baiduMap must be assigned before startLocation at the end of this method, since the
        // location callback draws on it.
        baiduMap = mapView.getMap();

        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                // Only markers built with extra info take this path. The user's own marker has
                // none and returns false, leaving the click to the map's default handling.
                Bundle extra = marker.getExtraInfo();
                if (extra != null) {
                    boolean isRange = extra.getBoolean("isRange", false);
                    if (isRange) {
                        InvitationActivity.start(context);
                        return true;
                    }
                    // The brief is fetched by the marker's packet id, and that id is copied into
                    // the brief because every dialog branch passes packetInfo.getPacket_id() to
                    // openPacket. Returning true marks the click as handled.
                    final MapRedPacket packet = (MapRedPacket) extra.getSerializable("bean");
                    ApiClient.getService().getPacketBrief(packet.getPacket_id())
                            .compose(rxTransformer())
                            .subscribe(new ResponseObserver<RedPacketBrief>(context) {

                                @Override
                                public void onSuccess(RedPacketBrief packetInfo) {
                                    packetInfo.setPacket_id(packet.getPacket_id());
                                    showRedPacketDialog(packetInfo, marker);
                                }
                            });
                    return true;
                }
                return false;
            }
        });
        // The stored balance shows at once, before the first location request starts.
        refreshMoney();
        startLocation();
    }

    @Override
    protected void initView(View parent) {
        super.initView(parent);
        mapView = findView(R.id.map_view);
        moneyView = findView(R.id.tv_money);
        avatarView = findView(R.id.iv_user);
        msgView = findView(R.id.iv_msg);
        refreshView = findView(R.id.fab_refresh);
        redPacketView = findView(R.id.fab_red_packet);
        sendRedPacketView = findView(R.id.fab_send_red_packet);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_user: {//个人中心
                UserActivity.start(context);
                break;
            }
            case R.id.iv_msg: {//消息
                MsgActivity.start(context);
                break;
            }
            case R.id.tv_money: {//钱包
                ((MainActivity) getActivity()).selectTab(1);
                break;
            }
            case R.id.fab_send_red_packet: {//发红包
                // Passes the latest fix, which is -1 for both coordinates if none has arrived.
                SendRedPacketActivity.start(context, latitude, longitude);
                break;
            }
            case R.id.fab_red_packet: {//红包列表
                RedPacketListActivity.start(context);
                break;
            }
            case R.id.fab_refresh: {//刷新地图
                // Moves the camera to the previous fix first (or shows the wait toast), then
                // requests a fresh fix, which moves the camera again once the packets load.
                moveToCurrentLocation();
                startLocation();
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            // Forwards the lifecycle to the MapView and stops the location client so no request
            // stays running.
            mapView.onDestroy();
        }
        if (locationClient != null) {
            locationClient.stop();
        }
    }

    @Subscribe
    public void onEvent(MoneyChangedEvent event) {
        // Posted by WalletFragment after it stores a new balance in AppSession, which refreshMoney
        // reads.
        refreshMoney();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            // The MapView must receive pause and resume alongside the fragment.
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            // Every resume also requests a fresh fix, so the position and packets refresh each
            // time the screen returns.
            mapView.onResume();
            startLocation();
        }
    }
}
