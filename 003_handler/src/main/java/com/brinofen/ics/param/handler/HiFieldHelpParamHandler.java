/*
 * Groups the rows read by the parent's SQL load into one JSON object per value of the keyNam
 * column, and files each row inside that group under the value of its valueKey column. Only
 * processWithResult differs from the parent; the other overrides just delegate. Rows whose key
 * column is absent, null or not a String are dropped.
 */
package com.brinofen.ics.param.handler;

import com.brinofen.exception.HiException;

import java.util.HashMap;

import net.sf.json.JSONObject;

public class HiFieldHelpParamHandler extends HiMultiSQLParamHandler {

	private String valueKey = null;

	@Override
	public void setSqlCmd(String sqlCmd) {
		super.setSqlCmd(sqlCmd);
	}

	@Override
	protected void processWithResult(HashMap map) throws HiException {
		if (map.containsKey(getKeyNam())) {
			Object nameObj = map.get(getKeyNam());
			if (nameObj != null && nameObj instanceof String) {
				Object filedObj = valueObj.get((String) nameObj);
				JSONObject jsonObj = null;
				boolean newObj = false;
				if (filedObj == null) {
					jsonObj = new JSONObject();
					newObj = true;
				} else {
					jsonObj = (JSONObject) filedObj;
				}
				// A later row with the same valueKey value in the same group overwrites the
				// earlier one.
				jsonObj.put(map.get(getValueKey()), JSONObject.fromObject(map));
				// Only a freshly created group needs storing, since an existing one was changed in
				// place.
				if (newObj) {
					valueObj.put((String) nameObj, jsonObj);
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

	public String getValueKey() {
		return valueKey;
	}

	public void setValueKey(String valueKey) {
		this.valueKey = valueKey;
	}

}
