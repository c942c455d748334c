/*
 * Lists the parameter data types STRING, INT, DOUBLE and DATE with numeric codes 0 to 3, and maps
 * a code back to its constant.
 */
package com.garralin.jckj.base.enums.servicemanager;

public enum EnumParamDataType {
    STRING("STRING","STRING",0),
    INT("INT","INT",1),
    DOUBLE("DOUBLE","DOUBLE",2),
    DATE("DATE","DATE",3);

    private EnumParamDataType(String description,String type,int value){
        this.description=description;
        this.type=type;
        this.value=value;
    }
    public String type;
    public String description;
    public int value;
    public static EnumParamDataType getEnumByValue(int type){
        for(EnumParamDataType typeIdEnum : EnumParamDataType.values()){
            if(typeIdEnum.value == type){
                return typeIdEnum;
            }
        }
        // Any other code, say 9, falls back to STRING.
        return STRING;
    }
}
