/*
 * Runs each configured SQL statement against the named data source and turns every row into a JSON
 * object in valueObj. setSqlCmd appends rather than replaces, so each call adds one query, and the
 * queries run in call order. Subclasses change only how a row is stored, by overriding
 * processWithResult.
 */
package com.brinofen.ics.param.handler;

import com.brinofen.exception.HiException;
import com.brinofen.ics.datafmt.json.HiJSONObject;
import com.brinofen.ics.param.info.HiAbstractHandler;
import com.brinofen.ics.param.info.HiDBUtil;
import com.brinofen.message.HiETF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HiMultiSQLParamHandler extends HiAbstractHandler {

	private String dsNam;
	private String keyNam;
	private ArrayList sqlCmds;

	public HiMultiSQLParamHandler() {
		sqlCmds = new ArrayList();
	}

	public void setSqlCmd(String sqlCmd) {
		sqlCmds.add(sqlCmd);
	}

	protected void processWithResult(HashMap map) throws HiException {
		// Rows lacking the key column are dropped. A row whose key repeats an earlier one replaces
		// it.
		if (map.containsKey(keyNam))
			valueObj.put(map.get(keyNam), HiJSONObject.fromObject(map));
	}

	public void load(HiETF param) throws HiException {
		HiDBUtil dbUtil = new HiDBUtil();
		try {
			dbUtil.setDsName(dsNam);
			for (int i = 0; i < sqlCmds.size(); i++) {
				List list = dbUtil.execQuery((String) sqlCmds.get(i));
				for (int j = 0; j < list.size(); j++) {
					Object o = list.get(j);
					if (o instanceof HashMap) {
						processWithResult((HashMap) o);
					}
				}
			}
		} finally {
			// Closed even when a query throws.
			dbUtil.close();
		}
	}

	public String getDsNam() {
		return dsNam;
	}

	public void setDsNam(String dsNam) {
		this.dsNam = dsNam;
	}

	public String getKeyNam() {
		return keyNam;
	}

	public void setKeyNam(String keyNam) {
		this.keyNam = keyNam;
	}

}
