/*
 * Holds one batch record as a flat set of public string fields and moves those values between this
 * object and two outside forms: an HiETF node and a Map, both handled by HiAtcLib. A typical path
 * is to fill an instance with setValuesFromETF or setValuesFromMap, read or change its fields
 * directly, then write them back with setETFValues. toString dumps every field as one labelled
 * line for logging. No field is checked or converted here.
 */
package com.brinofen.ics.bsp;

import com.brinofen.atc.common.HiAtcLib;
import com.brinofen.exception.HiException;
import com.brinofen.message.HiETF;

import java.util.Map;

public class HiBSPInfo {
	public String inst_id;
	public String bat_no;
	public String fil_nm;
	public String m_bat_no;
	public String is_primary;
	public String ext_key;
	public String ext_bat_no;
	public String phase;
	public String status;
	public String pre_sts;
	public String proc_sts;
	public String after_sts;
	public String srv_id;
	/**
	 * Counts, amounts and times in this class are all plain strings, so any code that adds,
	 * compares or sorts them must parse them first; this class never does.
	 */
	public String snd_cnt;
	public String max_cnt;
	public String tx_cd;
	public String txn_mod;
	public String bus_typ;
	public String ac_dt;
	public String due_dt_ctrl;
	public String due_dt;
	public String due_bgn_tm;
	public String due_end_tm;
	public String bat_mod;
	public String sum_flg;
	public String start_tm;
	public String confirm_tm;
	public String pre_str_tm;
	public String pre_fin_tm;
	public String proc_str_tm;
	public String proc_fin_tm;
	public String after_str_tm;
	public String after_fin_tm;
	public String ccy_cd;
	public String total_cnt;
	public String total_amt;
	public String succ_cnt;
	public String succ_amt;
	public String fail_cnt;
	public String fail_amt;
    public String call_srv;
    public String call_tx_cd;
    public String do_pre_proc;
    public String pre_srv;
    public String pre_tx_cd;
    public String do_after_proc;
    public String after_srv;
    public String after_tx_cd;
    public String dtl_tbl;
    public String upd_flg;
    public String upd_flds;
    public String apply_jrn_flg;
    public String remark;
    public String app_rsv;
    public String tm_smp;
	/**
	 * Every field starts as null until one of the setters below or direct assignment fills it.
	 */
	public HiBSPInfo(){
	}
	
	/**
	 * Fills this object's fields from the given ETF node by passing both to HiAtcLib; any
	 * HiException from that call reaches the caller unchanged.
	 */
	public void setValuesFromETF(HiETF aETFNode) throws HiException {
		HiAtcLib.setBeanPropertyFromETF(this, aETFNode);
	}
	
	/**
	 * Does the same from a Map; the raw Map type means key and value types are not checked at
	 * compile time.
	 */
	public void setValuesFromMap(Map aMap) throws HiException {
		HiAtcLib.setBeanPropertyFromMap(this, aMap);
	}
	
	/**
	 * Copies values the other way, from this object into the given node. Call it after the fields
	 * are filled, since a new instance holds only nulls.
	 */
	public void setETFValues(HiETF aETFNode) throws HiException {
		HiAtcLib.setETFFromBeanProperty(this, aETFNode);
	}
	
