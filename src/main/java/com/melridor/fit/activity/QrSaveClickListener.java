/*
 * Click handler in the QR popup that passes the bitmap it was built with to
 * BindActivity.saveBitmap, the same bitmap the popup's image view shows.
 */
package com.melridor.fit.activity;

import android.graphics.Bitmap;
import android.view.View;

class QrSaveClickListener implements View.OnClickListener {

    final QrCodePopupCallback callback;
    private final Bitmap qrBitmap;

    QrSaveClickListener(QrCodePopupCallback paramOnSuccessListener, Bitmap paramBitmap)
    {
       this.callback = paramOnSuccessListener;
       this.qrBitmap = paramBitmap;
    }

    public void onClick(View paramView)
    {
        this.callback.activity.saveBitmap(this.qrBitmap);
    }
}
