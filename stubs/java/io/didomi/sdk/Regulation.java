// Stand-in for the Didomi SDK's Regulation (outside SDK, not served here): the regulation the
// user's consent falls under.
package io.didomi.sdk;

public enum Regulation { NONE, GDPR }
