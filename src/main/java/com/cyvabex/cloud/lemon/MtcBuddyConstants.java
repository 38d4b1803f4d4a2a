/*
 * Defines the fixed numbers and strings of the buddy API as interface constants: reason codes
 * counted up from a base of 2000, relation-type numbers, strings whose identifiers end in Key,
 * error names, and notification names that mostly come in Ok and DidFail pairs. Nothing here runs,
 * so any class that implements or references the interface sees the same values. Interface fields
 * are implicitly public, static and final, and each of these is set from a constant expression.
 * The compiler therefore copies the values into calling classes, and changing one means those
 * callers must be recompiled.
 */
package com.cyvabex.cloud.lemon;

public interface MtcBuddyConstants {
	/**
	 * Every reason code below is this base plus a distinct offset, so GET_AGENT is 2000 + 1 = 2001
	 * and TIMEOUT is 2000 + 27 = 2027. Changing the base shifts every code together. A new code
	 * needs an unused offset, or two reasons would compare equal.
	 */
	final int EN_MTC_BUDDY_REASON_BASE                     = 2000;
	/**
	 * The offsets run from 1 to 27 with no gaps, so the reason codes cover exactly 2001 through
	 * 2027.
	 */
	final int EN_MTC_BUDDY_REASON_GET_AGENT                = EN_MTC_BUDDY_REASON_BASE + 1;
	final int EN_MTC_BUDDY_REASON_SERVER                   = EN_MTC_BUDDY_REASON_BASE + 2;
	/**
	 * Offsets 2 through 23 carry SERVER in their names, giving codes 2002 to 2023.
	 */
	final int EN_MTC_BUDDY_REASON_SERVER_UPDATE_TIME_INVALID = EN_MTC_BUDDY_REASON_BASE + 3;
	final int EN_MTC_BUDDY_REASON_SERVER_PERMISSION_DENIED = EN_MTC_BUDDY_REASON_BASE + 4;
	final int EN_MTC_BUDDY_REASON_SERVER_UID_NOT_FOUND     = EN_MTC_BUDDY_REASON_BASE + 5;
	final int EN_MTC_BUDDY_REASON_SERVER_CHANGE_NOT_EXISTS = EN_MTC_BUDDY_REASON_BASE + 6;
	final int EN_MTC_BUDDY_REASON_SERVER_ADD_ALREADY_EXISTS = EN_MTC_BUDDY_REASON_BASE + 7;
	final int EN_MTC_BUDDY_REASON_SERVER_ADD_SELF          = EN_MTC_BUDDY_REASON_BASE + 8;
	final int EN_MTC_BUDDY_REASON_SERVER_RELATION_TYPE_INVALID = EN_MTC_BUDDY_REASON_BASE + 9;
	final int EN_MTC_BUDDY_REASON_SERVER_REMOVE_NOT_EXIST  = EN_MTC_BUDDY_REASON_BASE + 10;
	final int EN_MTC_BUDDY_REASON_SERVER_STATUS_TYPE_INVALID = EN_MTC_BUDDY_REASON_BASE + 11;
	final int EN_MTC_BUDDY_REASON_SERVER_WRITE_OWNER_ERROR = EN_MTC_BUDDY_REASON_BASE + 12;
	final int EN_MTC_BUDDY_REASON_SERVER_SET_WRITE_PROP    = EN_MTC_BUDDY_REASON_BASE + 13;
	final int EN_MTC_BUDDY_REASON_SERVER_APPLY_TYPE_GRANTED = EN_MTC_BUDDY_REASON_BASE + 14;
	final int EN_MTC_BUDDY_REASON_SERVER_LACK_OF_ORG_NAME  = EN_MTC_BUDDY_REASON_BASE + 15;
	final int EN_MTC_BUDDY_REASON_SERVER_UNKNOW_ORG_TYPE   = EN_MTC_BUDDY_REASON_BASE + 16;
	final int EN_MTC_BUDDY_REASON_SERVER_OWNER_NOT_INVOKER = EN_MTC_BUDDY_REASON_BASE + 17;
	final int EN_MTC_BUDDY_REASON_SERVER_NOT_IN_GROUP      = EN_MTC_BUDDY_REASON_BASE + 18;
	final int EN_MTC_BUDDY_REASON_SERVER_BLACKLIST         = EN_MTC_BUDDY_REASON_BASE + 19;
	final int EN_MTC_BUDDY_REASON_SERVER_CAPACITY_FULL     = EN_MTC_BUDDY_REASON_BASE + 20;
	final int EN_MTC_BUDDY_REASON_SERVER_NOT_BELOG_OT_ORG  = EN_MTC_BUDDY_REASON_BASE + 21;
	final int EN_MTC_BUDDY_REASON_SERVER_WRITE_EXCEED_RIGHT = EN_MTC_BUDDY_REASON_BASE + 22;
	final int EN_MTC_BUDDY_REASON_SERVER_DBERROR           = EN_MTC_BUDDY_REASON_BASE + 23;
	/**
	 * From offset 24 on, the names drop the SERVER part; QUERY_UID is 2024.
	 */
	final int EN_MTC_BUDDY_REASON_QUERY_UID                = EN_MTC_BUDDY_REASON_BASE + 24;
    /**
     * The codes 2025, 2026 and 2027 share their endings with the string names
     * MTC_ERROR_BUDDY_NOT_FOUND, NO_PROPERTY and TIMEOUT declared below.
     */
    final int EN_MTC_BUDDY_REASON_BUDDY_NOT_FOUND          = EN_MTC_BUDDY_REASON_BASE + 25;
    final int EN_MTC_BUDDY_REASON_NO_PROPERTY              = EN_MTC_BUDDY_REASON_BASE + 26;
    final int EN_MTC_BUDDY_REASON_TIMEOUT                  = EN_MTC_BUDDY_REASON_BASE + 27;

