/*
 * Turns each kind of cloud call into a request JSONObject and queues it on the shared
 * SyncFlow.cloudClient. Each request holds a type code, a gid and, depending on the call, a time
 * range or a payload object. The Handler given to the constructor is queued with every request
 * this sender makes. SyncFlow.cloudClient has to exist before any call. A JSONException while
 * building a request is printed, and nothing is queued.
 */
package com.melridor.fit.api.cloud;

import android.os.Handler;
import android.util.Log;

import com.melridor.fit.SyncFlow;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudRequestSender {

    /**
     * CloudClient stores it in handlerQueue at the same index as the request.
     */
    private Handler handler;
    private boolean debugEnabled;
    /**
     * Tag for logMessage, which only writes when debugEnabled is set.
     */
    private String logTag = "MelriDor_Fit_Scale_100";

    public CloudRequestSender(Handler mHandler) {
        handler = mHandler;
        // Starts off, and nothing shown turns it on, so logMessage stays silent.
        debugEnabled = false;
    }

    /**
     * isError picks Log.e over Log.d.
     */
    private void logMessage(String msg, boolean isError) {
        if (debugEnabled) {
            if (isError) {
                Log.e(logTag, msg);
            } else {
                Log.d(logTag, msg);
            }
        }
    }

    //查詢群組使用者資料，依時間
    public void queryGroupTimeRange(String gId, String startTimeStamp, String endTimeStamp) {
        // Type 5003; CloudClient runs weightDataGetTask for it. The timestamps are passed in as
        // given, without parsing.
        try {
            JSONObject obj = new JSONObject();
            obj.put(CloudClient.TYPE, CloudClient.REQUEST_QUERY_GROUP_RANGE_TIME);
            obj.put(CloudClient.DATA_GID, gId);
            obj.put(CloudClient.DATA_START_TIMESTAMP, startTimeStamp);
            obj.put(CloudClient.DATA_END_TIMESTAMP, endTimeStamp);
            SyncFlow.cloudClient.enqueueRequest(obj, handler);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    //上傳體重資料
    public void uploadWeightData(String gId, JSONObject mObject) {
        // Type 5004 with the payload under weightdata; runs sendWeightDataTask.
        try {
            JSONObject obj = new JSONObject();
            obj.put(CloudClient.TYPE, CloudClient.REQUEST_UPLOAD_WEIGHT_DATA);
            obj.put(CloudClient.DATA_GID, gId);
            obj.put(CloudClient.DATA_WEIGHT_DATA, mObject);
            SyncFlow.cloudClient.enqueueRequest(obj, handler);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    //更新體重資料
    public void updateWeightData(String gId, JSONObject mObject) {
        // Type 5005 with the payload under weightdata; CloudClient runs deleteWeightDataTask for
        // this code.
        try {
            JSONObject obj = new JSONObject();
            obj.put(CloudClient.TYPE, CloudClient.REQUEST_UPDATE_WEIGHT_DATA);
            obj.put(CloudClient.DATA_GID, gId);
            obj.put(CloudClient.DATA_WEIGHT_DATA, mObject);
            SyncFlow.cloudClient.enqueueRequest(obj, handler);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    //更新成員設定檔
    public void updateMemberProfiles(String gId, JSONObject mObject) {
        // Type 5006 with the payload under memberprofiles; runs createFamilyMemberTask.
        try {
            JSONObject obj = new JSONObject();
            obj.put(CloudClient.TYPE, CloudClient.REQUEST_UPDATE_MEMBER_PROFILES);
            obj.put(CloudClient.DATA_GID, gId);
            obj.put(CloudClient.DATA_MEMBER_PROFILES, mObject);
            SyncFlow.cloudClient.enqueueRequest(obj, handler);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    //刪除使用者／群組
    public void removeGroup(String gId) {
        // Type 5007 with only the gid; runs getFamilyMembersTask.
        try {
            JSONObject obj = new JSONObject();
            obj.put(CloudClient.TYPE, CloudClient.REQUEST_REMOVE_GROUP);
            obj.put(CloudClient.DATA_GID, gId);
            SyncFlow.cloudClient.enqueueRequest(obj, handler);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    //同步群組資料
    public void syncMemberProfiles(String gId, JSONObject mObject) {
        // Type 5008 with memberprofiles; runs modifyFamilyMembersTask.
        try {
            JSONObject obj = new JSONObject();
            obj.put(CloudClient.TYPE, CloudClient.REQUEST_SYNC_MEMBER_PROFILES);
            obj.put(CloudClient.DATA_GID, gId);
            obj.put(CloudClient.DATA_MEMBER_PROFILES, mObject);
            SyncFlow.cloudClient.enqueueRequest(obj, handler);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    //置換成員設定檔
    public void replaceMemberProfiles(String gId, JSONObject mObject) {
        // Type 5009 with memberprofiles; runs deleteFamilyMembersTask.
        try {
            JSONObject obj = new JSONObject();
            obj.put(CloudClient.TYPE, CloudClient.REQUEST_REPLACE_MEMBER_PROFILES);
            obj.put(CloudClient.DATA_GID, gId);
            obj.put(CloudClient.DATA_MEMBER_PROFILES, mObject);
            SyncFlow.cloudClient.enqueueRequest(obj, handler);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Type 5014 with the gid and the start and end strings; runs getActivityDataTask.
     */
    public void queryRangeData(String gId, String startTimeStamp, String endTimeStamp) {
        try {
            JSONObject obj = new JSONObject();
            obj.put(CloudClient.TYPE, CloudClient.REQUEST_GET_ACTIVITY_DATA);
            obj.put(CloudClient.DATA_GID, gId);
            obj.put(CloudClient.DATA_START_TIMESTAMP, startTimeStamp);
            obj.put(CloudClient.DATA_END_TIMESTAMP, endTimeStamp);
            SyncFlow.cloudClient.enqueueRequest(obj, handler);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Type 5015 with the payload under jobj; runs postFitnessDataTask. It catches every Exception,
     * including one thrown while queueing, and passes it to logMessage, which is silent by
     * default.
     */
    public void uploadJsonData(String gId, JSONObject mObject) {
        try {
            JSONObject obj = new JSONObject();
            obj.put(CloudClient.TYPE, CloudClient.REQUEST_POST_FITNESS_DATA);
            obj.put(CloudClient.DATA_GID, gId);
            obj.put(CloudClient.DATA_JOBJ, mObject);
            SyncFlow.cloudClient.enqueueRequest(obj, handler);
        } catch (Exception e) {
            logMessage(e.toString(), true);
        }
    }

    /**
     * Type 5016 with a time range; runs sleepDataGetTask.
     */
    public void queryRangeByTime(String gId, String startTimeStamp, String endTimeStamp) {
        try {
            JSONObject obj = new JSONObject();
            obj.put(CloudClient.TYPE, CloudClient.REQUEST_GET_SLEEP_DATA);
            obj.put(CloudClient.DATA_GID, gId);
            obj.put(CloudClient.DATA_START_TIMESTAMP, startTimeStamp);
            obj.put(CloudClient.DATA_END_TIMESTAMP, endTimeStamp);
            SyncFlow.cloudClient.enqueueRequest(obj, handler);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Type 5017 with the payload under jobj; runs sleepDataPostTask. It has the same catch-all as
     * uploadJsonData.
     */
    public void uploadJobData(String gId, JSONObject mObject) {
        try {
            JSONObject obj = new JSONObject();
            obj.put(CloudClient.TYPE, CloudClient.REQUEST_SLEEP_DATA_POST);
            obj.put(CloudClient.DATA_GID, gId);
            obj.put(CloudClient.DATA_JOBJ, mObject);
            SyncFlow.cloudClient.enqueueRequest(obj, handler);
        } catch (Exception e) {
            logMessage(e.toString(), true);
        }
    }

    /**
     * Type 5023 with a time range; runs bloodPressureDataGetTask.
     */
    public void queryRangeByDate(String gId, String startTimeStamp, String endTimeStamp) {
        try {
            JSONObject obj = new JSONObject();
            obj.put(CloudClient.TYPE, CloudClient.REQUEST_GET_BP_DATA);
            obj.put(CloudClient.DATA_GID, gId);
            obj.put(CloudClient.DATA_START_TIMESTAMP, startTimeStamp);
            obj.put(CloudClient.DATA_END_TIMESTAMP, endTimeStamp);
            SyncFlow.cloudClient.enqueueRequest(obj, handler);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Type 5024 with the payload under inputData; runs bloodPressureDataPostTask.
     */
    public void submitInputData(String gId, JSONObject mObject) {
        try {
            JSONObject obj = new JSONObject();
            obj.put(CloudClient.TYPE, CloudClient.REQUEST_BP_DATA_POST);
            obj.put(CloudClient.DATA_GID, gId);
            obj.put(CloudClient.DATA_INPUT_DATA, mObject);
            SyncFlow.cloudClient.enqueueRequest(obj, handler);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Type 5025 with inputData; CloudClient maps this code to deleteBloodPressureTask.
     */
    public void submitInputDataAlt(String gId, JSONObject mObject) {
        try {
            JSONObject obj = new JSONObject();
            obj.put(CloudClient.TYPE, CloudClient.REQUEST_BP_DATA_POST_EXTRA);
            obj.put(CloudClient.DATA_GID, gId);
            obj.put(CloudClient.DATA_INPUT_DATA, mObject);
            SyncFlow.cloudClient.enqueueRequest(obj, handler);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Type 5018 with inputData; runs familyDeviceCreateTask.
     */
    public void submitInput(String gId, JSONObject mObject) {
        try {
            JSONObject obj = new JSONObject();
            obj.put(CloudClient.TYPE, CloudClient.REQUEST_FAMILY_DEVICE_CREATE);
            obj.put(CloudClient.DATA_GID, gId);
            obj.put(CloudClient.DATA_INPUT_DATA, mObject);
            SyncFlow.cloudClient.enqueueRequest(obj, handler);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Type 5019 with only the gid and no payload; runs familyDeviceGetTask.
     */
    public void clearData(String gId) {
        try {
            JSONObject obj = new JSONObject();
            obj.put(CloudClient.TYPE, CloudClient.REQUEST_FAMILY_DEVICE_GET);
            obj.put(CloudClient.DATA_GID, gId);
            SyncFlow.cloudClient.enqueueRequest(obj, handler);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Type 5020 with inputData; runs familyDeviceDeleteTask.
     */
    public void submitInputExtra(String gId, JSONObject mObject) {
        try {
            JSONObject obj = new JSONObject();
            obj.put(CloudClient.TYPE, CloudClient.REQUEST_FAMILY_DEVICE_DELETE);
            obj.put(CloudClient.DATA_GID, gId);
            obj.put(CloudClient.DATA_INPUT_DATA, mObject);
            SyncFlow.cloudClient.enqueueRequest(obj, handler);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Type 5021 with inputData; runs activityMetadataUpdateTask.
     */
    public void submitInputExtraAlt(String gId, JSONObject mObject) {
        try {
            JSONObject obj = new JSONObject();
            obj.put(CloudClient.TYPE, CloudClient.REQUEST_ACTIVITY_METADATA_UPDATE);
            obj.put(CloudClient.DATA_GID, gId);
            obj.put(CloudClient.DATA_INPUT_DATA, mObject);
            SyncFlow.cloudClient.enqueueRequest(obj, handler);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Type 5022 with only the gid; runs stepGoalsGetTask.
     */
    public void queryGroup(String gId) {
        try {
            JSONObject obj = new JSONObject();
            obj.put(CloudClient.TYPE, CloudClient.REQUEST_STEP_GOALS_GET);
            obj.put(CloudClient.DATA_GID, gId);
            SyncFlow.cloudClient.enqueueRequest(obj, handler);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }
}
