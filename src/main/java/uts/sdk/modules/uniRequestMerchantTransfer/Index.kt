/*
 * Sends a merchant-transfer request to the WeChat app through its open SDK. The JS-facing entry
 * copies its argument into typed options. The core function checks that the installed WeChat
 * supports the API, builds a URL-encoded query from the options and sends a business-view request.
 * It then reports the outcome through the option callbacks, and complete always runs after success
 * or fail.
 */
package uts.sdk.modules.uniRequestMerchantTransfer

import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.substring

internal val requestMerchantTransfer: (options: RequestMerchantTransferOptions) -> Unit = { options: RequestMerchantTransferOptions ->
	val appId = options.appId
	val iwxapi = WXAPIFactory.createWXAPI(UTSAndroid.getAppContext(), appId, false)
	if (iwxapi.getWXAppSupportAPI() >= 620889344) {
		val req = WXOpenBusinessView.Req()
		req.businessType = "requestMerchantTransfer"
		// Every segment ends with "&" and mchId and package are always present, so the query is
		// never empty and the trim below removes exactly one character.
		var query = "mchId=" + encodeParams(options.mchId) + "&"
		query += "package=" + encodeParams(options.`package`) + "&"
		if (appId != null) {
			query += "appId=" + encodeParams(options.appId as String) + "&"
		}
		if (options.openId != null) {
			query += "openId=" + encodeParams(options.openId as String) + "&"
		}
		if (options.subAppId != null) {
			query += "subAppId=" + encodeParams(options.subAppId as String) + "&"
		}
		if (options.subMchId != null) {
			query += "subMchId=" + encodeParams(options.subMchId as String) + "&"
		}
		// Drop the trailing "&"
		req.query = query.substring(0 as Number, (query.length - 1) as Number)
		// An "ok" result only means that sendReq returned true.
		val ret = iwxapi.sendReq(req)
		if (ret) {
			val result = RequestMerchantTransferGeneralCallbackResult("ok")
			options.success?.invoke(result)
			options.complete?.invoke(result)
		} else {
			val result = RequestMerchantTransferGeneralCallbackResult("fail")
			options.fail?.invoke(result)
			options.complete?.invoke(result)
		}
	} else {
		val result = RequestMerchantTransferGeneralCallbackResult("当前微信版本过低，请升级微信以使用该功能")
		options.fail?.invoke(result)
		options.complete?.invoke(result)
	}
};

/**
 * Encodes as UTF-8 form data, so "a b&c" becomes "a+b%26c".
 */
fun encodeParams(params: String): String {
	return java.net.URLEncoder.encode(params, java.nio.charset.StandardCharsets.UTF_8.toString())
}

fun requestMerchantTransferByJs(options: RequestMerchantTransferOptionsJSONObject) {
	val opts = RequestMerchantTransferOptions(
		mchId = options.mchId,
		`package` = options.`package`,
		appId = options.appId,
		openId = options.openId,
		subAppId = options.subAppId,
		subMchId = options.subMchId,
		success = { result: RequestMerchantTransferGeneralCallbackResult ->
			options.success?.invoke(result)
		},
		fail = { res: RequestMerchantTransferGeneralCallbackResult ->
			options.fail?.invoke(res)
		},
		complete = { res: RequestMerchantTransferGeneralCallbackResult ->
			options.complete?.invoke(res)
		}
	)
	requestMerchantTransfer(opts)
}
