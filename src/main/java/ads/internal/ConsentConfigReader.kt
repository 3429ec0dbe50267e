/*
 * Builds JSON arrays that describe consent-related keys, using l_2 arrays and r_2 objects. Each
 * method then passes the array's text to the inherited a, together with a config key and
 * u_2.`a$9`, and returns the result cast to String. createConsentEntry supplies the per-key
 * objects for buildConsentJson, while buildFullConsentMap writes its two objects inline.
 */
package ads.internal

import ads_mobile_sdk.c00
import ads_mobile_sdk.ov
import ads_mobile_sdk.u_2

import com.google.gson.l_2
import com.google.gson.r_2

class ConsentConfigReader(provider: ConfigProvider) : ov(provider) {

    companion object {
        /**
         * Writes the same key under both bk and sk, and the type's a value under type; for example
         * IABTCF_TCString with STRING yields one object holding that key twice.
         */
        @JvmStatic
        fun createConsentEntry(key: String, type: c00): r_2 =
            r_2().apply {
                o("bk", key)
                o("sk", key)
                m(type.a, "type")
            }
    }

    /**
     * The cast to String throws ClassCastException when a returns anything other than a String.
     */
    fun buildFullConsentMap(): String =
        a(
            "gads:full_consent_check_map",
            l_2().apply {
                // Each object pairs a stored key with the value it must match:
                // gad_has_consent_for_cookies matches "0" and IABTCF_gdprApplies matches "1", both
                // with value type 1.
                l(
                    r_2().apply {
                        o("consent_key", "gad_has_consent_for_cookies")
                        o("consent_value_match", "0")
                        m(1, "consent_value_type")
                    },
                )
                l(
                    r_2().apply {
                        o("consent_key", "IABTCF_gdprApplies")
                        o("consent_value_match", "1")
                        m(1, "consent_value_type")
                    },
                )
            }.toString(),
            u_2.`a$9`,
        ) as String

    fun buildConsentJson(): String =
        a(
            "gads:sp:json_string",
            l_2().apply {
                // Entries are appended in this order, so the serialized array lists the keys in
                // the same order, each key once.
                l(createConsentEntry("IABTCF_AddtlConsent", c00.STRING))
                l(createConsentEntry("IABConsent_CMPPresent", c00.BOOLEAN))
                l(createConsentEntry("IABTCF_CmpSdkID", c00.NUMBER))
                l(createConsentEntry("IABConsent_ConsentString", c00.STRING))
                l(createConsentEntry("IABTCF_gdprApplies", c00.NUMBER))
                l(createConsentEntry("IABGPP_HDR_GppString", c00.STRING))
                l(createConsentEntry("IABGPP_GppSID", c00.STRING))
                l(createConsentEntry("gad_has_consent_for_cookies", c00.NUMBER))
                l(createConsentEntry("IABConsent_ParsedPurposeConsents", c00.STRING))
                l(createConsentEntry("personalized_ad_status", c00.STRING))
                l(createConsentEntry("IABTCF_PolicyVersion", c00.NUMBER))
                l(createConsentEntry("IABUSPrivacy_String", c00.STRING))
                l(createConsentEntry("IABTCF_PurposeConsents", c00.STRING))
                l(createConsentEntry("gad_rdp", c00.NUMBER))
                l(createConsentEntry("IABConsent_SubjectToGDPR", c00.STRING))
                l(createConsentEntry("IABTCF_TCString", c00.STRING))
                l(createConsentEntry("IABConsent_ParsedVendorConsents", c00.STRING))
                l(createConsentEntry("UMP_eids", c00.STRING))
            }.toString(),
            u_2.`a$9`,
        ) as String
}
