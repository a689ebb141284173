/*
 * Builds JMS queue senders from an XML file in the work directory and publishes them as a
 * parameter in paramCtx. load reads each Item element, opens a connection, session and sender for
 * each item into valueObj, and records the file time. doActive then swaps the new set into
 * paramCtx and closes every connection of the set it replaced. A failure during load closes
 * whatever that load already opened, so no half-built set remains in valueObj.
 */
package com.brinofen.ics.param.handler;

import com.brinofen.exception.HiException;
import com.brinofen.ics.datafmt.json.HiJSONObject;
import com.brinofen.ics.param.info.HiAbstractHandler;
import com.brinofen.message.HiETF;
import com.brinofen.parse.HiPretreatment01;
import com.brinofen.util.HiICSProperty;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class HiJMSParamLoadHandler extends HiAbstractHandler {

	/**
	 * Used only when an item gives a providerUrl. Otherwise the InitialContext is built from an
	 * empty environment.
	 */
	private static final String JNDI_FACTORY = "weblogic.jndi.WLInitialContextFactory";

	private String filename;

	/**
	 * Fallback connection factory JNDI name for items without their own factoryName attribute.
	 */
	private String factoryName;

	/**
	 * Modification time of the file at the last successful load. -1 sorts below any file time, so
	 * the first check always asks for a load.
	 */
	private long lastLoadTime = -1;

	@Override
	public boolean isNeedLoad(int count) {
		File f = new File(HiICSProperty.getWorkDir() + File.separator
				+ filename);

		// A newer file forces a reload even when the parent's check says no. A missing file
		// reports time 0.
		return lastLoadTime < f.lastModified() || super.isNeedLoad(count);
	}

	public void load(HiETF param) throws HiException {

		InputStream is = null;
		File f = new File(HiICSProperty.getWorkDir() + File.separator
				+ filename);

		try {
			is = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			throw new HiException("212004", filename);
		}
		if (is == null)
			throw new HiException("212004", filename);
		SAXReader reader = new SAXReader();
		Document doc;
		Element root = null;
		try {
			// keep external entities and DTDs out of the configuration parse
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			doc = reader.read(is);
			root = doc.getRootElement();
		} catch (SAXException e) {
			throw new HiException(e);
		} catch (DocumentException e) {
			throw new HiException(e);
		} finally {
			// An error while closing the file is thrown from finally with code 220079 and replaces
			// any parse error.
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				throw new HiException("220079", filename);
			}
		}

		HiPretreatment01.process(root);

		Iterator it = root.elementIterator("Item");
		while (it.hasNext()) {
			Element el = (Element) it.next();
			String name = el.attributeValue("name");
			String queueName = el.attributeValue("queueName");
			String tmpFactoryName = el.attributeValue("factoryName");
			String providerUrl = el.attributeValue("providerUrl");
			// name and queueName are required. A missing one aborts the whole load after closing
			// the items opened so far.
			if (StringUtils.isBlank(name) || StringUtils.isBlank(queueName)) {
				closeLoaded();
				throw new HiException("213307", "name或者queueName没有配置");
			}
			if (StringUtils.isBlank(tmpFactoryName))
				tmpFactoryName = factoryName;
			HiJSONObject objItem;
			try {
				// Each item gets its own context, connection, session and sender. A failure closes
				// the earlier items before rethrowing.
				objItem = initialJMS(tmpFactoryName, queueName,
						providerUrl);
			} catch (HiException e) {
				closeLoaded();
				throw e;
			}
			valueObj.put(name, objItem);
		}
		// Recorded only after every item connects, so a failed load is tried again at the next
		// isNeedLoad check.
		lastLoadTime = f.lastModified();
	}

	/**
	 * Must follow a successful load. Publishes valueObj under this handler's name, then closes the
	 * sender, session and connection of each item in the replaced set, ignoring close errors so
	 * one bad item does not stop the rest.
	 */
	public void doActive(HiETF param) throws HiException {
		HiJSONObject oldObj = (HiJSONObject) paramCtx.get(name);
		paramCtx.put(name, valueObj);
		if (oldObj != null) {
			Enumeration en = oldObj.keys();
			while (en.hasMoreElements()) {
				String name = (String) en.nextElement();
				HiJSONObject objItem = oldObj.getJSONObject(name);
				QueueConnection qc = (QueueConnection) objItem
						.get("QueueConnection");
				QueueSession qs = (QueueSession) objItem.get("QueueSession");
				QueueSender qsend = (QueueSender) objItem.get("QueueSender");
				try {
					qsend.close();
				} catch (Exception ex) {
				}
				try {
					qs.close();
				} catch (Exception ex) {
				}
				try {
					qc.close();
				} catch (Exception ex) {
				}
			}
		}
		log.info("valueObj:[" + valueObj + "]");
		// A fresh object is needed because the published one now sits in paramCtx, and the next
		// load must not add to it.
		valueObj = new HiJSONObject();
	}

	// A failed load closes the items it has already connected, and the next load starts afresh.
	// Closing a connection also closes its session and sender.
	private void closeLoaded() {
		Enumeration en = valueObj.keys();
		while (en.hasMoreElements()) {
			HiJSONObject objItem = valueObj.getJSONObject((String) en.nextElement());
			try {
				((QueueConnection) objItem.get("QueueConnection")).close();
			} catch (Exception ex) {
			}
		}
		valueObj = new HiJSONObject();
	}

	/**
	 * Returns an object that holds QueueConnection, QueueSession and QueueSender under those keys,
	 * as doActive and the sender helper read them.
	 */
	private static HiJSONObject initialJMS(String factoryName,
			String queueName, String providerUrl) throws HiException {
		HiJSONObject obj = new HiJSONObject();
		QueueConnection qc = null;
		QueueSession qs = null;
		QueueSender qsend = null;
		InitialContext context = null;

		try {
			Hashtable env = new Hashtable();
			if (StringUtils.isNotBlank(providerUrl)) {
				env.put(Context.INITIAL_CONTEXT_FACTORY, JNDI_FACTORY);
				env.put(Context.PROVIDER_URL, providerUrl); // Weblogic的url
			}
			context = new InitialContext(env);
			QueueConnectionFactory qcf = (QueueConnectionFactory) context
					.lookup(factoryName); // 由InitialContext查找连接工厂

			qc = qcf.createQueueConnection(); // 建立到消息服务提供者的连接
			// A non-transacted session, so sends are not held for a commit.
			qs = qc.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			Queue queue = (Queue) context.lookup(queueName);
			qsend = qs.createSender(queue);
			qc.start();
			obj.put("QueueConnection", qc);
			obj.put("QueueSession", qs);
			obj.put("QueueSender", qsend);
			return obj;
		} catch (Exception e) {
			// Objects that were never built are still null here. The swallowed close errors leave
			// the original failure as the one reported with code 212009.
			try {
				qsend.close();
			} catch (Exception ex) {
			}
			try {
				qs.close();
			} catch (Exception ex) {
			}
			try {
				qc.close();
			} catch (Exception ex) {
			}
			throw new HiException("212009", factoryName + "|" + queueName, e);
		} finally {
			// the lookups are done, so the naming context is closed
			try {
				context.close();
			} catch (Exception ex) {
			}
		}

	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFactoryName() {
		return factoryName;
	}

	public void setFactoryName(String factoryName) {
		this.factoryName = factoryName;
	}

	public static void main(String[] args) throws Exception {

		File f = new File("D:\\project\\eclipse\\hiparamhandler\\src\\test\\tt");

		FileInputStream is = new FileInputStream(f);
		System.out.println(is);

		System.out.println(f.lastModified());

	}
}
