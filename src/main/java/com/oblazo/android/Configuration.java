/*
 * Holds the SDK settings as an immutable value assembled by a nested builder. The builder takes
 * the app key and sender id when it is constructed, each optional setter stores one value and
 * returns the same builder so calls chain, and build copies every field into a new Configuration.
 * Oblazo.init reads the getters and stores each value in preferences before it fetches the push
 * token.
 */
package com.oblazo.android;

/**
 * Settings of the SDK given to {@link Oblazo#init}. Built with {@link Builder}; a URL left unset
 * makes the SDK use its built-in default for that API.
 */
public final class Configuration {

    /**
     * All fields are final and set once from the builder, so a built configuration never changes,
     * even if its builder is modified afterwards.
     */
    private final String appKey;
    private final String senderId;
    private final String productName;
    private final String productVersion;
    private final String defaultActivity;
    private final boolean autoRequestPermissionLocation;
    private final boolean wifiFilterEnabled;
    private final String urlDeviceApi;
    private final String urlInAppApi;
    private final String urlInboxApi;

    // region constructors
    private Configuration(Builder builder) {
        // Reads the builder's values at build time, so setters called after build affect only
        // later builds.
        this.appKey = builder.appKey;
        this.senderId = builder.senderId;
        this.productName = builder.productName;
        this.productVersion = builder.productVersion;
        this.defaultActivity = builder.defaultActivity;
        this.autoRequestPermissionLocation = builder.autoRequestPermissionLocation;
        this.wifiFilterEnabled = builder.wifiFilterEnabled;
        this.urlDeviceApi = builder.urlDeviceApi;
        this.urlInAppApi = builder.urlInAppApi;
        this.urlInboxApi = builder.urlInboxApi;
    }
    // endregion

    // region getters
    public String getAppKey() {
        return appKey;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getDefaultActivity() {
        return defaultActivity;
    }

    /**
     * When true, init reports the fine location permission, granted or not, in the permissions
     * handed to onOblazoInitialized; when false that array is empty.
     */
    public boolean isAutoRequestPermissionLocation() {
        return autoRequestPermissionLocation;
    }

    public boolean isWifiFilterEnabled() {
        return wifiFilterEnabled;
    }

    /**
     * Null when never set; DeviceClient uses its built-in device API URL whenever the stored URL
     * is null.
     */
    public String getUrlDeviceApi() {
        return urlDeviceApi;
    }

    public String getUrlInAppApi() {
        return urlInAppApi;
    }

    public String getUrlInboxApi() {
        return urlInboxApi;
    }
    // endregion

    /**
     * Builder of {@link Configuration}. The app key and the sender id are required; everything
     * else is optional, the flags default to false.
     */
    public static final class Builder {

        /**
         * The two required values are fixed by the constructor; the rest keep the Java defaults,
         * null or false, until a setter runs.
         */
        private final String appKey;
        private final String senderId;
        private String productName;
        private String productVersion;
        private String defaultActivity;
        private boolean autoRequestPermissionLocation;
        private boolean wifiFilterEnabled;
        private String urlDeviceApi;
        private String urlInAppApi;
        private String urlInboxApi;

        public Builder(String appKey, String senderId) {
            this.appKey = appKey;
            this.senderId = senderId;
        }

        /**
         * Each setter overwrites any earlier value, so the last call wins, and returns this so
         * calls can chain.
         */
        public Builder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder setProductVersion(String productVersion) {
            this.productVersion = productVersion;
            return this;
        }

        /**
         * @param className class name of the activity that pushes open by default
         */
        public Builder setDefaultActivity(String className) {
            this.defaultActivity = className;
            return this;
        }

        public Builder setAutoRequestPermissionLocation(boolean autoRequestPermissionLocation) {
            this.autoRequestPermissionLocation = autoRequestPermissionLocation;
            return this;
        }

        public Builder wifiFilterEnabled(boolean wifiFilterEnabled) {
            this.wifiFilterEnabled = wifiFilterEnabled;
            return this;
        }

        public Builder setUrlDeviceApi(String urlDeviceApi) {
            this.urlDeviceApi = urlDeviceApi;
            return this;
        }

        public Builder setUrlInAppApi(String urlInAppApi) {
            this.urlInAppApi = urlInAppApi;
            return this;
        }

        public Builder setUrlInboxApi(String urlInboxApi) {
            this.urlInboxApi = urlInboxApi;
            return this;
        }

        /**
         * Each call makes a fresh Configuration from the current values, so one builder can
         * produce several configurations that differ.
         */
        public Configuration build() {
            return new Configuration(this);
        }
    }
}
