/*
 * Gathers the conference layer's shared vocabulary as compile-time constants: small int codes
 * grouped by prefix, notification name strings, and string keys. Each int group restarts at 0, so
 * a value only has meaning together with the group it came from. Most notification constants come
 * in Ok and DidFail pairs, and every notification's string value is identical to its constant's
 * own name. Key constants mix values equal to their names with short lowercase field names. Every
 * member is a static final field of an interface, so a class that implements it can use the names
 * unqualified.
 */
package com.cyvabex.cloud.lemon;

/**
 * Fields declared in an interface are implicitly public static final, so the explicit modifiers
 * change nothing. Each value is a constant expression that the compiler copies into every class
 * that uses it, so changing a value here does not reach already compiled callers until they are
 * rebuilt.
 */
public interface MtcConf2Constants {
  /**
   * EN_MTC_CONF_ID_GROUP, EN_MTC_CONF_PROERTY_JOINMUTE and EN_MTC_CONF_MEMBER_PROERTY_RECORD are
   * all 0 but belong to different groups, so an equality test that mixes groups would match by
   * accident.
   */
  public final static int EN_MTC_CONF_ID_GROUP = 0;
  /**
   * Two conference property codes, 0 and 1, kept apart from the four member property codes that
   * follow.
   */
  public final static int EN_MTC_CONF_PROERTY_JOINMUTE = 0;
  public final static int EN_MTC_CONF_PROERTY_ALLOW_ACTOR_UNMUTE = 1;
  /**
   * Member property codes run from 0 to 3 without gaps, so an array indexed by them needs exactly
   * four slots.
   */
  public final static int EN_MTC_CONF_MEMBER_PROERTY_RECORD = 0;
  public final static int EN_MTC_CONF_MEMBER_PROERTY_SCREENSHARE = 1;
  public final static int EN_MTC_CONF_MEMBER_PROERTY_FOCUS = 2;
  public final static int EN_MTC_CONF_MEMBER_PROERTY_HANDSUP = 3;
  /**
   * EN_MTC_CONF_STATE_ALL is -1, outside the 0 to 3 range of the concrete states, so it never
   * equals a single state; an array indexed by state would throw ArrayIndexOutOfBoundsException on
   * it, so it has to be handled before any indexing.
   */
  public final static int EN_MTC_CONF_STATE_ALL = -1;
  public final static int EN_MTC_CONF_STATE_RESERVED = 0;
  public final static int EN_MTC_CONF_STATE_STARTED = 1;
  public final static int EN_MTC_CONF_STATE_CANCELED = 2;
  public final static int EN_MTC_CONF_STATE_ENDED = 3;
  /**
   * Regular codes run from 0 to 5 in the order listed, with NONE first; a stored value below 0 or
   * above 5 matches none of them.
   */
  public final static int EN_MTC_CONF_REGULAR_NONE = 0;
  public final static int EN_MTC_CONF_REGULAR_DAILY = 1;
  public final static int EN_MTC_CONF_REGULAR_WEEKLY = 2;
  public final static int EN_MTC_CONF_REGULAR_TWO_WEEKS = 3;
  public final static int EN_MTC_CONF_REGULAR_MOUTH = 4;
  public final static int EN_MTC_CONF_REGULAR_YEAR = 5;

