/*
 * Pairs the request methods POST and GET with codes 0 and 1 so a stored number can be turned back
 * into a method.
 */
package com.garralin.jckj.base.enums.servicemanager;

public enum EnumRequestMethod {
    POST("POST","POST",0),
    GET("GET","GET",1);

    private EnumRequestMethod(String description,String type,int value){
        this.description=description;
        this.type=type;
        this.value=value;
    }
    public String type;
    public String description;
    public int value;
    public static EnumRequestMethod getEnumByValue(int type){
        for(EnumRequestMethod typeIdEnum : EnumRequestMethod.values()){
            if(typeIdEnum.value == type){
                return typeIdEnum;
            }
        }
        // An unknown code such as 2 yields POST.
        return POST;
    }
}
