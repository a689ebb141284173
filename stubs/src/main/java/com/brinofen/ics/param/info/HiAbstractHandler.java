package com.brinofen.ics.param.info;

import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.ics.datafmt.json.HiJSONObject;
import com.brinofen.message.HiETF;

import java.util.Map;

/**
 * Stand-in for the host platform's parameter handler base. The parameter service asks
 * isNeedLoad(count) (count: checks made so far), then calls load and doActive; doActive publishes
 * valueObj under name in the store that HiParamMain reads.
 */
public abstract class HiAbstractHandler {
    protected String name;
    protected HiJSONObject valueObj = new HiJSONObject();
    protected Map<String, Object> paramCtx = HiParamMain.getInstance().store;
    protected Logger log = HiLog.getLogger("param");

    public void setName(String name) {
        this.name = name;
    }

    public boolean isNeedLoad(int count) {
        return count == 0;
    }

    public abstract void load(HiETF param) throws HiException;

    public void doActive(HiETF param) throws HiException {
        paramCtx.put(name, valueObj);
        valueObj = new HiJSONObject();
    }
}
