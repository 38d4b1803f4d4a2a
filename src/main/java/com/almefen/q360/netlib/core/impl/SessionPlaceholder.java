/*
 * Class with no fields, constructors or methods of its own.
 */
package com.almefen.q360.netlib.core.impl;

public class SessionPlaceholder {
}
