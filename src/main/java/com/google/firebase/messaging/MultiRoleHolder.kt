/*
 * Bundles many unrelated roles into one class. The integer kind, fixed by the constructor, decides
 * which methods apply, and the four untyped slots b_5, c, d and e hold that role's state. Setters
 * fill slots for the builder methods a, c, d, e and f, which check presence and ranges and throw
 * GeneralSecurityException naming the first problem. The register methods keep four lookup maps
 * with an equal-or-reject rule, dumpTo and getContextual read serializer maps, and the HSDP
 * callbacks drive a shim activity held in e. Every method casts slots to the type its role
 * expects, so calling it on an instance built for another role throws ClassCastException.
 */
package com.google.firebase.messaging

import ads_mobile_sdk.av2
import ads_mobile_sdk.dm0
import ads_mobile_sdk.ek
import ads_mobile_sdk.j90
import ads_mobile_sdk.n90
import ads_mobile_sdk.nj0

import aead.AeadVariant
import aead.AesAeadParams
import aead.AesCtrHmacKey
import aead.AesCtrHmacParams
import aead.AesIvParams

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log

import bytes.ByteArrayValue

import com.google.android.play.core.hsdp.service.HsdpShimActivity
import com.google.crypto.tink.internal.d0_2
import com.google.crypto.tink.internal.e0_2
import com.google.crypto.tink.internal.g0_2
import com.google.crypto.tink.internal.l_2
import com.google.crypto.tink.internal.n_2
import com.google.crypto.tink.internal.q0_2
import com.google.crypto.tink.internal.r0_2
import com.google.crypto.tink.internal.u0_2
import com.google.crypto.tink.internal.v0_2
import com.google.crypto.tink.internal.w0_2

import coroutine.Resumption
import di.InstanceProvider
import dispatch.Dispatcher
import guest.GuestService
import inject.Factory
import lang.NoMatchingBranchException
import launch.IntentFactory
import mac.HmacHash
import mac.HmacParams
import mac.MacVariant
import reflect.ClassRef
import scheduling.Backend
import scope.Scope
import secret.SecretBytes
import serial.Serializer
import serialmodule.ArgsFactory
import serialmodule.ArglessFactory
import serialmodule.ContextualFactory
import serialmodule.ModuleCollector
import shared.HsdpUiCallback
import shared.SharedProviders
import signature.CurveType
import signature.EcdsaOption
import signature.EcdsaParams
import signature.LazyComponent
import storage.EventStore
import tasks.CompletionAction

import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.util.ArrayDeque
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

// Multi-purpose holder: [kind] selects the role, the four slots hold role-specific state.
class MultiRoleHolder : HsdpUiCallback, CompletionAction, Factory {
    /**
     * Fixed at construction. Each constructor either takes it as an argument or sets its own
     * constant. Only setKeySizeBytes and s read it. Other methods rely on the slot casts instead.
     */
    @JvmField
    val kind: Int

    /**
     * First slot. It holds the key size for the parameter builders, AesCtrHmacParams for a(),
     * contextual factories for kind 10, the fallback ID for kind 11, or the component for kind 2.
     */
    @JvmField
    var b_5: Any? = null

    /**
     * Second slot. It is the IV size for c() and d(), the tag size for e(), the curve for f(), and
     * the cached WAKE_LOCK result in hasWakeLockPermission.
     */
    @JvmField
    var c: Any? = null

    /**
     * Third slot. It is the tag size for c() and d(), the hash for e() and f(), and the cached
     * ACCESS_NETWORK_STATE result in hasAccessNetworkStatePermission.
     */
    @JvmField
    var d: Any? = null

    /**
     * Fourth slot. It holds the variant for the builders, the optional ID for a(), the shim
     * activity for kind 11, and an ArrayDeque or a map for other kinds.
     */
    @JvmField
    var e: Any? = null

    /**
     * Leaves all four slots null. The single-argument constructor differs here, because it places
     * an ArrayDeque in e for most kinds.
     */
    constructor(kind: Int, marker: Boolean) {
        this.kind = kind
    }

