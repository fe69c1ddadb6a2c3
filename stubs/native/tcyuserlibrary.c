/* Stand-in for the maker's libtcyuserlibrary.so (com.uc108.mobile.tcy.userlibrary.UserUtils natives): a saved-user
   store, one line per user "name<TAB>password<TAB>remember<TAB>userid<TAB>phone<TAB>type", oldest first, last = newest;
   name/password/phone as encryptString text ("-" for null). Guest users: UserUtils.getPackageUslPath(),
   Facebook users: UserUtils.getPackageUslPath_facebook(); saves also go to the shared store (getCommonUslPath /
   getFacebookUslPath) while the app holds storage permission. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const char KEY[] = "tcy-user-store";

static jbyteArray xor_key(JNIEnv *env, jbyteArray a)
{
    jsize n = (*env)->GetArrayLength(env, a);
    jbyte *p = (*env)->GetByteArrayElements(env, a, NULL);
    for (jsize i = 0; i < n; i++)
        p[i] ^= KEY[i % (sizeof(KEY) - 1)];
    (*env)->ReleaseByteArrayElements(env, a, p, 0);
    return a;
}

/* Base64 of (UTF-8 bytes XOR key). */
JNIEXPORT jstring JNICALL Java_com_uc108_mobile_tcy_userlibrary_UserUtils_encryptString(JNIEnv *env, jclass clazz, jstring text)
{
    if (text == NULL)
        return NULL;
    jclass sc = (*env)->FindClass(env, "java/lang/String");
    jbyteArray b = (jbyteArray)(*env)->CallObjectMethod(env, text,
            (*env)->GetMethodID(env, sc, "getBytes", "(Ljava/lang/String;)[B"), (*env)->NewStringUTF(env, "UTF-8"));
    if (b == NULL)
        return NULL;
    jclass bc = (*env)->FindClass(env, "java/util/Base64");
    jobject enc = (*env)->CallStaticObjectMethod(env, bc,
            (*env)->GetStaticMethodID(env, bc, "getEncoder", "()Ljava/util/Base64$Encoder;"));
    jmethodID mid = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, enc), "encodeToString", "([B)Ljava/lang/String;");
    return (jstring)(*env)->CallObjectMethod(env, enc, mid, xor_key(env, b));
}

static jstring decrypt(JNIEnv *env, const char *s)
{
    if (strcmp(s, "-") == 0)
        return NULL;
    jclass bc = (*env)->FindClass(env, "java/util/Base64");
    jobject dec = (*env)->CallStaticObjectMethod(env, bc,
            (*env)->GetStaticMethodID(env, bc, "getDecoder", "()Ljava/util/Base64$Decoder;"));
    jmethodID mid = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, dec), "decode", "(Ljava/lang/String;)[B");
    jbyteArray b = (jbyteArray)(*env)->CallObjectMethod(env, dec, mid, (*env)->NewStringUTF(env, s));
    if (b == NULL)
        return NULL;
    jclass sc = (*env)->FindClass(env, "java/lang/String");
    return (jstring)(*env)->NewObject(env, sc, (*env)->GetMethodID(env, sc, "<init>", "([BLjava/lang/String;)V"),
            xor_key(env, b), (*env)->NewStringUTF(env, "UTF-8"));
}

/* Encrypted text of s as a malloc'd C string, "-" for null. */
static char *field(JNIEnv *env, jclass clazz, jstring s)
{
    if (s == NULL)
        return strdup("-");
    jstring e = Java_com_uc108_mobile_tcy_userlibrary_UserUtils_encryptString(env, clazz, s);
    if (e == NULL)
        return NULL;
    const char *c = (*env)->GetStringUTFChars(env, e, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, e, c);
    return r;
}

/* The path UserUtils.<method>() names (malloc'd), its parent folder made; NULL if UserUtils throws. */
static char *path_of(JNIEnv *env, jclass clazz, const char *method)
{
    jstring p = (jstring)(*env)->CallStaticObjectMethod(env, clazz,
            (*env)->GetStaticMethodID(env, clazz, method, "()Ljava/lang/String;"));
    if (p == NULL || (*env)->ExceptionCheck(env))
        return NULL;
    jclass fc = (*env)->FindClass(env, "java/io/File");
    jobject f = (*env)->NewObject(env, fc, (*env)->GetMethodID(env, fc, "<init>", "(Ljava/lang/String;)V"), p);
    jobject parent = (*env)->CallObjectMethod(env, f, (*env)->GetMethodID(env, fc, "getParentFile", "()Ljava/io/File;"));
    if (parent != NULL)
        (*env)->CallBooleanMethod(env, parent, (*env)->GetMethodID(env, fc, "mkdirs", "()Z"));
    const char *c = (*env)->GetStringUTFChars(env, p, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, p, c);
    return r;
}

static char *store_path(JNIEnv *env, jclass clazz, jboolean guest)
{
    return path_of(env, clazz, guest ? "getPackageUslPath" : "getPackageUslPath_facebook");
}

/* The shared store's path while UserUtils' Identification context holds WRITE_EXTERNAL_STORAGE, else NULL. */
static char *shared_path(JNIEnv *env, jclass clazz, jboolean guest)
{
    jclass ic = (*env)->FindClass(env, "com/uc108/mobile/mdevicebase/Identification");
    jobject id = (*env)->GetStaticObjectField(env, clazz,
            (*env)->GetStaticFieldID(env, clazz, "sIdentification", "Lcom/uc108/mobile/mdevicebase/Identification;"));
    jobject ctx = (*env)->GetObjectField(env, id, (*env)->GetFieldID(env, ic, "m_Context", "Landroid/content/Context;"));
    jint state = (*env)->CallStaticIntMethod(env, ic, (*env)->GetStaticMethodID(env, ic, "checkSelfPermission",
            "(Landroid/content/Context;Ljava/lang/String;)I"), ctx, (*env)->NewStringUTF(env, "android.permission.WRITE_EXTERNAL_STORAGE"));
    return state == 0 ? path_of(env, clazz, guest ? "getCommonUslPath" : "getFacebookUslPath") : NULL;
}

