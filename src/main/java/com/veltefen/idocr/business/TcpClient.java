/*
 * Talks to a server over one TCP socket whose address comes from AppConfig, exchanging hex-encoded
 * packets built and parsed by helper classes. connect must run first, because it opens the socket
 * and sets the shared streams that every send method writes to and reads from. sendAndReceive,
 * transceiveApdu and exchangeRaw each write a request, read the reply into a fixed buffer and pass
 * its hex form to BusinessDataHandler or CardDataParser. Their failures come back as numeric error
 * strings, an empty string or null rather than as exceptions. sendSecureData and uploadCardData
 * build encrypted monitoring records, and sendBizData assembles a request and turns the reply into
 * an integer code. These methods read and update shared AppConfig fields such as reqId and
 * tagAddress.
 */
package com.veltefen.idocr.business;

import android.text.TextUtils;

import com.veltefen.idocr.sdk.bean.BusinessDataBean;
import com.veltefen.jni.EIDReadCardJNI;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

public class TcpClient {
    public static TcpClient instance;
    /**
     * The streams and socket are set by connect. While they are null, writeBytes silently skips
     * writing.
     */
    public OutputStream outputStream = null;
    public Socket socket;
    public InputStream inputStream = null;

    public static TcpClient getInstance() {
        if (instance == null) {
            synchronized (TcpClient.class) {
                if (instance == null) {
                    instance = new TcpClient();
                }
            }
        }
        return instance;
    }

