/*
 * Stand-in for scuba-sc-android's IsoDepCardService (not served), which scuba's CardService.getInstance(isoDep) finds by
 * name: the card service over an NFC IsoDep tag, its APDUs sent with the tag's transceive.
 */
package net.sf.scuba.smartcards;

import android.nfc.tech.IsoDep;

import com.veltefen.idocr.business.CallbackCardService;

public class IsoDepCardService extends CallbackCardService {
    public IsoDepCardService(IsoDep isoDep) {
        super(isoDep::transceive);
    }
}
