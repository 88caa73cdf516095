/*
 * Stand-in for the Kakao Navi SDK's coordinate types (not served by any registry here).
 */
package com.kakao.kakaonavi.options;

public enum CoordType {
    WGS84
}
