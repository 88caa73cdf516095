/*
 * Stand-in for the Kakao Navi SDK's navigation parameters (not served by any registry here).
 */
package com.kakao.kakaonavi;

public class KakaoNaviParams {

    final Location destination;
    NaviOptions options = NaviOptions.newBuilder().build();

    private KakaoNaviParams(Location destination) {
        this.destination = destination;
    }

    public static Builder newBuilder(Location destination) {
        return new Builder(destination);
    }

    public static class Builder {
        private final KakaoNaviParams params;

        private Builder(Location destination) {
            params = new KakaoNaviParams(destination);
        }

        public Builder setNaviOptions(NaviOptions options) {
            params.options = options;
            return this;
        }

        public KakaoNaviParams build() {
            return params;
        }
    }
}
