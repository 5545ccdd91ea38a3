package com.melridor.fit;

import java.util.ArrayList;

import org.json.JSONObject;

import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.SleepRecord;

class SleepDataTask
  implements Runnable
{
  private final JSONObject sleepJson;
  
  SleepDataTask(JSONObject sleepJson)
  {
    this.sleepJson = sleepJson;
  }
  
  /**
   * Parses sleep records from the JSON object and saves them through SyncFlow's data manager. A
   * failed save is only reported, and the profile year request that follows still runs.
   */
  public void run()
  {
    // A parse exception here is not caught, so the profile year request is then skipped.
    ArrayList<SleepRecord> sleepEntries = FitUtils.parseSleepRecords(this.sleepJson);
    try
    {
      SyncFlow.dataManager.saveSleeps(sleepEntries, EditAction.none);
    }
    catch (Exception e)
    {
      SyncFlow.onUnknownError("onGet_sleep_data_for_one_MelriDor_Account()", e, SyncFlow.getContext());
    }
    SyncFlow.requestProfileYear();
  }
}
