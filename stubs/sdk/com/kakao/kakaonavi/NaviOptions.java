/*
 * Stand-in for the Kakao Navi SDK's options (not served by any registry here): only the
 * coordinate type.
 */
package com.kakao.kakaonavi;

import com.kakao.kakaonavi.options.CoordType;

public class NaviOptions {

    CoordType coordType = CoordType.WGS84;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final NaviOptions options = new NaviOptions();

        public Builder setCoordType(CoordType coordType) {
            options.coordType = coordType;
            return this;
        }

        public NaviOptions build() {
            return options;
        }
    }
}