	/**
	 * Builds a multi-line dump with one line per field, in declaration order, each labelled with
	 * the upper-case field name after the fixed prefix sBatchInfo.
	 */
	public String toString() {
		
		StringBuffer sb = new StringBuffer();
		
		// StringBuffer.append writes a null String as the text null, so unset fields stay visible.
		// For example, with inst_id null and bat_no set to B1, the first two lines are
		// sBatchInfo.INST_ID=[null] and sBatchInfo.BAT_NO=[B1].
		sb.append("sBatchInfo.INST_ID=["); sb.append(inst_id); sb.append("]\n");
		sb.append("sBatchInfo.BAT_NO=["); sb.append(bat_no); sb.append("]\n");
		sb.append("sBatchInfo.FIL_NM=["); sb.append(fil_nm); sb.append("]\n");
		sb.append("sBatchInfo.M_BAT_NO=["); sb.append(m_bat_no); sb.append("]\n");
		sb.append("sBatchInfo.IS_PRIMARY=["); sb.append(is_primary); sb.append("]\n");
		sb.append("sBatchInfo.EXT_KEY=["); sb.append(ext_key); sb.append("]\n");
		sb.append("sBatchInfo.EXT_BAT_NO=["); sb.append(ext_bat_no); sb.append("]\n");
		sb.append("sBatchInfo.PHASE=["); sb.append(phase); sb.append("]\n");
		sb.append("sBatchInfo.STATUS=["); sb.append(status); sb.append("]\n");
		sb.append("sBatchInfo.PRE_STS=["); sb.append(pre_sts); sb.append("]\n");
		sb.append("sBatchInfo.PROC_STS=["); sb.append(proc_sts); sb.append("]\n");
		sb.append("sBatchInfo.AFTER_STS=["); sb.append(after_sts); sb.append("]\n");
		sb.append("sBatchInfo.SRV_ID=["); sb.append(srv_id); sb.append("]\n");
		sb.append("sBatchInfo.SND_CNT=["); sb.append(snd_cnt); sb.append("]\n");
		sb.append("sBatchInfo.MAX_CNT=["); sb.append(max_cnt); sb.append("]\n");
		sb.append("sBatchInfo.TX_CD=["); sb.append(tx_cd); sb.append("]\n");
		sb.append("sBatchInfo.TXN_MOD=["); sb.append(txn_mod); sb.append("]\n");
		sb.append("sBatchInfo.BUS_TYP=["); sb.append(bus_typ); sb.append("]\n");
		sb.append("sBatchInfo.AC_DT=["); sb.append(ac_dt); sb.append("]\n");
		sb.append("sBatchInfo.DUE_DT_CTRL=["); sb.append(due_dt_ctrl); sb.append("]\n");
		sb.append("sBatchInfo.DUE_DT=["); sb.append(due_dt); sb.append("]\n");
		sb.append("sBatchInfo.DUE_BGN_TM=["); sb.append(due_bgn_tm); sb.append("]\n");
		sb.append("sBatchInfo.DUE_END_TM=["); sb.append(due_end_tm); sb.append("]\n");
		sb.append("sBatchInfo.BAT_MOD=["); sb.append(bat_mod); sb.append("]\n");
		sb.append("sBatchInfo.SUM_FLG=["); sb.append(sum_flg); sb.append("]\n");
		sb.append("sBatchInfo.START_TM=["); sb.append(start_tm); sb.append("]\n");
		sb.append("sBatchInfo.CONFIRM_TM=["); sb.append(confirm_tm); sb.append("]\n");
		sb.append("sBatchInfo.PRE_STR_TM=["); sb.append(pre_str_tm); sb.append("]\n");
		sb.append("sBatchInfo.PRE_FIN_TM=["); sb.append(pre_fin_tm); sb.append("]\n");
		sb.append("sBatchInfo.PROC_STR_TM=["); sb.append(proc_str_tm); sb.append("]\n");
		sb.append("sBatchInfo.PROC_FIN_TM=["); sb.append(proc_fin_tm); sb.append("]\n");
		sb.append("sBatchInfo.AFTER_STR_TM=["); sb.append(after_str_tm); sb.append("]\n");
		sb.append("sBatchInfo.AFTER_FIN_TM=["); sb.append(after_fin_tm); sb.append("]\n");
		sb.append("sBatchInfo.CCY_CD=["); sb.append(ccy_cd); sb.append("]\n");
		sb.append("sBatchInfo.TOTAL_CNT=["); sb.append(total_cnt); sb.append("]\n");
		sb.append("sBatchInfo.TOTAL_AMT=["); sb.append(total_amt); sb.append("]\n");
		sb.append("sBatchInfo.SUCC_CNT=["); sb.append(succ_cnt); sb.append("]\n");
		sb.append("sBatchInfo.SUCC_AMT=["); sb.append(succ_amt); sb.append("]\n");
		sb.append("sBatchInfo.FAIL_CNT=["); sb.append(fail_cnt); sb.append("]\n");
		sb.append("sBatchInfo.FAIL_AMT=["); sb.append(fail_amt); sb.append("]\n");
		sb.append("sBatchInfo.CALL_SRV=["); sb.append(call_srv); sb.append("]\n");
		sb.append("sBatchInfo.CALL_TX_CD=["); sb.append(call_tx_cd); sb.append("]\n");
		// This label is HAVE_PRE_PROC, although the field is do_pre_proc, so a log search by field
		// name will not find this line.
		sb.append("sBatchInfo.HAVE_PRE_PROC=["); sb.append(do_pre_proc); sb.append("]\n");
		sb.append("sBatchInfo.PRE_SRV=["); sb.append(pre_srv); sb.append("]\n");
		sb.append("sBatchInfo.PRE_TX_CD=["); sb.append(pre_tx_cd); sb.append("]\n");
		// This label is HAVE_AFTER for the do_after_proc field, so it does not follow the
		// upper-case field name either.
		sb.append("sBatchInfo.HAVE_AFTER=["); sb.append(do_after_proc); sb.append("]\n");
		sb.append("sBatchInfo.AFTER_SRV=["); sb.append(after_srv); sb.append("]\n");
		sb.append("sBatchInfo.AFTER_TX_CD=["); sb.append(after_tx_cd); sb.append("]\n");
		sb.append("sBatchInfo.DTL_TBL=["); sb.append(dtl_tbl); sb.append("]\n");
		sb.append("sBatchInfo.UPD_FLG=["); sb.append(upd_flg); sb.append("]\n");
		sb.append("sBatchInfo.UPD_FLDS=["); sb.append(upd_flds); sb.append("]\n");
		sb.append("sBatchInfo.APPLY_JRN_FLG=["); sb.append(apply_jrn_flg); sb.append("]\n");
		sb.append("sBatchInfo.REMARK=["); sb.append(remark); sb.append("]\n");
		sb.append("sBatchInfo.APP_RSV=["); sb.append(app_rsv); sb.append("]\n");
		sb.append("sBatchInfo.TM_SMP=["); sb.append(tm_smp); sb.append("]\n");
		// Each line, including the last, ends in a newline, so the result ends with a trailing
		// line break.
		return sb.toString();
	}
}
