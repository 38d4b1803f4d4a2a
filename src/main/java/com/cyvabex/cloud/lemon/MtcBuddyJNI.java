/*
 * Declares the native entry points of the buddy API and of three value holders. Each buddy call
 * takes a long cookie first and returns an int. Each holder is reached through a native address
 * that a new_ method returns and the matching delete_ method releases, and every accessor takes
 * that address plus the Java wrapper object.
 */
package com.cyvabex.cloud.lemon;

/**
 * No method here has a Java body. The JVM binds each one by a name built from package, class and
 * method, so renaming or moving any of them breaks the binding. Calls throw UnsatisfiedLinkError
 * until a loaded library exports matching symbols.
 */
public class MtcBuddyJNI {
	/**
	 * The cookie is passed to the native side unchanged.
	 */
	public final static native int Mtc_BuddyAcceptRelation(long cookie, long applyId, String uri, String description);
	public final static native int Mtc_BuddyAddRelation(long cookie, int relationType, String uri, String displayName, String tag);
	public final static native int Mtc_BuddyApplyRelation(long cookie, String uri, int relationType, String description);
	public final static native int Mtc_BuddyCheckRelation(long cookie, String uri);
	public final static native int Mtc_BuddyGetRelationStatus(long cookie, String uri);
	public final static native int Mtc_BuddyQueryAccountId(long cookie, String uid);
	public final static native int Mtc_BuddyQueryUserId(long cookie, String uri);
	public final static native int Mtc_BuddyQueryLoginInfo(long cookie, String uri, int type);
	public final static native int Mtc_BuddyQueryLoginProperties(long cookie, String uri);
	public final static native int Mtc_BuddyQueryUsersStatus(long cookie, String users, String statusNames);
	public final static native int Mtc_BuddyQueryProperty(long cookie, String uri, String name);
	public final static native int Mtc_BuddyRefresh(long cookie, long baseTime);
	public final static native int Mtc_BuddyRefuseRelation(long cookie, long applyId, String description);
	public final static native int Mtc_BuddyRemoveRelation(long cookie, String uri);
	public final static native int Mtc_BuddySetMyStatus(long cookie, String name, String value, String option);
	public final static native int Mtc_BuddySetRelations(long cookie, String relations);
	/**
	 * These arguments are the same as Mtc_BuddyAddRelation's, except that relationType comes first
	 * there too, unlike Mtc_BuddyApplyRelation, where uri comes first.
	 */
	public final static native int Mtc_BuddyUpdateRelation(long cookie, int relationType, String uri, String displayName, String tag);
	public final static native int Mtc_BuddySetPersistentStatus(long cookie, String name, String value, String option);
	public final static native int Mtc_BuddySetTransientStatus(long cookie, String name, String value, String option);
	/**
	 * Returns the address of a new native object. That address must reach the matching delete_
	 * exactly once, which MtcByteArray enforces through its ownership flag.
	 */
	public final static native long new_MtcNumber();
	public final static native void delete_MtcNumber(long cPtr);
	public final static native void MtcNumber_value_set(long cPtr, MtcNumber self, int value);
	public final static native int MtcNumber_value_get(long cPtr, MtcNumber self);
	public final static native long new_MtcString();
	public final static native void delete_MtcString(long cPtr);
	public final static native void MtcString_value_set(long cPtr, MtcString self, String value);
	public final static native String MtcString_value_get(long cPtr, MtcString self);
	public final static native long new_MtcByteArray();
	public final static native void delete_MtcByteArray(long cPtr);
	/**
	 * Data and size use raw long values, while value set and get move a Java byte[], giving two
	 * views of the same native record.
	 */
	public final static native void MtcByteArray_data_set(long cPtr, MtcByteArray self, long value);
	public final static native long MtcByteArray_data_get(long cPtr, MtcByteArray self);
	public final static native void MtcByteArray_size_set(long cPtr, MtcByteArray self, long value);
	public final static native long MtcByteArray_size_get(long cPtr, MtcByteArray self);
	public final static native void MtcByteArray_value_set(long cPtr, MtcByteArray self, byte[] value);
	public final static native byte[] MtcByteArray_value_get(long cPtr, MtcByteArray self);
}
