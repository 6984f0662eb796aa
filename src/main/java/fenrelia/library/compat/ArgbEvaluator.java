package fenrelia.library.compat;

/**
 * Interpolates between two ARGB colours; the platform's evaluator does the work.
 */
public class ArgbEvaluator extends android.animation.ArgbEvaluator {
}
