package com.health.media;

public final class R {
    public static final class string {
        public static final int ijkplayer_dummy=2131820589;

        private string() {

        }
    }
    private  R() {

    }
}
