/*
 * Binder that returns the Scale_Service it was built with, so a bound client can reach that
 * service through getService.
 */
package com.melridor.fit.api.ble;

import android.os.Binder;

public class ScaleBinder extends Binder {

    final Scale_Service scaleService;

    public ScaleBinder(Scale_Service scale) {
        scaleService = scale;
    }

    public Scale_Service getService() {
        return scaleService;
    }

}
