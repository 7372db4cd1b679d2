/*
 * Typed arguments for the transfer request: mchId and package are always sent, and the optional
 * IDs go into the query only when non-null. Each callback gets a result whose errMsg is "ok",
 * "fail" or a version message.
 */
package uts.sdk.modules.uniRequestMerchantTransfer

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class RequestMerchantTransferOptions(
	/**
	 * 认证商户号 
	 */
	@JsonNotNull
	var mchId: String,
	/**
	 * 付款信息
	 */
	@JsonNotNull
	var `package`: String,
	/**
	 * 认证商户关联 AppID
	 */
	var appId: String? = null,
	/**
	 * 用户 openId
	 */
	var openId: String? = null,
	/**
	 * 用于收款的公众号或小程序的 AppID
	 */
	var subAppId: String? = null,
	/**
	 * 特约商户号
	 */
	var subMchId: String? = null,
	/**
	 * 成功回调
	 */
	var success: ((res: RequestMerchantTransferGeneralCallbackResult) -> Unit)? = null,
	/**
	 * 失败回调
	 */
	var fail: ((res: RequestMerchantTransferGeneralCallbackResult) -> Unit)? = null,
	/**
	 * 完成回调
	 */
	var complete: ((res: RequestMerchantTransferGeneralCallbackResult) -> Unit)? = null
) : UTSObject()
