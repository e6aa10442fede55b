/*
 * Stands in for the native connector library (CwConnector, and the connector library that the
 * agent's -d names): the native methods of JalvoDor.BusObjNativeInterface as a small native
 * connector. Like JalvoDor.ExampleConnector it handles the first type of the property
 * SupportedBusObjNames: a request on it comes back with its attribute ExampleText set to
 * "handled by <connector>" and status 1; each poll sends one Create event of that type while it
 * is subscribed, while the count in the property ExampleEvents (default 1) lasts.
 * Business objects and specs come as the agent's wire format: fields ended by \004.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SEP '\004'
#define MAX_SUBS 32

static char boName[256];
static int attrCount;
static int exampleTextPos = -1;
static int eventsLeft;
static int sent;
static char subs[MAX_SUBS][320];
static int subCount;

/* Where the n-th field (from 0) of a wire-format string starts; NULL when it has fewer fields. */
static const char *fieldAt(const char *s, int n) {
   while (n-- > 0 && (s = strchr(s, SEP)) != NULL) {
      s++;
   }
   return s;
}

/* The n-th field (from 0) of a wire-format string, copied into out. */
static void field(const char *s, int n, char *out, size_t size) {
   s = fieldAt(s, n);
   out[0] = 0;
   if (s != NULL) {
      size_t len = strchr(s, SEP) ? (size_t) (strchr(s, SEP) - s) : strlen(s);
      if (len >= size) {
         len = size - 1;
      }
      memcpy(out, s, len);
      out[len] = 0;
   }
}

static jstring configProp(JNIEnv *env, jobject self, const char *key) {
   jclass cls = (*env)->GetObjectClass(env, self);
   jmethodID m = (*env)->GetStaticMethodID(env, cls, "getConfigProp", "(Ljava/lang/String;)Ljava/lang/String;");
   return (jstring) (*env)->CallStaticObjectMethod(env, cls, m, (*env)->NewStringUTF(env, key));
}

/* The property's value copied into out ("" when it is not set). */
static void configValue(JNIEnv *env, jobject self, const char *key, char *out, size_t size) {
   jstring v = configProp(env, self, key);
   out[0] = 0;
   if (v != NULL) {
      const char *c = (*env)->GetStringUTFChars(env, v, NULL);
      snprintf(out, size, "%s", c);
      (*env)->ReleaseStringUTFChars(env, v, c);
   }
}

static void logMsg(JNIEnv *env, jobject self, const char *msg, int severity) {
   jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "logMsg", "(Ljava/lang/String;I)V");
   (*env)->CallVoidMethod(env, self, m, (*env)->NewStringUTF(env, msg), severity);
}

static void traceWrite(JNIEnv *env, jobject self, const char *msg) {
   jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "TraceWrite",
         "(Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
   (*env)->CallVoidMethod(env, self, m, (*env)->NewStringUTF(env, "CwConnector"), 3,
         (*env)->NewStringUTF(env, "NativeConnector"), (*env)->NewStringUTF(env, "    "), (*env)->NewStringUTF(env, msg));
}

static int findSub(const char *bo, const char *verb) {
   char key[320];
   snprintf(key, sizeof key, "%s.%s", bo, verb);
   for (int i = 0; i < subCount; i++) {
      if (strcmp(subs[i], key) == 0) {
         return i;
      }
   }
   return -1;
}

static int subscribed(JNIEnv *env, jstring bo, jstring verb) {
   const char *b = (*env)->GetStringUTFChars(env, bo, NULL);
   const char *v = (*env)->GetStringUTFChars(env, verb, NULL);
   int i = findSub(b, v);
   (*env)->ReleaseStringUTFChars(env, bo, b);
   (*env)->ReleaseStringUTFChars(env, verb, v);
   return i;
}

JNIEXPORT jstring JNICALL Java_JalvoDor_BusObjNativeInterface_n_1CJNIVersion(JNIEnv *env, jobject self) {
   return (*env)->NewStringUTF(env, "4.1.1.0");
}

