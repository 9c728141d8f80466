package com.belterex.flashnotification.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that BatteryReceiver stops when the charger is unplugged below Android O.
 */
public class ScreenStatusService extends Service {
    /**
     * Binding is refused by returning null, so the service is only started and stopped.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
