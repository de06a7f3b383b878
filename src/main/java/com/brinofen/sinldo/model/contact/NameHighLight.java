/*
 * Plain mutable pair of public offsets; nothing here checks that begin stays at or below end.
 */
package com.brinofen.sinldo.model.contact;

/**
 * 拼音匹配的高亮区间 [begin, end)，偏移指向联系人的全拼字符串。
 */
public class NameHighLight {

	public int begin;

	public int end;

	public NameHighLight(int begin, int end) {
		this.begin = begin;
		this.end = end;
	}
}
