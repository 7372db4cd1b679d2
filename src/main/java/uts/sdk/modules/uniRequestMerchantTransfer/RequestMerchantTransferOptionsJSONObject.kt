/*
 * JS-side form of the transfer options, whose fields requestMerchantTransferByJs copies while
 * wrapping each UTSCallback. mchId and package are lateinit, so reading them unset throws.
 */
package uts.sdk.modules.uniRequestMerchantTransfer

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class RequestMerchantTransferOptionsJSONObject : UTSJSONObject() {
    lateinit public var mchId: String

    lateinit public var `package`: String

    public var appId: String? = null

    public var openId: String? = null

    public var subAppId: String? = null

    public var subMchId: String? = null

    public var success: UTSCallback? = null

    public var fail: UTSCallback? = null

    public var complete: UTSCallback? = null
}
