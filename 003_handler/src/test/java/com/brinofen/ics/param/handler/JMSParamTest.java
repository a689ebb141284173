/*
 * Tests HiJMSParamLoadHandler and HiJMSParamHelper against an embedded in-VM ActiveMQ broker,
 * using jms.xml in the work directory. Each Item maps a SERVER.TX name to a queue, optionally with
 * its own factory and provider url. The handler loads the file and activates it under __JMS_PARA,
 * and sendMessage routes by server and transaction, falling back to the ics.jms.queue queue.
 * Rewriting the file makes isNeedLoad true again, and a reload replaces the old entries and closes
 * their senders, which a separate consumer connection here verifies by reading the queues.
 */
package com.brinofen.ics.param.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.brinofen.exception.HiException;
import com.brinofen.ics.datafmt.json.HiJSONObject;
import com.brinofen.ics.param.info.HiParamMain;
import com.brinofen.message.HiMessage;
import com.brinofen.util.HiICSProperty;

import java.io.File;
import java.io.FileWriter;

import javax.jms.Connection;
import javax.jms.ObjectMessage;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.Broker;
import org.apache.activemq.broker.BrokerRegistry;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class JMSParamTest {
    private static final File FILE = new File(HiICSProperty.getWorkDir(), "jms.xml");
    private static Connection consumer;

    @BeforeClass
    public static void broker() throws Exception {
        // These are the default factory and fallback queue names; the dynamicQueues/ prefix names
        // a queue created on demand through the ActiveMQ JNDI context.
        System.setProperty("ics.jms.factory", "QueueConnectionFactory");
        System.setProperty("ics.jms.queue", "dynamicQueues/ICS.DEFAULT");
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://localhost?broker.persistent=false&broker.useJmx=false");
        // Trusting all packages lets ObjectMessage payloads holding HiMessage be deserialized.
        factory.setTrustAllPackages(true);
        consumer = factory.createConnection();
        consumer.start();
    }

    @AfterClass
    public static void close() throws Exception {
        consumer.close();
    }

    private static void write(String items) throws Exception {
        long before = FILE.lastModified();
        FileWriter w = new FileWriter(FILE);
        w.write("<JMS>" + items + "</JMS>");
        w.close();
        // lastModified is pushed at least 2000 ms past its old value, so a rewrite within the same
        // timestamp tick still counts as a change for isNeedLoad.
        FILE.setLastModified(Math.max(before + 2000, FILE.lastModified()));
    }

    private static String receive(String queue) throws Exception {
        Session s = consumer.createSession(false, Session.AUTO_ACKNOWLEDGE);
        // The queue is named directly on the broker, without the dynamicQueues/ prefix, and the
        // receive waits up to 5000 ms.
        ObjectMessage m = (ObjectMessage) s.createConsumer(s.createQueue(queue)).receive(5000);
        s.close();
        return (String) ((HiMessage) m.getObject()).getBody();
    }

    private static HiMessage message(String body) {
        HiMessage msg = new HiMessage("SVR", "PLTIN0");
        msg.setBody(body);
        return msg;
    }

    @Test
    public void queuesLoadFromTheFileAndCarryMessages() throws Exception {
        write("<Item name='SVR.TX01' queueName='dynamicQueues/Q.TX01'/>"
                + "<Item name='SVR.TX02' queueName='dynamicQueues/Q.TX02' factoryName='ConnectionFactory'"
                + " providerUrl='vm://localhost?broker.persistent=false'/>");
        HiJMSParamLoadHandler handler = new HiJMSParamLoadHandler();
        handler.setName("__JMS_PARA");
        handler.setFilename("jms.xml");
        handler.setFactoryName("QueueConnectionFactory");
        // isNeedLoad is true before the first load and becomes false after load and doActive.
        assertTrue(handler.isNeedLoad(1));
        handler.load(null);
        handler.doActive(null);
        assertFalse(handler.isNeedLoad(1));

        HiJMSParamHelper.sendMessage("SVR", "TX01", message("one"));
        assertEquals("one", receive("Q.TX01"));
        HiJMSParamHelper.sendMessage("SVR", "TX02", message("two"));
        assertEquals("two", receive("Q.TX02"));
        // TX09 has no Item, so its message is expected on the fallback queue ICS.DEFAULT.
        HiJMSParamHelper.sendMessage("SVR", "TX09", message("default"));
        assertEquals("default", receive("ICS.DEFAULT"));

        // old keeps the TX01 entry from before the reload, including its QueueSession and
        // QueueSender.
        HiJSONObject old = HiParamMain.getInstance().getParam("__JMS_PARA").getJSONObject("SVR.TX01");
        write("<Item name='SVR.TX01' queueName='dynamicQueues/Q.NEW'/>");
        assertTrue(handler.isNeedLoad(1));
        handler.load(null);
        handler.doActive(null);
        HiJSONObject param = HiParamMain.getInstance().getParam("__JMS_PARA");
        // The reload drops TX02 because the new file no longer lists it.
        assertNull(param.get("SVR.TX02"));
        HiJMSParamHelper.sendMessage("SVR", "TX01", message("new"));
        assertEquals("new", receive("Q.NEW"));
        // Sending through the old session and sender is expected to fail with 212006, showing that
        // the reload closed them.
        assertTrue(assertThrows("old sender still open", HiException.class,
                () -> HiJMSParamHelper.sendMessage(message("closed"), (QueueSession) old.get("QueueSession"),
                        (QueueSender) old.get("QueueSender"))).getMessage().startsWith("212006"));
    }

    @Test
    public void badItemsAndMissingFilesFail() throws Exception {
        HiJMSParamLoadHandler handler = new HiJMSParamLoadHandler();
        handler.setFilename("jms.xml");
        write("<Item name='SVR.TX01'/>");
        // An Item without a queueName fails the load with 213307.
        assertTrue(assertThrows(HiException.class, () -> handler.load(null)).getMessage().startsWith("213307"));
        Broker broker = BrokerRegistry.getInstance().lookup("localhost").getBroker();
        // The client count is taken before a load that fails partway with 212009 on the unknown
        // factory None. After the failure the count must match, so the connection already opened
        // for TX01 is closed again.
        int clients = broker.getClients().length;
        write("<Item name='SVR.TX01' queueName='dynamicQueues/Q.TX01' factoryName='QueueConnectionFactory'/>"
                + "<Item name='SVR.TX02' queueName='Q' factoryName='None'/>");
        assertTrue(assertThrows(HiException.class, () -> handler.load(null)).getMessage().startsWith("212009"));
        assertEquals("connected items closed", clients, broker.getClients().length);
        handler.setFilename("none.xml");
        // A missing file still reports a need to load, and the load then fails with 212004.
        assertTrue(handler.isNeedLoad(1));
        assertTrue(assertThrows(HiException.class, () -> handler.load(null)).getMessage().startsWith("212004"));
    }
}
