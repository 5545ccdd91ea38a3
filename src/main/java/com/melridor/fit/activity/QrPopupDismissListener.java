/*
 * Closes the QR popup that QrCodePopupCallback shows and sets BindActivity.popupWindow back to
 * null, so the field is empty once the popup is gone.
 */
package com.melridor.fit.activity;

import android.view.View;

class QrPopupDismissListener implements View.OnClickListener {

final QrCodePopupCallback callback;

    QrPopupDismissListener(QrCodePopupCallback paramOnSuccessListener)
    {
       this.callback = paramOnSuccessListener;
    }

    public void onClick(View paramView)
    {
        this.callback.activity.popupWindow.dismiss();
        this.callback.activity.popupWindow = null;
    }
}