    /**
     * 关闭Socket
     */
    public void closeSocket() {
        // Each close has its own try block, so a failure on one stream still lets the others
        // close. The fields keep their references, so connect must run again before any further
        // sending.
        EidLogger.logMessage("closeTcpsocket", EidLogger.sequence);
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            EidLogger.logMessage("closeTcpsocket:" + e.getMessage(), EidLogger.USED);
        }

        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) {
            EidLogger.logMessage("closeTcpsocket:" + e.getMessage(), EidLogger.USED);
        }
        // 断开连接
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            EidLogger.logMessage("closeTcpsocket:" + e.getMessage(), EidLogger.USED);
        }

    }

    /**
     * Returns 0 on success. It returns -20002 for socket errors, except that refused connections
     * (ConnectException is caught first) give -20001, as do unknown hosts and any other exception,
     * such as a connect timeout.
     */
    public int connect() {
        int code = 0;
        try {
            EidLogger.logMessage("TcpManager tcpInit  serverIP " + AppConfig.serverIp + "    serverPort  " + AppConfig.serverPort, EidLogger.sequence);
            socket = new Socket();
            // A 3000 ms connect timeout. A timeout throws, which is caught by the generic handler
            // and gives -20001.
            socket.connect(new InetSocketAddress(AppConfig.serverIp, AppConfig.serverPort), 3000);
            if (!socket.isConnected()) {
                EidLogger.logMessage("TcpManager  tcpInit timoconnect ", EidLogger.sequence);
                socket.connect(new InetSocketAddress(AppConfig.serverIp, AppConfig.serverPort), 2000);
            }
            // 设置5秒读超时
            socket.setSoTimeout(5000);
            // 关闭Nagle算法，数据立即发送
            socket.setTcpNoDelay(true);
            // Cached here so the send methods reuse the same streams for every request on this
            // connection.
            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
        } catch (ConnectException e) {
            code = -20001;
            EidLogger.logMessage("TcpManager  tcp init ConnectException\uff1a " + e.toString(), EidLogger.USED);
        } catch (UnknownHostException e) {
            code = -20001;
            EidLogger.logMessage("TcpManager  tcp init UnknownHostException\uff1a " + e.toString(), EidLogger.USED);
        } catch (SocketException e) {
            code = -20002;
            EidLogger.logMessage("TcpManager  tcp init SocketException\uff1a " + e.toString(), EidLogger.USED);
        } catch (Exception e) {
            code = -20001;
            EidLogger.logMessage("TcpManager  tcp init Exception\uff1a " + e.toString(), EidLogger.USED);
        }
        return code;
    }

    /**
     * Returns the handled reply, or "-20002" on a socket error, "-22003" on other I/O errors such
     * as a read timeout, and "-1" otherwise. Every result goes through saveTagAddress.
     */
    public String sendAndReceive(byte[] send_buf) {
        byte[] send_buf1 = new byte[1423];
        String returnmsg = "";
        int relen = 0;
        try {
            EidLogger.logMessage("    tcpSend   in    " + HexCodec.bytesToHex(send_buf), EidLogger.USED);
        } catch (Exception e) {
            // If logging the hex form throws, nothing is sent and an empty string is returned.
            saveTagAddress(returnmsg);
            return returnmsg;
        }
        try {
            Arrays.fill(send_buf1, (byte) 0);
            //1、发送数据
            writeBytes(outputStream, send_buf);
            //设置读超时
            socket.setSoTimeout(5000);
            // A single read of up to 1423 bytes, so only the part of the reply that has arrived by
            // then is handled. At end of stream, relen is -1, the array allocation below throws,
            // and the result becomes "-1".
            relen = inputStream.read(send_buf1);
            byte[] re_buf = new byte[relen];
            System.arraycopy(send_buf1, 0, re_buf, 0, relen);
            String recive_str = HexCodec.bytesToHex(re_buf);
            //2.数据处理，比如解密获取真实数据信息
            returnmsg = BusinessDataHandler.getInstance().handleDidFirstData(recive_str);
            EidLogger.logMessage(" eidSendOUT  st 2  " + returnmsg, EidLogger.USED);
            EidLogger.logMessage("  tcpSend  st out  " + returnmsg + "   relen   " + relen, EidLogger.USED);
        } catch (SocketException el) {
            returnmsg = "-20002";
        } catch (IOException el) {
            returnmsg = "-22003";
        } catch (Exception el) {
            try {
                EidLogger.logMessage(" tcpSend Send OUT Exception:  " + el.toString(), EidLogger.USED);
            } catch (Exception e2) {
            }
            returnmsg = "-1";
        }
        saveTagAddress(returnmsg);
        return returnmsg;
    }

    /**
     * Writes a monitoring record without reading any reply. The returned value is an empty string
     * on every path.
     */
    public String sendSecureData(int ret, String flag) {
        // With no encryption type configured, nothing is sent.
        if (AppConfig.encryptType == AppConfig.encryptTypeNone) {
            return "";
        }

        String res = "";
        try {
            //传输读取时间,计算过程总时间
            long traninterval = 0;
            long curtime = System.currentTimeMillis();
            // Elapsed milliseconds since AppConfig.startTime. It is computed before startTime is
            // rewritten below.
            traninterval = curtime - AppConfig.startTime;
            EidLogger.logMessage("  sendSD  mreqid = " + AppConfig.reqId, EidLogger.USED);
            //若是中间读头读取，需要组织正确mreqid
            if (!TextUtils.isEmpty(AppConfig.reqId) && AppConfig.useTagAddress && !TextUtils.isEmpty(AppConfig.tagAddress)
                    && AppConfig.reqId.length() == 40) {

                // For a 40-character reqId, characters 18 and 19 are replaced by tagAddress.
                // tagAddress is two characters when set by saveTagAddress, so the length stays 40.
                // The change is written back to AppConfig.reqId.
                AppConfig.reqId = AppConfig.reqId.substring(0, 18) + AppConfig.tagAddress
                        + AppConfig.reqId.substring(20, AppConfig.reqId.length());
            }
            EidLogger.logMessage("  sendSD  mreqid = " + AppConfig.reqId, EidLogger.USED);
            // Rewrites startTime with the value obtained by formatting it through IdProvider and
            // parsing it back.
            AppConfig.startTime = IdProvider.parseTime(IdProvider.toTimeString(AppConfig.startTime));
            // A ret of 999 is reported as 0, and every other value is passed through.
            String monitorData = PacketBuilder.buildMonitorData(AppConfig.context, AppConfig.cid, AppConfig.reqId,
                    AppConfig.startTime, ret != 999 ? ret : 0, traninterval,
                    flag, AppConfig.deviceId);

            String packet = "";
            EidLogger.logMessage("  sendSD  s11 = " + monitorData, EidLogger.USED);
            // For flag "0" or "1", the DBDBDDBB marker is added before encryption, so the marker
            // is encrypted too. Any other flag leaves the marker in clear and encrypts only the
            // record.
            if ("0".equals(flag)) {
                packet = "DBDBDDBB" + HexCodec.stringToHex(monitorData);
                packet = EIDReadCardJNI.getInstance().encryptJNI(packet, 1, AppConfig.encryptType);
            } else if ("1".equals(flag)) {
                packet = "DBDBDDBB" + HexCodec.stringToHex(monitorData);
                packet = EIDReadCardJNI.getInstance().encryptJNI(packet, 1, AppConfig.encryptType);
            } else {
                packet = "DBDBDDBB" + EIDReadCardJNI.getInstance().encryptJNI(HexCodec.stringToHex(monitorData), 1, AppConfig.encryptType);
            }

            EidLogger.logMessage("  sendSD  str = " + packet, EidLogger.USED);
            writeBytes(outputStream, HexCodec.hexToBytes(packet));
        } catch (Exception e) {
            EidLogger.logMessage("sendSD:" + e.getMessage(), EidLogger.USED);
        }
        return res;

    }

    //传输消息
    public ApduResult transceiveApdu(byte[] send_buf) {
        // Returns the parsed reply, or null on any exception, including read timeouts and a -1
        // read length.
        byte[] send_buf1 = new byte[1423];
        int relen = 0;
        EidLogger.logMessage("    eidSendOUT   in    " + HexCodec.bytesToHex(send_buf), EidLogger.USED);
        try {
            Arrays.fill(send_buf1, (byte) 0);
            //1、发送数据
            writeBytes(outputStream, send_buf);
            //设置读超时
            socket.setSoTimeout(5000);
            relen = inputStream.read(send_buf1);
            EidLogger.logMessage(" eidSendOUT  relen   " + relen + "     recv_buf  " + HexCodec.bytesToHex(send_buf1), EidLogger.USED);
            byte[] re_buf = new byte[relen];
            System.arraycopy(send_buf1, 0, re_buf, 0, relen);
            String recive_str = HexCodec.bytesToHex(re_buf);
            //解密
            re_buf = EIDReadCardJNI.getInstance().SM4DecryptJNI(recive_str, 0);
            EidLogger.logMessage(HexCodec.bytesToHex(re_buf), EidLogger.USED);
            EidLogger.logMessage("relen   relen    " + HexCodec.bytesToHex(re_buf), EidLogger.USED);
            //2.数据处理
            EidLogger.logMessage(HexCodec.bytesToHex(re_buf), EidLogger.USED);
            CardDataParser cardDataParser = new CardDataParser();
            return cardDataParser.parsePacket(re_buf);
        } catch (SocketException el) {
            EidLogger.logException(el);
        } catch (Exception el) {
            EidLogger.logMessage("eidSendOUT Exception:  " + el.getMessage(), EidLogger.USED);
        }
        return null;
    }

    public String exchangeRaw(byte[] data) {
        byte[] receiveBuf = new byte[1024];
        byte[] send_buf1 = new byte[1423];
        EidLogger.logMessage("    eidSendOUT   in    " + HexCodec.bytesToHex(data), EidLogger.USED);
        String returnmsg = "";
        int relen = 0;
        // The request length in bytes decides how the reply is read.
        int lens = data.length;
        try {
            Arrays.fill(receiveBuf, (byte) 0);
            Arrays.fill(send_buf1, (byte) 0);
            long startTime = System.currentTimeMillis();
            //1、发送数据
            writeBytes(outputStream, data);
            //设置读超时
            socket.setSoTimeout(5000);
            socket.setKeepAlive(true);
            socket.setTcpNoDelay(true);
            int sLenth;
            //兼容多证需求
            if (lens == 1104) {
                int n = 0;
                do {
                    n++;
                    sLenth = inputStream.read(receiveBuf, 0, Math.min(receiveBuf.length, send_buf1.length - relen));
                    if (sLenth == -1) {
                        break;
                    }
                    System.arraycopy(receiveBuf, 0, send_buf1, relen, sLenth);
                    relen += sLenth;
                } while (1296 > relen && relen > 16 && n < 3);
            } else if (lens == 592 && AppConfig.multiCert) {
                int n = 0;
                do {
                    n++;
                    sLenth = inputStream.read(receiveBuf, 0, Math.min(receiveBuf.length, send_buf1.length - relen));
                    if (sLenth == -1) {
                        break;
                    }
                    System.arraycopy(receiveBuf, 0, send_buf1, relen, sLenth);
                    relen += sLenth;
                } while (272 > relen && relen > 16 && n < 3);

            } else {
                // Otherwise there is a single read of up to 1024 bytes. End of stream (-1) becomes
                // an empty reply.
                relen = inputStream.read(receiveBuf);
                if (relen < 0) {
                    relen = 0;
                }
                System.arraycopy(receiveBuf, 0, send_buf1, 0, relen);
                sLenth = relen;
            }

            byte[] re_buf = new byte[relen];
            System.arraycopy(send_buf1, 0, re_buf, 0, relen);
            String recive_str = HexCodec.bytesToHex(re_buf);
            // In business mode, a reply whose hex starts with "000000" goes to parseBusinessData,
            // and every other reply goes to handleDidFirstData.
            if (AppConfig.businessMode && recive_str.startsWith("000000")) {
                returnmsg = BusinessDataHandler.getInstance().parseBusinessData(recive_str);
            } else {
                returnmsg = BusinessDataHandler.getInstance().handleDidFirstData(recive_str);
            }

            EidLogger.logMessage("  eidSendOUT  st out  " + returnmsg + "   relen   " + sLenth + "   etime  " + (System.currentTimeMillis() - startTime), EidLogger.USED);
        } catch (SocketException el) {
            // Error codes here have no leading minus sign, unlike sendAndReceive. sendBizData adds
            // it.
            returnmsg = "20002";
        } catch (IOException el) {
            returnmsg = "22003";
        } catch (Exception el) {
            EidLogger.logMessage("eidSendOUT Exception:  " + el.getMessage(), EidLogger.USED);
            returnmsg = "";
        }
        EidLogger.logMessage("   st value  " + returnmsg, EidLogger.USED);
        return returnmsg;
    }

    /**
     * Builds the same monitoring record as sendSecureData with flag "0" or "1", but uploads it
     * through TravelDataSender instead of the socket. Upload failures are ignored.
     */
    public void uploadCardData(int ret, String readertype) {
        try {
            //传输读取时间,计算过程总时间
            long traninterval = 0;
            long curtime = System.currentTimeMillis();
            traninterval = curtime - AppConfig.startTime;
            //若是中间读头读取，需要组织正确mreqid
            if (!TextUtils.isEmpty(AppConfig.reqId) && AppConfig.useTagAddress && !TextUtils.isEmpty(AppConfig.tagAddress)
                    && AppConfig.reqId.length() == 40) {
                AppConfig.reqId = AppConfig.reqId.substring(0, 18) + AppConfig.tagAddress
                        + AppConfig.reqId.substring(20, AppConfig.reqId.length());
            }
            String monitorData = PacketBuilder.buildMonitorData(AppConfig.context, AppConfig.cid, AppConfig.reqId,
                    AppConfig.startTime, ret == 999 ? 0 : ret, traninterval,
                    readertype, AppConfig.deviceId);

            String packet = "";
            EidLogger.logMessage("  sendSD  s11 = " + monitorData, EidLogger.USED);
            packet = "DBDBDDBB" + HexCodec.stringToHex(monitorData);
            // The whole packet, marker included, is encrypted.
            packet = EIDReadCardJNI.getInstance().encryptJNI(packet, 1, AppConfig.encryptType);
            EidLogger.logMessage("  sendSD  str = " + packet, EidLogger.USED);
            BusinessDataBean businessDataBean = new BusinessDataBean();
            businessDataBean.setBusiness_data(packet);
            businessDataBean.setBiz_time(IdProvider.formatTime(System.currentTimeMillis()));
            // Sent as flag "02", with the token stored by DeviceIdStore attached.
            businessDataBean.setFlag("02");
            businessDataBean.setToken( DeviceIdStore.getPreference(AppConfig.context, DeviceIdStore.tokenPrefKey));
            TravelDataSender.uploadBusinessData(businessDataBean, new EidCallback() {
                @Override
                public void onSuccess(String code, String message) {
                    EidLogger.logMessage("\u4e0a\u4f20\u8bfb\u5361\u76d1\u63a7\u6210\u529f" + message, EidLogger.USED);
                }

                @Override
                public void onFailed(String errorCode) {

                }
            });
        } catch (Exception e) {
            EidLogger.logMessage("sendSD:" + e.getMessage(), EidLogger.USED);
        }

    }

    //保存tag_adress
    public final void saveTagAddress(String cmdresult) {
        // Only when useTagAddress is set and the result starts with "000000" and has at least 8
        // characters is tagAddress set to characters 6 and 7. For example, "0000003A..." gives
        // "3A".
        if (AppConfig.useTagAddress && !TextUtils.isEmpty(cmdresult)
                && cmdresult.length() >= 8 && cmdresult.startsWith("000000")) {
            AppConfig.tagAddress = cmdresult.substring(6, 8);
            EidLogger.logMessage("tag_address" + AppConfig.tagAddress, EidLogger.USED);
        }
    }

    /**
     * 写数据
     *
     * @param outputStream tcp输出流
     * @param write_bytes  写入的数据
     */
    public final void writeBytes(OutputStream outputStream,
                            final byte[] write_bytes) {
        // A null stream or null data is skipped silently, and write errors are only logged.
        // Callers therefore go on to read even when nothing was sent.
        if (write_bytes == null || outputStream == null) {
            return;
        }
        try {
            outputStream.write(write_bytes, 0, write_bytes.length);
            outputStream.flush();
        } catch (IOException e) {
            EidLogger.logMessage("tcpSend sendcardtran:" + e.getMessage(), EidLogger.USED);
        }
    }

    /**
     * @param flag     标志
     * @param business 行业
     * @param bizdata  应用id
     * @param reqid    reqid
     * @param retcode  状态码
     */
    public int sendBizData(String flag, String business, String bizdata, long
            reqid, String retcode) {
        // Builds the request as hex in this order: "04", a JNI token, a fixed run of F characters,
        // the hex of flag + business + bizdata, the formatted reqid, "00", readerType, retcode and
        // "0000", then idDate, deviceId, the serial or a fixed filler, and the extra data.
        StringBuilder sb = new StringBuilder();
        // The token comes from encryptJNI with empty input in mode 2.
        String token1 = EIDReadCardJNI.getInstance().encryptJNI("", 2, AppConfig.encryptType);
        sb.append("04").append(token1).append("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF")
                .append(HexCodec.stringToHex(flag + business + bizdata)).append(IdProvider.formatTime(reqid))
                .append("00").append(AppConfig.readerType).append(retcode)
                .append("0000");
        EidLogger.logMessage("timo  didtime" + AppConfig.idDate, EidLogger.USED);
        sb.append(AppConfig.idDate).append(AppConfig.deviceId);
        if (TextUtils.isEmpty(AppConfig.serialHex)) {
            sb.append("46464646464646464646464646464646464646460");
        } else {
            sb.append(AppConfig.serialHex + "0");
        }
        sb.append(AppConfig.getExtraData());
        EidLogger.logMessage("  timo   sendBizData     sb    " + sb.toString(), EidLogger.USED);
        // The byte length of this request decides which read strategy exchangeRaw uses.
        String resultStr = exchangeRaw(HexCodec.hexToBytes(sb.toString()));
        EidLogger.logMessage("     sendBizData     sb retu   " + resultStr, EidLogger.USED);
        // A reply that does not start with "000000" is an error. "22003" and "20002" gain a minus
        // sign, then every F becomes "-" before parsing. For example, "22003" becomes -22003.
        if (TextUtils.isEmpty(resultStr) || !resultStr.startsWith("000000")) {
            if (resultStr.equals("22003") || resultStr.equals("20002")) {
                resultStr = "-" + resultStr;
            }
            EidLogger.logMessage(" \u9519\u8bef\u7801  resultStr  2 " + resultStr, EidLogger.USED);
            return Integer.parseInt(resultStr.replaceAll("F", "-"));
        }

        // 0 means the server accepted the request.
        return 0;
    }

}
