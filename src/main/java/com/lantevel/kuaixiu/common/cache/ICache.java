/*
 * Defines the cache operations shared by DBCache and CacheHelper: clearing, keyed strings with an
 * optional age limit, image records, highest-KPI page lookup and stream storage. DBCache answers
 * the stream calls with fixed values, while CacheHelper forwards them to FileCache.
 */
package com.lantevel.kuaixiu.common.cache;

import java.io.InputStream;

public interface ICache
{
    /**
     * 清除所有缓存
     */
    public void clear();
    
    /**
     * 从缓存中取出缓存数据
     * 
     * @param key
     * @return
     */
    public String get(String key);
    
    public String get(String key, long expiredTime);
    
    public String[] imgget(String id,Integer size);
    
    public void imgset(String id,Integer size,String md5);
    
    public String[] pagegetmax();
    
    public void pageset(String pageid,Integer kpi,String content);
    
    public void set(String key, String value);
    
    public boolean setInputStream(String key, InputStream ins);

    public InputStream getInputStream(String key);
}
