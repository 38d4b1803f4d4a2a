/*
 * Concrete class that implements ParserMarker and adds no members.
 */
package com.almefen.q360.netlib.core.impl;

import com.almefen.q360.netlib.core.ifaces.ParserMarker;

public class DefaultParserTag implements ParserMarker {
}
