/*
 * Lets the user pick a map point and a search range, then returns both to the caller as an
 * activity result. Callers start it through launch with a starting position and range. initView
 * reads those extras, sets the range tabs, and either asks for a device fix (when both coordinates
 * are -1) or reverse-geocodes the given point and centres the map on it. Each map move that
 * settles stores the centre in pickerLat/pickerLng and asks the GeoCoder about it; the answer
 * updates pickedLatLng, selectedPoiName and the banner text. The confirm button returns the centre
 * and the range, plus the POI name only when the last geocoder answer matches the centre.
 */
package cmhb.vip.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cmhb.vip.R;
import cmhb.vip.base.BaseActivity;
import app.vip.utils.LogUtil;
import app.vip.utils.ToastUtil;
import cmhb.vip.utils.permission.PermissionCallback;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.List;

/**
 * 这个页面是一个具备以下功能的poi选择页面
 *  1. 根据用户动作定位当前位置，并且将其默认为选中
 *  2. 用户可以手动拖动地图选择一个poi
 *  3. 用户可以选择范围：一公里、全区、全城
 *  4. 页面会有一个提示条告诉用户选择了哪个地点
 *  请务必使用{@link #launch(Object, int, double, double, int)}来启动这个页面
 */

public class PickerLocationActivity extends BaseActivity {


    //组件区
    //######################################################################################

    /**回退*/
    private ImageView backIcon;
    /**定位文本*/
    private TextView locationText;
    /**清除图标*/
    private ImageView cleanIcon;
    /**地图组件*/
    private MapView mapView;
    /**确定按钮*/
    private Button confirmButton;
    /**重新定位*/
    private ImageView locationFab;
    /**一公里*/
    private CheckedTextView oneKilometreTab;
    /**全区*/
    private CheckedTextView wholeDistrictTab;
    /**全城*/
    private CheckedTextView wholeCityTab;


    //页面参数区
    //######################################################################################

    /**定位客户端*/
    private LocationClient locationClient;
    /**地址编码解码*/
    private GeoCoder geoCoder;
    /**地图对象*/
    private BaiduMap baiduMap;
    /**用户位置*/
    private double selfLat = -1;
    /**
     * A value of -1 in both fields means no position is known yet: initView then requests a fix,
     * and moveMapToSelf refuses to move. A real coordinate of exactly -1 is read the same way.
     */
    private double selfLng = -1;
    /**上一次点位置*/
    private LatLng pickedLatLng = new LatLng(-1, -1);
    /**选择点位置标识*/
    private String selectedPoiName;
    /**地图中心纬度*/
    private double pickerLat;
    /**地图中心经度*/
    private double pickerLng;
    /**选择点的范围区间，0 => 一公里内，1=>全区，2=>全城*/
    private int rangeType = 2;


    //页面逻辑区
    //######################################################################################


