/*
 * Runnable that turns one activity JSON object into entries and saves them through SyncFlow's
 * shared data manager. It then asks SyncFlow for the blood pressure week, which moves the sync on
 * to its next request.
 */
package com.melridor.fit;

import java.util.ArrayList;

import org.json.JSONObject;

import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.ActivityEntry;

class ActivityDataTask implements Runnable
{
  private final JSONObject activityJson;
  
  ActivityDataTask(JSONObject activityJson)
  {
    this.activityJson = activityJson;
  }
  
  public void run()
  {
    // Parsing sits outside the try, so a parse exception leaves run and the blood pressure request
    // is never made.
    ArrayList<ActivityEntry> activityEntries = FitUtils.parseActivityRecords(this.activityJson);
    try
    {
      SyncFlow.dataManager.saveActivities(activityEntries, EditAction.none);
    }
    catch (Exception e)
    {
      SyncFlow.onUnknownError("onGet_activity_data_for_one_MelriDor_Account()", e, SyncFlow.getContext());
    }
    SyncFlow.requestBloodPressureWeek();
  }
}
