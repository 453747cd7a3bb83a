/*
 * Stand-in for the native CAD library (liblandarex.so). The CAD system and its renderer are
 * not rebuilt: this keeps the open drawing's layers (read from a text DXF), the markers
 * (popviews and tags) and the zoom of a fixed 1000x1000 px view, and calls back into Java the
 * way the engine does. It draws nothing, so hiding a layer changes nothing here. Interactive
 * commands are only logged to "<workdir>/commands.log". Natives that no code calls are left
 * out. One drawing at a time; state is global.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

#define MAX_LAYERS 256
#define NAME_LEN 128
#define MAX_MARKERS 4096
#define FILE_LEN 512
#define VIEW_SIZE 1000.0
#define HIT_PX 30.0

typedef struct {
    jlong id;
    double x, y;
    char file[FILE_LEN];
} Marker;

static char work_dir[FILE_LEN];
static char layers[MAX_LAYERS][NAME_LEN];
static int layer_count;
static Marker markers[MAX_MARKERS];
static int marker_count;
static jlong next_id = 1;
static double scale = 1.0, origin_x, origin_y;

static const char *MXTEST = "org/cocos2dx/cpp/MxTestJava";

static void copy_jstring(JNIEnv *env, jstring s, char *dst, size_t len)
{
    dst[0] = '\0';
    if (s == NULL)
        return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c == NULL)
        return;
    snprintf(dst, len, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static void trim(char *s)
{
    size_t n = strlen(s);
    while (n > 0 && (s[n - 1] == ' ' || s[n - 1] == '\r' || s[n - 1] == '\n' || s[n - 1] == '\t'))
        s[--n] = '\0';
    size_t i = 0;
    while (s[i] == ' ' || s[i] == '\t')
        i++;
    if (i > 0)
        memmove(s, s + i, n - i + 1);
}

static void add_layer(char *name)
{
    if (strlen(name) >= NAME_LEN)
        name[NAME_LEN - 1] = '\0';
    for (int i = 0; i < layer_count; i++)
        if (strcmp(layers[i], name) == 0)
            return;
    if (layer_count >= MAX_LAYERS)
        return;
    memcpy(layers[layer_count], name, strlen(name) + 1);
    layer_count++;
}

static jlong add_marker(double x, double y, const char *file)
{
    if (marker_count >= MAX_MARKERS)
        return 0;
    Marker *m = &markers[marker_count++];
    m->id = next_id++;
    m->x = x;
    m->y = y;
    snprintf(m->file, FILE_LEN, "%s", file);
    return m->id;
}

static void delete_marker(jlong id)
{
    for (int i = 0; i < marker_count; i++) {
        if (markers[i].id == id) {
            memmove(&markers[i], &markers[i + 1], (size_t)(marker_count - i - 1) * sizeof(Marker));
            marker_count--;
            return;
        }
    }
}

static void doc_to_view(double dx, double dy, double *vx, double *vy)
{
    *vx = (dx - origin_x) * scale;
    *vy = (dy - origin_y) * scale;
}

static void view_to_doc(double vx, double vy, double *dx, double *dy)
{
    *dx = vx / scale + origin_x;
    *dy = vy / scale + origin_y;
}

/* mkdir -p */
static void make_dirs(const char *path)
{
    char buf[FILE_LEN];
    snprintf(buf, sizeof buf, "%s", path);
    for (char *p = buf + 1; *p; p++) {
        if (*p == '/') {
            *p = '\0';
            mkdir(buf, 0777);
            *p = '/';
        }
    }
    mkdir(buf, 0777);
}

/* ---- com.LandaRex.Native.LandaRexNative ---- */

JNIEXPORT void JNICALL Java_com_LandaRex_Native_LandaRexNative_nativeInitWorkDir(
        JNIEnv *env, jclass cls, jobject nc, jstring dir)
{
    copy_jstring(env, dir, work_dir, sizeof work_dir);
}

JNIEXPORT jint JNICALL Java_com_LandaRex_Native_LandaRexNative_nativeOpenFile(
        JNIEnv *env, jclass cls, jobject nc, jstring fileName, jint iRegen, jint mode)
{
    char path[FILE_LEN];
    char code[4096], value[4096];
    copy_jstring(env, fileName, path, sizeof path);
    FILE *f = fopen(path, "r");
    if (f == NULL)
        return 0;
    layer_count = 0;
    marker_count = 0;
    /* A "0"/"LAYER" pair starts a layer entry; its next "2" pair is the name. */
    int in_layer = 0;
    while (fgets(code, sizeof code, f) != NULL && fgets(value, sizeof value, f) != NULL) {
        trim(code);
        trim(value);
        if (strcmp(code, "0") == 0) {
            in_layer = strcmp(value, "LAYER") == 0;
        } else if (in_layer && strcmp(code, "2") == 0) {
            add_layer(value);
            in_layer = 0;
        }
    }
    fclose(f);
    scale = 1.0;
    origin_x = origin_y = 0;
    return 1;
}

