/*
 * MelriDorFitBLEProtocol-jni: the request bytes of the MELRIDOR Fit S100 scale, for
 * com.melridor.fit.api.JNI_MelriDor_Fit_BLE_Protocol (called by com.melridor.fit.ScaleBleManager).
 * The request layout is this project's own; the S100 scale stand-in decodes the same bytes.
 *
 * Every request is one GATT write of 4 to 20 bytes:
 *   [0..1] two ASCII letters naming the command
 *   [2]    command id, 1..255: each new command takes the next id (255 is followed by 1)
 *   [3]    payload length n, 0..16
 *   [4..]  n payload bytes; numbers are little-endian
 *
 *   name                       letters  payload
 *   getDeviceModelBLECommand   "DM"     none
 *   getBreakBLECommand         "BK"     none
 *   clearUserRecordBLECommand  "CU"     [user]
 *   setUTCTimeBLECommand       "TM"     [seconds since 1970, low 32 bits, 4 bytes]
 *   setSettingBLECommand       "SS"     [user][age][flags][height 4 ASCII digits, last one tenths]
 *                                       flags = (arg4 & 1) << 3 | (arg5 & 1) << 2 | (sex & 3), the same byte
 *                                       that the user-setting reply carries at [5]
 *   getSettingBLECommand       "GS"     [user]
 *   getUserRecordBLECommand    "UR"     [user][record number, 2 bytes]
 *   getLoopbackBLECommand      "LB"     the data, cut to 16 bytes
 *
 * The library keeps the current command id and the last command built. increaseCurrentBLECmdID()
 * returns that last command again with the next command id, and keeps it as the last command.
 * The scale answers each command id once: ScaleBleManager sends the next command again when it drops the
 * answered head of its queue, and that write repeats the id; a resend after a timeout takes a new id.
 *
 * The replies are laid down by the code that parses them: one notification a byte (ScaleEventReceiver keeps
 * byte [0] of each), 6 bytes for the model, 4 for an OK, 14 for a record, 10 for a setting, n + 4 for a loopback.
 */
#include <jni.h>
#include <string.h>

#define MAX_PAYLOAD 16

static unsigned char cmd_id = 0;
static unsigned char last[4 + MAX_PAYLOAD];
static int last_len = 0;

static jbyteArray to_java(JNIEnv *env, const unsigned char *bytes, int len)
{
	jbyteArray out = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) bytes);
	return out;
}

static jbyteArray next_id(JNIEnv *env)
{
	cmd_id = (unsigned char) (cmd_id == 255 ? 1 : cmd_id + 1);
	last[2] = cmd_id;
	return to_java(env, last, last_len);
}

static jbyteArray build(JNIEnv *env, const char *name, const unsigned char *payload, int n)
{
	if (n > MAX_PAYLOAD)
		n = MAX_PAYLOAD;
	last[0] = (unsigned char) name[0];
	last[1] = (unsigned char) name[1];
	last[3] = (unsigned char) n;
	if (n > 0)
		memcpy(last + 4, payload, n);
	last_len = 4 + n;
	return next_id(env);
}

JNIEXPORT jbyteArray JNICALL Java_com_melridor_fit_api_JNI_1MelriDor_1Fit_1BLE_1Protocol_getBreakBLECommand(JNIEnv *env, jclass cls)
{
	return build(env, "BK", NULL, 0);
}

JNIEXPORT jbyteArray JNICALL Java_com_melridor_fit_api_JNI_1MelriDor_1Fit_1BLE_1Protocol_increaseCurrentBLECmdID(JNIEnv *env, jclass cls)
{
	return last_len == 0 ? to_java(env, last, 0) : next_id(env);
}

JNIEXPORT jbyteArray JNICALL Java_com_melridor_fit_api_JNI_1MelriDor_1Fit_1BLE_1Protocol_getLoopbackBLECommand(JNIEnv *env, jclass cls, jbyteArray data)
{
	unsigned char payload[MAX_PAYLOAD];
	int n = (*env)->GetArrayLength(env, data);
	if (n > MAX_PAYLOAD)
		n = MAX_PAYLOAD;
	(*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) payload);
	return build(env, "LB", payload, n);
}

JNIEXPORT jbyteArray JNICALL Java_com_melridor_fit_api_JNI_1MelriDor_1Fit_1BLE_1Protocol_setUTCTimeBLECommand(JNIEnv *env, jclass cls, jlong time)
{
	unsigned char payload[4];
	int i;
	for (i = 0; i < 4; i++)
		payload[i] = (unsigned char) (time >> (8 * i));
	return build(env, "TM", payload, 4);
}

JNIEXPORT jbyteArray JNICALL Java_com_melridor_fit_api_JNI_1MelriDor_1Fit_1BLE_1Protocol_clearUserRecordBLECommand(JNIEnv *env, jclass cls, jint userIndex)
{
	unsigned char payload[1] = { (unsigned char) userIndex };
	return build(env, "CU", payload, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_melridor_fit_api_JNI_1MelriDor_1Fit_1BLE_1Protocol_setSettingBLECommand(JNIEnv *env, jclass cls,
		jint user, jint age, jint sex, jint arg4, jint arg5, jbyteArray height)
{
	unsigned char payload[7] = { (unsigned char) user, (unsigned char) age,
			(unsigned char) (((arg4 & 1) << 3) | ((arg5 & 1) << 2) | (sex & 3)), 0, 0, 0, 0 };
	int n = (*env)->GetArrayLength(env, height);
	(*env)->GetByteArrayRegion(env, height, 0, n < 4 ? n : 4, (jbyte *) (payload + 3));
	return build(env, "SS", payload, 7);
}

JNIEXPORT jbyteArray JNICALL Java_com_melridor_fit_api_JNI_1MelriDor_1Fit_1BLE_1Protocol_getSettingBLECommand(JNIEnv *env, jclass cls, jint type)
{
	unsigned char payload[1] = { (unsigned char) type };
	return build(env, "GS", payload, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_melridor_fit_api_JNI_1MelriDor_1Fit_1BLE_1Protocol_getDeviceModelBLECommand(JNIEnv *env, jclass cls)
{
	return build(env, "DM", NULL, 0);
}

JNIEXPORT jbyteArray JNICALL Java_com_melridor_fit_api_JNI_1MelriDor_1Fit_1BLE_1Protocol_getUserRecordBLECommand(JNIEnv *env, jclass cls, jint userIndex, jint page)
{
	unsigned char payload[3] = { (unsigned char) userIndex, (unsigned char) page, (unsigned char) (page >> 8) };
	return build(env, "UR", payload, 3);
}
