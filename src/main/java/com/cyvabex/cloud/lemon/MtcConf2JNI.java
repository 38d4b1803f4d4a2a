/*
 * Declares the conference layer's native entry points as static methods with no Java bodies. They
 * cover accessors plus allocation and release calls for three small native structures, and the
 * conference operations themselves. The JVM binds each declaration to native code only after the
 * library that exports it is loaded; calling any method before then throws UnsatisfiedLinkError.
 * No state is kept on the Java side, so every call goes straight to native code.
 */
package com.cyvabex.cloud.lemon;

public class MtcConf2JNI {
  /**
   * The byte array accessors take the native address as a long plus the MtcByteArray wrapper it
   * belongs to; value reads and writes a byte[], while data and size read and write long fields.
   */
  public final static native byte[] MtcByteArray_value_get(long jarg1, MtcByteArray jarg1_);
  public final static native void MtcByteArray_value_set(long jarg1, MtcByteArray jarg1_, byte[] jarg2);
  public final static native long MtcByteArray_data_get(long jarg1, MtcByteArray jarg1_);
  public final static native void MtcByteArray_data_set(long jarg1, MtcByteArray jarg1_, long jarg2);
  public final static native long MtcByteArray_size_get(long jarg1, MtcByteArray jarg1_);
  public final static native void MtcByteArray_size_set(long jarg1, MtcByteArray jarg1_, long jarg2);
  /**
   * new_MtcByteArray returns a long address and delete_MtcByteArray takes one back; an address
   * passed to delete_MtcByteArray must not be used again with the accessors above.
   */
  public final static native long new_MtcByteArray();
  public final static native void delete_MtcByteArray(long jarg1);
  /**
   * MtcString and MtcNumber follow the same pattern, with a String or int value and their own new
   * and delete calls.
   */
  public final static native String MtcString_value_get(long jarg1, MtcString jarg1_);
  public final static native void MtcString_value_set(long jarg1, MtcString jarg1_, String jarg2);
  public final static native long new_MtcString();
  public final static native void delete_MtcString(long jarg1);
  public final static native int MtcNumber_value_get(long jarg1, MtcNumber jarg1_);
  public final static native void MtcNumber_value_set(long jarg1, MtcNumber jarg1_, int jarg2);
  public final static native long new_MtcNumber();
  public final static native void delete_MtcNumber(long jarg1);
  /**
   * Mtc_Conf2Join and Mtc_Conf2Start take the same six parameters in the same order, so a call
   * site can switch between them without reshaping its arguments.
   */
  public final static native int Mtc_Conf2Join(int jarg1, String jarg2, long jarg3, String jarg4, boolean jarg5, String jarg6);
  public final static native int Mtc_Conf2Start(int jarg1, String jarg2, long jarg3, String jarg4, boolean jarg5, String jarg6);
  /**
   * Invite and InviteX share one signature, as do SetRole, SetState, SetRoleX and SetStateX below,
   * so the compiler cannot catch a call to the wrong member of such a group.
   */
  public final static native int Mtc_Conf2Invite(long jarg1, int jarg2, String jarg3);
  public final static native int Mtc_Conf2InviteX(long jarg1, int jarg2, String jarg3);
  /**
   * Some calls take an int first and others a long; an int passed where a long is declared widens
   * silently and compiles, so the argument type alone does not catch a mix-up.
   */
  public final static native int Mtc_Conf2Leave(int jarg1);
  public final static native int Mtc_Conf2Terminate(int jarg1, String jarg2);
  public final static native int Mtc_Conf2SetProperty(long jarg1, int jarg2, int jarg3, boolean jarg4);
  public final static native int Mtc_Conf2Reserve(long jarg1, String jarg2);
  public final static native int Mtc_Conf2EditReserve(long jarg1, String jarg2, String jarg3);
  public final static native int Mtc_Conf2Delay(long jarg1, int jarg2, int jarg3);
  public final static native int Mtc_Conf2CancelReserve(long jarg1, String jarg2);
  /**
   * The three int parameters after the long have the same type, so swapped arguments compile
   * without error.
   */
  public final static native int Mtc_Conf2Query(long jarg1, int jarg2, int jarg3, int jarg4);
  public final static native int Mtc_Conf2QueryGoing(long jarg1, String jarg2);
  public final static native int Mtc_Conf2QueryReserve(long jarg1, String jarg2);
  public final static native int Mtc_ConfDeclineInviteX(long jarg1, String jarg2);
  public final static native int Mtc_Conf2KickUsers(int jarg1, String jarg2);
  public final static native int Mtc_Conf2MuteUsers(long jarg1, int jarg2, boolean jarg3, String jarg4);
  public final static native int Mtc_Conf2SetSpkMute(int jarg1, boolean jarg2);
  public final static native boolean Mtc_Conf2GetSpkMute(int jarg1);
  public final static native int Mtc_Conf2SubscribeAudio(int jarg1, boolean jarg2);
  public final static native int Mtc_Conf2SubscribeUserAudio(int jarg1, String jarg2, boolean jarg3);
  /**
   * This call, like the GetProp and statistics calls further down, returns its result as a String
   * rather than an int.
   */
  public final static native String Mtc_Conf2GetAudioMutedUserList(int jarg1);
  public final static native int Mtc_Conf2DspSetSpkGain(int jarg1);
  /**
   * Mtc_Conf2DspGetSpkLevel is the only method here with no parameters.
   */
  public final static native int Mtc_Conf2DspGetSpkLevel();
  /**
   * The short parameter here and in Mtc_Conf2DspSetTxAnr needs an explicit cast at the call site,
   * even for an int literal, because method arguments are never narrowed implicitly.
   */
  public final static native int Mtc_Conf2DspSetRxAnr(int jarg1, boolean jarg2, short jarg3);
  public final static native int Mtc_Conf2DspSetTxAnr(boolean jarg1, short jarg2);
  public final static native int Mtc_Conf2SetRole(int jarg1, String jarg2, int jarg3, int jarg4);
  public final static native int Mtc_Conf2SetState(int jarg1, String jarg2, int jarg3, int jarg4);
  public final static native int Mtc_Conf2SetRoleX(int jarg1, String jarg2, int jarg3, int jarg4);
  public final static native int Mtc_Conf2SetStateX(int jarg1, String jarg2, int jarg3, int jarg4);
  public final static native int Mtc_Conf2CtrlVideo(long jarg1, int jarg2, boolean jarg3, String jarg4);
  public final static native int Mtc_Conf2ChangeDisplayName(long jarg1, int jarg2, String jarg3, String jarg4);
  public final static native int Mtc_Conf2SendData(int jarg1, String jarg2, String jarg3, String jarg4);
  public final static native int Mtc_Conf2SendText(int jarg1, String jarg2, String jarg3);
  public final static native int Mtc_Conf2SetVideoCapture(int jarg1, String jarg2);
  public final static native int Mtc_Conf2SetScreenUser(int jarg1, String jarg2, String jarg3);
  public final static native int Mtc_Conf2SetScreenCapture(int jarg1, String jarg2);
  public final static native int Mtc_Conf2StartSend(int jarg1, int jarg2);
  public final static native int Mtc_Conf2StopSend(int jarg1, int jarg2);
  public final static native int Mtc_ConfQueryById(long jarg1, int jarg2, String jarg3);
  public final static native int Mtc_Conf2GetPartpCount(int jarg1);
  public final static native int Mtc_Conf2GetRole(int jarg1);
  public final static native int Mtc_Conf2Command(int jarg1, String jarg2, String jarg3);
  public final static native String Mtc_Conf2GetProp(int jarg1, String jarg2);
  public final static native int Mtc_Conf2SetProp(int jarg1, String jarg2, String jarg3);
  public final static native String Mtc_Conf2GetJsonStats(int jarg1);
  public final static native String Mtc_Conf2GetEventJsonStats(int jarg1);
  public final static native String Mtc_Conf2GetStatistics(int jarg1, String jarg2, String jarg3);
  /**
   * Among the conference calls, only Mtc_Conf2Refresh takes two longs.
   */
  public final static native int Mtc_Conf2Refresh(long jarg1, long jarg2);
  public final static native int Mtc_Conf2SetExCfg(long jarg1, int jarg2, String jarg3);
  public final static native int Mtc_Conf2Lock(long jarg1, int jarg2, boolean jarg3);
  public final static native int Mtc_Conf2ChangeChairman(long jarg1, int jarg2, String jarg3);
  public final static native int Mtc_Conf2Ack(long jarg1, String jarg2);
  public final static native int Mtc_Conf2SendBypassData(int jarg1, String jarg2, String jarg3);
  /**
   * Nothing in these declarations limits the int parameters to any set of codes, so an
   * out-of-range value is passed on to native code unchanged.
   */
  public final static native int Mtc_Conf2SetMemberProperty(long jarg1, int jarg2, String jarg3, int jarg4, boolean jarg5);
  public final static native int Mtc_Conf2StartCdn(int jarg1);
  public final static native int Mtc_Conf2StopCdn(int jarg1);
}
