// Stand-in for the interface the data-binding compiler generates (empty: no instance binding adapters here).
package androidx.databinding;

public interface DataBindingComponent {
}
