/*
 * Immutable holder for a single ConfigSource given at construction.
 */
package ads.internal;

import ads_mobile_sdk.ConfigSource;

public final class ConfigHolder {
    public final ConfigSource config;

    public ConfigHolder(ConfigSource configSource) {
        this.config = configSource;
    }
}
