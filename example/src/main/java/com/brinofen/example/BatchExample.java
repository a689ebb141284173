/*
 * All steps share one message context. ROOT carries GWA.AC_DT plus the BAT_NO and INST_ID set
 * after getBatchNo, and the paras give the detail table, the accounting date path and the
 * transaction code. db is the context's own connection, so the detail inserts and status updates
 * made here are seen by the atoms. The status update before moveBatch plays the batch processor's
 * part, so that getBatchResult finds an end status.
 */
package com.brinofen.example;

import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.ics.bsp.HiBSPAtc;
import com.brinofen.ics.bsp.HiBSPInfo;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

/**
 * The flow engine's part for the batch-control components: applies the shipped schema to the
 * database of the setting ics.db.url, makes a detail table, and runs one batch through every step,
 * printing each return code and the batch.
 */
public class BatchExample {

    public static void main(String[] args) throws Exception {
        HiBSPAtc atc = new HiBSPAtc();
        HiATLParam argsMap = new HiATLParam();
        HiETF root = new HiETF("ROOT");
        root.appendNode("GWA").appendNode("AC_DT", "20261217");
        HiMessage msg = new HiMessage("BSPSVR", "PLTIN0");
        msg.setBody(root);
        HiMessageContext ctx = new HiMessageContext();
        ctx.setCurrentMsg(msg);
        ctx.setPara("BSP.DTL_TBL", "BSPDTL");
        ctx.setPara("BSP.AC_DT", "$GWA.AC_DT");
        ctx.setPara("BSP.TX_CD", "TX001");
        HiDataBaseUtil db = ctx.getDataBaseUtil();
        // RUNSCRIPT FROM classpath is an H2 command, so the database at ics.db.url has to be H2.
        db.execUpdateBind("RUNSCRIPT FROM 'classpath:PUBBSPCTL.sql'", null);
        db.execUpdateBind("CREATE TABLE BSPDTL (BAT_NO VARCHAR2(32), TXN_AMT NUMBER(17,2), DO_FLG VARCHAR2(1))", null);

        System.out.println("createBatch: " + atc.createBatch(argsMap, ctx));
        System.out.println("getBatchNo: " + atc.getBatchNo(argsMap, ctx));
        HiETF bspInf = root.getChildNode(HiBSPAtc.BSP_OBJECT);
        String batNo = bspInf.getChildValue("BAT_NO");
        // The following atoms find the batch through ROOT BAT_NO, and moveBatch later reads R1.N2
        // from ROOT INST_ID as its target.
        root.setChildValue("BAT_NO", batNo);
        root.setChildValue("INST_ID", "R1.N2");
        System.out.println("registerBatch: " + atc.registerBatch(argsMap, ctx));
        // Both rows carry DO_FLG Y, so confirmBatch should total 2 rows and 350.50.
        for (String amt : new String[] { "100.00", "250.50" }) {
            db.execUpdateBind("INSERT INTO BSPDTL VALUES (?, ?, 'Y')", new String[] { batNo, amt });
        }
        System.out.println("confirmBatch: " + atc.confirmBatch(argsMap, ctx));
        System.out.print(batch(db, batNo));
        System.out.println("getBatchQuerySQL: " + atc.getBatchQuerySQL(argsMap, ctx) + " " + root.getChildValue("QRY_SQL"));
        System.out.println("cancelBatch: " + atc.cancelBatch(argsMap, ctx));
        System.out.println("redoBatch: " + atc.redoBatch(argsMap, ctx));
        // The batch processor finishes the batch.
        db.execUpdateBind("UPDATE PUBBSPCTL SET STATUS='S', PRE_STS='S', PROC_STS='S', AFTER_STS='S' WHERE BAT_NO=?",
                new String[] { batNo });
        System.out.println("moveBatch: " + atc.moveBatch(argsMap, ctx));
        System.out.println("getBatchResult: " + atc.getBatchResult(argsMap, ctx) + " BAT_STS=" + root.getChildValue("BAT_STS"));
        System.out.print(batch(db, batNo));
        System.out.println("deleteBatch: " + atc.deleteBatch(argsMap, ctx));
        // The commit makes the run's changes permanent, including the delete.
        db.commit();
    }

    /**
     * Reads the control row into HiBSPInfo so that printing it uses its field-by-field toString.
     */
    private static HiBSPInfo batch(HiDataBaseUtil db, String batNo) throws Exception {
        HiBSPInfo info = new HiBSPInfo();
        info.setValuesFromMap(db.readRecordBind("SELECT * FROM PUBBSPCTL WHERE BAT_NO=?", new String[] { batNo }));
        return info;
    }
}
