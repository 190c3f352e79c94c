/*
 * Stand-in for the maker's "skysys" JNI library (not in the tree): each native method of
 * au.com.velvaza.ecssdk.system.SystemUtil that the server calls only forwards to the Java
 * stand-in standin.SkySys (stubs/java), which does the work.
 */
#include <jni.h>

static jmethodID method(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
	*cls = (*env)->FindClass(env, "standin/SkySys");
	return *cls ? (*env)->GetStaticMethodID(env, *cls, name, sig) : 0;
}

JNIEXPORT jint JNICALL Java_au_com_velvaza_ecssdk_system_SystemUtil_jniGetProcessId(JNIEnv *env, jclass c)
{
	jmethodID m = method(env, &c, "getProcessId", "()I");
	return m ? (*env)->CallStaticIntMethod(env, c, m) : 0;
}

JNIEXPORT jstring JNICALL Java_au_com_velvaza_ecssdk_system_SystemUtil_jniGetDirPath(JNIEnv *env, jclass c, jstring qfName)
{
	jmethodID m = method(env, &c, "getDirPath", "(Ljava/lang/String;)Ljava/lang/String;");
	return m ? (*env)->CallStaticObjectMethod(env, c, m, qfName) : 0;
}

JNIEXPORT jobjectArray JNICALL Java_au_com_velvaza_ecssdk_system_SystemUtil_jniListRootDirs(JNIEnv *env, jclass c)
{
	jmethodID m = method(env, &c, "listRootDirs", "()[Ljava/lang/String;");
	return m ? (*env)->CallStaticObjectMethod(env, c, m) : 0;
}

JNIEXPORT jboolean JNICALL Java_au_com_velvaza_ecssdk_system_SystemUtil_jniBackup(JNIEnv *env, jclass c, jobject os, jobject es,
	jobjectArray command, jboolean fileMode, jstring wk)
{
	jmethodID m = method(env, &c, "backup", "(Ljava/io/OutputStream;Ljava/io/OutputStream;[Ljava/lang/String;ZLjava/lang/String;)Z");
	return m ? (*env)->CallStaticBooleanMethod(env, c, m, os, es, command, fileMode, wk) : 0;
}

JNIEXPORT void JNICALL Java_au_com_velvaza_ecssdk_system_SystemUtil_jniRestore(JNIEnv *env, jclass c, jobject is,
	jobjectArray command, jboolean fileMode, jboolean createFile)
{
	jmethodID m = method(env, &c, "restore", "(Ljava/io/InputStream;[Ljava/lang/String;ZZ)V");
	if (m)
		(*env)->CallStaticVoidMethod(env, c, m, is, command, fileMode, createFile);
}
