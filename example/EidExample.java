/*
 * Runs the Robolectric test class Run from a plain main method and exits with 0 or 1 by its
 * outcome. Each SDK call reports through a listener, and every listener answer ends in print,
 * which sets the shared done flag. await polls that flag while idling the main looper, so each
 * call is followed by await before the next one starts. The server lives for the whole run and
 * keeps what the remote read and the travel read sent it, which the run prints afterwards.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONWriter;
import com.veltefen.idocr.business.EidSdkImpl;
import com.veltefen.idocr.sdk.bean.VeltefenInitParams;
import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.idocr.sdk.listener.OnEidInitListener;
import com.veltefen.idocr.sdk.listener.OnEidOpenListener;
import com.veltefen.idocr.sdk.listener.OnGetEidStatusListener;
import com.veltefen.idocr.sdk.listener.OnGetResultListener;
import com.veltefen.server.EidServer;
import com.veltefen.server.IdCard;
import com.veltefen.server.NfcReader;
import com.veltefen.server.TravelChip;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;

import javax.imageio.ImageIO;

import io.dcloud.PandoraEntry;

/**
 * The eID SDK's example, run by mvn -q test-compile exec:exec -Dmain=EidExample: a host activity under Robolectric
 * inits the SDK against the loopback eID server stand-in, reads a made ID card through a reader callback (by the
 * eID server, and by the HTTP remote read) and through a mock NFC tag, reads a made travel document (an ePassport
 * chip) through a reader callback by the eID server, asks and opens the eID, and SM4-encrypts a text, printing each answer.
 */
public class EidExample {
    public static void main(String[] args) {
        // Failures go to stderr with full traces, and the exit code lets a shell or build step see
        // whether run threw.
        Result result = new JUnitCore().run(Run.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Handshake between print and await: any listener answer sets it, and await clears it once
     * seen.
     */
    private static boolean done;

    /** Lets the SDK's threads and the main looper run until an answer came. */
    private static void await() throws InterruptedException {
        // Gives up after 1000 rounds of about 10 ms, roughly ten seconds, without failing, so a
        // call that never answers just lets the next step start.
        for (int i = 0; i < 1000 && !done; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Cleared here so the next await waits for its own answer rather than seeing the previous
        // one; after a timeout it is already false.
        done = false;
    }

    private static void print(String job, String answer) {
        System.out.println(job + ": " + answer);
        // await's loop sees this on its next check and returns.
        done = true;
    }

    /**
     * Every line is tagged with job; onStart only logs and does not end the wait, and onApdu does
     * nothing.
     */
    private static OnGetResultListener listener(String job) {
        return new OnGetResultListener() {
            public void onStart() {
                System.out.println(job + ": onStart");
            }

            public void onApdu() {
            }

            public void onSuccess(VeltefenResult result) {
                // FieldBased makes fastjson2 serialize the result by its fields rather than its
                // getters.
                print(job, "onSuccess " + JSON.toJSONString(result, JSONWriter.Feature.FieldBased));
            }

            public void onFailed(int code, String message, String reqId) {
                print(job, "onFailed " + code + " " + message + " " + reqId);
            }
        };
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            // setup drives the activity through create, start and resume, so it can serve as the
            // SDK's host and as the NFC target below.
            Activity activity = Robolectric.buildActivity(PandoraEntry.class).setup().get();
            // The same card object is read three times below: through the callback read, through
            // the remote HTTP read, and from the NFC tag.
            IdCard card = new IdCard(IdCard.text("张三", "1", "01", "19900101", "北京市东城区示例路1号", "110101199001011234",
                    "北京市公安局东城分局", "20200101", "20400101"), new byte[1024]);
            // Loopback address, so the SDK reaches the server running in this same process.
            String ip = InetAddress.getLoopbackAddress().getHostAddress();
            EidSdkImpl sdk = EidSdkImpl.getInstance();
            // try-with-resources closes the server after the last call, and also when any step
            // throws.
            try (EidServer server = new EidServer()) {
                OnEidInitListener init = new OnEidInitListener() {
                    public void onSuccess() {
                        print("init", "onSuccess");
                    }

                    public void onFailed(int code) {
                        print("init", "onFailed " + code);
                    }
                };
                // The first init goes to port 0 and the second to the server's TCP port; each
                // answer is printed before the next step.
                sdk.init(new VeltefenInitParams(activity, "A123456", ip, 0, 1), init);
                await();
                sdk.init(new VeltefenInitParams(activity, "A123456", ip, server.tcpPort(), 1), init);
                await();
                sdk.setGetDataFromSdk(true);
                sdk.setNeedAddress(true);

                sdk.readIDCard(activity, 1, card, listener("readIDCard"));
                await();
                // The remote read goes to the server's HTTP port rather than its TCP port, and
                // server.reads then shows what the server recorded.
                sdk.readIDCard_private(activity, "http://" + ip + ":" + server.httpPort(), 1, card, listener("readIDCard_private"));
                await();
                System.out.println("remote read kept by the server: " + server.reads);

                // the phone's NFC on, the card held to it, its tag dispatched to the activity
                shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
                shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
                NfcReader.put(card);
                // Mock NFC-B tag with a 4-byte id and an empty extras bundle, put into an
                // ACTION_TECH_DISCOVERED intent the way the system dispatches a tag.
                Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.NFC_B}, new Bundle[]{new Bundle()}, 0);
                sdk.readIDCard(activity, new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag), listener("readIDCard by NFC"));
                await();

                // Encodes a blank 24x32 RGB image as JPEG bytes for the chip's face image.
                ByteArrayOutputStream face = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(24, 32, BufferedImage.TYPE_INT_RGB), "jpg", face);
                TravelChip chip = new TravelChip("E12345678", "ZHANG", "SAN", "CHN", "M", "900101", "300101", face.toByteArray());
                // The document number and the two six-digit dates match those given to the chip,
                // since a travel chip's access key is drawn from them.
                sdk.readTravel(activity, chip, "E12345678", "900101", "300101", false, listener("readTravel"));
                await();
                // get(0) needs the travel read to have reached the server; if it did not, this
                // throws and the run fails.
                System.out.println("travel DG1 kept by the server: " + server.travels.get(0).getString("dg1_str"));

                OnGetEidStatusListener status = new OnGetEidStatusListener() {
                    public void isOpened() {
                        print("eidIsOpen", "isOpened");
                    }

                    public void onFailed(String message) {
                        print("eidIsOpen", "onFailed " + message);
                    }
                };
                // Status is asked before and after eidToOpen with the same listener, so the two
                // printed lines show any change the open made.
                sdk.eidIsOpen(activity, status);
                await();
                sdk.eidToOpen(new OnEidOpenListener() {
                    public void onSuccess() {
                        print("eidToOpen", "onSuccess");
                    }

                    public void onFailed(String message) {
                        print("eidToOpen", "onFailed " + message);
                    }
                });
                await();
                sdk.eidIsOpen(activity, status);
                await();

                // sm4Encrypt returns its result directly, with no listener and no await.
                System.out.println("sm4Encrypt: " + sdk.sm4Encrypt("示例文本 sample text"));
            }
        }
    }
}
