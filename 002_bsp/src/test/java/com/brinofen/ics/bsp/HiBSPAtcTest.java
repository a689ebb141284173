/*
 * Exercises the batch-control atoms of HiBSPAtc against an in-memory H2 database in Oracle mode,
 * loaded with the PUBBSPCTL schema and a DTL detail table. Each test starts from a fresh message
 * context whose ROOT body holds GWA.AC_DT, and most create a batch through newBatch first. The
 * atoms read inputs from ROOT, from BSP.* paras and from args, and they write into the BSP_INF
 * node, into ROOT and into the PUBBSPCTL row; the tests check all three. Results are compared as
 * integer return codes, and failures as HiException messages that start with a code.
 */
package com.brinofen.ics.bsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class HiBSPAtcTest {
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the schema connection closes, so
     * the context's own connections see the same tables.
     */
    private static final String URL = "jdbc:h2:mem:bsp;MODE=Oracle;DB_CLOSE_DELAY=-1";
    private final HiBSPAtc atc = new HiBSPAtc();
    private final HiATLParam args = new HiATLParam();
    private HiMessageContext ctx;
    private HiETF root;
    private HiDataBaseUtil db;

    @BeforeClass
    public static void schema() throws Exception {
        // These properties are set before any connection is made. The region and node ids are
        // expected back joined as R1.N1 in INST_ID.
        System.setProperty("ics.db.url", URL);
        System.setProperty("ics.sys.regionid", "R1");
        System.setProperty("ics.sys.nodeid", "N1");
        try (Connection c = DriverManager.getConnection(URL)) {
            c.createStatement().execute("RUNSCRIPT FROM 'classpath:PUBBSPCTL.sql'");
            // DTL has the columns that confirmBatch totals: BAT_NO selects the batch, TXN_AMT
            // holds the amount and DO_FLG marks which rows count.
            c.createStatement().execute("CREATE TABLE DTL (BAT_NO VARCHAR2(32), TXN_AMT NUMBER(17,2), DO_FLG VARCHAR2(1))");
        }
    }

    @Before
    public void context() {
        root = new HiETF("ROOT");
        root.appendNode("GWA").appendNode("AC_DT", "20261217");
        HiMessage msg = new HiMessage("BSP", "PLTIN0");
        msg.setBody(root);
        ctx = new HiMessageContext();
        ctx.setCurrentMsg(msg);
        ctx.setPara("BSP.DTL_TBL", "DTL");
        db = ctx.getDataBaseUtil();
    }

    /** createBatch, getBatchNo and registerBatch; the new batch number is also put at BAT_NO. */
    private String newBatch() throws HiException {
        // The order matters: getBatchNo and registerBatch work on the BSP_INF node that
        // createBatch builds.
        assertEquals(0, atc.createBatch(args, ctx));
        assertEquals(0, atc.getBatchNo(args, ctx));
        assertEquals(0, atc.registerBatch(args, ctx));
        String batNo = root.getChildNode("BSP_INF").getChildValue("BAT_NO");
        // Later atoms in these tests are called without a BAT_NO argument, so they find the batch
        // through this ROOT value.
        root.setChildValue("BAT_NO", batNo);
        // The commit makes the registered row permanent before the tests run further statements on
        // it.
        db.commit();
        return batNo;
    }

    private HashMap row(String batNo) throws HiException {
        return db.readRecordBind("SELECT * FROM PUBBSPCTL WHERE BAT_NO=?", new String[] { batNo });
    }

    private void setStatus(String batNo, String sets) throws HiException {
        db.execUpdateBind("UPDATE PUBBSPCTL SET " + sets + " WHERE BAT_NO=?", new String[] { batNo });
    }

    private static void assertCode(String code, Exception e) {
        // Only the leading error code of the message is compared.
        assertTrue(e.getMessage(), e.getMessage().startsWith(code));
    }

    @Test
    public void createBatchFillsBspInfFromParas() throws Exception {
        root.getChildNode("GWA").appendNode("FILE", "a.txt");
        // A para starting with $ is expected to be read as a ROOT path: $GWA.FILE yields a.txt,
        // and $GWA.NONE finds nothing, so EXT_KEY becomes a single space.
        ctx.setPara("BSP.FIL_NM", "$GWA.FILE");
        ctx.setPara("BSP.EXT_KEY", "$GWA.NONE");
        ctx.setPara("BSP.AC_DT", "20261201");
        // A non-numeric MAX_CNT of x is expected to end up as 1, and SUM_FLG y as Y.
        ctx.setPara("BSP.MAX_CNT", "x");
        ctx.setPara("BSP.SUM_FLG", "y");
        assertEquals(0, atc.createBatch(args, ctx));
        HiETF bsp = root.getChildNode("BSP_INF");
        assertEquals("R1.N1", bsp.getChildValue("INST_ID"));
        assertEquals("a.txt", bsp.getChildValue("FIL_NM"));
        assertEquals(" ", bsp.getChildValue("EXT_KEY"));
        assertEquals("20261201", bsp.getChildValue("AC_DT"));
        // DUE_DT is expected to copy AC_DT, DUE_END_TM to default to 235959, TXN_MOD to be O and
        // START_TM to be 14 characters long.
        assertEquals("20261201", bsp.getChildValue("DUE_DT"));
        assertEquals("235959", bsp.getChildValue("DUE_END_TM"));
        assertEquals("1", bsp.getChildValue("MAX_CNT"));
        assertEquals("Y", bsp.getChildValue("SUM_FLG"));
        assertEquals("O", bsp.getChildValue("TXN_MOD"));
        assertEquals(14, bsp.getChildValue("START_TM").length());

        // ics.bsp.inst_id is expected to replace the region.node INST_ID. The property is cleared
        // in finally so that other tests see R1.N1 again.
        System.setProperty("ics.bsp.inst_id", "INST9");
        try {
            context();
            assertEquals(0, atc.createBatch(args, ctx));
            assertEquals("INST9", root.getChildNode("BSP_INF").getChildValue("INST_ID"));
        } finally {
            System.clearProperty("ics.bsp.inst_id");
        }

        context();
        ctx.setPara("BSP.AC_DT", "$GWA.NONE");
        assertEquals(0, atc.createBatch(args, ctx));
        // When the AC_DT para resolves to nothing, DUE_DT is expected to be a single space.
        assertEquals(" ", root.getChildNode("BSP_INF").getChildValue("DUE_DT"));

        context();
        ctx.setPara("BSP.DTL_TBL", null);
        // Without the BSP.DTL_TBL para, createBatch throws with code 220320.
        assertCode("220320", assertThrows(HiException.class, () -> atc.createBatch(args, ctx)));
    }

    @Test
    public void createBatchWithBatNoLoadsTheBatch() throws Exception {
        String batNo = newBatch();
        context();
        args.put("BAT_NO", batNo);
        // Given BAT_NO in args, createBatch loads the stored batch into BSP_INF instead of
        // starting a new one. An unknown BAT_NO returns 2.
        assertEquals(0, atc.createBatch(args, ctx));
        assertEquals("DTL", root.getChildNode("BSP_INF").getChildValue("DTL_TBL"));
        assertEquals("U", root.getChildNode("BSP_INF").getChildValue("STATUS"));
        args.put("BAT_NO", "NONE");
        assertEquals(2, atc.createBatch(args, ctx));
    }

    @Test
    public void batchNumbersComeFromAcDtAndTheSequence() throws Exception {
        // FLD_NM names the ROOT child that receives the generated number.
        args.put("FLD_NM", "MY_NO");
        assertEquals(0, atc.getBatchNo(args, ctx));
        String first = root.getChildValue("MY_NO");
        // A batch number is GWA.AC_DT followed by a 10-digit sequence, for example 20261217 and
        // then ten digits.
        assertTrue(first, first.matches("20261217\\d{10}"));

        atc.createBatch(args, ctx);
        args.put("Number", "2");
        // Number 2 asks for two sub-batch numbers, stored as SUB_BAT_NO_0 and SUB_BAT_NO_1 with
        // BATCH_NUM 2. Their sequence parts are consecutive and larger than the earlier batch
        // number's, so all three draw from one sequence.
        assertEquals(0, atc.getSubBatchNo(args, ctx));
        HiETF bsp = root.getChildNode("BSP_INF");
        assertEquals("2", bsp.getChildValue("BATCH_NUM"));
        long seq0 = Long.parseLong(bsp.getChildValue("SUB_BAT_NO_0").substring(8));
        assertEquals(seq0 + 1, Long.parseLong(bsp.getChildValue("SUB_BAT_NO_1").substring(8)));
        assertTrue(seq0 > Long.parseLong(first.substring(8)));

        // Removing GWA also removes the AC_DT that numbers are built from, so getBatchNo throws
        // with code 220026.
        root.getChildNodes().remove(root.getChildNode("GWA"));
        assertCode("220026", assertThrows(HiException.class, () -> atc.getBatchNo(args, ctx)));
    }

    @Test
    public void registerAndConfirmTotalTheDetailRows() throws Exception {
        String batNo = newBatch();
        // A newly registered batch has status U, phase 0 and an M_BAT_NO equal to its own number.
        assertEquals("U", row(batNo).get("STATUS"));
        assertEquals("0", row(batNo).get("PHASE"));
        assertEquals(batNo, row(batNo).get("M_BAT_NO"));
        // Only rows with DO_FLG Y are expected to count: 100.50 + 200 = 300.50 over 2 rows, and
        // the 999 row with N is left out.
        for (String[] dtl : new String[][] { { "100.50", "Y" }, { "200", "Y" }, { "999", "N" } }) {
            db.execUpdateBind("INSERT INTO DTL VALUES (?,?,?)", new String[] { batNo, dtl[0], dtl[1] });
        }
        assertEquals(0, atc.confirmBatch(args, ctx));
        HashMap row = row(batNo);
        assertEquals("W", row.get("STATUS"));
        assertEquals("1", row.get("PHASE"));
        assertEquals("2", row.get("TOTAL_CNT"));
        assertEquals("300.50", row.get("TOTAL_AMT"));
        // confirmBatch also copies the batch number to GWA._BAT_NO.
        assertEquals(batNo, root.getGrandChildValue("GWA._BAT_NO"));
        root.getChildNode("GWA").setChildValue("_BAT_NO", null);
        // A second confirm of the same batch, now at status W and phase 1, is expected to throw
        // 215021. The null check after it shows that the failed confirm does not write GWA._BAT_NO
        // again.
        assertCode("215021", assertThrows(HiException.class, () -> atc.confirmBatch(args, ctx)));
        assertNull(root.getGrandChildValue("GWA._BAT_NO"));
    }

    @Test
    public void querySqlFollowsTheGivenConditions() throws Exception {
        // QRY_SQL is built from ROOT children on top of WHERE 1=1, so each condition can simply
        // add an AND. With only BEGIN_AC_DT present, AC_DT must equal that date.
        root.appendNode("BAT_NO", "B1");
        root.appendNode("BEGIN_AC_DT", "20261201");
        atc.getBatchQuerySQL(args, ctx);
        assertEquals("SELECT * FROM PUBBSPCTL WHERE 1=1  AND BAT_NO = 'B1'  AND AC_DT = '20261201' ",
                root.getChildValue("QRY_SQL"));
        // An END_AC_DT equal to BEGIN_AC_DT still gives an equality, while a different end date
        // gives a BETWEEN.
        root.appendNode("END_AC_DT", "20261201");
        atc.getBatchQuerySQL(args, ctx);
        assertTrue(root.getChildValue("QRY_SQL").endsWith("AND AC_DT = '20261201' "));
        root.setChildValue("END_AC_DT", "20261231");
        root.appendNode("STATUS", "W");
        atc.getBatchQuerySQL(args, ctx);
        assertTrue(root.getChildValue("QRY_SQL").endsWith(
                " AND AC_DT BETWEEN '20261201' AND '20261231'  AND STATUS = 'W' "));
        // A blank begin date and an empty end date drop the date condition entirely.
        root.setChildValue("BEGIN_AC_DT", " ");
        root.setChildValue("END_AC_DT", "");
        atc.getBatchQuerySQL(args, ctx);
        assertEquals("SELECT * FROM PUBBSPCTL WHERE 1=1  AND BAT_NO = 'B1'  AND STATUS = 'W' ", root.getChildValue("QRY_SQL"));

        context();
        // Pointing BSP.AC_DT at GWA.AC_DT gives the new batch the AC_DT 20261217, so the generated
        // query, now with END_AC_DT equal to BEGIN_AC_DT, finds that row.
        ctx.setPara("BSP.AC_DT", "$GWA.AC_DT");
        String batNo = newBatch();
        root.appendNode("END_AC_DT", "20261217");
        atc.getBatchQuerySQL(args, ctx);
        // The values are inlined in the SQL, so no bind array is passed.
        assertEquals(batNo, db.readRecordBind(root.getChildValue("QRY_SQL"), null).get("BAT_NO"));
    }

    @Test
    public void cancelRedoMoveAndDeleteFollowTheStatus() throws Exception {
        String batNo = newBatch();
        db.execUpdateBind("INSERT INTO DTL VALUES (?,1,'Y')", new String[] { batNo });
        setStatus(batNo, "PHASE='1'");
        // At status U and phase 1, redo is refused with 3 and cancel succeeds; a second cancel is
        // then refused with 3 as well.
        assertEquals(3, atc.redoBatch(args, ctx));
        assertEquals(0, atc.cancelBatch(args, ctx));
        assertEquals(3, atc.cancelBatch(args, ctx));
        // After the cancel, redo succeeds, leaving STATUS P with PRE_STS W.
        assertEquals(0, atc.redoBatch(args, ctx));
        assertEquals("P", row(batNo).get("STATUS"));
        assertEquals("W", row(batNo).get("PRE_STS"));
        root.appendNode("INST_ID", "R2.N2");
        // moveBatch takes its target INST_ID from ROOT and refuses the batch at status P with 3.
        assertEquals(3, atc.moveBatch(args, ctx));

        setStatus(batNo, "STATUS='E', PHASE='7'");
        // At status E and phase 7, redo returns 4, while move succeeds and rewrites INST_ID.
        assertEquals(4, atc.redoBatch(args, ctx));
        assertEquals(0, atc.moveBatch(args, ctx));
        assertEquals("R2.N2", row(batNo).get("INST_ID"));

        // deleteBatch removes both the control row and the batch's DTL rows.
        assertEquals(0, atc.deleteBatch(args, ctx));
        assertTrue(row(batNo).isEmpty());
        assertTrue(db.readRecordBind("SELECT * FROM DTL WHERE BAT_NO=?", new String[] { batNo }).isEmpty());

        // Once the batch is gone, every atom returns 2.
        assertEquals(2, atc.cancelBatch(args, ctx));
        assertEquals(2, atc.redoBatch(args, ctx));
        assertEquals(2, atc.moveBatch(args, ctx));
        assertEquals(2, atc.deleteBatch(args, ctx));
        assertEquals(2, atc.getBatchResult(args, ctx));

        root.getChildNodes().remove(root.getChildNode("INST_ID"));
        // Even though the batch no longer exists, moveBatch without a ROOT INST_ID throws 220320
        // instead of returning 2, so INST_ID is checked before the batch is looked up.
        assertCode("220320", assertThrows(HiException.class, () -> atc.moveBatch(args, ctx)));
    }

    @Test
    public void batchResultWaitsForAnEndStatus() throws Exception {
        String batNo = newBatch();
        setStatus(batNo, "STATUS='C', PHASE='1'");
        // At status C and phase 1, redo returns 0.
        assertEquals(0, atc.redoBatch(args, ctx));
        args.put("TM_OUT", "1");
        // TM_OUT 1 bounds the wait. The status after redo is not an end status, so the call
        // returns 9 and sets no BAT_STS.
        assertEquals(9, atc.getBatchResult(args, ctx));
        assertNull(root.getChildValue("BAT_STS"));

        setStatus(batNo, "STATUS='S'");
        assertEquals(0, atc.getBatchResult(args, ctx));
        assertEquals("S", root.getChildValue("BAT_STS"));
        setStatus(batNo, "STATUS='P', PRE_STS='S', PROC_STS='F', AFTER_STS='W'");
        // getBatchResultX reports F, the PROC_STS value, even though STATUS is P.
        assertEquals(0, atc.getBatchResultX(args, ctx));
        assertEquals("F", root.getChildValue("BAT_STS"));
    }

    @Test
    public void bspInfoCopiesToAndFromNodesAndMaps() throws Exception {
        String batNo = newBatch();
        HiBSPInfo info = new HiBSPInfo();
        // Round trip: a row map fills the fields, the fields fill an ETF node, and that node fills
        // a second object. toString prints each field as sBatchInfo.NAME=[value] plus a newline,
        // with [null] for unset fields.
        info.setValuesFromMap(row(batNo));
        assertEquals(batNo, info.bat_no);
        assertEquals("U", info.status);
        HiETF node = new HiETF("OUT");
        info.setETFValues(node);
        assertEquals("DTL", node.getChildValue("DTL_TBL"));
        HiBSPInfo copy = new HiBSPInfo();
        copy.setValuesFromETF(node);
        assertEquals("235959", copy.due_end_tm);
        assertTrue(copy.toString().contains("sBatchInfo.DUE_END_TM=[235959]\n"));
        assertTrue(copy.toString().contains("sBatchInfo.REMARK=[null]\n"));
    }
}
