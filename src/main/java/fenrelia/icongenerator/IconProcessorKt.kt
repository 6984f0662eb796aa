package fenrelia.icongenerator

/**
 * Log tag private to this file.
 */
private const val TAG = "IconProcessor"
