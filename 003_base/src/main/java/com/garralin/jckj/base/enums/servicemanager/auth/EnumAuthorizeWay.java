/*
 * Two authorization ways, Active with code 0 and Passive with code 1, whose description and type
 * hold the same Chinese label.
 */
package com.garralin.jckj.base.enums.servicemanager.auth;

public enum EnumAuthorizeWay {
    Active("主动","主动",0),
    Passive("被动","被动",1);

    private EnumAuthorizeWay(String description, String type, int value){
        this.description=description;
        this.type=type;
        this.value=value;
    }
    public String type;
    public String description;
    public int value;
    public static EnumAuthorizeWay getEnumByValue(int type){
        for(EnumAuthorizeWay typeIdEnum : EnumAuthorizeWay.values()){
            if(typeIdEnum.value == type){
                return typeIdEnum;
            }
        }
        // Codes other than 0 and 1 yield Active.
        return Active;
    }
}
