/*
 * Drives HiDubboHandler02 through serverInit, serverStart and serverStop with a properties file
 * written to the work directory. Each property line names a group and a server:transaction pair,
 * and each group is then called over Dubbo on port 12345.
 */
package com.brinofen.ics.pinganpay.handler;

import static org.junit.Assert.assertEquals;

import com.brinofen.exception.HiException;
import com.brinofen.framework.event.ServerEvent;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.util.HiICSProperty;

import java.io.FileWriter;

import org.junit.Test;

public class HiDubboHandler02Test {
    private final ServerEvent event = new ServerEvent(HiLog.getLogger("test"));

    @Test
    public void exportsOneServicePerLineUntilStop() throws Exception {
        FileWriter w = new FileWriter(HiICSProperty.getWorkDir() + "/dubbo.properties");
        // grp1 names server SVR01 and transaction TX001, while grp2 leaves the server part before
        // the colon empty.
        w.write("grp1=SVR01:TX001\ngrp2=:TX002\n");
        w.close();
        HiDubboHandler02 handler = new HiDubboHandler02();
        handler.setFileName("dubbo.properties");
        handler.serverInit(event);
        handler.serverStart(event);
        // The call to grp1 is expected to answer with its own input.
        assertEquals("hello", DubboCaller.call(12345, "grp1", "hello"));
        // grp2 names no server, so routing fails and the default exceptionMsg comes back.
        assertEquals("", DubboCaller.call(12345, "grp2", "hello"));
        handler.serverStop(event);
        // After serverStop, a new call to grp1 must throw.
        DubboCaller.assertUnexported(12345, "grp1");
    }

    @Test(expected = HiException.class)
    public void unreadableFileFailsInit() throws Exception {
        HiDubboHandler02 handler = new HiDubboHandler02();
        handler.setFileName("missing.properties");
        // The test never writes missing.properties, so serverInit is expected to throw
        // HiException.
        handler.serverInit(event);
    }
}
