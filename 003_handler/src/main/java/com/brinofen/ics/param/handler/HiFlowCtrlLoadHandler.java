/*
 * Loads flow-control rows for this region and node through the parent's database load, and merges
 * the changed ones into a JSON object shared through paramCtx under this handler's name. Each
 * changed row with a positive MAX_FLOW gets a new Semaphore with that many permits and a zero
 * AtomicInteger, and replaces the entry under its key.
 */
package com.brinofen.ics.param.handler;

import com.brinofen.exception.HiException;
import com.brinofen.ics.datafmt.json.HiJSONObject;
import com.brinofen.message.HiETF;
import com.brinofen.util.HiICSProperty;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateFormatUtils;

public class HiFlowCtrlLoadHandler extends HiLoadDB {

	private String lastLoadTime = "0";

	public HiFlowCtrlLoadHandler() {
		// The region and node ids from the system properties are set as the params for the
		// parent's load.
		params = new String[] { HiICSProperty.getProperty("ics.sys.regionid"),
				HiICSProperty.getProperty("ics.sys.nodeid") };
	}

	@Override
	public void doActive(HiETF param) throws HiException {

		if (!paramCtx.containsKey(name)) {
			oldValueObj = new HiJSONObject();
			paramCtx.put(name, oldValueObj);
		}
		// The stamp is taken before loading, so a row changed during the load stays newer than the
		// mark and is read again next time. yyyyMMddHHmmss strings sort in time order, e.g.
		// 20100924180954 before 20100924190333.
		String tmpLoadTime = DateFormatUtils.format(Calendar.getInstance()
				.getTime(), "yyyyMMddHHmmss");

		super.load(param);

		Enumeration en = valueObj.keys();
		boolean flag = false;
		while (en.hasMoreElements()) {
			String keyNam = (String) en.nextElement();

			HiJSONObject obj = valueObj.getJSONObject(keyNam);
			// skip entries not changed since the previous load
			if (lastLoadTime.compareTo(obj.getString("TM_SMP")) > 0)
				continue;
			if ("*".equals(obj.getString("TX_COD"))) {
				String regId = obj.getString("REG_ID");
				String nodId = obj.getString("NOD_ID");
				// Only the first wildcard row seen in this pass is also stored under its
				// region|node key.
				if (!flag) {
					oldValueObj.put(regId + "|" + nodId, obj);
					flag = true;
				}
			}

			int maxFlow = NumberUtils.toInt(obj.getString("MAX_FLOW"));
			if (maxFlow <= 0)
				continue;
			obj.put("MAX_FLOW_OBJECT", new Semaphore(maxFlow));
			obj.put("CUR_NUM", new AtomicInteger());
			oldValueObj.put(keyNam, obj);
			log.info(keyNam + ":" + obj);
		}
		lastLoadTime = tmpLoadTime;
		// Cleared so the next load holds only freshly read rows.
		valueObj.clear();
	}

	public static void main(String[] args) {
		System.out.println("20100924180954".compareTo("20100924190333"));
	}

}
