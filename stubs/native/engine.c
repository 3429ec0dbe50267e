/* Stand-in for the game engine's native library (absent): implements each native method that the
 * built classes declare; each call goes back to com.sandbox.NativeLibrary.called as one line,
 * "native NAME ARGS...", which prints it. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jclass s_library;
static jmethodID s_called;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	JNIEnv *env;
	if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
		return JNI_ERR;
	jclass library = (*env)->FindClass(env, "com/sandbox/NativeLibrary");
	if (library == NULL)
		return JNI_ERR;
	s_library = (*env)->NewGlobalRef(env, library);
	s_called = (*env)->GetStaticMethodID(env, library, "called", "(Ljava/lang/String;)V");
	return JNI_VERSION_1_6;
}

/* Hands "native NAME" and the arguments, one string each (NULL for null), to NativeLibrary.called. */
static void called(JNIEnv *env, const char *name, int count, jstring *strings, const char **others) {
	size_t size = strlen(name) + 16;
	const char *texts[4];
	for (int i = 0; i < count; i++) {
		texts[i] = strings[i] != NULL ? (*env)->GetStringUTFChars(env, strings[i], NULL) : (others[i] ? others[i] : "null");
		size += strlen(texts[i]) + 1;
	}
	char *line = malloc(size);
	snprintf(line, size, "native %s", name);
	for (int i = 0; i < count; i++) {
		strcat(line, " ");
		strcat(line, texts[i]);
		if (strings[i] != NULL)
			(*env)->ReleaseStringUTFChars(env, strings[i], texts[i]);
	}
	jstring text = (*env)->NewStringUTF(env, line);
	free(line);
	(*env)->CallStaticVoidMethod(env, s_library, s_called, text);
	(*env)->DeleteLocalRef(env, text);
}

static void called_text(JNIEnv *env, const char *name, int count, jstring a, jstring b) {
	jstring strings[2] = {a, b};
	const char *others[2] = {NULL, NULL};
	called(env, name, count, strings, others);
}

static void called_long(JNIEnv *env, const char *name, jlong value, jstring text, int count) {
	char number[32];
	snprintf(number, sizeof number, "%lld", (long long) value);
	jstring strings[2] = {NULL, text};
	const char *others[2] = {number, NULL};
	called(env, name, count, strings, others);
}

JNIEXPORT void JNICALL Java_com_sandbox_PlatformExtension_nativeResponse(JNIEnv *env, jclass c, jstring name, jstring value) {
	called_text(env, "nativeResponse", 2, name, value);
}

JNIEXPORT void JNICALL Java_com_sellevan_common_BaseActivity_installANRHandler(JNIEnv *env, jobject self) {
	called_text(env, "installANRHandler", 0, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_sellevan_common_BaseActivity_uninstallANRHandler(JNIEnv *env, jobject self) {
	called_text(env, "uninstallANRHandler", 0, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_sellevan_common_BaseActivity_initializeExtensions(JNIEnv *env, jclass c) {
	called_text(env, "initializeExtensions", 0, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_sellevan_common_BaseActivity_onAsyncResolve(JNIEnv *env, jclass c, jlong delegate, jstring result) {
	called_long(env, "onAsyncResolve", delegate, result, 2);
}

JNIEXPORT void JNICALL Java_com_sellevan_common_BaseActivity_reportError(JNIEnv *env, jclass c, jstring error) {
	called_text(env, "reportError", 1, error, NULL);
}

JNIEXPORT void JNICALL Java_com_sellevan_common_AsyncPopup_onAlertDialogCancel(JNIEnv *env, jclass c, jlong delegate) {
	called_long(env, "onAlertDialogCancel", delegate, NULL, 1);
}

JNIEXPORT void JNICALL Java_com_sellevan_common_AsyncPopup_onAlertDialogCancel2(JNIEnv *env, jclass c, jlong delegate) {
	called_long(env, "onAlertDialogCancel2", delegate, NULL, 1);
}

JNIEXPORT void JNICALL Java_com_sellevan_common_AsyncPopup_onAlertDialogClose(JNIEnv *env, jclass c, jlong delegate) {
	called_long(env, "onAlertDialogClose", delegate, NULL, 1);
}

JNIEXPORT void JNICALL Java_com_sellevan_common_GPActivity_onShowAppReviewFailed(JNIEnv *env, jclass c, jlong delegate) {
	called_long(env, "onShowAppReviewFailed", delegate, NULL, 1);
}

JNIEXPORT void JNICALL Java_com_sandbox_Activity_onMouseScroll(JNIEnv *env, jobject self, jfloat x, jfloat y) {
	char line[64];
	snprintf(line, sizeof line, "onMouseScroll %g %g", x, y);
	called_text(env, line, 0, NULL, NULL);
}
