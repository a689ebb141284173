package com.brinofen.framework.event;

import com.brinofen.exception.HiException;

/**
 * Stand-in for the host platform's server-event listener contract.
 */
public interface IServerEventListener {

    void serverInit(ServerEvent event) throws HiException;

    void serverStart(ServerEvent event) throws HiException;

    void serverStop(ServerEvent event) throws HiException;

    void serverDestroy(ServerEvent event) throws HiException;

    void serverPause(ServerEvent event);

    void serverResume(ServerEvent event);
}
