package fenrelia.library.models

/**
 * Something that you can run, even in the form of serialized Intent uri code:
 *  - app
 *  - shortcut
 *  - deep shortcut
 */
interface ActionModel
