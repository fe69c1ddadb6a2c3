/* Stand-in for the maker's libcomfunsdk.so (com.dallalia.sdk.JniHelper): d/e password coding, pay signing
   and the hardware id, as CONTRACT.md "Crypto / signing contract" describes. */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>

static const char KEY[] = "comfunsdk";
static const char PAY_KEY[] = "&key=YOUR_PAY_SIGN_KEY";

static jbyteArray utf8_bytes(JNIEnv *env, jstring s)
{
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID mid = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    return (jbyteArray)(*env)->CallObjectMethod(env, s, mid, (*env)->NewStringUTF(env, "UTF-8"));
}

static void xor_key(JNIEnv *env, jbyteArray a)
{
    jsize n = (*env)->GetArrayLength(env, a);
    jbyte *p = (*env)->GetByteArrayElements(env, a, NULL);
    for (jsize i = 0; i < n; i++)
        p[i] ^= KEY[i % (sizeof(KEY) - 1)];
    (*env)->ReleaseByteArrayElements(env, a, p, 0);
}

static jobject base64(JNIEnv *env, const char *getter, const char *sig)
{
    jclass cls = (*env)->FindClass(env, "java/util/Base64");
    return (*env)->CallStaticObjectMethod(env, cls, (*env)->GetStaticMethodID(env, cls, getter, sig));
}

JNIEXPORT jstring JNICALL Java_com_dallalia_sdk_JniHelper_d(JNIEnv *env, jclass clazz, jstring plain)
{
    jbyteArray b = plain ? utf8_bytes(env, plain) : NULL;
    if (b == NULL)
        return NULL;
    xor_key(env, b);
    jobject enc = base64(env, "getEncoder", "()Ljava/util/Base64$Encoder;");
    jmethodID mid = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, enc), "encodeToString", "([B)Ljava/lang/String;");
    return (jstring)(*env)->CallObjectMethod(env, enc, mid, b);
}

JNIEXPORT jstring JNICALL Java_com_dallalia_sdk_JniHelper_e(JNIEnv *env, jclass clazz, jstring str)
{
    jobject dec = base64(env, "getDecoder", "()Ljava/util/Base64$Decoder;");
    jmethodID mid = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, dec), "decode", "(Ljava/lang/String;)[B");
    jbyteArray b = (jbyteArray)(*env)->CallObjectMethod(env, dec, mid, str);
    if (b == NULL)
        return NULL;
    xor_key(env, b);
    jclass scls = (*env)->FindClass(env, "java/lang/String");
    jmethodID ctor = (*env)->GetMethodID(env, scls, "<init>", "([BLjava/lang/String;)V");
    return (jstring)(*env)->NewObject(env, scls, ctor, b, (*env)->NewStringUTF(env, "UTF-8"));
}

