package com.gism.sdk;

import android.app.Application;

/**
 * Stand-in (not the real SDK) for the uc tracker's settings and their builder, with only the
 * members the app calls.
 */
public class GismConfig {

    private final Builder builder;

    private GismConfig(Builder builder) {
        this.builder = builder;
    }

    public static Builder newBuilder(Application application) {
        return new Builder();
    }

    @Override
    public String toString() {
        return "appID=" + builder.appId + " appName=" + builder.appName + " appChannel=" + builder.appChannel;
    }

    public static class Builder {

        private String appId;
        private String appName;
        private String appChannel;

        public Builder appID(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder appChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public GismConfig build() {
            return new GismConfig(this);
        }
    }
}
