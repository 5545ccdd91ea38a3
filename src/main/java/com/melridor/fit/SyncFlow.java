/*
 * Runs the app's manual and background sync as a static state machine. startSync2 resets shared
 * state and walks the device stages in a fixed order (Care, CareX, CareOne, then the scale) before
 * the cloud stage, and each stage either starts talking to its device or hands over to the next.
 * Device progress arrives through broadcast receivers, scale events through broadcastScaleResult,
 * and cloud answers through callbacks such as onWeightDataDeleted, which chain uploads one after
 * another until markSyncSuccess. All state lives in static fields shared by these paths, and
 * updateProgress turns syncAction or syncStep into a percentage that it broadcasts with the error
 * flags. The alarm slot arrays are also kept here, rebuilt from the device's stored JSON details
 * at each device stage.
 */
package com.melridor.fit;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.melridor.command.PacketBuilder;
import com.melridor.command2.SetupCommands;
import com.melridor.fit.activity.BaseActivity;
import com.melridor.fit.activity.DashboardActivity;
import com.melridor.fit.api.ble.BleController;
import com.melridor.fit.api.ble.BpmConnectionManager;
import com.melridor.fit.api.cloud.CloudClient;
import com.melridor.fit.api.cloud.CloudRequestSender;
import com.melridor.fit.ble.CareProfile;
import com.melridor.fit.ble.CareXProfile;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.constant.CareCommand;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.constant.MeasureSource;
import com.melridor.fit.constant.SettingItem;
import com.melridor.fit.constant.SyncScope;
import com.melridor.fit.constant.UnitSystem;
import com.melridor.fit.constant.UserGender;
import com.melridor.fit.datamodel.OrmDatabaseHelper;
import com.melridor.fit.datamodel.SQLiteDatabaseHelper;
import com.melridor.fit.model.ActivityEntry;
import com.melridor.fit.model.BloodPressureEntry;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.fit.model.DrugPrescription;
import com.melridor.fit.model.HealthDao;
import com.melridor.fit.model.MemberProfile;
import com.melridor.fit.model.SleepRecord;
import com.melridor.fit.model.StepsRecord;
import com.melridor.fit.model.WeightRecord;
import com.melridor.fit.ui.data.Attachment;
import com.norvefen.protocol.ium.IumRecord;
import com.scale.sdk.ScaleSdk;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncFlow {

    static String careFirmwareVersion;
    static String careSerialNumber;
    static String careMacAddress;
    static ArrayList<ActivityEntry> careActivities;
    static ArrayList<SleepRecord> careSleeps;
    static ArrayList<byte[]> carePackets;
    static String careXFirmwareVersion;
    static String careXSerialNumber;
    static String careXMacAddress;
    static ArrayList<ActivityEntry> careXActivities;
    static ArrayList<SleepRecord> careXSleeps;
    static ArrayList<byte[]> careXPackets;
    static String careOneFirmwareVersion;
    static String careOneSerialNumber;
    static String careOneMacAddress;
    static ArrayList<ActivityEntry> pendingCareQueue;
    static ArrayList<SleepRecord> pendingCareOneQueue;
    /**
     * Set only when a sync with scope all starts; updateProgress reports the time elapsed from it
     * when the sync ends, so with any other scope it keeps the value from an earlier run.
     */
    private static long syncStartTime;

    public static HealthDao dataManager = null;
    public static OrmDatabaseHelper ormHelper = null;
    public static SQLiteDatabaseHelper sqliteHelper = null;
    public static SharedPreferences preferences = null;
    public static UnitSystem unitSystem = UnitSystem.Metric;
    /**
     * Set to the gid from UserProfileStore in syncCloudData and passed to the cloud requests
     * below; onFamilyProfilesDeleted reads the gid directly instead of using this field.
     */
    public static String auth_token = "";
    public static CloudClient cloudClient = null;
    public static String pendingMessage = null;
    /** The id the sync log lines are filed under (HelperUtil.AddLog). */
    public static String currentDeviceId = "";
    /** Storage folder that ScaleBleManager.initialize found for the app's files. */
    public static String storagePath = null;

	private static String LOG_TAG = "FitSyncFlow";

	/**
	 * getContext prefers app_context and falls back to this one; it is also cast to Activity and
	 * BaseActivity for UI work, so it must hold an activity when set.
	 */
	private static Context activityContext = null;
    private static Context app_context = null;
	
	/**
	 * Created in syncCloudData with cloudHandler on first use; every request method below
	 * dereferences it, so syncCloudData has to have run first.
	 */
	static CloudRequestSender cloudApi = null;
	static DeviceInfoEntry careDevice = null;
    static DeviceInfoEntry careXDevice = null;
    static DeviceInfoEntry careOneDevice = null;
	/**
	 * Filled in the scale ClearRecord step and reused in the SetSetting step, so those two steps
	 * must run in that order.
	 */
	private static MemberProfile currentMember = null;
	private static Timer syncTimer = null;
	/**
	 * Current step of the Care, CareX, scale or cloud work; updateProgress maps it to a percentage
	 * while syncAction is none.
	 */
	static CareCommand syncStep = CareCommand.none;
    /**
     * Scope of the running sync. Each stage checks it to decide whether to run, and the value none
     * makes syncCloudData record completion instead of uploading.
     */
    private static SyncScope syncMode = SyncScope.none;
	static int syncCounter = 0;
    private static int syncProgress = 0;
    static boolean isSyncing = false;
    static boolean isSyncTimeout = false;
	private static boolean isBleEnabled = false;
	private static boolean isFitScaleError = false;
	private static boolean isInternetError = false;
	private static boolean isSyncComplete = false;
	static SettingItem lastStatus = SettingItem.none;

    /**
     * Number of alarm slots held in the arrays below and written back by toAlarmJsonArray.
     */
    private static int alarmClockCount = 10;
    /**
     * How many leading slots removeExpiredAlarms examines; each device stage sets it just before
     * pruning: 3 or 10 for Care depending on firmware, 10 for CareX and 5 for CareOne.
     */
    private static int alarmCountLimit = 0;
    /**
     * Set alongside alarmCountLimit by each device stage: 3 or 30 for Care, 30 for CareX and 10
     * for CareOne.
     */
    static int syncIntervalLimit = 0;
    static int pendingCount = 0;

    /**
     * Parallel arrays for slots 1 to alarmClockCount, slot n at index n-1. setupAlarmClocks
     * allocates and fills them, so the get and set accessors need it to have run. OnOffDays holds
     * the on flag in bit 7 and the repeat days in bits 6 to 0.
     */
    private static int[] alarmCategories = null;
    private static int[] alarmTimestamps = null;
    private static int[] alarmDatestamps = null;
    private static int[] alarmOnOffDays = null;

	private static boolean isCareError = false;
    static String careStatusText = "";
    static int pendingCounterA = 0;
    static int pendingCounterB = 0;

    private static boolean isCareXError = false;
    static String lastErrorText = "";
    static int pendingSlotA = 0;
    static int pendingSlotB = 0;

    private static boolean isCareOneError = false;
    static String careOneStatusText = "";
    static int pendingIndexA = 0;
    static boolean pendingEnabledA = false;
    static boolean pendingAddedA = false;

	/**
	 * Step of the CareOne command sequence; while it is not none, updateProgress uses it instead
	 * of syncStep.
	 */
	static SyncStep syncAction = SyncStep.none;
	/**
	 * Created when the class loads, so it is bound to the looper of that thread; the CareOne
	 * timeout and the delayed scale time request both run there.
	 */
	static Handler mainHandler = new Handler();
	/**
	 * Index of the next scale record to request; each scale stage starts it at 1.
	 */
	private static int bleRecordIndex = 1;
	/**
	 * User slot on the scale, read from the device details; the scale stage runs only for values 1
	 * to 4.
	 */
	private static long scale100Id = 0;
    private static String lastSyncNote = "";

    /**
     * Each receiver is registered when its device stage starts and unregistered in clearSyncState.
     */
    private static BroadcastReceiver care_receiver = new CareReceiver();
    private static BroadcastReceiver careX_receiver = new CareXReceiver();
    private static BroadcastReceiver careOne_DATA_receiver = new CareOneDataReceiver();
    /**
     * Posted five seconds after each CareOne time sync command; sendTimeSync removes any earlier
     * posting first.
     */
    static Runnable syncTimeoutTask = new CareOneSyncTimeoutTask();
    /**
     * Receives the result of the AccountManager.getAuthToken call started in syncCloudData.
     */
    private static AccountManagerCallback<Bundle> authCallback = new CookieCallback();
	private static Handler cloudHandler = new ResponseHandler();
	/**
	 * Product line whose activity or sleep records are being uploaded; the upload callbacks step
	 * it CARE, CAREONE, CAREX and back to CARE.
	 */
	private static String pendingStatusText = "";

	public static void setActivityContext(Context context) {
		activityContext = context;
	}

    public static void setAppContext(Context context) {
        app_context = context;
    }

    /**
     * Returns null when neither context has been set, so one of the setters must run before a sync
     * starts.
     */
    public static Context getContext() {
        return app_context != null ? app_context : (activityContext != null ? activityContext : null);
    }
	
	/**
	 * Returns the dashboard's selected member id when there is one; otherwise it indexes the
	 * unsynced member list with the value stored under LastMember, falling back to 1. Opens
	 * dataManager on first use as a side effect.
	 */
	public static long getCurrentMemberId() {

		// Returned unchanged when there is no context or no unsynced member.
		long memberId = 1;
		
		if(DashboardActivity.selectedMember == null) {
			
			if(getContext() != null) {

				if(dataManager == null) {
					dataManager = new HealthDao(getContext());
					dataManager.open();
				}
				
				ArrayList<MemberProfile> members = dataManager.getUnsyncedMembers();
				
				if(members.size() > 0) {
					SharedPreferences LastMember = getContext().getSharedPreferences("LastMember",android.content.Context.MODE_MULTI_PROCESS);
					long longMember = LastMember.getLong("LastMember", 0);
					// The stored long is narrowed to int and used directly as a list index.
					int lastMember = (int)longMember;

					// An index past the end selects the first member: with three members a stored
					// 5 gives members.get(0), while a stored 2 gives members.get(2).
					if(lastMember > members.size()-1) {
						memberId = members.get(0).getMemberId();
					}
					else
						memberId = members.get(lastMember).getMemberId();
				}
			}
		}
		else {
			memberId = DashboardActivity.selectedMember.memberId;
		}
		return memberId;
	}
	
	/**
	 * Loads the member for getCurrentMemberId, falling back to member 1 and then to null when
	 * neither exists.
	 */
	public static MemberProfile getCurrentMember() {

		MemberProfile currentMember = null;
		
		if(DashboardActivity.selectedMember == null) {

			long memberId = getCurrentMemberId();
			
			// dataManager is opened by getCurrentMemberId when a context is set, and this lookup
			// relies on that.
			ArrayList<MemberProfile> members = dataManager.getMembersById(memberId);

			if(members.size() > 0)
				currentMember = members.get(0);
			else {
				ArrayList<MemberProfile> defaultMembers = dataManager.getMembersById(1);
				
				if(defaultMembers.size() > 0)
					currentMember = defaultMembers.get(0);
			}
		}
		else {
			currentMember = DashboardActivity.selectedMember;
		}
		
		return currentMember;
	}

	/**
	 * The isInitialized flag keeps repeated sync starts from initializing the scale manager again.
	 */
	public static void initScaleService() {
        if(ScaleBleManager.isInitialized == false)
            ScaleBleManager.initialize(getContext());
	}

    /**
     * Same guard for the blood pressure monitor connection manager.
     */
    public static void initBleService() {
        if (BpmConnectionManager.initialized == false) {
            BpmConnectionManager.init(getContext());
        }
    }

	private static final String SCALE_BROATCAST_STRING = "SCALE_BROATCAST_STRING";
	
	/**
	 * Feeds a scale event into the sync state machine first and only then rebroadcasts it, so
	 * receivers of SCALE_BROATCAST_STRING see syncStep as it is after this event was handled.
	 */
	public static void broadcastScaleResult(int action, String result, byte[] data) {
		logSyncMessage("DataFromScale(), result = " + result);
        handleScaleCommand(action, result, data);

		Attachment attachment = new Attachment();
		// The action code, result string and raw bytes travel as the attachment's id, name and
		// data, under one string used both as intent action and extra key.
		attachment.id = action;
		attachment.name = result;
		attachment.data = data;

        if(getContext() != null) {
            Intent Scale_intent = new Intent(SCALE_BROATCAST_STRING)
                    .putExtra(SCALE_BROATCAST_STRING, attachment);
            getContext().sendBroadcast(Scale_intent);
        }
	}

	/**
	 * Actions the Care receiver listens to: disconnect, service failure, battery data and data
	 * available. The CareX filter below follows the same pattern with its own action names.
	 */
	private static IntentFilter careIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Action_Care_Device_Disconnected");
		intentFilter.addAction("Action_Care_Services_failed");
		intentFilter.addAction("Action_Care_Battery_DATA");
		intentFilter.addAction("Action_Care_DATA_Available");

		return intentFilter;
	}

    private static IntentFilter careXIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Action_Care_X_Device_Disconnected");
        intentFilter.addAction("Action_Care_X_Services_failed");
        intentFilter.addAction("Action_Care_X_Battery_DATA");
        intentFilter.addAction("Action_Care_X_DATA_Available");

        return intentFilter;
    }

    /**
     * CareOne has two data actions and no battery action.
     */
    private static IntentFilter careOneIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Action_CareOne_Device_Disconnected");
        intentFilter.addAction("Action_CareOne_Services_failed");
        intentFilter.addAction("Action_CareOne_DATA_Available_2");
        intentFilter.addAction("Action_CareOne_DATA_Available_4");

        return intentFilter;
    }

    /**
     * Starts a sync for the given scope or, if one is already running, only rebroadcasts its
     * progress. With Bluetooth off the step is set to failed and no stage, cloud included, is
     * started.
     */
    public static void startSync2(SyncScope target) {
		if(isSyncing == false) {
            logSyncMessage("startSync(), mIsSyncing = false");
			// Must run first: it sets isSyncing, starts the one-second timer and opens
			// dataManager, which the stages query.
			resetSyncState(target);

            if(target == SyncScope.all)
                syncStartTime = System.currentTimeMillis(); // start time of the dashboard progress bar

			if(isBluetoothEnabled()) {
                logSyncMessage("startSync(), mIsBleEnabled = true");
                isBleEnabled = true;
                startCareSync();
            } else {
                isBleEnabled = false;
                syncStep = CareCommand.failed;
            }
		} else {
			updateProgress();
		}
	}
	
	public static SyncStep getSyncAction() {
		return syncAction;
	}

	/**
	 * Replaces both pending lists with new empty ones and clears the pending index and its two
	 * flags.
	 */
	static void resetSyncLists() {
        pendingCareQueue = new ArrayList<>();
        pendingCareOneQueue = new ArrayList<>();
        pendingEnabledA = false;
        pendingAddedA = false;
        pendingIndexA = 0;
	}

    /**
     * Starts the CareOne command sequence by writing the current time to the device. Any earlier
     * timeout posting is removed first so only one is pending, and the new one fires after 5000 ms
     * unless it is removed again.
     */
    private static void sendTimeSync() {
        mainHandler.removeCallbacks(syncTimeoutTask);
        // Setting syncAction makes updateProgress report 5 for this step instead of using
        // syncStep.
        syncAction = SyncStep.syncTime;
        BleController.writeFuncCommand(SetupCommands.setClock(new Date()));
        mainHandler.postDelayed(syncTimeoutTask, 5000);
    }

    /**
     * True only when a context exists and its adapter is present and enabled; hardware without
     * Bluetooth gives a null adapter and therefore false.
     */
    private static boolean isBluetoothEnabled() {
        if (getContext() != null) {
            final BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) return true;
        }
        return false;
    }

    /**
     * First device stage, for scopes all, backgroundSync and careAndCloud. It picks the current
     * member's first Care device not marked for delete, or hands over to startCareXSync when there
     * is none. When it starts the device, it returns after registering the receiver and setting
     * CareGetBattery; it does not move on to CareX itself.
     */
    private static void startCareSync() {
        if(syncMode == SyncScope.all || syncMode == SyncScope.backgroundSync || syncMode == SyncScope.careAndCloud) {
            careDevice = null;
            ArrayList<DeviceInfoEntry> deviceList = dataManager.getUnsyncedDevices(getCurrentMemberId());

            boolean isFoundCareDevice = false;
            for(int i = 0; i < deviceList.size(); i++)  {
                DeviceInfoEntry deviceEntry = deviceList.get(i);

                if(deviceEntry.productLine.equals("MelriDor_CARE")
                        && deviceEntry.modifyState != EditAction.delete ) {
                    careDevice = deviceEntry;
                    isFoundCareDevice = true;
                    break;
                }
            }

            // The alarm arrays must be rebuilt from the device's details before
            // configureCareAlarmLimit, which prunes expired slots in them.
            if(isFoundCareDevice) {
                setupAlarmClocks(careDevice); // 還原device中的鬧鐘資料
                mergeAlarmReminders(careDevice); // 還原device中的用藥提醒資料
                configureCareAlarmLimit(); // 設定鬧鐘數量(含服藥提醒)限制與鬧鐘同步狀態上限
                // A profile that is not ready counts as a Care error, and the flow moves on to
                // CareX.
                if(CareProfile.profile.isReady()) {
                    logSyncMessage("startSync(), DoSyncDeviceCare()");
                    getContext().registerReceiver(care_receiver, careIntentFilter());
                    syncStep = CareCommand.CareGetBattery;
                    PacketBuilder.resetFitLibrary();
                } else {
                    onCareSyncError2();
                }
            } else {
                startCareXSync();
            }
        } else {
            startCareXSync();
        }
    }

    /**
     * Same shape as startCareSync for CareX devices with scope careXAndCloud; the alarm limit is
     * always ten slots, and the next stage is startCareOneSync.
     */
    static void startCareXSync() {
        if(syncMode == SyncScope.all || syncMode == SyncScope.backgroundSync || syncMode == SyncScope.careXAndCloud) {
            careXDevice = null;
            ArrayList<DeviceInfoEntry> deviceList = dataManager.getUnsyncedDevices(getCurrentMemberId());

            boolean isFoundCareXDevice = false;
            for(int i = 0; i < deviceList.size(); i++)  {
                DeviceInfoEntry deviceEntry = deviceList.get(i);

                if(deviceEntry.productLine.equals("MelriDor_CAREX") && deviceEntry.modifyState != EditAction.delete) {
                    careXDevice = deviceEntry;
                    isFoundCareXDevice = true;
                    break;
                }
            }

            if(isFoundCareXDevice) {
                setupAlarmClocks(careXDevice); // 還原device中的鬧鐘資料
                mergeAlarmReminders(careXDevice); // 還原device中的用藥提醒資料
                configureCareXAlarms(); // 設定鬧鐘數量(含服藥提醒)限制與鬧鐘同步狀態上限

                if (CareXProfile.profile.isReady()) {
                    logSyncMessage("startSync(), DoSyncDeviceCareX()");
                    getContext().registerReceiver(careX_receiver, careXIntentFilter());
                    syncStep = CareCommand.CareGetBattery;
                    PacketBuilder.resetSecondaryLibrary();
                } else {
                    onCareXSyncError2();
                }
            } else {
                startCareOneSync();
            }
        } else {
            startCareOneSync();
        }
    }

    /**
     * CareOne stage for scope careOneAndCloud. Unlike the other two it is gated on
     * BleController.isConnectionReady and starts with sendTimeSync, so its progress is tracked
     * through syncAction.
     */
    static void startCareOneSync() {
        //sync CareOne data
        if(syncMode == SyncScope.all || syncMode == SyncScope.backgroundSync || syncMode == SyncScope.careOneAndCloud) {
            careOneDevice = null;
            ArrayList<DeviceInfoEntry> deviceList = dataManager.getUnsyncedDevices(getCurrentMemberId());

            boolean isFoundDevice = false;
            for(int i = 0; i < deviceList.size(); i++)  {
                DeviceInfoEntry deviceEntry = deviceList.get(i);

                if(deviceEntry.productLine.equals("MelriDor_CAREONE") && deviceEntry.modifyState != EditAction.delete) {
                    careOneDevice = deviceEntry;
                    isFoundDevice = true;
                    break;
                }
            }

            if(isFoundDevice) {
                setupAlarmClocks(careOneDevice); // 還原device中的鬧鐘資料
                mergeAlarmReminders(careOneDevice); // 還原device中的用藥提醒資料
                configureCareOneAlarms(); // 設定鬧鐘數量(含服藥提醒)限制與鬧鐘同步狀態上限

                if (BleController.isConnectionReady()) {
                    logSyncMessage("startSync(), DoSyncDeviceCareOne()");
                    getContext().registerReceiver(careOne_DATA_receiver, careOneIntentFilter());
                    sendTimeSync();
                } else {
                    onCareOneSyncError2();
                }
            } else {
                startFitScaleSync();
            }
        } else {
            startFitScaleSync();
        }
    }

    /**
     * Scale stage, for scopes all and fitScaleAndCloud only, so a backgroundSync skips the scale.
     * It reads the user slot from the first Scale100 device whose details parse as JSON; a device
     * whose details fail to parse is passed over.
     */
    static void startFitScaleSync() {
        //sync scale data
        if(syncMode == SyncScope.all || syncMode == SyncScope.fitScaleAndCloud) {
            bleRecordIndex = 1;
            scale100Id = 0;

            ArrayList<DeviceInfoEntry> deviceList = dataManager.getUnsyncedDevices(getCurrentMemberId());

            for(int i = 0; i < deviceList.size(); i++)  {
                if(deviceList.get(i).deviceType == DeviceType.Scale100) {
                    try {
                        JSONObject jsonDetails = new JSONObject(deviceList.get(i).details);
                        // A missing key gives 0, which fails the 1 to 4 check below and skips the
                        // scale.
                        scale100Id = jsonDetails.optInt("scale100id", 0);
                        break;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (scale100Id >= 1 && scale100Id <= 4) {
                initScaleService();
                bleRecordIndex = 1;

                // A connected scale goes straight to setting its clock; otherwise scanning starts,
                // and handleScaleCommand sends the clock request after Action_Services_Available.
                if(ScaleBleManager.isConnected) {
                    logSyncMessage("startSync(), DoSyncDeviceScale()");
                    syncStep = CareCommand.ScalesSetUTCTime;
                    // Seconds since the epoch, narrowed to int and widened back to long.
                    ScaleBleManager.requestSetUtcTime((long) (int) (new Date().getTime() / 1000));
                } else {
                    syncStep = CareCommand.ScalesConnecting;
                    ScaleBleManager.startScanning();
                }
            } else {
                continueSyncFlow();
            }

        } else {
            continueSyncFlow();
        }
    }

    /**
     * Hands over to the cloud stage for every scope except bpmAndCloud; in that scope
     * insertBPRecordIntoDatabase calls syncCloudData after storing the readings.
     */
    private static void continueSyncFlow() {
        //sync cloud data
        if(syncMode != SyncScope.bpmAndCloud) {
            if(syncMode == SyncScope.all){
                syncCloudData();
            } else {
                syncCloudData();
            }
        }
    }

    /**
     * Starts the cloud upload by fetching a fresh auth token; the work continues in authCallback.
     * With scope none, as after clearSyncState, it only records the end: a failed step stays
     * failed and any other becomes success.
     */
    private static void syncCloudData() {
        if(syncMode != SyncScope.none) {
            // Skipped while syncStep is already CloudSync; this method itself never sets that
            // step.
            if(syncStep != CareCommand.CloudSync) {
                if (cloudApi == null) {
                    cloudApi = new CloudRequestSender(cloudHandler);
                }

                String gid = UserProfileStore.getGid(getContext());

                // Without a gid no request is made and syncStep is left as it was.
                if (gid != null) {
                    auth_token = gid;

                    AccountManager AM = AccountManager.get(getContext());

                    // The cached token of the first account of this type is invalidated so that
                    // getAuthToken has to fetch a new one; with a null handler the callback runs
                    // on the main thread.
                    AM.invalidateAuthToken("com.goyourlife.wsfms", AM.peekAuthToken(AM.getAccountsByType("com.goyourlife.wsfms")[0], ""));
                    AM.getAuthToken(AM.getAccountsByType("com.goyourlife.wsfms")[0], "", false, authCallback, null);
                }
            }
        } else {
            if(syncStep == CareCommand.failed)
                syncStep = CareCommand.failed;
            else
                syncStep = CareCommand.success;

            isSyncComplete = true;
        }
    }

    /**
     * Puts every flag back to its start value for a new run; isSyncing becomes true, so startSync2
     * refuses a second run until clearSyncState.
     */
    private static void resetSyncState(SyncScope target) {
        syncMode = target;
        syncStep = CareCommand.none;
        syncAction = SyncStep.none;

        syncCounter = 0;
        syncProgress = 0;
        isSyncing = true;
        isSyncTimeout = false;
        isBleEnabled = false;
        isCareError = false;
        isCareXError = false;
        isCareOneError = false;
        isFitScaleError = false;
        isInternetError = false;
        isSyncComplete = false;
        syncTimer = new Timer();
        // Fires every second from now, once the flags above are set: a first tick before them would report a stopped
        // sync. Only clearSyncState cancels the timer.
        syncTimer.scheduleAtFixedRate(new SyncTimeoutTask(), 0, 1000); //start a timer, occurs every second

        // Opened after the flags are set, because the stages that follow query it.
        if(dataManager == null) {
            dataManager = new HealthDao(getContext());
            dataManager.open();
        }
    }

    /**
     * Public way to end a sync; it clears all state and unregisters the receivers.
     */
    public static void stopSync() {
        clearSyncState();
    }

    /**
     * Resets the same fields as resetSyncState but leaves isSyncing false and the scope none, so a
     * later syncCloudData call records completion instead of uploading.
     */
    static void clearSyncState() {
        syncMode = SyncScope.none;
        syncStep = CareCommand.none;
        syncAction = SyncStep.none;
        syncCounter = 0;
        syncProgress = 0;
        if(syncTimer != null)
            syncTimer.cancel();
        syncTimer = null;
        isSyncing = false;
        isSyncTimeout = false;
        isBleEnabled = false;
        isCareError = false;
        isCareXError = false;
        isCareOneError = false;
        isFitScaleError = false;
        isInternetError = false;
        isSyncComplete = false;

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and that exception is swallowed here, for each receiver on its own.
        for (BroadcastReceiver receiver : new BroadcastReceiver[] {care_receiver, careX_receiver, careOne_DATA_receiver}) {
            try {
                getContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    // Maps the current step to a progress value and broadcasts the sync state
    static void updateProgress() {
        // While syncAction is not none the CareOne table below decides the value and the syncStep
        // table is skipped; an action outside the listed cases keeps the previous value.
        if(getSyncAction() != SyncStep.none){
            switch(syncAction) {
                case none:
                    syncProgress = 0;
                    break;
                case syncTime:
                    syncProgress = 5;
                    break;
                case setUserInfo:
                case setAlarm:
                case setStepsTarget:
                    syncProgress = 10;
                    break;
                case setUnitInfo:
                case setIdleAlert:
                case setAntiLost:
                case setHand:
                    syncProgress = 15;
                    break;
                case getBasicInfo:
                case getSerialNumber:
                case getMacAddr:
                    syncProgress = 20;
                    break;
                case healthStart:
                    syncProgress = 25;
                    break;
                case healthFinish:
                    syncProgress = 60;
                    break;
                case healthSportTodayBegin:
                case healthSportTodayEnd:
                    syncProgress = 30;
                    break;
                case healthSleepTodayBegin:
                case healthSleepTodayEnd:
                    syncProgress = 35;
                    break;
                case healthSportHistoryBegin:
                case healthSportHistoryEnd:
                    syncProgress = 40;
                    break;
                case healthSleepHistoryBegin:
                case healthSleepHistoryEnd:
                    syncProgress = 50;
                    break;
                default:
                    break;
            }
        }

        // Steps of the other stages; steps not listed, such as ScalesConnecting, keep the previous
        // value.
        if(getSyncAction() == SyncStep.none) {
            switch(syncStep) {
                case CareGetBattery:
                    syncProgress = 5;
                    break;
                case CareSynctime:
                    syncProgress = 10;
                    break;
                case CareSetting_SetUserInformation:
                case CareSetting_SetAlarm:
                    syncProgress = 15;
                    break;
                case CareSetting_SetStepsTarget:
                case CareSetting_SetSystemUnit:
                    syncProgress = 20;
                    break;
                case CareUpdate_Setting:
                    syncProgress = 25;
                    break;
                case CareGetFitnessData:
                    syncProgress = 30;
                    break;
                case CareClearFitnessData:
                    syncProgress = 40;
                    break;
                case CareWriteFitnessDataToDB:
                    syncProgress = 45;
                    break;
                case CareGetPeripheral_FirmwareVersion:
                case CareGetPeripheral_SerialNumber:
                case CareGetPeripheral_MacAddress:
                    syncProgress = 55;
                    break;
                case CareWriteDeviceInfoToDB:
                    syncProgress = 60;
                    break;
                case ScalesSetUTCTime:
                    syncProgress = 65;
                    break;
                case ScalesReadRecord:
                    syncProgress = 70;
                    break;
                case ScalesClearRecord:
                    syncProgress = 80;
                    break;
                case ScalesSetSetting:
                    syncProgress = 85;
                    break;
                case CloudSync:
                    syncProgress = 90;
                    break;
                // Runs on every call while the sync sits in failed or success. syncProgress still
                // holds the value of the last step reported, so a failure during ScalesReadRecord
                // records the reason "error:70", while a run that reached CloudSync at 90 records
                // no reason.
                case failed:
                case success:
                    if(syncStep == CareCommand.success) {
                        com.umeng.a.b_2.a(getContext(), "manually_sync_success_duration", System.currentTimeMillis() - DashboardActivity.manualSyncStartTime);
                        DashboardActivity.manualSyncStartTime = 0;
                    }

                    com.umeng.a.b_2.a(getContext(), "dashboard_progress_bar_duration", System.currentTimeMillis() - syncStartTime);

                    if(syncProgress != 90) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("reason", "error:"+syncProgress);
                        com.umeng.a.b_2.a(getContext(), "manually_sync_failure_reason", map);
                    }

                    // Set after the check so that the recorded reason shows where the sync
                    // stopped.
                    syncProgress = 100;

                    // activityContext is cast to Activity here, so it must hold an activity.
                    if(activityContext != null)
                        new QzoneStepSync((Activity)activityContext).sync();
                    break;
                default:
                    break;
            }
        }

        // Receivers get the percentage plus each flag under its own extra key.
        Intent sync_flow_intent = new Intent("_SYNC_FLOW_BROADCAST_");
        sync_flow_intent.putExtra("_SYNC_FLOW_PROGRESS_", syncProgress);
        sync_flow_intent.putExtra("_SYNC_FLOW_IS_SYNCING_", isSyncing);
        sync_flow_intent.putExtra("_SYNC_FLOW_IS_SYNC_TIMEOUT_", isSyncTimeout);
        sync_flow_intent.putExtra("_SYNC_FLOW_IS_BLE_ENABLED_", isBleEnabled);
        sync_flow_intent.putExtra("_SYNC_FLOW_IS_CARE_ERROR_", isCareError);
        sync_flow_intent.putExtra("_SYNC_FLOW_IS_CAREX_ERROR_", isCareXError);
        sync_flow_intent.putExtra("_SYNC_FLOW_IS_CAREONE_ERROR_", isCareOneError);
        sync_flow_intent.putExtra("_SYNC_FLOW_IS_FIT_SCALE_ERROR_", isFitScaleError);
        sync_flow_intent.putExtra("_SYNC_FLOW_IS_INTERNET_ERROR_", isInternetError);
        sync_flow_intent.putExtra("_SYNC_FLOW_IS_SYNC_COMPLETE_", isSyncComplete);

        if(getContext() != null) {
            getContext().sendBroadcast(sync_flow_intent);
        }

        logSyncMessage("progress = " + syncProgress
                + ", isSyncing = " + isSyncing
                + ", isSyncTimeout = " + isSyncTimeout
                + ", isBleEnabled = " + isBleEnabled
                + ", isCareError = " + isCareError
                + ", isCareXError = " + isCareXError
                + ", isCareOneError = " + isCareOneError
                + ", isFitScaleError = " + isFitScaleError
                + ", isInternetError = " + isInternetError
                + ", isSyncComplete = " + isSyncComplete);
    }

    /**
     * Drives the scale part of the sync from scale events and ignores them unless a sync is
     * running. The usual order is services available, set UTC time, read records one by one, clear
     * records, send the member's settings, then continue to the cloud stage; connection failures
     * either rescan or end the stage.
     */
    private static void handleScaleCommand(int action, String result, byte[] data) {
        logSyncMessage("enter onReceiveCommand(), action = " + action + ", result = " + result);
        boolean syncing = isSyncing;

        try {
            if(syncing) {
                if(result.equals("Action_Services_Available")) {
                    logSyncMessage("onReceiveCommand, Scale_Service.ACTION_SERVICES_AVAILABLE");
                    syncStep = CareCommand.ScalesConnected;
                    // The time request goes three seconds later, without blocking the main thread.
                    // The step is checked again then, so a step changed during the wait is not
                    // overwritten by the time request.
                    mainHandler.postDelayed(new Runnable() {
                        public void run() {
                            if(syncStep == CareCommand.ScalesConnected) {
                                syncStep = CareCommand.ScalesSetUTCTime;
                                ScaleBleManager.requestSetUtcTime((long) (int) (new Date().getTime() / 1000L));
                            }
                        }
                    }, 3000L);
                } else if(result.equals("Action_Services_failed")) {
                    logSyncMessage("onReceiveCommand, Scale_Service.ACTION_SERVICES_FAILED");
                    showStatusMessage("Scale_Service.ACTION_SERVICES_FAILED", getContext());

                    // A first data byte of 1 restarts scanning; any other value ends the scale
                    // stage with an error, and the flow continues to the cloud.
                    if(data[0] == 1) {
                        syncStep = CareCommand.ScalesConnecting;
                        ScaleBleManager.startScanning();
                    } else {
                        onScaleSyncError();
                    }
                } else if(result.equals("Action_Device_Disconnected")) {
                    logSyncMessage("onReceiveCommand, Scale_Service.ACTION_DEVICE_DISCONNECTED");
                    showStatusMessage("Scale_Service.ACTION_DEVICE_DISCONNECTED", getContext());

                    if(data[0] == 1) {
                        syncStep = CareCommand.ScalesConnecting;
                        ScaleBleManager.startScanning();
                    } else {
                        onScaleSyncError();
                    }
                } else if(result.equals("Action_Scan_Timeout")) {
                    logSyncMessage("onReceiveCommand, Scale_Service.ACTION_SCAN_TIMEOUT");
                    onScaleSyncError();
                } else if(result.equals("Action_DATA_Available")) {
                    logSyncMessage("onReceiveCommand, Scale_Service.ACTION_DATA_AVAILABLE");

                    switch(action) {
                        // The payload for action 4097 is shown as US-ASCII text; on an encoding
                        // error an empty text is shown.
                        case 4097: {
                            String text;
                            try {
                                text = new String(data, "US-ASCII");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                text = "";
                            }
                            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        case 4102:
                            // Records are read one at a time from bleRecordIndex, starting at 1. A
                            // null record or a recordNo of 0 marks the end, and the stored records
                            // are then cleared.
                            if(syncStep == CareCommand.ScalesReadRecord) {
                                // Logs each byte as an unsigned value, so a byte of -1 appears as
                                // 255.
                                String captureMessage = "";
                                for(int i = 0; i < data.length; i++) {
                                    int value = data[i] & 0xff;
                                    captureMessage = captureMessage + value + " ";
                                }
                                logSyncMessage("syncStep = emSyncStep.ScalesReadRecord, captureMessage = " + captureMessage);

                                com.melridor.fit.ui.data.WeightRecord record = FitUtils.parseWeightPacket(data);

                                if(record != null && record.recordNo != 0) {
                                    logSyncMessage("RecData = " + record.toString());

                                    // Each record is saved for the current member with source
                                    // scale100, and the selected member's weight is set to it.
                                    WeightRecord weightRecord = new WeightRecord();
                                    weightRecord.memberId = getCurrentMemberId();
                                    weightRecord.timestamp = record.date;
                                    weightRecord.weight = record.weight;
                                    weightRecord.inputSource = MeasureSource.scale100;
                                    dataManager.saveWeight(weightRecord, EditAction.modify);

                                    if(DashboardActivity.selectedMember != null) {
                                        DashboardActivity.selectedMember.weight = weightRecord.weight;
                                        MemberProfile member = DashboardActivity.selectedMember;
                                        dataManager.updateMember(member, EditAction.modify);
                                    }

                                    logSyncMessage("Insert new weight, memberID = " + weightRecord.memberId + ", weight = " + weightRecord.weight);
                                    // After the record at index 9 the index becomes 10, so the
                                    // pause is 2000 ms; after index 10 it becomes 11 and the pause
                                    // is 200 ms.
                                    bleRecordIndex++;

                                    // pause longer after every tenth record
                                    if(bleRecordIndex % 10 == 0) {
                                        // The sleep blocks whichever thread delivered this event;
                                        // an interruption ends the scale stage through the catch
                                        // below.
                                        Thread.sleep(2000L);
                                    } else {
                                        Thread.sleep(200L);
                                    }

                                    syncStep = CareCommand.ScalesReadRecord;
                                    ScaleBleManager.requestUserRecord((int) scale100Id, bleRecordIndex);
                                } else {
                                    syncStep = CareCommand.ScalesClearRecord;
                                    logSyncMessage("syncStep = emSyncStep.ScalesClearRecord");

                                    // Which slot is cleared depends on ScaleSdk.useNextUserId:
                                    // with slot 2, a true result clears slot 3.
                                    if(ScaleSdk.useNextUserId()) {
                                        ScaleBleManager.requestClearUserRecord((int) (scale100Id + 1L));
                                        break;
                                    }
                                    ScaleBleManager.requestClearUserRecord((int) scale100Id);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } else if(result.equals("Action_OK")) {
                    logSyncMessage("onReceiveCommand, Scale_Service.ACTION_OK");

                    // Action_OK completes whichever request syncStep names: the clock is followed
                    // by the first record read at index 1, the clear by the settings, and the
                    // settings by the end of the scale stage.
                    if(syncStep == CareCommand.ScalesSetUTCTime) {
                        syncStep = CareCommand.ScalesReadRecord;
                        ScaleBleManager.requestUserRecord((int) scale100Id, bleRecordIndex);
                    } else if(syncStep == CareCommand.ScalesClearRecord) {
                        // Kept in the field because the SetSetting branch below uses it when its
                        // Action_OK arrives.
                        currentMember = getCurrentMember();

                        // With no member nothing is sent and syncStep stays ScalesClearRecord.
                        if(currentMember != null) {
                            int age = FitUtils.calculateAge(currentMember.birthday);
                            // Female maps to 0, male to 1 and any other gender to 3.
                            int genderCode = 0;

                            if(currentMember.gender != UserGender.female) {
                                if(currentMember.gender == UserGender.male) {
                                    genderCode = 1;
                                } else {
                                    genderCode = 3;
                                }
                            }

                            // height as four ASCII digits, e.g. "170.5" -> '1','7','0','5'
                            byte[] heightBytes = new byte[4];
                            String heightText = AppConfig.weightFormat.format(currentMember.height);

                            // Imperial height is sent as feet and inches: 170 cm is about 66.9
                            // inches, 5 feet and 6 inches, so with two-digit parts the text is
                            // "0506", reshaped to "050.6" and sent as '0','5','0','6'.
                            if(unitSystem == UnitSystem.Imperial) {
                                float inches = currentMember.height / 2.54F;
                                String feetAndInches = AppConfig.twoDigitFormat.format((int) (inches / 12.0F))
                                        + AppConfig.twoDigitFormat.format((int) (inches % 12.0F));
                                heightText = feetAndInches.substring(0, 3) + "." + feetAndInches.substring(3);
                            }

                            // Index 3 is skipped because it holds the decimal point in both
                            // layouts; the text needs at least five characters.
                            heightBytes[0] = (byte) heightText.charAt(0);
                            heightBytes[1] = (byte) heightText.charAt(1);
                            heightBytes[2] = (byte) heightText.charAt(2);
                            heightBytes[3] = (byte) heightText.charAt(4);

                            syncStep = CareCommand.ScalesSetSetting;
                            ScaleBleManager.requestSetSetting((int) scale100Id, age, genderCode,
                                    currentMember.privacy.ordinal(), unitSystem.ordinal(), heightBytes);
                        }
                    } else if(syncStep == CareCommand.ScalesSetSetting) {
                        // The same date is stamped on the member and on its Scale100 device, and
                        // the connection is closed before the cloud stage starts.
                        Date date = new Date();
                        currentMember.lastSyncTime = date;
                        dataManager.updateMember(currentMember, EditAction.modify);

                        DeviceInfoEntry scale = dataManager.getDeviceByType(currentMember.memberId, DeviceType.Scale100);
                        scale.lastSyncTime = date;
                        dataManager.updateDevice(scale, EditAction.modify);

                        ScaleBleManager.disconnectService();
                        continueSyncFlow();
                    }
                }

                // Every event handled during a sync ends by showing the current step name through
                // the activity.
                showStatusMessage(syncStep.toString(), getContext());
            }
        } catch (InterruptedException e) {
            onScaleSyncError();
        }
    }

    private static void removeExpiredAlarms() { // 過期鬧鐘無須執行同步動作, 關閉並將Datestamp更新為0
        // Walks slots 1 to alarmCountLimit. A datestamp of 0 means the slot has no one-time date
        // and is left alone; a dated slot is switched off and its datestamp zeroed when its day
        // has passed, or when it is today and its time is not later than now.
        int i = 0;

        while( i < alarmCountLimit ){
            if(getAlarmDatestamp(i+1) == 0)
                i++;
            else {
                int timestamp = getAlarmTimestamp(i + 1);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());

                // This is a day number of the form 372*year + 31*month + day, not a true calendar
                // ordinal. Stored datestamps must use the same formula, since only equality and
                // order are compared. For month 3 and day 15 it adds 93 + 15 to 372*year.
                int date = 372 * calendar.get(Calendar.YEAR) + 31 * (calendar.get(Calendar.MONTH) + 1) + calendar.get(Calendar.DAY_OF_MONTH);
                // Seconds since midnight, compared with the stored timestamps, so those must use
                // the same unit: 07:30 gives (7*60+30)*60 = 27000.
                int time = (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) * 60;

                if (getAlarmDatestamp(i + 1) < date) {
                    setAlarmEnabled(i + 1, false);
                    setAlarmDatestamp(i + 1, 0);
                } else {
                    // Seconds are left out of the current time and the test uses <=, so an alarm
                    // for 07:30 today counts as expired from 07:30:00 on.
                    if (getAlarmDatestamp(i + 1) == date && timestamp <= time) {
                        setAlarmEnabled(i + 1, false);
                        setAlarmDatestamp(i + 1, 0);
                    }
                }

                i++;
            }
        }
    }

    /**
     * Care firmware versions are compared as strings. The stored value defaults to "2.01.01",
     * which sorts before "2.01.02" and gives 3 slots, while "2.01.02" or later gives 10; since the
     * comparison goes character by character, each part must keep its digit count.
     */
    private static void configureCareAlarmLimit() {
        SharedPreferences profile = getContext().getSharedPreferences("MelriDor_CARE", android.content.Context.MODE_MULTI_PROCESS);
        String firmwareVersionCurrent = profile.getString("firmwareVersion", "2.01.01");

        if (firmwareVersionCurrent.compareTo("2.01.02") < 0) {
            alarmCountLimit = 3;
            syncIntervalLimit = 3;
        } else {
            alarmCountLimit = alarmClockCount;
            syncIntervalLimit = 30;
        }

        // Runs last because it uses the limit just set.
        removeExpiredAlarms();
    }

    private static void configureCareXAlarms() {
        alarmCountLimit = alarmClockCount;
        syncIntervalLimit = 30;

        removeExpiredAlarms();
    }

    /**
     * CareOne checks only the first five slots.
     */
    private static void configureCareOneAlarms() {
        syncIntervalLimit = 10;
        alarmCountLimit = 5;
        removeExpiredAlarms();
    }

    /**
     * Each device error handler sets its own flag and moves to the next stage, so one failing
     * device does not stop the others: Care goes to CareX, CareX to CareOne, CareOne to the scale.
     */
    static void onCareSyncError2() {
        logSyncMessage("onCareSyncError()");
        isCareError = true;
        startCareXSync();
    }

    static void onCareXSyncError2() {
        logSyncMessage("onCareXSyncError()");
        isCareXError = true;
        startCareOneSync();
    }

    static void onCareOneSyncError2() {
        logSyncMessage("onCareOneSyncError()");
        isCareOneError = true;
        startFitScaleSync();
    }

    /**
     * Closes the scale connection before continuing to the cloud stage.
     */
    private static void onScaleSyncError() {
        ScaleBleManager.disconnectService();
        isFitScaleError = true;
        continueSyncFlow();
    }

    /**
     * Stores blood pressure readings from the monitor for the current member, keeping only those
     * newer than the monitor's last sync, and then starts the cloud stage whether or not any were
     * stored.
     */
    public static void insertBPRecordIntoDatabase(ArrayList<IumRecord> bpRecordList) {
        ArrayList<BloodPressureEntry> newRecords = new ArrayList<>();
        logSyncMessage("enter insertBPRecordIntoDatabase(), bpRecordList.size = " + bpRecordList.size());

        for (IumRecord bpRecord : bpRecordList) {
            String recordText = "USER = " + bpRecord.getUser() + ", " + bpRecord.getDate() + ", SYS = " + (int) bpRecord.getSystolic()
                    + ", DIA = " + (int) bpRecord.getDiastolic() + ", PULSE = " + bpRecord.getPulse() + ", IHB = " + bpRecord.getIrregularHeartbeat();

            BloodPressureEntry entry = new BloodPressureEntry();
            entry.setMemberId(getCurrentMemberId());
            int diastolic = (int) bpRecord.getDiastolic();
            int systolic = (int) bpRecord.getSystolic();
            entry.setDiastolic(diastolic);
            entry.setSystolic(systolic);
            entry.setPulse(bpRecord.getPulse());
            entry.setIrregularHeartbeat(bpRecord.getIrregularHeartbeat());
            entry.setBpLevel(FitUtils.getBloodPressureLevel(diastolic, systolic));

            // date comes as yyyyMMdd and time as HH:mm
            String dateText = bpRecord.getDate();
            String timeText = bpRecord.getTime();
            // yyyyMMdd becomes yyyy-MM-dd and HH:mm gets ":00" appended, giving the text parsed by
            // AppConfig.dateTimeFormat.
            String formattedDate = dateText.substring(0, 4) + "-" + dateText.substring(4, 6) + "-" + dateText.substring(6, dateText.length());
            String formattedTime = timeText + ":00";
            String dateTime = formattedDate + " " + formattedTime;

            try {
                entry.setTimestamp(AppConfig.dateTimeFormat.parse(dateTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Every entry is checked against the monitor's last sync time as it was before this
            // batch, because that time is updated only after the loop.
            if (isNewBloodPressureRecord(entry)) {
                newRecords.add(entry);
                logSyncMessage(recordText);
            }
        }

        if (newRecords.size() != 0) {
            DeviceInfoEntry device = dataManager.getDeviceByType(getCurrentMemberId(), DeviceType.BloodPressureMonitor);

            // Readings are stored only when the member has a monitor device; its last sync time
            // then moves to now, so a later batch skips them.
            if (device != null) {
                for (BloodPressureEntry entry : newRecords) {
                    dataManager.saveBloodPressure(entry, EditAction.modify);
                }
                device.setLastSyncTime(new Date());
                dataManager.updateDevice(device, EditAction.modify);
            } else {
                logSyncMessage("insertBPRecordIntoDatabase(), now member: " + getCurrentMemberId() + " has no BPM device, but get BP data");
            }
        } else {
            logSyncMessage("insertBPRecordIntoDatabase(), bloodPressureRecords.size = 0");
        }

        syncCloudData();
    }

    // A record counts as new when it lies between the device's last sync and now
    private static boolean isNewBloodPressureRecord(BloodPressureEntry entry) {
        // A monitor with no last sync time, or no monitor at all, makes every reading count as not
        // new. Both bounds are strict: a reading stamped exactly at the last sync is skipped.
        boolean isNew = false;
        Date now = new Date();
        Date lastSyncTime = null;
        DeviceInfoEntry device = dataManager.getDeviceByType(getCurrentMemberId(), DeviceType.BloodPressureMonitor);

        if (device != null) {
            lastSyncTime = device.getLastSyncTime();
        }

        if (lastSyncTime != null) {
            Date measureTime = entry.getTimestamp();
            if (measureTime.getTime() > lastSyncTime.getTime() && measureTime.getTime() < now.getTime()) {
                isNew = true;
            }
        }

        return isNew;
    }

    /**
     * Errors only set the step to failed; the flow does not move on, and the next updateProgress
     * reports 100 with the failure reason.
     */
    static void onConnectionError(String message) {
        logSyncMessage("onCONNECTION_ERROR : " + message);
        syncStep = CareCommand.failed;
    }

    static void onUnknownError(String message, Exception e, Context context) {
        logSyncMessage(e != null && context != null
                ? context.toString() + " onUNKNOW_ERROR : " + message + " " + e.toString() + " "
                : String.valueOf(context) + " onUNKNOW_ERROR : " + message);
        syncStep = CareCommand.failed;
    }

    /**
     * Sets isInternetError at most once every 12 hours, keeping the last reminder time in
     * preferences, which must be set before the call.
     */
    static void checkInternetReminder() {

        SharedPreferences iNetProfile = preferences;
        long last = iNetProfile.getLong("_INTERNET_ERROR_REMINDER_TIME_", 0);
        long remindTime = new Date().getTime();

        // remind at most every 12 hours
        if(remindTime - last >= 1000 * 60 * 60 * 12) {
            isInternetError = true;
            iNetProfile.edit().putLong("_INTERNET_ERROR_REMINDER_TIME_", remindTime).commit();
        } else {
            isInternetError = false;
        }
    }

    /**
     * Start of the cloud chain of callbacks: each one applies the answer locally, then sends the
     * next request, or calls the next callback at once with success when there is nothing to send.
     * A false answer ends the chain through onUnknownError, leaving the step failed.
     */
    static void onWeightDataDeleted(Boolean success) {

        if (success) {
            // Weights marked deleted are removed locally only after the cloud confirmed.
            ArrayList<WeightRecord> weights = dataManager.getDeletedWeights();
            for(int i = 0; i < weights.size(); ++i) {
                dataManager.deleteWeight(weights.get(i));
            }

            ArrayList<BloodPressureEntry> pressures = dataManager.getDeletedBloodPressures();
            // With no deleted readings the next link is called directly, as if the cloud had
            // confirmed.
            if(pressures.size() > 0) {
                cloudApi.submitInputDataAlt(auth_token, FitUtils.toBloodPressureJson(pressures));
            } else {
                onBloodPressureDataDeleted(true);
            }

        } else {
            onUnknownError("onDelete_one_weight_data_of_one_member cloud resp false", null, getContext());
        }
    }

    /**
     * Second link: deletes the marked blood pressure readings locally, then sends the ids of
     * deleted members.
     */
    static void onBloodPressureDataDeleted(Boolean success) {

        if (success) {
            ArrayList<BloodPressureEntry> pressures = dataManager.getDeletedBloodPressures();
            for(int i = 0; i < pressures.size(); ++i) {
                dataManager.deleteBloodPressure(pressures.get(i));
            }

            ArrayList<MemberProfile> members = dataManager.getDeletedMembers();
            if(members.size() > 0) {
                cloudApi.replaceMemberProfiles(auth_token, FitUtils.toMemberIdsJson(members));
            } else {
                onFamilyProfilesDeleted(true);
            }

        } else {
            onUnknownError("onDelete_blood_pressure_data_of_one_Acme_Account cloud resp false", null, getContext());
        }
    }

    /**
     * Third link: deletes the marked members locally, then sends the modified member profiles with
     * the gid read directly rather than auth_token.
     */
    static void onFamilyProfilesDeleted(Boolean success) {

        if (success) {
            ArrayList<MemberProfile> members = dataManager.getDeletedMembers();
            for(int i = 0; i < members.size(); ++i) {
                dataManager.deleteMember(members.get(i));
            }

            ArrayList<MemberProfile> modifiedMembers = dataManager.getModifiedMembers();
            if(modifiedMembers.size() > 0) {
                cloudApi.syncMemberProfiles(
                        UserProfileStore.getGid(getContext()),
                        FitUtils.toMemberListJson(modifiedMembers)
                );
            } else {
                onFamilyProfilesModified(true);
            }

        } else {
            onUnknownError("onDelete_family_members_profiles cloud resp false", null, getContext());
        }
    }

    /**
     * Fourth link: stamps each modified member with the current time and clears its edit state,
     * then uploads the weights from getWeightsOutOfRange.
     */
    static void onFamilyProfilesModified(Boolean success) {

        if (success) {
            ArrayList<MemberProfile> members = dataManager.getModifiedMembers();
            for(int i = 0; i < members.size(); ++i) {
                members.get(i).lastSyncTime = new Date();
                dataManager.updateMember(members.get(i), EditAction.none);
            }

            ArrayList<WeightRecord> records = dataManager.getWeightsOutOfRange();
            if (records.size() > 0) {

                cloudApi.uploadWeightData(auth_token, FitUtils.toWeightRecordsJson(records));
            } else {
                ArrayList<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();
                mapList.clear();
                // An empty list makes onMemberDataUpdated skip its loop and go straight to the
                // activity uploads.
                onMemberDataUpdated(mapList);
            }
        } else {
            onUnknownError("onModify_family_members_profiles cloud resp false", null, getContext());
        }
    }

    /**
     * Each map names a member and a timestamp; the first local weight on that date has its edit
     * state cleared. The activity uploads then start with the Care product line.
     */
    static void onMemberDataUpdated(ArrayList<HashMap<String, String>> mapList) {

        for (int i = 0; i < mapList.size(); ++i) {

            long memberId = Long.parseLong(mapList.get(i).get("memberID"));
            Date timestamp = FitUtils.parseDate(mapList.get(i).get("timestamp"));

            ArrayList<WeightRecord> records = dataManager.getWeightsOnDate(memberId, timestamp);

            if (records.size() > 0) {
                dataManager.updateWeight(records.get(0), EditAction.none);
            }
        }

        pendingStatusText = "MelriDor_CARE";
        uploadCareData();
    }

    static void onMemberIdReceived(Long longId) {
    }

    /**
     * Saves the received members; a save failure only sets the step to failed, and the one-year
     * query still follows when any member exists.
     */
    static void onFamilyProfilesReceived(JSONObject resp) {

        ArrayList<MemberProfile> members = FitUtils.parseMemberList(resp);

        try {
            dataManager.saveMembers(members, EditAction.none);
        } catch (Exception e){
            onUnknownError("onGet_family_member_profiles()", e, getContext());
        }

        if (dataManager.countMembers() > 0) {

            // The range runs from 365 days ago to today.
            String inputStr = FitUtils.formatDate(FitUtils.addDays(new Date(), 0));
            String beginStr = FitUtils.formatDate(FitUtils.addDays(new Date(), -365));
            cloudApi.queryGroupTimeRange(auth_token, beginStr, inputStr);

        }
    }

    /**
     * Parses the response on a new thread with WeightDataTask; the thread is not joined, so this
     * returns at once.
     */
    static void fetchWeightRecords(JSONObject resp) {
        Thread t = new Thread(new WeightDataTask(resp));
        t.start();
    }

    /**
     * Queries the last seven days up to today.
     */
    static void requestWeightWeek() {
        String inputStr = FitUtils.formatDate(FitUtils.addDays(new Date(), 0));
        String beginStr = FitUtils.formatDate(FitUtils.addDays(new Date(), -7));
        cloudApi.queryRangeData(auth_token, beginStr, inputStr);
    }

    /**
     * Hands the response to ActivityDataTask on a thread of its own, without waiting for it.
     */
    static void fetchBloodPressureRecords(JSONObject resp) {
        Thread t = new Thread(new ActivityDataTask(resp));
        t.start();
    }

    /**
     * Same seven-day range, sent through queryRangeByTime.
     */
    static void requestBloodPressureWeek() {
        String inputStr = FitUtils.formatDate(FitUtils.addDays(new Date(), 0));
        String beginStr = FitUtils.formatDate(FitUtils.addDays(new Date(), -7));
        cloudApi.queryRangeByTime(auth_token, beginStr, inputStr);
    }

    /**
     * Hands the response to SleepDataTask on a thread of its own, without waiting for it.
     */
    static void fetchActivityRecords(JSONObject resp) {
        Thread t = new Thread(new SleepDataTask(resp));
        t.start();
    }

    /**
     * Queries from 365 days ago up to today.
     */
    static void requestProfileYear() {
        String inputStr = FitUtils.formatDate(FitUtils.addDays(new Date(), 0));
        String beginStr = FitUtils.formatDate(FitUtils.addDays(new Date(), -365));
        cloudApi.queryRangeByDate(auth_token, beginStr, inputStr);
    }

    /**
     * Hands the response to OnBloodPressureDataTask on a thread of its own, without waiting for
     * it.
     */
    static void fetchStepRecords(JSONObject resp) {
        Thread t = new Thread(new OnBloodPressureDataTask(resp));
        t.start();
    }

    static void requestCloudMembers() {
        cloudApi.clearData(auth_token);
    }

    /**
     * Hands the response to OnFamilyDevicesTask on a thread of its own, without waiting for it.
     */
    static void fetchDeviceSettings(JSONObject resp) {
        Thread t = new Thread(new OnFamilyDevicesTask(resp));
        t.start();
    }

    static void requestCloudSettings() {
        cloudApi.queryGroup(auth_token);
    }

    /**
     * Hands the response to OnFamilyMemberDevicesTask on a thread of its own, without waiting for
     * it.
     */
    static void fetchOtherRecords(JSONObject resp) {
        Thread t = new Thread(new OnFamilyMemberDevicesTask(resp));
        t.start();
    }

    /**
     * End of the cloud chain: success and complete, which updateProgress reports as 100.
     */
    static void markSyncSuccess() {
        syncStep = CareCommand.success;
        isSyncComplete = true;
    }

    /**
     * Clears the edit state of the first local activity on each returned date, then moves
     * pendingStatusText on: CARE to CAREONE to CAREX, each with another activity upload, and after
     * CAREX back to CARE for the sleep uploads. A value outside these three starts nothing.
     */
    static void onCareDataSynced(ArrayList<HashMap<String, String>> mapList) {

        for (int i = 0; i < mapList.size(); ++i) {
            long memberId = Long.parseLong(mapList.get(i).get("memberID"));
            Date timestamp = FitUtils.parseDate(mapList.get(i).get("timestamp"));

            ArrayList<ActivityEntry> localList = dataManager.getActivitiesOnDate(memberId, timestamp);

            if (localList.size() > 0) {
                dataManager.updateActivity(localList.get(0), EditAction.none);
            }
        }

        // upload per product line: Care -> CareOne -> CareX, then continue with sleep data
        if (pendingStatusText.equals("MelriDor_CARE")) {
            pendingStatusText = "MelriDor_CAREONE";
            uploadCareData();
        } else if(pendingStatusText.equals("MelriDor_CAREONE")) {
            pendingStatusText = "MelriDor_CAREX";
            uploadCareData();
        } else if(pendingStatusText.equals("MelriDor_CAREX")) {
            pendingStatusText = "MelriDor_CARE";
            uploadCareOneData();
        }
    }

    /**
     * Same cycle for sleep records; after CAREX it resets to CARE and moves on to the blood
     * pressure upload.
     */
    static void onCareOneDataSynced(ArrayList<HashMap<String, String>> mapList) {

        for (int i = 0; i < mapList.size(); ++i) {

            long memberId = Long.parseLong(mapList.get(i).get("memberID"));
            Date timestamp = FitUtils.parseDate(mapList.get(i).get("timestamp"));

            ArrayList<SleepRecord> localList = dataManager.getSleepOnDate(memberId, timestamp);

            if (localList.size() > 0) {
                dataManager.updateSleep(localList.get(0), EditAction.none);
            }
        }

        if (pendingStatusText.equals("MelriDor_CARE")) {
            pendingStatusText = "MelriDor_CAREONE";
            uploadCareOneData();
        } else if(pendingStatusText.equals("MelriDor_CAREONE")) {
            pendingStatusText = "MelriDor_CAREX";
            uploadCareOneData();
        } else if(pendingStatusText.equals("MelriDor_CAREX")) {
            pendingStatusText = "MelriDor_CARE";
            uploadBloodPressureData();
        }
    }

    /**
     * Clears the edit state of the first local reading on each returned date, then uploads
     * modified devices.
     */
    static void onBloodPressureSynced(ArrayList<HashMap<String, String>> mapList) {

        for (int i = 0; i < mapList.size(); ++i) {

            long memberId = Long.parseLong(mapList.get(i).get("memberID"));
            Date timestamp = FitUtils.parseDate(mapList.get(i).get("timestamp"));

            ArrayList<BloodPressureEntry> localList = dataManager.getBloodPressureOnDate(memberId, timestamp);

            if (localList.size() > 0) {
                dataManager.updateBloodPressure(localList.get(0), EditAction.none);
            }
        }

        uploadDeviceList();
    }

    /**
     * Ignores its list and moves on to uploadSleepData.
     */
    static void onSleepDataSynced(ArrayList<HashMap<String, String>> mapList) {
        uploadSleepData();
    }

    /**
     * Step records are matched by member and date string rather than by timestamp; afterwards the
     * deleted devices are sent.
     */
    static void onSportDataSynced(ArrayList<HashMap<String, String>> mapList) {

        for (int i = 0; i < mapList.size(); ++i) {
            long memberId = Long.parseLong(mapList.get(i).get("memberID"));
            String theDate = mapList.get(i).get("date");

            ArrayList<StepsRecord> localList = dataManager.getStepsByDate(memberId, theDate);

            if (localList.size() > 0) {
                dataManager.updateSteps(localList.get(0), EditAction.none);
            }
        }

        uploadProfileData();
    }

    /**
     * Removes the first local entry for each returned member and product line, then ends the
     * chain.
     */
    static void onDeviceListSynced(ArrayList<HashMap<String, String>> mapList) {

        for (int i = 0; i < mapList.size(); ++i) {
            long memberId = Long.parseLong(mapList.get(i).get("memberID"));
            String productLine = mapList.get(i).get("productLine");

            ArrayList<DeviceInfoEntry> localList = dataManager.getDevicesByProduct(memberId, productLine);

            if (localList.size() > 0) {

                dataManager.deleteDevice(localList.get(0));
            }
        }

        markSyncSuccess();
    }

    /**
     * Uploads the current member's activities for the product line in pendingStatusText, or moves
     * on directly when there are none.
     */
    private static void uploadCareData() {
        long longMember = getCurrentMemberId();

        ArrayList<ActivityEntry> list = dataManager.getActivitiesBySource(longMember, pendingStatusText);

        if (list.size() > 0) {
            cloudApi.uploadJsonData(auth_token, FitUtils.toActivityJson(list, Long.valueOf(longMember)));
        } else {
            ArrayList<HashMap<String, String>> mapList = new ArrayList<>();
            mapList.clear();
            onCareDataSynced(mapList);
        }
    }

    /**
     * Same for the current member's sleep records of that product line.
     */
    private static void uploadCareOneData() {

        long longMember = getCurrentMemberId();
        ArrayList<SleepRecord> sleep_list = dataManager.getSleepBySource(longMember, pendingStatusText);

        if(sleep_list.size() > 0) {
            cloudApi.uploadJobData(auth_token, FitUtils.toSleepJson(sleep_list, Long.valueOf(longMember)));
        } else {
            ArrayList<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();
            mapList.clear();
            onCareOneDataSynced(mapList);
        }
    }

    /**
     * Uploads every reading from getBloodPressuresSorted; no member filter is applied here.
     */
    private static void uploadBloodPressureData() {
        ArrayList<BloodPressureEntry> sleep_list = dataManager.getBloodPressuresSorted();
        if(sleep_list.size() > 0) {
            cloudApi.submitInputData(auth_token, FitUtils.toBloodPressureJson(sleep_list));
        }
        else {
            ArrayList<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();
            mapList.clear();
            onBloodPressureSynced(mapList);
        }
    }

    /**
     * Sends the current member's modified devices; with none it calls onSleepDataSynced directly.
     */
    private static void uploadDeviceList() {

        long longMember = getCurrentMemberId();
        ArrayList<DeviceInfoEntry> device_list = dataManager.getModifiedDevices(longMember);
        if(device_list.size() > 0) {
            cloudApi.submitInput(auth_token, FitUtils.toDevicesJson(device_list));
        }
        else {
            ArrayList<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();
            mapList.clear();
            onSleepDataSynced(mapList);
        }
    }

    /**
     * Sends the current member's modified step records; with none it goes straight to
     * onSportDataSynced.
     */
    private static void uploadSleepData() {
        long longMember = getCurrentMemberId();

        ArrayList<StepsRecord> sport_list = dataManager.getModifiedSteps(longMember);

        if(sport_list.size() > 0) {
            cloudApi.submitInputExtraAlt(auth_token, FitUtils.toDailyStepsJson(sport_list));
        }
        else {
            ArrayList<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();
            mapList.clear();
            onSportDataSynced(mapList);
        }
    }

    /**
     * Sends the current member's deleted devices; with none it ends the chain through
     * onDeviceListSynced.
     */
    private static void uploadProfileData() {
        long longMember = getCurrentMemberId();

        ArrayList<DeviceInfoEntry> deleted_list = dataManager.getDeletedDevices(longMember);

        if(deleted_list.size() > 0) {
            cloudApi.submitInputExtra(auth_token, FitUtils.toDevicesJson(deleted_list));
        }
        else {
            ArrayList<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();
            mapList.clear();
            onDeviceListSynced(mapList);
        }
    }

    public static void setupAlarmClocks(DeviceInfoEntry deviceInfoEntry) { // 還原device中的JSON資料至alarm array
        // Only Care, CareX and CareOne devices are read; for any other type the arrays keep their
        // previous contents.
        DeviceType deviceType = deviceInfoEntry.getDeviceType();

        if(deviceType == DeviceType.Care
                ||  deviceType == DeviceType.CareX
                ||  deviceType == DeviceType.CareOne
                ) {
            try {
                JSONObject jsonDetails = new JSONObject(deviceInfoEntry.getDetails());
                JSONArray alarms = jsonDetails.optJSONArray("newAlarmClockArray");

                if (alarms == null) { // 若device中沒有alarm array, 由舊的三個鬧鐘設定建立alarm資料
                    alarms = new JSONArray();

                    // Old details hold three alarms under numbered keys; they become slots 1 to 3,
                    // and slots 4 to 10 are added empty, so the new array has ten entries.
                    boolean[]  switchAlarm = new boolean[3];
                    int[]      repeatAlarm = new int[3];
                    int[]      TimeStamp   = new int[3];
                    int[]      DateStamp   = new int[3];
                    int[]      OnOffDays   = new int[3];

                    for(int i = 0; i < 3; i++) {
                        switchAlarm[i] = jsonDetails.optBoolean("switchAlarm" + (i + 1));
                        repeatAlarm[i] = jsonDetails.optInt("repeatAlarm" + (i + 1));
                        TimeStamp[i]   = jsonDetails.optInt("alarmClock" + (i + 1) + "TimeStamp");
                        DateStamp[i]   = jsonDetails.optInt("alarmClock" + (i + 1) + "DateStamp");
                        // bit 7: on/off, bits 6..0: repeat days remapped from the old layout
                        OnOffDays[i]   = switchAlarm[i] ? 0x80 : 0;
                        // Bit 0 of the old repeat value moves to bit 6 and bits 1 to 6 shift down
                        // by one: an enabled alarm with repeat 0x41 becomes 0x80 | 0x40 | 0x20 =
                        // 0xE0.
                        OnOffDays[i]   |= (repeatAlarm[i] & 1) << 6;
                        OnOffDays[i]   |= (repeatAlarm[i] >> 6 & 1) << 5;
                        OnOffDays[i]   |= (repeatAlarm[i] >> 5 & 1) << 4;
                        OnOffDays[i]   |= (repeatAlarm[i] >> 4 & 1) << 3;
                        OnOffDays[i]   |= (repeatAlarm[i] >> 3 & 1) << 2;
                        OnOffDays[i]   |= (repeatAlarm[i] >> 2 & 1) << 1;
                        OnOffDays[i]   |= repeatAlarm[i] >> 1 & 1;

                        JSONObject alarm = new JSONObject();
                        alarm.put("alarmClockCategory", 0);
                        alarm.put("alarmClockID", i + 1);
                        alarm.put("alarmClockTimestamp", TimeStamp[i]);
                        alarm.put("alarmClockDatestamp", DateStamp[i]);
                        alarm.put("alarmClockOnOffDays", OnOffDays[i]);
                        alarms.put(alarm);
                    }

                    for(int i = 0; i < 7; i++) {
                        JSONObject alarm = new JSONObject();
                        alarm.put("alarmClockCategory", 0);
                        alarm.put("alarmClockID", i + 4);
                        alarm.put("alarmClockTimestamp", 0);
                        alarm.put("alarmClockDatestamp", 0);
                        alarm.put("alarmClockOnOffDays", 0);
                        alarms.put(alarm);
                    }

                    // Saving the converted array marks the device modified, and a later run finds
                    // newAlarmClockArray and skips this conversion.
                    jsonDetails.put("newAlarmClockArray", alarms);
                    deviceInfoEntry.setDetails(jsonDetails.toString());
                    dataManager.updateDevice(deviceInfoEntry, EditAction.modify);
                }

                // Fresh arrays each time, so slots missing from the JSON read as 0.
                alarmCategories = new int[alarmClockCount];
                alarmTimestamps = new int[alarmClockCount];
                alarmDatestamps = new int[alarmClockCount];
                alarmOnOffDays = new int[alarmClockCount];

                for(int i = 0; i < alarms.length(); i++) {
                    JSONObject alarm = alarms.getJSONObject(i);
                    int id = alarm.optInt("alarmClockID");

                    // Only ids up to alarmClockCount are loaded; the reminder entries that
                    // mergeAlarmReminders appends have higher ids and stay out of the arrays.
                    if(id <= alarmClockCount) {
                        alarmCategories[id - 1] = alarm.optInt("alarmClockCategory");
                        alarmTimestamps[id - 1] = alarm.optInt("alarmClockTimestamp");
                        alarmDatestamps[id - 1] = alarm.optInt("alarmClockDatestamp");
                        alarmOnOffDays[id - 1] = alarm.optInt("alarmClockOnOffDays");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every accessor takes the 1-based slot id, so id 1 is index 0, and an id outside 1 to
     * alarmClockCount throws ArrayIndexOutOfBoundsException.
     */
    public static void setAlarmCategory(int id, int data) {
        alarmCategories[id - 1] = data;
    }

    public static void setAlarmTimestamp(int id, int data) {
        alarmTimestamps[id - 1] = data;
    }

    public static void setAlarmDatestamp(int id, int data) {
        alarmDatestamps[id - 1] = data;
    }

    /**
     * Keeps the day bits and sets or clears bit 7: enabling 0x41 gives 0xC1, disabling 0xC1 gives
     * 0x41.
     */
    public static void setAlarmEnabled(int id, boolean data) {
        int onOff = alarmOnOffDays[id - 1];
        int result = (data) ? (onOff & 0x7F) | 0x80 : onOff & 0x7F;
        alarmOnOffDays[id - 1] = result;
    }

    /**
     * Replaces the day bits and keeps bit 7; data is not masked, so a value with bit 7 set also
     * switches the alarm on: an off slot with data 0x83 becomes 0x83.
     */
    public static void setAlarmOnOffDays(int id, int data) {
        int onOff = alarmOnOffDays[id - 1];
        int result = (onOff & 0x80) | data;
        alarmOnOffDays[id - 1] = result;
    }

    public static int getAlarmCategory(int id) {
        return alarmCategories[id - 1];
    }

    public static int getAlarmTimestamp(int id) {
        return alarmTimestamps[id - 1];
    }

    public static int getAlarmDatestamp(int id) {
        return alarmDatestamps[id - 1];
    }

    public static int getAlarmOnOffDays(int id) {
        return alarmOnOffDays[id - 1];
    }

    /**
     * Writes the ten slots back as JSON with ids 1 to 10 and no reminder names; the arrays must
     * have been filled by setupAlarmClocks.
     */
    public static JSONArray toAlarmJsonArray() {
        JSONArray alarms = new JSONArray();

        for(int i = 0; i < alarmClockCount; i++) {
            JSONObject alarm = new JSONObject();

            try {
                alarm.put("alarmClockCategory", alarmCategories[i]);
                alarm.put("alarmClockID", i + 1);
                alarm.put("alarmClockTimestamp", alarmTimestamps[i]);
                alarm.put("alarmClockDatestamp", alarmDatestamps[i]);
                alarm.put("alarmClockOnOffDays", alarmOnOffDays[i]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            alarms.put(alarm);
        }

        return alarms;
    }

    private static void mergeAlarmReminders(DeviceInfoEntry deviceInfoEntry) { // 將用藥提醒加入新alarm list
        try {
            // Rebuilds the reminder part of newAlarmClockArray: the first ten entries are kept,
            // reminder entries from an earlier run after them are dropped, and every dosing time
            // with a timestamp and non-zero days is appended as category 7. The array must hold at
            // least ten entries, as setupAlarmClocks creates when converting.
            JSONObject jsonDetails = new JSONObject(deviceInfoEntry.getDetails());
            JSONArray alarms = jsonDetails.optJSONArray("newAlarmClockArray");
            JSONArray newAlarms = new JSONArray();

            for(int i = 0; i < 10; i++) {
                newAlarms.put(alarms.get(i));
            }

            for (DrugPrescription reminder : dataManager.getRemindersById(getCurrentMemberId())) {
                String name = reminder.getDrugName();
                JSONArray intakes = new JSONArray(reminder.getDosingTime());

                for(int i = 0; i < intakes.length(); i++) {
                    JSONObject intake = intakes.getJSONObject(i);

                    int alarmTimestamp = intake.optInt("alramTimestamp", -1);
                    int alarmOnOffDays = intake.optInt("alarmOnOffDays", 0);
                    int alarmDatestamp = intake.optInt("alarmDatestamp", 0);

                    if(alarmTimestamp != -1 && alarmOnOffDays != 0) {
                        JSONObject alarm = new JSONObject();
                        alarm.put("alarmClockCategory", 7);
                        // Ids continue after the ten alarms, so the member's first reminder time
                        // gets 11 and the next 12.
                        alarm.put("alarmClockID", newAlarms.length() + 1);
                        alarm.put("alarmClockTimestamp", alarmTimestamp);
                        alarm.put("alarmClockOnOffDays", alarmOnOffDays);
                        alarm.put("alarmClockDatestamp", alarmDatestamp);
                        // The name is the drug name with the 1-based intake index appended, so a
                        // drug's second dosing time gets its name followed by 2.
                        alarm.put("alarmClockReminderName", name + (i + 1));
                        newAlarms.put(alarm);
                    }
                }
            }

            jsonDetails.put("newAlarmClockArray", newAlarms);
            deviceInfoEntry.setDetails(jsonDetails.toString());
            dataManager.updateDevice(deviceInfoEntry, EditAction.modify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the context's name and the message on the UI thread, but only when an activity context
     * is set; that context must be a BaseActivity.
     */
    private static void showStatusMessage(String message, Context context) {
        String text = context.toString() + " : " + message;

        if(activityContext != null) {
            ((BaseActivity) activityContext).runOnUiThread(new StatusMessageRunnable(text));
        }
    }

    /**
     * Each line carries the current scope and goes both to logcat and to FitUtils.logMessage.
     */
    static void logSyncMessage(String message) {
        Log.d(LOG_TAG, "syncTarget = " + syncMode + ", " + message);
        FitUtils.logMessage(getContext(), "[" + LOG_TAG + "], syncTarget = " + syncMode + ", " + message);
    }

}
