// Stand-in for the AppsFlyer SDK's MediationNetwork (outside SDK, not served here): the mediation
// network of an ad revenue.
package com.appsflyer;

public enum MediationNetwork { DIRECT_MONETIZATION_NETWORK, APPLOVIN_MAX, IRONSOURCE }
