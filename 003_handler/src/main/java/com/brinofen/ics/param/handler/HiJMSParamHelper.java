/*
 * Sends a message either through a queue sender set up for a given server and transaction, or
 * through the default dispatcher path. The set-up senders come from the __JMS_PARA parameter,
 * which maps objSvr + "." + txnCod keys to objects holding a QueueSession and a QueueSender.
 */
package com.brinofen.ics.param.handler;

import com.brinofen.dispatcher.HiJMSProcess;
import com.brinofen.exception.HiException;
import com.brinofen.ics.datafmt.json.HiJSONObject;
import com.brinofen.ics.param.info.HiParamMain;
import com.brinofen.message.HiMessage;

import javax.jms.ObjectMessage;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

public class HiJMSParamHelper {

	public static void sendMessage(HiMessage sendMsg, QueueSession qs,
			QueueSender qsend) throws HiException {
		try {
			ObjectMessage msg = qs.createObjectMessage(sendMsg);
			qsend.send(msg); // 发送消息
		} catch (Exception e) {
			// Any failure in creating or sending the message is wrapped with code 212006.
			throw new HiException("212006", "JMS", e);
		}
	}

	public static void sendMessage(String objSvr, String txnCod, HiMessage msg)
			throws HiException {
		HiJSONObject jmsObjs = HiParamMain.getInstance().getParam(
				"__JMS_PARA");
		HiJSONObject jmsObj = null;
		if (jmsObjs != null) {
			jmsObj = (HiJSONObject) jmsObjs.get(objSvr + "."
					+ txnCod);
		}
		if (jmsObj == null) {
			HiJMSProcess.sendMessage(msg);
		} else {
			QueueSession qs = (QueueSession) jmsObj.get("QueueSession");
			QueueSender qsend = (QueueSender) jmsObj.get("QueueSender");
			sendMessage(msg, qs, qsend);
		}
	}

}