JNIEXPORT void JNICALL Java_com_LandaRex_Native_LandaRexNative_nativeSendStringToExecute(
        JNIEnv *env, jclass cls, jobject nc, jstring execute)
{
    char cmd[FILE_LEN], path[FILE_LEN + 16];
    if (work_dir[0] == '\0')
        return;
    copy_jstring(env, execute, cmd, sizeof cmd);
    make_dirs(work_dir);
    snprintf(path, sizeof path, "%s/commands.log", work_dir);
    FILE *f = fopen(path, "a");
    if (f == NULL)
        return;
    fprintf(f, "%s\n", cmd);
    fclose(f);
}

JNIEXPORT jint JNICALL Java_com_LandaRex_Native_LandaRexNative_nativeZoomScale(
        JNIEnv *env, jclass cls, jobject nc, jfloat s)
{
    double cx, cy;
    if (s <= 0)
        return 0;
    view_to_doc(VIEW_SIZE / 2, VIEW_SIZE / 2, &cx, &cy);
    scale *= s;
    origin_x = cx - (VIEW_SIZE / 2) / scale;
    origin_y = cy - (VIEW_SIZE / 2) / scale;
    return 1;
}

JNIEXPORT jlong JNICALL Java_com_LandaRex_Native_LandaRexNative_nativeDrawTag(
        JNIEnv *env, jclass cls, jobject nc, jstring imagefile, jfloat docX, jfloat docY, jfloat s)
{
    char file[FILE_LEN];
    copy_jstring(env, imagefile, file, sizeof file);
    return add_marker(docX, docY, file);
}

JNIEXPORT void JNICALL Java_com_LandaRex_Native_LandaRexNative_nativeDoCommand(
        JNIEnv *env, jclass cls, jobject nc, jint id)
{
    jclass c = (*env)->GetObjectClass(env, nc);
    jmethodID m = (*env)->GetMethodID(env, c, "ImplementCommandEvent", "(I)V");
    if (m != NULL)
        (*env)->CallVoidMethod(env, nc, m, id);
}

/* ---- org.cocos2dx.cpp.MxTestJava ---- */

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_MxTestJava_onGetAllLayer(JNIEnv *env, jclass cls)
{
    jclass c = (*env)->FindClass(env, MXTEST);
    if (c == NULL)
        return;
    jmethodID m = (*env)->GetStaticMethodID(env, c, "AddString", "(Ljava/lang/String;)V");
    if (m == NULL)
        return;
    for (int i = 0; i < layer_count; i++) {
        jstring s = (*env)->NewStringUTF(env, layers[i]);
        if (s == NULL)
            return;
        (*env)->CallStaticVoidMethod(env, c, m, s);
        (*env)->DeleteLocalRef(env, s);
        if ((*env)->ExceptionCheck(env))
            return;
    }
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_MxTestJava_onGetAllpopview(JNIEnv *env, jclass cls)
{
    jclass c = (*env)->FindClass(env, MXTEST);
    if (c == NULL)
        return;
    jmethodID m = (*env)->GetStaticMethodID(env, c, "AddLong", "(J)V");
    if (m == NULL)
        return;
    for (int i = 0; i < marker_count; i++) {
        (*env)->CallStaticVoidMethod(env, c, m, markers[i].id);
        if ((*env)->ExceptionCheck(env))
            return;
    }
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_MxTestJava_onHideLayer(
        JNIEnv *env, jclass cls, jstring name, jboolean hide)
{
}

JNIEXPORT jlong JNICALL Java_org_cocos2dx_cpp_MxTestJava_onAddpopview(
        JNIEnv *env, jclass cls, jdouble x, jdouble y, jstring file)
{
    char f[FILE_LEN];
    copy_jstring(env, file, f, sizeof f);
    return add_marker(x, y, f);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_MxTestJava_onDelete(JNIEnv *env, jclass cls, jlong id)
{
    delete_marker(id);
}

/* ---- org.cocos2dx.lib.Cocos2dxActivity: a tap on the drawing surface ---- */

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxActivity_nativeTouch(
        JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
    jclass c = (*env)->FindClass(env, MXTEST);
    if (c == NULL)
        return;
    /* The nearest marker within HIT_PX of the tap, if any. */
    int hit = -1;
    double best = HIT_PX * HIT_PX;
    for (int i = 0; i < marker_count; i++) {
        double vx, vy;
        doc_to_view(markers[i].x, markers[i].y, &vx, &vy);
        double d = (vx - x) * (vx - x) + (vy - y) * (vy - y);
        if (d <= best) {
            best = d;
            hit = i;
        }
    }
    if (hit >= 0) {
        jmethodID m = (*env)->GetStaticMethodID(env, c, "PopViewClick", "(Ljava/lang/String;JDD)V");
        jstring s = (*env)->NewStringUTF(env, markers[hit].file);
        if (m != NULL && s != NULL)
            (*env)->CallStaticVoidMethod(env, c, m, s, markers[hit].id, markers[hit].x, markers[hit].y);
    } else {
        double dx, dy;
        view_to_doc(x, y, &dx, &dy);
        jmethodID m = (*env)->GetStaticMethodID(env, c, "ViewClick", "(DD)V");
        if (m != NULL)
            (*env)->CallStaticVoidMethod(env, c, m, dx, dy);
    }
}
