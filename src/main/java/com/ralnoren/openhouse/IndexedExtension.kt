package com.ralnoren.openhouse

/**
 * A platform extension registered under an index. No command names it, so it answers none.
 */
class IndexedExtension(val index: Int) : com.sandbox.PlatformExtension()