    /**
     * Only the first of these property strings equals its own identifier; the others are short
     * literals, and exact spelling and case matter wherever they are compared.
     */
    final static String MtcBuddyPropertyKey                                = "MtcBuddyPropertyKey";
    final static String MtcBuddyPropertyBrandKey                           = "Brand";
    final static String MtcBuddyPropertyModelKey                           = "Model";
    final static String MtcBuddyPropertyVersionKey                         = "Ver";
    final static String MtcBuddyPropertyAppVersionKey                      = "AppVer";
    final static String MtcBuddyPropertyDateKey                            = "Date";
    /**
     * Each error name is the prefix "MtcBuddy." followed by a word, unlike the numeric reason
     * codes above.
     */
    final static String MTC_ERROR_BUDDY_NOT_FOUND                          = "MtcBuddy.NotFound";
    final static String MTC_ERROR_BUDDY_NO_PROPERTY                        = "MtcBuddy.NoProperty";
    final static String MTC_ERROR_BUDDY_TIMEOUT                            = "MtcBuddy.Timeout";

	/**
	 * The relation types are plain ints from 11 to 18, declared out of numeric order, so their
	 * order here says nothing about their values.
	 */
	final int EN_MTC_BUDDY_RELATION_BLACKLIST = 16;

	final int EN_MTC_BUDDY_RELATION_CLOSE_FRIEND = 11;

	final int EN_MTC_BUDDY_RELATION_CONTACT = 13;

	final int EN_MTC_BUDDY_RELATION_FOLLOW = 14;

	final int EN_MTC_BUDDY_RELATION_FRIEND = 12;

	final int EN_MTC_BUDDY_RELATION_STRANGER = 15;

	final int EN_MTC_BUDDY_RELATION_SYSTEM = 18;

	/**
	 * This has the same value, 11, as EN_MTC_BUDDY_RELATION_CLOSE_FRIEND. A switch on the relation
	 * type can't list both as separate case labels, because Java rejects duplicate case constants.
	 */
	final int EN_MTC_BUDDY_RELATION_WITH_PERSON = 11;

