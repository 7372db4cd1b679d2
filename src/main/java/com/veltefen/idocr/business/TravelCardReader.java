/*
 * Reads a travel document chip, either over NFC or through a host-supplied APDU callback, and
 * sends its contents to a server. One of the two entry methods checks the MRZ inputs, stores the
 * mode and request data in static fields, and starts a worker thread. That thread resolves the
 * server address and calls performBac, which opens a JMRTD PassportService, runs BAC and calls
 * readDataGroups. readDataGroups reads the SOD, then each data group it lists, then calls
 * submitReadData, which adds request ids and an Active Authentication signature and sends
 * everything over chunked encrypted TCP or a two-step HTTP exchange. State is shared through
 * static fields here and in AppConfig, so overlapping reads would overwrite each other's values.
 */
package com.veltefen.idocr.business;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.text.TextUtils;
import android.util.Base64;

import com.veltefen.idocr.sdk.bean.BusinessDataBean;
import com.veltefen.idocr.sdk.bean.BusinessDataRequest;
import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.idocr.sdk.bean.TravelFirstRequest;
import com.veltefen.idocr.sdk.bean.TravelIdentityBean;
import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;
import com.veltefen.idocr.sdk.listener.OnHttpTravelListener;
import com.veltefen.jni.EIDReadCardJNI;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import java.util.Set;

import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;

import org.jmrtd.BACKey;
import org.jmrtd.PassportService;
import org.jmrtd.lds.SODFile;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reader. onStart, onFailed, onSuccess and onTravelSuccess are not declared in this
 * class, so they come from BaseEidReader or its ancestors. Every outcome reaches the caller
 * through those methods rather than through return values.
 */
