/*
 * Gets a one-shot device location for JavaScript using the Baidu location SDK. execute handles
 * "requestLocation": with fine-location permission it restarts a client through initLocation,
 * otherwise it asks for permission, and onRequestPermissionResult then either starts the client or
 * reports a negative code. The listener turns the first fix into JSON, sends it through the saved
 * callbackContext and stops the client. onActivityResult rechecks the GPS provider and permissions
 * when a request with code 1315 returns. Every reply uses OK status with keepCallback set, so
 * failures are told apart only by the payload.
 */
package com.zalvavo.pms.nativeservice;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationService extends CordovaPlugin {
    /**
     * Replaced on every initLocation call; restarts and onDestroy stop whichever instance is
     * current.
     */
    private LocationClient mLocationClient = null;
    private BDLocationListener myListener ;
    /**
     * Overwritten on each execute call, so all later results go to the most recent caller.
     */
    private  CallbackContext callbackContext;
    private String functName;


    /**
     * A permission request code, not the permission itself; onRequestPermissionResult switches on
     * this value.
     */
    private static final int ACCESS_FINE_LOCATION = 100;
    private static final int PRIVATE_CODE = 1315;
    private static final int REQUEST_CODE = 1;
    /**
     * Equals the Android value for a granted permission, which is 0.
     */
    private static final int PERMISSION_GRANTED = 0;

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        try {
            // Any action other than requestLocation still returns true but never gets a reply.
            this.callbackContext = callbackContext;
            if("requestLocation".equals(action)){

                if(cordova.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)){
                    LOG.i("11111111111111111 ", "22222222222222222222222");
                    // A running client is stopped first so two clients do not report to the same
                    // callback.
                    if(mLocationClient !=null && mLocationClient.isStarted()){
                        mLocationClient.stop();
                    }
                    initLocation();
                }else{
                    // The answer arrives later in onRequestPermissionResult under request code
                    // 100.
                    cordova.requestPermission(this,ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
                    LOG.i("11111111111111111 ","33333333333333333333333");

                }
            }

            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }


    }
    /**
     * A fresh listener and client are built on each call; the previous client is only stopped by
     * the callers, not unregistered.
     */
    public void initLocation(){
        myListener = new MyLocationListener();
        mLocationClient = new LocationClient(cordova.getActivity());
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        //可选，设置定位模式，默认高精度
//LocationMode.Hight_Accuracy：高精度；
//LocationMode. Battery_Saving：低功耗；
//LocationMode. Device_Sensors：仅使用设备；
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

//可选，设置返回经纬度坐标类型，默认gcj02
//gcj02：国测局坐标；
//bd09ll：百度经纬度坐标；
//bd09：百度墨卡托坐标；
//海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        option.setCoorType("bd09ll");

//如果设置了该接口，首次启动定位时，会先判断当前WiFi是否超出有效期，若超出有效期，会先重新扫描WiFi，然后定位
        option.setWifiCacheTimeOut(5*60*1000);

//可选，设置发起定位请求的间隔，int类型，单位ms
//如果设置为0，则代表单次定位，即仅定位一次，默认为0
//如果设置非0，需设置1000ms以上才有效
        int span=1000;
        // A 1000 ms interval would repeat, but the listener stops the client after its first
        // result, so each request yields one fix.
        option.setScanSpan(span);

        option.setIsNeedAddress(true);
//可选，设置是否使用gps，默认false
//使用高精度和仅用设备两种定位模式的，参数必须设置为true
        option.setOpenGps(true);

        option.setPriority(1);          //设置定位优先级
        option.setLocationNotify(true);             //可选，设置是否当GPS有效时按照1S1次频率输出GPS结果，默认false
        option.setIsNeedLocationDescribe(true);     //可选，是否需要位置描述信息，默认为false
        option.setIsNeedLocationPoiList(true);      //可选，是否需要POI结果，默认为false
        option.setIgnoreKillProcess(true);         //可选，定位SDK内部是一个Service，并放到了独立进程。设置是否在stop的时候杀死这个进程

        option.SetIgnoreCacheException(true);   //可选，设置是否收集Crash信息，默认收集，即参数为false
        option.setEnableSimulateGps(false);         //可选，是否需要过滤GPS仿真结果，默认需要，即参数为false

        mLocationClient.setLocOption(option);
        mLocationClient.start();


    }
    /**
     * Locale.US forces '.' as the separator whatever the device locale; e.g. 39.9087654 gives
     * "39.908765", and 0.5 gives ".500000" because # drops the leading zero.
     */
    private String KeepSix(double value){
        //保留六位小数
        DecimalFormat df = new DecimalFormat("###.000000", DecimalFormatSymbols.getInstance(Locale.US));
        return df.format(value);
    }
    public  class  MyLocationListener implements BDLocationListener{
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            //百度地图返回的结果

            JSONObject jsonObject = new JSONObject();
            try{
                // Numeric fields are sent as strings, and a null location description becomes the
                // text "null" through String.valueOf.
                jsonObject.put("code",String.valueOf(bdLocation.getLocType()));
                jsonObject.put("radius",String.valueOf(bdLocation.getRadius()));
                jsonObject.put("locationdescribe",String.valueOf(bdLocation.getLocationDescribe()));
                jsonObject.put("latitude",KeepSix(bdLocation.getLatitude()));
                jsonObject.put("longitude",KeepSix(bdLocation.getLongitude()));
                jsonObject.put("address",bdLocation.getAddrStr());
                //获取PoiList，高精度定位模式下有效，非高精度模式和无法获取到有效poi时，返回null
                List<Poi> poiList = bdLocation.getPoiList();
                JSONArray jsonArray = new JSONArray();
                if (poiList != null) {
                    int i=0;
                    for(Poi p : poiList){
                        JSONObject jsonObjectPoi = new JSONObject();
                        // Each POI is flattened into one string of id, name and rank separated by
                        // spaces.
                        jsonObjectPoi.put("poi",p.getId() + " " + p.getName() + " " + p.getRank());
                        jsonArray.put(i,jsonObjectPoi);
                        i++;

                    }
                }
                jsonObject.put("pois",jsonArray);




            }catch (JSONException e){
                // A failing put keeps the fields added so far, and that partial object is still
                // sent below.
                e.printStackTrace();
            }
            PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, jsonObject);
            mPlugin.setKeepCallback(true);
            callbackContext.sendPluginResult(mPlugin);
            // Stopping here is what limits the repeating scan to a single result per request.
            mLocationClient.stop();



        }
    }

    @Override
    public void onDestroy() {
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }
    @Override
    public void onRequestPermissionResult(int requestCode,
                                          String[] permissions, int[] grantResults) throws JSONException {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        LOG.i("111111111111111 ", String.valueOf(requestCode));
        LOG.i("111111111111111 ============ ", grantResults.length > 0 ? String.valueOf(grantResults[0]) : "");
        switch (requestCode) {
            case ACCESS_FINE_LOCATION: {
                LOG.i("1111111111111111 ", grantResults.length > 0 ? String.valueOf(grantResults[0]) : "");
                // A denial sends code -101; an empty grantResults array, as when the request is
                // interrupted, sends -100.
                if (grantResults.length > 0
                        && grantResults[0] == PERMISSION_GRANTED) {
                    initLocation();

                }else if( grantResults.length > 0
                        && grantResults[0] != PERMISSION_GRANTED){
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("code",-101);
                    PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, jsonObject);
                    mPlugin.setKeepCallback(true);
                    callbackContext.sendPluginResult(mPlugin);

                }else{
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code",-100);
                    PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, jsonObject);
                    mPlugin.setKeepCallback(true);
                    callbackContext.sendPluginResult(mPlugin);
                }
                return;
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LOG.i("22222222222222222222   ", String.valueOf(resultCode)+"     "+String.valueOf(requestCode)+"   -1");
        // Only request code 1315 is handled; any other code does nothing.
        switch (requestCode) {
            case PRIVATE_CODE:
                boolean isGpsOpen;
                LocationManager alm = (LocationManager) cordova.getActivity().getSystemService(Context.LOCATION_SERVICE);
                isGpsOpen = alm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (isGpsOpen) {

                    //用户打开了定位功能

                    if(cordova.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)){
                        LOG.i("11111111111111111 ", "22222222222222222222222");
                        if(mLocationClient !=null && mLocationClient.isStarted()){
                            mLocationClient.stop();
                        }
                        initLocation();
                        return ;
                    }else if(cordova.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)){
                        // With only coarse access held, fine access is requested; with neither,
                        // coarse access is requested. Both use code 100, so the outcome reaches
                        // onRequestPermissionResult, whose grant path starts location.
                        cordova.requestPermission(this,ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
                        LOG.i("11111111111111111 ","555555555555555");

                    }else{
                        cordova.requestPermission(this,ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                        LOG.i("11111111111111111 ","666666666666666666");

                    }

                    LOG.i("11111111111111111 ","33333333333333333333333");

                } else {
                    //用户没有打开定位功能
                    PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, "0000000000000000");
                    // With GPS off, a fixed string is sent instead of a JSON object, still with OK
                    // status.
                    mPlugin.setKeepCallback(true);
                    callbackContext.sendPluginResult(mPlugin);

                    return;

                }
            default:
                break;
        }
    }
}
