/* Stand-in for the cocos2d-x game's native side (libgame.so) as the MCAgent bridge sees it: the getters answer from
   the SDK's configuration; each notice is logged as one line, Log.i("Game", "<nativeName> <JSON of the arguments>"). */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { jchar *s; size_t len, cap; } Buf;

static void put_jchars(Buf *b, const jchar *c, size_t n)
{
    if (b->len + n > b->cap) {
        b->cap = (b->len + n) * 2 + 64;
        b->s = realloc(b->s, b->cap * sizeof(jchar));
    }
    memcpy(b->s + b->len, c, n * sizeof(jchar));
    b->len += n;
}

static void put(Buf *b, const char *ascii)
{
    for (; *ascii; ascii++) {
        jchar c = (unsigned char)*ascii;
        put_jchars(b, &c, 1);
    }
}

/* Shortest %g text that reads back as the same float (or double). */
static void put_num(Buf *b, double v, int isfloat)
{
    char t[40];
    for (int p = 1; p <= 17; p++) {
        snprintf(t, sizeof(t), "%.*g", p, v);
        double r = strtod(t, NULL);
        if (isfloat ? (float)r == (float)v : r == v)
            break;
    }
    put(b, t);
}

static void put_str(JNIEnv *env, Buf *b, jstring s)
{
    if (s == NULL) {
        put(b, "null");
        return;
    }
    jsize n = (*env)->GetStringLength(env, s);
    const jchar *c = (*env)->GetStringChars(env, s, NULL);
    char t[8];
    put(b, "\"");
    for (jsize i = 0; i < n; i++) {
        if (c[i] == '"' || c[i] == '\\') {
            put(b, c[i] == '"' ? "\\\"" : "\\\\");
        } else if (c[i] < 0x20) {
            snprintf(t, sizeof(t), "\\u%04x", c[i]);
            put(b, t);
        } else {
            put_jchars(b, c + i, 1);
        }
    }
    put(b, "\"");
    (*env)->ReleaseStringChars(env, s, c);
}

static jobject call_obj(JNIEnv *env, jobject o, const char *cls, const char *name, const char *sig)
{
    return (*env)->CallObjectMethod(env, o, (*env)->GetMethodID(env, (*env)->FindClass(env, cls), name, sig));
}

/* A String as a JSON string; any other object as a JSON object of its own (non-static, non-synthetic) fields:
   int, long, boolean, float, double as numbers, others (String included) as strings of their toString(). */
static void put_obj(JNIEnv *env, Buf *b, jobject o)
{
    if (o == NULL || (*env)->IsInstanceOf(env, o, (*env)->FindClass(env, "java/lang/String"))) {
        put_str(env, b, (jstring)o);
        return;
    }
    jobjectArray fields = (jobjectArray)call_obj(env, (*env)->GetObjectClass(env, o), "java/lang/Class",
            "getDeclaredFields", "()[Ljava/lang/reflect/Field;");
    jclass fc = (*env)->FindClass(env, "java/lang/reflect/Field");
    jmethodID synth = (*env)->GetMethodID(env, fc, "isSynthetic", "()Z");
    jmethodID mods = (*env)->GetMethodID(env, fc, "getModifiers", "()I");
    jsize n = fields ? (*env)->GetArrayLength(env, fields) : 0;
    int first = 1;
    char t[40];
    put(b, "{");
    for (jsize i = 0; i < n; i++) {
        jobject f = (*env)->GetObjectArrayElement(env, fields, i);
        if ((*env)->CallBooleanMethod(env, f, synth) || ((*env)->CallIntMethod(env, f, mods) & 8 /* static */))
            continue;
        jfieldID id = (*env)->FromReflectedField(env, f);
        jobject type = call_obj(env, f, "java/lang/reflect/Field", "getType", "()Ljava/lang/Class;");
        jstring tn = (jstring)call_obj(env, type, "java/lang/Class", "getName", "()Ljava/lang/String;");
        const char *ty = (*env)->GetStringUTFChars(env, tn, NULL);
        put(b, first ? "" : ",");
        first = 0;
        put_str(env, b, (jstring)call_obj(env, f, "java/lang/reflect/Field", "getName", "()Ljava/lang/String;"));
        put(b, ":");
        t[0] = '\0';
        if (!strcmp(ty, "int"))
            snprintf(t, sizeof(t), "%d", (int)(*env)->GetIntField(env, o, id));
        else if (!strcmp(ty, "long"))
            snprintf(t, sizeof(t), "%lld", (long long)(*env)->GetLongField(env, o, id));
        else if (!strcmp(ty, "boolean"))
            snprintf(t, sizeof(t), "%s", (*env)->GetBooleanField(env, o, id) ? "true" : "false");
        else if (!strcmp(ty, "float"))
            put_num(b, (*env)->GetFloatField(env, o, id), 1);
        else if (!strcmp(ty, "double"))
            put_num(b, (*env)->GetDoubleField(env, o, id), 0);
        else {
            jobject v = (*env)->GetObjectField(env, o, id);
            put_str(env, b, v ? (jstring)call_obj(env, v, "java/lang/Object", "toString", "()Ljava/lang/String;") : NULL);
        }
        put(b, t);
        (*env)->ReleaseStringUTFChars(env, tn, ty);
    }
    put(b, "}");
}

