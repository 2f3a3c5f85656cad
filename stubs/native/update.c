/*
 * Stand-in for the host's native update library (libupdate.so), which is not part of this build.
 * It implements the natives of com.calvemex.gameshell.Update: Run reports a few progress steps
 * through Update.setProgressMessage and then calls Update.onUpdateFinished, both on the calling
 * thread; Stop, or the user declining through SendUserChoice, ends the reports of the run.
 * Nothing is downloaded or extracted.
 */
#include <jni.h>
#include <stdio.h>

static volatile int g_stopped = 0;

JNIEXPORT void JNICALL Java_com_calvemex_gameshell_Update_Run(JNIEnv *env, jclass cls,
		jstring versionName, jstring extractPath, jstring apkPath, jstring dataPath)
{
	jmethodID progress = (*env)->GetStaticMethodID(env, cls, "setProgressMessage", "(Ljava/lang/String;)V");
	jmethodID finished = (*env)->GetStaticMethodID(env, cls, "onUpdateFinished", "()V");
	char msg[32];
	int percent;

	g_stopped = 0;
	for (percent = 0; percent <= 100 && !g_stopped; percent += 25) {
		snprintf(msg, sizeof(msg), "%d%%", percent);
		jstring jmsg = (*env)->NewStringUTF(env, msg);
		(*env)->CallStaticVoidMethod(env, cls, progress, jmsg);
		(*env)->DeleteLocalRef(env, jmsg);
		if ((*env)->ExceptionCheck(env))
			return;
	}
	if (!g_stopped)
		(*env)->CallStaticVoidMethod(env, cls, finished);
}

JNIEXPORT void JNICALL Java_com_calvemex_gameshell_Update_SendUserChoice(JNIEnv *env, jclass cls, jboolean accepted)
{
	/* declining ends the run (the Java side then starts the game itself); accepting lets it go on */
	g_stopped = !accepted;
}

JNIEXPORT void JNICALL Java_com_calvemex_gameshell_Update_Stop(JNIEnv *env, jclass cls)
{
	g_stopped = 1;
}