    /**
     * Stores the four values in slot order without checking them against kind. get() uses this
     * constructor to produce kind-14 instances.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int) {
        this.kind = kind
        this.b_5 = first
        this.c = second
        this.d = third
        this.e = fourth
    }

    /**
     * Kind 1 serves b(). The two AtomicBooleans in d and e each decrement appState's counter for
     * requestType the first time b() clears them.
     */
    constructor(appState: ek, requestType: av2, isLoaded: AtomicBoolean, isShowing: AtomicBoolean) {
        this.kind = 1
        this.b_5 = appState
        this.c = requestType
        this.d = isLoaded
        this.e = isShowing
    }

    constructor(activity: HsdpShimActivity?, fallbackId: String?, fallbackData: String?, fallbackParams: HashMap<*, *>?) {
        // Kind 11 serves the HSDP callbacks. e holds the activity, and b_5, c and d feed the
        // fallback intent built in onError.
        this.kind = 11
        this.b_5 = fallbackId
        this.c = fallbackData
        this.d = fallbackParams
        this.e = activity
    }

    constructor(
        class2ContextualFactory: Map<*, *>,
        polyBase2Serializers: Map<*, *>,
        polyBase2DefaultSerializerProvider: Map<*, *>,
        polyBase2NamedSerializers: Map<*, *>,
        polyBase2DefaultDeserializerProvider: Map<*, *>
    ) {
        // Kind 10 serves dumpTo and getContextual. b_5 holds contextual factories keyed by class,
        // c holds subclass serializers per base, d holds default serializer builders and e holds
        // default deserializer builders.
        this.kind = 10
        this.b_5 = class2ContextualFactory
        this.c = polyBase2Serializers
        this.d = polyBase2DefaultSerializerProvider
        this.e = polyBase2DefaultDeserializerProvider
    }

    constructor(dispatcher: Dispatcher, scope: Scope, guestService: GuestService) {
        // Kind 8 keeps the dispatcher, scope and guest service in b_5, c and d.
        this.kind = 8
        this.b_5 = dispatcher
        this.c = scope
        this.d = guestService
        // e starts empty and, as a LinkedHashMap, keeps insertion order.
        this.e = LinkedHashMap<Any?, Any?>()
    }

    /**
     * HashMap's copy constructor copies entries shallowly, so the parsers and serializers
     * themselves are shared with the registry.
     */
    constructor(registry: w0_2) {
        this.kind = 3
        // The registry's maps are copied, so later registrations here leave the registry
        // untouched. Slot use: b_5 holds q0_2 serializers (registerKeySerializer), c holds q0_2
        // parsers (registerKeyParser), d holds r0_2 serializers (registerParametersSerializer),
        // and e holds r0_2 parsers (registerParametersParser).
        this.b_5 = HashMap(registry.a)
        this.c = HashMap(registry.b)
        this.d = HashMap(registry.c)
        this.e = HashMap(registry.d)
    }

