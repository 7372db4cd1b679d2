/* Stand-in for DCloud's uni-app SDK (host program): a component's parent container. */
package io.dcloud.feature.uniapp.ui.component;

public abstract class AbsVContainer {
}
