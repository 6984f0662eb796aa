/*
 * Typed attribute contract with a current value and a default, which is also JSON-serializable.
 */
package fenrelia.icongenerator.config;

public abstract class AttributeInterface<T> implements JsonSerializable {
    public abstract void set(T t);

    public abstract T get();

    public abstract T getDefault();
}
