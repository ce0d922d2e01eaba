package providers;

/**
 * Supplies an instance when asked.
 */
public interface InstanceProvider<T> extends javax.inject.Provider<T> {
}
