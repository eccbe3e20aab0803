// Stand-in for android.databinding.DataBindingComponent of the data-binding runtime (com.android.databinding:library),
// which no registry serves. The data-binding compiler would generate it; no binding adapter here needs a component.
package android.databinding;

public interface DataBindingComponent {
}
