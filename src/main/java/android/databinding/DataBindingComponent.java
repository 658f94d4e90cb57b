package android.databinding;

/**
 * The component handed to every binding; the app's bindings use no binding adapters that need one.
 */
public interface DataBindingComponent {
}
