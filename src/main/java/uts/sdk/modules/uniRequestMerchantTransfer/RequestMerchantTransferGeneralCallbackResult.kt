package uts.sdk.modules.uniRequestMerchantTransfer

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 通用回调数据结构
 */
open class RequestMerchantTransferGeneralCallbackResult (

	/**
	 * 错误信息
	 */
	@JsonNotNull
	var errMsg: String
) : UTSObject()