    /**
     * 启动本活动页面
     *
     * @param o {@link Activity 由本activity启动}、{@link Fragment 由fragment启动}、{@link android.support.v4.app.Fragment 由fragment启动}
     * @param requestCode 启动的代码
     * @param lat 用户位置纬度，如果经纬度均为-1，将触发本页面启动定位
     * @param lng 用户位置经度，如果经纬度均为-1，将触发本页面启动定位
     * @param rangeType 最后选择的范围，不在0到2之间的数将都视作为2
     */
    public static void launch(Object o, int requestCode, double lat, double lng, int rangeType){

        // Every branch puts the same three extras under the same keys that initView reads. The
        // runtime type of o only decides which startActivityForResult is called, and so whether
        // the Activity or the fragment receives onActivityResult. rangeType is passed on
        // unchecked; initView ignores values outside 0 to 2.
        Intent intent;

        if (o instanceof Activity){

            Activity activity = (Activity) o;
            intent = new Intent(activity, PickerLocationActivity.class);
            intent.putExtra("selfLat", lat);
            intent.putExtra("selfLng", lng);
            intent.putExtra("rangeType", rangeType);
            activity.startActivityForResult(intent, requestCode);

        }else if (o instanceof Fragment){

            Fragment fragment = (Fragment) o;
            intent = new Intent(fragment.getActivity(), PickerLocationActivity.class);
            intent.putExtra("selfLat", lat);
            intent.putExtra("selfLng", lng);
            intent.putExtra("rangeType", rangeType);
            fragment.startActivityForResult(intent, requestCode);

        }else if (o instanceof android.support.v4.app.Fragment){

            android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) o;
            intent = new Intent(fragment.getActivity(), PickerLocationActivity.class);
            intent.putExtra("selfLat", lat);
            intent.putExtra("selfLng", lng);
            intent.putExtra("rangeType", rangeType);
            fragment.startActivityForResult(intent, requestCode);

        }else {

            // Any other object, null included, fails every instanceof test and lands here, so no
            // screen is started.
            throw new RuntimeException("framentOrActivity 只能是activity或者fragment");
        }
    }

    /**更新TAB状态*/
    private void updateRangeTabs(int rangeIndex){

        // Any index other than 0 or 1 falls to the last branch and selects the whole city, so
        // rangeType always ends in 0 to 2. Each branch checks and highlights exactly one tab and
        // greys the other two, keeping the tabs and rangeType in step.
        if (rangeIndex == 0){

            rangeType = 0;
            oneKilometreTab.setChecked(true);
            wholeDistrictTab.setChecked(false);
            wholeCityTab.setChecked(false);
            oneKilometreTab.setTextColor(getResources().getColor(R.color.c_fae3b7));
            wholeDistrictTab.setTextColor(getResources().getColor(R.color.c_666666));
            wholeCityTab.setTextColor(getResources().getColor(R.color.c_666666));

        }else if (rangeIndex == 1){

            rangeType = 1;
            oneKilometreTab.setChecked(false);
            wholeDistrictTab.setChecked(true);
            wholeCityTab.setChecked(false);
            oneKilometreTab.setTextColor(getResources().getColor(R.color.c_666666));
            wholeDistrictTab.setTextColor(getResources().getColor(R.color.c_fae3b7));
            wholeCityTab.setTextColor(getResources().getColor(R.color.c_666666));

        }else {

            rangeType = 2;
            oneKilometreTab.setChecked(false);
            wholeDistrictTab.setChecked(false);
            wholeCityTab.setChecked(true);
            oneKilometreTab.setTextColor(getResources().getColor(R.color.c_666666));
            wholeDistrictTab.setTextColor(getResources().getColor(R.color.c_666666));
            wholeCityTab.setTextColor(getResources().getColor(R.color.c_fae3b7));
        }
    }


    /**
     * 请求定位用户
     *
     */
    private void requestLocation(){

        // Makes sure the client exists before onGranted calls start on it. initLocationServices
        // also builds a new GeoCoder and re-registers the map listener, so it is called here only
        // when the client is missing.
        if (locationClient == null){

            initLocationServices();
        }

        // The client starts only from onGranted. Because the location listener stops the client on
        // its first callback, each granted request gives at most one fix.
        getPermissionHelper().setPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                .setRequired(true)
                .setCallback(new PermissionCallback() {
                    @Override
                    public void onGranted() {

                        locationClient.start();
                    }

                    @Override
                    public void onDenied(String[] permissions) {

                    }

                    @Override
                    public void onRefused() {

                        // No toast is shown on plain denial (onDenied). Only onRefused, a denial
                        // with "don't ask again", informs the user.
                        Toast.makeText(context, "没有权限", Toast.LENGTH_SHORT).show();
                    }
                }).request();
    }

    /**初始化地图和定位服务*/
    private void initLocationServices(){

        // One GeoCoder serves the whole screen: initView and the map-move listener both send
        // reverse lookups to it, and onDestroy releases it.
        geoCoder = GeoCoder.newInstance();
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {

            //地理编码查询结果回调函数
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            //反编码查询结果回调函数
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

                // On a null or failed result nothing changes, so pickedLatLng keeps its older
                // value and the confirm button will leave out the POI name.
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {

                    List<PoiInfo> poiList = result.getPoiList();
                    LatLng location = result.getLocation();
                    // The geocoder's echoed location replaces pickedLatLng. The confirm button
                    // compares this value with pickerLat/pickerLng, so a POI name is only returned
                    // when it belongs to the point now under the centre; an answer for an earlier
                    // centre leaves the picked point where the map is.
                    pickedLatLng = location;

                    // Only the first POI is used. When the list is null or empty, pickedLatLng has
                    // already moved while the name and banner text stay as they were.
                    if (poiList != null && !poiList.isEmpty()){

                        PoiInfo poiInfo = poiList.get(0);
                        selectedPoiName = poiInfo.name;
                        locationText.setText(selectedPoiName);
                    }

                }else {

                    LogUtil.info("没有找到检索结果");
                }
            }
        };

        geoCoder.setOnGetGeoCodeResultListener(listener);

        //定位配置
        LocationClientOption clientOption = new LocationClientOption();
        clientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Takes the coordinate type from the map SDK's setting, so the fix arrives in the same
        // coordinate system the map draws and can be used as a map target directly.
        clientOption.setCoorType(SDKInitializer.getCoordType().name());
        clientOption.setOpenGps(true);//打开gps
        clientOption.setLocationNotify(false);
        clientOption.setIgnoreKillProcess(false);
        clientOption.SetIgnoreCacheException(false);
        // 5 * 60 * 1000 = 300000 ms, which is five minutes.
        clientOption.setWifiCacheTimeOut(5 * 60 * 1000);//设置 WIFI 位置缓存有效时间，单位为毫秒
        clientOption.setEnableSimulateGps(false);//不开启 gps 模拟

        locationClient = new LocationClient(context.getApplicationContext());

        locationClient.setLocOption(clientOption);
        locationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {

                // Stopping on the first callback makes each start a one-shot request; the relocate
                // button starts the client again for a new fix.
                locationClient.stop();
                // A failed request carries no position: the failure message shows instead.
                int type = bdLocation.getLocType();
                if (type != BDLocation.TypeGpsLocation && type != BDLocation.TypeNetWorkLocation
                        && type != BDLocation.TypeOffLineLocation) {
                    ToastUtil.showLong("定位失败");
                    return;
                }
                selfLat = bdLocation.getLatitude();
                selfLng = bdLocation.getLongitude();
                // No reverse lookup is sent here. The name for a device fix comes once the
                // animation ends and onMapStatusChangeFinish sees a centre that differs from
                // pickedLatLng.
                moveMapToSelf();
            }
        });

        //地图选点后处理
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            //在移动地图
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }
            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            //地图移动结束
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {

                // target is the map centre, which is what this screen treats as the picked point;
                // pickerLat/pickerLng are updated on every settled move, whether or not a lookup
                // follows.
                LatLng latLng = mapStatus.target;
                pickerLat = latLng.latitude;
                pickerLng = latLng.longitude;

                // Exact double comparison with pickedLatLng, which changes only when the geocoder
                // answers. A lookup starts whenever the centre differs from the last point the
                // geocoder answered for, so ending on that very point does not start another.
                if (pickedLatLng.latitude != latLng.latitude
                        || pickedLatLng.longitude != latLng.longitude){

                    // Lookups run asynchronously and are not cancelled. If the user keeps
                    // dragging, several may be pending, and the banner shows whichever answer
                    // arrives last.
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
                }
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }
        });
    }

    /**将中心定位到用户位置*/
    private void moveMapToSelf(){

        // Both coordinates must be set. For example (-1, 114.3) counts as missing and shows the
        // failure message instead of moving.
        if (selfLat != -1 && selfLng != -1){

            LatLng latLng = new LatLng(selfLat, selfLng);
            // Zoom 16 is applied on every recentre, so the relocate button also resets any zoom
            // the user chose.
            MapStatus mapStatus = new MapStatus.Builder().target(latLng).zoom(16).build();
            MapStatusUpdate mapStatusUpdates = MapStatusUpdateFactory.newMapStatus(mapStatus);
            baiduMap.animateMapStatus(mapStatusUpdates);
        }else {

            ToastUtil.showLong("定位失败");
        }
    }


    //标准继承区
    //######################################################################################

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picker_location;
    }

    @Override
    protected void initData() {
        super.initData();

        // initView registers listeners on these fields and reads mapView, so they must be bound
        // before it runs.
        backIcon = findViewById(R.id.iv_back);
        locationText = findViewById(R.id.tv_location);
        cleanIcon = findViewById(R.id.iv_clean);
        mapView = findViewById(R.id.map_view);
        confirmButton = findViewById(R.id.btn_confirm);
        locationFab = findViewById(R.id.fab_location);
        oneKilometreTab = findViewById(R.id.tv_one_kilometre);
        wholeDistrictTab = findViewById(R.id.tv_whole_district);
        wholeCityTab = findViewById(R.id.tv_whole_city);
    }

    @Override
    protected void initView() {
        super.initView();

        backIcon.setOnClickListener(this);
        locationText.setOnClickListener(this);
        cleanIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        locationFab.setOnClickListener(this);
        oneKilometreTab.setOnClickListener(this);
        wholeDistrictTab.setOnClickListener(this);
        wholeCityTab.setOnClickListener(this);

        mapView.showZoomControls(false);
        // baiduMap must be assigned before initLocationServices, which registers the map-status
        // listener on it.
        baiduMap = mapView.getMap();

        //初始化定位服务
        initLocationServices();
        // With no extras, selfLat/selfLng stay -1, rangeType stays 2, and the screen goes straight
        // to requesting a fix.
        if (extras != null){

            selfLat = extras.getDouble("selfLat", -1);
            selfLng = extras.getDouble("selfLng", -1);
            // The -1 default lies outside 0 to 2, so a missing key leaves rangeType at its default
            // of 2 and updateRangeTabs is not called.
            int rangeTypeRet = extras.getInt("rangeType", -1);
            // 更新范围类型
            if (rangeTypeRet <= 2 && rangeTypeRet >= 0){

                updateRangeTabs(rangeTypeRet);
            }
        }

        //如果没有用户位置信息，则触发本页面定位
        if (selfLat == -1 && selfLng == -1){

            requestLocation();

        }else {

            // Setting the picked centre here means confirming before any map move returns the
            // point that was passed in. The lookup is started directly so the banner can fill in
            // while moveMapToSelf animates.
            pickerLat = selfLat;
            pickerLng = selfLng;
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(selfLat, selfLng)));
            moveMapToSelf();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){

            //用户重新定位
            case R.id.fab_location:

                requestLocation();
                break;

            //一公里
            case R.id.tv_one_kilometre:

                updateRangeTabs(0);
                break;

            //全区
            case R.id.tv_whole_district:

                updateRangeTabs(1);
                break;

            //全城
            case R.id.tv_whole_city:

                updateRangeTabs(2);
                break;

            //定位文本
            case R.id.tv_location:

                break;

            //清除
            case R.id.iv_clean:

                break;

            //返回
            case R.id.iv_back:

                finish();
                break;

            //确认
            case R.id.btn_confirm:

                // Trace: the centre settles at (30.5, 114.3) and the geocoder answers with (30.5,
                // 114.3), so PICKER_POI is added. If the user then drags to (30.6, 114.3) and
                // confirms before the answer arrives, pickedLatLng still holds the old point, and
                // only the coordinates and RANGE_TYPE are returned.
                Intent intent = new Intent();
                intent.putExtra("PICKER_LAT", pickerLat);
                intent.putExtra("PICKER_LNG", pickerLng);
                // An exact double comparison, since pickedLatLng holds the location the geocoder
                // returned rather than the map centre itself.
                if (pickerLat == pickedLatLng.latitude && pickerLng == pickedLatLng.longitude){

                    intent.putExtra("PICKER_POI", selectedPoiName);
                }
                intent.putExtra("RANGE_TYPE", rangeType);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each release is guarded, since onDestroy can run even when the field was never assigned.
        if (mapView != null){

            mapView.onDestroy();
        }
        if (geoCoder != null){

            geoCoder.destroy();
        }
        // A location request still waiting for its fix ends with the screen.
        if (locationClient != null){

            locationClient.stop();
        }
    }

    /**
     * Passes the activity's pause on to MapView so that map drawing follows the screen's
     * lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null){

            mapView.onPause();
        }
    }

    /**
     * The counterpart to onPause; it resumes MapView whenever the activity returns to the
     * foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null){

            mapView.onResume();
        }
    }
}
