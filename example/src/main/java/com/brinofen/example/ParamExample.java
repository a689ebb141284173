/*
 * Loads the tables of a SQL script, then runs five parameter handlers through the parameter
 * service's sequence: name, isNeedLoad check, load, doActive. The doActive step publishes the
 * loaded values under that name in the HiParamMain store, and each published value is read back
 * from there and printed. Last, one message goes out through HiJMSParamHelper and is read back
 * from a queue of the in-JVM ActiveMQ broker.
 */
package com.brinofen.example;

import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.ics.param.handler.HiFieldHelpParamHandler;
import com.brinofen.ics.param.handler.HiFlowCtrlLoadHandler;
import com.brinofen.ics.param.handler.HiGroupParamHandler;
import com.brinofen.ics.param.handler.HiJMSParamHelper;
import com.brinofen.ics.param.handler.HiJMSParamLoadHandler;
import com.brinofen.ics.param.handler.HiMultiSQLParamHandler;
import com.brinofen.ics.param.info.HiAbstractHandler;
import com.brinofen.ics.param.info.HiParamMain;
import com.brinofen.message.HiMessage;
import com.brinofen.util.HiICSProperty;

import javax.jms.Connection;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * The parameter service's part: loads the tables of a SQL script in HWORKDIR into the database of
 * the setting ics.db.url, configures the parameter handlers on them and on a JMS XML in HWORKDIR,
 * loads and activates each, prints what each published, and sends one message through
 * HiJMSParamHelper, printing what arrived.
 * Arguments: sqlScript jmsXml
 */
public class ParamExample {

    public static void main(String[] args) throws Exception {
        HiDataBaseUtil db = new HiDataBaseUtil(HiICSProperty.getProperty("ics.db.url"));
        // RUNSCRIPT FROM is H2's command to run a script file; with HWORKDIR unset and args[0]
        // tables.sql the path is ./tables.sql, and the null argument array means nothing is bound.
        db.execUpdateBind("RUNSCRIPT FROM '" + HiICSProperty.getWorkDir() + "/" + args[0] + "'", null);
        // The connection has auto-commit off, so the loaded rows stay in this transaction until
        // this commit.
        db.commit();

        HiMultiSQLParamHandler multi = new HiMultiSQLParamHandler();
        multi.setKeyNam("TXN_COD");
        multi.setSqlCmd("SELECT * FROM TXNPARAM");
        HiGroupParamHandler group = new HiGroupParamHandler();
        group.setGrpKey("GRP");
        group.setKeyNam("TXN_COD");
        group.setSqlCmd("SELECT * FROM TXNPARAM");
        HiFieldHelpParamHandler help = new HiFieldHelpParamHandler();
        help.setKeyNam("GRP");
        help.setValueKey("TXN_COD");
        help.setSqlCmd("SELECT * FROM TXNPARAM");
        HiFlowCtrlLoadHandler flow = new HiFlowCtrlLoadHandler();
        flow.setKeyNam("FKEY");
        // FKEY joins three columns with '|', so REG_ID R1, NOD_ID N1 and TX_COD TX001 give the key
        // R1|N1|TX001.
        flow.setSqlCmd("SELECT REG_ID||'|'||NOD_ID||'|'||TX_COD FKEY, F.* FROM FLOWCTL F WHERE REG_ID=? AND NOD_ID=?");
        HiJMSParamLoadHandler jms = new HiJMSParamLoadHandler();
        jms.setFilename(args[1]);
        jms.setFactoryName("QueueConnectionFactory");

        // names[i] is the store key of handlers[i], so both arrays must keep the same order.
        String[] names = { "TXN_PARA", "TXN_GROUP", "TXN_HELP", "FLOW_CTRL", "__JMS_PARA" };
        HiAbstractHandler[] handlers = { multi, group, help, flow, jms };
        for (int i = 0; i < handlers.length; i++) {
            handlers[i].setName(names[i]);
            // A count of 0 means no checks have been made so far.
            if (handlers[i].isNeedLoad(0)) {
                handlers[i].load(null);
                handlers[i].doActive(null);
            }
            // Prints null when the handler published nothing under its name.
            System.out.println(names[i] + " = " + HiParamMain.getInstance().getParam(names[i]));
        }

        HiMessage msg = new HiMessage("PAYSVR", "PLTIN0");
        msg.setBody("hello over JMS");
        HiJMSParamHelper.sendMessage("PAYSVR", "TX001", msg);
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://localhost");
        // ActiveMQ deserializes ObjectMessage payloads only from trusted packages; this lets
        // getObject rebuild the HiMessage.
        factory.setTrustAllPackages(true);
        Connection conn = factory.createConnection();
        // JMS delivers nothing to consumers until the connection is started.
        conn.start();
        Session session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
        // Waits at most 5000 ms; with no message by then, receive returns null.
        ObjectMessage received = (ObjectMessage) session.createConsumer(session.createQueue("PAYSVR.TX001")).receive(5000);
        System.out.println("arrived on PAYSVR.TX001: " + ((HiMessage) received.getObject()).getBody());
        conn.close();
        System.exit(0);
    }
}