JNIEXPORT jstring JNICALL Java_JalvoDor_BusObjNativeInterface_n_1CDKVersion(JNIEnv *env, jobject self) {
   return (*env)->NewStringUTF(env, "4.3.0");
}

JNIEXPORT jstring JNICALL Java_JalvoDor_BusObjNativeInterface_n_1getVersion(JNIEnv *env, jobject self) {
   return (*env)->NewStringUTF(env, "1.0.0");
}

JNIEXPORT jint JNICALL Java_JalvoDor_BusObjNativeInterface_n_1init(JNIEnv *env, jobject self, jstring cdkVersion, jstring dllName) {
   char supported[256], events[32];
   configValue(env, self, "SupportedBusObjNames", supported, sizeof supported);
   supported[strcspn(supported, ",")] = 0;
   if (supported[0] == 0) {
      logMsg(env, self, "CwConnector: the property SupportedBusObjNames names no business object type", 6);
      return -1;
   }
   snprintf(boName, sizeof boName, "%s", supported);
   configValue(env, self, "ExampleEvents", events, sizeof events);
   eventsLeft = events[0] ? atoi(events) : 1;
   traceWrite(env, self, "native connector initialized");
   return 0;
}

/* Keeps the attribute count of the connector's type and where its attribute ExampleText is. */
JNIEXPORT void JNICALL Java_JalvoDor_BusObjNativeInterface_n_1gotBusObjSpec(JNIEnv *env, jobject self, jstring spec) {
   const char *s = (*env)->GetStringUTFChars(env, spec, NULL);
   char name[256], num[32];
   field(s, 0, name, sizeof name);
   if (strcmp(name, boName) == 0) {
      field(s, 3, num, sizeof num);
      int attrsAt = 4 + atoi(num);
      field(s, attrsAt, num, sizeof num);
      attrCount = atoi(num);
      for (int i = 0; i < attrCount; i++) {
         field(s, attrsAt + 1 + 5 * i, name, sizeof name);
         if (strcmp(name, "ExampleText") == 0) {
            exampleTextPos = i;
         }
      }
   }
   (*env)->ReleaseStringUTFChars(env, spec, s);
}

JNIEXPORT jint JNICALL Java_JalvoDor_BusObjNativeInterface_n_1SubscribeTo(JNIEnv *env, jobject self, jstring bo, jstring verb, jint order) {
   if (subscribed(env, bo, verb) < 0 && subCount < MAX_SUBS) {
      const char *b = (*env)->GetStringUTFChars(env, bo, NULL);
      const char *v = (*env)->GetStringUTFChars(env, verb, NULL);
      snprintf(subs[subCount++], sizeof subs[0], "%s.%s", b, v);
      (*env)->ReleaseStringUTFChars(env, bo, b);
      (*env)->ReleaseStringUTFChars(env, verb, v);
   }
   return 0;
}

JNIEXPORT jboolean JNICALL Java_JalvoDor_BusObjNativeInterface_n_1isSubscribed(JNIEnv *env, jobject self, jstring bo, jstring verb) {
   return subscribed(env, bo, verb) >= 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_JalvoDor_BusObjNativeInterface_n_1UpdateSubscription(JNIEnv *env, jobject self, jstring bo, jstring verb, jint a, jint b) {
   return 0;
}

JNIEXPORT jint JNICALL Java_JalvoDor_BusObjNativeInterface_n_1CancelSub(JNIEnv *env, jobject self, jstring bo, jstring verb, jstring filter) {
   int i = subscribed(env, bo, verb);
   if (i >= 0) {
      memmove(subs[i], subs[i + 1], (size_t) (subCount - i - 1) * sizeof subs[0]);
      subCount--;
   }
   return 0;
}

/* Sends one Create event of the connector's type through the agent, while subscribed and events are left. */
JNIEXPORT jint JNICALL Java_JalvoDor_BusObjNativeInterface_n_1poll(JNIEnv *env, jobject self) {
   if (eventsLeft <= 0 || findSub(boName, "Create") < 0) {
      return 0;
   }
   char locale[64], bo[1024], msg[128];
   jmethodID getLocale = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "getLocale", "()Ljava/lang/String;");
   jstring l = (jstring) (*env)->CallObjectMethod(env, self, getLocale);
   const char *lc = (*env)->GetStringUTFChars(env, l, NULL);
   snprintf(locale, sizeof locale, "%s", lc);
   (*env)->ReleaseStringUTFChars(env, l, lc);
   int n = snprintf(bo, sizeof bo, "1.0%c%s%cCreate%c%s%c%d%c%d%c", SEP, boName, SEP, SEP, locale, SEP, attrCount, SEP, ++sent, SEP);
   for (int i = 1; i < attrCount && n < (int) sizeof bo - 16; i++) {
      n += snprintf(bo + n, sizeof bo - n, "CxIgnore%c", SEP);
   }
   eventsLeft--;
   jmethodID got = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "GotEventFromApp", "(Ljava/lang/String;)I");
   jint rc = (*env)->CallIntMethod(env, self, got, (*env)->NewStringUTF(env, bo));
   snprintf(msg, sizeof msg, "CwConnector: event %d sent, status %d", sent, (int) rc);
   logMsg(env, self, msg, 2);
   return 0;
}

