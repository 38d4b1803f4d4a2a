/*
 * Wraps a native byte-array record held at an address in nativePtr, reading and writing its fields
 * through MtcBuddyJNI. The public constructor allocates the record and owns it. delete frees owned
 * memory once and zeroes the address, and finalize calls delete as a fallback.
 */
package com.cyvabex.cloud.lemon;

public class MtcByteArray {
  private long nativePtr;
  protected boolean swigCMemOwn;

  protected MtcByteArray(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    nativePtr = cPtr;
  }

  protected static long getCPtr(MtcByteArray obj) {
    return (obj == null) ? 0 : obj.nativePtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Clearing the ownership flag before the free and zeroing the address afterward make a second
   * call, or finalize after an explicit delete, do nothing.
   */
  public synchronized void delete() {
    if (nativePtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MtcBuddyJNI.delete_MtcByteArray(nativePtr);
      }
      nativePtr = 0;
    }
  }

  public void setData(SWIGTYPE_p_void value) {
    MtcBuddyJNI.MtcByteArray_data_set(nativePtr, this, SWIGTYPE_p_void.getCPtr(value));
  }

  public SWIGTYPE_p_void getData() {
    long cPtr = MtcBuddyJNI.MtcByteArray_data_get(nativePtr, this);
    // The wrapper is built with ownership false, so it never frees the memory it points at; a zero
    // address gives null.
    return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
  }

  public void setSize(long value) {
    MtcBuddyJNI.MtcByteArray_size_set(nativePtr, this, value);
  }

  public long getSize() {
    return MtcBuddyJNI.MtcByteArray_size_get(nativePtr, this);
  }

  public void setValue(byte[] value) {
    MtcBuddyJNI.MtcByteArray_value_set(nativePtr, this, value);
  }

  public byte[] getValue() {
    return MtcBuddyJNI.MtcByteArray_value_get(nativePtr, this);
  }

  public MtcByteArray() {
    this(MtcBuddyJNI.new_MtcByteArray(), true);
  }

}