JNIEXPORT jstring JNICALL Java_com_dallalia_sdk_JniHelper_GetPaySign(JNIEnv *env, jclass clazz, jstring params)
{
    jclass sbc = (*env)->FindClass(env, "java/lang/StringBuilder");
    jobject sb = (*env)->NewObject(env, sbc, (*env)->GetMethodID(env, sbc, "<init>", "(Ljava/lang/String;)V"), params);
    if (sb == NULL)
        return NULL;
    jmethodID append = (*env)->GetMethodID(env, sbc, "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;");
    (*env)->CallObjectMethod(env, sb, append, (*env)->NewStringUTF(env, PAY_KEY));
    jstring s = (jstring)(*env)->CallObjectMethod(env, sb, (*env)->GetMethodID(env, sbc, "toString", "()Ljava/lang/String;"));

    jclass mdc = (*env)->FindClass(env, "java/security/MessageDigest");
    jobject md = (*env)->CallStaticObjectMethod(env, mdc,
            (*env)->GetStaticMethodID(env, mdc, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;"),
            (*env)->NewStringUTF(env, "MD5"));
    if (md == NULL)
        return NULL;
    jbyteArray digest = (jbyteArray)(*env)->CallObjectMethod(env, md,
            (*env)->GetMethodID(env, mdc, "digest", "([B)[B"), utf8_bytes(env, s));
    jbyte d[16];
    char hex[33];
    (*env)->GetByteArrayRegion(env, digest, 0, 16, d);
    for (int i = 0; i < 16; i++)
        snprintf(hex + 2 * i, 3, "%02x", (unsigned char)d[i]);
    return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT jstring JNICALL Java_com_dallalia_sdk_JniHelper_GetPayUrl(JNIEnv *env, jclass clazz, jobject list)
{
    jclass lc = (*env)->FindClass(env, "java/util/ArrayList");
    jmethodID size = (*env)->GetMethodID(env, lc, "size", "()I");
    jmethodID get = (*env)->GetMethodID(env, lc, "get", "(I)Ljava/lang/Object;");
    jclass pc = (*env)->FindClass(env, "com/dallalia/sdk/payment/PayParamsInfo");
    jfieldID fk = (*env)->GetFieldID(env, pc, "key", "Ljava/lang/String;");
    jfieldID fv = (*env)->GetFieldID(env, pc, "value", "Ljava/lang/String;");
    jclass sbc = (*env)->FindClass(env, "java/lang/StringBuilder");
    jobject sb = (*env)->NewObject(env, sbc, (*env)->GetMethodID(env, sbc, "<init>", "()V"));
    jmethodID append = (*env)->GetMethodID(env, sbc, "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;");
    jstring amp = (*env)->NewStringUTF(env, "&"), eq = (*env)->NewStringUTF(env, "=");

    jint n = (*env)->CallIntMethod(env, list, size);
    for (jint i = 0; i < n && !(*env)->ExceptionCheck(env); i++) {
        jobject p = (*env)->CallObjectMethod(env, list, get, i);
        if (i > 0)
            (*env)->CallObjectMethod(env, sb, append, amp);
        (*env)->CallObjectMethod(env, sb, append, (*env)->GetObjectField(env, p, fk));
        (*env)->CallObjectMethod(env, sb, append, eq);
        (*env)->CallObjectMethod(env, sb, append, (*env)->GetObjectField(env, p, fv));
        (*env)->DeleteLocalRef(env, p);
    }
    if ((*env)->ExceptionCheck(env))
        return NULL;
    jstring s = (jstring)(*env)->CallObjectMethod(env, sb, (*env)->GetMethodID(env, sbc, "toString", "()Ljava/lang/String;"));
    return Java_com_dallalia_sdk_JniHelper_GetPaySign(env, clazz, s);
}

/* First non-loopback MAC (interfaces in name order), upper-case hex without colons; else /etc/machine-id. */
JNIEXPORT jstring JNICALL Java_com_dallalia_sdk_JniHelper_GetHardId(JNIEnv *env, jclass clazz)
{
    char id[64] = "", path[300], line[64];
    struct dirent **names;
    int n = scandir("/sys/class/net", &names, NULL, alphasort);
    for (int i = 0; i < n; i++) {
        snprintf(path, sizeof(path), "/sys/class/net/%s/address", names[i]->d_name);
        FILE *f = id[0] ? NULL : fopen(path, "r");
        if (f != NULL) {
            if (fgets(line, sizeof(line), f) && strcmp(names[i]->d_name, "lo") != 0) {
                int k = 0, nonzero = 0;
                for (char *c = line; *c && k < (int)sizeof(id) - 1; c++)
                    if (isxdigit((unsigned char)*c)) {
                        id[k++] = (char)toupper((unsigned char)*c);
                        nonzero |= *c != '0';
                    }
                id[nonzero ? k : 0] = '\0';
            }
            fclose(f);
        }
        free(names[i]);
    }
    if (n >= 0)
        free(names);
    if (!id[0]) {
        FILE *f = fopen("/etc/machine-id", "r");
        if (f != NULL) {
            if (fgets(id, sizeof(id), f))
                id[strcspn(id, "\r\n")] = '\0';
            fclose(f);
        }
    }
    return (*env)->NewStringUTF(env, id);
}