/* spec: space-separated "<type>:<name>", type i int, j long, f float (passed as double), s String, o Object. */
static void emit(JNIEnv *env, const char *method, const char *spec, ...)
{
    Buf b = { NULL, 0, 0 };
    char t[64], name[64];
    va_list ap;
    va_start(ap, spec);
    put(&b, method);
    put(&b, " {");
    for (const char *p = spec; *p; ) {
        char type = p[0];
        size_t n = strcspn(p + 2, " ");
        snprintf(name, sizeof(name), "%s\"%.*s\":", p == spec ? "" : ",", (int)n, p + 2);
        put(&b, name);
        p += 2 + n + (p[2 + n] == ' ');
        if (type == 'i') {
            snprintf(t, sizeof(t), "%d", va_arg(ap, int));
            put(&b, t);
        } else if (type == 'j') {
            snprintf(t, sizeof(t), "%lld", (long long)va_arg(ap, jlong));
            put(&b, t);
        } else if (type == 'f') {
            put_num(&b, va_arg(ap, double), 1);
        } else {
            put_obj(env, &b, va_arg(ap, jobject));
        }
    }
    va_end(ap);
    put(&b, "}");
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "Game"), (*env)->NewString(env, b.s, (jsize)b.len));
    free(b.s);
}

#define BU(m) Java_com_uc108_mobile_library_mcagent_BusinessUtils_##m
#define DEV(m) Java_com_uc108_mobile_library_mcagent_DeviceUtils_##m
#define DL(m) Java_com_uc108_mobile_library_mcagent_DownloadUtils_##m

static jobject sdk(JNIEnv *env)
{
    jclass c = (*env)->FindClass(env, "com/dallalia/sdk/DallaliaSDKManager");
    return (*env)->CallStaticObjectMethod(env, c,
            (*env)->GetStaticMethodID(env, c, "getInstance", "()Lcom/dallalia/sdk/DallaliaSDKManager;"));
}

static jstring or_empty(JNIEnv *env, jstring s)
{
    return s != NULL ? s : (*env)->NewStringUTF(env, "");
}

/* The game id the SDK holds; before the game sets one, the configured "gameid" (AppInfo's app id minus 1880000). */
JNIEXPORT jint JNICALL BU(nativeGetGameID)(JNIEnv *env, jclass clazz)
{
    jobject info = call_obj(env, sdk(env), "com/dallalia/sdk/DallaliaSDKManager", "getAppInfo",
            "()Lcom/dallalia/sdk/core/AppInfo;");
    if (info == NULL)
        return 0;
    jclass ac = (*env)->GetObjectClass(env, info);
    jint id = (*env)->CallIntMethod(env, info, (*env)->GetMethodID(env, ac, "getGameId", "()I"));
    jstring app = (jstring)call_obj(env, info, "com/dallalia/sdk/core/AppInfo", "getAppId", "()Ljava/lang/String;");
    if (id > 0 || app == NULL)
        return id;
    const char *c = (*env)->GetStringUTFChars(env, app, NULL);
    long v = atol(c);
    (*env)->ReleaseStringUTFChars(env, app, c);
    return v > 1880000 ? (jint)(v - 1880000) : 0;
}

/* The game code segment of the package name: com.dallalia.mobile.<code>.<flavour>. */
JNIEXPORT jstring JNICALL BU(nativeGetAppCode)(JNIEnv *env, jclass clazz)
{
    jclass mc = (*env)->FindClass(env, "com/uc108/mobile/library/mcagent/MCAgent");
    jobject ctx = (*env)->GetStaticObjectField(env, mc, (*env)->GetStaticFieldID(env, mc, "activity", "Landroid/app/Activity;"));
    if (ctx == NULL)
        ctx = call_obj(env, sdk(env), "com/dallalia/sdk/DallaliaSDKManager", "getContext", "()Landroid/content/Context;");
    jstring pkg = ctx ? (jstring)call_obj(env, ctx, "android/content/Context", "getPackageName", "()Ljava/lang/String;") : NULL;
    if (pkg == NULL)
        return or_empty(env, NULL);
    const char *c = (*env)->GetStringUTFChars(env, pkg, NULL);
    const char *end = strrchr(c, '.'), *start = end;
    while (start != NULL && start > c && start[-1] != '.')
        start--;
    char code[256] = "";
    if (end != NULL)
        snprintf(code, sizeof(code), "%.*s", (int)(end - start), start);
    (*env)->ReleaseStringUTFChars(env, pkg, c);
    return (*env)->NewStringUTF(env, code);
}