	/**
	 * From here on, each string is used as written, so renaming a constant is harmless but editing
	 * its string value changes what it matches.
	 */
	final static String MtcBuddyReasonKey            = "MtcBuddyReasonKey";
	final static String MtcBuddyReasonDetailKey      = "ReasonDetail";
	final static String MtcBuddyUriKey               = "UserUri";
	/**
	 * The identifier says Uid but the value is "Rid"; code must use the constant, not a literal
	 * built from its name.
	 */
	final static String MtcBuddyUidKey               = "Rid";
	final static String MtcBuddyAddedRelationListKey = "AddedRelationList";
	final static String MtcBuddyRemovedRelationListKey = "RemovedRelationList";
	final static String MtcBuddyUpdatedRelationListKey = "UpdatedRelationList";
	final static String MtcBuddyRelationListKey      = "RelationList";
	final static String MtcBuddyRelationTypeKey      = "RelationType";
	final static String MtcBuddyDisplayNameKey       = "DisplayName";
	final static String MtcBuddyTagKey               = "Tag";
	/**
	 * "BaseTime" matches the long baseTime argument of Mtc_BuddyRefresh in MtcBuddyJNI by name.
	 */
	final static String MtcBuddyBaseTimeKey          = "BaseTime";
	final static String MtcBuddyUpdateTimeKey        = "UpdateTime";
	final static String MtcBuddyIsPartialUpdateKey   = "IsPartialUpdate";
	/**
	 * The status name and value keys line up with the name and value arguments of
	 * Mtc_BuddySetMyStatus.
	 */
	final static String MtcBuddyStatusNameKey        = "MtcBuddyStatusNameKey";
	final static String MtcBuddyStatusValueKey       = "MtcBuddyStatusValueKey";
	final static String MtcBuddyStatusKey            = "Status";
	final static String MtcBuddyStatusListKey        = "StatusList";
	/**
	 * The three list strings mirror the Added, Removed and Updated relation list strings above,
	 * with different literal values.
	 */
	final static String MtcBuddyListToAddKey         = "ListToAdd";
	final static String MtcBuddyListToRemoveKey      = "ListToRemove";
	final static String MtcBuddyListToUpdateKey      = "ListToUpdate";
    /**
     * "ApplyId" lines up with the long applyId taken by Mtc_BuddyAcceptRelation and
     * Mtc_BuddyRefuseRelation.
     */
    final static String MtcBuddyApplyIdKey           = "ApplyId";
    final static String MtcBuddyApplyResultKey       = "ApplyResult";
    final static String MtcBuddyApplyDescriptionKey  = "Description";

	/**
	 * Every notification string below equals its constant's identifier. Most come as an Ok and
	 * DidFail pair whose middle part matches a Mtc_Buddy method in MtcBuddyJNI, such as
	 * AcceptRelation here.
	 */
	final static String MtcBuddyAcceptRelationDidFailNotification = "MtcBuddyAcceptRelationDidFailNotification";

	final static String MtcBuddyAcceptRelationOkNotification = "MtcBuddyAcceptRelationOkNotification";

	final static String MtcBuddyAddRelationDidFailNotification = "MtcBuddyAddRelationDidFailNotification";

	final static String MtcBuddyAddRelationOkNotification = "MtcBuddyAddRelationOkNotification";

    /**
     * ApplyCompleted and ApplyReceived have no Ok or DidFail partner.
     */
    final static String MtcBuddyApplyCompletedNotification = "MtcBuddyApplyCompletedNotification";

    final static String MtcBuddyApplyReceivedNotification = "MtcBuddyApplyReceivedNotification";

	final static String MtcBuddyApplyRelationDidFailNotification = "MtcBuddyApplyRelationDidFailNotification";

	final static String MtcBuddyApplyRelationOkNotification = "MtcBuddyApplyRelationOkNotification";

	/**
	 * Changed and, further down, StatusChanged are also single names with no Ok and DidFail pair.
	 */
	final static String MtcBuddyChangedNotification  = "MtcBuddyChangedNotification";

