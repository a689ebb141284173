package com.brinofen.example;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.dubbo.rpc.Exporter;
import com.alibaba.dubbo.rpc.protocol.dubbo.DubboProtocol;
import com.brinofen.framework.event.ServerEvent;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.ics.dubbo.provider.ICSProvider;
import com.brinofen.ics.pinganpay.handler.HiDubboHandler;
import com.brinofen.ics.pinganpay.handler.HiDubboHandler02;

/**
 * The host's part for the Dubbo front door: starts HiDubboHandler02 on a properties file in
 * HWORKDIR and HiDubboHandler on a Spring XML on the classpath, calls every exported group once
 * with the given text as a remote caller would, prints each reply, and stops both.
 * Arguments: propertiesFile springXml text
 */
public class DubboExample {

    public static void main(String[] args) throws Exception {
        ServerEvent event = new ServerEvent(HiLog.getLogger("example"));
        HiDubboHandler02 handler02 = new HiDubboHandler02();
        handler02.setFileName(args[0]);
        HiDubboHandler handler = new HiDubboHandler();
        handler.setFileName(args[1]);
        handler02.serverInit(event);
        handler.serverInit(event);
        handler02.serverStart(event);
        handler.serverStart(event);

        for (Exporter<?> exporter : DubboProtocol.getDubboProtocol().getExporters()) {
            URL url = exporter.getInvoker().getUrl();
            ReferenceConfig<ICSProvider> ref = new ReferenceConfig<ICSProvider>();
            ref.setApplication(new ApplicationConfig("caller"));
            ref.setInterface(ICSProvider.class);
            ref.setGroup(url.getParameter("group"));
            ref.setUrl("dubbo://127.0.0.1:" + url.getPort());
            System.out.println(ref.getGroup() + " @" + url.getPort() + " -> " + ref.get().execute(args[2]));
        }

        handler.serverStop(event);
        handler02.serverStop(event);
        System.exit(0);
    }
}
