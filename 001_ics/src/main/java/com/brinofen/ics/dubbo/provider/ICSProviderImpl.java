/*
 * Serves one remote request by wrapping the incoming string in a HiMessage for one server and
 * transaction code, routing it synchronously through HiRouterOut and returning the reply body as a
 * string. The instance fields svrNam, txnCod and msgTyp shape every outgoing message, and
 * exceptionMsg is what the caller gets back when routing fails.
 */
package com.brinofen.ics.dubbo.provider;

import com.brinofen.dispatcher.HiRouterOut;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.util.HiByteBuffer;

public class ICSProviderImpl implements ICSProvider
{
    private static Logger log = HiLog.getLogger("dubbo.trc");
    
    private String svrNam;
    private String txnCod;
    private String msgTyp = "PLTIN0";
    private String exceptionMsg = "";
    
    /**
     * Leaves svrNam and txnCod null until the setters fill them; both feed the log prefix and the
     * SDT and STC head items.
     */
    public ICSProviderImpl(){} 
    public ICSProviderImpl(String svrNam,String txnCod) {
        this.svrNam = svrNam;
        this.txnCod = txnCod;
    }
    /**
     * @return the svrNam
     */
    public String getSvrNam() {
        return svrNam;
    }
    /**
     * @param svrNam the svrNam to set
     */
    public void setSvrNam(String svrNam) {
        this.svrNam = svrNam;
    }
    /**
     * @return the txnCod
     */
    public String getTxnCod() {
        return txnCod;
    }
    /**
     * @param txnCod the txnCod to set
     */
    public void setTxnCod(String txnCod) {
        this.txnCod = txnCod;
    }
    /**
     * @return the msgTyp
     */
    public String getMsgTyp() {
        return msgTyp;
    }
    /**
     * @param msgTyp the msgTyp to set
     */
    public void setMsgTyp(String msgTyp) {
        this.msgTyp = msgTyp;
    }
    /**
     * @return the exceptionMsg
     */
    public String getExceptionMsg() {
        return exceptionMsg;
    }
    /**
     * @param exceptionMsg the exceptionMsg to set
     */
    public void setExceptionMsg(String exceptionMsg) {
        this.exceptionMsg = exceptionMsg;
    }
    public String execute(String data) {
        if (log.isInfoEnabled()) {
            log.info(svrNam+"."+txnCod + "; recv data:[" + data + "]");
        }
        
        // The head items name the target server and transaction, mark the message as a request,
        // stamp it with the current epoch milliseconds and declare a plain-text body.
        HiMessage msg = new HiMessage(svrNam,msgTyp);
        
        msg.setHeadItem("SDT", svrNam);
        msg.setHeadItem("STC", txnCod);
        msg.setHeadItem("SCH", "rq");
        msg.setHeadItem("STM", Long.valueOf(System.currentTimeMillis()));
        msg.setHeadItem("ECT","text/plain");
        
        HiByteBuffer buf= new HiByteBuffer();
        buf.append(data);
        msg.setBody(buf);
        
        // The context is installed as the current one, with this message as its current message,
        // before the routing call.
        HiMessageContext ctx = new HiMessageContext();
        ctx.setCurrentMsg(msg);
        HiMessageContext.setCurrentMessageContext(ctx);

        try {
            msg = HiRouterOut.syncProcess(msg);
            buf = (HiByteBuffer)msg.getBody();
            data = buf.toString();
        } catch (Exception e) {
            log.error(svrNam+"."+txnCod + " failure", e);
            data = exceptionMsg;
        }
        if (log.isInfoEnabled()) {
            log.info(svrNam+"."+txnCod + "; send data:[" + data + "]");
        }
        return data;
    }
}
