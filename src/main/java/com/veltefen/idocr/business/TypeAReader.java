/*
 * Runs two server-driven eID flows on a lazily created singleton. In readRemote, the server drives
 * the card through APDUs and its SM4-encrypted final reply is parsed into result. start fetches
 * the app eID code on a background thread and reports through the BaseEidReader hooks. Both flows
 * use the TcpClient singleton connection.
 */
package com.veltefen.idocr.business;

import android.nfc.Tag;

import cn.eid.mobile.opensdk.authapi.ReqParams;
import cn.eid.mobile.opensdk.authapi.StringResult;
import cn.eid.mobile.opensdk.authapi.TeIDAuthEngine;
import cn.eid.mobile.opensdk.openapi.resp.TeIDResultCode;

import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;
import com.veltefen.jni.EIDReadCardJNI;

import java.io.IOException;

/**
 * 经eID服务器读卡(读卡方式2，NFC IsoDep)，及应用的eID码
 */
public class TypeAReader extends BaseEidReader {
    public static TypeAReader instance;
    /**
     * Overwritten by each readRemote call and null when the reply parsed to nothing; lastResult
     * returns it.
     */
    public ApduResult result;

    public static TypeAReader getInstance() {
        if (instance == null) {
            instance = new TypeAReader();
        }
        return instance;
    }

    /**
     * Uses the phone's IsoDep channel with read mode 2, through TypeBReader's connect-and-read
     * path.
     */
    public void readWithTag(VelteFenReadCardCallBack callBack, Tag tag) throws IOException {
        TypeBReader.read(NfcType.NFC_ISO_DEP, 2, callBack, tag);
    }

    /**
     * 读卡请求，以加密的认证指令开始会话，把服务器下发的APDU交给读卡器，返回服务器最后的应答
     */
    public String exchange(String requestId, String authCommand, long time) {
        // A nonzero code is returned as its decimal string, so -20001 becomes "-20001", which
        // code() maps back to the number.
        int code = BusinessDataHandler.getInstance().sendPrimaryRequest(AppConfig.cid, requestId, authCommand, time);
        if (code != 0) {
            return String.valueOf(code);
        }
        // The auth command is encrypted natively with the configured key and sent as bytes. The
        // server's hex reply is then decoded as UTF-8 text that holds the APDU list.
        String auth = EIDReadCardJNI.getInstance().encryptJNI(authCommand, 1, AppConfig.encryptKey);
        String apdus = HexCodec.hexToString(TcpClient.getInstance().sendAndReceive(HexCodec.hexToBytes(auth)));
        return TcpClient.getInstance().sendAndReceive(HexCodec.hexToBytes(CardReader.getInstance().transceiveApdus(apdus, AppConfig.readCallback)));
    }

    // 服务器或网络的错误码(F开头为服务器的)，否则为卡片读取失败
    public static int code(String reply) {
        // For example, "F1234" becomes -1234 and "-20002" stays -20002, while anything else, such
        // as an empty reply, gives -93001.
        return reply.matches("[F-]\\d+") ? Integer.parseInt(reply.replace("F", "-")) : -93001;
    }

    public int readRemote(String sessionToken, String requestId, String authCommand, long time) {
        String reply = exchange(requestId, authCommand, time);
        // Every reply is decrypted and parsed, including error codes; a parsed packet yields 999,
        // and otherwise the reply is turned into a code.
        result = new CardDataParser().parsePacket(EIDReadCardJNI.getInstance().SM4DecryptJNI(reply, 0));
        return result != null ? 999 : code(reply);
    }

    public ApduResult lastResult() {
        return result;
    }

    /**
     * 应用eID码：安全芯片生成请求码，经eID服务器换取
     */
    public void start() {
        if (!AppConfig.isReady()) {
            onFailed(AppConfig.errorCode);
            return;
        }
        onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringResult reqCode = new StringResult();
                // The security chip must return RC_00; otherwise -33003 is reported and no network
                // work starts.
                if (TeIDAuthEngine.eID_GetInstance(AppConfig.context).eID_GeteIDAppReqCode(new ReqParams(), reqCode) != TeIDResultCode.RC_00.getIndex()) {
                    onFailed(-33003);
                    return;
                }
                AppConfig.reqId = DeviceIdBuilder.splitRequestId();
                int code = TcpClient.getInstance().connect();
                if (code == 0) {
                    // Each step runs only while code is still 0, so the first failure code is the
                    // one that reaches onFailed.
                    code = BusinessDataHandler.getInstance().sendSecondaryRequest(AppConfig.cid, AppConfig.reqId, AppConfig.buildParams(), System.currentTimeMillis());
                }
                if (code == 0) {
                    String request = EIDReadCardJNI.getInstance().encryptJNI(reqCode.toString(), 1, AppConfig.encryptKey);
                    String reply = TcpClient.getInstance().exchangeRaw(HexCodec.hexToBytes(request));
                    String appEidCode = new String(EIDReadCardJNI.getInstance().SM4DecryptJNI(reply, 0));
                    // An empty decrypted string means the reply held an error, which code()
                    // converts.
                    code = appEidCode.isEmpty() ? code(reply) : 0;
                    if (code == 0) {
                        onSuccess(new VeltefenResult(AppConfig.reqId, appEidCode));
                    }
                }
                // The socket is closed whether the steps succeeded or not, and before onFailed
                // fires.
                TcpClient.getInstance().closeSocket();
                if (code != 0) {
                    onFailed(code);
                }
            }
        }).start();
    }
}