/* Whole file as a malloc'd string, NULL if it does not exist. */
static char *slurp(const char *path)
{
    FILE *f = fopen(path, "r");
    if (f == NULL)
        return NULL;
    size_t len = 0, cap = 4096, n;
    char *buf = malloc(cap);
    while ((n = fread(buf + len, 1, cap - len - 1, f)) > 0) {
        len += n;
        if (cap - len < 2)
            buf = realloc(buf, cap *= 2);
    }
    buf[len] = '\0';
    fclose(f);
    return buf;
}

/* Rewrites the store without the records named ename, then appends record (if any). */
static void rewrite(const char *path, const char *ename, const char *record)
{
    char *old = slurp(path), *save = NULL;
    if (old == NULL && record == NULL)
        return;
    FILE *f = fopen(path, "w");
    if (f != NULL) {
        size_t n = strlen(ename);
        for (char *line = old ? strtok_r(old, "\n", &save) : NULL; line; line = strtok_r(NULL, "\n", &save))
            if (!(strncmp(line, ename, n) == 0 && line[n] == '\t'))
                fprintf(f, "%s\n", line);
        if (record != NULL)
            fprintf(f, "%s\n", record);
        fclose(f);
    }
    free(old);
}

JNIEXPORT void JNICALL Java_com_uc108_mobile_tcy_userlibrary_UserUtils_setUserNameAndPassword(JNIEnv *env, jclass clazz,
        jstring userName, jstring password, jint userId, jboolean rememberUser, jstring phoneNum, jint facebookUser,
        jboolean guestUser)
{
    char *path = store_path(env, clazz, guestUser);
    if (path == NULL)
        return;
    char *name = field(env, clazz, userName), *pw = field(env, clazz, password), *phone = field(env, clazz, phoneNum);
    if (name && pw && phone) {
        char *record = malloc(strlen(name) + strlen(pw) + strlen(phone) + 64);
        sprintf(record, "%s\t%s\t%d\t%d\t%s\t%d", name, pw, rememberUser ? 1 : 0, (int)userId, phone, (int)facebookUser);
        rewrite(path, name, record);
        char *shared = shared_path(env, clazz, guestUser);
        if (shared != NULL)
            rewrite(shared, name, record);
        free(shared);
        free(record);
    }
    free(path);
    free(name);
    free(pw);
    free(phone);
}

JNIEXPORT void JNICALL Java_com_uc108_mobile_tcy_userlibrary_UserUtils_deleteUser(JNIEnv *env, jclass clazz, jstring userName)
{
    char *name = field(env, clazz, userName);
    for (int guest = 1; guest >= 0 && name; guest--) {
        char *path = store_path(env, clazz, (jboolean)guest);
        if (path == NULL)
            break;
        rewrite(path, name, NULL);
        free(path);
    }
    free(name);
}

JNIEXPORT jobject JNICALL Java_com_uc108_mobile_tcy_userlibrary_UserUtils_getUserInfoList(JNIEnv *env, jclass clazz, jboolean guestUser)
{
    jclass lc = (*env)->FindClass(env, "java/util/ArrayList");
    jobject list = (*env)->NewObject(env, lc, (*env)->GetMethodID(env, lc, "<init>", "()V"));
    jmethodID add = (*env)->GetMethodID(env, lc, "add", "(Ljava/lang/Object;)Z");
    jclass uc = (*env)->FindClass(env, "com/uc108/mobile/tcy/userlibrary/UserInfo");
    jmethodID ctor = (*env)->GetMethodID(env, uc, "<init>", "(Ljava/lang/String;Ljava/lang/String;ZILjava/lang/String;I)V");
    char *path = store_path(env, clazz, guestUser);
    char *data = path ? slurp(path) : NULL, *save = NULL;
    for (char *line = data ? strtok_r(data, "\n", &save) : NULL; line; line = strtok_r(NULL, "\n", &save)) {
        char *f[6];
        int k = 0;
        for (char *p = line; k < 6 && p; k++) {
            f[k] = p;
            if ((p = strchr(p, '\t')) != NULL)
                *p++ = '\0';
        }
        if (k < 6 || (*env)->PushLocalFrame(env, 16) != 0)
            continue;
        jobject u = (*env)->NewObject(env, uc, ctor, decrypt(env, f[0]), decrypt(env, f[1]), (jboolean)(atoi(f[2]) != 0),
                (jint)atoi(f[3]), decrypt(env, f[4]), (jint)atoi(f[5]));
        (*env)->CallBooleanMethod(env, list, add, u);
        (*env)->PopLocalFrame(env, NULL);
    }
    free(data);
    free(path);
    return list;
}

JNIEXPORT jobject JNICALL Java_com_uc108_mobile_tcy_userlibrary_UserUtils_getLastUserInfo(JNIEnv *env, jclass clazz, jboolean guestUser)
{
    jobject list = Java_com_uc108_mobile_tcy_userlibrary_UserUtils_getUserInfoList(env, clazz, guestUser);
    if ((*env)->ExceptionCheck(env))
        return NULL;
    jclass lc = (*env)->FindClass(env, "java/util/ArrayList");
    jint n = (*env)->CallIntMethod(env, list, (*env)->GetMethodID(env, lc, "size", "()I"));
    if (n == 0)
        return NULL;
    return (*env)->CallObjectMethod(env, list, (*env)->GetMethodID(env, lc, "get", "(I)Ljava/lang/Object;"), n - 1);
}
