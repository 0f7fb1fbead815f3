/* Stand-in for the game's native side (libmain): every Java native method; callbacks log "name arg1 arg2 ..." through android.util.Log under tag "engine", getters answer fixed values or system properties. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { char *p; size_t n, cap; } buf;

static void put(buf *b, const char *s) {
	size_t l = strlen(s);
	if (b->n + l + 1 > b->cap) { b->cap = (b->n + l + 1) * 2; b->p = realloc(b->p, b->cap); }
	memcpy(b->p + b->n, s, l + 1);
	b->n += l;
}

static void put_jstring(JNIEnv *e, buf *b, jstring s) {
	if (!s) { put(b, "null"); return; }
	const char *c = (*e)->GetStringUTFChars(e, s, NULL);
	put(b, c ? c : "null");
	if (c) (*e)->ReleaseStringUTFChars(e, s, c);
}

/* Logs name and args; sig has one letter per arg: s jstring, i jint, z jboolean, j jlong,
   J JsonStepper (logged as its getValue(), at the root the whole JSON). */
static void say(JNIEnv *e, const char *name, const char *sig, ...) {
	buf b = {0};
	char num[32];
	va_list ap;
	put(&b, name);
	va_start(ap, sig);
	for (; *sig; sig++) {
		put(&b, " ");
		switch (*sig) {
		case 's': put_jstring(e, &b, va_arg(ap, jstring)); break;
		case 'i': snprintf(num, sizeof num, "%d", (int) va_arg(ap, jint)); put(&b, num); break;
		case 'z': put(&b, va_arg(ap, int) ? "true" : "false"); break;
		case 'j': snprintf(num, sizeof num, "%lld", (long long) va_arg(ap, jlong)); put(&b, num); break;
		case 'J': {
			jobject o = va_arg(ap, jobject);
			jstring v = NULL;
			if (o) {
				jclass c = (*e)->GetObjectClass(e, o);
				jmethodID m = (*e)->GetMethodID(e, c, "getValue", "()Ljava/lang/String;");
				if (m) v = (jstring) (*e)->CallObjectMethod(e, o, m);
				if ((*e)->ExceptionCheck(e)) { (*e)->ExceptionClear(e); v = NULL; }
				(*e)->DeleteLocalRef(e, c);
			}
			put_jstring(e, &b, v);
			if (v) (*e)->DeleteLocalRef(e, v);
			break;
		}
		}
	}
	va_end(ap);
	jclass log = (*e)->FindClass(e, "android/util/Log");
	jmethodID i = log ? (*e)->GetStaticMethodID(e, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I") : NULL;
	if (i) {
		jstring tag = (*e)->NewStringUTF(e, "engine"), msg = (*e)->NewStringUTF(e, b.p);
		(*e)->CallStaticIntMethod(e, log, i, tag, msg);
		(*e)->DeleteLocalRef(e, tag);
		(*e)->DeleteLocalRef(e, msg);
	}
	if ((*e)->ExceptionCheck(e) || !i) { /* no usable android.util.Log: keep the line on stderr */
		(*e)->ExceptionClear(e);
		fprintf(stderr, "I/engine: %s\n", b.p);
	}
	if (log) (*e)->DeleteLocalRef(e, log);
	free(b.p);
}

static jstring property(JNIEnv *e, const char *key) {
	jclass sys = (*e)->FindClass(e, "java/lang/System");
	jmethodID m = (*e)->GetStaticMethodID(e, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring k = (*e)->NewStringUTF(e, key);
	jstring v = (jstring) (*e)->CallStaticObjectMethod(e, sys, m, k);
	(*e)->DeleteLocalRef(e, k);
	(*e)->DeleteLocalRef(e, sys);
	return v;
}

#define J(cls, m) JNIEXPORT void JNICALL Java_com_hg_android_cocos2dx_##cls##_##m
#define G(m, type) JNIEXPORT type JNICALL Java_com_hg_android_cocos2dx_hgutil_Configuration_##m(JNIEnv *e, jclass c)

/* hgutil.Configuration */
G(jniHasMoreGamesIntro, jboolean) { return JNI_FALSE; }
G(jniGetOverrideSleepMode, jboolean) { return JNI_FALSE; }
G(jniHasFacebook, jboolean) { return JNI_TRUE; }
G(jniGetMoregamesUrl, jstring) { return property(e, "moregames.url"); }
G(jniGetOfflineBannerUrl, jstring) { return property(e, "offlinebanner.url"); }

/* hgext.InAppPurchaseWrapper */
J(hgext_InAppPurchaseWrapper, jniOnCompleteTransaction)(JNIEnv *e, jobject o, jstring id) { say(e, "jniOnCompleteTransaction", "s", id); }
J(hgext_InAppPurchaseWrapper, jniOnFailedTransaction)(JNIEnv *e, jobject o, jstring id, jint st) { say(e, "jniOnFailedTransaction", "si", id, st); }
J(hgext_InAppPurchaseWrapper, jniOnRestoreTransaction)(JNIEnv *e, jobject o, jstring id) { say(e, "jniOnRestoreTransaction", "s", id); }
J(hgext_InAppPurchaseWrapper, jniOnInAppPurchaseSupported)(JNIEnv *e, jobject o, jboolean s) { say(e, "jniOnInAppPurchaseSupported", "z", s); }

/* hgext.AdManager */
J(hgext_AdManager, jniOnRequestEnableAds)(JNIEnv *e, jobject o, jboolean z) { say(e, "jniOnRequestEnableAds", "z", z); }
J(hgext_AdManager, jniOnRequestPurchaseNoAds)(JNIEnv *e, jobject o, jboolean z) { say(e, "jniOnRequestPurchaseNoAds", "z", z); }
J(hgext_AdManager, jniOnReceiveAd)(JNIEnv *e, jobject o, jint spot) { say(e, "jniOnReceiveAd", "i", spot); }
J(hgext_AdManager, jniOnFailedToReceiveAd)(JNIEnv *e, jobject o, jint spot, jint err) { say(e, "jniOnFailedToReceiveAd", "ii", spot, err); }
J(hgext_AdManager, jniOnDismissAd)(JNIEnv *e, jobject o, jint spot) { say(e, "jniOnDismissAd", "i", spot); }
J(hgext_AdManager, jniOnAdVisibilityChanged)(JNIEnv *e, jobject o, jint spot, jboolean v) { say(e, "jniOnAdVisibilityChanged", "iz", spot, v); }

/* hgext.DialogManager, hgext.RateMe, hgext.LicenseCheckerWrapper */
J(hgext_DialogManager, jniOnDialogClicked)(JNIEnv *e, jobject o, jint button) { say(e, "jniOnDialogClicked", "i", button); }
J(hgext_RateMe, jniOnRateMeClicked)(JNIEnv *e, jobject o, jboolean a) { say(e, "jniOnRateMeClicked", "z", a); }
J(hgext_LicenseCheckerWrapper, jniOnLicenseAllowed)(JNIEnv *e, jobject o, jboolean r) { say(e, "jniOnLicenseAllowed", "z", r); }
J(hgext_LicenseCheckerWrapper, jniOnLicenseDisallowed)(JNIEnv *e, jobject o, jboolean r) { say(e, "jniOnLicenseDisallowed", "z", r); }

/* hgext.CCFacebook (static; jniOnRequestSuccess is overloaded, so both take the long names) */
J(hgext_CCFacebook, jniOnRequestSuccess__IILjava_lang_String_2)(JNIEnv *e, jclass c, jint t, jint id, jstring r) { say(e, "jniOnRequestSuccess", "iis", t, id, r); }
J(hgext_CCFacebook, jniOnRequestSuccess__IILcom_hg_android_cocos2dx_hgext_JsonStepper_2)(JNIEnv *e, jclass c, jint t, jint id, jobject r) { say(e, "jniOnRequestSuccess", "iiJ", t, id, r); }
J(hgext_CCFacebook, jniOnRequestFailed)(JNIEnv *e, jclass c, jint t, jint id, jint err, jstring msg) { say(e, "jniOnRequestFailed", "iiis", t, id, err, msg); }

/* hgext.SponsorPayManager (static) */
J(hgext_SponsorPayManager, jniOnCoinsEarned)(JNIEnv *e, jclass c, jint n, jstring ev) { say(e, "jniOnCoinsEarned", "is", n, ev); }
J(hgext_SponsorPayManager, jniOnUnlockItemsReceived)(JNIEnv *e, jclass c, jstring ids, jstring names) { say(e, "jniOnUnlockItemsReceived", "ss", ids, names); }
J(hgext_SponsorPayManager, jniOnWillShowInterstitial)(JNIEnv *e, jclass c, jstring n) { say(e, "jniOnWillShowInterstitial", "s", n); }
J(hgext_SponsorPayManager, jniOnNoInterstitialAvailable)(JNIEnv *e, jclass c, jstring n) { say(e, "jniOnNoInterstitialAvailable", "s", n); }
J(hgext_SponsorPayManager, jniOnInterstitialRequestError)(JNIEnv *e, jclass c, jstring n) { say(e, "jniOnInterstitialRequestError", "s", n); }
J(hgext_SponsorPayManager, jniOnInterstitialLoadingTimeOut)(JNIEnv *e, jclass c, jstring n) { say(e, "jniOnInterstitialLoadingTimeOut", "s", n); }

/* hgext.ChartboostManager */
J(hgext_ChartboostManager, jniDidCacheInterstitial)(JNIEnv *e, jobject o, jstring l) { say(e, "jniDidCacheInterstitial", "s", l); }
J(hgext_ChartboostManager, jniDidClickInterstitial)(JNIEnv *e, jobject o, jstring l) { say(e, "jniDidClickInterstitial", "s", l); }
J(hgext_ChartboostManager, jniDidCloseInterstitial)(JNIEnv *e, jobject o, jstring l) { say(e, "jniDidCloseInterstitial", "s", l); }
J(hgext_ChartboostManager, jniDidDismissInterstitial)(JNIEnv *e, jobject o, jstring l) { say(e, "jniDidDismissInterstitial", "s", l); }
J(hgext_ChartboostManager, jniDidFailToLoadInterstitial)(JNIEnv *e, jobject o, jstring l) { say(e, "jniDidFailToLoadInterstitial", "s", l); }
J(hgext_ChartboostManager, jniDidShowInterstitial)(JNIEnv *e, jobject o, jstring l) { say(e, "jniDidShowInterstitial", "s", l); }

/* hgsound.MediaPlayerListener */
J(hgsound_MediaPlayerListener, nativeOnCompletion)(JNIEnv *e, jobject o, jlong p) { say(e, "nativeOnCompletion", "j", p); }
J(hgsound_MediaPlayerListener, nativeOnError)(JNIEnv *e, jobject o, jlong p, jint what, jint extra) { say(e, "nativeOnError", "jii", p, what, extra); }
