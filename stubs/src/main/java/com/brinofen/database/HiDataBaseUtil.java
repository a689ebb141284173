package com.brinofen.database;

import com.brinofen.exception.HiException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stand-in for the host platform's database access: plain JDBC on one connection to the given
 * URL, in one transaction until commit. Row keys are the upper-case column labels and values are
 * text.
 */
public class HiDataBaseUtil {
    private final String url;
    private Connection conn;

    public HiDataBaseUtil(String url) {
        this.url = url;
    }

    public Connection getConnection() throws HiException {
        try {
            if (conn == null) {
                conn = DriverManager.getConnection(url);
                conn.setAutoCommit(false);
            }
            return conn;
        } catch (SQLException e) {
            throw new HiException("215001", url, e);
        }
    }

    public HiResultSet execQuerySQL(String sql) throws HiException {
        List<String[]> rows = new ArrayList<String[]>();
        for (HashMap<String, String> row : execQueryBind(sql, new String[0])) {
            rows.add(row.values().toArray(new String[0]));
        }
        return new HiResultSet(rows);
    }

    public List<HashMap<String, String>> execQueryBind(String sql, String[] args) throws HiException {
        try (PreparedStatement ps = prepare(sql, args); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
            while (rs.next()) {
                HashMap<String, String> row = new LinkedHashMap<String, String>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.put(md.getColumnLabel(i).toUpperCase(), rs.getString(i));
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new HiException("215020", sql, e);
        }
    }

    public HashMap<String, String> readRecordBind(String sql, String[] args) throws HiException {
        List<HashMap<String, String>> rows = execQueryBind(sql, args);
        return rows.isEmpty() ? new HashMap<String, String>() : rows.get(0);
    }

    public int execUpdateBind(String sql, String[] args) throws HiException {
        try (PreparedStatement ps = prepare(sql, args)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new HiException("215021", sql, e);
        }
    }

    public void commit() throws HiException {
        try {
            getConnection().commit();
        } catch (SQLException e) {
            throw new HiException("215022", url, e);
        }
    }

    public void close() {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
        }
        conn = null;
    }

    private PreparedStatement prepare(String sql, String[] args) throws HiException, SQLException {
        PreparedStatement ps = getConnection().prepareStatement(sql);
        for (int i = 0; args != null && i < args.length; i++) {
            ps.setString(i + 1, args[i]);
        }
        return ps;
    }
}
