/*
 * Callback for a travel-document read: the parsed identity on success, or a failure code given as
 * a string.
 */
package com.veltefen.idocr.sdk.listener;

import com.veltefen.idocr.sdk.bean.TravelIdentityBean;

public interface OnHttpTravelListener {
    void onReadTravelSuccess(TravelIdentityBean travelIdentityBean);

    void onTravelFailed(String code);
}