    /**
     * getInstance builds its singleton through this constructor with kind 0, so that instance
     * starts with an ArrayDeque in e.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            // Kind 3 starts with the four empty maps that the register methods write into.
            // Every other kind leaves the slots null and keeps an empty ArrayDeque in e.
            3 -> {
                this.b_5 = HashMap<Any?, Any?>()
                this.c = HashMap<Any?, Any?>()
                this.d = HashMap<Any?, Any?>()
                this.e = HashMap<Any?, Any?>()
            }
            else -> {
                this.b_5 = null
                this.c = null
                this.d = null
                this.e = ArrayDeque<Any?>()
            }
        }
    }

    // Wires the component's providers; d and e hold the two lazily built modules.
    constructor(component: j90) {
        // The second module takes firstModuleFactory as an input, so d must be built before e. c
        // points back at this instance.
        this.kind = 2
        this.c = this
        this.b_5 = component
        val baseFactory = nj0(SharedProviders.baseProvider)
        val appProvider = component.b_5
        val configProvider = component.d
        val stateProvider = component.A
        val loggerProvider = component.C
        val executorProvider = component.r
        val scopeProvider = component.j
        val firstModule = dm0(appProvider, configProvider, stateProvider, baseFactory, loggerProvider, executorProvider, scopeProvider)
        // Each dm0 module is wrapped in nj0 before storage. The second module receives this
        // wrapper, not the bare first module.
        val firstModuleFactory = nj0(firstModule)
        this.d = firstModuleFactory
        val defaultFactory = nj0(SharedProviders.defaultProvider)
        // n90 wraps this holder, which lets the second module refer back to it. By this point b_5,
        // c and d are already set.
        val selfFactory = n90(this)
        val timeProvider = component.z
        val secondModule = dm0(configProvider, firstModuleFactory, stateProvider, timeProvider, defaultFactory, selfFactory, scopeProvider)
        this.e = nj0(secondModule)
    }

    companion object {
        /**
         * Holds the shared instance once getInstance has created it, and null until then.
         */
        @JvmField
        var instance: MultiRoleHolder? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): MultiRoleHolder {
            // Synchronized lazy creation, so concurrent callers share one kind-0 instance.
            if (instance == null) {
                instance = MultiRoleHolder(0)
            }
            return instance!!
        }
    }

    @Throws(GeneralSecurityException::class)
    fun a(): AesCtrHmacKey {
        // Checks run in a fixed order: parameters, then both keys, then key sizes, then the ID
        // rule. With only parameters set, the error is "Cannot build without key material".
        val parameters = this.b_5 as AesCtrHmacParams? ?: throw GeneralSecurityException("Cannot build without parameters")
        // A null AES key and a null HMAC key both fall through to the key-material error at the
        // end of the method.
        val aesKey = this.c as SecretBytes?
        if (aesKey != null) {
            val hmacKey = this.d as SecretBytes?
            if (hmacKey != null) {
                // Each key's byte length must equal the size declared in the parameters. A 16-byte
                // AES key against aesKeySize 32 fails.
                if (parameters.aesKeySize != (aesKey.data as ByteArrayValue).array.size) {
                    throw GeneralSecurityException("AES key size mismatch")
                }
                if (parameters.hmacKeySize != (hmacKey.data as ByteArrayValue).array.size) {
                    throw GeneralSecurityException("HMAC key size mismatch")
                }
                // The ID in e and the parameters' ID requirement must agree both ways. A missing
                // ID with a requirement fails, and so does a stray ID without one.
                if (parameters.hasIdRequirement() && this.e as Int? == null) {
                    throw GeneralSecurityException("Cannot create key without ID requirement with parameters with ID requirement")
                }
                if (!(this.b_5 as AesCtrHmacParams).hasIdRequirement() && this.e as Int? != null) {
                    throw GeneralSecurityException("Cannot create key with ID requirement with parameters without ID requirement")
                }
                // The variant is compared by identity against three constants. Any other variant
                // throws IllegalStateException instead of GeneralSecurityException, after all size
                // and ID checks have passed.
                val variant = (this.b_5 as AesCtrHmacParams).variant
                // The output prefix depends on the variant. NO_PREFIX takes d0_2.a and ignores e,
                // while PREFIXED and LEGACY_PREFIXED derive it from the ID, so e must be non-null
                // there.
                val outputPrefix = if (variant === AeadVariant.NO_PREFIX) {
                    d0_2.a
                } else if (variant === AeadVariant.PREFIXED) {
                    d0_2.a(this.e as Int)
                } else {
                    if (variant !== AeadVariant.LEGACY_PREFIXED) {
                        throw IllegalStateException("Unknown AesCtrHmacAeadParameters.Variant: " + (this.b_5 as AesCtrHmacParams).variant)
                    }
                    d0_2.b(this.e as Int)
                }
                // The ID in e is passed through as stored. A NO_PREFIX key whose parameters have
                // no ID requirement therefore carries null.
                return AesCtrHmacKey(
                    this.b_5 as AesCtrHmacParams,
                    this.c as SecretBytes,
                    this.d as SecretBytes,
                    outputPrefix,
                    this.e as Int?
                )
            }
        }
        throw GeneralSecurityException("Cannot build without key material")
    }

    /**
     * Returns Unit at once without suspending. The flags are cleared independently: with d true
     * and e false, the first call decrements only appState.d's counter for requestType, and a
     * second call changes nothing.
     */
    override fun b(continuation: Resumption): Any {
        val requestType = this.c as av2
        val appState = this.b_5 as ek
        // getAndSet(false) lets each flag decrement its counter at most once, even if this runs
        // repeatedly or concurrently. A request type with no counter in the map is skipped.
        if ((this.d as AtomicBoolean).getAndSet(false)) {
            (appState.d.get(requestType) as AtomicInteger?)?.decrementAndGet()
        }
        if ((this.e as AtomicBoolean).getAndSet(false)) {
            (appState.e.get(requestType) as AtomicInteger?)?.decrementAndGet()
        }
        return Unit
    }

    @Throws(GeneralSecurityException::class)
    fun c(): AesIvParams {
        // This performs the same checks as d(); only the order, and so which missing field is
        // reported first, differs.
        val keySize = this.b_5 as Int? ?: throw GeneralSecurityException("Key size is not set")
        if (this.c as Int? == null) {
            throw GeneralSecurityException("IV size is not set")
        }
        if (this.e as AeadVariant? == null) {
            throw GeneralSecurityException("Variant is not set")
        }
        if (this.d as Int? == null) {
            throw GeneralSecurityException("Tag size is not set")
        }
        // Arguments follow slot order: key size, IV size, tag size, variant.
        return AesIvParams(keySize, this.c as Int, this.d as Int, this.e as AeadVariant)
    }

    @Throws(GeneralSecurityException::class)
    fun d(): AesAeadParams {
        // Only presence is checked here. Range limits come from setKeySizeBytes, setIvSizeBytes, p
        // and s, so values stored some other way are not rejected.
        val keySize = this.b_5 as Int? ?: throw GeneralSecurityException("Key size is not set")
        if (this.e as AeadVariant? == null) {
            throw GeneralSecurityException("Variant is not set")
        }
        if (this.c as Int? == null) {
            throw GeneralSecurityException("IV size is not set")
        }
        if (this.d as Int? == null) {
            throw GeneralSecurityException("Tag size is not set")
        }
        return AesAeadParams(keySize, this.c as Int, this.d as Int, this.e as AeadVariant)
    }

    @Throws(GeneralSecurityException::class)
    fun e(): HmacParams {
        // Presence checks come before range checks. An unset tag size is therefore reported even
        // when the key size is also below 16.
        val keySize = this.b_5 as Int? ?: throw GeneralSecurityException("key size is not set")
        if (this.c as Int? == null) {
            throw GeneralSecurityException("tag size is not set")
        }
        if (this.d as HmacHash? == null) {
            throw GeneralSecurityException("hash type is not set")
        }
        if (this.e as MacVariant? == null) {
            throw GeneralSecurityException("variant is not set")
        }

        // Key sizes below 16 bytes fail with InvalidAlgorithmParameterException, which is a
        // subclass of GeneralSecurityException.
        if (keySize < 16) {
            throw InvalidAlgorithmParameterException(String.format("Invalid key size in bytes %d; must be at least 16 bytes", this.b_5 as Int?))
        }
        val tagSize = this.c as Int
        val hashType = this.d as HmacHash
        // Tags run from at least 10 bytes up to the hash output length. The caps are 20 for SHA1,
        // 28 for SHA224, 32 for SHA256, 48 for SHA384 and 64 for SHA512, so a 24-byte tag with
        // SHA1 fails while 24 with SHA256 passes.
        if (tagSize < 10) {
            throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; must be at least 10 bytes", tagSize))
        }

        if (hashType === HmacHash.SHA1) {
            if (tagSize > 20) {
                throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 20 bytes for SHA1", tagSize))
            }
        } else if (hashType === HmacHash.SHA224) {
            if (tagSize > 28) {
                throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 28 bytes for SHA224", tagSize))
            }
        } else if (hashType === HmacHash.SHA256) {
            if (tagSize > 32) {
                throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 32 bytes for SHA256", tagSize))
            }
        } else if (hashType === HmacHash.SHA384) {
            if (tagSize > 48) {
                throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 48 bytes for SHA384", tagSize))
            }
        } else {
            // Hashes other than the five listed reach this throw.
            if (hashType !== HmacHash.SHA512) {
                throw GeneralSecurityException("unknown hash type; must be SHA256, SHA384 or SHA512")
            }
            if (tagSize > 64) {
                throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 64 bytes for SHA512", tagSize))
            }
        }

        // The argument order is key size, tag size, variant, hash, which differs from the slot
        // order.
        return HmacParams(
            this.b_5 as Int,
            this.c as Int,
            this.e as MacVariant,
            this.d as HmacHash
        )
    }

    @Throws(GeneralSecurityException::class)
    fun f(): EcdsaParams {
        // Fields are checked in slot order, so an unset encoding is reported before an unset
        // curve.
        val encoding = this.b_5 as EcdsaOption? ?: throw GeneralSecurityException("signature encoding is not set")
        val curveType = this.c as CurveType? ?: throw GeneralSecurityException("EC curve type is not set")
        val hashType = this.d as EcdsaOption? ?: throw GeneralSecurityException("hash type is not set")
        val variant = this.e as EcdsaOption? ?: throw GeneralSecurityException("variant is not set")

        // Each NIST curve is tied to its permitted hashes, and P384 accepts SHA384 or SHA512.
        // Curves not listed here pass without a hash check.
        if (curveType === CurveType.NIST_P256 && hashType !== EcdsaOption.SHA256) {
            throw GeneralSecurityException("NIST_P256 requires SHA256")
        }
        if (curveType === CurveType.NIST_P384 && hashType !== EcdsaOption.SHA384 && hashType !== EcdsaOption.SHA512) {
            throw GeneralSecurityException("NIST_P384 requires SHA384 or SHA512")
        }
        if (curveType === CurveType.NIST_P521 && hashType !== EcdsaOption.SHA512) {
            throw GeneralSecurityException("NIST_P521 requires SHA512")
        }

        // Example: NIST_P384 with SHA512 passes, while NIST_P256 with SHA512 throws at the first
        // curve check.
        return EcdsaParams(encoding, curveType, hashType, variant)
    }

    @Suppress("UNCHECKED_CAST")
    fun dumpTo(collector: ModuleCollector) {
        // Only argless and argument-taking contextual factories are handled, and any other subtype
        // throws.
        for ((key, value) in this.b_5 as Map<ClassRef<*>, ContextualFactory>) {
            when (value) {
                is ArglessFactory -> collector.contextual(key as ClassRef<Any>, value.serializer)
                is ArgsFactory -> collector.contextualWithArgs(key, value.provider)
                else -> throw NoMatchingBranchException(0)
            }
        }
        // Every subclass serializer is registered under its base class.
        for ((superclass, polymorphism) in this.c as Map<ClassRef<*>, Map<ClassRef<*>, Serializer<*>>>) {
            // A base class with an empty inner map registers nothing.
            polymorphism.forEach { (subclass, serializer) ->
                collector.polymorphic(superclass as ClassRef<Any>, subclass as ClassRef<Any>, serializer as Serializer<Any>)
            }
        }
        // The four groups reach the collector in a fixed order: contextual, polymorphic
        // subclasses, default serializers, default deserializers. Within each group, the map's own
        // iteration order applies.
        for ((superclass, builder) in this.d as Map<ClassRef<*>, Any>) {
            collector.polymorphicDefaultSerializer(superclass as ClassRef<Any>, builder as (Any) -> Any?)
        }
        for ((base, builder) in this.e as Map<ClassRef<*>, Any>) {
            collector.polymorphicDefaultDeserializer(base as ClassRef<Any>, builder as (String?) -> Any?)
        }
    }

    override fun get(): Any {
        // All four providers are resolved on every call, and each call returns a new kind-14
        // instance.
        val executor = (this.b_5 as InstanceProvider).get() as Executor
        val backend = (this.c as InstanceProvider).get() as Backend
        val lazyComponent = (this.d as LazyComponent).get() as LazyComponent
        val eventStore = (this.e as InstanceProvider).get() as EventStore
        // The new holder receives executor, backend, lazy component and event store in b_5, c, d
        // and e through the five-argument constructor.
        return MultiRoleHolder(executor, backend, lazyComponent, eventStore, 14)
    }

    @Suppress("UNCHECKED_CAST")
    fun getContextual(kClass: ClassRef<*>, typeArgumentsSerializers: List<Serializer<*>>): Serializer<*>? {
        // A class mapped to a null factory behaves like an unregistered class.
        val provider = (this.b_5 as Map<ClassRef<*>, ContextualFactory?>)[kClass]

        // Null comes back when no factory is registered for the class or when the factory's result
        // is not a Serializer.
        val contextual = if (provider != null) {
            // The type-argument serializers are handed to the factory unchanged, including an
            // empty list.
            provider.create(typeArgumentsSerializers)
        } else {
            null
        }

        if (contextual is Serializer<*>) {
            return contextual
        }

        return null
    }

    fun hasAccessNetworkStatePermission(context: Context): Boolean {
        // The permission check runs once and its result is cached in d. A result of 0 means
        // granted.
        if (this.d as Boolean? == null) {
            // The result is cached even when false, so a permission granted later is not seen by
            // this instance. Any Boolean already in d is taken as the answer.
            this.d = context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED
        }

        // While the permission is missing, this debug message repeats on every call whenever debug
        // logging is enabled.
        if (!(this.d as Boolean) && Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
            Log.d("FirebaseMessaging", "Missing Permission: android.permission.ACCESS_NETWORK_STATE this should normally be included by the manifest merger, but may needed to be manually added to your manifest")
        }

        return this.d as Boolean
    }

    fun hasWakeLockPermission(context: Context): Boolean {
        // This mirrors hasAccessNetworkStatePermission for WAKE_LOCK, with its result cached in c.
        if (this.c as Boolean? == null) {
            // A false result is cached as well, so the missing-permission log repeats on later
            // calls without a new check.
            this.c = context.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == PackageManager.PERMISSION_GRANTED
        }

        if (!(this.c as Boolean) && Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
            Log.d("FirebaseMessaging", "Missing Permission: android.permission.WAKE_LOCK this should normally be included by the manifest merger, but may needed to be manually added to your manifest")
        }

        return this.c as Boolean
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(GeneralSecurityException::class)
    fun registerKeyParser(parser: l_2) {
        // Parsers go in c, keyed by a u0_2 built from q0_2's class and parser.a. Two parsers whose
        // identifiers compare equal collide here.
        val keyTypeIdentifier = u0_2(q0_2::class.java, parser.a)
        val map = this.c as HashMap<Any?, Any?>

        if (map.containsKey(keyTypeIdentifier)) {
            val existingParser = map[keyTypeIdentifier] as l_2
            // Equality is required in both directions, so a one-sided equals cannot let a
            // different parser replace the registered one. Registering an equal parser again is a
            // no-op.
            if (existingParser != parser || parser != existingParser) {
                throw GeneralSecurityException("Attempt to register non-equal parser for already existing object of type: $keyTypeIdentifier")
            }
            return
        }

        // Only reached for an identifier not yet present. HashMap is unsynchronized, so concurrent
        // registrations on one instance must be serialized by the caller.
        map[keyTypeIdentifier] = parser
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(GeneralSecurityException::class)
    fun registerKeySerializer(serializer: n_2) {
        // This v0_2 takes serializer.a first and q0_2's class second, the reverse of the parser
        // identifier's order. Serializers are stored in b_5.
        val serializationTypeIdentifier = v0_2(serializer.a, q0_2::class.java)
        val map = this.b_5 as HashMap<Any?, Any?>

        if (map.containsKey(serializationTypeIdentifier)) {
            val existingSerializer = map[serializationTypeIdentifier] as n_2
            if (existingSerializer != serializer || serializer != existingSerializer) {
                throw GeneralSecurityException("Attempt to register non-equal serializer for already existing object of type: $serializationTypeIdentifier")
            }
            return
        }

        map[serializationTypeIdentifier] = serializer
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(GeneralSecurityException::class)
    fun registerParametersParser(parser: e0_2) {
        // Follows the same rule as registerKeyParser, but keys with r0_2's class and stores into
        // e.
        val parametersTypeIdentifier = u0_2(r0_2::class.java, parser.a)
        val map = this.e as HashMap<Any?, Any?>

        if (map.containsKey(parametersTypeIdentifier)) {
            val existingParser = map[parametersTypeIdentifier] as e0_2
            if (existingParser != parser || parser != existingParser) {
                throw GeneralSecurityException("Attempt to register non-equal parser for already existing object of type: $parametersTypeIdentifier")
            }
            return
        }

        map[parametersTypeIdentifier] = parser
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(GeneralSecurityException::class)
    fun registerParametersSerializer(serializer: g0_2) {
        // Mirrors registerKeySerializer with r0_2's class and stores into d.
        val serializationTypeIdentifier = v0_2(serializer.a, r0_2::class.java)
        val map = this.d as HashMap<Any?, Any?>

        if (map.containsKey(serializationTypeIdentifier)) {
            val existingSerializer = map[serializationTypeIdentifier] as g0_2
            if (existingSerializer != serializer || serializer != existingSerializer) {
                throw GeneralSecurityException("Attempt to register non-equal serializer for already existing object of type: $serializationTypeIdentifier")
            }
            return
        }

        map[serializationTypeIdentifier] = serializer
    }

    override fun onDismissed(bundle: Bundle) {
        // e must hold the activity, so only kind-11 instances support this. The b flag read here
        // is set by onShown and cleared by onError.
        val it = this.e as HsdpShimActivity
        if (Log.isLoggable("HsdpShimActivity", Log.INFO)) {
            Log.i("HsdpShimActivity", "HSDP service based UI dismissed. hasBeenShown=${it.b}")
        }

        // A dismiss that arrives before the UI was shown is ignored, unless the bundle flags a
        // dldpRedirect.
        if (!bundle.getBoolean("dldpRedirect", false)) {
            if (!it.b) {
                Log.i("HsdpShimActivity", "Ignore dismiss before shown (likely temporary reuse cleanup)")
                return
            }
        }

        // Reached only when the UI was shown or when the bundle sets dldpRedirect.
        Log.i("HsdpShimActivity", "Finish the shim activity.")
        // a is cleared before finishing, so the activity drops its reference.
        it.a = null
        it.finish()
    }

    override fun onError(bundle: Bundle) {
        Log.e("HsdpShimActivity", "HSDP service based UI error: $bundle. Finish the shim activity.")
        // The fallback values go to IntentFactory.create as stored, so nulls in b_5, c or d pass
        // through unchanged.
        val fallbackIntent = IntentFactory.create(
            this.b_5 as String?,
            this.c as String?,
            this.d as Map<*, *>?
        )
        val it = this.e as HsdpShimActivity
        // The fallback screen is started before the activity finishes, with request code 0. The
        // flag b is reset so the error path is not treated as shown.
        it.startActivityForResult(fallbackIntent, 0)
        it.a = null
        it.b = false
        it.finish()
    }

    override fun onShown(bundle: Bundle) {
        Log.i("HsdpShimActivity", "HSDP service based UI shown")
        (this.e as HsdpShimActivity).b = true
    }

    fun p() {
        // The IV size is fixed at 12 here without going through the check in setIvSizeBytes.
        this.c = 12
    }

    @Throws(GeneralSecurityException::class)
    fun setIvSizeBytes(ivSize: Int) {
        // Only 12- or 16-byte IVs are accepted.
        if (ivSize != 12 && ivSize != 16) {
            throw GeneralSecurityException(String.format("Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes", ivSize))
        }
        // A rejected size throws before this store, so c keeps its previous value.
        this.c = ivSize
    }

    @Throws(InvalidAlgorithmParameterException::class)
    fun setKeySizeBytes(keySize: Int) {
        // Both branches accept the same sizes, so kind does not change the outcome. A size of 20,
        // for example, throws and leaves b_5 as it was.
        when (this.kind) {
            5 -> {
                // The key size counts bytes, so 16, 24 and 32 correspond to AES-128, AES-192 and
                // AES-256.
                if (keySize != 16 && keySize != 24 && keySize != 32) {
                    throw InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", keySize))
                }
                this.b_5 = keySize
            }
            else -> {
                if (keySize != 16 && keySize != 24 && keySize != 32) {
                    throw InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", keySize))
                }
                this.b_5 = keySize
            }
        }
    }

    fun s() {
        // Either branch overwrites any earlier tag size in d. After this call, c() and d() find
        // the tag size set.
        when (this.kind) {
            // The tag size is fixed at 16 bytes.
            5 -> this.d = 16
            else -> this.d = 16
        }
    }
}
