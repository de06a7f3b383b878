/*
 * Plain holder filled only through its setters; each setter replaces its whole range at once, so a
 * later name or phone match overwrites an earlier one, and phoneIndex starts at 0 rather than -1.
 */
package com.brinofen.sinldo.model.list;

import com.brinofen.sinldo.model.contact.NameHighLight;

import java.util.List;

/**
 * 一次联系人搜索的匹配位置：拼音匹配区间 namehlList，或姓名匹配区间 [nameBegin, nameEnd)，
 * 以及号码匹配的号码序号 phoneIndex 与区间 [phoneBegin, phoneEnd)。未匹配的区间为 -1。
 */
public class SimpleContactHighLight {

	List<NameHighLight> namehlList;

	int nameBegin = -1;

	int nameEnd = -1;

	int phoneIndex;

	int phoneBegin = -1;

	int phoneEnd = -1;

	public void setNamehlList(List<NameHighLight> namehlList) {
		this.namehlList = namehlList;
	}

	public void setName(int begin, int end) {
		this.nameBegin = begin;
		this.nameEnd = end;
	}

	public void setPhone(int index, int begin, int end) {
		this.phoneIndex = index;
		this.phoneBegin = begin;
		this.phoneEnd = end;
	}
}
