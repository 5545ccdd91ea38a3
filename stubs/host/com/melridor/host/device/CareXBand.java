// Stand-in for the MelriDor CAREX activity band, for the tests and the start: the Care band's protocol (CareBand) on
// service 00001a78-2d2e-4546-494c-52554f594f47 with the characteristics ...1a79 (notify, read: battery) and ...1a80
// (write), named "MelriDor CAREX". While pairing it keeps the pairing on the app's packet 38 [session] and answers 39.
// It shows a phone event (source code and UTF-8 text, kept in 'shown'): from the frame 10 as a Care does, or from
// firmware 2.01.03 in 0x2C chunks: 0x2C session [control] [source] [length] and 15 bytes of the text first, 0x2C
// session [control] and 17 bytes after; control's top bits 00 one chunk, 01 first, 11 middle, 10 last; each answered
// 0x2D.
// Told to update, it enters its bootloader as "MTK4".
package com.melridor.host.device;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class CareXBand extends CareBand {

    public static final String NAME = "MelriDor CAREX";
    public static final String ADDRESS = "00:1A:7D:DA:71:22";

    private final ByteArrayOutputStream text = new ByteArrayOutputStream();
    private int textLength;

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
        } else if (packet[0] == 0x2C) {
            boolean first = (packet[2] & 0x80) == 0; // 00 or 01
            if (first) {
                text.reset();
                shownSource = packet[3];
                textLength = packet[4] & 0xff;
            }
            int at = first ? 5 : 3;
            text.write(packet, at, Math.min(packet.length - at, textLength - text.size()));
            if (text.size() == textLength) {
                shown = new String(text.toByteArray(), StandardCharsets.UTF_8);
            }
            send(0x2D);
        } else {
            super.answer(packet);
        }
    }
}
