/*
 * Stand-in for the data binding compiler's output: the compiler generates this interface for each
 * app, with one getter per binding adapter class that has instance methods. The module's bindings
 * use only static adapters, so it has no members. The data binding runtime library (served) does
 * not hold it.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
