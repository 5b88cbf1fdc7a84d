/*
 * Paging sizes: a large default page and a small load-more page.
 */
package com.vallerix.proj;

public class AppConfig{
    /**
     * 默认分页条数
     */
    public static final int PAGESIZE = 20000;
    /**
     * 下拉加载更多时，分页条数
     */
    public static final int PAGESIZE_LOADMORE = 20;
}
