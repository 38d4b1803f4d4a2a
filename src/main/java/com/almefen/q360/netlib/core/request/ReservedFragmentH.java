/*
 * Declares an empty public class with no fields or methods.
 */
package com.almefen.q360.netlib.core.request;

public class ReservedFragmentH {
}
