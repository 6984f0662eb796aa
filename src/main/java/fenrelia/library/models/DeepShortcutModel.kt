package fenrelia.library.models

/**
 * Information for a pinned or dynamic shortcut
 */
data class DeepShortcutModel(
    val packageName: String,
    val shortcutId: String,
    val userId: Int
) : ActionModel
