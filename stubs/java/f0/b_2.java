// Stand-in for the Facebook SDK's obfuscated instrument data kind f0.b_2 (outside SDK, not served
// here): FensaTix is the kind of the crash reports that FensaTix saves.
package f0;

public enum b_2 {
	FensaTix
}