  /**
   * Notification names, most of them an Ok and DidFail pair named after one operation. Each value
   * is the exact text of its constant name, so logs and string comparisons show the same text as
   * the source.
   */
  public final static String MtcConf2JoinOkNotification = "MtcConf2JoinOkNotification";
  public final static String MtcConf2JoinDidFailNotification = "MtcConf2JoinDidFailNotification";
  public final static String MtcConf2ReserveOkNotification = "MtcConf2ReserveOkNotification";
  public final static String MtcConf2ReserveDidFailNotification = "MtcConf2ReserveDidFailNotification";
  public final static String MtcConf2EditReserveOkNotification = "MtcConf2EditReserveOkNotification";
  public final static String MtcConf2EditReserveDidFailNotification = "MtcConf2EditReserveDidFailNotification";
  public final static String MtcConf2CancelReservationOkNotification = "MtcConf2CancelReservationOkNotification";
  public final static String MtcConf2CancelReservationDidFailNotification = "MtcConf2CancelReservationDidFailNotification";
  public final static String MtcConf2InviteOkNotification = "MtcConf2InviteOkNotification";
  public final static String MtcConf2InviteDidFailNotification = "MtcConf2InviteDidFailNotification";
  public final static String MtcConf2TerminateOkNotification = "MtcConf2TerminateOkNotification";
  public final static String MtcConf2TerminateDidFailNotification = "MtcConf2TerminateDidFailNotification";
  /**
   * MtcConf2DidLeaveNotification has no Ok counterpart; like the Changed, Received, Joined, Leaved
   * and Error names further down, it stands alone rather than in a pair.
   */
  public final static String MtcConf2DidLeaveNotification = "MtcConf2DidLeaveNotification";
  public final static String MtcConf2AckOkNotification = "MtcConf2AckOkNotification";
  public final static String MtcConf2AckDidFailNotification = "MtcConf2AckDidFailNotification";
  public final static String MtcConf2QueryOkNotification = "MtcConf2QueryOkNotification";
  public final static String MtcConf2QueryDidFailNotification = "MtcConf2QueryDidFailNotification";
  public final static String MtcConf2QueryByIdOkNotification = "MtcConf2QueryByIdOkNotification";
  public final static String MtcConf2QueryByIdDidFailNotification = "MtcConf2QueryByIdDidFailNotification";
  public final static String MtcConf2SetPropertyOkNotification = "MtcConf2SetPropertyOkNotification";
  public final static String MtcConf2SetPropertyDidFailNotification = "MtcConf2SetPropertyDidFailNotification";
  public final static String MtcConf2SetExCfgOkNotification = "MtcConf2SetExCfgOkNotification";
  public final static String MtcConf2SetExCfgDidFailNotification = "MtcConf2SetExCfgDidFailNotification";
  public final static String MtcConf2VolumeChangedNotification = "MtcConf2VolumeChangedNotification";
  public final static String MtcConf2NetworkStatusChangedNotification = "MtcConf2NetworkStatusChangedNotification";
  public final static String MtcConf2ErrorNotification = "MtcConf2ErrorNotification";
  public final static String MtcConf2JoinedNotification = "MtcConf2JoinedNotification";
  public final static String MtcConf2LeavedNotification = "MtcConf2LeavedNotification";
  /**
   * The value keeps the same spelling as the constant name, so any text compared against it must
   * use that exact spelling.
   */
  public final static String MtcConf2PropertyChangedNotfication = "MtcConf2PropertyChangedNotfication";
  public final static String MtcConf2ParticipantChangedNotification = "MtcConf2ParticipantChangedNotification";
  public final static String MtcConf2OpenUserVideoOkNotification = "MtcConf2OpenUserVideoOkNotification";
  public final static String MtcConf2OpenUserVideoDidFailNotification = "MtcConf2OpenUserVideoDidFailNotification";
  public final static String MtcConf2CloseUserVideoOkNotification = "MtcConf2CloseUserVideoOkNotification";
  public final static String MtcConf2CloseUserVideoDidFailNotification = "MtcConf2CloseUserVideoDidFailNotification";
  public final static String MtcConf2MuteUserOkNotification = "MtcConf2MuteUserOkNotification";
  public final static String MtcConf2MuteUserDidFailNotification = "MtcConf2MuteUserDidFailNotification";
  public final static String MtcConf2UnmuteUserOkNotification = "MtcConf2UnmuteUserOkNotification";
  public final static String MtcConf2UnmuteUserDidFailNotification = "MtcConf2UnmuteUserDidFailNotification";
  public final static String MtcConf2LockOkNotification = "MtcConf2LockOkNotification";
  public final static String MtcConf2LockDidFailNotification = "MtcConf2LockDidFailNotification";
  public final static String MtcConf2UnlockOkNotification = "MtcConf2UnlockOkNotification";
  public final static String MtcConf2UnlockDidFailNotification = "MtcConf2UnlockDidFailNotification";
  public final static String MtcConf2ChangeChairmanOkNotification = "MtcConf2ChangeChairmanOkNotification";
  public final static String MtcConf2ChangeChairmanDidFailNotification = "MtcConf2ChangeChairmanDidFailNotification";
  public final static String MtcConf2ChangeDisplayNameOkNotification = "MtcConf2ChangeDisplayNameOkNotification";
  public final static String MtcConf2ChangeDisplayNameDidFailNotification = "MtcConf2ChangeDisplayNameDidFailNotification";
  public final static String MtcConf2DelayOkNotification = "MtcConf2DelayOkNotification";
  public final static String MtcConf2DelayDidFailNotification = "MtcConf2DelayDidFailNotification";
  public final static String MtcConf2DeclineInviteOkNotification = "MtcConf2DeclineInviteOkNotification";
  public final static String MtcConf2DeclineInviteDidFailNotification = "MtcConf2DeclineInviteDidFailNotification";
  public final static String MtcConf2MessageReceivedNotification = "MtcConf2MessageReceivedNotification";
  public final static String MtcConf2TextReceivedNotification = "MtcConf2TextReceivedNotification";
  public final static String MtcConf2DataReceivedNotification = "MtcConf2DataReceivedNotification";
  public final static String MtcConf2BypassDataReceivedNotification = "MtcConf2BypassDataReceivedNotification";
  public final static String MtcConf2RenderChangedNotification = "MtcConf2RenderChangedNotification";
  public final static String MtcConf2RenderTagChangedNotification = "MtcConf2RenderTagChangedNotification";
  public final static String MtcConf2SetMemberPropertyOkNotification = "MtcConf2SetMemberPropertyOkNotification";
  public final static String MtcConf2SetMemberPropertyDidFailNotification = "MtcConf2SetMemberPropertyDidFailNotification";
  public final static String MtcConf2QueryReservedOkNotification = "MtcConf2QueryReservedOkNotification";
  public final static String MtcConf2QueryReservedDidFailNotification = "MtcConf2QueryReservedDidFailNotification";
  public final static String MtcConf2QueryGoingOkNotification = "MtcConf2QueryGoingOkNotification";
  public final static String MtcConf2QueryGoingDidFailNotification = "MtcConf2QueryGoingDidFailNotification";
  public final static String MtcConf2RefreshOkNotification = "MtcConf2RefreshOkNotification";
  public final static String MtcConf2RefreshDidFailNotification = "MtcConf2RefreshDidFailNotification";

