/*
 * Handles the reply to a QR code request on the bind screen. On success it reads the "qrticket"
 * text from the JSON reply and renders it with BindActivity.createQrBitmap. It shows the bitmap in
 * a popup whose views save or dismiss it. The popup is kept in activity.popupWindow so
 * QrPopupDismissListener can close it.
 */
package com.melridor.fit.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.c.a.b.b_2;
import com.c.a.c.a.d_2;
import com.c.a.c.h;
import com.melridor.fit.R;

import org.json.JSONException;
import org.json.JSONObject;

class QrCodePopupCallback extends d_2<String> {

    final BindActivity activity;
    private final View anchorView;

    QrCodePopupCallback(BindActivity paramBindActivity, View paramView)
    {
       this.activity = paramBindActivity;
       this.anchorView = paramView;
    }

    /**
     * This path dismisses the loading indicator.
     */
    public void a(b_2 error, String paramString)
    {
      activity.progressDialog.dismiss();
      error.printStackTrace();
      com.umeng.a.b_2.a(this.activity, "click_get_qrcode");
      System.out.println(">>>." + error.a() + ">>" + error.getMessage());
    }

    public void a(h<String> response)
    {
      try
      {
  				JSONObject wechatJson = new JSONObject(response.a);
  				// getString throws JSONException when the key is missing, which sends control to
  				// the catch below.
  				String qrCode = wechatJson.getString("qrticket");

  				Bitmap qrBitmap = activity.createQrBitmap(qrCode);

  				View qrPopupView = View.inflate(activity, R.layout.pop_wechat_img, null);

  				View closeButton = qrPopupView.findViewById(R.id.down_img);
  				// Clicking the down_img view saves this same bitmap through activity.saveBitmap.
  				closeButton.setOnClickListener(new QrSaveClickListener(this, qrBitmap));

  				// Clicking the popup's window view dismisses it and clears activity.popupWindow.
  				qrPopupView.findViewById(R.id.window).setOnClickListener(new QrPopupDismissListener(this));

  				ImageView imageView = (ImageView)qrPopupView.findViewById(R.id.img);
  				imageView.setImageBitmap(qrBitmap);

  				activity.popupWindow = new PopupWindow(qrPopupView, -1, -1, true);
  				activity.popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
  				activity.popupWindow.showAtLocation(this.anchorView, 17, 0, 0);

  				activity.progressDialog.dismiss();
      }
      catch (JSONException e)
      {
        // The loading indicator is dismissed on this path as well.
        e.printStackTrace();
        activity.progressDialog.dismiss();
        // A reply that isn't JSON or lacks "qrticket" is shown raw as the toast text.
        Toast.makeText(this.activity, response.a, Toast.LENGTH_SHORT).show();
      }
    }
}
