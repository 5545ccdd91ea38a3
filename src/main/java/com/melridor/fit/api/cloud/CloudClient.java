/*
 * Runs cloud requests one at a time, in arrival order. A request is a JSONObject whose type field
 * picks one of the task Runnables built in the constructor. enqueueRequest appends the request and
 * its Handler to two parallel lists and calls executeNext. When nothing is running, executeNext
 * marks the client busy and starts a minimum-priority thread for the head request's task.
 * onRequestFinished drops the head, clears the busy flag and starts the next request, so the queue
 * only advances when it is called after each started request.
 */
package com.melridor.fit.api.cloud;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.appconfig.server.ServerConfig;
import com.melridor.fit.FitUtils;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;

import java.net.MalformedURLException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.velrenia.net.AnyRestClientWithoutSSL;
import tw.com.velrenia.util.HelperUtil;

public class CloudClient {

    /**
     * Request type codes read by executeNext. The switch there, not the constant name, decides the
     * task: e.g. 5005 runs deleteWeightDataTask and 5007 runs getFamilyMembersTask.
     */
    public static final int REQUEST_UPLOAD_WEIGHT_DATA = 5004;
    public static final int REQUEST_UPDATE_WEIGHT_DATA = 5005;
    public static final int REQUEST_UPDATE_MEMBER_PROFILES = 5006;
    public static final int REQUEST_REMOVE_GROUP = 5007;
    public static final int REQUEST_SYNC_MEMBER_PROFILES = 5008;
    public static final int REQUEST_REPLACE_MEMBER_PROFILES = 5009;
    public static final int REQUEST_GET_ACTIVITY_DATA = 5014;
    public static final int REQUEST_POST_FITNESS_DATA = 5015;
    public static final int REQUEST_GET_SLEEP_DATA = 5016;
    public static final int REQUEST_SLEEP_DATA_POST = 5017;
    public static final int REQUEST_FAMILY_DEVICE_CREATE = 5018;
    public static final int REQUEST_FAMILY_DEVICE_GET = 5019;
    public static final int REQUEST_FAMILY_DEVICE_DELETE = 5020;
    public static final int REQUEST_ACTIVITY_METADATA_UPDATE = 5021;
    public static final int REQUEST_STEP_GOALS_GET = 5022;
    public static final int REQUEST_GET_BP_DATA = 5023;
    public static final int REQUEST_BP_DATA_POST = 5024;
    public static final int REQUEST_BP_DATA_POST_EXTRA = 5025;
    public static final int REQUEST_QUERY_GROUP_RANGE_TIME = 5003;

    /**
     * Keys of a request JSONObject. executeNext needs TYPE; the other keys carry the payload.
     */
    public static final String TYPE = "type";
    public static final String DATA_GID = "gid";
    public static final String DATA_START_TIMESTAMP = "starttime";
    public static final String DATA_END_TIMESTAMP = "endtime";
    public static final String DATA_WEIGHT_DATA = "weightdata";
    public static final String DATA_MEMBER_PROFILES = "memberprofiles";
    public static final String DATA_JOBJ = "jobj";
    public static final String DATA_INPUT_DATA = "inputData";

    /**
     * Parallel lists: index 0 of each holds the request in flight and its Handler. The shown code
     * only changes them together, under this object's lock.
     */
    ArrayList<JSONObject> requestQueue;
    ArrayList<Handler> handlerQueue;
    /**
     * True from the moment a task thread is started until onRequestFinished. While it is true, new
     * requests only wait in the queue.
     */
    private boolean running;

    private final String datedApiPath = "20140613/";
    private final String datedApiPathAlt = "20140704/";
    private final String apiVersionPath = "v20150615/";
    private String connectLogTag = "MelriDor_ConnectServer_Request";
    /**
     * Each task Runnable is created once and reused. Every run wraps the same instance in a fresh
     * Thread, and executeNext starts at most one at a time.
     */
    private Runnable weightDataGetTask;
    private Runnable sendWeightDataTask;
    private Runnable deleteWeightDataTask;
    private Runnable createFamilyMemberTask;
    private Runnable getFamilyMembersTask;
    private Runnable modifyFamilyMembersTask;
    private Runnable deleteFamilyMembersTask;
    private Runnable getActivityDataTask;
    private Runnable postFitnessDataTask;
    private Runnable sleepDataGetTask;
    private Runnable sleepDataPostTask;
    private Runnable familyDeviceCreateTask;
    private Runnable familyDeviceGetTask;
    private Runnable familyDeviceDeleteTask;
    private Runnable activityMetadataUpdateTask;
    private Runnable stepGoalsGetTask;
    private Runnable bloodPressureDataGetTask;
    private Runnable bloodPressureDataPostTask;
    private Runnable deleteBloodPressureTask;
    private Context appContext;
    AnyRestClientWithoutSSL restClient;

