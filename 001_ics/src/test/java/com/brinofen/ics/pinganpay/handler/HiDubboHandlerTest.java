/*
 * Runs HiDubboHandler through init, start, stop and destroy with the Spring file
 * dubbo-services.xml, calling its groups spr1 and spr2 on port 12346 while started.
 */
package com.brinofen.ics.pinganpay.handler;

import static org.junit.Assert.assertEquals;

import com.brinofen.framework.event.ServerEvent;
import com.brinofen.hilog4j.HiLog;

import org.junit.Test;

public class HiDubboHandlerTest {

    @Test
    public void exportsSpringServicesUntilStop() throws Exception {
        HiDubboHandler handler = new HiDubboHandler();
        handler.setFileName("dubbo-services.xml");
        ServerEvent event = new ServerEvent(HiLog.getLogger("test"));
        handler.serverInit(event);
        handler.serverStart(event);
        // spr1 is expected to answer with its own input.
        assertEquals("hello", DubboCaller.call(12346, "spr1", "hello"));
        // No server to route to: the provider answers with its exceptionMsg.
        assertEquals("ROUTE FAILED", DubboCaller.call(12346, "spr2", "hello"));
        handler.serverStop(event);
        // The unexport check runs after serverStop but before serverDestroy, so it shows that stop
        // alone removes the export.
        DubboCaller.assertUnexported(12346, "spr1");
        handler.serverDestroy(event);
    }
}
