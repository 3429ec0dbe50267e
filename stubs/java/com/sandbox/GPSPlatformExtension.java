// Stand-in for the engine's Play Games extension (com.sandbox, absent): answers no command.
package com.sandbox;

public class GPSPlatformExtension extends PlatformExtension {}
