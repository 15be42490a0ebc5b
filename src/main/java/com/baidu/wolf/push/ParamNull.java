/*
 * Field-less Serializable object whose fixed serialVersionUID keeps its serialized form stable.
 */
package com.baidu.wolf.push;

import java.io.Serializable;

/**
 * 不带入参数时用
 */
public class ParamNull implements Serializable{
	private static final long serialVersionUID = -9172722584938865347L;

	public ParamNull(){}
}
