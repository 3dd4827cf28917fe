/*
 * Stand-in for the native diagnostic engine libmainframe.so, which is not available here.
 * It defines every native method of SDLjni and CarDiagFragment. Setters keep their values, the
 * device is never registered, and a diagnosis session only shows the car id as its title and
 * waits until the user leaves (underOnButton(100) or nativeQuit); then the fragment closes the
 * screen. The last call the user sent is kept and read back as the node the engine stands at
 * (getLastDoingNode).
 */
#define _POSIX_C_SOURCE 200809L
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SDL(name) Java_com_jaltanex_core_jni_SDLjni_##name
#define CDF(name) Java_com_jaltanex_core_diagview_CarDiagFragment_##name

/* Button value that leaves the diagnosis screen. */
#define BUTTON_BACK 100

/* All state below is guarded by lock; quit_cond wakes nativeInit when quit is set. */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t quit_cond = PTHREAD_COND_INITIALIZER;
static int quit;
static char *serial_num;
static char *current_lang;
static char *input_result;
static char *next_menu;

/* The last click the user sent: native method name and its values. */
static struct {
    const char *method;
    int a, b;
} last_click;

static void keep_string(JNIEnv *env, char **dst, jstring value)
{
    const char *s = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    pthread_mutex_lock(&lock);
    free(*dst);
    *dst = s ? strdup(s) : NULL;
    pthread_mutex_unlock(&lock);
    if (s)
        (*env)->ReleaseStringUTFChars(env, value, s);
}

static jstring get_string(JNIEnv *env, char **src)
{
    pthread_mutex_lock(&lock);
    jstring ret = (*env)->NewStringUTF(env, *src ? *src : "");
    pthread_mutex_unlock(&lock);
    return ret;
}

static void record_click(const char *method, int a, int b)
{
    pthread_mutex_lock(&lock);
    last_click.method = method;
    last_click.a = a;
    last_click.b = b;
    pthread_mutex_unlock(&lock);
}

static void request_quit(void)
{
    pthread_mutex_lock(&lock);
    quit = 1;
    pthread_cond_broadcast(&quit_cond);
    pthread_mutex_unlock(&lock);
}

/* ---- SDLjni ---- */

