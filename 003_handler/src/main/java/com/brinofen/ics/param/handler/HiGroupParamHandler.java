/*
 * Groups query rows by the value of the grpKey column, keeping one JSON object per group in
 * valueObj and filing each row inside it under the value of its keyNam column. It differs from the
 * plain multi-SQL handler only in processWithResult; the other overrides just delegate.
 */
package com.brinofen.ics.param.handler;

import com.brinofen.exception.HiException;
import com.brinofen.ics.datafmt.json.HiJSONObject;

import java.util.HashMap;

public class HiGroupParamHandler extends HiMultiSQLParamHandler {

	private String grpKey = null;

	@Override
	public void setSqlCmd(String sqlCmd) {
		super.setSqlCmd(sqlCmd);
	}

	@Override
	protected void processWithResult(HashMap map) throws HiException {
		if (map.containsKey(getGrpKey())) {
			Object grpObj = map.get(getGrpKey());
			if (grpObj != null && grpObj instanceof String) {
				// Rows without a String group value are skipped. A new group is stored once, and
				// later rows change it in place.
				Object filedObj = valueObj.get((String) grpObj);
				HiJSONObject jsonObj = null;
				boolean newObj = false;
				if (filedObj == null) {
					jsonObj = new HiJSONObject();
					newObj = true;
				} else {
					jsonObj = (HiJSONObject) filedObj;
				}
				jsonObj.put(map.get(getKeyNam()), HiJSONObject.fromObject(
						map));
				if (newObj) {
					valueObj.put((String) grpObj, jsonObj);
				}
			}
		}
	}

	@Override
	public String getDsNam() {
		return super.getDsNam();
	}

	@Override
	public void setDsNam(String dsNam) {
		super.setDsNam(dsNam);
	}

	@Override
	public String getKeyNam() {
		return super.getKeyNam();
	}

	@Override
	public void setKeyNam(String keyNam) {
		super.setKeyNam(keyNam);
	}

	public String getGrpKey() {
		return grpKey;
	}

	public void setGrpKey(String grpKey) {
		this.grpKey = grpKey;
	}

}