/* A request on the connector's type: ExampleText set to "handled by <connector>", status 1. */
JNIEXPORT jint JNICALL Java_JalvoDor_BusObjNativeInterface_n_1DoVerbFor(JNIEnv *env, jobject self, jobject bucket, jboolean dup, jobject rsd) {
   jfieldID contentId = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, bucket), "content", "Ljava/lang/String;");
   jstring content = (jstring) (*env)->GetObjectField(env, bucket, contentId);
   const char *c = (*env)->GetStringUTFChars(env, content, NULL);
   char name[256], verb[64], result[4096], text[300], status[320];
   field(c, 1, name, sizeof name);
   field(c, 2, verb, sizeof verb);
   jclass rsdClass = (*env)->GetObjectClass(env, rsd);
   jint rc = 1;
   if (strcmp(name, boName) != 0 || exampleTextPos < 0) {
      rc = -1;
      snprintf(status, sizeof status, "CwConnector handles no %s", name);
   } else {
      char connector[256];
      configValue(env, self, "ConnectorName", connector, sizeof connector);
      snprintf(text, sizeof text, "handled by %s", connector);
      /* fields 0-4: version, name, verb, locale, count; then the values */
      const char *at = fieldAt(c, 5 + exampleTextPos);
      const char *end = at ? strchr(at, SEP) : NULL;
      if (end == NULL) {
         rc = -1;
         snprintf(status, sizeof status, "CwConnector: the %s object is cut short", name);
      } else {
         snprintf(result, sizeof result, "%.*s%s%s", (int) (at - c), c, text, end);
         (*env)->SetObjectField(env, bucket, contentId, (*env)->NewStringUTF(env, result));
         snprintf(status, sizeof status, "%s done", verb);
      }
   }
   (*env)->ReleaseStringUTFChars(env, content, c);
   (*env)->CallVoidMethod(env, rsd, (*env)->GetMethodID(env, rsdClass, "setStatus", "(I)V"), rc);
   (*env)->CallVoidMethod(env, rsd, (*env)->GetMethodID(env, rsdClass, "setErrorString", "(Ljava/lang/String;)V"), (*env)->NewStringUTF(env, status));
   return rc;
}

JNIEXPORT jint JNICALL Java_JalvoDor_BusObjNativeInterface_n_1terminate(JNIEnv *env, jobject self) {
   traceWrite(env, self, "native connector terminated");
   return 0;
}

JNIEXPORT void JNICALL Java_JalvoDor_BusObjNativeInterface_n_1suspend(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_JalvoDor_BusObjNativeInterface_n_1resume(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_JalvoDor_BusObjNativeInterface_n_1setTraceLevel(JNIEnv *env, jobject self, jint level) {
}

JNIEXPORT jstring JNICALL Java_JalvoDor_BusObjNativeInterface_n_1getPerfMonitors(JNIEnv *env, jobject self) {
   return (*env)->NewStringUTF(env, "");
}
