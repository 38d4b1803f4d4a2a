/*
 * Exposes the native call functions as static Java methods. Each forwards its arguments unchanged
 * to the same-named method in MtcCallJNI and returns the result as is, except Mtc_CallFromName,
 * which wraps it. The class holds no state and checks nothing, so valid argument ranges and the
 * meaning of every int return are whatever the native side defines. Most methods address an
 * existing call by its int cid. Mtc_Call and Mtc_CallJ take a destination string and a long rid
 * instead.
 */
package com.cyvabex.cloud.lemon;

/**
 * Implementing MtcCallConstants lets callers reach those constants through MtcCall as well.
 */
public class MtcCall implements MtcCallConstants {
  /**
   * The two booleans are forwarded in the order video, then audio, and swapping them still
   * compiles.
   */
  public static int Mtc_Call(String to, long rid, boolean video, boolean audio) {
    return MtcCallJNI.Mtc_Call(to, rid, video, audio);
  }

  public static int Mtc_CallJ(String to, long rid, String eps) {
    return MtcCallJNI.Mtc_CallJ(to, rid, eps);
  }

  /**
   * Unlike Mtc_Call, this takes an existing cid along with the rid.
   */
  public static int Mtc_CallOut(int cid, long rid) {
    return MtcCallJNI.Mtc_CallOut(cid, rid);
  }

  public static int Mtc_CallAlert(int cid, long rid, int code, boolean auto) {
    return MtcCallJNI.Mtc_CallAlert(cid, rid, code, auto);
  }

  public static int Mtc_CallAnswer(int cid, long rid, boolean video, boolean audio) {
    return MtcCallJNI.Mtc_CallAnswer(cid, rid, video, audio);
  }

  public static int Mtc_CallTerm(int cid, int reason, String rmt) {
    return MtcCallJNI.Mtc_CallTerm(cid, reason, rmt);
  }

  public static int Mtc_CallDtmf(int cid, int dtmf, boolean inband) {
    return MtcCallJNI.Mtc_CallDtmf(cid, dtmf, inband);
  }

  public static int Mtc_CallInfo(int cid, String mime) {
    return MtcCallJNI.Mtc_CallInfo(cid, mime);
  }

  public static int Mtc_CallCameraAttach(int cid, String cameraId) {
    return MtcCallJNI.Mtc_CallCameraAttach(cid, cameraId);
  }

  public static int Mtc_CallCameraDetach(int cid) {
    return MtcCallJNI.Mtc_CallCameraDetach(cid);
  }

  public static String Mtc_CallGetName(int cid) {
    return MtcCallJNI.Mtc_CallGetName(cid);
  }

  /**
   * The wrapper does not own the native memory, and a zero address becomes null. Compare
   * Mtc_CallGetName, which goes the other way and returns a String.
   */
  public static SWIGTYPE_p_void Mtc_CallFromName(String name) {
    long cPtr = MtcCallJNI.Mtc_CallFromName(name);
    return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
  }

  public static int Mtc_CallVideoSetSend(int cid, int vs) {
    return MtcCallJNI.Mtc_CallVideoSetSend(cid, vs);
  }

  /**
   * Sending video has both a setter and a getter. Receiving video only has Mtc_CallVideoGetRecv,
   * and Mtc_CallVideoGetSendAdvice returns a boolean rather than an int.
   */
  public static int Mtc_CallVideoGetSend(int cid) {
    return MtcCallJNI.Mtc_CallVideoGetSend(cid);
  }

  public static boolean Mtc_CallVideoGetSendAdvice(int cid) {
    return MtcCallJNI.Mtc_CallVideoGetSendAdvice(cid);
  }

  public static int Mtc_CallVideoGetRecv(int cid) {
    return MtcCallJNI.Mtc_CallVideoGetRecv(cid);
  }

  public static int Mtc_CallGetVideoNetSta(int cid) {
    return MtcCallJNI.Mtc_CallGetVideoNetSta(cid);
  }

  public static int Mtc_CallGetAudioNetSta(int cid) {
    return MtcCallJNI.Mtc_CallGetAudioNetSta(cid);
  }

  public static int Mtc_CallGetState(int cid) {
    return MtcCallJNI.Mtc_CallGetState(cid);
  }

  public static boolean Mtc_CallHasVideo(int cid) {
    return MtcCallJNI.Mtc_CallHasVideo(cid);
  }

  public static boolean Mtc_CallHasAudio(int cid) {
    return MtcCallJNI.Mtc_CallHasAudio(cid);
  }

  public static boolean Mtc_CallPeerOfferVideo(int cid) {
    return MtcCallJNI.Mtc_CallPeerOfferVideo(cid);
  }

  public static boolean Mtc_CallPeerOfferAudio(int cid) {
    return MtcCallJNI.Mtc_CallPeerOfferAudio(cid);
  }

  public static boolean Mtc_CallGetMicMute(int cid) {
    return MtcCallJNI.Mtc_CallGetMicMute(cid);
  }

  /**
   * The mute and mix setters return an int status code, while the matching getters return the
   * boolean itself.
   */
  public static int Mtc_CallSetMicMute(int cid, boolean mute) {
    return MtcCallJNI.Mtc_CallSetMicMute(cid, mute);
  }

  /**
   * Mic and speaker scale are floats, while speaker volume below is an int, so the two are
   * separate settings and not interchangeable.
   */
  public static float Mtc_CallGetMicScale(int cid) {
    return MtcCallJNI.Mtc_CallGetMicScale(cid);
  }

  public static int Mtc_CallSetMicScale(int cid, float scale) {
    return MtcCallJNI.Mtc_CallSetMicScale(cid, scale);
  }

