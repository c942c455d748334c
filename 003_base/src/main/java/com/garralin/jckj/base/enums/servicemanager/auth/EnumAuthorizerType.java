/*
 * Kinds of authorizer, USER, DEPARTMENT and APPLICATION, coded 0 to 2 with matching Chinese
 * labels, plus a lookup from code to constant.
 */
package com.garralin.jckj.base.enums.servicemanager.auth;

public enum EnumAuthorizerType {

    USER("用户","用户",0),
    DEPARTMENT("部门","部门",1),
    APPLICATION("应用","应用",2);


    private EnumAuthorizerType(String description,String type,int value){
        this.description=description;
        this.type=type;
        this.value=value;
    }
    public String type;
    public String description;
    public int value;
    public static EnumAuthorizerType getEnumByValue(int type){
        for(EnumAuthorizerType typeIdEnum : EnumAuthorizerType.values()){
            if(typeIdEnum.value == type){
                return typeIdEnum;
            }
        }
        // Any code outside 0 to 2, for instance -1, gives USER.
        return USER;
    }
}