  /**
   * Payload keys. This first group uses values equal to the constant names, but from
   * MtcConfUserNameKey on many keys map to short field names, so the key text cannot be assumed to
   * match the constant name.
   */
  public final static String MtcConfIdTypeKey = "MtcConfIdTypeKey";
  public final static String MtcConfGroupIdKey = "MtcConfGroupIdKey";
  public final static String MtcConfRoomIdKey = "MtcConfRoomIdKey";
  /**
   * memberName is also the value of MtcConfMessageTypeNickNameChangeKey, so the two cannot both be
   * case labels in one string switch, and a lookup by this text cannot tell which constant it came
   * from.
   */
  public final static String MtcConfUserNameKey = "memberName";

  /**
   * The createTime, startTime and endTime keys use plain field names, while MtcConfUpdateTimeKey
   * just below keeps its constant name as its value.
   */
  public final static String MtcConfCreateTimeKey = "createTime";
  public final static String MtcConfStartKey = "startTime";
  public final static String MtcConfEndKey = "endTime";
  public final static String MtcConfUpdateTimeKey = "MtcConfUpdateTimeKey";
  public final static String MtcConfInfoTypeKey = "MtcConfInfoTypeKey";
  public final static String MtcConfAddedListKey = "MtcConfAddedListKey";
  public final static String MtcConfUpdatedListKey = "MtcConfUpdatedListKey";
  public final static String MtcConfRemovedListKey = "MtcConfRemovedListKey";
  public final static String MtcConfCandListKey = "MtcConfCandListKey";
  public final static String MtcConfListKey = "MtcConfListKey";
  public final static String MtcConfInfoKey = "conference";
  public final static String MtcConfDetailKey = "MtcConfDetailKey";
  public final static String MtcConfInfoUserIdKey = "MtcConfInfoUserIdKey";
  public final static String MtcConfInfoContentKey = "MtcConfInfoContentKey";
  public final static String MtcConfStartInfoKey = "MtcConfStartInfoKey";
  public final static String MtcConfEndInfoKey = "MtcConfEndInfoKey";
  public final static String MtcConfPropertyTypeKey = "MtcConfPropertyTypeKey";
  public final static String MtcConfPropertyValueKey = "MtcConfPropertyValueKey";
  public final static String MtcConfUserExCfgKey = "MtcConfUserExCfgKey";
  /**
   * From here most values are short camel-case field names; for example, MtcConfIdentityKey is
   * confId and MtcConfUuidKey is confUuid, two distinct keys that must not be swapped.
   */
  public final static String MtcConfIdentityKey = "confId";
  public final static String MtcConfUuidKey = "confUuid";
  public final static String MtcConfStateExKey = "state";
  public final static String MtcConfRoleExKey = "role";
  public final static String MtcConfTitleNameKey = "title";
  public final static String MtcConfMembersListKey = "memberList";
  /**
   * The four count keys have the values startConf, endConf, cancelConf and reserveConf, which
   * match by word the STARTED, ENDED, CANCELED and RESERVED state codes.
   */
  public final static String MtcConfStartedCountKey = "startConf";
  public final static String MtcConfEndedCountKey = "endConf";
  public final static String MtcConfCanceledCountKey = "cancelConf";
  public final static String MtcConfReserveCountKey = "reserveConf";
  public final static String MtcConfUserIdentityKey = "userIdentity";
  public final static String MtcConfMessageTypeKey = "messageType";
  public final static String MtcConfMessagePartpChangedKey = "roleStateChange";
  public final static String MtcConfChangeUserKey = "changeUser";
  public final static String MtcConfMoreInfoKey = "confMoreInfo";
  public final static String MtcConfAckIdKey = "ackId";
  public final static String MtcConfExpandKey = "confExpand";
  public final static String MtcConfModifyTimeKey = "modifiedTime";
  public final static String MtcConfThirdUserIdKey = "userId";
  /**
   * MtcConfCountKey keeps its own name as its value, unlike the four count keys above.
   */
  public final static String MtcConfCountKey = "MtcConfCountKey";
  public final static String MtcConfOwnerConfIdKey = "ownerConfId";
  public final static String MtcConfPwdKey = "password";
  public final static String MtcConfIsOpenedChairmanVideoKey = "isOpenedChairmanVideo";
  public final static String MtcConfIsOpenedMemberVideoKey = "isOpenedMemberVideo";
  public final static String MtcConfCreaterIdentityKey = "createUserIdentity";