    public CloudClient(Context context) {
        requestQueue = new ArrayList<>();
        handlerQueue = new ArrayList<>();
        running = false;
        weightDataGetTask = new WeightDataGetTask(this);
        sendWeightDataTask = new SendWeightDataTask(this);
        deleteWeightDataTask = new DeleteWeightDataTask(this);
        createFamilyMemberTask = new CreateFamilyMemberTask(this);
        getFamilyMembersTask = new GetFamilyMembersTask(this);
        modifyFamilyMembersTask = new ModifyFamilyMembersTask(this);
        deleteFamilyMembersTask = new DeleteFamilyMembersTask(this);
        getActivityDataTask = new GetActivityDataTask(this);
        postFitnessDataTask = new PostFitnessDataTask(this);
        sleepDataGetTask = new SleepDataGetTask(this);
        sleepDataPostTask = new SleepDataPostTask(this);
        familyDeviceCreateTask = new FamilyDeviceCreateTask(this);
        familyDeviceGetTask = new FamilyDeviceGetTask(this);
        familyDeviceDeleteTask = new FamilyDeviceDeleteTask(this);
        activityMetadataUpdateTask = new ActivityMetadataUpdateTask(this);
        stepGoalsGetTask = new StepGoalsGetTask(this);
        bloodPressureDataGetTask = new BloodPressureDataGetTask(this);
        bloodPressureDataPostTask = new BloodPressureDataPostTask(this);
        deleteBloodPressureTask = new DeleteBloodPressureTask(this);
        appContext = context;
        String userAgent = "";
        // The user agent is computed before the client exists and added as a header after
        // initialize.
        userAgent = buildUserAgent(context, "MelriDor Fit");
        String apiUrl = ServerConfig.getCloudServerUrl(context);

        // If any step throws, the error is logged with SyncFlow.currentDeviceId and construction
        // still completes. restClient stays null if its own constructor threw, which setCookie
        // checks for.
        try {
            restClient = new AnyRestClientWithoutSSL(context);
            restClient.initialize(apiUrl);
            restClient.SetTimeout(35);
            restClient.addHeader("User-Agent", userAgent);
        } catch (java.security.KeyManagementException e) {
            HelperUtil.AddLog(SyncFlow.currentDeviceId
                    , "KeyManagementException : " + e.toString());
        } catch (java.security.NoSuchAlgorithmException e) {
            HelperUtil.AddLog(SyncFlow.currentDeviceId
                    , "NoSuchAlgorithmException : " + e.toString());
        } catch (java.net.MalformedURLException e) {
            HelperUtil.AddLog(SyncFlow.currentDeviceId
                    , "MalformedURLException : " + e.toString());
        }
    }

    /**
     * Builds a space-separated identity string. For example, versionCode 12, versionName 1.2.0,
     * SDK 28 and locale en_US end the string in "r12 V1.2.0 (28; en_US)". If the package info
     * lookup fails, nothing has been appended yet, so "" is returned.
     */
    public static String buildUserAgent(Context context, String appName) {
        String r = "";
        try {
            PackageInfo appInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            int revisionNumber = appInfo.versionCode;
            String versionName = appInfo.versionName;
            int n = versionName.length();
            int i = 0;
            while (i < n) {
                if (versionName.substring(i, i + 1).equalsIgnoreCase(".")) {
                    break;
                }
                i++;
            }
            r += "GOLIFEHEALTH";
            r += " " + appName;
            r += " " + context.getApplicationContext().getPackageName();
            r += " " + Build.MODEL;
            r += " " + context.getResources().getString(R.string.app_name);
            r += " r" + revisionNumber;
            r += " V" + versionName;
            r += " (" + String.valueOf(Build.VERSION.SDK_INT);
            r += "; " + Locale.getDefault().toString();
            r += ")";
        } catch (PackageManager.NameNotFoundException e) {
        }
        return r;
    }

    /**
     * Does nothing when restClient was not created; otherwise adds the Cookie header to the one
     * client held here.
     */
    public void setCookie(String cookie) {
        if (this.restClient != null) {
            this.restClient.addHeader("Cookie", cookie);
        }
    }

