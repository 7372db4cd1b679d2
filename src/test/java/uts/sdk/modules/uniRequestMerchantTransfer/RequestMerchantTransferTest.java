/*
 * Runs the uni-requestMerchantTransfer plug-in's JavaScript entry through the Host on a
 * Robolectric activity. The test expects a fail callback and then a complete callback, both
 * carrying the same errMsg asking the user to upgrade WeChat.
 */
package uts.sdk.modules.uniRequestMerchantTransfer;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import io.dcloud.PandoraEntry;
import io.dcloud.host.Host;

@RunWith(RobolectricTestRunner.class)
public class RequestMerchantTransferTest {
    @Test
    public void withoutWeChatFailsThenCompletesWithTheUpgradeMessage() throws Exception {
        Host host = new Host(Robolectric.buildActivity(PandoraEntry.class).setup().get());
        // A one-element call list naming the plug-in, the method and one options object holding
        // sample merchant id, package string and app id.
        host.run("[{uts:'uni-requestMerchantTransfer', method:'requestMerchantTransferByJs',"
                + " args:[{mchId:'1900000109', package:'a=1&b=2', appId:'wxd678efh567hg6787'}]}]");
        String errMsg = "{\"errMsg\":\"当前微信版本过低，请升级微信以使用该功能\"}";
        // Each callback line is reduced to "<name> <data as JSON>", so both the order and the
        // payload of the two callbacks are checked together.
        assertEquals(List.of("fail " + errMsg, "complete " + errMsg),
                host.lines("callback", "uni-requestMerchantTransfer.requestMerchantTransferByJs").stream()
                        .map(l -> l.getString("name") + " " + JSON.toJSONString(l.get("data"))).collect(Collectors.toList()));
    }
}
