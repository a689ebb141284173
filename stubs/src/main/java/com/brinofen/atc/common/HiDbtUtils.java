package com.brinofen.atc.common;

import com.brinofen.exception.HiException;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the host platform's table helpers.
 */
public class HiDbtUtils {

    /**
     * Inserts one row into table from the node's children that are columns of the table, with
     * the values bound. Returns 0 when the row is inserted.
     */
    public static int dbtsqlinsrec(String table, HiETF node, HiMessageContext ctx) throws HiException {
        Set<String> columns = new HashSet<String>();
        try {
            ResultSetMetaData md = ctx.getDataBaseUtil().getConnection()
                    .prepareStatement("SELECT * FROM " + table + " WHERE 1=0").getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                columns.add(md.getColumnName(i).toUpperCase());
            }
        } catch (SQLException e) {
            throw new HiException("215020", table, e);
        }
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<String> values = new ArrayList<String>();
        for (HiETF child : node.getChildNodes()) {
            if (columns.contains(child.getName().toUpperCase())) {
                names.append(values.isEmpty() ? "" : ",").append(child.getName());
                marks.append(values.isEmpty() ? "?" : ",?");
                values.add(child.getValue());
            }
        }
        String sql = "INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")";
        return ctx.getDataBaseUtil().execUpdateBind(sql, values.toArray(new String[0])) == 1 ? 0 : 1;
    }
}
