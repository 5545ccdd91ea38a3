package com.melridor.fit.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.ui.adapter.DeviceListItem;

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
   * paramInt indexes deviceList directly, so the list order must match the adapter. Each entry is
   * a HashMap whose "Item" key holds a DeviceListItem.
   */
  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // 536870912 is Intent.FLAG_ACTIVITY_SINGLE_TOP
    if (((DeviceListItem)((HashMap)MyDeviceActivity.deviceList.get(paramInt)).get("Item")).deviceType == DeviceType.Scale100)
    {
      // Scale, Fit_Plus and blood pressure details get the current member id. The three Care
      // detail screens do not.
      this.activity.startActivity(new Intent().setClass(this.activity, FitDeviceDetailActivity.class).putExtra(this.activity.getString(R.string._KEY_CHOICE_MEMBER_), SyncFlow.getCurrentMemberId()).addFlags(536870912));
      return;
    }
    if (((DeviceListItem)((HashMap)MyDeviceActivity.deviceList.get(paramInt)).get("Item")).deviceType == DeviceType.Care)
    {
      this.activity.startActivity(new Intent().setClass(this.activity, CareDeviceDetailActivity.class).addFlags(536870912));
      return;
    }
    if (((DeviceListItem)((HashMap)MyDeviceActivity.deviceList.get(paramInt)).get("Item")).deviceType == DeviceType.CareX)
    {
      this.activity.startActivity(new Intent().setClass(this.activity, CareXDeviceDetailActivity.class).addFlags(536870912));
      return;
    }
    if (((DeviceListItem)((HashMap)MyDeviceActivity.deviceList.get(paramInt)).get("Item")).deviceType == DeviceType.CareOne)
    {
      this.activity.startActivity(new Intent().setClass(this.activity, CareOneDeviceDetailActivity.class).addFlags(536870912));
      return;
    }
    if (((DeviceListItem)((HashMap)MyDeviceActivity.deviceList.get(paramInt)).get("Item")).deviceType == DeviceType.Fit_Plus)
    {
      this.activity.startActivity(new Intent().setClass(this.activity, FitPlusDeviceDetailActivity.class).putExtra(this.activity.getString(R.string._KEY_CHOICE_MEMBER_), SyncFlow.getCurrentMemberId()).addFlags(536870912));
      return;
    }
    // Any other device type falls through, and the click does nothing.
    if (((DeviceListItem)((HashMap)MyDeviceActivity.deviceList.get(paramInt)).get("Item")).deviceType == DeviceType.BloodPressureMonitor)
    {
      this.activity.startActivity(new Intent().setClass(this.activity, BpmDeviceDetailActivity.class).putExtra(this.activity.getString(R.string._KEY_CHOICE_MEMBER_), SyncFlow.getCurrentMemberId()).addFlags(536870912));
      return;
    }
  }
}
