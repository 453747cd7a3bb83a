package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import java.util.List;

/**
 * Stand-in for the Baidu location SDK: one location result, made from an Android Location. Fields
 * that the device does not give (address, description, POIs) stay empty.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    private int locType = TypeCriteriaException;
    private float radius;
    private double latitude;
    private double longitude;

    BDLocation(Location location) {
        if (location != null) {
            locType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
            radius = location.getAccuracy();
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    public int getLocType() {
        return locType;
    }

    public float getRadius() {
        return radius;
    }

    public String getLocationDescribe() {
        return null;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return null;
    }

    public List<Poi> getPoiList() {
        return null;
    }
}
