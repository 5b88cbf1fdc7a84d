/*
 * Every instance has the same empty code and prompt name.
 */
package com.vallerix.proj.bll.assist.dict;

/**
 * 空字典项（“请选择”，表示未选择任何值），编码为空串
 */
public class ZLEmptyDataDict extends DataDictTree {

    public ZLEmptyDataDict() {
        super("", "请选择");
    }
}