  public static boolean Mtc_CallGetSpkMute(int cid) {
    return MtcCallJNI.Mtc_CallGetSpkMute(cid);
  }

  public static int Mtc_CallSetSpkMute(int cid, boolean mute) {
    return MtcCallJNI.Mtc_CallSetSpkMute(cid, mute);
  }

  public static float Mtc_CallGetSpkScale(int cid) {
    return MtcCallJNI.Mtc_CallGetSpkScale(cid);
  }

  public static int Mtc_CallSetSpkScale(int cid, float scale) {
    return MtcCallJNI.Mtc_CallSetSpkScale(cid, scale);
  }

  public static int Mtc_CallGetSpkVol(int cid) {
    return MtcCallJNI.Mtc_CallGetSpkVol(cid);
  }

  public static int Mtc_CallSetSpkVol(int cid, int vol) {
    return MtcCallJNI.Mtc_CallSetSpkVol(cid, vol);
  }

  public static boolean Mtc_CallGetMixVoice(int cid) {
    return MtcCallJNI.Mtc_CallGetMixVoice(cid);
  }

  public static int Mtc_CallSetMixVoice(int cid, boolean onOff) {
    return MtcCallJNI.Mtc_CallSetMixVoice(cid, onOff);
  }

  public static String Mtc_CallGetPeerName(int cid) {
    return MtcCallJNI.Mtc_CallGetPeerName(cid);
  }

  public static String Mtc_CallGetPeerDisplayName(int cid) {
    return MtcCallJNI.Mtc_CallGetPeerDisplayName(cid);
  }

  public static String Mtc_CallGetPeerUri(int cid) {
    return MtcCallJNI.Mtc_CallGetPeerUri(cid);
  }

  public static String Mtc_CallGetAudioStat(int cid) {
    return MtcCallJNI.Mtc_CallGetAudioStat(cid);
  }

  public static String Mtc_CallGetVideoStat(int cid) {
    return MtcCallJNI.Mtc_CallGetVideoStat(cid);
  }

  public static String Mtc_CallGetMptStat(int cid) {
    return MtcCallJNI.Mtc_CallGetMptStat(cid);
  }

  public static int Mtc_CallSetMpt(int cid, String name, String value) {
    return MtcCallJNI.Mtc_CallSetMpt(cid, name, value);
  }

  public static String Mtc_CallAudioGetStatus(int cid, int type) {
    return MtcCallJNI.Mtc_CallAudioGetStatus(cid, type);
  }

  public static String Mtc_CallVideoGetStatus(int cid, int type) {
    return MtcCallJNI.Mtc_CallVideoGetStatus(cid, type);
  }

  /**
   * All five doubles have the same type, so passing them out of the c, i, l, m, j order still
   * compiles and reaches native code reordered.
   */
  public static int Mtc_CallMangify(int cid, double c, double i, double l, double m, double j) {
    return MtcCallJNI.Mtc_CallMangify(cid, c, i, l, m, j);
  }

  /**
   * Format is a short here but a String in the video and camera recording starts below. Each
   * recording start has a matching stop that takes only the cid, plus the camera id for camera
   * recording.
   */
  public static int Mtc_CallRecCallStart(int cid, String path, short format) {
    return MtcCallJNI.Mtc_CallRecCallStart(cid, path, format);
  }

  public static int Mtc_CallRecCallStop(int cid) {
    return MtcCallJNI.Mtc_CallRecCallStop(cid);
  }

  public static int Mtc_CallRecRecvVideoStart(int cid, String path, int width, int height, String format) {
    return MtcCallJNI.Mtc_CallRecRecvVideoStart(cid, path, width, height, format);
  }

  public static int Mtc_CallRecRecvVideoStop(int cid) {
    return MtcCallJNI.Mtc_CallRecRecvVideoStop(cid);
  }

  public static int Mtc_CallRecSendVideoStart(int cid, String path, int width, int height, String format) {
    return MtcCallJNI.Mtc_CallRecSendVideoStart(cid, path, width, height, format);
  }

  public static int Mtc_CallRecSendVideoStop(int cid) {
    return MtcCallJNI.Mtc_CallRecSendVideoStop(cid);
  }

  /**
   * Camera recording alone takes a camera id, and Mtc_CallRecCameraStop takes an id too.
   */
  public static int Mtc_CallRecCameraStart(int cid, String path, String id, int width, int height, String format) {
    return MtcCallJNI.Mtc_CallRecCameraStart(cid, path, id, width, height, format);
  }

  public static int Mtc_CallRecCameraStop(int cid, String id) {
    return MtcCallJNI.Mtc_CallRecCameraStop(cid, id);
  }

  /**
   * The render snapshot takes a file path, while the capture snapshot takes a camera-style id.
   */
  public static int Mtc_CallRenderSnapshot(int cid, String path) {
    return MtcCallJNI.Mtc_CallRenderSnapshot(cid, path);
  }

  public static int Mtc_CallCaptureSnapshot(int cid, String id) {
    return MtcCallJNI.Mtc_CallCaptureSnapshot(cid, id);
  }

  /**
   * The reliable flag is forwarded with the name and data strings.
   */
  public static int Mtc_CallSendStreamData(int cid, boolean reliable, String name, String data) {
    return MtcCallJNI.Mtc_CallSendStreamData(cid, reliable, name, data);
  }

  /**
   * All three trailing arguments are Strings, so mixing up name, path and type compiles without
   * warning.
   */
  public static int Mtc_CallSendStreamFile(int cid, String name, String path, String type) {
    return MtcCallJNI.Mtc_CallSendStreamFile(cid, name, path, type);
  }

}
