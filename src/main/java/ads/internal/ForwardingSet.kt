/*
 * Adds MutableSet typing to al3 over delegate, with no members.
 */
package ads.internal

import ads_mobile_sdk.al3

class ForwardingSet<E>(delegate: MutableSet<E>) : al3<E>(delegate), MutableSet<E>
