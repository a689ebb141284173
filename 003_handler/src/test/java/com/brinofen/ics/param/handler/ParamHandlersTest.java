/*
 * Tests the database-backed parameter handlers against an H2 in-memory database. FLD holds
 * key/value rows in two groups; FLOW holds flow limits per region, node and transaction code with
 * a timestamp. activate drives each handler through isNeedLoad, load and doActive, then reads what
 * HiParamMain publishes under the handler's name.
 */
package com.brinofen.ics.param.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brinofen.ics.datafmt.json.HiJSONObject;
import com.brinofen.ics.param.info.HiAbstractHandler;
import com.brinofen.ics.param.info.HiParamMain;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.concurrent.Semaphore;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

public class ParamHandlersTest {
    private static final String URL = "jdbc:h2:mem:param;MODE=Oracle;DB_CLOSE_DELAY=-1";

    @BeforeClass
    public static void tables() throws Exception {
        // The handlers use the data source name param and are expected to reach this URL through
        // ics.ds.param. The region and node ids feed the flow query's binds.
        System.setProperty("ics.ds.param", URL);
        System.setProperty("ics.sys.regionid", "R1");
        System.setProperty("ics.sys.nodeid", "N1");
        sql("CREATE TABLE FLD (GRP VARCHAR2(8), KEY_ID VARCHAR2(8), VAL VARCHAR2(8))");
        sql("INSERT INTO FLD VALUES ('G1','K1','a'), ('G1','K2','b'), ('G2','K1','c')");
        sql("CREATE TABLE FLOW (REG_ID VARCHAR2(8), NOD_ID VARCHAR2(8), TX_COD VARCHAR2(8),"
                + " MAX_FLOW VARCHAR2(8), TM_SMP VARCHAR2(14))");
        // There are four rows: R1/N1 with *, TX01 and TX02 (limit 0), plus a TX01 row for region
        // R2.
        sql("INSERT INTO FLOW VALUES ('R1','N1','*','5','20000101000000'), ('R1','N1','TX01','2','20000101000000'),"
                + " ('R1','N1','TX02','0','20000101000000'), ('R2','N1','TX01','3','20000101000000')");
    }

    private static void sql(String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(URL)) {
            c.createStatement().execute(sql);
        }
    }

    /** One round of the parameter service, then what it published under name. */
    private static HiJSONObject activate(HiAbstractHandler handler, String name) throws Exception {
        handler.setName(name);
        // A handler that has never loaded must report a need to load.
        assertTrue(handler.isNeedLoad(0));
        handler.load(null);
        handler.doActive(null);
        return HiParamMain.getInstance().getParam(name);
    }

    @Test
    public void multiSqlKeysRowsAndLaterRowsReplace() throws Exception {
        HiMultiSQLParamHandler handler = new HiMultiSQLParamHandler();
        handler.setDsNam("param");
        handler.setKeyNam("KEY_ID");
        handler.setSqlCmd("SELECT * FROM FLD WHERE GRP='G1'");
        // The second setSqlCmd is expected to add a query rather than replace the first. G1 gives
        // K1=a and K2=b, then G2's K1=c replaces a under the same key, leaving two keys.
        handler.setSqlCmd("SELECT * FROM FLD WHERE GRP='G2'");
        HiJSONObject param = activate(handler, "MULTI");
        assertEquals(2, param.size());
        assertEquals("c", param.getJSONObject("K1").getString("VAL"));
        assertEquals("b", param.getJSONObject("K2").getString("VAL"));
        // After loading, isNeedLoad(1) is expected to be false.
        assertFalse(handler.isNeedLoad(1));
    }

    @Test
    public void groupAndFieldHelpGroupRows() throws Exception {
        HiGroupParamHandler group = new HiGroupParamHandler();
        group.setDsNam("param");
        group.setGrpKey("GRP");
        // Rows are nested first by GRP and then by KEY_ID, so G1 holds K1 and K2 and G2 holds only
        // K1.
        group.setKeyNam("KEY_ID");
        group.setSqlCmd("SELECT * FROM FLD");
        HiJSONObject param = activate(group, "GROUP");
        assertEquals("a", param.getJSONObject("G1").getJSONObject("K1").getString("VAL"));
        assertEquals("b", param.getJSONObject("G1").getJSONObject("K2").getString("VAL"));
        assertEquals(1, param.getJSONObject("G2").size());

        HiFieldHelpParamHandler help = new HiFieldHelpParamHandler();
        help.setDsNam("param");
        help.setKeyNam("GRP");
        // Rows are grouped under GRP and keyed inside each group by KEY_ID, with each group
        // published as a net.sf.json JSONObject.
        help.setValueKey("KEY_ID");
        help.setSqlCmd("SELECT * FROM FLD");
        param = activate(help, "HELP");
        JSONObject g1 = (JSONObject) param.get("G1");
        assertEquals("b", g1.getJSONObject("K2").getString("VAL"));
        assertEquals(2, g1.size());
        assertEquals("c", ((JSONObject) param.get("G2")).getJSONObject("K1").getString("VAL"));
    }

    @Test
    public void flowControlLoadsThisNodeAndThenOnlyNewerRows() throws Exception {
        HiFlowCtrlLoadHandler handler = new HiFlowCtrlLoadHandler();
        handler.setDsNam("param");
        handler.setKeyNam("FKEY");
        // The two ? are expected to be bound to R1 and N1, and FKEY joins region, node and code,
        // for example R1|N1|TX01.
        handler.setSqlCmd("SELECT REG_ID||'|'||NOD_ID||'|'||TX_COD FKEY, F.* FROM FLOW F WHERE REG_ID=? AND NOD_ID=?");
        HiJSONObject param = activate(handler, "FLOW_CTRL");
        // There are three entries: R1|N1|*, R1|N1|TX01 and the alias R1|N1. TX02 with limit 0 gets
        // no entry and the R2 row is filtered out. Each entry gets a Semaphore with MAX_FLOW
        // permits, for example 5 for the * row.
        assertEquals(3, param.size());
        assertEquals(5, ((Semaphore) param.getJSONObject("R1|N1|*").get("MAX_FLOW_OBJECT")).availablePermits());
        // R1|N1 is the same object as the * row.
        assertSame(param.get("R1|N1|*"), param.get("R1|N1"));
        Semaphore tx01 = (Semaphore) param.getJSONObject("R1|N1|TX01").get("MAX_FLOW_OBJECT");
        assertEquals(2, tx01.availablePermits());
        assertNull(param.get("R1|N1|TX02"));

        // doActive alone applies only rows with a newer TM_SMP. TX01's far-future stamp updates
        // the same published object to 4 permits, while TX03, inserted with an old stamp, is never
        // picked up.
        sql("UPDATE FLOW SET MAX_FLOW='4', TM_SMP='99991231235959' WHERE REG_ID='R1' AND TX_COD='TX01'");
        sql("INSERT INTO FLOW VALUES ('R1','N1','TX03','1','20000101000000')");
        handler.doActive(null);
        assertSame(param, HiParamMain.getInstance().getParam("FLOW_CTRL"));
        assertEquals(4, ((Semaphore) param.getJSONObject("R1|N1|TX01").get("MAX_FLOW_OBJECT")).availablePermits());
        assertNull(param.get("R1|N1|TX03"));
    }
}