public class TravelCardReader extends BaseEidReader {
    /**
     * Created lazily by getInstance. It is public and writable, so code outside this class can
     * also replace it.
     */
    public static TravelCardReader instance;
    /**
     * Hex text of each data group from the latest read, filled in by readDataGroup. Nothing here
     * resets these fields, so a group missing from the current SOD keeps the value left by an
     * earlier read.
     */
    public static String dg1Data = "";
    public static String dg2Data = "";
    public static String dg3Data = "";
    public static String dg4Data = "";
    public static String dg5Data = "";
    public static String dg6Data = "";
    public static String dg7Data = "";
    public static String dg8Data = "";
    public static String dg9Data = "";
    public static String dg10Data = "";
    public static String dg11Data = "";
    public static String dg12Data = "";
    public static String dg13Data = "";
    public static String dg14Data = "";
    public static String dg15Data = "";
    public static String dg16Data = "";
    /**
     * Hex text of the SOD file. It is filled in by submitReadData, not readDataGroups, and is sent
     * as "sod_str".
     */
    public static String sodData = "";
    /**
     * Set from the isDG2 argument of either entry method. readDataGroups and readDataGroup both
     * check it before reading DG2.
     */
    public static boolean withDg2;
    /**
     * Chooses the transport in performBac: true uses the IsoDep connection held by NfcTransceiver,
     * false uses CallbackCardService over AppConfig.readCardCallBack.
     */
    public static boolean nfcMode = true;
    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists. The
     * inner check stops two threads that both passed the outer check from each creating an
     * instance.
     */
    public static TravelCardReader getInstance() {
        if (instance == null) {
            synchronized (TravelCardReader.class) {
                if (instance == null) {
                    instance = new TravelCardReader();
                }
            }
        }
        return instance;
    }
    /**
     * NFC entry point. It validates inputs synchronously, connects to the tag on the calling
     * thread, and leaves DNS, BAC, reading and upload to a new thread. yyMMdd and expire must each
     * be six characters that InputValidator.checkDate accepts. Errors found before the thread
     * starts go to onFailed from the calling thread.
     */
    public void startNfcRead(Tag tag, String cardNo, String yyMMdd, String expire, boolean isDG2) {
        // Clears the previous read's result so a listener cannot see stale data from an earlier
        // document.
        if(AppConfig.readResult!=null){
            AppConfig.readResult=null;
        }
        // Resets the stop flag and records the start time before any check, so even a read that
        // fails validation has reset these values.
        AppConfig.stopped=false;
        AppConfig.nfcRead=true;
        AppConfig.startTime = System.currentTimeMillis();
        try {
            // When AppConfig is not ready, the error code it already holds is passed on unchanged.
            if (AppConfig.isReady()) {
                if (tag != null) {
                    // The first failing check wins. Any empty field gives -13008. A wrong length
                    // or a value rejected by InputValidator gives -13009. For example, yyMMdd
                    // "9901" passes the empty check, fails the length check (4 is not 6), and
                    // reports -13009.
                    if (TextUtils.isEmpty(cardNo)) {
                            onFailed(-13008);
                        } else if (TextUtils.isEmpty(yyMMdd)) {
                            onFailed(-13008);
                        } else if (TextUtils.isEmpty(expire)) {
                            onFailed(-13008);
                        } else if (yyMMdd.length() != 6) {
                            onFailed(-13009);
                        } else if (expire.length() != 6) {
                            onFailed(-13009);
                        } else if (!InputValidator.checkCardNo(cardNo)) {
                            onFailed(-13009);
                        } else if (!InputValidator.checkDate(yyMMdd)) {
                            onFailed(-13009);
                        } else if (!InputValidator.checkDate(expire)) {
                            onFailed(-13009);
                        } else {
                            // A non-null isoDep means a connection is already open. In that case
                            // the connection is closed and no read starts, and no callback fires,
                            // so a new tap or call is needed to begin reading.
                            if (NfcTransceiver.isoDep == null) {
                                boolean isISODEP = false;
                                onStart();
                                nfcMode = true;
                                EidLogger.logMessage("---------------开始读卡------------------", EidLogger.sequence);
                                withDg2 = isDG2;
                                // Only tags that list IsoDep among their technologies can carry
                                // the chip protocol that PassportService uses.
                                for (int i = 0; i < tag.getTechList().length; i++) {
                                    // 判断支持的Tag Tech是否包含IsoDep
                                    if (tag.getTechList()[i].equals(IsoDep.class.getName())) {
                                        isISODEP = true;
                                    }
                                }
                                if (isISODEP) {
                                    // Connects before the thread starts, so the worker can build
                                    // its CardService from NfcTransceiver.isoDep.
                                    NfcTransceiver.getInstance().connect(NfcType.NFC_ISO_DEP,tag);
                                    // A fresh request id for this read. Every server message from
                                    // this read uses it, including failure reports.
                                    AppConfig.reqId= DeviceIdBuilder.splitRequestId();
                                    // Hash of document number, birth date and expiry joined in
                                    // that order. It goes with every indexed request, whether the
                                    // read succeeds or fails.
                                    mrzHash = HashUtil.hash((cardNo + yyMMdd + expire).getBytes());
                                    // The worker thread is needed because the address lookup is
                                    // network work, which Android does not allow on the main
                                    // thread, and because card I/O blocks.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The server address is resolved once and cached in
                                            // AppConfig.serverIp. If resolution fails, the error
                                            // is -13010 and the address is set back to null, so
                                            // the next read tries again.
                                            if (TextUtils.isEmpty(AppConfig.serverIp)) {
                                                try {
                                                    AppConfig.serverIp = InetAddress.getByName(AppConfig.serverHost).getHostAddress();
                                                    AppConfig.errorCode = 0;
                                                } catch (UnknownHostException e) {
                                                    AppConfig.errorCode = -13010;
                                                    EidLogger.logException(e);
                                                    AppConfig.serverIp = null;
                                                    onFailed(AppConfig.errorCode);
                                                    return;
                                                }
                                            }
                                            // Everything after this point (BAC, reading and
                                            // sending) runs on this worker thread, so callbacks
                                            // from that stage arrive off the calling thread.
                                            performBac(cardNo, yyMMdd, expire);
                                        }
                                    }).start();
                                } else {
                                    // The tag lacks IsoDep. Note that onStart has already been
                                    // called by this point.
                                    onFailed(-93002);
                                }
                            } else {
                                NfcTransceiver.getInstance().close();
                            }
                        }
                } else {
                    // A null tag fails with -53006 before anything else is touched.
                    onFailed(-53006);
                }

            } else {
                onFailed(AppConfig.errorCode);
            }
        } catch (SecurityException e) {
            onFailed(-13002);
            EidLogger.logException(e);
        } catch (Exception e) {
            onFailed(-53001);
            EidLogger.logException(e);
        }
    }

    public static String mrzHash;

    /**
     * Callback entry point. It applies the same checks and error codes as startNfcRead, but needs
     * no tag. Card commands go through the callback, which is stored in AppConfig.readCardCallBack
     * before the readiness check. A null callback gives -53006.
     */
    public void startCallbackRead(VelteFenReadCardCallBack callback, String cardNo, String yyMMdd, String expire, boolean isDG2) {
        try {
            EidLogger.logMessage("readTravel 调用到了 callback"+callback, EidLogger.sequence);
            if(AppConfig.readResult!=null){
                AppConfig.readResult=null;
            }
            AppConfig.stopped=false;
            AppConfig.readCardCallBack=callback;
            AppConfig.startTime = System.currentTimeMillis();
            if (AppConfig.isReady()) {
                if (callback !=null){
                    if (TextUtils.isEmpty(cardNo)) {
                        onFailed(-13008);
                    } else if (TextUtils.isEmpty(yyMMdd)) {
                        onFailed(-13008);
                    } else if (TextUtils.isEmpty(expire)) {
                        onFailed(-13008);
                    } else if (yyMMdd.length() != 6) {
                        onFailed(-13009);
                    } else if (expire.length() != 6) {
                        onFailed(-13009);
                    } else if (!InputValidator.checkCardNo(cardNo)) {
                        onFailed(-13009);
                    } else if (!InputValidator.checkDate(yyMMdd)) {
                        onFailed(-13009);
                    } else if (!InputValidator.checkDate(expire)) {
                        onFailed(-13009);
                    } else {
                        // There is no existing-connection check here, unlike the NFC path: onStart
                        // fires as soon as validation passes.
                        onStart();
                        // False makes performBac build a CallbackCardService instead of using
                        // IsoDep.
                        nfcMode = false;
                        withDg2 = isDG2;
                        AppConfig.reqId= DeviceIdBuilder.splitRequestId();
                        mrzHash = HashUtil.hash((cardNo + yyMMdd + expire).getBytes());
                        // Same worker as in the NFC path: resolve and cache the server address
                        // once, then run performBac off the calling thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (TextUtils.isEmpty(AppConfig.serverIp)) {
                                    try {
                                        AppConfig.serverIp = InetAddress.getByName(AppConfig.serverHost).getHostAddress();
                                        AppConfig.errorCode = 0;
                                    } catch (UnknownHostException e) {
                                        AppConfig.errorCode = -13010;
                                        EidLogger.logException(e);
                                        AppConfig.serverIp = null;
                                        onFailed(AppConfig.errorCode);
                                        return;
                                    }
                                }
                                performBac(cardNo, yyMMdd, expire);
                            }
                        }).start();
                    }
                }else {
                    onFailed(-53006);
                }
            } else {
                onFailed(AppConfig.errorCode);
            }
        }catch (SecurityException e) {
            onFailed(-13002);
            EidLogger.logException(e);
        } catch (Exception e) {
            onFailed(-53001);
            EidLogger.logException(e);
        }
    }

    /**
     * Shared by performBac, readDataGroups, submitReadData and doActiveAuth. It must be opened and
     * BAC-authenticated before any file is read.
     */
    public static PassportService passportService;
    /**
     * Opens the chip session and authenticates with BAC. On success it continues into
     * readDataGroups on the same thread. The order open, select applet, BAC is required because
     * the chip grants no file access until BAC has set up secure messaging.
     */
    public final void performBac(String cardNo, String yyMMdd, String expire) {
        // Because it starts at 0, an exception thrown by sendIndexedRequest in the catch block
        // below still lets sendSecureData run.
        int reCode=0;
        try{
            EidLogger.logMessage(nfcMode?"travel_nfc模式":"travel_回调模式", EidLogger.sequence);
            // When AppConfig says the service is closed, no card access happens. The read is
            // reported as -53001 to the caller and, if possible, to the server.
            if (!AppConfig.isServiceClosed()) {
                CardService cardService = null;
                // The choice made by the entry method through nfcMode decides which transport
                // carries the APDUs.
                if (nfcMode) {
                    cardService = CardService.getInstance(NfcTransceiver.isoDep);
                } else {
                    cardService = new CallbackCardService(AppConfig.readCardCallBack);
                }
                passportService = new PassportService(cardService, 256, 239, true, false);
                passportService.open();
                passportService.sendSelectApplet(false);
                // JMRTD derives the BAC keys from document number, date of birth and date of
                // expiry, so wrong MRZ data makes doBAC throw and sends control to the catch
                // below.
                BACKey bacKey = new BACKey(cardNo, yyMMdd, expire);
                passportService.doBAC(bacKey);
                // readDataGroups catches its own exceptions and reports them through
                // reportFailure. So the catch in this method covers only opening, selection and
                // BAC.
                readDataGroups();
            }else {
                onFailed(-53001);
                // The server is told of the failure only when TcpClient.connect returns 0. The
                // socket is closed afterwards in either case.
                if (TcpClient.getInstance().connect() == 0) {
                    // Device id followed by padding sized from 32 minus its length. The same
                    // construction appears in every request this class sends.
                    String nonce= AppConfig.deviceId +HexCodec.makePadding(32-AppConfig.deviceId.length());
                    int sendCode= 0;
                    try {
                        // A segment count of 0 announces a report with no data. The failure code
                        // follows only if this request returns 0.
                        sendCode= BusinessDataHandler.getInstance().sendIndexedRequest(AppConfig.cid, AppConfig.reqId,nonce, System.currentTimeMillis(),0,mrzHash) ;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(sendCode == 0 ){
                        String result = TcpClient.getInstance().sendSecureData(-53001,"1");
                        EidLogger.logMessage("result"+result, EidLogger.logLevel);
                    }
                }
                TcpClient.getInstance().closeSocket();
            }
        } catch ( Exception e) {
            onFailed(-53001);
            EidLogger.logException(e);
            if (TcpClient.getInstance().connect() == 0) {
                String nonce= AppConfig.deviceId +HexCodec.makePadding(32-AppConfig.deviceId.length());
                try {
                    reCode= BusinessDataHandler.getInstance().sendIndexedRequest(AppConfig.cid, AppConfig.reqId,nonce, System.currentTimeMillis(),0,mrzHash) ;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if(reCode == 0 ){
                    String result = TcpClient.getInstance().sendSecureData(-53001,"1");
                    EidLogger.logMessage("result"+result, EidLogger.logLevel);
                }
            }
            TcpClient.getInstance().closeSocket();
        }
    }
    /**
     * Reads the SOD first, because its data-group hash table lists which groups the chip holds. It
     * then reads each listed group into the JSON and status objects and hands them to
     * submitReadData. Any exception in reading or submitting ends here in reportFailure, and then
     * no success is reported.
     */
    public final void readDataGroups() {
        JSONObject jsonObject = new JSONObject();
        JSONObject status = new JSONObject();
        try {
            // File id 0x011D is the one parsed here as the SOD. submitReadData reads the same id
            // again to send its raw bytes.
            short fid = (short) 0x011D;
            InputStream efSodIn = passportService.getInputStream(fid);
            SODFile sodFile = new SODFile(efSodIn);

            EidLogger.logMessage("  SODFile sodFile  "+sodFile.toString(), EidLogger.logLevel);

            // The keys of this map are the data-group numbers covered by the SOD, and they drive
            // the read loop below.
            Map<Integer, byte[]> dgHashses = sodFile.getDataGroupHashes();

            Set<Integer> sets = dgHashses.keySet();

            if ( sets !=null){
                List<Integer> dgs = new ArrayList<>();
                // Copied into a list so groups can be reordered. Apart from the two moved below,
                // groups keep the map's key iteration order.
                dgs.addAll(sets);
                // DG15 排在最前，其次 DG11
                if (dgs.contains(0x0B)){
                    for (int i = 0; i < dgs.size(); i++) {
                        // Unboxes the Integer for comparison, so this works for any group number.
                        // The loop removes only the first match.
                        if (dgs.get(i) == 0x0B){
                            dgs.remove(i);
                            break;
                        }
                    }
                    dgs.add(0,0x0B);
                }
                if (dgs.contains(0x0F)){
                    for (int i = 0; i < dgs.size(); i++) {
                        if (dgs.get(i) == 0x0F){
                            dgs.remove(i);
                            break;
                        }
                    }
                    dgs.add(0,0x0F);
                }
                EidLogger.logMessage("SODFile sodFile  "+dgs.toString(), EidLogger.logLevel);
                for (Integer key :dgs){
                    EidLogger.logMessage("  SODFile key  "+key+"  value "+ HexCodec.toHex(dgHashses.get(key)), EidLogger.logLevel);
                    // DG2 is skipped entirely when withDg2 is false, so neither "dg2_str" nor its
                    // status entry is added.
                    if (key.equals(0x02)&&!withDg2){
                    }else {
                        // If DG1 is empty, readDataGroup throws. That stops the loop before later
                        // groups and skips submission.
                        readDataGroup(key, jsonObject, status);
                    }
                }
            }
            EidLogger.logMessage(" sod json  all  "+jsonObject.toString(), EidLogger.logLevel);
            // The status map (group name to "1" or "0") is published before submission starts.
            AppConfig.readStatus=status;
            // Runs while the chip session is still open, because submitReadData reads the SOD
            // again and performs Active Authentication.
            submitReadData(jsonObject);
            if (efSodIn != null) {
                efSodIn.close();

            }
            // In callback mode there is no IsoDep connection, but close is still called.
            NfcTransceiver.getInstance().close();
        } catch ( Exception e) {
            EidLogger.logMessage( "Exception卡片移开",EidLogger.logLevel);
            EidLogger.logException(e);
            reportFailure();
        }
    }
    /**
     * Reads one data group as hex into its static field and into the JSON as "dgN_str", and
     * records "1" or "0" in status depending on whether the text is empty. Numbers outside 1 to 16
     * do nothing. The hex cases 0x01 to 0x09 and the decimal cases 10 to 16 together cover one
     * group each.
     */
    public final void readDataGroup(int key, JSONObject mJsonObject,JSONObject status ) throws JSONException, IOException {
            switch (key) {
                case 0x01:
                    dg1Data = readFileString(passportService, PassportService.EF_DG1);
                    mJsonObject.put("dg1_str",dg1Data);
                    if (!TextUtils.isEmpty(dg1Data)){
                        status.put("dg1_str","1");
                    }else {
                        status.put("dg1_str","0");
                    }
                    // DG1 is the only group whose emptiness aborts the whole read, through the
                    // IOException caught in readDataGroups.
                    if (TextUtils.isEmpty(dg1Data)) {
                        throw new IOException("DG1 empty");
                    }
                    break;
                case 0x02:
                    // Checked again here, so a direct call with key 2 still honours withDg2.
                    if(withDg2) {
                        dg2Data = readFileString(passportService, PassportService.EF_DG2);
                        mJsonObject.put("dg2_str",dg2Data);
                        if (!TextUtils.isEmpty(dg2Data)){
                            status.put("dg2_str","1");
                        }else {
                            status.put("dg2_str","0");
                        }
                        // An empty DG2 calls reportFailure, but the read does not stop: the method
                        // breaks normally and reading continues with the remaining groups.
                        if (TextUtils.isEmpty(dg2Data)) {
                            reportFailure();
                        }
                    }
                    break;
                case 0x03:
                    // DG3 to DG16 follow the same pattern. Empty content only sets status "0"; it
                    // neither throws nor reports.
                    dg3Data = readFileString(passportService, PassportService.EF_DG3);
                    mJsonObject.put("dg3_str", dg3Data);

                    if (!TextUtils.isEmpty(dg3Data)) {
                        status.put("dg3_str", "1");
                    } else {
                        status.put("dg3_str", "0");
                    }

                    break;
                case 0x04:
                    dg4Data = readFileString(passportService, PassportService.EF_DG4);
                    mJsonObject.put("dg4_str", dg4Data);

                    if (!TextUtils.isEmpty(dg4Data)) {
                        status.put("dg4_str", "1");
                    } else {
                        status.put("dg4_str", "0");
                    }

                    break;
                case 0x05:
                    dg5Data = readFileString(passportService, PassportService.EF_DG5);
                    mJsonObject.put("dg5_str", dg5Data);

                    if (!TextUtils.isEmpty(dg5Data)) {
                        status.put("dg5_str", "1");
                    } else {
                        status.put("dg5_str", "0");
                    }

                    break;
                case 0x06:
                    dg6Data = readFileString(passportService, PassportService.EF_DG6);
                    mJsonObject.put("dg6_str", dg6Data);

                    if (!TextUtils.isEmpty(dg6Data)) {
                        status.put("dg6_str", "1");
                    } else {
                        status.put("dg6_str", "0");
                    }

                    break;
                case 0x07:
                    dg7Data = readFileString(passportService, PassportService.EF_DG7);
                    mJsonObject.put("dg7_str", dg7Data);

                    if (!TextUtils.isEmpty(dg7Data)) {
                        status.put("dg7_str", "1");
                    } else {
                        status.put("dg7_str", "0");
                    }

                    break;
                case 0x08:
                    dg8Data = readFileString(passportService, PassportService.EF_DG8);
                    mJsonObject.put("dg8_str", dg8Data);

                    if (!TextUtils.isEmpty(dg8Data)) {
                        status.put("dg8_str", "1");
                    } else {
                        status.put("dg8_str", "0");
                    }

                    break;
                case 0x09:
                    dg9Data = readFileString(passportService, PassportService.EF_DG9);
                    mJsonObject.put("dg9_str", dg9Data);

                    if (!TextUtils.isEmpty(dg9Data)) {
                        status.put("dg9_str", "1");
                    } else {
                        status.put("dg9_str", "0");
                    }

                    break;
                case 10:
                    dg10Data = readFileString(passportService, PassportService.EF_DG10);
                    mJsonObject.put("dg10_str", dg10Data);

                    if (!TextUtils.isEmpty(dg10Data)) {
                        status.put("dg10_str", "1");
                    } else {
                        status.put("dg10_str", "0");
                    }

                    break;
                case 11:
                    dg11Data = readFileString(passportService, PassportService.EF_DG11);
                    mJsonObject.put("dg11_str", dg11Data);

                    if (!TextUtils.isEmpty(dg11Data)) {
                        status.put("dg11_str", "1");
                    } else {
                        status.put("dg11_str", "0");
                    }

                    break;
                case 12:
                    dg12Data = readFileString(passportService, PassportService.EF_DG12);
                    mJsonObject.put("dg12_str", dg12Data);

                    if (!TextUtils.isEmpty(dg12Data)) {
                        status.put("dg12_str", "1");
                    } else {
                        status.put("dg12_str", "0");
                    }

                    break;
                case 13:
                    dg13Data = readFileString(passportService, PassportService.EF_DG13);
                    mJsonObject.put("dg13_str", dg13Data);

                    if (!TextUtils.isEmpty(dg13Data)) {
                        status.put("dg13_str", "1");
                    } else {
                        status.put("dg13_str", "0");
                    }

                    break;
                case 14:
                    dg14Data = readFileString(passportService, PassportService.EF_DG14);
                    mJsonObject.put("dg14_str", dg14Data);

                    if (!TextUtils.isEmpty(dg14Data)) {
                        status.put("dg14_str", "1");
                    } else {
                        status.put("dg14_str", "0");
                    }

                    break;
                case 15:
                    dg15Data = readFileString(passportService, PassportService.EF_DG15);
                    mJsonObject.put("dg15_str", dg15Data);

                    if (!TextUtils.isEmpty(dg15Data)) {
                        status.put("dg15_str", "1");
                    } else {
                        status.put("dg15_str", "0");
                    }

                    break;
                case 16:
                    dg16Data = readFileString(passportService, PassportService.EF_DG16);
                    mJsonObject.put("dg16_str", dg16Data);
                    if (!TextUtils.isEmpty(dg16Data)) {
                        status.put("dg16_str", "1");
                    } else {
                        status.put("dg16_str", "0");
                    }
                    break;
            }

    }

    /**
     * Eight random bytes from SecureRandom form a new Active Authentication challenge on every
     * call. The challenge is sent together with the signature so the server can check it.
     */
    public final byte[] generateChallenge() {
        byte[] challenge = new byte[8];
        new SecureRandom().nextBytes(challenge);
        return  challenge;
    }

    /**
     * Completes the payload and sends it. It adds the SOD hex, cid, biz_time in milliseconds,
     * reqID (cid, reqId and padded device id joined), and check_sign holding the challenge and the
     * chip's signature. The transport then depends on AppConfig.httpReadTravel. Must run while the
     * chip session is open.
     */
    public final void submitReadData(JSONObject jsonObject) throws JSONException, IOException {
            short fid = (short) 0x011D;
            // readFileString returns "" if the chip refuses the read, so "sod_str" may be empty
            // without an exception.
            sodData = readFileString(passportService, fid);
            jsonObject.put("sod_str",sodData);
            jsonObject.put("cid", AppConfig.cid);
            jsonObject.put("biz_time",(System.currentTimeMillis()));
            String padding = HexCodec.makePadding(32- AppConfig.deviceId.length());
            String deviceReqid = AppConfig.deviceId +padding;

            jsonObject.put("reqID",AppConfig.cid+AppConfig.reqId+deviceReqid);
            byte[] challenge = generateChallenge();
            // A null public key is passed, so the response is collected here and only the server
            // checks it. A CardServiceException makes doActiveAuth return null.
            byte[] aaSignature = doActiveAuth(passportService,challenge,null);
            EidLogger.logMessage("  addStr  15 sign   "+aaSignature, EidLogger.logLevel);
            String challengeHex = HexCodec.toHex(challenge);
            String signatureHex = HexCodec.toHex(aaSignature);
            JSONObject checkSign = new JSONObject();
            checkSign.put("challenge",challengeHex);
            checkSign.put("signature",signatureHex);
            jsonObject.put("check_sign",checkSign);
            EidLogger.logMessage(" ~~~~~~~~~~~~ 读卡成功 json  ~~~~~~~ "+jsonObject.toString(), EidLogger.logLevel);

            // Captured once so both branches log the total network time from here, including the
            // asynchronous HTTP callback.
            long sendStart= System.currentTimeMillis();
            if(!AppConfig.httpReadTravel) {
                // Returns 999 when every chunk was acknowledged. Otherwise it returns a connect,
                // request or server error code, or -1.
                int reCode = sendEncryptedPayload(jsonObject.toString(),jsonObject);
                EidLogger.logMessage("旅行证件读取 网络传输总耗时: " + (System.currentTimeMillis() - sendStart) + "ms", EidLogger.logLevel);
                EidLogger.logMessage("~~~~~~~~~~~~~~TCP发送成功~~~~~~~~~~ " + reCode + "   treqID  " + AppConfig.travelReqId, EidLogger.logLevel);
                // The final result code is reported over the secure channel whether the upload
                // succeeded or not. After that, the socket and NFC are closed.
                String result = TcpClient.getInstance().sendSecureData(reCode, "1");
                EidLogger.logMessage("result:" + result, EidLogger.logLevel);
                TcpClient.getInstance().closeSocket();
                NfcTransceiver.getInstance().close();
                // Only a positive code counts as success. The result carries travelReqId, which
                // sendEncryptedPayload sets only after all chunks were acknowledged.
                if (reCode > 0) {
                    EidLogger.logMessage("---------------读卡成功------------------", EidLogger.sequence);
                    onSuccess(new VeltefenResult(AppConfig.travelReqId));
                } else {
                    EidLogger.logMessage("---------------读卡失败------------------ret=" + reCode, EidLogger.sequence);
                    onFailed(reCode);
                }
            }else {
                // HTTP path: sendFirstRequest performs both requests and ends in exactly one of
                // the listener's two methods.
                sendFirstRequest(jsonObject.toString(), jsonObject, new OnHttpTravelListener() {
                    @Override
                    public void onReadTravelSuccess(TravelIdentityBean travelIdentityBean) {
                        EidLogger.logMessage("旅行证件读取 网络传输总耗时: " + (System.currentTimeMillis() - sendStart) + "ms", EidLogger.logLevel);
                        // On HTTP success, 999 is uploaded over TCP, the same code the TCP path
                        // uses for success.
                        TcpClient.getInstance().uploadCardData(999,"1");
                        TcpClient.getInstance().closeSocket();
                        NfcTransceiver.getInstance().close();
                        EidLogger.logMessage("---------------读卡成功------------------", EidLogger.sequence);
                        EidLogger.logMessage( " businessData_reqid:"+AppConfig.reqId, EidLogger.logLevel);
                        // Without a resultInfo from the server, the bean is null and the result
                        // carries only the request id.
                        if (travelIdentityBean !=null){
                            onTravelSuccess(new VeltefenResult(AppConfig.reqId,travelIdentityBean));
                        }else {
                            onTravelSuccess(new VeltefenResult(AppConfig.reqId));
                        }
                    }
                    @Override
                    public void onTravelFailed(String s) {
                        EidLogger.logMessage("---------------读卡失败------------------ret=" + s, EidLogger.sequence);
                        String resultStr = s;
                        // Server error strings may use F in place of a minus sign. For example,
                        // "f53001" becomes "F53001" and then "-53001". Every F is replaced, and a
                        // string that still isn't an integer makes parseInt throw.
                        if (s.startsWith("F")||s.startsWith("f")){
                            resultStr = s.toUpperCase().replace("F","-");
                        }
                        onFailed(Integer.parseInt(resultStr));
                    }
                });
            }
    }
    /**
     * Set by sendFirstRequest and replaced in its first callback once reqID is rewritten. Shared
     * state, so concurrent requests would overwrite it.
     */
    public String hexPayload;// 当前发送数据的hex编码
    /**
     * Rebuilt before each use from the device id and its padding.
     */
    public String nonce;         // 拼接 reqID 用的 nonce
    /**
     * Sends the JSON as hex in encrypted chunks over one TCP connection. It first announces the
     * chunk count with sendIndexedRequest, then encrypts and sends each chunk, stopping at the
     * first error. It returns 999 on full success, -1 on an exception, otherwise the first
     * non-zero code from connect, the indexed request, the encryptor or the server.
     */
    public final int sendEncryptedPayload(String data,JSONObject jsonObject){
        EidLogger.logMessage(" tcpConn 16进制原串  length  " + data.length(), EidLogger.logLevel);
        // The chunk size is 2000 hex characters. For a hex length of 4500, num is 2 and the loop
        // sends [0,2000), [2000,4000) and [4000,4500): num+1 chunks in all.
        int resLen = 2000 * 1;
        String encryptStr = HexCodec.textToHex(data);
        int num = encryptStr.length() / resLen;
        int reCode = 0;
        EidLogger.logMessage(" tcpConn 16进制原串    " + encryptStr, EidLogger.logLevel);
        EidLogger.logMessage(" tcpConn length    " + encryptStr.length() + "   num  " + num, EidLogger.logLevel);
        try {
            reCode = TcpClient.getInstance().connect();
            if(reCode == 0) {
                String nonce= AppConfig.deviceId +HexCodec.makePadding(32-AppConfig.deviceId.length());
                // Passes num, which is one less than the number of chunks the loop sends.
                reCode=BusinessDataHandler.getInstance().sendIndexedRequest(AppConfig.cid, AppConfig.reqId,nonce, System.currentTimeMillis(),num,mrzHash);
                if (reCode == 0) {
                    String padding = HexCodec.makePadding(32 - AppConfig.deviceId.length());
                    String deviceReqid = AppConfig.deviceId + padding;
                    // Rewrites reqID with the same value submitReadData set, then encodes the JSON
                    // again. The loop splits this new hex string.
                    jsonObject.put("reqID", AppConfig.cid + AppConfig.reqId + deviceReqid);
                    String hexStr = HexCodec.textToHex(jsonObject.toString());
                    for (int i = 0; i < num+1; i++) {
                        String segment;
                        if (i == num) {
                            segment = hexStr.substring(i * resLen);
                        } else {
                            segment = hexStr.substring(i * resLen, (i + 1) * resLen);
                        }
                        EidLogger.logMessage("  tcpConn   encryptStr 原文 :" + segment, EidLogger.logLevel);
                        // Mode 1 with AppConfig.encryptKey. The result is hex ciphertext on
                        // success.
                        String resultStr = EIDReadCardJNI.getInstance().encryptJNI(segment, 1, AppConfig.encryptKey);
                        // A result shorter than 10 characters is taken as a numeric error code
                        // from the encryptor and returned as is.
                        if(resultStr.length() < 10){
                            return Integer.parseInt(resultStr);
                        }
                        EidLogger.logMessage(" tcpConn encryptStr "+ i  +" 输入 " + resultStr, EidLogger.logLevel);
                        // The ciphertext is sent as raw bytes. The reply string is "000000" when
                        // the server accepts the chunk.
                        resultStr = TcpClient.getInstance().sendAndReceive(HexCodec.fromHex(resultStr));
                        EidLogger.logMessage(" tcpConn encryptStr 输出  " + resultStr, EidLogger.logLevel);
                        if (!"000000".equals(resultStr)) {
                            // These two codes arrive without a sign and are given a minus here.
                            // Other codes may carry F as a sign, as in "F13005", which the next
                            // line turns into -13005.
                            if (resultStr.equals("22003") || resultStr.equals("20002")) {
                                resultStr = "-" + resultStr;
                            }
                            EidLogger.logMessage(" 错误码  resultStr  datas1 " + resultStr, EidLogger.logLevel);
                            return Integer.parseInt(resultStr.replaceAll("F", "-"));
                        }
                    }
                    EidLogger.logMessage(" 循环完成    reCode   " + reCode, EidLogger.logLevel);
                    // Set only after every chunk was acknowledged, so a partial upload leaves the
                    // previous travelReqId in place.
                    AppConfig.travelReqId = AppConfig.reqId;
                    reCode = 999;
                }
            }
        }catch (Exception e){
            EidLogger.logException(e);
            reCode = -1;
        }
        return reCode;
    }

    /**
     * 发送第一次请求并在回调中处理第二次请求
     */
    public final void sendFirstRequest(String data, JSONObject jsonObject, OnHttpTravelListener listener) {
        // Step one of the HTTP path sends the indexed request through sendAsyncRequest and, if the
        // reply has result "00", stores the token. Step two then posts the whole payload,
        // encrypted in one piece, through TravelDataSender. A successful step two decodes the
        // returned reqid and optional identity data. Every branch ends in
        // listener.onReadTravelSuccess or onTravelFailed.
        EidLogger.logMessage(" tcpConn 16进制原串  length  " + data.length(), EidLogger.logLevel);
        int resLen = 2000 * 1;
        hexPayload = HexCodec.textToHex(data);
        // The chunk count is computed the same way as in the TCP path and announced to the server,
        // although step two sends the payload unsplit.
        int num = hexPayload.length() / resLen;

        EidLogger.logMessage(" tcpConn 16进制原串    " + hexPayload, EidLogger.logLevel);
        EidLogger.logMessage(" tcpConn length    " + hexPayload.length() + "   num  " + num, EidLogger.logLevel);
        nonce=  AppConfig.deviceId + HexCodec.makePadding(32 - AppConfig.deviceId.length());

        // Both callbacks run on whatever thread sendAsyncRequest uses, so the listener is invoked
        // from there.
        BusinessDataHandler.getInstance().sendAsyncRequest(AppConfig.cid, AppConfig.reqId, nonce, System.currentTimeMillis(), num, mrzHash, new EidCallback() {
            @Override
            public void onSuccess(String url, String json) {
                EidLogger.logMessage("firstData_onSuccess" + json, EidLogger.logLevel);
                    TravelFirstRequest travelFirstResponse = null;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        travelFirstResponse = new TravelFirstRequest();
                        travelFirstResponse.setResult(jsonObject.optString("result"));
                        travelFirstResponse.setResult_detail(jsonObject.optString("result_detail"));
                        travelFirstResponse.setToken(jsonObject.optString("token"));
                    } catch (JSONException e) {
                    }
                    // "00" in result moves on. Any other result passes result_detail to the
                    // listener.
                    if (travelFirstResponse.getResult().equals("00")) {
                        String detail = travelFirstResponse.getResult_detail();
                        String token = travelFirstResponse.getToken();
                        // The token is saved to preferences and also sent with step two.
                        DeviceIdStore.putPreference(AppConfig.context,DeviceIdStore.tokenPrefKey, travelFirstResponse.getToken());
                        // A detail starting with "000000" carries data that handleDidFirstData
                        // processes before step two. Otherwise the detail is the failure passed to
                        // the listener.
                        if (!TextUtils.isEmpty(detail) && detail.startsWith("000000")) {
                            BusinessDataHandler.getInstance().handleDidFirstData(detail);
                            nonce=  AppConfig.deviceId + HexCodec.makePadding(32 - AppConfig.deviceId.length());
                            try {
                                EidLogger.logMessage(" businessData_reqid:"+ AppConfig.cid + AppConfig.reqId + nonce, EidLogger.logLevel);
                                // reqID is rebuilt after handleDidFirstData, so the payload
                                // carries whatever values AppConfig holds at this point.
                                jsonObject.put("reqID", AppConfig.cid + AppConfig.reqId + nonce);
                                hexPayload = HexCodec.textToHex(jsonObject.toString());
                            } catch (Exception e) {
                            }
                            // Unlike the TCP path, the whole hex payload is encrypted in one call
                            // and sent as one string.
                            String encryptStr = EIDReadCardJNI.getInstance().encryptJNI(hexPayload, 1,AppConfig.encryptKey);
                            EidLogger.logMessage("encryptStr  " + encryptStr, EidLogger.logLevel);
                            EidLogger.logMessage("encryptStr  length  " + encryptStr.length(), EidLogger.logLevel);
                            BusinessDataBean businessData = new BusinessDataBean();
                            businessData.setBusiness_data(encryptStr);
                            // Unlike the millisecond "biz_time" in the payload, this time is
                            // formatted by IdProvider.
                            businessData.setBiz_time(IdProvider.formatTime(System.currentTimeMillis()));
                            businessData.setFlag("01");
                            businessData.setToken(token);
                            businessData.setVersion("");
                            EidLogger.logMessage("businessData  data  " + businessData.toString(), EidLogger.logLevel);
                            TravelDataSender.sendBusinessData(businessData, new EidCallback() {
                                @Override
                                public void onSuccess(String url, String json) {
                                    EidLogger.logMessage(" businessData_onSuccess:" + json, EidLogger.logLevel);
                                    TravelIdentityBean travelIdentityBean = null;
                                    BusinessDataRequest businessDataRequest = null;
                                    try {
                                        JSONObject jsonObject = new JSONObject(json);
                                        businessDataRequest = new BusinessDataRequest();
                                        businessDataRequest.setResult(jsonObject.optString("result"));
                                        businessDataRequest.setResult_detail(jsonObject.optString("result_detail"));
                                        businessDataRequest.setReqid(jsonObject.optString("reqid"));
                                        if (!TextUtils.isEmpty(jsonObject.optString("picture1"))) {
                                            businessDataRequest.setPicture1(jsonObject.optString("picture1"));
                                        }
                                        if (!TextUtils.isEmpty(jsonObject.optString("picture2"))) {
                                            businessDataRequest.setPicture2(jsonObject.optString("picture2"));
                                        }
                                        if (!TextUtils.isEmpty(jsonObject.optString("resultInfo"))) {
                                            businessDataRequest.setResultInfo(jsonObject.optString("resultInfo"));
                                        }
                                    } catch (JSONException e) {
                                    }
                                    EidLogger.logMessage(" businessData_data:" + businessDataRequest, EidLogger.logLevel);
                                    // Only result "00" is decoded. The reqid arrives encrypted and
                                    // is decrypted with SM4DecryptJNI mode 0, then turned from
                                    // bytes into text through a hex round trip.
                                    if (businessDataRequest.getResult().equals("00")) {
                                        byte[] bytes = EIDReadCardJNI.getInstance().SM4DecryptJNI(businessDataRequest.getReqid(), 0);
                                        try {
                                            String reqid = HexCodec.hexToText(HexCodec.toHex(bytes));
                                            // When the flag is on and reqid is longer than 30
                                            // characters, tagAddress takes two characters:
                                            // positions 25 and 26 when cid has 7 characters,
                                            // otherwise positions 38 and 39.
                                            if (AppConfig.tagAddressEnabled&&!TextUtils.isEmpty(reqid)&&reqid.length()>30){
                                                if ( AppConfig.cid.length()  == 7){
                                                    AppConfig.tagAddress = reqid.substring(25,27);
                                                }else {
                                                    AppConfig.tagAddress = reqid.substring(38,40);
                                                }
                                                EidLogger.logMessage("tag_address"+ AppConfig.tagAddress, EidLogger.logLevel);
                                            }
                                            EidLogger.logMessage(" businessData_reqid:" + reqid, EidLogger.logLevel);
                                            String resultJson;
                                            // resultInfo is optional. When present, it is
                                            // decrypted the same way and parsed into a
                                            // TravelIdentityBean.
                                            if (!TextUtils.isEmpty(businessDataRequest.getResultInfo())) {
                                                byte[] resultInfobytes = EIDReadCardJNI.getInstance().SM4DecryptJNI(businessDataRequest.getResultInfo(), 0);
                                                resultJson = HexCodec.hexToText(HexCodec.toHex(resultInfobytes));
                                                EidLogger.logMessage(" businessData_resultData:" + resultJson, EidLogger.logLevel);
                                                JSONObject resultObj = null;
                                                try {
                                                    resultObj = new JSONObject(resultJson);
                                                    TravelIdentityBean.CheckMRTDBean checkMRTD = null;
                                                    travelIdentityBean = new TravelIdentityBean();
                                                    travelIdentityBean.setClassify(resultObj.optString("classify"));
                                                    travelIdentityBean.setIdType(resultObj.optString("idType"));
                                                    travelIdentityBean.setIdnum(resultObj.optString("idnum"));
                                                    travelIdentityBean.setEnName(resultObj.optString("enName"));
                                                    travelIdentityBean.setName(resultObj.optString("name"));
                                                    travelIdentityBean.setSex(resultObj.optString("sex"));
                                                    travelIdentityBean.setCountryCode(resultObj.optString("countryCode"));
                                                    travelIdentityBean.setNationality(resultObj.optString("Nationality"));
                                                    travelIdentityBean.setBirthDate(resultObj.optString("birthDate"));
                                                    travelIdentityBean.setBeginTime(resultObj.optString("beginTime"));
                                                    travelIdentityBean.setEndTime(resultObj.optString("endTime"));
                                                    travelIdentityBean.setSigningOrganization(resultObj.optString("signingOrganization"));
                                                    travelIdentityBean.setPersonalNumber(resultObj.optString("PersonalNumber"));
                                                    travelIdentityBean.setAddress(resultObj.optString("address"));
                                                    travelIdentityBean.setSigningTimes(resultObj.optString("signingTimes"));
                                                    travelIdentityBean.setOtherIdNum(resultObj.optString("otherIdNum"));
                                                    travelIdentityBean.setOtherName(resultObj.optString("otherName"));
                                                    travelIdentityBean.setMachineReadCode(resultObj.optString("MachineReadCode"));
                                                    travelIdentityBean.setSigningTimes(resultObj.optString("signingTimes"));
                                                    checkMRTD = new TravelIdentityBean.CheckMRTDBean();
                                                    // getJSONObject throws when checkMRTD is missing.
                                                    // The catch below then keeps the fields set so far,
                                                    // but leaves the bean without a checkMRTD.
                                                    JSONObject checkMRTDJson = resultObj.getJSONObject("checkMRTD");
                                                    checkMRTD.setResult_issuer(checkMRTDJson.optString("result_issuer"));
                                                    checkMRTD.setResult_paper(checkMRTDJson.optString("result_paper"));
                                                    checkMRTD.setResult_data(checkMRTDJson.optString("result_data"));
                                                    checkMRTD.setResult_chip(checkMRTDJson.optString("result_chip"));

                                                    travelIdentityBean.setCheckMRTD(checkMRTD);
                                                } catch (JSONException e) {
                                                }
                                                // When picture1 is present, it is decrypted and
                                                // Base64-encoded with flag 2 (NO_WRAP), and
                                                // picture2's string is appended. The joined text
                                                // then replaces picture1.
                                                String picture1Str = businessDataRequest.getPicture1();
                                                if (!TextUtils.isEmpty(picture1Str)){
                                                    byte[] picturebytes = EIDReadCardJNI.getInstance().SM4DecryptJNI(picture1Str,0);
                                                    businessDataRequest.setPicture1(Base64.encodeToString(picturebytes,2)+businessDataRequest.getPicture2());
                                                }
                                                travelIdentityBean.setPicture1(businessDataRequest.getPicture1());
                                                travelIdentityBean.setPicture2(businessDataRequest.getPicture2());
                                                // The cid prefix is removed from reqId. With a
                                                // 7-character cid, "ABCDEFG123" gives "123". Other
                                                // cid lengths leave AppConfig.reqId as it was.
                                                if ( AppConfig.cid.length()  == 7){
                                                    AppConfig.reqId = reqid.substring(7);
                                                }else if ( AppConfig.cid.length()  == 20){
                                                    AppConfig.reqId = reqid.substring(20);
                                                }
                                                listener.onReadTravelSuccess(travelIdentityBean);
                                            }else {
                                                if ( AppConfig.cid.length()  == 7){
                                                    AppConfig.reqId = reqid.substring(7);
                                                }else if ( AppConfig.cid.length()  == 20){
                                                    AppConfig.reqId = reqid.substring(20);
                                                }
                                                listener.onReadTravelSuccess(null);
                                            }
                                        } catch (Exception e) {
                                            EidLogger.logException(e);
                                            listener.onTravelFailed("-53001");
                                        }
                                    } else {
                                        // result_detail becomes the failure string, which the
                                        // listener in submitReadData turns into an integer.
                                        listener.onTravelFailed(businessDataRequest.getResult_detail());
                                    }
                                }

                                @Override
                                public void onFailed(String json) {
                                    listener.onTravelFailed(json);
                                }
                            });
                        } else {
                            listener.onTravelFailed(detail);
                        }
                    } else {
                        listener.onTravelFailed(travelFirstResponse.getResult_detail());
                    }

            }

            @Override
            public void onFailed(String json) {
                // A transport failure of step one reaches the listener with the raw failure text.
                listener.onTravelFailed(json);
            }
        });
    }

    /**
     * Performs Active Authentication with the given challenge and returns the chip's response
     * bytes. The file 0x010F stream is opened before the command and closed in finally. A
     * CardServiceException is logged and gives null; any other exception is logged and rethrown to
     * the caller.
     */
    public byte[] doActiveAuth(PassportService ps, byte[] challenge, PublicKey publicKey) throws IOException {
        InputStream efDG15InputStream = null;
        try {
            efDG15InputStream = ps.getInputStream((short) 0x010F);


            // With JMRTD's doAA, the two empty strings fill the digest and signature algorithm
            // name parameters. getResponse returns the chip's raw answer to the challenge.
            return ps.doAA(publicKey, "", "", challenge).getResponse();
        } catch (CardServiceException e) {
            EidLogger.logException(e);
        } catch (Exception e) {
            EidLogger.logException(e);

            throw e;
        } finally {
            if (efDG15InputStream != null) {
                efDG15InputStream.close();
            }
        }
        return null;
    }
    /**
     * Reports -93001 to the caller first, then tries to send the same code to the server: a
     * zero-count indexed request followed by sendSecureData. Every exception is swallowed, so this
     * method never throws. It is called both from readDataGroups and, for an empty DG2, from
     * readDataGroup.
     */
    public final void reportFailure() {
        try {
            onFailed(-93001);
            if (TcpClient.getInstance().connect() == 0) {
                String nonce= AppConfig.deviceId +HexCodec.makePadding(32-AppConfig.deviceId.length());
                int reCode= 0;
                try {
                    // If this throws, reCode stays 0 and sendSecureData still runs.
                    reCode= BusinessDataHandler.getInstance().sendIndexedRequest(AppConfig.cid, AppConfig.reqId,nonce, System.currentTimeMillis(),0,mrzHash) ;
                } catch (Exception e) {
                }
                if(reCode == 0 ){
                    String result = TcpClient.getInstance().sendSecureData(-93001,"1");
                    EidLogger.logMessage("result"+result, EidLogger.logLevel);
                }
            }
            TcpClient.getInstance().closeSocket();
        } catch (Exception e) {
        }
    }

    /**
     * Reads one chip file completely and returns it as hex text. A null stream or a
     * CardServiceException gives "" rather than an error, while other IOExceptions reach the
     * caller. Callers check for "" to tell that a file was not read.
     */
    public final String readFileString(PassportService service,
                                  short identifier) throws IOException {
        try {
            InputStream in = service.getInputStream(identifier);

            String result = HexCodec.streamToHex(in);
            // The stream is closed only on the normal path. On a CardServiceException it is left
            // to the card service.
            if (in != null) {
                in.close();
                return result;
            }
            return "";
        } catch (CardServiceException cse) {
            EidLogger.logException(cse);
            return "";
        }
    }

}
