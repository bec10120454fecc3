/*
 * Stand-in for the native adapter library WindowsAdapterLibV1 (built as a Linux shared object
 * named WindowsAdapterLibV1.dll): each native method of win.utils.regadapter.NativeLibInstance
 * is handed on to stubs.windows.NativeAdapter.call(instance, method, arguments), which answers
 * from the stand-in machine. Exceptions that call throws come back out of the native method.
 */
#include <jni.h>

static jobject call(JNIEnv *env, jobject self, const char *method, jobjectArray args)
{
    jclass loaderClass = (*env)->FindClass(env, "java/lang/ClassLoader");
    jobject loader = (*env)->CallStaticObjectMethod(env, loaderClass,
        (*env)->GetStaticMethodID(env, loaderClass, "getSystemClassLoader", "()Ljava/lang/ClassLoader;"));
    jclass adapter = (jclass) (*env)->CallObjectMethod(env, loader,
        (*env)->GetMethodID(env, loaderClass, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;"),
        (*env)->NewStringUTF(env, "stubs.windows.NativeAdapter"));
    if ((*env)->ExceptionCheck(env))
        return NULL;
    jmethodID m = (*env)->GetStaticMethodID(env, adapter, "call",
        "(Ljava/lang/Object;Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/Object;");
    return (*env)->CallStaticObjectMethod(env, adapter, m, self, (*env)->NewStringUTF(env, method), args);
}

static jobjectArray args(JNIEnv *env, int n, jobject a, jobject b, jobject c)
{
    jobjectArray array = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/Object"), NULL);
    jobject all[3] = { a, b, c };
    for (int i = 0; i < n; i++)
        (*env)->SetObjectArrayElement(env, array, i, all[i]);
    return array;
}

static jobject box(JNIEnv *env, const char *type, const char *signature, jlong value)
{
    jclass c = (*env)->FindClass(env, type);
    jmethodID valueOf = (*env)->GetStaticMethodID(env, c, "valueOf", signature);
    return signature[1] == 'I' ? (*env)->CallStaticObjectMethod(env, c, valueOf, (jint) value)
                               : (*env)->CallStaticObjectMethod(env, c, valueOf, value);
}

static jlong unbox(JNIEnv *env, jobject o, const char *type, const char *method, const char *signature)
{
    if (o == NULL)
        return 0;
    jmethodID m = (*env)->GetMethodID(env, (*env)->FindClass(env, type), method, signature);
    return signature[2] == 'J' ? (*env)->CallLongMethod(env, o, m) : (*env)->CallBooleanMethod(env, o, m);
}

JNIEXPORT void JNICALL Java_win_utils_regadapter_NativeLibInstance_runWQLQuery
  (JNIEnv *env, jobject self, jstring query, jobjectArray properties)
{
    call(env, self, "runWQLQuery", args(env, 2, query, properties, NULL));
}

JNIEXPORT void JNICALL Java_win_utils_regadapter_NativeLibInstance_runWQLQueryObject
  (JNIEnv *env, jobject self, jstring query, jobjectArray properties, jstring objectType)
{
    call(env, self, "runWQLQuery", args(env, 3, query, properties, objectType));
}

JNIEXPORT jlong JNICALL Java_win_utils_regadapter_NativeLibInstance_openRegistryHandle
  (JNIEnv *env, jobject self, jint root, jstring key)
{
    jobject handle = call(env, self, "openRegistryHandle",
        args(env, 2, box(env, "java/lang/Integer", "(I)Ljava/lang/Integer;", root), key, NULL));
    return unbox(env, handle, "java/lang/Long", "longValue", "()J");
}

JNIEXPORT void JNICALL Java_win_utils_regadapter_NativeLibInstance_closeRegistryHandle
  (JNIEnv *env, jobject self, jlong handle)
{
    call(env, self, "closeRegistryHandle", args(env, 1, box(env, "java/lang/Long", "(J)Ljava/lang/Long;", handle), NULL, NULL));
}

JNIEXPORT void JNICALL Java_win_utils_regadapter_NativeLibInstance_queryRegistryKey
  (JNIEnv *env, jobject self, jlong handle, jstring value)
{
    call(env, self, "queryRegistryKey", args(env, 2, box(env, "java/lang/Long", "(J)Ljava/lang/Long;", handle), value, NULL));
}

JNIEXPORT jboolean JNICALL Java_win_utils_regadapter_NativeLibInstance_isUnicode
  (JNIEnv *env, jobject self)
{
    return (jboolean) unbox(env, call(env, self, "isUnicode", args(env, 0, NULL, NULL, NULL)),
        "java/lang/Boolean", "booleanValue", "()Z");
}

JNIEXPORT jboolean JNICALL Java_win_utils_regadapter_NativeLibInstance_hasSystemDLL
  (JNIEnv *env, jobject self, jstring name)
{
    return (jboolean) unbox(env, call(env, self, "hasSystemDLL", args(env, 1, name, NULL, NULL)),
        "java/lang/Boolean", "booleanValue", "()Z");
}

JNIEXPORT jstring JNICALL Java_win_utils_regadapter_NativeLibInstance_getExpandedEnvironmentString
  (JNIEnv *env, jobject self, jstring text)
{
    return (jstring) call(env, self, "getExpandedEnvironmentString", args(env, 1, text, NULL, NULL));
}

JNIEXPORT jobjectArray JNICALL Java_win_utils_regadapter_NativeLibInstance_getRegistrySubKeys
  (JNIEnv *env, jobject self, jlong handle)
{
    return (jobjectArray) call(env, self, "getRegistrySubKeys",
        args(env, 1, box(env, "java/lang/Long", "(J)Ljava/lang/Long;", handle), NULL, NULL));
}
