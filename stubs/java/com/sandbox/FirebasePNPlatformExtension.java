// Stand-in for the engine's push-notification extension (com.sandbox, absent): answers no command.
package com.sandbox;

public class FirebasePNPlatformExtension extends PlatformExtension {}
