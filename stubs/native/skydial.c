/*
 * Stand-in for the maker's "skydial" JNI library (not in the tree): each native method of
 * au.com.velvaza.ecssdk.dialup.Dialup only forwards to the Java stand-in standin.SkyDial
 * (stubs/java), which keeps each phonebook entry's state.
 */
#include <jni.h>

static jmethodID method(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
	*cls = (*env)->FindClass(env, "standin/SkyDial");
	return *cls ? (*env)->GetStaticMethodID(env, *cls, name, sig) : 0;
}

JNIEXPORT void JNICALL Java_au_com_velvaza_ecssdk_dialup_Dialup_jniConnect(JNIEnv *env, jclass c, jstring entry, jstring username,
	jstring password, jboolean connectSilently)
{
	jmethodID m = method(env, &c, "connect", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)V");
	if (m)
		(*env)->CallStaticVoidMethod(env, c, m, entry, username, password, connectSilently);
}

JNIEXPORT void JNICALL Java_au_com_velvaza_ecssdk_dialup_Dialup_jniDisconnect(JNIEnv *env, jclass c, jstring entry, jboolean disconnectSilently)
{
	jmethodID m = method(env, &c, "disconnect", "(Ljava/lang/String;Z)V");
	if (m)
		(*env)->CallStaticVoidMethod(env, c, m, entry, disconnectSilently);
}

JNIEXPORT jint JNICALL Java_au_com_velvaza_ecssdk_dialup_Dialup_jniGetStatus(JNIEnv *env, jclass c, jstring entry)
{
	jmethodID m = method(env, &c, "getStatus", "(Ljava/lang/String;)I");
	return m ? (*env)->CallStaticIntMethod(env, c, m, entry) : 0;
}
