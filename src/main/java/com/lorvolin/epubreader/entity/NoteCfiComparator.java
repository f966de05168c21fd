/*
 * Orders note entities by start position by handing their note_start_cfi strings to
 * PageInfoEntity.compareCFI, so sorting a note list with it sorts by CFI.
 */
package com.lorvolin.epubreader.entity;

import com.lorvolin.mprepubreader.entity.NoteBaseEntity;

import java.util.Comparator;

final class NoteCfiComparator implements Comparator {
	final PageInfoEntity pageInfo;
	NoteCfiComparator(PageInfoEntity pageInfoEntity) {
		pageInfo = pageInfoEntity;
	}

	/**
	 * Both arguments are cast unchecked, so any element that is not a NoteBaseEntity throws
	 * ClassCastException.
	 */
	public final int compare(Object a, Object b) {
		NoteBaseEntity a1 = (NoteBaseEntity) a;
		NoteBaseEntity b1 = (NoteBaseEntity) b;
		String strSrcCfi = a1.note_start_cfi;
		String strDstCfi = b1.note_start_cfi;

		return pageInfo.compareCFI(strSrcCfi, strDstCfi);
	}
}
