/*
 * Carries one request's path, method code, JSON metadata, body and audio streaming flag.
 */
package com.almefen.q360.netlib.core.request;

/**
 * ai360 平台入参
 */
public class RequestParams2 {


    public String metadata;


    public String path;


    public Object body;


    public int method; // 1 get 2 post
    public boolean streamAudio;
}