    /**
     * Synchronized so the two lists grow together and the running check in executeNext cannot
     * interleave with onRequestFinished.
     */
    public synchronized void enqueueRequest(JSONObject object, Handler mHandler) {
        this.requestQueue.add(object);
        this.handlerQueue.add(mHandler);
        this.executeNext();
    }

    /**
     * Not synchronized itself, but both of its callers are, so it runs under this object's lock.
     */
    private void executeNext() {
        Thread task;

        // While a request is running, the new one just waits; onRequestFinished picks it up later.
        if (!this.running) {
            this.running = true;
            task = null;

            try {
                // Only the head request is read. A type outside the REQUEST_ codes starts no
                // thread.
                switch (this.requestQueue.get(0).getInt(CloudClient.TYPE)) {
                    case REQUEST_QUERY_GROUP_RANGE_TIME:
                        task = new Thread(this.weightDataGetTask);
                        break;
                    case REQUEST_UPLOAD_WEIGHT_DATA:
                        task = new Thread(this.sendWeightDataTask);
                        break;
                    case REQUEST_UPDATE_WEIGHT_DATA:
                        task = new Thread(this.deleteWeightDataTask);
                        break;
                    case REQUEST_UPDATE_MEMBER_PROFILES:
                        task = new Thread(this.createFamilyMemberTask);
                        break;
                    case REQUEST_REMOVE_GROUP:
                        task = new Thread(this.getFamilyMembersTask);
                        break;
                    case REQUEST_SYNC_MEMBER_PROFILES:
                        task = new Thread(this.modifyFamilyMembersTask);
                        break;
                    case REQUEST_REPLACE_MEMBER_PROFILES:
                        task = new Thread(this.deleteFamilyMembersTask);
                        break;
                    case REQUEST_GET_ACTIVITY_DATA:
                        task = new Thread(this.getActivityDataTask);
                        break;
                    case REQUEST_POST_FITNESS_DATA:
                        task = new Thread(this.postFitnessDataTask);
                        break;
                    case REQUEST_GET_SLEEP_DATA:
                        task = new Thread(this.sleepDataGetTask);
                        break;
                    case REQUEST_SLEEP_DATA_POST:
                        task = new Thread(this.sleepDataPostTask);
                        break;
                    case REQUEST_FAMILY_DEVICE_CREATE:
                        task = new Thread(this.familyDeviceCreateTask);
                        break;
                    case REQUEST_FAMILY_DEVICE_GET:
                        task = new Thread(this.familyDeviceGetTask);
                        break;
                    case REQUEST_FAMILY_DEVICE_DELETE:
                        task = new Thread(this.familyDeviceDeleteTask);
                        break;
                    case REQUEST_ACTIVITY_METADATA_UPDATE:
                        task = new Thread(this.activityMetadataUpdateTask);
                        break;
                    case REQUEST_STEP_GOALS_GET:
                        task = new Thread(this.stepGoalsGetTask);
                        break;
                    case REQUEST_GET_BP_DATA:
                        task = new Thread(this.bloodPressureDataGetTask);
                        break;
                    case REQUEST_BP_DATA_POST:
                        task = new Thread(this.bloodPressureDataPostTask);
                        break;
                    case REQUEST_BP_DATA_POST_EXTRA:
                        task = new Thread(this.deleteBloodPressureTask);
                        break;
                    default:
                        break;
                }

                if (task != null) {
                    // Priority 1 is Thread.MIN_PRIORITY, the lowest Java thread priority.
                    task.setPriority(1);
                    task.start();
                }
            } catch (JSONException e) {
                HelperUtil.AddLog(
                        SyncFlow.currentDeviceId
                        , "doExecuteQueue JSONException : " + e.toString());
            }
        }
    }

    /**
     * Call once per started request: it removes index 0, so a call on an empty queue throws
     * IndexOutOfBoundsException. running is cleared before executeNext; otherwise executeNext
     * would see the old flag and return without starting anything.
     */
    final synchronized void onRequestFinished() {
        requestQueue.remove(0);
        handlerQueue.remove(0);
        running = false;
        if (requestQueue.size() != 0) {
            executeNext();
        }
    }

    /**
     * Logs to Logcat under connectLogTag and to the FitUtils log, using SyncFlow's context.
     */
    final void logMessage(String msg) {
        Log.d(connectLogTag, msg);
        FitUtils.logMessage(SyncFlow.getContext(), "[" + connectLogTag + "], " + msg);
    }

}
