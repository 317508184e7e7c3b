/*
 * Turns an Android Location fix plus the current MobileUser into a LocationMsg for the IM
 * protocol. The constructor captures the device number once, and toLocationMsgBody copies the fix
 * into integer fields.
 */
package com.fm1031.app.model;

import android.location.Location;

import com.telbefen.app.im.protocol.LocationMsg;

public class UploadLocationInfo {
    private Location location;
    private byte sat = 0;
    private MobileUser mobileUser = MobileUser.getInstance();
    private int devNo = 0;

    public UploadLocationInfo(Location location, byte sat) {
        this.location = location;
        this.sat = sat;
        // Integer.parseInt throws NumberFormatException when shortDevNum is null or not a number,
        // so construction fails in that case.
        this.devNo = Integer.parseInt(mobileUser.shortDevNum);
    }

    public boolean hasDevNo() {
        return devNo != 0;
    }

    /**
     * Scales values to integers. Latitude 31.2304 becomes 31230400, a speed of 10 m/s becomes 3600
     * (36.00 km/h times 100), and a time in milliseconds becomes whole seconds. Altitude, bearing
     * and accuracy are truncated.
     */
    public LocationMsg toLocationMsgBody() {
        LocationMsg mLocationMsgBody = new LocationMsg();
        int uid = 0;
        if (mobileUser != null) {
            uid = mobileUser.id;
        }
        // Sends 1 here every time, replacing the sat value passed to the constructor.
        sat = 1;

        mLocationMsgBody.setUserId(uid);

        mLocationMsgBody.setAltitude((int) (location.getAltitude()));
        mLocationMsgBody.setLat((int) (location.getLatitude() * 1E6));
        mLocationMsgBody.setLon((int) (location.getLongitude() * 1E6));

        // 速度由 m/s 换算为 km/h，再放大100倍
        mLocationMsgBody.setSpeed((short) ((location.getSpeed() * 100) * 3.6));
        mLocationMsgBody.setDir((short) location.getBearing());
        mLocationMsgBody.setError((short) location.getAccuracy());

        mLocationMsgBody.setSat(sat);
        mLocationMsgBody.setTime((int) (location.getTime() / 1000));
        
        mLocationMsgBody.setDevNo(devNo);

        return mLocationMsgBody;
    }

    @Override
    public String toString() {
        return "UploadLocationInfo [aMapLocation=" + location + ", sat=" + sat + "]";

    }
}
