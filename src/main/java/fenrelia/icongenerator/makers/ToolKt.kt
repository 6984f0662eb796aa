@file:JvmName("ToolKt")

package fenrelia.icongenerator.makers

/**
 * Log tag shared by the top-level helpers in this package, including every error logged from tool.
 */
val TAG = "tool"
