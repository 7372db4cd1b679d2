/*
 * Adapts an external reader callback to the scuba CardService that jmrtd reads from. open and
 * close only flip the inherited session state. Each command APDU is passed as raw bytes to
 * transceiveTypeB, and the returned bytes are wrapped as the response.
 */
package com.veltefen.idocr.business;

import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;

import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;

/**
 * 经外接读卡器回调收发APDU的卡片服务，供jmrtd读取旅行证件
 */
public class CallbackCardService extends CardService {
    public VelteFenReadCardCallBack callBack;

    public CallbackCardService(VelteFenReadCardCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void open() {
        state = SESSION_STARTED_STATE;
    }

    @Override
    public boolean isOpen() {
        return state == SESSION_STARTED_STATE;
    }

    @Override
    public ResponseAPDU transmit(CommandAPDU commandAPDU) throws CardServiceException {
        // Any failure from the callback, checked or runtime, is rethrown as CardServiceException
        // carrying only its message, so isConnectionLost reports it as a lost connection.
        try {
            return new ResponseAPDU(callBack.transceiveTypeB(commandAPDU.getBytes()));
        } catch (Exception e) {
            throw new CardServiceException(e.getMessage());
        }
    }

    @Override
    public byte[] getATR() {
        return null;
    }

    @Override
    public void close() {
        state = SESSION_STOPPED_STATE;
    }

    @Override
    public boolean isConnectionLost(Exception e) {
        return e instanceof CardServiceException;
    }
}
