package com.brinofen.ics.param.handler;

import com.brinofen.exception.HiException;
import com.brinofen.ics.datafmt.json.HiJSONObject;
import com.brinofen.ics.param.info.HiAbstractHandler;
import com.brinofen.ics.param.info.HiDBUtil;
import com.brinofen.message.HiETF;

import java.util.HashMap;
import java.util.List;

/**
 * Loads the rows of one query from the data source dsNam into valueObj, each keyed by the value
 * of its keyNam column. Subclasses set params, which are bound into the query in order, and keep
 * what they publish in oldValueObj.
 */
public class HiLoadDB extends HiAbstractHandler {

	protected String[] params;
	protected HiJSONObject oldValueObj;

	private String dsNam;
	private String sqlCmd;
	private String keyNam;

	public void load(HiETF param) throws HiException {
		HiDBUtil dbUtil = new HiDBUtil();
		try {
			dbUtil.setDsName(dsNam);
			List list = dbUtil.execQuery(sqlCmd, params);
			for (int i = 0; i < list.size(); i++) {
				HashMap map = (HashMap) list.get(i);
				if (map.containsKey(keyNam))
					valueObj.put(map.get(keyNam), HiJSONObject.fromObject(map));
			}
		} finally {
			dbUtil.close();
		}
	}

	public void setDsNam(String dsNam) {
		this.dsNam = dsNam;
	}

	public void setSqlCmd(String sqlCmd) {
		this.sqlCmd = sqlCmd;
	}

	public void setKeyNam(String keyNam) {
		this.keyNam = keyNam;
	}

}
