/*
 * Pairs a value with a java.sql.Types code chosen through the Type enum and an excludeIfNull flag,
 * which is true unless the three-argument constructor sets it. The static excludeNull check
 * combines that flag with a null value.
 */
package com.telnoria.common.database;

import java.sql.Types;

public class SQLParam {

	private boolean excludeIfNull = true;
	private Object value;
	private Type type;

    public enum Type {
        STRING(Types.VARCHAR),
        INTEGER(Types.INTEGER),
        LONG(Types.INTEGER),
        FLOAT(Types.FLOAT),
        DOUBLE(Types.DOUBLE),
        DATE(Types.TIMESTAMP),
        TIMESTAMP(Types.TIMESTAMP);
    	
    	public int sqlType;

    	Type(int sqlType) {
    	    this.sqlType = sqlType;
    	}
    }
    

    public SQLParam(Object value, Type type) {

    	this.value = value;
    	this.type = type;
	}

    public SQLParam(Object value, Type type, boolean excludeIfNull) {

    	this.value = value;
    	this.type = type;
		this.excludeIfNull = excludeIfNull;
	}

	public Object getValue() {
		return value;
	}

	public int getSQLType() {
		return type.sqlType;
	}

	public boolean excludeIfNull() {
		return excludeIfNull;
	}

	/**
	 * Returns true only for an SQLParam whose flag is set and whose value is null; a plain null or
	 * any non-SQLParam object gives false.
	 */
	public static boolean excludeNull(Object chk){
    	if((chk == null) || (!(chk instanceof SQLParam))) {
    		return false;
    	} else {
    		return ((SQLParam)chk).excludeIfNull() && ((SQLParam)chk).getValue() == null;
    	}
	}

	@Override
	public String toString() {

		return "SQLParam{" +
			   "value=" + value +
			   ", type=" + type +
			   ", excludeIfNull=" + excludeIfNull +
			   '}';
	}
}
