/*
 * Server lifecycle listener that starts a Spring context built from an XML file and, on stop or
 * destroy, tears down that context and all Dubbo protocols. serverInit must run first, because it
 * supplies the logger that serverStop uses.
 */
package com.brinofen.ics.pinganpay.handler;

import com.alibaba.dubbo.config.ProtocolConfig;
import com.brinofen.exception.HiException;
import com.brinofen.framework.event.IServerEventListener;
import com.brinofen.framework.event.ServerEvent;
import com.brinofen.hilog4j.Logger;

import org.springframework.context.support.ClassPathXmlApplicationContext;

public class HiDubboHandler implements IServerEventListener {

    private Logger log = null;
    private ClassPathXmlApplicationContext context;
    private String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void serverInit(ServerEvent event) throws HiException {
        this.log = event.getLog();
    }

    @Override
    public void serverDestroy(ServerEvent event) throws HiException {
        serverStop(event);
    }

    @Override
    public void serverStart(ServerEvent event) throws HiException {
        // fileName is looked up as a classpath resource, and each start builds a fresh context.
        context = new ClassPathXmlApplicationContext(new String[] { fileName });
        context.start();
    }

    @Override
    public void serverStop(ServerEvent event) throws HiException {
        if (context != null) {
            log.info("serverStop," + context);
            context.close();
            // Clearing the reference makes a destroy that follows a stop skip closing the context
            // again, while destroyAll still runs both times.
            context = null;
        }
        ProtocolConfig.destroyAll();
    }

    @Override
    public void serverPause(ServerEvent event) {
    }

    @Override
    public void serverResume(ServerEvent event) {
    }

}
