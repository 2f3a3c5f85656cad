/*
 * Stand-in for the host's native game library (libgame.so), which is not part of this build.
 * It implements the natives of com.calvemex.braroza.brarozaMM and prints to stdout what the
 * game received.
 */
#include <jni.h>
#include <stdio.h>

/* prints "<name>=<value>" for a Java string that may be null */
static void print_str(JNIEnv *env, const char *name, jstring s)
{
	if (s == NULL) {
		printf(" %s=null", name);
		return;
	}
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	printf(" %s=%s", name, c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT void JNICALL Java_com_calvemex_braroza_brarozaMM_onDirectorExit(JNIEnv *env, jclass cls)
{
	printf("game: onDirectorExit\n");
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_calvemex_braroza_brarozaMM_PayResponse(JNIEnv *env, jclass cls,
		jstring orderid, jboolean paySuccess, jfloat remainmoney)
{
	printf("game: PayResponse");
	print_str(env, "order", orderid);
	printf(" ok=%d remain=%.2f\n", paySuccess ? 1 : 0, remainmoney);
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_calvemex_braroza_brarozaMM_LoginResponse(JNIEnv *env, jclass cls,
		jstring uid, jstring session, jboolean loginSuccess, jstring loginmessage)
{
	printf("game: LoginResponse");
	print_str(env, "uid", uid);
	print_str(env, "session", session);
	printf(" ok=%d", loginSuccess ? 1 : 0);
	print_str(env, "msg", loginmessage);
	printf("\n");
	fflush(stdout);
}
