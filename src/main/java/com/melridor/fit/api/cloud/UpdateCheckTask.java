/*
 * Runs on the service's worker thread. It calls checkForUpdate when a network is available;
 * otherwise it broadcasts _UPDATE_COMPLETED straight away.
 */
package com.melridor.fit.api.cloud;

import android.content.Intent;

class UpdateCheckTask implements Runnable {

    final Check_Update_Service service;

    UpdateCheckTask(Check_Update_Service u_service) {
        service = u_service;
    }

    @Override
    public void run() {
        if (service.isNetworkAvailable()) {
            service.checkForUpdate();
        } else {
            service.sendBroadcast(new Intent("_UPDATE_COMPLETED"));
        }
    }

}
