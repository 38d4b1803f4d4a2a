/*
 * Empty interface with no methods, used to tag parser types; DefaultParserTag implements it.
 */
package com.almefen.q360.netlib.core.ifaces;

public interface ParserMarker {
}
