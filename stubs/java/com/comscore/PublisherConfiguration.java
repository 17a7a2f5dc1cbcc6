// Stand-in for the comScore analytics library's PublisherConfiguration, written for this app; not the library's own code.
package com.comscore;

/**
 * The publisher's id, secret and application name, made with the Builder.
 */
public class PublisherConfiguration {

    private final String publisherId;
    private final String publisherSecret;
    private final String applicationName;
    private final int usagePropertiesAutoUpdateMode;

    private PublisherConfiguration(Builder builder) {
        publisherId = builder.publisherId;
        publisherSecret = builder.publisherSecret;
        applicationName = builder.applicationName;
        usagePropertiesAutoUpdateMode = builder.usagePropertiesAutoUpdateMode;
    }

    public static class Builder {

        private String publisherId;
        private String publisherSecret;
        private String applicationName;
        private int usagePropertiesAutoUpdateMode;

        public Builder publisherId(String publisherId) {
            this.publisherId = publisherId;
            return this;
        }

        public Builder publisherSecret(String publisherSecret) {
            this.publisherSecret = publisherSecret;
            return this;
        }

        public Builder applicationName(String applicationName) {
            this.applicationName = applicationName;
            return this;
        }

        public Builder usagePropertiesAutoUpdateMode(int mode) {
            this.usagePropertiesAutoUpdateMode = mode;
            return this;
        }

        public PublisherConfiguration build() {
            return new PublisherConfiguration(this);
        }
    }
}
