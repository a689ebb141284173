package com.brinofen.dispatcher;

import com.brinofen.exception.HiException;
import com.brinofen.message.HiMessage;
import com.brinofen.util.HiICSProperty;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;

/**
 * Stand-in for the host platform's default JMS sender: it sends the message on the queue of the
 * setting ics.jms.queue, through the factory of ics.jms.factory, both looked up in the default
 * JNDI context.
 */
public class HiJMSProcess {

    public static void sendMessage(HiMessage msg) throws HiException {
        try {
            InitialContext context = new InitialContext();
            QueueConnectionFactory qcf = (QueueConnectionFactory) context
                    .lookup(HiICSProperty.getProperty("ics.jms.factory"));
            Queue queue = (Queue) context.lookup(HiICSProperty.getProperty("ics.jms.queue"));
            QueueConnection qc = qcf.createQueueConnection();
            try {
                QueueSession qs = qc.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
                qs.createSender(queue).send(qs.createObjectMessage(msg));
            } finally {
                qc.close();
            }
        } catch (Exception e) {
            throw new HiException("212006", "JMS", e);
        }
    }
}
