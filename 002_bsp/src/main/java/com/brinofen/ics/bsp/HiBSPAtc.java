/*
 * Manages batch control rows in the PUBBSPCTL table through public steps that all take an argument
 * map and the message context, work on the message body, and return an int code. createBatch fills
 * a BSP_INF body node from context parameters and defaults, getBatchNo and getSubBatchNo add batch
 * numbers built from GWA.AC_DT plus a database sequence value, and registerBatch inserts that node
 * as a control row. confirmBatch totals the detail table and moves the row from phase 0 status U
 * to phase 1 status W, while cancelBatch, redoBatch, moveBatch and deleteBatch lock an existing
 * row with FOR UPDATE before changing or removing it. getBatchResult and getBatchResultX poll the
 * row every ten seconds until it leaves statuses U, W and P, a sub-status reads F, or a timeout
 * passes. The BSP_INF node is the state shared between steps, so it must exist before
 * registerBatch, getSubBatchNo or confirmBatch runs.
 */
package com.brinofen.ics.bsp;

import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.atc.common.HiDbtUtils;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.database.HiResultSet;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.util.HiDateUtils;
import com.brinofen.util.HiICSProperty;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class HiBSPAtc {
	/**
	 * Name of the body child node that holds the batch fields; createBatch creates it when absent,
	 * and most later steps look it up by this name.
	 */
	public static final String BSP_OBJECT = "BSP_INF";

	/**
	 * Context parameter keys read by createBatch; each one fills the BSP_INF child of the same
	 * name without the "BSP." prefix.
	 */
	public static final String BSP_MAX_CNT = "BSP.MAX_CNT";
	public static final String BSP_BAT_MOD = "BSP.BAT_MOD";
	public static final String BSP_SUM_FLG = "BSP.SUM_FLG";

	public static final String BSP_CALL_SRV = "BSP.CALL_SRV";
	public static final String BSP_CALL_TX_CD = "BSP.CALL_TX_CD";
	public static final String BSP_DO_PRE_PROC = "BSP.DO_PRE_PROC";

	public static final String BSP_PRE_SRV = "BSP.PRE_SRV";
	public static final String BSP_PRE_TX_CD = "BSP.PRE_TX_CD";
	public static final String BSP_DO_AFTER_PROC = "BSP.DO_AFTER_PROC";

	public static final String BSP_AFTER_SRV = "BSP.AFTER_SRV";
	public static final String BSP_AFTER_TX_CD = "BSP.AFTER_TX_CD";
	public static final String BSP_DTL_TBL = "BSP.DTL_TBL";
	public static final String BSP_UPD_FLG = "BSP.UPD_FLG";
	public static final String BSP_UPD_FLDS = "BSP.UPD_FLDS";
	public static final String BSP_APPLY_JRN_FLG = "BSP.APPLY_JRN_FLG";
	public static final String BSP_DUE_DT_CTRL = "BSP.DUE_DT_CTRL";

	/**
	 * Besides a literal value, each of these keys accepts a value starting with "$", whose
	 * remainder is a path read from the message body.
	 */
	public static final String BSP_DUE_DT = "BSP.DUE_DT";
	public static final String BSP_AC_DT = "BSP.AC_DT";
	public static final String BSP_EXT_KEY = "BSP.EXT_KEY";
	public static final String BSP_FIL_NM = "BSP.FIL_NM";
	public static final String BSP_TX_CD = "BSP.TX_CD";
	public static final String BSP_TXN_MOD = "BSP.TXN_MOD";
	public static final String BSP_BUS_TYP = "BSP.BUS_TYP";
	public static final String BSP_DUE_END_TM = "BSP.DUE_END_TM";
	public static final String BSP_DUE_BGN_TM = "BSP.DUE_BGN_TM";
	public static final String BSP_APP_RSV = "BSP.APP_RSV";

	/**
	 * Draws the next PUBSBSP sequence value and pads it to ten digits, so 123 becomes
	 * "0000000123"; callers put the accounting date in front of it to form a batch number.
	 */
	private String getBatchSequence(HiMessageContext ctx) throws HiException {
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		HiResultSet ret = dbUtil.execQuerySQL("SELECT PUBSBSP.NEXTVAL FROM DUAL");
		// A query with no row means the sequence could not be read, which is reported as an
		// exception rather than returning an empty number.
		if (ret.size() == 0) {
			throw new HiException("241194", "BATCH SEQUNCE {PUBSBSP} NOT FOUND");
		}
		// leftPad only adds zeros and never cuts, so a value longer than ten digits is kept whole.
		return StringUtils.leftPad(ret.getValue(0, 0), 10, '0');
	}

	/**
	 * Works in two modes: with a BAT_NO argument it copies an existing control row into BSP_INF
	 * and returns 0, or 2 when no row matches; without it, every batch field is built from context
	 * parameters, properties and defaults, and the call returns 0 or throws.
	 */
	public int createBatch(HiATLParam argsMap, HiMessageContext ctx) throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		HiETF etfRoot = (HiETF) msg.getBody();
		Logger log = HiLog.getLogger(msg);

		HiETF bspInf;
		String aValue = null;
		String paraValue = null;
		bspInf = etfRoot.getChildNode(BSP_OBJECT);
		if (bspInf == null) {
			// Reusing an existing node means a second call overwrites or adds children on the same
			// node instead of creating a sibling.
			bspInf = etfRoot.appendNode(BSP_OBJECT);
		}

		paraValue = argsMap.get("BAT_NO");
		if (paraValue != null) {
			String sqlCmd = "SELECT * FROM PUBBSPCTL WHERE BAT_NO=?";
			List queryRs = ctx.getDataBaseUtil().execQueryBind(sqlCmd, new String[] { paraValue });
			if(queryRs != null && queryRs.size() == 0){
				return 2; //记录不存在
			}
			// Only the first returned row is used; each of its columns becomes a BSP_INF child
			// with the column name as the key and the value cast to String.
			Map queryRec = (HashMap) queryRs.get(0);
			Map.Entry recEntry = null;
			Iterator recIt = queryRec.entrySet().iterator();
			while (recIt.hasNext()) {
				recEntry = (Map.Entry) recIt.next();
				bspInf.setChildValue((String) recEntry.getKey(),(String)recEntry.getValue());
			}
			return 0;
		}
		
		/* INST_ID */
		String instId = null;
		// An explicit instance id property wins; otherwise the id joins region and node, so region
		// "R1" and node "N3" give "R1.N3", and either one missing throws.
		instId = HiICSProperty.getProperty("ics.bsp.inst_id");
		if (instId != null) { // 指定了实例ID,使用此实例ID
			bspInf.setChildValue("INST_ID", instId);
		} else { // 实例ID = 集群ID + NODE_ID
			String regionName = HiICSProperty
					.getProperty("ics.sys.regionid");
			String nodeId = HiICSProperty.getProperty("ics.sys.nodeid");
			if (regionName == null) {
				log.error("Failed to getProperty {ics.bsp.inst_id} or {ics.sys.regionid}.");
				throw new HiException("215118", "ics.sys.regionid");
			} else if (nodeId == null) {
				log.error("Failed to getProperty {ics.bsp.inst_id} or {ics.sys.nodeid}.");
				throw new HiException("215118", "ics.sys.nodeid");
			} else {
				instId = regionName + "." + nodeId;
				bspInf.setChildValue("INST_ID", instId);
			}
		}
		
		/* FIL_NM */
		paraValue = (String) ctx.getPara(BSP_FIL_NM);
		// The same three-way rule repeats for the text fields below: no parameter gives a
		// single-space placeholder, "$path" takes the body value at path or the placeholder when
		// absent, and anything else is stored literally.
		if (paraValue != null) {
			if (StringUtils.equals(StringUtils.substring(paraValue, 0, 1),
					"$")) { // 从报文中提取
				aValue = etfRoot.getGrandChildValue(StringUtils.substring(
						paraValue, 1));
				if (aValue != null) {
					bspInf.setChildValue("FIL_NM", aValue);
				} else {
					bspInf.appendNode("FIL_NM", " "); // space
				}
			} else { // 直接指定
				bspInf.setChildValue("FIL_NM", paraValue);
			}
		} else {
			bspInf.appendNode("FIL_NM", " "); // space
		}

		/* EXT_KEY */
		paraValue = (String) ctx.getPara(BSP_EXT_KEY);
		if (paraValue != null) {
			if (StringUtils.equals(StringUtils.substring(paraValue, 0, 1),
					"$")) { // 从报文中提取
				aValue = etfRoot.getGrandChildValue(StringUtils.substring(
						paraValue, 1));
				if (aValue != null) {
					bspInf.setChildValue("EXT_KEY", aValue);
				} else {
					bspInf.appendNode("EXT_KEY", " "); // space
				}
			} else { // 直接指定
				bspInf.setChildValue("EXT_KEY", paraValue);
			}
		} else {
			bspInf.appendNode("EXT_KEY", " "); // space
		}

		/* AC_DT */
		String acDt = " ";
		paraValue = (String) ctx.getPara(BSP_AC_DT);
		if (paraValue != null) {
			if (StringUtils
					.equals(StringUtils.substring(paraValue, 0, 1), "$")) {
				// 从报文中提取
				acDt = etfRoot.getGrandChildValue(StringUtils.substring(
						paraValue, 1));
				if (acDt != null) {
					bspInf.setChildValue("AC_DT", acDt);
				} else {
					bspInf.appendNode("AC_DT", " "); // space
					acDt = " ";
				}
			} else { // 直接指定
				bspInf.setChildValue("AC_DT", paraValue);
				acDt = paraValue;
			}
		} else {
			bspInf.appendNode("AC_DT", " "); // space
		}

		/* DUE_DT */
		paraValue = (String) ctx.getPara(BSP_DUE_DT);
		if (paraValue != null) {
			if (StringUtils.equals(StringUtils.substring(paraValue, 0, 1),
					"$")) { // 从报文中提取
				aValue = etfRoot.getGrandChildValue(StringUtils.substring(
						paraValue, 1));
				if (aValue != null) {
					bspInf.setChildValue("DUE_DT", aValue);
				} else { // same as AC_DT
					// With no DUE_DT available, DUE_DT copies whatever AC_DT ended up as, for
					// example the literal AC_DT string, or a space when AC_DT was also absent.
					bspInf.appendNode("DUE_DT", acDt); // copy from AC_DT
				}
			} else { // 直接指定
				bspInf.setChildValue("DUE_DT", paraValue);
			}
		} else { // same as AC_DT
			bspInf.appendNode("DUE_DT", acDt); // copy from AC_DT
		}

		/* DUE_BGN_TM */
		paraValue = (String) ctx.getPara(BSP_DUE_BGN_TM);
		if (paraValue != null) {
			if (StringUtils.equals(StringUtils.substring(paraValue, 0, 1),
					"$")) { // 从报文中提取
				aValue = etfRoot.getGrandChildValue(StringUtils.substring(
						paraValue, 1));
				if (aValue != null) {
					bspInf.setChildValue("DUE_BGN_TM", aValue);
				} else {
					// A missing begin time defaults to "000000", and the end time below defaults
					// to "235959".
					bspInf.appendNode("DUE_BGN_TM", "000000"); // default 000000
				}
			} else { // 直接指定
				bspInf.setChildValue("DUE_BGN_TM", paraValue);
			}
		} else { // default 000000
			bspInf.appendNode("DUE_BGN_TM", "000000"); // default 000000
		}

		/* DUE_END_TM */
		paraValue = (String) ctx.getPara(BSP_DUE_END_TM);
		if (paraValue != null) {
			if (StringUtils.equals(StringUtils.substring(paraValue, 0, 1),
					"$")) { // 从报文中提取
				aValue = etfRoot.getGrandChildValue(StringUtils.substring(
						paraValue, 1));
				if (aValue != null) {
					bspInf.setChildValue("DUE_END_TM", aValue);
				} else {
					bspInf.appendNode("DUE_END_TM", "235959"); // default 235959
				}
			} else { // 直接指定
				bspInf.setChildValue("DUE_END_TM", paraValue);
			}
		} else { // default 235959
			bspInf.appendNode("DUE_END_TM", "235959"); // default 235959
		}

		/* BUS_TYP */
		paraValue = (String) ctx.getPara(BSP_BUS_TYP);
		if (paraValue != null) {
			if (StringUtils.equals(StringUtils.substring(paraValue, 0, 1),
					"$")) { // 从报文中提取
				aValue = etfRoot.getGrandChildValue(StringUtils.substring(
						paraValue, 1));
				if (aValue != null) {
					bspInf.setChildValue("BUS_TYP", aValue);
				} else {
					bspInf.appendNode("BUS_TYP", " "); // space
				}
			} else { // 直接指定
				bspInf.setChildValue("BUS_TYP", paraValue);
			}
		} else {
			bspInf.appendNode("BUS_TYP", " "); // space
		}

		/* TX_CD */
		paraValue = (String) ctx.getPara(BSP_TX_CD);
		if (paraValue != null) {
			if (StringUtils.equals(StringUtils.substring(paraValue, 0, 1),
					"$")) { // 从报文中提取
				aValue = etfRoot.getGrandChildValue(StringUtils.substring(
						paraValue, 1));
				if (aValue != null) {
					bspInf.setChildValue("TX_CD", aValue);
				} else {
					bspInf.appendNode("TX_CD", " "); // space
				}
			} else { // 直接指定
				bspInf.setChildValue("TX_CD", paraValue);
			}
		} else {
			bspInf.appendNode("TX_CD", " "); // space
		}

		/* TXN_MOD */
		paraValue = (String) ctx.getPara(BSP_TXN_MOD);
		if (paraValue != null) {
			if (StringUtils.equals(StringUtils.substring(paraValue, 0, 1),
					"$")) { // 从报文中提取
				aValue = etfRoot.getGrandChildValue(StringUtils.substring(
						paraValue, 1));
				if (aValue != null) {
					bspInf.setChildValue("TXN_MOD", aValue);
				} else {
					bspInf.appendNode("TXN_MOD", "O"); // default O
				}
			} else { // 直接指定
				bspInf.setChildValue("TXN_MOD", paraValue);
			}
		} else {
			bspInf.appendNode("TXN_MOD", "O"); // default O
		}

		/* APP_RSV */
		paraValue = (String) ctx.getPara(BSP_APP_RSV);
		if (paraValue != null) {
			if (StringUtils.equals(StringUtils.substring(paraValue, 0, 1),
					"$")) { // 从报文中提取
				aValue = etfRoot.getGrandChildValue(StringUtils.substring(
						paraValue, 1));
				if (aValue != null) {
					bspInf.setChildValue("APP_RSV", aValue);
				} else {
					bspInf.appendNode("APP_RSV", " "); // space
				}
			} else { // 直接指定
				bspInf.setChildValue("APP_RSV", paraValue);
			}
		} else {
			bspInf.appendNode("APP_RSV", " "); // space
		}

		/* MAX_CNT */
		paraValue = (String) ctx.getPara(BSP_MAX_CNT);
		// NumberUtils.toInt gives 0 for text that is not a number, so "abc", "0" and "-5" all fall
		// back to 1, while "20" is stored as given.
		if (paraValue != null && NumberUtils.toInt(paraValue) > 0) {
			bspInf.setChildValue("MAX_CNT", paraValue);
		} else {
			bspInf.setChildValue("MAX_CNT", "1"); // default value is 1
		}

		/* BAT_MOD */
		paraValue = (String) ctx.getPara(BSP_BAT_MOD);
		// Only a value that parses to 2 selects mode 2, so "02" is stored as "2"; every other
		// value, including non-numeric text, gives mode 1.
		if (paraValue != null && NumberUtils.toInt(paraValue) == 2) {
			bspInf.setChildValue("BAT_MOD", "2");
		} else { // default is 1
			bspInf.setChildValue("BAT_MOD", "1");
		}

		/* SUM_FLG */
		paraValue = (String) ctx.getPara(BSP_SUM_FLG);
		// Flag parameters are compared case-insensitively and normalised, so "y" is stored as "Y"
		// and any other text as "N"; the same rule is used for the other Y/N flags below.
		if (paraValue != null && paraValue.equalsIgnoreCase("Y")) {
			bspInf.setChildValue("SUM_FLG", "Y");
		} else { // default N
			bspInf.setChildValue("SUM_FLG", "N");
		}

		/* CALL_SRV */
		paraValue = (String) ctx.getPara(BSP_CALL_SRV);
		// Service and transaction-code parameters are copied as given, with no "$" path lookup,
		// and default to a single space.
		if (paraValue != null) {
			bspInf.setChildValue("CALL_SRV", paraValue);
		} else {
			bspInf.appendNode("CALL_SRV", " "); // space
		}

		/* CALL_TX_CD */
		paraValue = (String) ctx.getPara(BSP_CALL_TX_CD);
		if (paraValue != null) {
			bspInf.setChildValue("CALL_TX_CD", paraValue);
		} else {
			bspInf.appendNode("CALL_TX_CD", " "); // space
		}

		/* DO_PRE_PROC */
		paraValue = (String) ctx.getPara(BSP_DO_PRE_PROC);
		if (paraValue != null && paraValue.equalsIgnoreCase("Y")) {
			bspInf.setChildValue("DO_PRE_PROC", "Y");
		} else { // default N
			bspInf.setChildValue("DO_PRE_PROC", "N");
		}

		/* PRE_SRV */
		paraValue = (String) ctx.getPara(BSP_PRE_SRV);
		if (paraValue != null) {
			bspInf.setChildValue("PRE_SRV", paraValue);
		} else {
			bspInf.appendNode("PRE_SRV", " "); // space
		}

		/* PRE_TX_CD */
		paraValue = (String) ctx.getPara(BSP_PRE_TX_CD);
		if (paraValue != null) {
			bspInf.setChildValue("PRE_TX_CD", paraValue);
		} else {
			bspInf.appendNode("PRE_TX_CD", " "); // space
		}

		/* DO_AFTER_PROC */
		paraValue = (String) ctx.getPara(BSP_DO_AFTER_PROC);
		if (paraValue != null && paraValue.equalsIgnoreCase("Y")) {
			bspInf.setChildValue("DO_AFTER_PROC", "Y");
		} else { // default N
			bspInf.setChildValue("DO_AFTER_PROC", "N");
		}

		/* AFTER_SRV */
		paraValue = (String) ctx.getPara(BSP_AFTER_SRV);
		if (paraValue != null) {
			bspInf.setChildValue("AFTER_SRV", paraValue);
		} else {
			bspInf.appendNode("AFTER_SRV", " "); // space
		}

		/* AFTER_TX_CD */
		paraValue = (String) ctx.getPara(BSP_AFTER_TX_CD);
		if (paraValue != null) {
			bspInf.setChildValue("AFTER_TX_CD", paraValue);
		} else {
			bspInf.appendNode("AFTER_TX_CD", " "); // space
		}

		/* DTL_TBL */
		paraValue = (String) ctx.getPara(BSP_DTL_TBL);
		// DTL_TBL is required; when it is missing the method throws after the earlier fields have
		// already been written into BSP_INF.
		if (paraValue != null) {
			bspInf.setChildValue("DTL_TBL", paraValue);
		} else {
			log.error("Para {" + BSP_DTL_TBL + "} not found.");
			throw new HiException("220320", BSP_DTL_TBL);
		}

		/* UPD_FLG */
		paraValue = (String) ctx.getPara(BSP_UPD_FLG);
		if (paraValue != null && paraValue.equalsIgnoreCase("Y")) {
			bspInf.setChildValue("UPD_FLG", "Y");
		} else { // default N
			bspInf.setChildValue("UPD_FLG", "N");
		}

		/* UPD_FLDS */
		paraValue = (String) ctx.getPara(BSP_UPD_FLDS);
		if (paraValue != null) {
			bspInf.setChildValue("UPD_FLDS", paraValue);
		} else {
			bspInf.appendNode("UPD_FLDS", " "); // space
		}

		/* DUE_DT_CTRL */
		
		paraValue = (String) ctx.getPara(BSP_DUE_DT_CTRL);
		// Values that toInt maps to 0, 1 or 2 are stored as given, which includes non-numeric text
		// because toInt returns 0 for it; anything else, or no parameter, stores "0".
		if ((paraValue != null) && (NumberUtils.toInt(paraValue) >= 0) && (NumberUtils.toInt(paraValue) < 3)) {
			bspInf.setChildValue("DUE_DT_CTRL", paraValue);
			log.info("BSP.DUE_DT_CTRL=" + paraValue);
		} else { // default 0
			log.info("BSP.DUE_DT_CTRL not found");
			bspInf.setChildValue("DUE_DT_CTRL", "0");
		}

		/* APPLY_JRN_FLG */
		paraValue = (String) ctx.getPara(BSP_APPLY_JRN_FLG);
		if (paraValue != null && paraValue.equalsIgnoreCase("Y")) {
			bspInf.setChildValue("APPLY_JRN_FLG", "Y");
		} else { // default N
			bspInf.setChildValue("APPLY_JRN_FLG", "N");
		}

		/* START_TM */
		Date dt = new Date(System.currentTimeMillis());
		String sysDate = HiDateUtils.getDateTime(dt);
		bspInf.setChildValue("START_TM", sysDate);
		return 0;
	}

	/**
	 * Builds one batch number as GWA.AC_DT followed by the ten-digit sequence value, so an
	 * eight-character date plus "0000000042" gives an eighteen-character number, and writes it
	 * where later steps will look for it.
	 */
	public int getBatchNo(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		HiETF etfRoot = (HiETF) msg.getBody();
		Logger log = HiLog.getLogger(msg);
		String batNo = null;
		
		// The GWA node is required because the accounting date comes from it; without GWA no
		// sequence value is drawn.
		HiETF gwa = etfRoot.getChildNode("GWA");
		if (gwa == null){
			throw new HiException("220026","GWA IS NOT EXISTS");
		}
		String acDt = HiArgUtils.getStringNotNull(gwa, "AC_DT");
		
		String seqNo = null;
		try {
			seqNo = getBatchSequence(ctx);
		} catch (HiException e) {
			log.error("调用getBatchSequence失败.");
			throw new HiException("220019", "取批次号失败");
		}
		
		batNo = acDt + seqNo;
		
		HiETF bspInf = etfRoot.getChildNode(BSP_OBJECT);
		// With BSP_INF present the number goes to both BAT_NO and M_BAT_NO there; otherwise it
		// goes to the root under the FLD_NM argument name, or BAT_NO by default.
		if (bspInf != null) { // 表示此节点存在
			bspInf.setChildValue("BAT_NO", batNo);
			bspInf.setChildValue("M_BAT_NO", batNo);
		} else {
			// 未指定FLD_NM时写入根节点的BAT_NO
			String fldName = argsMap.get("FLD_NM");
			if (fldName != null) {
    			etfRoot.setChildValue(fldName, batNo);
			}
			else{
				etfRoot.setChildValue("BAT_NO", batNo);
			}
			
		}

		return 0;
	}

	/**
	 * Draws Number sequence values and stores each as SUB_BAT_NO_0, SUB_BAT_NO_1 and so on in
	 * BSP_INF, then records the count in BATCH_NUM, so Number 3 gives SUB_BAT_NO_0 to SUB_BAT_NO_2
	 * and BATCH_NUM "3".
	 */
	public int getSubBatchNo(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		HiETF etfRoot = (HiETF) msg.getBody();
		Logger log = HiLog.getLogger(msg);
		String batNo = null;
		
		String paraValue;
		HiETF bspInf;

		bspInf = etfRoot.getChildNode(BSP_OBJECT);
		// BSP_INF and then GWA are checked before the loop, so a missing node fails before any
		// sequence value is consumed.
		if (bspInf == null) {
			log.error("数据对象[" + "BSP_INF]不存在.");
			throw new HiException("220320", BSP_OBJECT);
		}
		
		// 有多少个子批次号
		int num = 1;
		if (argsMap.contains("Number")) {
		    paraValue = argsMap.get("Number");
		    // A non-numeric Number parses to 0, which skips the loop and stores BATCH_NUM "0"; a
		    // negative value also skips the loop and stores that negative count.
		    num = NumberUtils.toInt(paraValue);
		}

		// 创建子批次号
		batNo = null;
		
		HiETF gwa = etfRoot.getChildNode("GWA");
		if (gwa == null){
			throw new HiException("220026","GWA IS NOT EXISTS");
		}
		String acDt = HiArgUtils.getStringNotNull(gwa, "AC_DT");
		
		String seqNo = null;
		for (int i = 0; i < num; i++) {
			try {
				seqNo = getBatchSequence(ctx);
			} catch (HiException e) {
				log.error("调用getBatchSequence失败.");
				throw new HiException("220019", "取批次号失败");
			}
			
			batNo = acDt + seqNo;
			
			bspInf.setChildValue("SUB_BAT_NO_"+Integer.toString(i),batNo);
		}
		// now set the number node
        bspInf.setChildValue("BATCH_NUM", Integer.toString(num));

		return 0;
	}

	/**
	 * Inserts the BSP_INF node into PUBBSPCTL via dbtsqlinsrec and maps its result to 0 when it
	 * returned 0 and 1 for any other value; an insert exception is replaced by one that names the
	 * table.
	 */
	private int registerMainBatch(HiETF bspInf, HiMessageContext ctx)
			throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);

		String tableName = "PUBBSPCTL";
		int rc = 0;
		try {
			rc = HiDbtUtils.dbtsqlinsrec(tableName, bspInf, ctx);
		} catch (HiException e) {
			log.error("调用dbtsqlinsrec失败.");
			throw new HiException("215021", tableName);
		}

		if (rc == 0)
			return 0;
		else
			return 1;

	}

	/**
	 * Requires BSP_INF, normally prepared by createBatch and getBatchNo, and returns
	 * registerMainBatch's 0 or 1; an exception is logged and rethrown unchanged.
	 */
	public int registerBatch(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		HiETF etfRoot = (HiETF) msg.getBody();
		Logger log = HiLog.getLogger(msg);

		int rc = 0;

		HiETF bspInf;
		bspInf = etfRoot.getChildNode(BSP_OBJECT);
		if (bspInf == null) {
			log.error("数据对象[" + "BSP_INF]不存在.");
			throw new HiException("220320", BSP_OBJECT);
		}

		try {
			rc = registerMainBatch(bspInf, ctx);
			return rc;
		} catch (HiException e) {
			log.error("registerBatch:调用registerMainBatch失败");
			throw e;
		}

	}

	/**
	 * Stamps CONFIRM_TM, counts and sums the batch's detail rows flagged DO_FLG 'Y', and writes
	 * the totals into the control row while moving it to phase 1 status W.
	 */
	public int confirmBatch(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		HiETF etfRoot = (HiETF) msg.getBody();
		Logger log = HiLog.getLogger(msg);
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

		HashMap record = null;
		HiETF bspInf;
		bspInf = etfRoot.getChildNode(BSP_OBJECT);
		if (bspInf == null) {
			log.error("数据对象[" + "BSP_INF]不存在.");
			throw new HiException("220320", BSP_OBJECT);
		}
		Date dt = new Date(System.currentTimeMillis());
		String sysDate = HiDateUtils.getDateTime(dt);
		bspInf.setChildValue("CONFIRM_TM", sysDate);

		String batNo = bspInf.getChildValue("BAT_NO");
		String batTbl = bspInf.getChildValue("DTL_TBL");
		String sqlCmd = null;
		String totalCnt = null;
		String totalAmt = null;
		int rc = -1;
		try {
			// The detail table name comes from BSP_INF.DTL_TBL and is placed into the SQL text
			// because a table name cannot be a bind parameter; only BAT_NO is bound.
			sqlCmd = "SELECT COUNT(*) as TOTAL_CNT, SUM(TXN_AMT) as TOTAL_AMT FROM " + batTbl + " WHERE BAT_NO = ? AND DO_FLG = 'Y'";
			record = dbUtil.readRecordBind(sqlCmd, new String[] { batNo });
			// SUM over no matching rows yields null, and the driver may also hand back the text
			// "null", so both cases become "0"; with no flagged rows the totals are "0" and "0".
			if (record == null || record.isEmpty()) {
				totalCnt = "0";
				totalAmt = "0";
			} else {
				totalCnt = (record.get("TOTAL_CNT") == null ) ? "0": (String)record.get("TOTAL_CNT");
				totalAmt = (record.get("TOTAL_AMT") == null ) ? "0": (String)record.get("TOTAL_AMT");
				if(StringUtils.equalsIgnoreCase(totalAmt, "null")){
					totalAmt = "0";
				}
			}

			// The PHASE='0' AND STATUS='U' guard lets a batch be confirmed only once; a second
			// call updates no row and fails at the rc check below.
			sqlCmd = "UPDATE PUBBSPCTL SET STATUS='W',PHASE='1', TOTAL_CNT = ?,  TOTAL_AMT = ?,  CONFIRM_TM = ?  WHERE BAT_NO=? AND PHASE='0' AND STATUS='U'";
			rc = ctx.getDataBaseUtil().execUpdateBind(sqlCmd,  new String[] { totalCnt, totalAmt, sysDate, batNo });
		} catch (HiException e) {
			log.error("提交批次失败，批次号=[" + batNo + "] UPDATE_SQL:" + sqlCmd);
			throw new HiException("215021", "PUBBSPCTL");
		}
		// Exactly one updated row counts as success, so both zero rows (wrong phase or status, or
		// no such batch) and several rows raise the same exception.
		if (rc != 1) { // 批次不在PHASE 0、STATUS U
			log.error("提交批次失败，批次号=[" + batNo + "] UPDATE_SQL:" + sqlCmd);
			throw new HiException("215021", "PUBBSPCTL");
		}

		// GWA is optional here; when present it receives the confirmed batch number as _BAT_NO.
		HiETF gwa = etfRoot.getChildNode("GWA");
		if (gwa != null) {
			gwa.setChildValue("_BAT_NO", batNo);
		}

		return 0;
	}

	/**
	 * Builds, without executing it, a SELECT on PUBBSPCTL from the body's BAT_NO, EXT_KEY, date
	 * range, INST_ID and STATUS values and stores the text in QRY_SQL; each value is escaped with
	 * escapeSql before being put into quotes.
	 */
	public int getBatchQuerySQL(HiATLParam argsMap, HiMessageContext ctx) throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		HiETF etfRoot = (HiETF) msg.getBody();

		String sqlCmd;

		int inputFlg = 0;

		StringBuilder sb = new StringBuilder();
		// The "1=1" condition lets every optional filter start with AND regardless of which
		// filters are present.
		sb.append("SELECT * FROM PUBBSPCTL WHERE 1=1 ");

		// 批次号
		String batNo = etfRoot.getChildValue("BAT_NO");
		// Removing spaces only tests for real content; the value used in the condition is the
		// original one, spaces included, and a value of only spaces adds no filter.
		if (batNo != null && batNo.replaceAll(" ", "").length() > 0) {
			inputFlg = 1;
			sb.append(" AND BAT_NO = '" + StringEscapeUtils.escapeSql(batNo) + "' ");
		}

		// 外部批次主键
		String extBatKey = etfRoot.getChildValue("EXT_KEY");
		if (extBatKey != null && extBatKey.replaceAll(" ", "").length() > 0) {
			inputFlg = 1;
			sb.append(" AND EXT_KEY = '" + StringEscapeUtils.escapeSql(extBatKey) + "' ");
		}

		// 清算日期
		String beginAcDt = etfRoot.getChildValue("BEGIN_AC_DT");
		String endAcDt = etfRoot.getChildValue("END_AC_DT");
		if (beginAcDt != null) {
			// A date made only of spaces becomes null here, so it counts as not given in the range
			// logic below.
			beginAcDt = StringUtils.defaultIfEmpty(beginAcDt.replaceAll(" ", ""), null);
		}
		if (endAcDt != null) {
			endAcDt = StringUtils.defaultIfEmpty(endAcDt.replaceAll(" ", ""), null);
		}

		// Date cases: only one date given filters on equality when it has eight characters and is
		// otherwise ignored; two equal eight-character dates filter on equality; any other pair,
		// such as two different dates or two equal six-character ones, becomes a BETWEEN range; no
		// dates adds nothing.
		if (beginAcDt == null) {
			if (endAcDt != null && endAcDt.length() == 8) {
				inputFlg = 1;
				sb.append(" AND AC_DT = '" + StringEscapeUtils.escapeSql(endAcDt) + "' ");
			}
		} else if (endAcDt == null) {
			if (beginAcDt.length() == 8) {
				inputFlg = 1;
				sb.append(" AND AC_DT = '" + StringEscapeUtils.escapeSql(beginAcDt) + "' ");
			}
		} else if (beginAcDt.length() == 8 && StringUtils.equals(beginAcDt, endAcDt)) {
			inputFlg = 1;
			sb.append(" AND AC_DT = '" + StringEscapeUtils.escapeSql(beginAcDt) + "' ");
		} else {
			inputFlg = 1;
			sb.append(" AND AC_DT BETWEEN '" + StringEscapeUtils.escapeSql(beginAcDt) + "' AND '"
					+ StringEscapeUtils.escapeSql(endAcDt) + "' ");
		}

		// 实例编号
		String instId = etfRoot.getChildValue("INST_ID");
		if (instId != null && instId.replaceAll(" ", "").length() > 0) {
			sb.append(" AND INST_ID = '" + StringEscapeUtils.escapeSql(instId) + "' ");
		}

		String status = etfRoot.getChildValue("STATUS");
		if (status != null && status.replaceAll(" ", "").length() > 0) {
			sb.append(" AND STATUS = '" + StringEscapeUtils.escapeSql(status) + "' ");
		}

		sqlCmd = sb.toString();

		etfRoot.setChildValue("QRY_SQL", sqlCmd);
		return 0;
	}

	/**
	 * Returns 2 when BAT_NO (read from the body root, not BSP_INF) has no control row, 3 when
	 * STATUS is already C in any letter case, and 0 after setting STATUS to C; the phase is not
	 * checked.
	 */
	public int cancelBatch(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		HiETF etfRoot = (HiETF) msg.getBody();
		Logger log = HiLog.getLogger(msg);
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

		String sqlCmd;
		HashMap record = null;

		int rc = 0;

		String batNo = etfRoot.getChildValue("BAT_NO");
		if (batNo == null) {
			log.error("[cancelBatch]数据对象[BAT_NO]不存在.");
			throw new HiException("220320", "BAT_NO");
		}

		// FOR UPDATE locks the row between the status read and the update so another session
		// cannot change it in between.
		sqlCmd = "SELECT STATUS FROM "
				+ "PUBBSPCTL WHERE BAT_NO=? FOR UPDATE";
		record = dbUtil.readRecordBind(sqlCmd, new String[] { batNo });
		// 判断批次是否存在
		if (record == null || record.isEmpty()) {
			log.error("[cancelBatch]无此批次[" + batNo + "]");
			return 2; // 无此批次
		}
		String status = (String) record.get("STATUS");
		if (StringUtils.equalsIgnoreCase(status, "C")) {
			log.error("[cancelBatch]批次[" + batNo + "]已取消.");
			return 3; // 批次已取消
		}
		try {
			sqlCmd = "UPDATE PUBBSPCTL SET STATUS='C' WHERE BAT_NO = ?";
			rc = ctx.getDataBaseUtil().execUpdateBind(sqlCmd,
					new String[] {batNo});
		} catch (HiException e) {
			log.error("[cancelBatch]更新批次状态失败，批次号=[" + batNo + "]");
			throw new HiException("215021", "PUBBSPCTL");
		}
		// Exactly one updated row is success; any other count throws.
		if (rc == 1)
			return 0;
		else {
			log.error("[cancelBatch]更新批次状态失败，批次号=[" + batNo + "]");
			throw new HiException("215021", "PUBBSPCTL");
		}

	}

	/**
	 * Restarts a batch whose STATUS is exactly C or E, compared case-sensitively, by resetting the
	 * step given by PHASE; returns 2 for no batch, 3 for another status, 4 for an unknown phase,
	 * and 0 on success.
	 */
	public int redoBatch(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		HiETF etfRoot = (HiETF) msg.getBody();
		Logger log = HiLog.getLogger(msg);
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

		String sqlCmd;
		HashMap record = null;

		int rc = 0;

		String batNo = etfRoot.getChildValue("BAT_NO");
		if (batNo == null) {
			log.error("[redoBatch]数据对象[BAT_NO]不存在.");
			throw new HiException("220320", "BAT_NO");
		}

		sqlCmd = "SELECT STATUS,PHASE FROM " + "PUBBSPCTL WHERE BAT_NO=? FOR UPDATE";
		record = dbUtil.readRecordBind(sqlCmd, new String[]{batNo});
		// 判断批次是否存在
		if (record == null || record.isEmpty()) {
			log.error("[redoBatch]无此批次[" + batNo + "]");
			return 2; // 无此批次
		}
		String status = (String) record.get("STATUS");
		if (!StringUtils.equals(status, "C") && !StringUtils.equals(status, "E")) {
			log.error("[redoBatch]批次[" + batNo + "]不允许重启.当前状态为[" + status
					+ "]");
			return 3; // 当前状态不允许重启
		}

		String phase = (String) record.get("PHASE");
		// Phase 0 puts the whole batch back to W; phases 1, 2 and 3 set STATUS P and reset only
		// PRE_STS, PROC_STS or AFTER_STS to W, so work from earlier steps is kept.
		if(StringUtils.equals(phase, "0")){
			sqlCmd = "UPDATE PUBBSPCTL SET STATUS='W'  WHERE BAT_NO = ?";
		}
		else if (StringUtils.equals(phase, "1")){
			sqlCmd = "UPDATE PUBBSPCTL SET STATUS='P', PRE_STS='W'  WHERE BAT_NO = ?";
		}
		else if (StringUtils.equals(phase, "2")){
			sqlCmd = "UPDATE PUBBSPCTL SET STATUS='P', PROC_STS='W'  WHERE BAT_NO = ?";
		}
		else if (StringUtils.equals(phase, "3")){
			sqlCmd = "UPDATE PUBBSPCTL SET STATUS='P', AFTER_STS='W'  WHERE BAT_NO = ?";
		}
		else{
			log.error("[redoBatch]批次[" + batNo + "]不允许重启.当前PHASE为[" + phase
					+ "]");
			return 4;
		}
		
		try {
			
			rc = ctx.getDataBaseUtil().execUpdateBind(sqlCmd,
					new String[] { batNo });
		} catch (HiException e) {
			log.error("[redoBatch]更新批次状态失败，批次号=[" + batNo + "]");
			throw new HiException("215021", "PUBBSPCTL");
		}
		if (rc == 1)
			return 0;
		else {
			log.error("[redoBatch]更新批次状态失败，批次号=[" + batNo + "]");
			throw new HiException("215021", "PUBBSPCTL");
		}

	}

	/**
	 * Reassigns a batch to the INST_ID given in the body; returns 2 when the batch is missing and
	 * 3 while STATUS is P in any letter case, and otherwise 0 after exactly one row is updated.
	 */
	public int moveBatch(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		HiETF etfRoot = (HiETF) msg.getBody();
		Logger log = HiLog.getLogger(msg);
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

		String sqlCmd;
		HashMap record = null;

		int rc = 0;

		String batNo = etfRoot.getChildValue("BAT_NO");
		if (batNo == null) {
			log.error("[moveBatch]数据对象[BAT_NO]不存在.");
			throw new HiException("220320", "BAT_NO");
		}

		String instId = etfRoot.getChildValue("INST_ID");
		if (instId == null) {
			log.error("[moveBatch]数据对象[INST_ID]不存在.");
			throw new HiException("220320", "INST_ID");
		}

		sqlCmd = "SELECT STATUS FROM "
				+ "PUBBSPCTL WHERE BAT_NO=? FOR UPDATE";
		record = dbUtil.readRecordBind(sqlCmd, new String[] { batNo });
		// 判断批次是否存在
		if (record == null || record.isEmpty()) {
			log.error("[moveBatch]无此批次[" + batNo + "]");
			return 2; // 无此批次
		}
		String status = (String) record.get("STATUS");
		if (StringUtils.equalsIgnoreCase(status, "P")) {
			log.error("[moveBatch]批次[" + batNo + "]正在处理中.");
			return 3;
		}

		try {
			sqlCmd = "UPDATE PUBBSPCTL SET INST_ID=?  WHERE BAT_NO = ?";
			rc = ctx.getDataBaseUtil().execUpdateBind(
					sqlCmd,
					new String[] {instId, batNo });
		} catch (HiException e) {
			log.error("[moveBatch]更新批次实例ID失败，批次号=[" + batNo + "]");
			throw new HiException("215021", "PUBBSPCTL");
		}
		if (rc == 1)
			return 0;
		else {
			log.error("[cancelBatch]更新批次状态失败，批次号=[" + batNo + "]");
			throw new HiException("215021", "PUBBSPCTL");
		}

	}

	/**
	 * Deletes the batch's detail rows first and then its control row, using the DTL_TBL stored in
	 * that row; returns 2 when the batch is missing and 0 otherwise, whatever row counts the
	 * deletes report.
	 */
	public int deleteBatch(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		HiETF etfRoot = (HiETF) msg.getBody();
		Logger log = HiLog.getLogger(msg);
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

		String sqlCmd;
		HashMap record = null;

		int rc = 0;

		String batNo = etfRoot.getChildValue("BAT_NO");
		if (batNo == null) {
			log.error("[deleteBatch]数据对象[BAT_NO]不存在.");
			throw new HiException("220320", "BAT_NO");
		}
		sqlCmd = "SELECT DTL_TBL FROM " + "PUBBSPCTL WHERE BAT_NO=? FOR UPDATE";
		record = dbUtil.readRecordBind(sqlCmd, new String[]{batNo });

		// 判断批次是否存在
		if (record == null || record.isEmpty()) {
			log.error("[deleteBatch]无此批次[" + batNo + "]");
			return 2; // 无此批次
		}

		// 删除批次明细表
		String dtlTbl = (String) record.get("DTL_TBL");
		// A null DTL_TBL skips the detail delete, and the control row is still removed.
		if (dtlTbl != null) { // 明细表存在,删除明细表
			try {
				sqlCmd = "DELETE FROM " + dtlTbl + " WHERE BAT_NO = ?";
				rc = ctx.getDataBaseUtil().execUpdateBind(sqlCmd,
						new String[] { batNo });
			} catch (HiException e) {
				log.error("[deleteBatch]删除批次明细表[" + dtlTbl + "]失败，批次号=["
						+ batNo + "]");
				throw new HiException("215021", dtlTbl);
			}
		}

		// 删除批次信息表中的批次信息
		try {
			sqlCmd = "DELETE FROM PUBBSPCTL  WHERE BAT_NO = ?";
			rc = ctx.getDataBaseUtil().execUpdateBind(sqlCmd, new String[]{ batNo });
		} catch (HiException e) {
			log.error("[deleteBatch]删除批次明细表[PUBBSPCTL]失败，批次号=[" + batNo
					+ "]");
			throw new HiException("215021", "PUBBSPCTL");
		}

		return 0;

	}

	/**
	 * Waits for a batch found by BAT_NO or EXT_KEY to finish, polling every ten seconds; returns 0
	 * with BAT_STS set in the body, 2 when no row matches, or 9 after the TM_OUT seconds pass.
	 */
	public int getBatchResult(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		HiETF etfRoot = null;

		String sqlCmd;
		HashMap record = null;

		String condName;
		String condValue;
		String paraValue;
		String batSts;
		String preSts;
		String procSts;
		String afterSts;
		long firstTime = 0;
		long nowTime = 0;
		long tmOut = 0;// 若此项没有参数或为0,表示不受时间限制；否则以参数值为超时限制(单位是秒)

		// Committing first makes the work written earlier in this unit visible to other database
		// sessions before the wait begins.
		dbUtil.commit(); // 提交
		etfRoot = (HiETF) msg.getBody();
		firstTime = System.currentTimeMillis() / 1000;
		// 参数
		paraValue = argsMap.get("TM_OUT");
		if (paraValue != null) {
			// A non-numeric TM_OUT parses to 0, which means the loop waits with no time limit.
			tmOut = NumberUtils.toLong(paraValue);
		}
		condName = argsMap.get("COND_NAME");

		// Any COND_NAME other than BAT_NO or EXT_KEY is forced to BAT_NO, which keeps the column
		// name placed into the SQL below to one of those two.
		if ((condName == null)
				|| (condName != null && (!condName.equals("BAT_NO") && !condName
						.equals("EXT_KEY")))) {
			condName = "BAT_NO";
		}

		// 获得查询参数
		HiETF bspInf;
		condValue = null;
		bspInf = etfRoot.getChildNode(BSP_OBJECT);
		// When BSP_INF exists only it is searched; if it lacks the condition field the root is not
		// tried, and the null value throws.
		if (bspInf != null) { // 表示此节点存在
			condValue = bspInf.getChildValue(condName);
		} else {
			condValue = etfRoot.getChildValue(condName);
		}

		if (condValue == null) {
			log.error("[getBatchResult]数据对象[" + condName + "]不存在.");
			throw new HiException("220320", condName);
		}

		// condName只能是BAT_NO或EXT_KEY
		sqlCmd = "SELECT STATUS BAT_STS, PRE_STS, PROC_STS, AFTER_STS "
				+ "FROM " + "PUBBSPCTL" + "  WHERE " + condName + " = ?";
		batSts = null;
		preSts = null;
		procSts = null;
		afterSts = null;

		int rc = 0;

		// 开始执行查询状态
		while (true) {

			record = dbUtil.readRecordBind(sqlCmd, new String[] { condValue });

			// 判断批次是否存在
			if (record == null || record.isEmpty()) {
				rc = 2; // 无此批次
				break;
			}
			batSts = (String) record.get("BAT_STS");

			// 判断批次是否处理完成
			if (!batSts.equals("U") && !batSts.equals("W")
					&& !batSts.equals("P")) {
				rc = 0; // 已结束
				break;
			}
			// 判断子状态是否有失败的
			if (batSts.equals("P")) { // 判断子状态是否有失败的
				preSts = (String) record.get("PRE_STS");
				procSts = (String) record.get("PROC_STS");
				afterSts = (String) record.get("AFTER_STS");

				// While STATUS is P, a failed sub-step also ends the wait; rc is still 0 from its
				// start, so the caller gets 0 with BAT_STS "F".
				if (preSts.equals("F") || procSts.equals("F")
						|| afterSts.equals("F")) { // fail
					batSts = "F";
					break;
				}
			}

			// 等待
			try {
				// The sleep comes before the timeout check, so at least one ten-second wait always
				// happens; with TM_OUT 25 the checks fall near 10, 20 and 30 seconds and the loop
				// ends with rc 9 at about 30, since 30 - 0 > 25.
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				log.error("[getBatchResult]等待异常.");
				throw new HiException("211007");
			}

			nowTime = System.currentTimeMillis() / 1000;
			if (tmOut > 0 && nowTime - firstTime > tmOut) { // 可以结束等待了
				rc = 9; // time out
				break;
			}
		}

		if (rc == 0) {
			etfRoot.setChildValue("BAT_STS", batSts);
		}
		return rc;
	}

	/**
	 * Same wait as getBatchResult, with the same return codes, the BAT_STS output and the
	 * F-substatus rule; its logs carry the getBatchResult tag.
	 */
	public int getBatchResultX(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {
		HiMessage msg = ctx.getCurrentMsg();
		Logger log = HiLog.getLogger(msg);
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

		HiETF etfRoot = null;

		int rc = 0;
		String batSts;
		String sqlCmd;
		String condName;
		String condValue;
		HashMap record = null;
		String paraValue;
		long firstTime = 0;
		long nowTime = 0;
		long tmOut = 0;// 若此项没有参数或为0,表示不受时间限制；否则以参数值为超时限制(单位是秒)

		dbUtil.commit(); // 提交
		etfRoot = (HiETF) msg.getBody();
		firstTime = System.currentTimeMillis() / 1000;
		// 参数
		paraValue = argsMap.get("TM_OUT");
		if (paraValue != null) {
			tmOut = NumberUtils.toLong(paraValue);
		}
		condName = argsMap.get("COND_NAME");
		// The null check and the BAT_NO/EXT_KEY check are split here, but the result matches
		// getBatchResult: anything else becomes BAT_NO.
		if (condName == null) {
			condName = "BAT_NO";
		} else if (!condName.equals("BAT_NO") && !condName.equals("EXT_KEY")) {
			condName = "BAT_NO";
		}

		// 取批次号
		HiETF bspInf;
		condValue = null;
		bspInf = etfRoot.getChildNode(BSP_OBJECT);
		if (bspInf != null) { // 表示此节点存在
			condValue = bspInf.getChildValue(condName);
		} else {
			condValue = etfRoot.getChildValue(condName);
		}

		if (condValue == null) {
			log.error("[getBatchResult]数据对象[" + condName + "]不存在.");
			throw new HiException("220320", condName);
		}

		// condName只能是BAT_NO或EXT_KEY
		sqlCmd = "SELECT STATUS BAT_STS, PRE_STS, PROC_STS, AFTER_STS "
				+ "FROM " + "PUBBSPCTL" + "  WHERE " + condName + " = ?";
		String preSts = null;
		String procSts = null;
		String afterSts = null;
		batSts = null;
		while (true) {

			record = dbUtil.readRecordBind(sqlCmd, new String[] { condValue });
			if (record == null || record.isEmpty()) { // 无此批次
				rc = 2;
				break;
			}
			batSts = (String) record.get("BAT_STS");

			if (!batSts.equals("U") && !batSts.equals("W")
					&& !batSts.equals("P")) { // 已结束
				rc = 0;
				break;
			}

			if (batSts.equals("P")) { // 判断子状态是否有失败的
				preSts = (String) record.get("PRE_STS");
				procSts = (String) record.get("PROC_STS");
				afterSts = (String) record.get("AFTER_STS");

				if (preSts.equals("F") || procSts.equals("F")
						|| afterSts.equals("F")) { // fail
					batSts = "F";
					break;
				}
			}

			// 等待
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				log.error("[getBatchResult]等待异常.");
				throw new HiException("211007");
			}

			nowTime = System.currentTimeMillis() / 1000;
			if (tmOut > 0 && nowTime - firstTime > tmOut) { // 可以结束等待了
				rc = 9;
				break;
			}
		}

		// BAT_STS is written only for rc 0, so on 2 or 9 the body keeps whatever BAT_STS it had.
		if (rc == 0) {
			etfRoot.setChildValue("BAT_STS", batSts);
		}
		return rc;
	}

}
