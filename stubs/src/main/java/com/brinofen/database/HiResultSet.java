package com.brinofen.database;

import java.util.List;

/**
 * Stand-in for the host platform's query result: rows of column values as text.
 */
public class HiResultSet {
    private final List<String[]> rows;

    HiResultSet(List<String[]> rows) {
        this.rows = rows;
    }

    public int size() {
        return rows.size();
    }

    public String getValue(int row, int col) {
        return rows.get(row)[col];
    }
}