JNIEXPORT jstring JNICALL BU(nativeGetAppVersion)(JNIEnv *env, jclass clazz)
{
    jclass pc = (*env)->FindClass(env, "com/dallalia/sdk/utils/PackageUtilsInCommon");
    jmethodID m = (*env)->GetStaticMethodID(env, pc, "getGameVersionName", "()Ljava/lang/String;");
    return or_empty(env, (jstring)(*env)->CallStaticObjectMethod(env, pc, m));
}

JNIEXPORT jstring JNICALL BU(nativeGetRecommenderId)(JNIEnv *env, jclass clazz)
{
    jobject conf = call_obj(env, sdk(env), "com/dallalia/sdk/DallaliaSDKManager", "getConfigurator",
            "()Lcom/dallalia/sdk/core/Configurator;");
    if (conf == NULL)
        return or_empty(env, NULL);
    return or_empty(env, (jstring)call_obj(env, conf, "com/dallalia/sdk/core/Configurator", "getChannelID", "()Ljava/lang/String;"));
}

JNIEXPORT void JNICALL BU(nativeOnMLinkNotify)(JNIEnv *env, jclass clazz, jint notifyType, jstring url, jstring param)
{
    emit(env, "nativeOnMLinkNotify", "i:notifyType s:url s:param", notifyType, url, param);
}

JNIEXPORT void JNICALL DEV(nativeOnRequestExternalStoragePermission)(JNIEnv *env, jclass clazz)
{
    emit(env, "nativeOnRequestExternalStoragePermission", "");
}

JNIEXPORT void JNICALL DEV(nativeOnLocationResult)(JNIEnv *env, jclass clazz, jint handler, jint success, jfloat longitude, jfloat latitude)
{
    emit(env, "nativeOnLocationResult", "i:handler i:success f:longitude f:latitude", handler, success,
            (double)longitude, (double)latitude);
}

JNIEXPORT void JNICALL DEV(nativeOnOpenEmailError)(JNIEnv *env, jclass clazz, jint handler)
{
    emit(env, "nativeOnOpenEmailError", "i:handler", handler);
}

JNIEXPORT void JNICALL DEV(nativeOnFinishVoicePlaying)(JNIEnv *env, jclass clazz, jint handler, jstring reason)
{
    emit(env, "nativeOnFinishVoicePlaying", "i:handler s:reason", handler, reason);
}

JNIEXPORT void JNICALL DEV(nativeOnPingResult)(JNIEnv *env, jclass clazz, jint handler, jstring ping, jfloat delay,
        jfloat packetLoss, jstring message)
{
    emit(env, "nativeOnPingResult", "i:handler s:ping f:delay f:packetLoss s:message", handler, ping,
            (double)delay, (double)packetLoss, message);
}

JNIEXPORT void JNICALL DEV(nativeOnGameBatteryInfoChanged)(JNIEnv *env, jclass clazz, jobject info)
{
    emit(env, "nativeOnGameBatteryInfoChanged", "o:info", info);
}

JNIEXPORT void JNICALL DEV(nativeOnGameWifiInfoChanged)(JNIEnv *env, jclass clazz, jobject info)
{
    emit(env, "nativeOnGameWifiInfoChanged", "o:info", info);
}

JNIEXPORT void JNICALL DEV(nativeOnGameNetworkInfoChanged)(JNIEnv *env, jclass clazz)
{
    emit(env, "nativeOnGameNetworkInfoChanged", "");
}

JNIEXPORT void JNICALL DL(nativeOnContentSize)(JNIEnv *env, jclass clazz, jint handler, jint code, jint size)
{
    emit(env, "nativeOnContentSize", "i:handler i:code i:size", handler, code, size);
}

JNIEXPORT void JNICALL DL(nativeOnDownloading)(JNIEnv *env, jclass clazz, jint handler, jstring event, jobject data)
{
    emit(env, "nativeOnDownloading", "i:handler s:event o:data", handler, event, data);
}

JNIEXPORT void JNICALL DL(nativeOnProgress)(JNIEnv *env, jclass clazz, jstring id, jstring path, jlong total, jlong completed)
{
    emit(env, "nativeOnProgress", "s:id s:path j:total j:completed", id, path, total, completed);
}

JNIEXPORT void JNICALL DL(nativeOnSuccess)(JNIEnv *env, jclass clazz, jstring id, jstring url, jstring path)
{
    emit(env, "nativeOnSuccess", "s:id s:url s:path", id, url, path);
}

JNIEXPORT void JNICALL DL(nativeOnError)(JNIEnv *env, jclass clazz, jstring id, jstring url, jint code, jstring error)
{
    emit(env, "nativeOnError", "s:id s:url i:code s:error", id, url, code, error);
}
