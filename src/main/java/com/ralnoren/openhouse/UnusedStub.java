/*
 * A final class with no members that cannot be instantiated.
 */
package com.ralnoren.openhouse;

public final class UnusedStub
{
	private UnusedStub() { }
}
