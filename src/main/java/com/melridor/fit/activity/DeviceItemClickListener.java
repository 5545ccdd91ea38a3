/*
 * Opens the detail screen that matches the tapped device's type in MyDeviceActivity's static
 * deviceItems list. Scale100, Fit_Plus and blood pressure entries also pass the current member id
 * under the _KEY_CHOICE_MEMBER_ string key. Care, CareX and CareOne entries pass no extras.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.ui.data.DeviceStatus;

import java.util.HashMap;

class DeviceItemClickListener
  implements AdapterView.OnItemClickListener
{
  final MyDeviceActivity activity;

  DeviceItemClickListener(MyDeviceActivity paramMyDeviceActivity)
  {
    this.activity = paramMyDeviceActivity;
  }

  /**
   * paramInt indexes deviceItems directly, so the list order must match the adapter. Each entry is
   * a HashMap whose "Item" key holds a DeviceStatus.
   */
  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // 536870912 is Intent.FLAG_ACTIVITY_SINGLE_TOP
    if (((DeviceStatus)((HashMap)MyDeviceActivity.deviceItems.get(paramInt)).get("Item")).status == DeviceType.Scale100)
    {
      // The branches are tested in order and each one returns, so the first matching type wins. A
      // type matched by no branch makes the tap do nothing.
      this.activity.startActivity(new Intent().setClass(this.activity, FitDeviceDetailActivity.class).putExtra(this.activity.getString(R.string._KEY_CHOICE_MEMBER_), SyncFlow.getCurrentMemberId()).addFlags(536870912));
      return;
    }
    if (((DeviceStatus)((HashMap)MyDeviceActivity.deviceItems.get(paramInt)).get("Item")).status == DeviceType.Care)
    {
      // Care detail screens get no member id, unlike the scale, Fit_Plus and monitor screens.
      this.activity.startActivity(new Intent().setClass(this.activity, CareDeviceDetailActivity.class).addFlags(536870912));
      return;
    }
    if (((DeviceStatus)((HashMap)MyDeviceActivity.deviceItems.get(paramInt)).get("Item")).status == DeviceType.CareX)
    {
      this.activity.startActivity(new Intent().setClass(this.activity, CareXDeviceDetailActivity.class).addFlags(536870912));
      return;
    }
    if (((DeviceStatus)((HashMap)MyDeviceActivity.deviceItems.get(paramInt)).get("Item")).status == DeviceType.CareOne)
    {
      this.activity.startActivity(new Intent().setClass(this.activity, CareOneDeviceDetailActivity.class).addFlags(536870912));
      return;
    }
    if (((DeviceStatus)((HashMap)MyDeviceActivity.deviceItems.get(paramInt)).get("Item")).status == DeviceType.Fit_Plus)
    {
      // The member id comes from SyncFlow at tap time, so it follows whichever member is current
      // then.
      this.activity.startActivity(new Intent().setClass(this.activity, FitPlusDeviceDetailActivity.class).putExtra(this.activity.getString(R.string._KEY_CHOICE_MEMBER_), SyncFlow.getCurrentMemberId()).addFlags(536870912));
      return;
    }
    if (((DeviceStatus)((HashMap)MyDeviceActivity.deviceItems.get(paramInt)).get("Item")).status == DeviceType.BloodPressureMonitor)
    {
      // This is the last branch, so any other DeviceType falls through silently.
      this.activity.startActivity(new Intent().setClass(this.activity, BpmDeviceDetailActivity.class).putExtra(this.activity.getString(R.string._KEY_CHOICE_MEMBER_), SyncFlow.getCurrentMemberId()).addFlags(536870912));
      return;
    }
  }
}