JNIEXPORT void JNICALL SDL(nativeInit)(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jstring JNICALL SDL(GetHardVerToMachine)(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL SDL(checkDAState)(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jfloat JNICALL SDL(CheckDrvVoltage5VState)(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jfloat JNICALL SDL(CheckDrvVoltage8VState)(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jint JNICALL SDL(CheckLineUpLoadState)(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jint JNICALL SDL(CheckChNoComState)(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jfloat JNICALL SDL(CheckDrvVoltage12VState)(JNIEnv *env, jclass cls)
{
    return 0;
}

/* Not registered. */
JNIEXPORT jint JNICALL SDL(GetRegTag)(JNIEnv *env, jclass cls)
{
    return 0;
}

/* The serial number last given to setSerialNum, "" before. */
JNIEXPORT jstring JNICALL SDL(GetSn)(JNIEnv *env, jclass cls)
{
    return get_string(env, &serial_num);
}

/* Registration always fails. */
JNIEXPORT jint JNICALL SDL(RegMachine)(JNIEnv *env, jclass cls, jstring serial, jstring simNo)
{
    return -1;
}

JNIEXPORT jint JNICALL SDL(setSerialNum)(JNIEnv *env, jclass cls, jstring sn)
{
    keep_string(env, &serial_num, sn);
    return 0;
}

JNIEXPORT jint JNICALL SDL(setCurrentLang)(JNIEnv *env, jclass cls, jstring lang)
{
    keep_string(env, &current_lang, lang);
    return 0;
}

JNIEXPORT jstring JNICALL SDL(GetFeature)(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "");
}

/* ---- CarDiagFragment ---- */

/*
 * Runs on the fragment's diag thread. Shows the car id (the "carid:" argument) as the screen
 * title, then blocks until the user leaves. A leave request made before this call is kept and
 * ends the session at once. Without a car id there is no session and it returns at once.
 */
JNIEXPORT void JNICALL CDF(nativeInit)(JNIEnv *env, jobject thiz, jobjectArray arguments)
{
    jstring title = NULL;
    jsize n = arguments ? (*env)->GetArrayLength(env, arguments) : 0;
    for (jsize i = 0; i < n && !title; i++) {
        jstring arg = (*env)->GetObjectArrayElement(env, arguments, i);
        const char *s = arg ? (*env)->GetStringUTFChars(env, arg, NULL) : NULL;
        if (s && strncmp(s, "carid:", 6) == 0)
            title = (*env)->NewStringUTF(env, s + 6);
        if (s)
            (*env)->ReleaseStringUTFChars(env, arg, s);
        (*env)->DeleteLocalRef(env, arg);
    }
    if (!title)
        return;

    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID clean = (*env)->GetMethodID(env, cls, "cleanCarDiagView", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, thiz, clean, title);
    if ((*env)->ExceptionCheck(env))
        return;

    pthread_mutex_lock(&lock);
    while (!quit)
        pthread_cond_wait(&quit_cond, &lock);
    quit = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL CDF(nativeQuit)(JNIEnv *env, jobject thiz)
{
    request_quit();
}

JNIEXPORT void JNICALL CDF(nativePause)(JNIEnv *env, jobject thiz)
{
    record_click("nativePause", 0, 0);
}

JNIEXPORT void JNICALL CDF(nativeResume)(JNIEnv *env, jobject thiz)
{
    record_click("nativeResume", 0, 0);
}

/* The engine has no strings of its own: the caller's default is the text. */
JNIEXPORT jstring JNICALL CDF(getLangStr)(JNIEnv *env, jobject thiz, jstring module, jstring text,
                                          jstring defaultStr)
{
    return defaultStr;
}

/* The node the engine stands at: the path of the last call the user sent it, such as
 * "menuOnButton/1/0"; "" before any. */
JNIEXPORT jstring JNICALL CDF(getLastDoingNode)(JNIEnv *env, jobject thiz)
{
    char node[64] = "";
    pthread_mutex_lock(&lock);
    if (last_click.method)
        snprintf(node, sizeof node, "%s/%d/%d", last_click.method, last_click.a, last_click.b);
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, node);
}

JNIEXPORT void JNICALL CDF(restartFeedbackLog)(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL CDF(flushFeedbackLog)(JNIEnv *env, jobject thiz)
{
}

/* Back (100) ends the session; other values are only recorded. */
JNIEXPORT void JNICALL CDF(underOnButton)(JNIEnv *env, jobject thiz, jint type)
{
    record_click("underOnButton", type, 0);
    if (type == BUTTON_BACK)
        request_quit();
}

JNIEXPORT void JNICALL CDF(tableviewItemClciked)(JNIEnv *env, jobject thiz, jint row, jint col)
{
    record_click("tableviewItemClciked", row, col);
}

JNIEXPORT void JNICALL CDF(tableviewButtonClicked)(JNIEnv *env, jobject thiz, jint btn)
{
    record_click("tableviewButtonClicked", btn, 0);
}

JNIEXPORT void JNICALL CDF(messageBoxOnButton)(JNIEnv *env, jobject thiz, jint type)
{
    record_click("messageBoxOnButton", type, 0);
}

JNIEXPORT void JNICALL CDF(actOnButton)(JNIEnv *env, jobject thiz, jint type)
{
    record_click("actOnButton", type, 0);
}

JNIEXPORT void JNICALL CDF(enterNextMenu)(JNIEnv *env, jobject thiz, jstring menu)
{
    keep_string(env, &next_menu, menu);
    record_click("enterNextMenu", 0, 0);
}

JNIEXPORT void JNICALL CDF(menuOnButton)(JNIEnv *env, jobject thiz, jint type, jint button)
{
    record_click("menuOnButton", type, button);
}

JNIEXPORT void JNICALL CDF(infoOnButton)(JNIEnv *env, jobject thiz, jint type)
{
    record_click("infoOnButton", type, 0);
}

JNIEXPORT void JNICALL CDF(dropDownItemClick)(JNIEnv *env, jobject thiz, jint indexOfDropdownItem)
{
    record_click("dropDownItemClick", indexOfDropdownItem, 0);
}

JNIEXPORT void JNICALL CDF(dropDownActOnButton)(JNIEnv *env, jobject thiz, jint type)
{
    record_click("dropDownActOnButton", type, 0);
}

JNIEXPORT void JNICALL CDF(tableActOnButton)(JNIEnv *env, jobject thiz, jint type)
{
    record_click("tableActOnButton", type, 0);
}

JNIEXPORT void JNICALL CDF(editActOnButton)(JNIEnv *env, jobject thiz, jint type)
{
    record_click("editActOnButton", type, 0);
}

JNIEXPORT void JNICALL CDF(lengthCodeButtonClick)(JNIEnv *env, jobject thiz, jint btn)
{
    record_click("lengthCodeButtonClick", btn, 0);
}

JNIEXPORT void JNICALL CDF(ecuFileDownLoadCallback)(JNIEnv *env, jobject thiz, jint errCode)
{
    record_click("ecuFileDownLoadCallback", errCode, 0);
}

JNIEXPORT void JNICALL CDF(setInputResult)(JNIEnv *env, jobject thiz, jstring input)
{
    keep_string(env, &input_result, input);
}

JNIEXPORT void JNICALL CDF(vinOnButtonClick)(JNIEnv *env, jobject thiz, jint btn)
{
    record_click("vinOnButtonClick", btn, 0);
}

JNIEXPORT void JNICALL CDF(autoScanButtonClick)(JNIEnv *env, jobject thiz, jint what, jint index)
{
    record_click("autoScanButtonClick", what, index);
}
