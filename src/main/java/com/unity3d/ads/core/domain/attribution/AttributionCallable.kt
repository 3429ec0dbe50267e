/*
 * Runs one of three jobs chosen by caseIndex. Case 0 creates an attribution service from an
 * AndroidAttribution and a Context. Case 1 asks UnityAdsModule for a named value using a Context
 * and a String. Any other index builds a map from alternative element names to element indices for
 * a descriptor under a JSON format. Both fields are cast according to the case, so a field of the
 * wrong type throws ClassCastException when invoke runs.
 */
package com.unity3d.ads.core.domain.attribution

import android.content.Context
import com.unity3d.services.core.di.UnityAdsModule
import descriptor.ElementDescriptor
import descriptor.EnumKind
import jsonconfig.AlternativeNames
import jsonconfig.JsonFormat
import jsonconfig.JsonSettings
import jsonnames.NamingSupport
import serialerror.SerialException

class AttributionCallable(
    @JvmField val caseIndex: Int,
    @JvmField val primary: Any?,
    @JvmField val secondary: Any?,
) : () -> Any? {

    /**
     * Always selects case 1. The Context is stored as secondary and the String as primary, which
     * is the reverse of the parameter order.
     */
    constructor(secondary: Context, primary: String) : this(1, primary, secondary)

    override fun invoke(): Any? {
        when (caseIndex) {
            0 -> return AndroidAttribution.createService(primary as AndroidAttribution, secondary as Context)
            1 -> return UnityAdsModule.provideNamed(secondary as Context, primary as String)
            else -> {
                // Maps every alternative element name to its element index and rejects names used twice.
                val descriptor = primary as ElementDescriptor
                val json = secondary as JsonFormat
                val map: MutableMap<String, Int> = LinkedHashMap()
                val configuration: JsonSettings = json.configuration
                NamingSupport.prepareNames(descriptor, json)
                val size = descriptor.elementCount()
                for (i in 0 until size) {
                    val annotations = descriptor.elementAnnotations(i) as Iterable<*>
                    val matching = ArrayList<Any?>()
                    for (annotation in annotations) {
                        if (annotation is AlternativeNames) {
                            matching.add(annotation)
                        }
                    }
                    // An element is used only when it has exactly one AlternativeNames annotation.
                    // With zero, or with two or more, it adds nothing.
                    val alternativeNames = (if (matching.size == 1) matching[0] else null) as AlternativeNames?
                    if (alternativeNames != null) {
                        val names = alternativeNames.names()
                        if (names != null) {
                            for (name in names) {
                                // Only changes the wording of the error message, choosing "enum
                                // value" for enum descriptors and "property" otherwise.
                                val displayName = if (descriptor.kind == EnumKind.INSTANCE) "enum value" else "property"
                                // A name repeated within the same element also throws. For
                                // example, if element 0 lists "id" and element 2 lists "id", the
                                // second put finds "id" already mapped to 0 and throws, naming
                                // both elements.
                                if (map.containsKey(name)) {
                                    throw SerialException("The suggested name '$name' for $displayName ${descriptor.elementName(i)} is already one of the names for $displayName ${descriptor.elementName(map.getValue(name))} in $descriptor")
                                }
                                map[name] = i
                            }
                        }
                    }
                }
                // A non-empty result keeps insertion order: element order first, then the order of
                // names within each element.
                return if (map.isEmpty()) emptyMap<String, Int>() else map
            }
        }
    }
}
