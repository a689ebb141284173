/*
 * Lifecycle listener that publishes one Dubbo service per entry of a properties file, each entry
 * backed by its own ICSProviderImpl. serverInit reads the file into serviceInfos, serverStart
 * exports every entry, and serverStop or serverDestroy destroy all Dubbo protocols. serverInit
 * must precede serverStart, because it sets the logger and fills the list that the export loop
 * walks.
 */
package com.brinofen.ics.pinganpay.handler;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.ServiceConfig;
import com.brinofen.exception.HiException;
import com.brinofen.framework.event.IServerEventListener;
import com.brinofen.framework.event.ServerEvent;
import com.brinofen.hilog4j.Logger;
import com.brinofen.ics.dubbo.provider.ICSProvider;
import com.brinofen.ics.dubbo.provider.ICSProviderImpl;
import com.brinofen.util.HiICSProperty;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

public class HiDubboHandler02 implements IServerEventListener {

    private Logger log = null;
    private String fileName;
    /**
     * Filled by loadServiceInfo and read by serverStart; entries are only ever appended.
     */
    private ArrayList<ServiceInfo> serviceInfos = new ArrayList<ServiceInfo>();
    private ProtocolConfig protocol;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void serverInit(ServerEvent event) throws HiException {
        this.log = event.getLog();
        log.info("serverInit:" + Thread.currentThread().getContextClassLoader());
        try {
            loadServiceInfo();
        } catch (IOException e) {
            throw new HiException(e);
        }
    }

    @Override
    public void serverDestroy(ServerEvent event) throws HiException {
        serverStop(event);
    }

    @Override
    public void serverStart(ServerEvent event) throws HiException {
        log.info("serverStart:" + Thread.currentThread().getContextClassLoader());
     // 应用信息
        ApplicationConfig application = new ApplicationConfig();
        application.setName("ics-provider");

        // 注册中心
        RegistryConfig registry = new RegistryConfig();
        registry.setAddress("multicast://224.5.6.7:1234");

        // Every exported service shares this one protocol on port 12345 with 200 threads, as well
        // as the same application and multicast registry.
        protocol = new ProtocolConfig();
        protocol.setName("dubbo");
        protocol.setPort(12345);
        protocol.setThreads(200);
        
        for (ServiceInfo serviceInfo : serviceInfos) {
            ICSProvider provider = new ICSProviderImpl(serviceInfo.svrNam,serviceInfo.txnCod);
            // 服务提供者信息
            ServiceConfig<ICSProvider> service = new ServiceConfig<ICSProvider>();
            service.setApplication(application);
            service.setRegistry(registry);
            service.setProtocol(protocol);
            // The property key becomes the Dubbo group, which is what tells apart services that
            // all expose the same ICSProvider interface.
            service.setGroup(serviceInfo.name);
            service.setInterface(ICSProvider.class);
            service.setRef(provider);
            service.setVersion(serviceInfo.version);
            service.export();
        }
    }

    @Override
    public void serverStop(ServerEvent event) throws HiException {
        ProtocolConfig.destroyAll();
    }

    @Override
    public void serverPause(ServerEvent event) {
    }

    @Override
    public void serverResume(ServerEvent event) {
    }
    
    // Each property is "group=svrNam:txnCod"; relative paths resolve against the work dir
    private void loadServiceInfo() throws IOException{
        Properties p = new Properties();
        String key, value;
        
        // A relative name is overwritten in the field with its work-directory path, so later reads
        // of fileName see the resolved path.
        if(!fileName.startsWith("/")){
            fileName = HiICSProperty.getWorkDir() + "/" + fileName;
        }
        FileInputStream fis = new FileInputStream(fileName);
        try {
            p.load(fis);
        } finally {
            fis.close();
        }
        // Properties is a hash table, so services are exported in hash order rather than file
        // order.
        for (Enumeration en = p.keys(); en.hasMoreElements();) { 
            key = (String) en.nextElement(); 
            ServiceInfo info = new ServiceInfo();
            
            info.name = key;
            value = p.getProperty(key);
            // For pay01=SVR01:TXN01 the entry gets name pay01, svrNam SVR01 and txnCod TXN01, and
            // text after a second colon is dropped. A value with no colon makes tmps[1] throw an
            // ArrayIndexOutOfBoundsException, which leaves serverInit without being wrapped in a
            // HiException.
            String[] tmps = value.split(":");
            info.svrNam = tmps[0];
            info.txnCod = tmps[1];
            serviceInfos.add(info);
        }
    }
}
