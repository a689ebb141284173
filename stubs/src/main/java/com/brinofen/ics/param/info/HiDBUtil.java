package com.brinofen.ics.param.info;

import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.util.HiICSProperty;

import java.util.List;

/**
 * Stand-in for the host platform's data-source access of parameter handlers: data source dsName is
 * the JDBC URL of the setting ics.ds.dsName, and with no name that of ics.db.url.
 */
public class HiDBUtil {
    private HiDataBaseUtil db;

    public void setDsName(String dsName) {
        db = new HiDataBaseUtil(HiICSProperty.getProperty(dsName == null ? "ics.db.url" : "ics.ds." + dsName));
    }

    public List execQuery(String sql, String... args) throws HiException {
        return db.execQueryBind(sql, args);
    }

    public void close() {
        db.close();
    }
}
