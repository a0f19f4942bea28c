package com.example.thinktec.mutipleactivities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The converter's address and the sensor's last known baud rate, kept in the shared preferences
 * file "setting" under the keys "ip", "port" and "baudrate".
 */
class SettingHelper {
    static final String PREFS_NAME = "setting";
    static final String KEY_IP = "ip";
    static final String KEY_PORT = "port";
    static final String KEY_BAUDRATE = "baudrate";

    private SharedPreferences preferences;
    private int baudRate;

    SettingHelper(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        baudRate = preferences.getInt(KEY_BAUDRATE, 9600);
    }

    String getIPAddress() {
        return preferences.getString(KEY_IP, "127.0.0.1");
    }

    int getPort() {
        return preferences.getInt(KEY_PORT, 8899);
    }

    int getBaudRate() {
        return baudRate;
    }

    void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    void save() {
        preferences.edit().putInt(KEY_BAUDRATE, baudRate).apply();
    }
}
