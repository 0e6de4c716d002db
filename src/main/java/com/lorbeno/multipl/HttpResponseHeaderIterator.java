/*
 * Walks the header fields of a URLConnection one entry at a time; next() advances and must return
 * true before key() or value() read the current entry.
 */
package com.lorbeno.multipl;

import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HttpResponseHeaderIterator
{
    private Iterator<Map.Entry<String,List<String>>> m_iterator = null;
    private Map.Entry<String,List<String>> m_curEntry;

    public HttpResponseHeaderIterator(URLConnection conn){
        m_iterator = conn.getHeaderFields().entrySet().iterator();
    }

    public boolean next(){
        boolean val = m_iterator.hasNext();
        if(val){m_curEntry = m_iterator.next();}
        return val;
    }

    public String key(){
        return m_curEntry.getKey();
    }

    /**
     * Strips the brackets from the list's toString, so [a, b] becomes a, b.
     */
    public String value(){
        final String val = m_curEntry.getValue().toString();
        return val.substring(1, val.length() - 1);
    }
}
