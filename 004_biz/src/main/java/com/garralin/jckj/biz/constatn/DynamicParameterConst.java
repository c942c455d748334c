/*
 * Holds the strings token, xzqCode and xzqName as shared static constants.
 */
package com.garralin.jckj.biz.constatn;

public class DynamicParameterConst
{
    public final static String TOKEN = "token";
    public final static String XZQCODE = "xzqCode";
    public final static String XZQNAME = "xzqName";
}
