// Stand-in for the MelriDor CAREX activity band, for the tests and the start: the Care band's protocol (CareBand) on
// service 00001a78-2d2e-4546-494c-52554f594f47 with the characteristics ...1a79 (notify, read: battery) and ...1a80
// (write), named "MelriDor CAREX". While pairing it keeps the pairing on the app's packet 38 [session] and answers 39.
// Told to update, it enters its bootloader as "MTK4".
package com.melridor.host.device;

import android.content.Context;

public class CareXBand extends CareBand {

    public static final String NAME = "MelriDor CAREX";
    public static final String ADDRESS = "00:1A:7D:DA:71:22";

    public CareXBand(Context context) {
        super(context, NAME, ADDRESS, "1a78", "1a79", "1a80", "MTK4");
    }

    /** Puts a CareX band holding the records in range of the phone. */
    public static CareXBand putInRange(Context context, Record... held) {
        return CareBand.fill(new CareXBand(context), held);
    }

    @Override
    protected void answer(byte[] packet) {
        if (packet[0] == 38) {
            commitPairing();
            send(39, session());
        } else {
            super.answer(packet);
        }
    }
}
