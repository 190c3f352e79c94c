/*
 * Stand-in for the maker's "skyrfc" JNI library (not in the tree): the open, call/receive and
 * close methods of au.com.velvaza.ecssdk.saprfc.SapRfcConnection, in both the non-Unicode and the
 * Unicode ("U") family, only forward to the Java stand-in standin.SkyRfc (stubs/java), which
 * carries each call to the SAP host over the XML gateway protocol.
 */
#include <jni.h>

#define PREFIX(name) Java_au_com_velvaza_ecssdk_saprfc_SapRfcConnection_##name

static jmethodID method(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
	*cls = (*env)->FindClass(env, "standin/SkyRfc");
	return *cls ? (*env)->GetStaticMethodID(env, *cls, name, sig) : 0;
}

JNIEXPORT jlong JNICALL PREFIX(rfcOpen)(JNIEnv *env, jclass c, jobject options, jboolean traceFlag)
{
	jmethodID m = method(env, &c, "open", "(Lau/com/velvaza/ecssdk/saprfc/SapRfcConnectionOptions;Z)J");
	return m ? (*env)->CallStaticLongMethod(env, c, m, options, traceFlag) : 0;
}

JNIEXPORT jint JNICALL PREFIX(rfcCallReceive)(JNIEnv *env, jclass c, jlong handle, jstring functionName, jobjectArray importParameters,
	jobjectArray exportParameters, jobjectArray tables, jobject refRfcException, jboolean traceFlag)
{
	jmethodID m = method(env, &c, "callReceive", "(JLjava/lang/String;[Lau/com/velvaza/ecssdk/saprfc/SapRfcParameter;"
		"[Lau/com/velvaza/ecssdk/saprfc/SapRfcParameter;[Lau/com/velvaza/ecssdk/saprfc/SapRfcTable;"
		"Lau/com/velvaza/ecssdk/handle/StringHandle;Z)I");
	return m ? (*env)->CallStaticIntMethod(env, c, m, handle, functionName, importParameters, exportParameters, tables,
		refRfcException, traceFlag) : 1;
}

JNIEXPORT void JNICALL PREFIX(rfcClose)(JNIEnv *env, jclass c, jlong handle, jboolean traceFlag)
{
	jmethodID m = method(env, &c, "close", "(JZ)V");
	if (m)
		(*env)->CallStaticVoidMethod(env, c, m, handle, traceFlag);
}

JNIEXPORT jlong JNICALL PREFIX(rfcOpenU)(JNIEnv *env, jclass c, jobject options, jboolean traceFlag)
{
	return PREFIX(rfcOpen)(env, c, options, traceFlag);
}

JNIEXPORT jint JNICALL PREFIX(rfcCallReceiveU)(JNIEnv *env, jclass c, jlong handle, jstring functionName, jobjectArray importParameters,
	jobjectArray exportParameters, jobjectArray tables, jobject refRfcException, jboolean traceFlag)
{
	return PREFIX(rfcCallReceive)(env, c, handle, functionName, importParameters, exportParameters, tables, refRfcException, traceFlag);
}

JNIEXPORT void JNICALL PREFIX(rfcCloseU)(JNIEnv *env, jclass c, jlong handle, jboolean traceFlag)
{
	PREFIX(rfcClose)(env, c, handle, traceFlag);
}
