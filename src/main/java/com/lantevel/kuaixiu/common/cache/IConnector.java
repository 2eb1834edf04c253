package com.lantevel.kuaixiu.common.cache;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * 
 * 
 * File:	IConnector.java
 * Description:	统一各接口对HTTP方式请求的调用
 *  
 */
public interface IConnector
{

	/**
     * get方式请求接口
     * 
     * @param url 接口地址
     * @return 网络请求返回响应结果
     * @throws IOException
     */
    public InputStream doGet(String url) throws IOException;

    /**
     * get方式请求接口
     * 
     * @param url 接口地址
     * @param params 接口参数
     * @return 网络请求返回响应结果
     * @throws IOException
     */
    public HttpResponse doGetRes(String url, Map<String, Object> params, Map<String, String> headers)
            throws IOException;

    /**
     * These overloads differ only in which parameter and header maps are supplied. The stream
     * forms give just the body, while doGetRes and doPostResp return the whole HttpResponse so
     * status and headers can be read.
     */
    public InputStream doGet(String url, Map<String, Object> params) throws IOException;

    public InputStream doGet(String url, Map<String, Object> params, Map<String, String> headers)
            throws IOException;

    /**
     * 释放资源
     */
    public void shutdown();

    /**
     * post方式请求接口
     * 
     * @param url 接口地址
     * @param params 接口参数
     * @return 网络请求返回响应结果
     * @throws IOException
     */
    public InputStream doPost(String url, Map<String, Object> params, Map<String, String> headers)
            throws IOException;
    
    /**
     * This form takes a ready body string instead of a parameter map. Headers are still passed
     * separately.
     */
    public InputStream doPost(String url, String body, Map<String, String> headers)
    		throws IOException;

    

    /**
     * post方式请求接口
     * 
     * @param url
     * @param params
     * @param headers
     * @return
     * @throws IOException
     */
    public HttpResponse doPostResp(String url, Map<String, Object> params, Map<String, String> headers)
            throws IOException;

    /**
     * 是否打开GPRS或者wifi
     * @return
     */
    public boolean hasConnectivity();
}
