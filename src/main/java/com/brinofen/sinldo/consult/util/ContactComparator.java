package com.brinofen.sinldo.consult.util;

import com.brinofen.sinldo.model.enterprise.Employee;

import java.util.Comparator;

/**
 * Orders employees by index letter ("#" after A-Z), then by the spelling of their names, so each
 * letter's employees are grouped.
 */
public class ContactComparator implements Comparator<Employee> {

	@Override
	public int compare(Employee a, Employee b) {
		boolean aOther = "#".equals(a.letter);
		boolean bOther = "#".equals(b.letter);
		if (aOther != bOther) {
			return aOther ? 1 : -1;
		}
		int c = String.valueOf(a.letter).compareTo(String.valueOf(b.letter));
		if (c != 0) {
			return c;
		}
		return CharactorParse.getSpell(a.getDisplayName()).compareToIgnoreCase(CharactorParse.getSpell(b.getDisplayName()));
	}
}
