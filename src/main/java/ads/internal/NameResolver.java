/*
 * Contract mapping a string to a ResolvedName through one resolve call.
 */
package ads.internal;

public interface NameResolver {
    ResolvedName resolve(String str);
}
