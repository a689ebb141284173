/*
 * Field holder for one service entry that HiDubboHandler02 exports.
 */
package com.brinofen.ics.pinganpay.handler;

class ServiceInfo {
    String name;
    String svrNam;
    String txnCod;
    String version;
}
