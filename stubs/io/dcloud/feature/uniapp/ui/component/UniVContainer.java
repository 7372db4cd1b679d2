/* Stand-in for DCloud's uni-app SDK (host program): a component that holds other views. */
package io.dcloud.feature.uniapp.ui.component;

import android.view.View;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

public abstract class UniVContainer<T extends View> extends UniComponent<T> {

    public UniVContainer(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }
}
