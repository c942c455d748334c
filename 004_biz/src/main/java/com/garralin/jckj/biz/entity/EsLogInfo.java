/*
 * Elasticsearch document for one operation-log entry, stored in index sys_oplog and mapped field
 * by field through Spring Data annotations. Keyword fields keep exact values for term filters and
 * aggregations. Text fields are analyzed into tokens for full-text matching. It has no
 * completeText field, so a copy by property name from the database entity leaves that value out.
 */
package com.garralin.jckj.biz.entity;

import lombok.Data;
import org.springframework.data.annotation.Id;
import org.springframework.data.elasticsearch.annotations.DateFormat;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;

import java.io.Serializable;
import java.util.Date;

/**
 * Elasticsearch 中的操作日志，属性与 SysOplog 同名，两者以 BeanUtil.copyProperties 互相转换
 */
@Data
@Document(indexName = "sys_oplog")
public class EsLogInfo implements Serializable {

    /**
     * Becomes the document's _id, so saving an entity whose id already exists replaces that
     * document.
     */
    @Id
    private String id;

    @Field(type = FieldType.Keyword)
    private String userid;

    @Field(type = FieldType.Keyword)
    private String username;

    @Field(type = FieldType.Text)
    private String name;

    @Field(type = FieldType.Keyword)
    private String optype;

    @Field(type = FieldType.Keyword)
    private String method;

    @Field(type = FieldType.Text)
    private String param;

    /**
     * param and detail are analyzed text, so searches inside them match words rather than the
     * whole stored string.
     */
    @Field(type = FieldType.Text)
    private String detail;

    /**
     * Stored as Text, so the address is tokenized, and an exact-address lookup has to allow for
     * that analysis.
     */
    @Field(type = FieldType.Text)
    private String ip;

    @Field(type = FieldType.Keyword)
    private String menuid;

    @Field(type = FieldType.Keyword)
    private String functionid;

    @Field(type = FieldType.Keyword)
    private String systemid;

    @Field(type = FieldType.Keyword)
    private String appid;

    /**
     * Stored as milliseconds since the epoch.
     */
    @Field(type = FieldType.Date, format = DateFormat.epoch_millis)
    private Date createtime;

    @Field(type = FieldType.Keyword)
    private String tenantid;

    @Field(type = FieldType.Keyword)
    private String creatorid;

    private static final long serialVersionUID = 1L;
}
