package injectors;

/**
 * Sets the injected fields of an instance (the role of dagger.MembersInjector).
 */
public interface FieldsInjector<T> {
    void injectFields(T instance);
}