  /**
   * Flag keys, mostly prefixed with is; MtcConfIsVideoTypeKey maps to mediaType and
   * MtcConfStatusKey to confStatus instead.
   */
  public final static String MtcConfIsMemberMuteKey = "isMemberMute";
  public final static String MtcConfIsAllMuteKey = "isAllMute";
  public final static String MtcConfIsFocusEnableKey = "isFocus";
  public final static String MtcConfIsScreenShareEnableKey = "isScreenShare";
  public final static String MtcConfIsHandsUpKey = "isHandsUp";
  public final static String MtcConfIsRecordEnableKey = "isRecord";
  public final static String MtcConfIsLockKey = "isConfLock";
  public final static String MtcConfIsWaitingKey = "isWaiting";
  public final static String MtcConfIsChairmanKey = "isChairman";
  public final static String MtcConfIsVideoTypeKey = "mediaType";
  public final static String MtcConfStatusKey = "confStatus";
  public final static String MtcConfIsAllowActorUnmuteKey = "isAllowMemberUnMute";
  public final static String MtcConfIsOpenedVideoKey = "isConfOpenVideo";
  public final static String MtcConfIsSaveMediaKey = "isSaveMedia";
  public final static String MtcConfAllowJoinBeforeChairmanKey = "isJoinConferenceBeforeChairman";
  public final static String MtcConfKeepDurationKey = "keepDuration";
  public final static String MtcConfMaxSenderNumKey = "maxsender";
  /**
   * MtcConfCloseWhenAloneKey is the only key in this block whose value equals its constant name.
   */
  public final static String MtcConfCloseWhenAloneKey = "MtcConfCloseWhenAloneKey";
  public final static String MtcConfVideoUsersListKey = "videoUserIdentities";
  public final static String MtcConfMemberCountKey = "memberCount";
  public final static String MtcConfRegularTypeKey = "regularType";

  /**
   * Message type values are short words, each distinct within this block. join and joinOk differ
   * only by a suffix, as do delay and delayRemind, so a prefix test such as startsWith with join
   * would match both.
   */
  public final static String MtcConfMessageTypeAllMuteKey = "allMute";
  public final static String MtcConfMessageTypeMuteKey = "mute";
  public final static String MtcConfMessageTypeFocusKey = "focus";
  public final static String MtcConfMessageTypeHandsUpKey = "handsUp";
  public final static String MtcConfMessageTypeScreenShareKey = "screenShare";
  public final static String MtcConfMessageTypeRecordKey = "record";
  public final static String MtcConfMessageTypeLockKey = "lock";
  public final static String MtcConfMessageTypeVideoChangeKey = "video";
  public final static String MtcConfMessageTypeJoinKey = "join";
  public final static String MtcConfMessageTypeJoinOkKey = "joinOk";
  public final static String MtcConfMessageTypeLeaveKey = "leave";
  public final static String MtcConfMessageTypeInviteKey = "invite";
  public final static String MtcConfMessageTypeKickKey = "kick";
  public final static String MtcConfMessageTypeChangeChairmanKey = "changeChairman";
  public final static String MtcConfMessageTypeReservedConfStartKey = "reserveConfStart";
  public final static String MtcConfMessageTypeDelayRemindKey = "delayRemind";
  public final static String MtcConfMessageTypeDelayKey = "delay";
  /**
   * allowMemberUnMute differs from the value of MtcConfIsAllowActorUnmuteKey only by the is
   * prefix, so the two strings are easy to swap without any compile error.
   */
  public final static String MtcConfMessageTypeAllowActorUnmuteKey = "allowMemberUnMute";
  public final static String MtcConfMessageTypeMemberUpdateKey = "updateMember";
  public final static String MtcConfMessageTypeNickNameChangeKey = "memberName";
  public final static String MtcConfMessageTypeMemberExpandKey = "memberExpand";
}
