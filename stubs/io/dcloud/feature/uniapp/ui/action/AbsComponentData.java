/* Stand-in for DCloud's uni-app SDK (host program): a component's data; here only its ref. */
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
    private final String ref;

    public AbsComponentData(String ref) {
        this.ref = ref;
    }

    public String getRef() {
        return ref;
    }
}
