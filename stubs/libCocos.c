/*
 * Stand-in for libCocos, the game engine's native library, which is not rebuilt here.
 * Every native method that the Java layer declares reports its call and its arguments through
 * com.raltatra.engine.Logger.logInfo under the tag "Cocos", so a run or a test can read what
 * reached the engine. It draws nothing and plays no scene.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *format, ...)
{
    char text[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(text, sizeof text, format, args);
    va_end(args);

    jclass logger = (*env)->FindClass(env, "com/raltatra/engine/Logger");
    jmethodID logInfo = (*env)->GetStaticMethodID(env, logger, "logInfo", "(Ljava/lang/String;Ljava/lang/String;)V");
    jstring tag = (*env)->NewStringUTF(env, "Cocos");
    jstring word = (*env)->NewStringUTF(env, text);
    (*env)->CallStaticVoidMethod(env, logger, logInfo, tag, word);
    (*env)->DeleteLocalRef(env, word);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, logger);
}

/* Reports a call with up to two string arguments (NULL where there are fewer); empty ones are left out. */
static void reportStrings(JNIEnv *env, const char *call, jstring first, jstring second)
{
    const char *a = first ? (*env)->GetStringUTFChars(env, first, NULL) : NULL;
    const char *b = second ? (*env)->GetStringUTFChars(env, second, NULL) : NULL;
    report(env, "%s%s%s%s%s", call, a && *a ? " " : "", a ? a : "", b && *b ? " " : "", b ? b : "");
    if (a) (*env)->ReleaseStringUTFChars(env, first, a);
    if (b) (*env)->ReleaseStringUTFChars(env, second, b);
}

JNIEXPORT void JNICALL Java_com_raltatra_engine_MainActivity_setAssetManager(JNIEnv *env, jclass cls, jobject assets, jstring docDir, jstring language)
{
    reportStrings(env, "setAssetManager", docDir, language);
}

JNIEXPORT void JNICALL Java_com_raltatra_engine_GameUtils_initJNI(JNIEnv *env, jclass cls)
{
    report(env, "GameUtils.initJNI");
}

JNIEXPORT void JNICALL Java_com_raltatra_engine_GameUtils_releaseJNI(JNIEnv *env, jclass cls)
{
    report(env, "GameUtils.releaseJNI");
}

JNIEXPORT void JNICALL Java_com_raltatra_engine_GameUtils_callOnResume(JNIEnv *env, jclass cls)
{
    report(env, "callOnResume");
}

JNIEXPORT void JNICALL Java_com_raltatra_engine_GameUtils_callOnPause(JNIEnv *env, jclass cls)
{
    report(env, "callOnPause");
}

JNIEXPORT void JNICALL Java_com_raltatra_engine_GameUtils_callOnBuyProductSucceed(JNIEnv *env, jclass cls, jstring productId)
{
    reportStrings(env, "callOnBuyProductSucceed", productId, NULL);
}

JNIEXPORT void JNICALL Java_com_raltatra_engine_GameUtils_callSystemCommand(JNIEnv *env, jclass cls, jstring command, jstring customInfo)
{
    reportStrings(env, "callSystemCommand", command, customInfo);
}

JNIEXPORT jboolean JNICALL Java_com_raltatra_engine_GameUtils_callOnBackKeyPressed(JNIEnv *env, jclass cls)
{
    report(env, "callOnBackKeyPressed");
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_raltatra_engine_AudioEngine_initJNI(JNIEnv *env, jclass cls)
{
    report(env, "AudioEngine.initJNI");
}

JNIEXPORT void JNICALL Java_com_raltatra_engine_AudioEngine_releaseJNI(JNIEnv *env, jclass cls)
{
    report(env, "AudioEngine.releaseJNI");
}

JNIEXPORT void JNICALL Java_com_raltatra_engine_AudioEngine_onAudioOver(JNIEnv *env, jclass cls, jint soundId)
{
    report(env, "onAudioOver %d", soundId);
}

/* The engine's view settings: 24-bit colour, depth 16, stencil 8, no samples, no coverage. */
JNIEXPORT void JNICALL Java_com_raltatra_engine_GL2JNILib_getViewSettings(JNIEnv *env, jclass cls)
{
    report(env, "getViewSettings");
    jmethodID set = (*env)->GetStaticMethodID(env, cls, "setViewSettings", "(IIIII)V");
    (*env)->CallStaticVoidMethod(env, cls, set, 24, 16, 8, 0, 0);
}

JNIEXPORT void JNICALL Java_com_raltatra_engine_GL2JNILib_initGL(JNIEnv *env, jclass cls)
{
    report(env, "initGL");
}

JNIEXPORT void JNICALL Java_com_raltatra_engine_GL2JNILib_stateChanged(JNIEnv *env, jclass cls, jboolean pause)
{
    report(env, "stateChanged %s", pause ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_raltatra_engine_GL2JNILib_resize(JNIEnv *env, jclass cls, jint width, jint height)
{
    report(env, "resize %d %d", width, height);
}

JNIEXPORT void JNICALL Java_com_raltatra_engine_GL2JNILib_step(JNIEnv *env, jclass cls)
{
    static int stepped = 0;
    if (!stepped)
        report(env, "step");
    stepped = 1;
}

JNIEXPORT void JNICALL Java_com_raltatra_engine_GL2JNILib_touchEvent(JNIEnv *env, jclass cls, jint action, jint pid, jint x, jint y)
{
    report(env, "touchEvent %d %d %d %d", action, pid, x, y);
}
