/*
 * Single-method service contract that takes a request string and returns a reply string.
 */
package com.brinofen.ics.dubbo.provider;

public interface ICSProvider
{
    public abstract String execute(String request);
}