	final static String MtcBuddyCheckRelationDidFailNotification = "MtcBuddyCheckRelationDidFailNotification";

	final static String MtcBuddyCheckRelationOkNotification = "MtcBuddyCheckRelationOkNotification";

	final static String MtcBuddyGetRelationStatusDidFailNotification = "MtcBuddyGetRelationStatusDidFailNotification";

	final static String MtcBuddyGetRelationStatusOkNotification = "MtcBuddyGetRelationStatusOkNotification";

	/**
	 * QueryAccountId matches Mtc_BuddyQueryAccountId, which takes a uid; QueryUserId below matches
	 * the call that takes a uri.
	 */
	final static String MtcBuddyQueryAccountIdDidFailNotification = "MtcBuddyQueryAccountIdDidFailNotification";

	final static String MtcBuddyQueryAccountIdOkNotification = "MtcBuddyQueryAccountIdOkNotification";

	final static String MtcBuddyQueryUserIdDidFailNotification = "MtcBuddyQueryUserIdDidFailNotification";

	final static String MtcBuddyQueryUserIdOkNotification = "MtcBuddyQueryUserIdOkNotification";

	final static String MtcBuddyQueryLoginInfoDidFailNotification = "MtcBuddyQueryLoginInfoDidFailNotification";

	final static String MtcBuddyQueryLoginInfoOkNotification = "MtcBuddyQueryLoginInfoOkNotification";

	final static String MtcBuddyQueryLoginPropertiesDidFailNotification = "MtcBuddyQueryLoginPropertiesDidFailNotification";

	final static String MtcBuddyQueryLoginPropertiesOkNotification = "MtcBuddyQueryLoginPropertiesOkNotification";

	final static String MtcBuddyQueryUsersStatusDidFailNotification = "MtcBuddyQueryUsersStatusDidFailNotification";

	final static String MtcBuddyQueryUsersStatusOkNotification = "MtcBuddyQueryUsersStatusOkNotification";

	final static String MtcBuddyQueryPropertyDidFailNotification = "MtcBuddyQueryPropertyDidFailNotification";

	final static String MtcBuddyQueryPropertyOkNotification = "MtcBuddyQueryPropertyOkNotification";

	final static String MtcBuddyRefreshDidFailNotification = "MtcBuddyRefreshDidFailNotification";

	final static String MtcBuddyRefreshOkNotification = "MtcBuddyRefreshOkNotification";

	final static String MtcBuddyRefuseRelationDidFailNotification = "MtcBuddyRefuseRelationDidFailNotification";

	final static String MtcBuddyRefuseRelationOkNotification = "MtcBuddyRefuseRelationOkNotification";

	final static String MtcBuddyRemoveRelationDidFailNotification = "MtcBuddyRemoveRelationDidFailNotification";

	final static String MtcBuddyRemoveRelationOkNotification = "MtcBuddyRemoveRelationOkNotification";

	final static String MtcBuddySetMyStatusDidFailNotification = "MtcBuddySetMyStatusDidFailNotification";

	final static String MtcBuddySetMyStatusOkNotification = "MtcBuddySetMyStatusOkNotification";

	final static String MtcBuddySetRelationsDidFailNotification = "MtcBuddySetRelationsDidFailNotification";

	final static String MtcBuddySetRelationsOkNotification = "MtcBuddySetRelationsOkNotification";

	final static String MtcBuddyStatusChangedNotification = "MtcBuddyStatusChangedNotification";

	final static String MtcBuddyUpdateRelationDidFailNotification = "MtcBuddyUpdateRelationDidFailNotification";

	/**
	 * UpdateRelation is the last pair and matches Mtc_BuddyUpdateRelation, whose arguments are the
	 * same as Mtc_BuddyAddRelation's.
	 */
	final static String MtcBuddyUpdateRelationOkNotification = "MtcBuddyUpdateRelationOkNotification";
}
